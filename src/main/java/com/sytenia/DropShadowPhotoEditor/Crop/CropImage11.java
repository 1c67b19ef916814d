package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytenia.DropShadowPhotoEditor.R;

import java.util.concurrent.CountDownLatch;

/********************************************************************************************
 * > CropImage
 * A Cropping Screen which displays an ImageView with one or more crop
 * highlights(CropHighlight): one around each face found in the picture,
 * or a default one in the middle of the image.
 * The image can be rotated left or right before saving the crop.
 **********************************************************************************************/

public class CropImage11 extends MonitoredActivity implements Animation.AnimationListener{
    private CropImageView imageView;
    private ContentResolver contentResolver;


    private Bitmap sourceBitmap;
    CropHighlight highlight;
    boolean saved;
    private boolean circleCrop = false;
    private int aspectX, aspectY;
    /**
     * Button choice stored until the click animation ends: 1 discard, 2 save, 3 rotate left, 4
     * rotate right.
     */
    int pendingAction;
    /**
     * Read from the "finishval" extra; 0 finishes without setting a result, and any other value
     * sets RESULT_OK first.
     */
    int finishCode;
    Bundle extras;
    ProgressDialog progressDialog;
    boolean multiFace;
    /**
     * Created with the activity, so posted work runs on the UI thread's looper.
     */
    private final Handler handler = new Handler();
    // These members are can be set with bundle keys
    private int outputX, outputY;
    private boolean scale;
    private boolean scaleUp = true;
    private RelativeLayout loadingLayout;
    private final CropHistory.CropSessionRegistry history = new CropHistory.CropSessionRegistry();
    /**
     * One shared animation serves all four buttons; whichever run ends acts on the most recently
     * stored pendingAction.
     */
    Animation clickAnimation;
    public int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropbg);

        contentResolver = getContentResolver();
        clickAnimation=AnimationUtils.loadAnimation(this, R.anim.clickanim);
        clickAnimation.setAnimationListener(this);
        progressDialog= new ProgressDialog(this);
        // A result left by an earlier crop must not pass for this one's.
        croppedResult = null;
        // onPreExecute finds the views and reads the screen size and extras on the UI thread
        // before doInBackground decodes the bitmap.
        new LoadImageTask().execute();

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
       if(pendingAction==1){
           setResult(RESULT_CANCELED);
           finish();
       }else if(pendingAction==2){
           new SaveCropTask().execute();
       }else if(pendingAction==3){
           // -90 rotates left and 90 rotates right. Detection is then rerun synchronously on the
           // UI thread against the rotated bitmap.
           sourceBitmap = BitmapUtils.rotateImage(sourceBitmap, -90);
           BitmapHolder holder = new BitmapHolder(sourceBitmap);
           imageView.setImageHolderResetBase(holder, true);
           detectRunnable.run();
       }else if(pendingAction==4) {
           sourceBitmap = BitmapUtils.rotateImage(sourceBitmap, 90);
           BitmapHolder holder = new BitmapHolder(sourceBitmap);
           imageView.setImageHolderResetBase(holder, true);
           detectRunnable.run();
       }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    class SaveCropTask extends AsyncTask<String,String,String> {

        protected String doInBackground(String... params) {
            // Both this post and onPostExecute go to the main thread's queue, and this one is
            // queued first, so cropImage has run before finishSave reads croppedResult.
            runOnUiThread(new Runnable() {
                public void run() {
                    cropImage();
                }
            });
            return null;
        }

        protected void onPostExecute(String file) {
            finishSave(file);
        }

        protected void finishSave(String file){

            progressDialog.dismiss();
            // A null croppedResult is the only failure signal. cropImage leaves it unchanged when
            // it returns early.
            if(croppedResult!=null) {
                if(finishCode==0){
                    finish();
                }
                else
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            else
            {
                Toast.makeText(CropImage11.this,"Error in Image", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Cropping...");
            progressDialog.show();
        }
    }

    /**
     * Loads the Image to be cropped from the path in the "jiji" extra; Also reads the parameters(given as extras)
     *  - aspectX/aspectY = The X/Y Ratio in which the cropRect must maintain itself; both must be integers
     *  - outputX/outputY = The X and Y dimensions of the final output, if given
     *  - scale = True indicates that output need not maintain the size from the original bitmap
     *  - scaleUpIfNeeded = passed on when the output is scaled to outputX/outputY
     * Returns null
     */
    class LoadImageTask extends AsyncTask<String ,String, String>{

        protected String doInBackground(String... params) {
            return readArguments(params);
        }

        protected void onPostExecute(String file) {
            setupViews(file);
        }

        protected String readArguments(String... params){
            if (extras != null) {
                String bitmapKey = extras.getString("jiji");
                sourceBitmap = loadBitmap(bitmapKey);
                //  The aspect ratio must be given as integers
                if (!extras.containsKey("aspectX") || !(extras.get("aspectX") instanceof Integer)) {
                    // A missing or non-Integer aspect extra throws here, on the background thread.
                    throw new IllegalArgumentException("aspect_x must be integer");
                }
                aspectX = extras.getInt("aspectX");

                if (!extras.containsKey("aspectY") || !(extras.get("aspectY") instanceof Integer)) {
                    throw new IllegalArgumentException("aspect_y must be integer");
                }
                aspectY = extras.getInt("aspectY");
                // These default to 0 when absent, and cropImage treats a 0 in either one as
                // meaning there is no output size.
                outputX = extras.getInt("outputX");
                outputY = extras.getInt("outputY");
                scale   = extras.getBoolean("scale", true);
                scaleUp = extras.getBoolean("scaleUpIfNeeded", true);
            }
            return null;
        }

        protected void setupViews(String file){
            // A missing or undecodable file ends the activity before any buttons are wired.
            if (sourceBitmap == null) {
                finish();
            } else {

                findViewById(R.id.discard).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                pendingAction=1;
                                findViewById(R.id.discard).startAnimation(clickAnimation);
                            }
                        });

                findViewById(R.id.save).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                pendingAction=2;
                                findViewById(R.id.save).startAnimation(clickAnimation);
                            }
                        });

                findViewById(R.id.rotateLeft).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                pendingAction=3;
                                findViewById(R.id.rotateLeft).startAnimation(clickAnimation);
                            }
                        });

                findViewById(R.id.rotateRight).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                pendingAction=4;
                                findViewById(R.id.rotateRight).startAnimation(clickAnimation);
                            }
                        });
                initCropView();
                // The loading overlay is hidden only after the crop view has been set up.
                loadingLayout.setVisibility(View.GONE);
            }
        }

        protected void onPreExecute() {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            loadingLayout=(RelativeLayout)findViewById(R.id.loadimags);
            imageView = (CropImageView) findViewById(R.id.image);
            DisplayMetrics metrics = new DisplayMetrics();
            final Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth=metrics.widthPixels;
            screenHeight=metrics.heightPixels;
            // Runs before the image is loaded, so the low-space toast appears first.
            CropImage11.checkFreeSpace(CropImage11.this);
            Intent intent = getIntent();
            extras = intent.getExtras();
            loadingLayout.setVisibility(View.VISIBLE);
            finishCode=extras.getInt("finishval");
            // Circle mode is enabled by the extra being present at all, whatever its value.
            final String circleExtra=extras.getString("circleCrop");
            //  A circle crop always uses a square aspect ratio
            if(circleExtra!=null){
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }

        }
    }

    Runnable detectRunnable = new Runnable() {
        Matrix imageMatrix;
        float scaleFactor = 1F;
        int faceCount;
        // At most 3 faces are detected.
        FaceDetector.Face[] faces = new FaceDetector.Face[3];

        private void addFaceHighlight(FaceDetector.Face face) {
            PointF midPoint = new PointF();
            // Eye distance is mapped back to source pixels, truncated, then doubled. For example,
            // 20 px at scaleFactor 4 gives faceSize 160, and the box becomes 320 px square.
            int faceSize = (int) (face.eyesDistance() * scaleFactor) * 2;
            face.getMidPoint(midPoint);
            midPoint.x *= scaleFactor;
            midPoint.y *= scaleFactor;

            int midX = (int) midPoint.x;
            int midY = (int) midPoint.y;

            CropHighlight faceHighlight = new CropHighlight(imageView);

            final int width = sourceBitmap.getWidth();
            final int height = sourceBitmap.getHeight();

            final Rect imageRect = new Rect(0, 0, width, height);

            // Make a default rectSize box around each face
            RectF faceRect = new RectF(midX, midY, midX, midY);
            // A negative inset grows the point by faceSize on every side.
            faceRect.inset(-faceSize, -faceSize);
			/*
			Shrink the box where it reaches past the bounds of the image
			*/
            if (faceRect.left < 0) {
                // Both axes shrink by the same overflow, so the box stays square and centred on
                // the face. For example, a left edge at -30 trims 60 from both width and height.
                faceRect.inset(-faceRect.left, -faceRect.left);
            }

            if (faceRect.top < 0) {
                faceRect.inset(-faceRect.top, -faceRect.top);
            }

            if (faceRect.right > imageRect.right) {
                faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
            }

            if (faceRect.bottom > imageRect.bottom) {
                faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
            }

            // The rects are in source-bitmap pixels. The ratio is locked only when both aspect
            // values are non-zero.
            faceHighlight.setup(imageMatrix, imageRect, faceRect, circleCrop, (aspectX != 0 && aspectY != 0));
            imageView.addHighlight(faceHighlight);
        }

        /**
         * Calculate the default highlight (cropRect) locus, depending
         * on Image size and zero/non-zero values of aspectX and aspectY values
         */

        private void addDefaultHighlight() {
            CropHighlight defaultHighlight = new CropHighlight(imageView);
            final int width = sourceBitmap.getWidth();
            final int height = sourceBitmap.getHeight();

            final Rect imageRect = new Rect(0, 0, width, height);

            int x, y;
            // The default box is 80% of the shorter side. For a 1000×600 image at 16:9, that gives
            // 480×270, placed at (260, 165).
            int cropWidth = Math.min(width, height) * 4 / 5;
            @SuppressWarnings("SuspiciousNameCombination")
            int cropHeight = cropWidth;

            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    // Integer division truncates, so the box can be up to a pixel short of the
                    // exact ratio.
                    cropHeight = cropWidth * aspectY / aspectX;
                } else {
                    cropWidth = cropHeight * aspectX / aspectY;
                }
            }

            x = (width - cropWidth) / 2;
            y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            defaultHighlight.setup(imageMatrix, imageRect, cropRect, circleCrop, (aspectX != 0 && aspectY != 0));
            imageView.addHighlight(defaultHighlight);
        }

        private Bitmap scaledBitmap() {
            Bitmap faceBitmap;
            if (sourceBitmap == null) {
                faceBitmap = null;
            } else {

				/*
				Perform face detection on a smaller bitmap, at most 256 pixels wide
				*/

                if (sourceBitmap.getWidth() > 256) {
                    // For a 1024 px wide image this gives 0.25. Images 256 px wide or narrower
                    // get a factor of 1.
                    scaleFactor = 256.0F / sourceBitmap.getWidth();
                } else {
                    scaleFactor = 1F;
                }

                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                // With a factor of 1 this can return sourceBitmap itself, which is why the recycle
                // below checks identity.
                faceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), matrix, true);
            }
            return faceBitmap;
        }

        public void run() {
            imageMatrix = imageView.getImageMatrix();
            Bitmap reducedBitmap = scaledBitmap();
            // Inverted so face coordinates map from the reduced bitmap back to the source, e.g.
            // 0.25 becomes 4.
            scaleFactor = 1 / scaleFactor;
            if (reducedBitmap != null) {
                FaceDetector detector = new FaceDetector(reducedBitmap.getWidth(),
                    reducedBitmap.getHeight(), faces.length);

                faceCount = detector.findFaces(reducedBitmap, faces);
            }
            if (reducedBitmap != null && reducedBitmap != sourceBitmap) {
                reducedBitmap.recycle();
            }
            // Highlight changes go through handler, so they run on the UI thread whichever thread
            // called run.
            handler.post(new Runnable() {
                public void run() {
                    multiFace = (faceCount > 1);
                    // A rerun after a rotation replaces the earlier windows and drops the chosen one.
                    imageView.highlights.clear();
                    highlight = null;
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; i++) {
                            addFaceHighlight(faces[i]);
                        }
                    } else {
                        addDefaultHighlight();
                    }
                    imageView.invalidate();
                    // Get the default highlight (cropRect) and make it as a FocusedHighlight
                    if (imageView.highlights.size() == 1) {
                        // Only a single highlight is focused here. With several faces none is
                        // focused until the user touches one.
                        highlight = imageView.highlights.get(0);
                        highlight.setFocus(true);
                    }
                    if (faceCount > 1) {
                        // Multiple faces detected in the image
                        Toast.makeText(CropImage11.this, "Multi face crop help", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    // Loads and resizes the image bitmap, so that it can be easily loaded into an ImageView
        private Bitmap loadBitmap(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Get image Size to resize properly during display
        options.inJustDecodeBounds = true;
        // This pass reads only the dimensions and allocates no pixels.
        BitmapFactory.decodeFile(filePath,options);

        // Find the correct scale value. It should be the power of 2.
        int scale=1;
        int maxSize=screenWidth;
        // Relies on screenWidth, which onPreExecute sets before this runs. For a 1080 px screen
        // and a 4000 px image, log2(4000/1080) ≈ 1.89 rounds to 2, so inSampleSize is 4 and the
        // image decodes about 1000 px wide.
        if(options.outHeight>maxSize || options.outWidth>maxSize){
            scale=(int)Math.pow(2.0, (int) Math.round(Math.log(maxSize / (double)Math.max(options.outHeight, options.outWidth))
                / Math.log(0.5)));
        }

        // Finally, decode file to Bitmap based on selected Scale Option
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }

    private void initCropView() {
        if (isFinishing()) {
            return;
        }

        imageView.setImageBitmapResetBase(sourceBitmap, true);


        BitmapUtils.startBackgroundJob(this, null, "Please wait\u2026", new Runnable() {
            public void run() {
                // The latch holds this runnable until the posted step has run, so detection reads
                // the image matrix after the image is centred.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = sourceBitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (bitmap != sourceBitmap && bitmap != null) {
                            imageView.setImageBitmapResetBase(bitmap, true);
                            sourceBitmap.recycle();
                            sourceBitmap = bitmap;
                        }
                        // The image is fitted only while no zoom has been applied yet.
                        if (imageView.getScale() == 1f) {
                            imageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                detectRunnable.run();
            }
        }, handler);
    }

    public static Bitmap croppedResult;
    /**
     * Crops the highlighted area of the image into croppedResult,
     * scaled or centered to outputX/outputY when both are given.
     */
    private void cropImage() {
        // Once saved is set, later save requests do nothing. Without a highlight, nothing is
        // cropped.
        if (saved || highlight == null) {
            return;
        }

        saved = true;
        Rect r = highlight.getCropRect();



        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the third param here.
        croppedResult = Bitmap.createBitmap(width, height, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        // RGB_565 is used unless circle cropping, because only the circle path needs alpha.
        if(croppedResult!=null) {
            Canvas canvas = new Canvas(croppedResult);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(sourceBitmap, r, dstRect, null);

            if(circleCrop){
                // Bitmaps are inherently rectangular but we want to return
                // something that's basically a circle.  So we fill in the
                // area around the circle with alpha, using
                // PorterDuff.Mode.CLEAR.
                Canvas c = new Canvas(croppedResult);
                Path p = new Path();
                // The radius is half the shorter side, so the circle fits a crop of any aspect.
                p.addCircle(width / 2F, height / 2F, Math.min(width, height) / 2F, Path.Direction.CW);
                // DIFFERENCE limits the clear to the area outside the circle.
                c.clipPath(p, Region.Op.DIFFERENCE);
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }


            if (outputX != 0 && outputY != 0) {
                if (scale) {
                    Bitmap old = croppedResult;
                    croppedResult = BitmapUtils.transform(new Matrix(), croppedResult, outputX, outputY, scaleUp);
                    // resize may return the same bitmap, so only a new one triggers the recycle.
                    if (old != croppedResult) {
                        old.recycle();
                    }
                } else {
                    // Center the crop area in the output size without scaling
                    Bitmap output = Bitmap.createBitmap(outputX, outputY, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    canvas = new Canvas(output);

                    // Drawn from the crop itself, so a circle crop keeps its mask.
                    Rect src = new Rect(0, 0, width, height);
                    Rect target = new Rect(0, 0, outputX, outputY);

                    // For a 500×300 crop into 400×400, deltaX is 50 and deltaY is -50. The source
                    // is trimmed to 400 wide and the target to 300 tall, so the 400×300 region is
                    // drawn centred.
                    int deltaX = (src.width() - target.width()) / 2;
                    int deltaY = (src.height() - target.height()) / 2;

                    src.inset(Math.max(0, deltaX), Math.max(0, deltaY));
                    target.inset(Math.max(0, -deltaX), Math.max(0, -deltaY));
                    canvas.drawBitmap(croppedResult, src, target, null);
                    croppedResult.recycle();
                    croppedResult = output;

                }
            }
        }
    }

    @Override
    protected  void onPause () {
        super.onPause();
        // Releases this session's history whenever the screen leaves the foreground.
        CropHistory.getInstance().cancelAll(history);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The source bitmap is recycled here and not used after destroy.
        if(sourceBitmap!=null)
        sourceBitmap.recycle();
    }

    public static void checkFreeSpace(Activity activity) {
        int freeSpace = CropImage11.getFreeSpaceMb(activity);
        showSpaceWarning(activity, freeSpace);
    }

    // Generate Toasts to inform the user regarding low Free Space Details
    public static void showSpaceWarning(Activity activity, int freeSpace) {
        String message = null;

        if (freeSpace == -1) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                message = "Cropping";
            } else {
                message = "Cropping";
            }
        }else if (freeSpace < 1) {
            message = "Cropping";
        }
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the free space in units of 400000 bytes
     *
     * @param activity
     *     current activity
     * @return free space on external storage if mounted, else in the app's files directory;
     * -2 for any exception while reading it.
     */
    @SuppressWarnings("deprecation")
    public static int getFreeSpaceMb(Activity activity) {
        int retValue = -2;

        try {
            String mediaStatus = Environment.getExternalStorageState();
            String dir = Environment.MEDIA_MOUNTED.equals(mediaStatus) ?
                Environment.getExternalStorageDirectory().toString() : activity.getFilesDir().toString();

            StatFs fs = new StatFs(dir);
            int availableBlocks = fs.getAvailableBlocks();
            int blockSize = fs.getBlockSize();
            // The multiply is done in float so large volumes don't overflow int. For example,
            // 1,000,000 blocks of 4096 bytes gives 4.096e9 bytes, which is 10240 units.
            float megs = (float) availableBlocks * blockSize / 400000.0F;
            retValue = (int) megs;
        } catch (Exception e) {
        }
        return retValue;
    }

}
