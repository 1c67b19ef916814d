/*
 * Runs the edit screen that lays a cropped photo under a chosen frame and its shadow mask. The
 * user can switch frames, adjust saturation, add text stickers with font, colour, opacity and
 * shadow, swap in a new photo through a gallery pick and crop, and save and share the result.
 * Setup runs in one AsyncTask started from onCreate: views and sizes in onPreExecute, bitmaps in
 * doInBackground, then the composite view and every listener in onPostExecute. Each button stores
 * a code in currentAction and starts the shared bounceAnim, whose end listener reads that code and
 * opens the matching panel or step. Gallery and save steps go through showInterstitialThenAction,
 * which may show an interstitial before performAction starts the picker or the share screen.
 */
package com.sytenia.DropShadowPhotoEditor.ShadowFrames;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.DropShadowPhotoEditor.ColorSeekBar;
import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.FrameFontAdapter;
import com.sytenia.DropShadowPhotoEditor.LoadingDialog;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.ThumbnailAdapter;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The two onItemClick overloads serve the two lists: the one taking only a position loads a frame
 * pair, and the one taking the item views applies a font to the text sticker.
 */
public class Activity1_Main extends AppCompatActivity implements ThumbnailAdapter.ThumbnailClickListener, FrameFontAdapter.FrameFontClickListener {

    /**
     * Photo scaled to a screenWidth by screenWidth square. Setup takes it from
     * Activity1.croppedBitmap, and each OK result of request 102 replaces it with the new crop.
     */
    private Bitmap baseBitmap;
    /**
     * Frame image and its shadow, both scaled to the same screenWidth square. Setup and the frame
     * onItemClick always load them together from the same index of Activity1.frameImageIds and
     * frameShadowIds, so the pair stays matched.
     */
    private Bitmap frameBitmap;
    private Bitmap shadowBitmap;
    private RecyclerView upRecyclerView;
    private RecyclerView fontsRecyclerView;
    /**
     * Created in setup's onPreExecute and set non-cancelable. Every later background task reuses
     * it, so the user waits out each load.
     */
    private LoadingDialog loadingDialog;
    private CardView topCard;
    private CardView horizontalViewCard;
    private TextView photoEffectsText, frameText, textLabel, saturationLabel, galleryText;
    private Animation bounceAnim, moveUpAnim, moveDownAnim, fadeInAnim, fadeOutAnim, slideInLeftAnim, slideOutLeftAnim, slideInRightAnim, slideOutRightAnim, bounceAnim2;
    private Typeface typeface, labelTypeface;
    /**
     * Null until setup's onPostExecute builds it. The saturation listener, the frame list and the
     * crop result all call it, and each of them is attached or reachable only after that point.
     */
    public ShadowFrameView frameView;
    CardView mainButtonsCard;
    SeekBar opacitySeekBar;
    /**
     * Display size in pixels, read in setup's onPreExecute. screenWidth is the side of every
     * square bitmap and container, and screenHeight sizes the bars and panels.
     */
    public int screenWidth;
    public int screenHeight;
    private ColorSeekBar shadowColorSeekBar;
    private RelativeLayout captureLayout;
    /**
     * Set as soon as the save button is tapped, whether or not the save succeeds. From then on, a
     * back press with no panel open closes the screen directly instead of showing the exit dialog.
     */
    private boolean shouldFinish;
    /**
     * Code of the last tapped button, read when bounceAnim ends: 1 frames, 2 add text, 3
     * saturation, 4 gallery, 5 save, 6 font list, 7 text colour, 8 text shadow, 9 finish text
     * editing. performAction reads it again for 4 and 5. Font taps store 99, which matches no
     * case, so their bounce only animates.
     */
    private int currentAction;
    private LinearLayout framesButton;
    private SeekBar saturationSeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar angleXSeekBar;
    private SeekBar angleYSeekBar;
    private ImageView  textImage, saveImage, frameImage, saturationImage, galleryImage;
    private ImageView shadowButton;
    private LinearLayout textButtonLayout;
    private LinearLayout galleryButton;
    private LinearLayout saturationButtonLayout;
    private ImageView fontButton;
    private ImageView colorButton;
    private ImageView saveButton;
    private RelativeLayout stickerContainer;
    private StickerView stickerView;
    private TextView shadowColorText, opacityText, radiusText, angleXText, angleYText, textShadowText;
    private TextView opacityNumberText, radiusNumberText, angleXNumberText, angleYNumberText;
    private TextView saturationValueText;
    private RelativeLayout viewsLayout;
    private LinearLayout colorOpacityLayout, textShadowLayout;
    /**
     * Last value of the opacity bar. The text sticker callback passes it unchanged to
     * TextSticker.setAlpha, so the bar's maximum sets the alpha range.
     */
    private int opacityProgress;
    private TextView colorText, textFontText, textColorText, textSaveText;
    private RelativeLayout halfAdLayout;
    private TextView adLoadingText, adAttributionText;
    private FrameLayout adPlaceholder;
    private RelativeLayout saturationLayout;
    /**
     * Both are built in setup's onPreExecute but applied in onPostExecute. frameLayoutParams can
     * only be applied there because frameView is created there.
     */
    private RelativeLayout.LayoutParams imagesLayoutParams, frameLayoutParams;
    private RelativeLayout imagesLayout;
    /**
     * savedImageFile is the file saveBitmap last chose and wrote, and performAction shares it for
     * action 5. galleryFolder is the appgallery folder saveBitmap creates under the external
     * storage root or the app files directory.
     */
    private File savedImageFile, galleryFolder;
    //text shadow
    private float radiusValue = 1, angleXValue = 1, angleYValue = 1, opacityFraction;
    /**
     * Shadow colour for text stickers. Every shadow control passes it to setShadowLayer together
     * with radiusValue, angleXValue and angleYValue, so moving one control keeps the values the
     * others last set.
     */
    private int shadowColor = Color.BLACK;
    private View shadowColorPreviewView, colorPreviewView;
    private ColorSeekBar textColorSeekBar;
    /**
     * Colour from the text colour bar. The sticker callback built in that bar's listener reads
     * this field when it runs, not a value captured when the callback was made.
     */
    private int textColor, lastTextColor, textColorAlpha;
    //Saved Image Path
    private String savedImagePath;
    /**
     * Asset names for the font list, indexed by the position passed to the font onItemClick. Each
     * must exist in assets, or createFromAsset throws.
     */
    public static String[] fontFileNames = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf",
            "font8.ttf", "font9.ttf", "font10.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf",
            "font15.ttf", "font16.ttf", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf", "font22.ttf",
            "font23.ttf", "font24.ttf", "font25.ttf", "font26.ttf", "font27.ttf", "font28.ttf", "font29.ttf", "font30.ttf",
            "font31.ttf", "font32.ttf", "font33.ttf", "font34.ttf", "font35.ttf", "font36.ttf", "font37.ttf", "font38.ttf", "font39.ttf",
    "font40.ttf"};

    /**
     * Setup goes through one AsyncTask. AsyncTask calls onPreExecute synchronously inside
     * execute() on the calling UI thread, so the views, screen size and loading dialog exist
     * before onCreate returns. The bitmaps, the composite view and all listeners follow once
     * doInBackground completes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_activity1__main);

        new AsyncTask<Void, Void, Void>() {
            // Runs after onPreExecute, so screenWidth is already set. Each bitmap is scaled to a
            // screenWidth square whatever its source size; on a 1080-pixel-wide screen all three
            // become 1080 by 1080. Frame and shadow both use Activity1.clickedPosition, so the
            // pair matches.
            @Override
            protected Void doInBackground(Void... params) {
                bounceAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.bounce2);
                moveUpAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.moveup);
                moveDownAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.movedown);
                slideInLeftAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.left1);
                slideOutLeftAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.left2);
                slideInRightAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.right1);
                slideOutRightAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.right2);
                // Activity1.croppedBitmap must be set, and Activity1.clickedPosition must be a
                // valid index of both id arrays, before this screen opens.
                baseBitmap = Bitmap.createScaledBitmap(Activity1.croppedBitmap, screenWidth, screenWidth, true);
                frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        Activity1.frameImageIds[Activity1.clickedPosition]), screenWidth, screenWidth, true);
                shadowBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        Activity1.frameShadowIds[Activity1.clickedPosition]), screenWidth, screenWidth, true);
                return null;
            }

            // Runs on the UI thread once the bitmaps are ready. It builds the composite view,
            // applies the stored layout params, attaches every button and seek bar listener, and
            // finally dismisses the loading dialog. No control responds until this has run.
            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                frameText.setTypeface(labelTypeface);
                textLabel.setTypeface(labelTypeface);
                saturationLabel.setTypeface(labelTypeface);
                galleryText.setTypeface(labelTypeface);
                //upper recyclerview adapter
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity1_Main.this, LinearLayoutManager.HORIZONTAL, false);
                upRecyclerView.setLayoutManager(linearLayoutManager);
                upRecyclerView.setAdapter(new ThumbnailAdapter(Activity1_Main.this, Activity1.iconDrawableIds));
                // ShadowFrameView receives both screen dimensions and the square photo.
                // setMaskAndBackground then supplies the frame and shadow pair loaded in
                // doInBackground.
                frameView = new ShadowFrameView(Activity1_Main.this, screenWidth, screenHeight, baseBitmap);
                frameView.setLayoutParams(frameLayoutParams);
                frameView.setMaskAndBackground(frameBitmap, shadowBitmap);
                imagesLayout.setLayoutParams(imagesLayoutParams);
                // The initial saturation comes from the bar's current progress, computed as
                // progress times 4 over 100, minus 1. The multiply is done in ints and the divide
                // in float. For example, 0 gives -1.0, 13 gives 52 / 100 - 1 = -0.48, 25 gives 0.0
                // and 75 gives 2.0.
                float saturation = (saturationSeekBar.getProgress() * 4) / 100.0f - 1;
                frameView.setBitmapSat(saturation);
                captureLayout.addView(frameView);
                // A single listener serves every button that starts bounceAnim, because they all
                // share this one Animation instance. onAnimationEnd branches on currentAction, so
                // each click handler stores its code before starting the animation.
                bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        switch (currentAction) {

                            // Frames: hides the saturation panel and shows the frame thumbnail
                            // list. Each half checks visibility first, so a second tap leaves the
                            // list shown rather than toggling it.
                            case 1:
                                if (saturationLayout.getVisibility() == View.VISIBLE) {
                                    saturationLayout.setVisibility(View.INVISIBLE);
                                    saturationLayout.startAnimation(moveDownAnim);
                                }
                                if (upRecyclerView.getVisibility() == View.INVISIBLE) {
                                    upRecyclerView.setVisibility(View.VISIBLE);
                                    upRecyclerView.startAnimation(moveUpAnim);
                                }
                                break;

                            // Add text: the input dialog opens only after the bounce has finished.
                            case 2:
                                showTextInputDialog();

                                break;

                            // Saturation: the reverse of case 1. It shows the saturation panel and
                            // hides the frame list, and a repeated tap leaves the panel shown.
                            case 3:
                                if (saturationLayout.getVisibility() == View.INVISIBLE) {
                                    saturationLayout.setVisibility(View.VISIBLE);
                                    saturationLayout.startAnimation(moveUpAnim);
                                }
                                if (upRecyclerView.getVisibility() == View.VISIBLE) {
                                    upRecyclerView.setVisibility(View.INVISIBLE);
                                    upRecyclerView.startAnimation(moveDownAnim);
                                }

                                break;

                            // Gallery: an interstitial may be shown first. performAction then
                            // opens the image picker with request 101.
                            case 4:
                                //gallery
                                showInterstitialThenAction();
                                break;

                            case 5:
                                //save
                                new AsyncTask<Void, Void, Void>() {
                                    // Holds the capture taken on the UI thread in onPreExecute, so
                                    // that doInBackground can write it to disk off the UI thread.
                                    private Bitmap capturedBitmap;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        //image saved
                                        savedImagePath = saveBitmap(capturedBitmap);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void v) {
                                        // Dismissal and sharing happen only after the write, so
                                        // savedImageFile is set when performAction uses it. A
                                        // failed write leaves savedImagePath null and shares
                                        // nothing.
                                        loadingDialog.dismiss();
                                        if (savedImagePath != null) showInterstitialThenAction();
                                        super.onPostExecute(v);
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        loadingDialog.show();
                                        // The selection is cleared and the sticker view locked
                                        // before the capture, so the image is taken with no
                                        // sticker selected. onResume unlocks the view when the
                                        // screen resumes.
                                        stickerView.clearSelection();
                                        stickerView.setLocked(true);
                                        // The capture is made here, on the UI thread. The drawing
                                        // cache is enabled only around it and turned off again
                                        // right after.
                                        stickerContainer.buildDrawingCache(true);
                                        stickerContainer.setDrawingCacheEnabled(true);
                                        capturedBitmap = Bitmap.createBitmap(stickerContainer.getDrawingCache());
                                        stickerContainer.setDrawingCacheEnabled(false);
                                    }
                                }.execute();

                                break;


                            // Font list toggle. It hides the colour and shadow panels, then shows
                            // the font list, or hides it if it was already visible. Cases 7 and 8
                            // follow the same pattern for their own panels, so these three cases
                            // never leave more than one text panel open.
                            case 6:
                                if (colorOpacityLayout.getVisibility() == View.VISIBLE) {
                                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                                    colorOpacityLayout.startAnimation(moveDownAnim);
                                }
                                if (textShadowLayout.getVisibility() == View.VISIBLE) {
                                    textShadowLayout.setVisibility(View.INVISIBLE);
                                    textShadowLayout.startAnimation(moveDownAnim);
                                }
                                if (fontsRecyclerView.getVisibility() == View.INVISIBLE) {
                                    fontsRecyclerView.setVisibility(View.VISIBLE);
                                    fontsRecyclerView.startAnimation(moveUpAnim);
                                } else {
                                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                                    fontsRecyclerView.startAnimation(moveDownAnim);
                                }
                                break;

                            // Colour and opacity panel toggle. It closes the font list and the
                            // shadow panel first.
                            case 7:
                                //fontColor
                                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {
                                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                                    fontsRecyclerView.startAnimation(moveDownAnim);
                                }
                                if (textShadowLayout.getVisibility() == View.VISIBLE) {
                                    textShadowLayout.setVisibility(View.INVISIBLE);
                                    textShadowLayout.startAnimation(moveDownAnim);
                                }
                                if (colorOpacityLayout.getVisibility() == View.INVISIBLE) {
                                    colorOpacityLayout.setVisibility(View.VISIBLE);
                                    colorOpacityLayout.startAnimation(moveUpAnim);
                                } else {
                                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                                    colorOpacityLayout.startAnimation(moveDownAnim);
                                }
                                break;

                            // Shadow panel toggle. It closes the font list and the colour panel
                            // first.
                            case 8:
                                //font shadow
                                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {
                                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                                    fontsRecyclerView.startAnimation(moveDownAnim);
                                }
                                if (colorOpacityLayout.getVisibility() == View.VISIBLE) {
                                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                                    colorOpacityLayout.startAnimation(moveDownAnim);
                                }
                                if (textShadowLayout.getVisibility() == View.INVISIBLE) {
                                    textShadowLayout.setVisibility(View.VISIBLE);
                                    textShadowLayout.startAnimation(moveUpAnim);
                                } else {
                                    textShadowLayout.setVisibility(View.INVISIBLE);
                                    textShadowLayout.startAnimation(moveDownAnim);
                                }
                                break;

                            // Finish text editing. It deselects the sticker, fades out any open
                            // text panel, and swaps mainButtonsCard for horizontalViewCard. The
                            // final else runs whenever the shadow panel was hidden, so the bar
                            // swap happens on every path.
                            case 9:
                                //font save
                                stickerView.clearSelection();
                                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {
                                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                                    fontsRecyclerView.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }
                                if (colorOpacityLayout.getVisibility() == View.VISIBLE) {
                                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                                    colorOpacityLayout.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }
                                if (textShadowLayout.getVisibility() == View.VISIBLE) {
                                    textShadowLayout.setVisibility(View.INVISIBLE);
                                    textShadowLayout.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                } else {
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }

                                break;
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                // The four text buttons and the five main buttons below all follow one pattern.
                // Each stores its action code, clears any animation on the other buttons and
                // bounces the tapped one. The real work happens only when that bounce ends.
                fontButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 6;
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        fontButton.startAnimation(bounceAnim);
                        galleryImage.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();
                        saveButton.clearAnimation();


                    }
                });

                colorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 7;
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        colorButton.startAnimation(bounceAnim);
                        galleryImage.clearAnimation();
                        fontButton.clearAnimation();
                        shadowButton.clearAnimation();
                        saveButton.clearAnimation();
                    }
                });

                shadowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 8;
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        shadowButton.startAnimation(bounceAnim);
                        galleryImage.clearAnimation();
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        saveButton.clearAnimation();
                    }
                });

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 9;
                        shadowButton.clearAnimation();
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        saveButton.startAnimation(bounceAnim);
                        galleryImage.clearAnimation();
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();

                    }
                });

                // The sticker view calls this with an edit flag and a sticker. For a text sticker
                // it brings in mainButtonsCard in place of horizontalViewCard, sliding out the
                // frame list or saturation panel if one is open. Any other sticker closes the text
                // panels and restores horizontalViewCard, the same steps as case 9. Nothing
                // happens outside edit mode or when there are no stickers.
                stickerView.setEditInterface(new StickerView.EditInterface() {
                    @Override
                    public void onEdit(boolean isEditMode, Sticker sticker) {
                        if (isEditMode && stickerView.getStickerCount() != 0) {

                            if (sticker instanceof TextSticker) {

                                //fontSticker
                                if (mainButtonsCard.getVisibility() == View.INVISIBLE) {
                                    if (upRecyclerView.getVisibility() == View.VISIBLE) {
                                        upRecyclerView.setVisibility(View.INVISIBLE);
                                        upRecyclerView.startAnimation(slideInLeftAnim);
                                        horizontalViewCard.setVisibility(View.INVISIBLE);
                                        horizontalViewCard.startAnimation(slideInRightAnim);
                                        mainButtonsCard.setVisibility(View.VISIBLE);
                                        mainButtonsCard.startAnimation(moveUpAnim);
                                    } else if (saturationLayout.getVisibility() == View.VISIBLE) {
                                        saturationLayout.setVisibility(View.INVISIBLE);
                                        saturationLayout.startAnimation(slideInLeftAnim);
                                        horizontalViewCard.setVisibility(View.INVISIBLE);
                                        horizontalViewCard.startAnimation(slideInRightAnim);
                                        mainButtonsCard.setVisibility(View.VISIBLE);
                                        mainButtonsCard.startAnimation(moveUpAnim);
                                    } else {
                                        // Neither the frame list nor the saturation panel is open,
                                        // so the two bars simply swap vertically.
                                        horizontalViewCard.setVisibility(View.INVISIBLE);
                                        horizontalViewCard.startAnimation(moveDownAnim);
                                        mainButtonsCard.setVisibility(View.VISIBLE);
                                        mainButtonsCard.startAnimation(moveUpAnim);
                                    }
                                }
                            } else {
                                //simplesticker
                                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {
                                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                                    fontsRecyclerView.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }
                                if (colorOpacityLayout.getVisibility() == View.VISIBLE) {
                                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                                    colorOpacityLayout.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }
                                if (textShadowLayout.getVisibility() == View.VISIBLE) {
                                    textShadowLayout.setVisibility(View.INVISIBLE);
                                    textShadowLayout.startAnimation(fadeOutAnim);
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                } else {
                                    mainButtonsCard.setVisibility(View.INVISIBLE);
                                    mainButtonsCard.startAnimation(moveDownAnim);
                                    horizontalViewCard.setVisibility(View.VISIBLE);
                                    horizontalViewCard.startAnimation(moveUpAnim);
                                }

                            }
                        }
                    }
                });

                stickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                framesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 1;
                        saveButton.clearAnimation();
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        galleryImage.clearAnimation();
                        saveImage.clearAnimation();
                        frameImage.startAnimation(bounceAnim);
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();
                    }
                });


                galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 4;
                        saveButton.clearAnimation();
                        textImage.clearAnimation();
                        saturationImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        galleryImage.startAnimation(bounceAnim);
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();

                    }
                });

                saturationButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 3;
                        saveButton.clearAnimation();
                        textImage.clearAnimation();
                        galleryImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        saturationImage.startAnimation(bounceAnim);
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();

                    }
                });

                textButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentAction = 2;
                        saveButton.clearAnimation();
                        saturationImage.clearAnimation();
                        galleryImage.clearAnimation();
                        frameImage.clearAnimation();
                        saveImage.clearAnimation();
                        textImage.startAnimation(bounceAnim);
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();
                    }
                });

                // Each opacity change stores the value and gives the sticker view a new callback
                // that applies it to a text sticker. The callback reads opacityProgress when it
                // runs, so it always uses the latest bar value.
                opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                        opacityProgress = progress;
                        opacityFraction = (float) progress / seekBar.getMax();

                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;
                                    textSticker.setAlpha(opacityProgress);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);
                                }
                            }
                        });
                        opacityNumberText.setText("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // A colour pick clears any shader on the text so the plain colour shows, sets the
                // colour, and paints the preview swatch. The swatch is painted inside the
                // callback, so it changes only when the callback runs on a text sticker.
                // colorPreviewView's background must be a GradientDrawable for the cast.
                textColorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {
                    @Override
                    public void onColorChange(int progress, int alpha, final int newColor) {
                        textColor = newColor;
                        lastTextColor = newColor;
                        textColorAlpha = 0;

                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;

                                    textSticker.setShader(null);
                                    textSticker.setTextColor(textColor);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);

                                    GradientDrawable gradientDrawable = (GradientDrawable) colorPreviewView.getBackground();
                                    gradientDrawable.setColor(textColor);
                                }
                            }
                        });
                    }
                });

                // text shadow
                shadowColorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {
                    // The shadow colour, radius and both angle controls each rebuild the whole
                    // shadow from the four shared fields. Unlike the text colour swatch, the
                    // shadow swatch is painted straight away, outside the sticker callback.
                    @Override
                    public void onColorChange(int progress, int alpha, final int color) {
                        shadowColor = color;
                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;
                                    textSticker.setShadowLayer(radiusValue, angleXValue, angleYValue, shadowColor);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);
                                }
                            }
                        });

                        GradientDrawable gradientDrawable = (GradientDrawable) shadowColorPreviewView.getBackground();
                        gradientDrawable.setColor(shadowColor);
                    }
                });

                radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                        // Radius is the raw progress, so progress 0 passes a radius of 0. The
                        // field starts at 1 until this bar is first moved.
                        radiusValue = progress;
                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;
                                    textSticker.setShadowLayer(radiusValue, angleXValue, angleYValue, shadowColor);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);
                                }
                            }
                        });

                        radiusNumberText.setText("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                angleXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress 0 to 10 onto offsets -5 to 5, which is progress minus 5: 7
                        // gives 2, 3 gives -2, and 5 gives 0. Progress outside 0 to 10 keeps its
                        // raw value. The label below shows the raw progress, not the offset.
                        angleXValue = progress;
                        if (progress == 5) angleXValue = 0;
                        else if (progress == 6) angleXValue = 1;
                        else if (progress == 7) angleXValue = 2;
                        else if (progress == 8) angleXValue = 3;
                        else if (progress == 9) angleXValue = 4;
                        else if (progress == 10) angleXValue = 5;
                        else if (progress == 4) angleXValue = -1;
                        else if (progress == 3) angleXValue = -2;
                        else if (progress == 2) angleXValue = -3;
                        else if (progress == 1) angleXValue = -4;
                        else if (progress == 0) angleXValue = -5;

                        angleXNumberText.setText("" + progress);

                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;

                                    // The angle handlers clear the shader before setting the
                                    // shadow, while the colour and radius handlers leave it as it
                                    // is.
                                    textSticker.setShader(null);
                                    textSticker.setShadowLayer(radiusValue, angleXValue, angleYValue, shadowColor);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                angleYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The Y offset uses the same mapping as angle X: progress 10 gives 5 and 0
                        // gives -5. The label here is set before the mapping and shows the raw
                        // progress.
                        angleYNumberText.setText("" + progress);
                        angleYValue = progress;
                        if (progress == 5) angleYValue = 0;
                        else if (progress == 6) angleYValue = 1;
                        else if (progress == 7) angleYValue = 2;
                        else if (progress == 8) angleYValue = 3;
                        else if (progress == 9) angleYValue = 4;
                        else if (progress == 10) angleYValue = 5;
                        else if (progress == 4) angleYValue = -1;
                        else if (progress == 3) angleYValue = -2;
                        else if (progress == 2) angleYValue = -3;
                        else if (progress == 1) angleYValue = -4;
                        else if (progress == 0) angleYValue = -5;
                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
                            @Override
                            public void change(Sticker sticker) {
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;
                                    textSticker.setShader(null);
                                    textSticker.setShadowLayer(radiusValue, angleXValue, angleYValue, shadowColor);
                                    textSticker.layoutText();
                                    stickerView.setLocked(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


                saveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Besides the action code, a save tap sets shouldFinish, so after it the
                        // back key leaves without the exit dialog.
                        shouldFinish = true;
                        currentAction = 5;
                        saveButton.clearAnimation();
                        saturationImage.clearAnimation();
                        galleryImage.clearAnimation();
                        frameImage.clearAnimation();
                        textImage.clearAnimation();
                        saveImage.startAnimation(bounceAnim);
                        fontButton.clearAnimation();
                        colorButton.clearAnimation();
                        shadowButton.clearAnimation();
                    }
                });

                // Fires for user drags and for setProgress calls, such as the reset to 50 after a
                // crop. Each change reapplies saturation to frameView and updates the number
                // label. It reads the bar rather than the progress argument; both hold the same
                // value here.
                saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        int saturationProgress = saturationSeekBar.getProgress();
                        // The same scale as the initial and reset values: progress 50 gives
                        // 2.0 - 1 = 1.0 on any screen.
                        float saturation = (saturationProgress * 4) / 100.0f - 1;
                        frameView.setBitmapSat(saturation);
                        saturationValueText.setText("" + saturationProgress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Dismissed last, after every listener is attached, so the screen stays blocked
                // until it can respond.
                loadingDialog.dismiss();
            }

            // Runs synchronously on the UI thread before doInBackground. It opens the loading
            // dialog, reads the screen size, loads the label font and animations, looks up every
            // view, and sizes the bars and panels from the two screen dimensions.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog(Activity1_Main.this, R.drawable.loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Pixel metrics of the default display. Every size computed below is this width or
                // a fraction of the height.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
                typeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
                labelTypeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");

                slideInLeftAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.left1);
                slideOutLeftAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.left2);
                slideInRightAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.right1);
                slideOutRightAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.right2);
                photoEffectsText = (TextView) findViewById(R.id.photoEffects);
                photoEffectsText.setTypeface(typeface);
                bounceAnim2 = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.bounce);
                frameText = (TextView) findViewById(R.id.frame_text);
                textLabel = (TextView) findViewById(R.id.hue_text);
                saturationLabel = (TextView) findViewById(R.id.saturaion_text);
                galleryText = (TextView) findViewById(R.id.gallery_text);
                colorOpacityLayout = (LinearLayout) findViewById(R.id.colorOpacityLayout);
                textShadowLayout = (LinearLayout) findViewById(R.id.textShadowParentLayout);
                fadeOutAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.alpha1);
                fadeInAnim = AnimationUtils.loadAnimation(Activity1_Main.this, R.anim.alpha2);
                stickerView = (StickerView) findViewById(R.id.sticker_view);
                stickerView.setLocked(true);
                textColorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
                colorPreviewView = findViewById(R.id.colo_view);
                shadowColorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar_shadow);
                shadowColorPreviewView = findViewById(R.id.shadow_colo_view);
                opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
                radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
                angleXSeekBar = (SeekBar) findViewById(R.id.angleX_seekbar);
                angleYSeekBar = (SeekBar) findViewById(R.id.angleY_seekbar);
                opacityNumberText = (TextView) findViewById(R.id.opacity_number);
                radiusNumberText = (TextView) findViewById(R.id.radius_number);
                angleXNumberText = (TextView) findViewById(R.id.angleX_number);
                angleYNumberText = (TextView) findViewById(R.id.angleY_number);
                saveImage = (ImageView) findViewById(R.id.save_image);
                colorText = (TextView) findViewById(R.id.color_text);
                opacityText = (TextView) findViewById(R.id.Opacityr_text);
                shadowColorText = (TextView) findViewById(R.id.shadow_color_text);
                radiusText = (TextView) findViewById(R.id.radius_text);
                angleXText = (TextView) findViewById(R.id.angleX_text);
                angleYText = (TextView) findViewById(R.id.angleY_text);
                textFontText = (TextView) findViewById(R.id.text_font);
                textColorText = (TextView) findViewById(R.id.text_color);
                textShadowText = (TextView) findViewById(R.id.text_shadow);
                textSaveText = (TextView) findViewById(R.id.text_save_text);
                colorText.setTypeface(labelTypeface);
                opacityText.setTypeface(labelTypeface);
                shadowColorText.setTypeface(labelTypeface);
                radiusText.setTypeface(labelTypeface);
                angleXText.setTypeface(labelTypeface);
                angleYText.setTypeface(labelTypeface);
                textFontText.setTypeface(labelTypeface);
                textColorText.setTypeface(labelTypeface);
                textShadowText.setTypeface(labelTypeface);
                textSaveText.setTypeface(labelTypeface);

                // The top bar is one eleventh of the screen height, truncated to int. On a
                // 1920-pixel-tall screen, 1920 / 11 = 174.5 gives 174.
                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 11.0f));
                topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                topCard = (CardView) findViewById(R.id.topl);
                topCard.setLayoutParams(topParams);
                horizontalViewCard = (CardView) findViewById(R.id.hori_view_layout);
                mainButtonsCard = (CardView) findViewById(R.id.textMainButtonsLayout);
                // One params object is shared by horizontalViewCard and mainButtonsCard, so both
                // occupy the same bottom slot, and the code shows one or the other. At 1920 pixels
                // the slot is 1920 / 10.4 = 184.6, which gives 184 pixels high, with a 5-pixel top
                // margin.
                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 10.4f));
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                bottomParams.setMargins(0, 5, 0, 0);
                horizontalViewCard.setLayoutParams(bottomParams);
                mainButtonsCard.setLayoutParams(bottomParams);
                viewsLayout = (RelativeLayout) findViewById(R.id.layout_views);
                upRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_up);
                fontsRecyclerView = (RecyclerView) findViewById(R.id.fonts_recyclerview);
                saturationLayout = (RelativeLayout) findViewById(R.id.saturation_layout);
                fontButton = (ImageView) findViewById(R.id.fontTextButton);
                colorButton = (ImageView) findViewById(R.id.colorTextButton);
                shadowButton = (ImageView) findViewById(R.id.shadowTextButton);
                saveButton = (ImageView) findViewById(R.id.saveTextButton);
                stickerContainer = (RelativeLayout) findViewById(R.id.secondParentLayout);
                // The sticker container is a screenWidth square pinned to the top with a 15-pixel
                // margin. Save captures this container's drawing cache, so its size is the saved
                // image's size.
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                containerParams.setMargins(0, 15, 0, 0);
                stickerContainer.setLayoutParams(containerParams);
                LinearLayoutManager fontsLayoutManager = new LinearLayoutManager(Activity1_Main.this, LinearLayoutManager.HORIZONTAL, false);
                fontsRecyclerView.setLayoutManager(fontsLayoutManager);
                // The font list is fed the same fontFileNames array that the font onItemClick
                // indexes by position.
                FrameFontAdapter fontAdapter = new FrameFontAdapter(Activity1_Main.this, fontFileNames);
                fontsRecyclerView.setAdapter(fontAdapter);
                // The font list is one tenth of the screen height and sits above mainButtonsCard.
                RelativeLayout.LayoutParams fontsParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 10.0f));
                fontsParams.addRule(RelativeLayout.ABOVE, mainButtonsCard.getId());
                fontsRecyclerView.setLayoutParams(fontsParams);
                saturationSeekBar = (SeekBar) findViewById(R.id.saturation_seekbar);
                saturationValueText = (TextView) findViewById(R.id.text_saturation);
                framesButton = (LinearLayout) findViewById(R.id.frames_button);
                galleryButton = (LinearLayout) findViewById(R.id.brightness_button);
                saturationButtonLayout = (LinearLayout) findViewById(R.id.saturation_button);
                textButtonLayout = (LinearLayout) findViewById(R.id.text_button);
                frameImage = (ImageView) findViewById(R.id.frame_image);
                galleryImage = (ImageView) findViewById(R.id.gallery_image);
                saturationImage = (ImageView) findViewById(R.id.saturation_image);
                textImage = (ImageView) findViewById(R.id.text_imagee);
                captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
                // Parent of the composite view: a screenWidth square centred in its own parent,
                // matching the square bitmaps.
                RelativeLayout.LayoutParams captureParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                captureParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                captureLayout.setLayoutParams(captureParams);
                // Height is screenHeight / 9.3, truncated. For example, 1920 / 9.3 = 206.45 gives
                // 206. It is placed above horizontalViewCard.
                RelativeLayout.LayoutParams viewsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) (screenHeight / 9.3f));
                viewsParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
                viewsParams.addRule(RelativeLayout.ABOVE, horizontalViewCard.getId());
                viewsLayout.setLayoutParams(viewsParams);
                imagesLayout = (RelativeLayout) findViewById(R.id.images_layout);
                // Height is screenHeight - screenHeight / 10.3 + screenHeight / 10 + screenHeight
                // / 12, truncated. At 1920 pixels that is 1920 - 186.41 + 192 + 160 = 2085.59,
                // which gives 2085. The rules below bound it between the top bar and viewsLayout.
                imagesLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                        (int) (screenHeight - screenHeight / 10.3f + screenHeight / 10.0f + screenHeight / 12.0f));
                imagesLayoutParams.addRule(RelativeLayout.BELOW, topCard.getId());
                imagesLayoutParams.addRule(RelativeLayout.ABOVE, viewsLayout.getId());
                // frameView's params: the same screenWidth square. They are applied in
                // onPostExecute, once frameView exists.
                frameLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            }
        }.execute();
    }

    /**
     * Re-enables and unlocks the sticker view whenever the screen resumes, for example on return
     * from the share screen or the picker. This undoes the lock set for the save capture.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (stickerView != null) {
            stickerView.setEnabled(true);
            stickerView.setLocked(false);
        }
    }

    /**
     * Loads the tapped frame and its shadow off the UI thread, both from the same position of
     * Activity1's two id arrays and scaled like the setup bitmaps, then swaps them into frameView.
     * position must be a valid index of both arrays.
     */
    @Override
    public void onItemClick(View view, final int position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reuses the dialog created in setup's onPreExecute. That is safe here because the
                // thumbnail adapter is only attached in setup's onPostExecute.
                loadingDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        Activity1.frameImageIds[position]), screenWidth, screenWidth, true);
                shadowBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        Activity1.frameShadowIds[position]), screenWidth, screenWidth, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                loadingDialog.dismiss();
                // Besides the new pair, frameView also receives the position.
                frameView.setFrame(frameBitmap, shadowBitmap, position);
            }
        }.execute();
    }

    /**
     * Photo replacement in two steps. Request 101 is the gallery pick started by performAction,
     * and it leads to the crop screen under request 102. Request 102 loads the crop into
     * frameView. Any result other than RESULT_OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                //picked from gallery
                if (resultCode == RESULT_OK) {
                    try {
                        // The "_data" column of the picked media row gives a file path for the
                        // crop screen. A null cursor does nothing, and any exception is printed
                        // and the pick dropped; the cursor is closed either way.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {"_data"};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (cursor != null) {
                            String picturePath;
                            try {
                                cursor.moveToFirst();
                                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            } finally {
                                cursor.close();
                            }
                            // The crop screen's extras ask for a 1:1 aspect, matching the square
                            // composite. The picked path goes in the extra named jiji.
                            Intent cropIntent = new Intent(getApplicationContext(), CropImageBg.class);
                            cropIntent.putExtra("jiji", picturePath);
                            cropIntent.putExtra("finishval", 0);
                            cropIntent.putExtra("scale", true);
                            cropIntent.putExtra("aspectX", 1);
                            cropIntent.putExtra("aspectY", 1);
                            cropIntent.putExtra("extra", 2);
                            // The crop screen's result returns here as request 102.
                            startActivityForResult(cropIntent, 102);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 102:
                //cropped
                if (resultCode == RESULT_OK) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                            // Resetting the bar to 50 also resets its label. If the bar was
                            // elsewhere, setProgress fires the saturation listener, which applies
                            // 1.0 to the current photo before the new one is set.
                            saturationValueText.setText("50");
                            saturationSeekBar.setProgress(50);
                            saturationSeekBar.refreshDrawableState();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // CropImageBg.croppedBitmap must hold the crop result when request 102
                            // returns OK. It is rescaled to the same screenWidth square as the
                            // frames.
                            baseBitmap = Bitmap.createScaledBitmap(CropImageBg.croppedBitmap, screenWidth, screenWidth, true);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            super.onPostExecute(v);
                            loadingDialog.dismiss();
                            frameView.setBitmap(baseBitmap);
                            // Saturation 1.0 matches progress 50 on the bar's scale, so the bar
                            // and the picture agree after the swap.
                            frameView.setBitmapSat(1.0f);
                        }
                    }.execute();
                }
                break;
        }
    }

    /**
     * Each press closes one thing, checked in this order: shadow panel, colour panel, font list,
     * mainButtonsCard (restoring horizontalViewCard and deselecting the sticker), saturation
     * panel, frame list. With nothing open it shows the exit dialog, or finishes at once if a save
     * tap has set shouldFinish.
     */
    @Override
    public void onBackPressed() {
        if (textShadowLayout.getVisibility() == View.VISIBLE) {
            textShadowLayout.setVisibility(View.INVISIBLE);
            textShadowLayout.startAnimation(moveDownAnim);
        } else if (colorOpacityLayout.getVisibility() == View.VISIBLE) {
            colorOpacityLayout.setVisibility(View.INVISIBLE);
            colorOpacityLayout.startAnimation(moveDownAnim);
        } else if (fontsRecyclerView.getVisibility() == View.VISIBLE) {
            fontsRecyclerView.setVisibility(View.INVISIBLE);
            fontsRecyclerView.startAnimation(moveDownAnim);
        } else if (mainButtonsCard.getVisibility() == View.VISIBLE) {
            mainButtonsCard.setVisibility(View.INVISIBLE);
            mainButtonsCard.startAnimation(moveDownAnim);
            horizontalViewCard.setVisibility(View.VISIBLE);
            horizontalViewCard.startAnimation(moveUpAnim);
            stickerView.clearSelection();
        } else if (saturationLayout.getVisibility() == View.VISIBLE) {
            saturationLayout.setVisibility(View.INVISIBLE);
            saturationLayout.startAnimation(moveDownAnim);
        } else if (upRecyclerView.getVisibility() == View.VISIBLE) {
            upRecyclerView.setVisibility(View.INVISIBLE);
            upRecyclerView.startAnimation(moveDownAnim);
        } else if (!shouldFinish) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Clears any animation on every font item view and bounces the tapped one. Action code 99
     * matches no case, so the end of this bounce opens nothing. The new callback loads the
     * typeface for fontFileNames[position] from assets each time it runs and applies it to a text
     * sticker.
     */
    @Override
    public void onItemClick(Vector<View> views, View view, final int position) {
        for (int i = 0; i < views.size(); i++) {
            TextView fontText = (TextView) views.get(i).findViewById(R.id.text);
            views.get(i).clearAnimation();
        }
        currentAction = 99;
        view.startAnimation(bounceAnim);
        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
            @Override
            public void change(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    textSticker.setTypeface(Typeface.createFromAsset(getAssets(), fontFileNames[position]));
                    textSticker.layoutText();
                    stickerView.setLocked(false);
                }
            }
        });
    }

    /**
     * Asks for text in a dialog with a transparent background. OK with non-empty text adds a white
     * text sticker, swaps horizontalViewCard for mainButtonsCard, closes the dialog, and shows the
     * font list 200 ms later. Empty text shows a toast and keeps the dialog open. Cancel, or a
     * touch outside, closes it with no change.
     */
    private void showTextInputDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_text_dialog);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel1);
        TextView okText = (TextView) dialog.findViewById(R.id.ok1);
        final EditText editText = (EditText) dialog.findViewById(R.id.ediText);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(true);
        // The alpha byte is 00, so the dialog window background is fully transparent.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.clearSelection();
                // Any non-empty text passes, including text made only of spaces.
                if (editText.getText().toString() != null && !editText.getText().toString().isEmpty()) {
                    TextSticker textSticker = new TextSticker(Activity1_Main.this);
                    textSticker.setText(editText.getText().toString());
                    textSticker.layoutText();
                    textSticker.setTextColor(Color.WHITE);
                    stickerView.setShowBorder(true);
                    stickerView.addSticker(textSticker, "text");
                    stickerView.setLocked(false);
                    // The three checks run in order. The first two hide horizontalViewCard, so the
                    // third runs only when neither the frame list nor the saturation panel was
                    // showing.
                    if (horizontalViewCard.getVisibility() == View.VISIBLE && upRecyclerView.getVisibility() == View.VISIBLE) {
                        upRecyclerView.setVisibility(View.INVISIBLE);
                        upRecyclerView.startAnimation(slideInLeftAnim);
                        fontsRecyclerView.setVisibility(View.VISIBLE);
                        fontsRecyclerView.startAnimation(slideOutLeftAnim);
                        horizontalViewCard.setVisibility(View.INVISIBLE);
                        horizontalViewCard.startAnimation(slideInRightAnim);
                        mainButtonsCard.setVisibility(View.VISIBLE);
                        mainButtonsCard.startAnimation(slideOutRightAnim);
                    }
                    if (horizontalViewCard.getVisibility() == View.VISIBLE && saturationLayout.getVisibility() == View.VISIBLE) {
                        saturationLayout.setVisibility(View.INVISIBLE);
                        saturationLayout.startAnimation(slideInLeftAnim);
                        fontsRecyclerView.setVisibility(View.VISIBLE);
                        fontsRecyclerView.startAnimation(slideOutLeftAnim);
                        horizontalViewCard.setVisibility(View.INVISIBLE);
                        horizontalViewCard.startAnimation(slideInRightAnim);
                        mainButtonsCard.setVisibility(View.VISIBLE);
                        mainButtonsCard.startAnimation(slideOutRightAnim);
                    }
                    if (horizontalViewCard.getVisibility() == View.VISIBLE) {
                        horizontalViewCard.setVisibility(View.INVISIBLE);
                        horizontalViewCard.startAnimation(moveDownAnim);
                        mainButtonsCard.setVisibility(View.VISIBLE);
                        mainButtonsCard.startAnimation(moveUpAnim);
                    }
                    dialog.dismiss();
                    dialog.cancel();
                    // Posted to the UI thread's looper with a 200 ms delay. It shows the font list
                    // only if it is still hidden at that point.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fontsRecyclerView.getVisibility() == View.INVISIBLE) {
                                fontsRecyclerView.setVisibility(View.VISIBLE);
                                fontsRecyclerView.startAnimation(moveUpAnim);
                            }
                        }
                    }, 200L);
                } else {
                    Toast.makeText(Activity1_Main.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.show();
        // Runs right after show(), before OK or Cancel can be tapped, and closes the frame list
        // and saturation panel behind the dialog. The OK checks read their visibility afterwards.
        if (upRecyclerView.getVisibility() == View.VISIBLE) {
            upRecyclerView.setVisibility(View.INVISIBLE);
            upRecyclerView.startAnimation(moveDownAnim);
        }
        if (saturationLayout.getVisibility() == View.VISIBLE) {
            saturationLayout.setVisibility(View.INVISIBLE);
            saturationLayout.startAnimation(moveDownAnim);
        }
    }

    /**
     * Writes the bitmap as a PNG to a new file in the appgallery folder and returns its path, or
     * null if the write fails. It is called from doInBackground, so it runs off the UI thread. It
     * also sets galleryFolder and savedImageFile, which performAction later shares.
     */
    private String saveBitmap(Bitmap bitmap) {
        // Uses the external storage root when it is mounted, otherwise the app's internal files
        // directory.
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : getFilesDir();
        galleryFolder = new File(root.getAbsolutePath() + "/appgallery/");
        // An existing folder is left as it is. If the folder cannot be created, opening the stream
        // below fails and null is returned.
        galleryFolder.mkdirs();
        // The name comes from a random number 0 to 9999, for example "appgallery-4821.png". A
        // name an earlier save already has is drawn again, so that save is kept.
        do {
            String fileName = "appgallery-" + new Random().nextInt(10000) + ".png";
            savedImageFile = new File(galleryFolder, fileName);
        } while (savedImageFile.exists());
        // If writing fails, the exception is printed and null returned; the file is not scanned.
        try (FileOutputStream out = new FileOutputStream(savedImageFile)) {
            // PNG is lossless, so compress ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the new file so that media apps can list it. The
        // callback only logs the scanned path and its content URI.
        MediaScannerConnection.scanFile(this, new String[]{savedImageFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return savedImageFile.toString();
    }

    /**
     * Runs performAction either at once or after an interstitial closes. When an interstitial
     * exists, its close listener is replaced on every call. That listener counts the shown ad in
     * StartActivity.launchCount, restarts StartActivity.timer, requests the next ad, then performs
     * the action. performAction reads currentAction only when it runs, so it acts on the code
     * current at ad close.
     */
    private void showInterstitialThenAction() {
        if (StartActivity.interstitialAd != null) {
            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    StartActivity.launchCount++;
                    StartActivity.timer.start();
                    // The next interstitial is requested as soon as this one closes, so one may
                    // already be loaded for the next gallery or save step.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id)).build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    performAction();
                }
            });
        }
        // && binds tighter than ||, so this reads as (no ad ready and none shown yet) or (ad ready
        // and at least one already shown). In either state, a loaded interstitial is shown and the
        // action waits for onAdClosed. An interstitial that is not loaded, or none at all, lets
        // the action run at once. In every other state the ad is skipped and the action runs
        // immediately.
        if (!StartActivity.timerExpired && StartActivity.launchCount == 0 || StartActivity.timerExpired && StartActivity.launchCount > 0) {
            if (StartActivity.interstitialAd != null) {
                if (StartActivity.interstitialAd.isLoaded()) {
                    StartActivity.interstitialAd.show();
                } else {
                    performAction();
                }
            } else {
                performAction();
            }
        } else {
            performAction();
        }
    }

    /**
     * Starts the step for currentAction: 4 opens the system image picker under request 101, and 5
     * opens the share screen with the saved file. Any other code does nothing.
     */
    private void performAction() {
        switch (currentAction) {
            case 4:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
                break;
            case 5:
                Intent shareIntent = new Intent(getApplicationContext(), GalleryShare2.class);
                Uri uri;
                // Above LOLLIPOP_MR1, that is from API 23 on, the file is exposed as a content URI
                // through the FileProvider authority. Older versions get a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.sytenia.DropShadowPhotoEditor.fileprovider",
                            savedImageFile);
                } else {
                    uri = Uri.fromFile(savedImageFile);
                }
                // Before starting, grants read and write on the URI to every package that resolves
                // the explicit share intent. The URI travels as a string extra, not as intent
                // data, so intent grant flags would not cover it.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                shareIntent.putExtra("share_path", uri.toString());
                startActivity(shareIntent);
                break;
        }
    }

    /**
     * Full-screen exit prompt with a native ad slot. The loader fills adPlaceholder with an
     * app-install or a content ad, whichever loads; a failed load runs an empty callback. Without
     * a network connection the whole ad area is hidden. Exit finishes the activity and Cancel only
     * closes the dialog, each 200 ms after shading the choices.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog3);
        final TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
        final TextView exitText = (TextView) dialog.findViewById(R.id.exit);
        ((TextView) dialog.findViewById(R.id.upper_textview)).setTypeface(typeface);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        // Kept in fields because the populate methods, called from the loader callbacks, show
        // adAttributionText and hide adLoadingText.
        adAttributionText = (TextView) dialog.findViewById(R.id.adattrid);
        adLoadingText = (TextView) dialog.findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) dialog.findViewById(R.id.fl_adplaceholder);
        halfAdLayout = (RelativeLayout) dialog.findViewById(R.id.half_ad);
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAdView(ad, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAdView(ad, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
        // Checked once, when the dialog opens. With a connection, the loading text stays until a
        // populate method hides it.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            adLoadingText.setVisibility(View.VISIBLE);
        } else {
            adLoadingText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
            halfAdLayout.setVisibility(View.GONE);
        }
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped choice and the other one get different background shades. The 200 ms
                // delay lets that change show before the dialog closes.
                exitText.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                cancelText.setBackgroundColor(Color.parseColor("#876b6e69"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        dialog.dismiss();
                        finish();
                    }
                }, 200L);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelText.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                exitText.setBackgroundColor(Color.parseColor("#876b6e69"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, 200L);
            }
        });
        dialog.show();
    }

    /**
     * Registers each asset view with the ad view and fills it from the ad. Price and star rating
     * are hidden when the ad has none, and only the first image is used. setNativeAd comes after
     * every asset view is set, then the attribution label is shown and the loading text hidden.
     */
    private void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        List<NativeAd.Image> images = ad.getImages();
        // With no images, the image view keeps whatever its layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * The same steps for a content ad, with logo and advertiser in place of icon, price and
     * rating. The logo view is hidden when the ad has no logo, and only the first image is used.
     */
    private void populateContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = ad.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

}
