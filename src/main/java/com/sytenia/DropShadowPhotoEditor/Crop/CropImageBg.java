/*
 * Shows a decoded photo in a crop screen and lets the user rotate it, switch between 1:1 and 4:5
 * crop ratios, and then save or discard the crop. LoadImageTask reads the intent extras and
 * decodes the image with its EXIF rotation applied, then wires the buttons and calls applyCrop.
 * applyCrop runs faceDetectRunnable, which builds a crop window around each detected face, or one
 * centred window if no face is found. Each button stores a pendingAction code and plays a bounce,
 * and the action runs only when that animation ends. Saving writes the result into the static
 * croppedBitmap, then shows an interstitial before finishing, and a popup button shows a native
 * ad.
 */
package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Every button action is deferred until bounceAnimation ends, and pendingAction carries the chosen
 * action across that gap. The same code is read again in finishWithResult after any interstitial
 * closes.
 */
public class CropImageBg extends MonitoredActivity {

    /**
     * Longest side, in pixels, that loadBitmap aims for when it picks a power-of-two sample size.
     */
    final int maxSize = 1024;
    final int minSize = 600;
    /**
     * Created with the activity, so it is bound to the main thread. Background work posts UI
     * changes through it.
     */
    private final Handler handler = new Handler();
    private final CropHistory.CropSessionRegistry tracker = new CropHistory.CropSessionRegistry();
    /**
     * Static holder for the saved crop. setResult in finishWithResult carries no Intent data, so
     * this field is the only place the result is stored.
     */
    public static Bitmap croppedBitmap;
    public int screenHeight;
    public int screenWidth;
    Bundle extras;
    /**
     * Detects faces on a copy of sourceBitmap scaled to at most 256 pixels wide, then posts to the
     * main thread to rebuild the crop windows. It is run on a background thread by applyCrop and
     * directly on the main thread after a ratio change or a rotation. In the second case detection
     * blocks the UI thread until it finishes.
     */
    Runnable faceDetectRunnable = new Runnable() {

        Matrix matrix;
        int faceCount;
        // Starts as the factor from source to detector pixels, then run() inverts it to map
        // detector results back to source pixels.
        float scale = 1F;

        // holds the faces found in the image
        FaceDetector.Face[] faces = new FaceDetector.Face[3];

        // Width 1024 gives scale 256/1024 = 0.25, so a 1024x768 image becomes 256x192. Images 256
        // pixels wide or less keep scale 1. Scale is recomputed on every run, so an earlier run's
        // inverted value never leaks into the next one.
        private Bitmap createScaledBitmap() {
            if (sourceBitmap == null)
                return null;
            if (sourceBitmap.getWidth() > 256)
                scale = 256 / (float) sourceBitmap.getWidth();
            else
                scale = 1F;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                    true);
        }

        // Reads the view's matrix before detection so every window set up in this run maps image
        // coordinates the same way.
        @Override
        public void run() {
            // the matrix that maps the bitmap into the view
            matrix = cropView.getImageMatrix();

            Bitmap bitmap = createScaledBitmap();
            // Inverting turns the 0.25 from the example above into 4. A face midpoint found at
            // (30, 40) in the small copy then maps to (120, 160) in sourceBitmap.
            scale = 1F / scale;
            if (bitmap != null) {
                // The array holds three entries, so at most three faces are reported, and
                // faceCount is how many slots were filled.
                FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), faces.length);
                faceCount = detector.findFaces(bitmap, faces);
            }
            // Bitmap.createBitmap may return the source itself when no scaling is needed, so the
            // copy is recycled only when it is a different object.
            if (bitmap != null && bitmap != sourceBitmap)
                bitmap.recycle();

            // Changes to highlights and the view must happen on the main thread, so they are
            // posted through handler even when run() already executes there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    multiFace = faceCount > 1;
                    // A rerun after a ratio change or rotation replaces the earlier windows and
                    // drops the chosen one.
                    cropView.highlights.clear();
                    cropHighlight = null;
                    if (faceCount > 0)
                        for (int i = 0; i < faceCount; i++)
                            applyFace(faces[i]);
                    else
                        applyDefaultCrop();
                    cropView.invalidate();
                    // A window gets focus automatically only when it is the single one. With
                    // several faces cropHighlight stays null here, and saveCrop returns without
                    // doing anything while it is null.
                    if (cropView.highlights.size() == 1) {
                        cropHighlight = cropView.highlights.get(0);
                        cropHighlight.setFocus(true);
                    }
                    if (faceCount > 1)
                        Toast.makeText(CropImageBg.this, "Multi face crop help", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Builds a square window centred on the face. Its half-side is twice the eye distance, so
        // a 30-pixel eye distance after scaling gives a 120-pixel square.
        private void applyFace(FaceDetector.Face face) {
            PointF midPoint = new PointF();
            float eyeDist = face.eyesDistance();
            // The cast truncates the scaled eye distance before it is doubled, so r is always
            // even.
            int r = (int) (eyeDist * scale) * 2;
            face.getMidPoint(midPoint);
            midPoint.x *= scale;
            midPoint.y *= scale;
            int midX = (int) midPoint.x;
            int midY = (int) midPoint.y;

            CropHighlight highlight = new CropHighlight(cropView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect pictureRect = new Rect(0, 0, width, height);
            // A zero-size rect at the face centre. The negative inset below grows it by r on every
            // side.
            RectF cropRect = new RectF(midX, midY, midX, midY);
            cropRect.inset(-r, -r);
            // Each correction shrinks both sides equally, so the centre stays fixed. A rect from
            // -50 to 150 is inset by 50 and becomes 0 to 100.
            if (cropRect.left < 0)
                cropRect.inset(-cropRect.left, -cropRect.left);
            if (cropRect.top < 0)
                cropRect.inset(-cropRect.top, -cropRect.top);
            if (cropRect.right > pictureRect.right)
                cropRect.inset(cropRect.right - pictureRect.right, cropRect.right - pictureRect.right);
            if (cropRect.bottom > pictureRect.bottom)
                cropRect.inset(cropRect.bottom - pictureRect.bottom, cropRect.bottom - pictureRect.bottom);

            // The last argument locks the window's aspect only when both ratio parts are non-zero.
            highlight.setup(matrix, pictureRect, cropRect, circleCrop, (aspectX != 0 && aspectY != 0));
            cropView.addHighlight(highlight);
        }

        // Used when no face is found. The window's longer side is 4/5 of the image's shorter side,
        // adjusted to the aspect ratio and centred.
        private void applyDefaultCrop() {
            CropHighlight highlight = new CropHighlight(cropView);
            // default to not a face - use a default crop window
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect pictureRect = new Rect(0, 0, width, height);
            int dim = Math.min(width, height);
            int r = dim * 4 / 5;
            int w = r;
            int h = r;
            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    // For 1000x800 with no aspect, r is 640 and the window is 640x640. With 4:5
                    // the else branch applies instead: w is 640*4/5 = 512, h stays 640, and the
                    // window starts at x 244, y 80.
                    h = r * aspectY / aspectX;
                } else {
                    w = r * aspectX / aspectY;
                }
            }
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            RectF cropRect = new RectF(x, y, x + w, y + h);

            highlight.setup(matrix, pictureRect, cropRect, circleCrop, (aspectX != 0 && aspectY != 0));
            cropView.addHighlight(highlight);
        }
    };
    private RelativeLayout loadingLayout;
    private int aspectX;
    private int aspectY;
    private ContentResolver contentResolver;
    private Bitmap sourceBitmap;
    private CropImageView cropView;
    /**
     * Set once the first save begins, so a second bounce cannot save twice.
     */
    boolean cropDone;
    CropHighlight cropHighlight;// holds the cropping window values
    private int outputX;
    private int outputY;
    private boolean scaleToOutput;
    private boolean circleCrop = false;
    private boolean scaleUp = true;
    // animation objects
    private Animation bounceAnimation;
    /**
     * Action codes: 1 discard, 2 rotate left, 3 rotate right, 4 save, 5 ratio 1:1, 6 ratio 4:5,
     * and 901 back pressed.
     */
    private int pendingAction;
    int finishValue;
    // interface elements
    private ImageView saveButton;
    private ImageView discardButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private int mode;
    /**
     * Recomputed on each detection run as more than one face found.
     */
    boolean multiFace = true;
    private CardView topCard;
    private ExifInterface exif;
    private TextView adHintView;
    Animation adScaleAnimation;
    private NativeAppInstallAd installAd;
    RelativeLayout popupContainer;
    ImageView popupImage;
    /**
     * True when the last ad that loaded was an install ad, so the popup button builds the matching
     * ad view.
     */
    boolean isInstallAd;
    FrameLayout adPlaceholder;
    private LinearLayout popupButton;
    private boolean popupShown = false;
    private NativeContentAd contentAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentResolver = getContentResolver();

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Extras must be present, because getInt is called on them directly. Mode 1 selects the
        // layout that contains the ratio buttons.
        extras = getIntent().getExtras();     //the layout to be created depends on the mode
        finishValue = extras.getInt("finishval");
        mode = extras.getInt("extra");
        if (extras.getInt("extra") == 1) {
            setContentView(R.layout.cropbg);
        } else
            setContentView(R.layout.cropbg2);

        // execute runs onPreExecute synchronously on this thread, so cropView and the loading
        // views are looked up before setupViews runs. onPostExecute runs only after onCreate
        // returns, so bounceAnimation exists by the time the buttons are wired.
        new LoadImageTask().execute(new String[0]);
        setupViews();


        // One animation object is shared by all buttons. Starting it on one button after clearing
        // it on the others makes the last tapped button's action the one that runs.
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce2);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 1 discard, 2 rotate left, 3 rotate right, 4 save, 5 ratio 1:1, 6 ratio 4:5
                switch (pendingAction) {
                    case 4:
                        try {
                            saveCrop();
                        } catch (Exception e) {
                            // Any failure while saving closes the screen without calling
                            // setResult, so the caller gets the default cancelled result.
                            finish();
                        }
                        break;
                    case 1:
                        showInterstitialThenFinish();
                        break;
                    case 5:
                        aspectX = 1;
                        aspectY = 1;
                        // Rerunning detection on the main thread rebuilds every window with the
                        // new ratio. Windows that were already placed are discarded.
                        faceDetectRunnable.run();
                        break;
                    case 6:
                        aspectX = 4;
                        aspectY = 5;
                        faceDetectRunnable.run();
                        break;
                    case 2:
                        // Rotation replaces sourceBitmap and resets the view base before
                        // detection, so new windows are built in the rotated coordinates.
                        sourceBitmap = BitmapUtils.rotateImage(sourceBitmap, -90.0f);
                        cropView.setImageHolderResetBase(new BitmapHolder(sourceBitmap), true);
                        cropView.refreshDrawableState();
                        faceDetectRunnable.run();
                        break;
                    case 3:
                        sourceBitmap = BitmapUtils.rotateImage(sourceBitmap, 90.0f);
                        cropView.setImageHolderResetBase(new BitmapHolder(sourceBitmap), true);
                        cropView.refreshDrawableState();
                        faceDetectRunnable.run();
                        break;
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    /**
     * Decodes the file in two passes: the first reads only the bounds, the second decodes with a
     * sample size chosen from them. Any exception returns null, and setupControls then closes the
     * activity.
     */
    private Bitmap loadBitmap(String path) {
        Uri imageUri;


        // Above API 22 the file is opened through a FileProvider content URI, which requires this
        // authority to match a declared provider. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageUri = FileProvider.getUriForFile(CropImageBg.this, "com.sytenia.DropShadowPhotoEditor.fileprovider", new File(path));
        } else {
            imageUri = Uri.fromFile(new File(path));
        }

        InputStream is;
        try {
            is = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, boundsOptions);
            if (is != null)
                is.close();


            float scaleFactor = 1f;

            // The exponent is log2(largest side / maxSize), rounded. A 4000-pixel side gives
            // 4000/1024 = 3.9, and log2 of that is 1.97, which rounds to 2, so the sample size is
            // 4 and the decoded side is about 1000.
            if (boundsOptions.outHeight > maxSize || boundsOptions.outWidth > maxSize) {
                scaleFactor = (int) Math.pow(
                        2.0,
                        (int) Math.round(Math.log(maxSize / (double) Math.max(
                                boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) scaleFactor;

            is = contentResolver.openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            if (is != null)
                is.close();

            return bitmap;

        } catch (Exception e) {
            return null;
        }
    }

    // Rotate the bitmap by the angle
    public static Bitmap rotateBitmap(Bitmap source, float angle) {

        // The filtered createBitmap returns a new bitmap sized to the rotated bounds, so a 90 or
        // 270 degree turn swaps width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);


        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);

    }

    /**
     * Shows sourceBitmap, then runs detection inside a background job that displays a wait
     * message. The latch holds the background thread until the posted centring step has run on the
     * main thread, so detection reads the view's matrix after centring.
     */
    private void applyCrop() {
        if (isFinishing()) {
            return;
        }

        cropView.setImageBitmapResetBase(sourceBitmap, true);


        BitmapUtils.startBackgroundJob(CropImageBg.this, null, "Please wait\u2026", new Runnable() {
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = sourceBitmap;

                handler.post(new Runnable() {
                    public void run() {
                        // The swap branch runs only if sourceBitmap was replaced between the
                        // capture above and the moment this posted block runs. In that case the
                        // captured bitmap becomes the displayed one and the newer one is recycled.
                        if (bitmap != sourceBitmap && bitmap != null) {
                            cropView.setImageBitmapResetBase(bitmap, true);
                            sourceBitmap.recycle();
                            sourceBitmap = bitmap;
                        }
                        if (cropView.getScale() == 1F)
                            cropView.center(true, true);
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Wrapping the interrupt as a RuntimeException ends the job instead of running
                    // detection with the view not yet centred.
                    throw new RuntimeException(e);
                }
                faceDetectRunnable.run();
            }
        }, handler);
    }

    /**
     * Copies the focused window's rect from sourceBitmap into a new bitmap, optionally masks it to
     * a circle, and fits it to outputX by outputY when both are set. It then hands off to the
     * interstitial flow.
     */
    private void saveCrop() throws Exception {
        if (cropDone || cropHighlight == null)
            return;
        cropDone = true;
        Rect src = cropHighlight.getCropRect();
        // bounds of the crop in the image
        int width = src.width();
        int height = src.height();
        // Circle crops need ARGB_8888 to keep a transparent outside. Other crops use RGB_565,
        // which has no alpha.
        croppedBitmap = Bitmap.createBitmap(width, height, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        if (croppedBitmap == null)
            return;
        Canvas canvas = new Canvas(croppedBitmap);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(sourceBitmap, src, dst, null);

        if (circleCrop) { // clear everything outside the circle
            Canvas c = new Canvas(croppedBitmap);
            Path p = new Path();
            // The radius is half the shorter side: the aspect extras can replace the 1:1 that
            // onPreExecute sets for circle crops.
            p.addCircle(width / 2.0f, height / 2.0f, Math.min(width, height) / 2.0f, Path.Direction.CW);
            // The DIFFERENCE clip leaves only the area outside the circle drawable, and the CLEAR
            // draw turns those pixels transparent.
            c.clipPath(p, Region.Op.DIFFERENCE);

            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (outputX != 0 && outputY != 0) {
            if (scaleToOutput) {
                Bitmap old = croppedBitmap;
                // The old bitmap is recycled only when transform returned a new object, so the
                // current result is never recycled.
                croppedBitmap = BitmapUtils.transform(new Matrix(), croppedBitmap, outputX, outputY, scaleUp);
                if (old != croppedBitmap)
                    old.recycle();
            } else {
                Bitmap output = Bitmap.createBitmap(outputX, outputY, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                canvas = new Canvas(output);
                // Drawn from the crop itself, so a circle crop keeps its mask.
                src = new Rect(0, 0, width, height);

                dst = new Rect(0, 0, outputX, outputY);

                int dstWidth = dst.width();
                int dstHeight = dst.height();

                // Draw this (x, y) in the output at (x-deltaX, y-deltaY) in the source
                int deltaX = (src.width() - dstWidth) / 2;
                int deltaY = (src.height() - dstHeight) / 2;

                // A negative delta means the crop is smaller than the output. For a 300x300 crop
                // into 400x400, deltaX is -50, so the source stays whole and is drawn at 50 to
                // 350. The border keeps the new bitmap's initial pixels.
                src.inset(Math.max(0, deltaX), Math.max(0, deltaY));
                dst.inset(Math.max(0, -deltaX), Math.max(0, -deltaY));

                canvas.drawBitmap(croppedBitmap, src, dst, null);
                croppedBitmap.recycle();
                croppedBitmap = output;
            }
        }
        if (croppedBitmap != null) {
            showInterstitialThenFinish();

        } else {
            // Reached only when transform returned null.
            Toast.makeText(CropImageBg.this, "Error in Image", Toast.LENGTH_SHORT).show();
            finish();
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels, through CropHistory, whatever is registered under this activity's tracker
        // whenever the screen leaves the foreground.
        CropHistory.getInstance().cancelAll(tracker);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity owns sourceBitmap, so it is recycled once the activity is gone.
        if (sourceBitmap != null)
            sourceBitmap.recycle();
    }

    /**
     * Measures free space and shows a toast only when it is -1 or below 1. A value of -2 from a
     * failed StatFs shows nothing.
     */
    public static void checkStorage(Activity activity) {
        int freeSpace = getFreeSpaceMb(activity);
        showStorageMessage(activity, freeSpace);
    }

    public static void showStorageMessage(Activity activity, int freeSpace) {
        String message = null;

        if (freeSpace == -1) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                message = "Cropping";
            } else {
                message = "Cropping";
            }
        } else if (freeSpace < 1) {
            message = "Cropping";
        }

        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses external storage when it is mounted and the app's files directory otherwise. Returns -2
     * if reading the file system stats throws.
     */
    public static int getFreeSpaceMb(Activity activity) {
        try {
            String state = Environment.getExternalStorageState();
            String filesPath;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                filesPath = Environment.getExternalStorageDirectory().toString();
            } else {
                filesPath = activity.getFilesDir().toString();
            }
            StatFs stat = new StatFs(filesPath);
            int mb = (int) (((float) stat.getAvailableBlocks() * stat.getBlockSize()) / 400000);
            return mb;
        } catch (Exception e) {
            return -2;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts. Key repeats fall through to the final return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // While the ad popup is open, back closes it and requests a new ad. The super call is
            // skipped, so the press does not go on to leave the screen.
            if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
                loadAds();
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
            } else return super.onKeyDown(keyCode, event);

        }

        return false;
    }

    /**
     * Looks up the ad popup views, wires closing and opening, and starts the first ad load.
     */
    private void setupViews() {
        popupButton = (LinearLayout) findViewById(R.id.popupButton);
        adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        popupContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
        adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
        popupImage = (ImageView) findViewById(R.id.popUpImageView);
        adHintView = (TextView) findViewById(R.id.ad_hint);
        // Tapping the backdrop closes the popup and loads a fresh ad for next time.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadAds();
            }
        });
        // Hidden at start. The popup button's click makes it visible.
        popupContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // popupShown guards against a second tap building the ad view again while the
                // popup is open. The view type follows isInstallAd, set by whichever ad loaded
                // last.
                if (!popupShown) {
                    adScaleAnimation.cancel();
                    adScaleAnimation.reset();
                    popupButton.clearAnimation();
                    popupButton.setVisibility(View.GONE);
                    popupButton.setEnabled(false);
                    popupContainer.setVisibility(View.VISIBLE);
                    popupShown = true;
                    if (popupContainer.getVisibility() == View.VISIBLE) {
                        if (isInstallAd) {
                            View adLayout = getLayoutInflater().inflate(R.layout.native_ad_app_install_popup, null);
                            NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) adLayout.findViewById(R.id.ad);
                            populateInstallAd(installAd, nativeAppInstallAdView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adLayout);

                        } else {
                            View adLayout = getLayoutInflater().inflate(R.layout.native_content_ads, null);
                            NativeContentAdView nativeContentAdView = (NativeContentAdView) adLayout.findViewById(R.id.ad);
                            populateContentAd(contentAd, nativeContentAdView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adLayout);
                        }
                    }
                }
            }
        });
        // The pulse repeats until the popup button is tapped, which cancels and resets it.
        adScaleAnimation.setRepeatCount(Animation.INFINITE);
        loadAds();
    }

    /**
     * Binds the install ad's assets to the inflated view, and the close control reloads ads.
     * setNativeAd is called last, after every asset view is set and filled.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadAds();
            }
        });
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the bounds of the resource are decoded, to size the icon at 1.5 times that image. A
        // 40x40 resource gives a 60x60 icon.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.maximize_image, opt);
        layoutParams.width = (int) (opt.outWidth * 1.5);
        layoutParams.height = (int) (opt.outHeight * 1.5);
        adView.findViewById(
                R.id.popup_appinstall_app_icon).setLayoutParams(layoutParams);
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();

        // Only the first image is shown, and only if the ad has any.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // The star rating is optional, and its view is hidden rather than removed so the layout
        // keeps its space.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Returns the install ad's icon bitmap, or null when the icon or its drawable is missing. The
     * drawable is assumed to be a BitmapDrawable.
     */
    private Bitmap getInstallAdBitmap(NativeAppInstallAd ad) {
        Bitmap icon = null;
        NativeAd.Image icons = ad.getIcon();
        if (icons == null)
            return null;
        Drawable iconDrawable = icons.getDrawable();
        if (iconDrawable == null)
            return null;
        icon = ((BitmapDrawable) iconDrawable).getBitmap();
        return icon;
    }

    /**
     * Same as getInstallAdBitmap, but reads the content ad's logo.
     */
    private Bitmap getContentAdBitmap(NativeContentAd ad) {
        Bitmap icon = null;
        NativeAd.Image icons = ad.getLogo();
        if (icons == null)
            return null;
        Drawable iconDrawable = icons.getDrawable();
        if (iconDrawable == null)
            return null;
        icon = ((BitmapDrawable) iconDrawable).getBitmap();
        return icon;
    }

    /**
     * A single request can return either an install or a content ad. Each callback records which
     * kind arrived, stores it, and reveals and enables the popup button.
     */
    private void loadAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                isInstallAd = true;
                Bitmap icon = getInstallAdBitmap(nativeAppInstallAd);
                // With an icon the button shows it and pulses. Without one it falls back to the
                // drawable resource, which must be an AnimationDrawable for the cast below.
                if (icon != null) {
                    popupImage.setImageBitmap(icon);
                    adHintView.setVisibility(View.VISIBLE);
                    popupButton.startAnimation(adScaleAnimation);
                } else {
                    popupImage.setImageResource(R.drawable.ad);
                    popupButton.clearAnimation();
                    adHintView.setVisibility(View.GONE);
                    ((AnimationDrawable) popupImage.getDrawable()).start();
                }
                installAd = nativeAppInstallAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }

        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                isInstallAd = false;
                Bitmap logo = getContentAdBitmap(nativeContentAd);
                if (logo == null) {
                    popupButton.clearAnimation();
                    popupImage.setImageResource(R.drawable.ad);
                    adHintView.setVisibility(View.GONE);
                    ((AnimationDrawable) popupImage.getDrawable()).start();
                } else {
                    popupImage.setImageBitmap(logo);
                    popupButton.startAnimation(adScaleAnimation);
                    adHintView.setVisibility(View.VISIBLE);
                }
                contentAd = nativeContentAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }

        });
        // Load failures are ignored, so the popup button keeps whatever state the previous load
        // left it in.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        // The request is tagged with the device id string resource as a test device.
        adLoader.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build());
    }

    /**
     * Binds the content ad's assets the same way populateInstallAd does, with the logo sized from
     * the same resource bounds and hidden when the ad has no logo.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.maximize_image, opt);
        layoutParams.width = (int) (opt.outWidth * 1.5);
        layoutParams.height = (int) (opt.outHeight * 1.5);
        adView.findViewById(
                R.id.contentAdsLogo).setLayoutParams(layoutParams);
        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadAds();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        NativeAd.Image logoimage = nativeContentAd.getLogo();
        if (logoimage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoimage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Sets a close listener on the shared interstitial that loads the next ad and then finishes.
     * Whether the ad is shown depends on StartActivity's timer flag and launch counter.
     */
    private void showInterstitialThenFinish() {
        if (StartActivity.interstitialAd != null) {
            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Prepare the next interstitial ad
                    StartActivity.launchCount++;
                    StartActivity.timer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id))
                            .build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    finishWithResult();
                }
            });
        }
        // Shows the ad on the first launch before the timer expires, or on later launches after it
        // has expired. With launchCount 1 and the timer still running, the screen finishes at
        // once.
        if ((!StartActivity.timerExpired && StartActivity.launchCount == 0)
                || (StartActivity.timerExpired && StartActivity.launchCount > 0)) {
            if (StartActivity.interstitialAd != null) {
                if (StartActivity.interstitialAd.isLoaded()) {
                    // Finishing is left to onAdClosed, so the screen stays open while the ad is
                    // shown.
                    StartActivity.interstitialAd.show();
                } else {
                    finishWithResult();
                }
            } else {
                finishWithResult();
            }

        } else {
            finishWithResult();
        }


    }


    /**
     * Maps pendingAction to the outcome: save sets OK, discard sets CANCELED, and back finishes
     * with the default result. Any other code leaves the activity open.
     */
    private void finishWithResult() {

        // 901: back pressed
        switch (pendingAction) {
            case 4:
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 901:
                finish();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same interstitial flow, using code 901 so the outcome sets no
        // result.
        pendingAction = 901;
        showInterstitialThenFinish();
    }

    /**
     * onPreExecute looks up views and reads circle-crop and EXIF data on the main thread.
     * doInBackground decodes and orients the bitmap and reads the remaining extras. onPostExecute
     * wires the buttons and starts cropping.
     */
    class LoadImageTask extends AsyncTask {
        private ImageView ratioOneButton;
        private ImageView ratioThreeButton;

        @Override
        protected Object doInBackground(Object[] objects) {
            return readArguments((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {

            setupControls((String) o);
        }

        @Override
        protected void onPreExecute() {

            // Goes fullscreen and shows the loading overlay until setupControls hides it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            loadingLayout = (RelativeLayout) findViewById(R.id.loadimags);
            topCard = (CardView) findViewById(R.id.topl);
            loadingLayout.setVisibility(View.VISIBLE);
            cropView = (CropImageView) findViewById(R.id.image);


            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            screenWidth = width;
            screenHeight = height;

            checkStorage(CropImageBg.this);
            // Only the presence of the circleCrop extra matters, not its value. The software layer
            // is set for the crop view on versions above Honeycomb.
            if (extras.getString("circleCrop") != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                    cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }
            // The image path is under this extras key. If reading EXIF throws, exif stays null,
            // and readArguments treats that as no orientation.
            String path = extras.getString("jiji");

            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //For font
            Typeface typeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
            ((TextView) findViewById(R.id.photoEffects)).setTypeface(typeface);
        }

        protected String readArguments(String... params) {
            if (extras != null) {
                String path = extras.getString("jiji");

                // Runs on the background thread. A null result is detected in setupControls, not
                // here.
                sourceBitmap = loadBitmap(path);

                //Check exif info of image; an unreadable file has none and counts as undefined
                switch (exif == null ? ExifInterface.ORIENTATION_UNDEFINED : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED)) {
                    // Only the three rotation tags are corrected. Every other orientation value
                    // leaves the bitmap as decoded.
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        // 90 degrees to correct
                        sourceBitmap = rotateBitmap(sourceBitmap, 90.0f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        // 180 degrees to correct
                        sourceBitmap = rotateBitmap(sourceBitmap, 180.0f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        sourceBitmap = rotateBitmap(sourceBitmap, 270.0f);
                        break;
                }

                // Both aspect extras must be present as Integer values, otherwise an
                // IllegalArgumentException is thrown. They replace any 1:1 set for a circle crop
                // in onPreExecute.
                if (extras.containsKey("aspectX") && extras.get("aspectX") instanceof Integer) {
                    aspectX = extras.getInt("aspectX");
                } else {
                    throw new IllegalArgumentException("aspect_x must be integer");
                }

                if (extras.containsKey("aspectY") && extras.get("aspectY") instanceof Integer) {
                    aspectY = extras.getInt("aspectY");
                } else {
                    throw new IllegalArgumentException("aspect_y must be integer");
                }

                // Missing output sizes read as 0, which makes saveCrop skip resizing. Both flags
                // default to true.
                outputX = extras.getInt("outputX");
                outputY = extras.getInt("outputY");
                scaleToOutput = extras.getBoolean("scale", true);
                scaleUp = extras.getBoolean("scaleUpIfNeeded", true);

            }
            return null;
        }

        protected void setupControls(String result) {
            // A failed decode closes the screen before any controls are wired.
            if (sourceBitmap == null) {
                finish();
                return;
            }
            // The ratio buttons exist only in the mode 1 layout, so every handler touches them
            // only under this same check.
            if (mode == 1) {
                ratioOneButton = (ImageView) findViewById(R.id.ratioOne);
                ratioOneButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tap only records the action and clears other buttons' bounces. The
                        // ratio change itself happens when this button's bounce ends.
                        pendingAction = 5;
                        saveButton.clearAnimation();
                        rotateLeftButton.clearAnimation();
                        rotateRightButton.clearAnimation();
                        discardButton.clearAnimation();
                        ratioThreeButton.clearAnimation();
                        ratioOneButton.startAnimation(bounceAnimation);
                    }
                });

                ratioThreeButton = (ImageView) findViewById(R.id.ratioThree);
                ratioThreeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        pendingAction = 6;
                        saveButton.clearAnimation();
                        rotateLeftButton.clearAnimation();
                        rotateRightButton.clearAnimation();
                        discardButton.clearAnimation();
                        ratioThreeButton.startAnimation(bounceAnimation);
                        ratioOneButton.clearAnimation();
                    }
                });

            }

            discardButton = (ImageView) findViewById(R.id.discard);
            discardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    pendingAction = 1;
                    saveButton.clearAnimation();
                    rotateLeftButton.clearAnimation();
                    rotateRightButton.clearAnimation();
                    discardButton.startAnimation(bounceAnimation);
                    if (mode == 1) {
                        ratioOneButton.clearAnimation();
                        ratioThreeButton.clearAnimation();

                    }
                }
            });

            saveButton = (ImageView) findViewById(R.id.save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pendingAction = 4;
                    discardButton.clearAnimation();
                    rotateLeftButton.clearAnimation();
                    rotateRightButton.clearAnimation();
                    saveButton.startAnimation(bounceAnimation);
                    if (mode == 1) {
                        ratioOneButton.clearAnimation();
                        ratioThreeButton.clearAnimation();
                    }
                }
            });


            rotateLeftButton = (ImageView) findViewById(R.id.rotateLeft);
            rotateLeftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pendingAction = 2;
                    discardButton.clearAnimation();
                    saveButton.clearAnimation();
                    rotateRightButton.clearAnimation();
                    rotateLeftButton.startAnimation(bounceAnimation);

                    if (mode == 1) {
                        ratioOneButton.clearAnimation();
                        ratioThreeButton.clearAnimation();
                    }
                }
            });

            rotateRightButton = (ImageView) findViewById(R.id.rotateRight);
            rotateRightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pendingAction = 3;
                    discardButton.clearAnimation();
                    saveButton.clearAnimation();
                    rotateLeftButton.clearAnimation();
                    rotateRightButton.startAnimation(bounceAnimation);
                    if (mode == 1) {
                        ratioOneButton.clearAnimation();
                        ratioThreeButton.clearAnimation();
                    }
                }
            });

            // Starts cropping only after every button is wired, so no tap can find a button field
            // still null.
            applyCrop();

            loadingLayout.setVisibility(View.GONE);

        }
    }


}
