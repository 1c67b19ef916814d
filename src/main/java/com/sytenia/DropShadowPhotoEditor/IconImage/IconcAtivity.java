/*
 * Lets the user restyle a cropped picture as a square icon and then save it. The task in onCreate
 * takes the bitmap left in CropImageBg.croppedBitmap and scales it to screenWidth by screenWidth
 * off the UI thread. It then adds an IconEditView and wires seek bars that push corner radius,
 * shadow, saturation, stroke width and stroke colour into that view. Each tool tap stores a number
 * in selectedMode and starts the shared bounce animation, whose end listener reads that number to
 * slide one panel up, swap the two stroke bars, or open the format dialog. Saving runs
 * exportImage, saveBitmapToFile, continueAfterAd and handleSelectedMode in that order, ending in
 * GalleryShare2 with a URI for savedFile.
 */
package com.sytenia.DropShadowPhotoEditor.IconImage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytenia.DropShadowPhotoEditor.ColorSeekBar;
import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.LoadingDialog;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the four main tool icons; the save icon and the two stroke
 * sub-buttons get their own anonymous listeners in onCreate.
 */
public class IconcAtivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loaded once in onCreate and shared by every view. bounceAnimation carries the listener that
     * acts on selectedMode, so starting it on any icon triggers the mode switch when it ends, and
     * the move and alpha animations are started on several panels at the same time.
     */
    private Animation bounceAnimation, moveUpAnimation, moveDownAnimation, alphaInAnimation, alphaOutAnimation;
    /**
     * Each bar's listener is attached in onPostExecute, after editView exists; the ranges come
     * from the layout, and the listeners map progress to pixel sizes from screenWidth.
     */
    private SeekBar radiusSeekBar, shadowSeekBar, saturationSeekBar, strokeSeekBar;
    private TextView strokeLabel, radiusLabel, shadowLabel, saturationLabel;
    private TextView radiusValue, shadowValue, saturationValue;
    private ImageView radiusIcon, shadowIcon, saturationIcon, strokeIcon, saveImage, strokeImageIcon, colorStrokeIcon;
    // 1 radius, 2 shadow, 3 saturation, 4 stroke, 5 save, 6 stroke width, 7 stroke colour
    private int selectedMode;
    /**
     * Starts as the static bitmap left by the crop screen and is replaced in doInBackground by a
     * square copy whose side equals screenWidth, which is what editView is given.
     */
    private Bitmap sourceBitmap;
    /**
     * Set to true as soon as the save icon is tapped, before a format is chosen and whether or not
     * the write succeeds; once true, onBackPressed finishes the activity without the exit dialog.
     */
    private boolean saveRequested;
    private RelativeLayout shadowLayout, radiusLayout, saturationLayout, strokeLayout;
    private CardView topLayout, horiViewLayout;
    private DisplayMetrics displayMetrics;
    private RelativeLayout parentLayout;
    /**
     * Created only in onPostExecute, so it is null while the loading dialog is up; every listener
     * that calls into it is attached after it is built.
     */
    IconEditView editView;
    /**
     * Reassigned by each AsyncTask, so it always points at the dialog shown by the task that ran
     * last.
     */
    private LoadingDialog loadingDialog;
    /**
     * screenWidth and screenHeight are raw pixels from the default display; pendingFormat holds
     * the export format, 1 for PNG and 2 for JPEG.
     */
    private int screenWidth, screenHeight, pendingFormat;
    /**
     * Holds the absolute path returned by saveBitmapToFile, or null when the write threw, which
     * stops the save flow in exportImage.
     */
    private String savedPath;
    /**
     * savedFile is picked in saveBitmapToFile on the background thread and read later by
     * handleSelectedMode to build the share URI.
     */
    private File appGalleryDir, savedFile;
    private Typeface uiTypeface, labelTypeface;
    /**
     * These ad view fields are reassigned by whichever dialog was built last, and the ad loader
     * callbacks and populate methods write through them, so they fill the most recently created
     * dialog.
     */
    private TextView adAttributionText, adLoadingText, photoEffectsText;
    private RelativeLayout halfAdLayout;
    private FrameLayout adPlaceholder;
    /**
     * Shares the stroke panel with strokeSeekBar; modes 6 and 7 decide which of the two bars is
     * visible.
     */
    private ColorSeekBar strokeColorSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_iconctivity);
        // onPreExecute and onPostExecute run on the UI thread, so all view lookups and listener
        // wiring happen there; only the bitmap scaling runs in doInBackground.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Not cancellable, so the user can't touch the tools until onPostExecute has added
                // the edit view and dismissed it.
                loadingDialog = new LoadingDialog(IconcAtivity.this, R.drawable.loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                sourceBitmap = CropImageBg.croppedBitmap;
                super.onPreExecute();
                // Both typefaces load the same asset file; one is used for headings and dialogs,
                // the other for the four tool labels.
                uiTypeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
                labelTypeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
                bounceAnimation = AnimationUtils.loadAnimation(IconcAtivity.this, R.anim.bounce2);
                moveUpAnimation = AnimationUtils.loadAnimation(IconcAtivity.this, R.anim.moveup);
                moveDownAnimation = AnimationUtils.loadAnimation(IconcAtivity.this, R.anim.movedown);
                alphaInAnimation = AnimationUtils.loadAnimation(IconcAtivity.this, R.anim.alpha1);
                alphaOutAnimation = AnimationUtils.loadAnimation(IconcAtivity.this, R.anim.alpha2);
                photoEffectsText = (TextView) findViewById(R.id.photoEffects);
                photoEffectsText.setTypeface(uiTypeface);
                topLayout = (CardView) findViewById(R.id.topl);
                RelativeLayout.LayoutParams topBarParams;
                // The top bar takes a fixed share of the screen height; on a 1920 pixel tall
                // screen 1920 / 11f is 174.5, cast down to 174 pixels.
                topBarParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 11f));
                topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                topLayout.setLayoutParams(topBarParams);
                saturationLayout = (RelativeLayout) findViewById(R.id.saturation_layout);
                parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
                saturationSeekBar = (SeekBar) findViewById(R.id.saturation_seekbar);
                saturationValue = (TextView) findViewById(R.id.text_saturation);
                radiusLayout = (RelativeLayout) findViewById(R.id.radius_layout);
                radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
                radiusValue = (TextView) findViewById(R.id.text_radius);
                horiViewLayout = (CardView) findViewById(R.id.hori_view_layout);
                // The bottom tool bar is full width and slightly taller than the top bar; for 1920
                // pixels, 1920 / 10.4f is about 184.6, giving 184.
                RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight / 10.4f));
                bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                horiViewLayout.setLayoutParams(bottomBarParams);
                shadowLayout = (RelativeLayout) findViewById(R.id.shadow_layout);
                shadowSeekBar = (SeekBar) findViewById(R.id.shadow_seekbar);
                shadowValue = (TextView) findViewById(R.id.text_shadow);
                saveImage = (ImageView) findViewById(R.id.save_image);
                strokeLayout = (RelativeLayout) findViewById(R.id.stroke_layout);
                strokeSeekBar = (SeekBar) findViewById(R.id.stroke_seekbar);
                radiusIcon = (ImageView) findViewById(R.id.radius_image);
                shadowIcon = (ImageView) findViewById(R.id.shadow_image);
                saturationIcon = (ImageView) findViewById(R.id.saturation_image);
                strokeIcon = (ImageView) findViewById(R.id.stroke_image);
                strokeColorSeekBar = (ColorSeekBar) findViewById(R.id.stroke_color_seekbar);
                strokeImageIcon = (ImageView) findViewById(R.id.stroke_image_icon);
                colorStrokeIcon = (ImageView) findViewById(R.id.color_stroke_icon);
                // Stroke width sub-button: highlights itself, dims the colour sub-button and sets
                // mode 6, and the bounce end then shows the width bar in place of the colour bar.
                strokeImageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast needs the icon background to be a GradientDrawable, otherwise a
                        // ClassCastException is thrown; setColor changes the fill of that drawable
                        // in place.
                        GradientDrawable tappedBackground = (GradientDrawable) strokeImageIcon.getBackground();
                        tappedBackground.setColor(Color.parseColor("#b7b7b7"));
                        GradientDrawable otherBackground = (GradientDrawable) colorStrokeIcon.getBackground();
                        otherBackground.setColor(Color.parseColor("#2e1d1d1d"));
                        selectedMode = 6;
                        shadowIcon.clearAnimation();
                        saturationIcon.clearAnimation();
                        strokeIcon.clearAnimation();
                        saveImage.clearAnimation();
                        radiusIcon.clearAnimation();
                        colorStrokeIcon.clearAnimation();
                        // Started after selectedMode is set, because onAnimationEnd reads
                        // selectedMode to decide what to do.
                        strokeImageIcon.startAnimation(bounceAnimation);
                    }
                });
                // Mirror of the width sub-button: highlights the colour sub-button, dims the width
                // one and sets mode 7 so the colour bar replaces the width bar.
                colorStrokeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GradientDrawable tappedBackground = (GradientDrawable) colorStrokeIcon.getBackground();
                        tappedBackground.setColor(Color.parseColor("#b7b7b7"));
                        GradientDrawable otherBackground = (GradientDrawable) strokeImageIcon.getBackground();
                        otherBackground.setColor(Color.parseColor("#2e1d1d1d"));
                        selectedMode = 7;
                        shadowIcon.clearAnimation();
                        saturationIcon.clearAnimation();
                        strokeIcon.clearAnimation();
                        saveImage.clearAnimation();
                        radiusIcon.clearAnimation();
                        strokeImageIcon.clearAnimation();
                        colorStrokeIcon.startAnimation(bounceAnimation);

                    }
                });
                strokeLabel = (TextView) findViewById(R.id.stroke_text);
                radiusLabel = (TextView) findViewById(R.id.radius_text);
                shadowLabel = (TextView) findViewById(R.id.shadow_text);
                saturationLabel = (TextView) findViewById(R.id.saturaion_text);
                strokeLabel.setTypeface(labelTypeface);
                radiusLabel.setTypeface(labelTypeface);
                shadowLabel.setTypeface(labelTypeface);
                saturationLabel.setTypeface(labelTypeface);
                // The activity itself handles these four icons in onClick, which maps their ids to
                // modes 1 to 4.
                radiusIcon.setOnClickListener(IconcAtivity.this);
                shadowIcon.setOnClickListener(IconcAtivity.this);
                saturationIcon.setOnClickListener(IconcAtivity.this);
                strokeIcon.setOnClickListener(IconcAtivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both sides are set to screenWidth, so a crop that isn't square is stretched to a
                // square; the 201 square layout params match this size.
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, screenWidth, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The view receives the screen size as well as the square bitmap.
                editView = new IconEditView(IconcAtivity.this, screenWidth, screenHeight, sourceBitmap);
                RelativeLayout.LayoutParams editViewParams;
                editViewParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                // Centres the square view in the parent.
                editViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                editView.setLayoutParams(editViewParams);
                parentLayout.addView(editView);
                super.onPostExecute(aVoid);
                // Attached here, after editView exists, so a mode action can't run against a
                // missing view.
                bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Modes 1 to 4 each show one settings panel and hide the other three.
                        // Panels only move between VISIBLE and INVISIBLE, and each is hidden only
                        // if visible and shown only if invisible, so a panel already in place does
                        // not replay its slide animation.
                        switch (selectedMode) {
                            case (1): {
                                if (saturationLayout.getVisibility() == View.VISIBLE) {
                                    saturationLayout.setVisibility(View.INVISIBLE);
                                    saturationLayout.startAnimation(moveDownAnimation);
                                }
                                if (shadowLayout.getVisibility() == View.VISIBLE) {
                                    shadowLayout.setVisibility(View.INVISIBLE);
                                    shadowLayout.startAnimation(moveDownAnimation);
                                }
                                if (strokeLayout.getVisibility() == View.VISIBLE) {
                                    strokeLayout.setVisibility(View.INVISIBLE);
                                    strokeLayout.startAnimation(moveDownAnimation);
                                }
                                // If the radius panel is already up, tapping the radius icon again
                                // leaves everything as it is.
                                if (radiusLayout.getVisibility() == View.INVISIBLE) {
                                    radiusLayout.setVisibility(View.VISIBLE);
                                    radiusLayout.startAnimation(moveUpAnimation);
                                }

                                break;
                            }

                            // Mode 2 brings up the shadow panel and slides the others down.
                            case (2): {
                                if (saturationLayout.getVisibility() == View.VISIBLE) {
                                    saturationLayout.setVisibility(View.INVISIBLE);
                                    saturationLayout.startAnimation(moveDownAnimation);
                                }
                                if (shadowLayout.getVisibility() == View.INVISIBLE) {
                                    shadowLayout.setVisibility(View.VISIBLE);
                                    shadowLayout.startAnimation(moveUpAnimation);
                                }
                                if (strokeLayout.getVisibility() == View.VISIBLE) {
                                    strokeLayout.setVisibility(View.INVISIBLE);
                                    strokeLayout.startAnimation(moveDownAnimation);
                                }
                                if (radiusLayout.getVisibility() == View.VISIBLE) {
                                    radiusLayout.setVisibility(View.INVISIBLE);
                                    radiusLayout.startAnimation(moveDownAnimation);
                                }
                                break;
                            }
                            // Mode 3 brings up the saturation panel and slides the others down.
                            case (3): {
                                if (saturationLayout.getVisibility() == View.INVISIBLE) {
                                    saturationLayout.setVisibility(View.VISIBLE);
                                    saturationLayout.startAnimation(moveUpAnimation);
                                }
                                if (radiusLayout.getVisibility() == View.VISIBLE) {
                                    radiusLayout.setVisibility(View.INVISIBLE);
                                    radiusLayout.startAnimation(moveDownAnimation);
                                }
                                if (shadowLayout.getVisibility() == View.VISIBLE) {
                                    shadowLayout.setVisibility(View.INVISIBLE);
                                    shadowLayout.startAnimation(moveDownAnimation);
                                }
                                if (strokeLayout.getVisibility() == View.VISIBLE) {
                                    strokeLayout.setVisibility(View.INVISIBLE);
                                    strokeLayout.startAnimation(moveDownAnimation);
                                }

                                break;
                            }
                            // Mode 4 brings up the stroke panel, showing whichever of the width
                            // and colour bars was last selected.
                            case (4): {
                                if (saturationLayout.getVisibility() == View.VISIBLE) {
                                    saturationLayout.setVisibility(View.INVISIBLE);
                                    saturationLayout.startAnimation(moveDownAnimation);
                                }

                                if (shadowLayout.getVisibility() == View.VISIBLE) {
                                    shadowLayout.setVisibility(View.INVISIBLE);
                                    shadowLayout.startAnimation(moveDownAnimation);
                                }
                                if (strokeLayout.getVisibility() == View.INVISIBLE) {
                                    strokeLayout.setVisibility(View.VISIBLE);
                                    strokeLayout.startAnimation(moveUpAnimation);
                                }
                                if (radiusLayout.getVisibility() == View.VISIBLE) {
                                    radiusLayout.setVisibility(View.INVISIBLE);
                                    radiusLayout.startAnimation(moveDownAnimation);
                                }

                                break;
                            }
                            // Mode 5 comes from the save icon; the format dialog opens only after
                            // its bounce has finished.
                            case (5): {

                                showFormatDialog();
                                break;
                            }
                            // Mode 6 hides the colour bar and shows the width bar, starting
                            // alphaInAnimation on the bar being hidden and alphaOutAnimation on
                            // the bar being shown.
                            case (6): {
                                strokeColorSeekBar.setVisibility(View.INVISIBLE);
                                strokeColorSeekBar.startAnimation(alphaInAnimation);
                                strokeSeekBar.setVisibility(View.VISIBLE);
                                strokeSeekBar.startAnimation(alphaOutAnimation);
                                break;
                            }
                            // Mode 7 is the reverse of mode 6: the width bar is hidden and the
                            // colour bar shown.
                            case (7): {
                                strokeSeekBar.setVisibility(View.INVISIBLE);
                                strokeSeekBar.startAnimation(alphaInAnimation);
                                strokeColorSeekBar.setVisibility(View.VISIBLE);
                                strokeColorSeekBar.startAnimation(alphaOutAnimation);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        radiusValue.setText("" + progress);
                        // screenWidth * progress is integer math before the float divide; on a
                        // 1080 pixel screen progress 50 gives 54000 / 200 = 270 pixels, a quarter
                        // of the square's side, and progress 100 gives half the side.
                        float radius = ((screenWidth * progress) / 200f);
                        editView.setCornerRadius(radius);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The shadow grows from a base of 4 pixels per 540 of screen width plus
                        // progress / 10 in the same units; for width 1080, the base is 4320 / 540
                        // = 8 and progress 50 adds 50 / (10 / 1080 * 540) = 50 / 5 = 10, so 18.
                        float shadow = (screenWidth * 4 / 540f) + (progress / (10f / screenWidth * 540));
                        shadowValue.setText("" + progress);
                        editView.setShadow(shadow);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Reads the bar directly instead of the progress parameter; both hold the
                        // same value inside this callback.
                        int saturationProgress = saturationSeekBar.getProgress();
                        // saturationProgress * 4 is integer math. On any screen progress 0 maps to
                        // -1, 25 to 0 and 50 to 1, the unchanged colours the picture starts with.
                        float saturation = (saturationProgress * 4 / 100f) - 1;
                        editView.setSaturation(saturation);
                        saturationValue.setText("" + saturationProgress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Width is progress / 10 scaled by screenWidth / 540; on a 1080 pixel
                        // screen progress 30 gives 3 * 2 = 6 pixels, and progress 0 gives a stroke
                        // of 0.
                        if (progress == 0) {
                            float stroke = (progress / 10f) * (screenWidth / 540f);
                            editView.setStroke(stroke);
                        } else {
                            float stroke = (progress / 10f) * (screenWidth / 540f);
                            editView.setStroke(stroke);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The colour picked on the colour bar goes straight to the edit view; the progress
                // and max values are not used.
                strokeColorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {
                    @Override
                    public void onColorChange(int progress, int max, int color) {
                        editView.setStrokeColor(color);
                    }
                });

                // Save icon: marks saveRequested, sets mode 5 and bounces; the format dialog opens
                // when that bounce ends.
                saveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveRequested = true;
                        selectedMode = 5;
                        shadowIcon.clearAnimation();
                        saturationIcon.clearAnimation();
                        strokeIcon.clearAnimation();
                        saveImage.startAnimation(bounceAnimation);
                        radiusIcon.clearAnimation();
                        strokeImageIcon.clearAnimation();
                        colorStrokeIcon.clearAnimation();
                    }
                });
                // Dismissed only after the edit view is added and every listener is attached.
                loadingDialog.dismiss();
            }
        }.execute();

    }

    /**
     * Shows a full-screen dialog with a PNG and a JPEG button and a native ad. Choosing a format
     * sets the edit view's JPEG mode, and 200 ms later closes the dialog and calls exportImage
     * with 1 for PNG or 2 for JPEG. Closing it by touching outside exports nothing.
     */
    private void showFormatDialog() {
        final Dialog dialog = new Dialog(IconcAtivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.png_jpg_dialog);
        final TextView png = (TextView) dialog.findViewById(R.id.png);
        final TextView jpg = (TextView) dialog.findViewById(R.id.jpg);
        TextView upperText = (TextView) dialog.findViewById(R.id.upper_textview);
        upperText.setTypeface(uiTypeface);
        // Lets the device lock while this dialog keeps the screen on.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(true);
        // The colour has alpha 00, so the window background is fully transparent and only the
        // dialog layout draws.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        // Pointing the shared fields at this dialog's views makes the ad callbacks below fill this
        // dialog.
        adAttributionText = (TextView) dialog.findViewById(R.id.adattrid);
        adLoadingText = (TextView) dialog.findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) dialog.findViewById(R.id.fl_adplaceholder);
        halfAdLayout = (RelativeLayout) dialog.findViewById(R.id.half_ad);
        // The loader asks for one native ad that may come back as either an app-install or a
        // content ad; each type is inflated into its own layout, filled by its populate method and
        // placed in adPlaceholder.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install, null);
                        populateAppInstallAd(ad, adView);
                        // Clears the placeholder first so it holds one ad view at a time.
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content, null);
                        populateContentAd(ad, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    // A failed load is ignored; the loading text and ad area keep whatever the
                    // connectivity check below set.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // The ad request goes out before this check; the result only decides whether the loading
        // text or the whole ad area is shown.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        // Online, the loading text stays until a populate method hides it; offline, the
        // placeholder and the surrounding ad layout are removed from the dialog layout.
        if (isConnected) {
            adLoadingText.setVisibility(View.VISIBLE);
        } else {
            adLoadingText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
            halfAdLayout.setVisibility(View.GONE);
        }

        // JPEG button: highlights itself and dims the PNG button, then tells the edit view to use
        // JPEG mode before any capture takes place.
        jpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                jpg.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                png.setBackgroundColor(Color.parseColor("#876b6e69"));
                editView.setJpgMode(true);
                final Handler handler = new Handler();
                // The 200 ms delay keeps the highlight visible before the dialog closes;
                // exportImage runs after the dismiss, on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        exportImage(2);
                    }
                }, 200);

            }
        });
        // PNG button: the same flow as the JPEG button with JPEG mode off and format 1.
        png.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                png.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                jpg.setBackgroundColor(Color.parseColor("#876b6e69"));
                editView.setJpgMode(false);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        exportImage(1);
                    }
                }, 200);

            }
        });

        dialog.show();
    }

    /**
     * Captures the edit view's drawing into a bitmap on the UI thread, writes it to storage in the
     * background and, if the write worked, hands over to continueAfterAd. format must be 1 for PNG
     * or 2 for JPEG, as passed by the format dialog.
     */
    private void exportImage(final int format) {
        pendingFormat = format;
        new AsyncTask<Void, Void, Void>() {
            // Filled in onPreExecute and read in doInBackground; AsyncTask orders these calls, so
            // the background step sees the captured bitmap.
            private Bitmap capturedBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog(IconcAtivity.this, R.drawable.loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The cache is built and captured here, on the UI thread, then disabled again, so
                // the exported image is exactly what the edit view draws, including the JPEG mode
                // set in the format dialog.
                editView.buildDrawingCache(true);
                editView.setDrawingCacheEnabled(true);
                capturedBitmap = Bitmap.createBitmap(editView.getDrawingCache());
                editView.setDrawingCacheEnabled(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the UI thread; the result lands in the savedPath field, which
                // onPostExecute reads after this returns.
                savedPath = saveBitmapToFile(capturedBitmap, format);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The loading dialog closes before the ad check, so an interstitial or the next
                // screen isn't covered by it. A failed write leaves savedPath null and goes no
                // further.
                loadingDialog.dismiss();
                if (savedPath != null) continueAfterAd();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Maps the four main icon ids to modes: radius 1, saturation 3, shadow 2, stroke 4. Each case
     * clears the animations of the other icons so only the tapped icon bounces, and its end starts
     * the matching panel change.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.radius_image: {
                selectedMode = 1;
                shadowIcon.clearAnimation();
                saturationIcon.clearAnimation();
                strokeIcon.clearAnimation();
                radiusIcon.startAnimation(bounceAnimation);
                saveImage.clearAnimation();
                strokeImageIcon.clearAnimation();
                colorStrokeIcon.clearAnimation();
                break;
            }
            case R.id.saturation_image: {
                selectedMode = 3;
                shadowIcon.clearAnimation();
                radiusIcon.clearAnimation();
                strokeIcon.clearAnimation();
                saturationIcon.startAnimation(bounceAnimation);
                saveImage.clearAnimation();
                strokeImageIcon.clearAnimation();
                colorStrokeIcon.clearAnimation();

                break;
            }
            case R.id.shadow_image: {
                selectedMode = 2;
                radiusIcon.clearAnimation();
                saturationIcon.clearAnimation();
                strokeIcon.clearAnimation();
                shadowIcon.startAnimation(bounceAnimation);
                saveImage.clearAnimation();
                strokeImageIcon.clearAnimation();
                colorStrokeIcon.clearAnimation();

                break;
            }
            case R.id.stroke_image: {
                selectedMode = 4;
                radiusIcon.clearAnimation();
                saturationIcon.clearAnimation();
                shadowIcon.clearAnimation();
                strokeIcon.startAnimation(bounceAnimation);
                saveImage.clearAnimation();
                strokeImageIcon.clearAnimation();
                colorStrokeIcon.clearAnimation();
                break;
            }
        }
    }

    // Shows the interstitial when it is due; the next screen opens once it is closed
    private void continueAfterAd() {
        // The listener is put on the shared interstitial before deciding whether to show it, so
        // when it is closed this activity reloads it and carries on with its own selectedMode.
        if (StartActivity.interstitialAd != null) {

            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad bumps the shared count, restarts the shared timer and starts
                    // loading the next ad, which drives the condition below on the next save.
                    StartActivity.launchCount++;
                    StartActivity.timer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id)).build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    handleSelectedMode();
                }
            });
        }

        // && binds tighter than ||, so the ad is due when the timer has run out and at least one
        // ad was closed, or when the timer is still running and none has been closed yet; after
        // the first close launchCount is 1, so a second save before the timer runs out skips the
        // ad.
        if (StartActivity.timerExpired && StartActivity.launchCount > 0 ||
                !StartActivity.timerExpired && StartActivity.launchCount == 0) {
            if (StartActivity.interstitialAd != null) {
                // An ad that isn't loaded yet is skipped and the flow continues at once, so a save
                // never waits on an ad.
                if (StartActivity.interstitialAd.isLoaded()) {
                    StartActivity.interstitialAd.show();
                } else {
                    handleSelectedMode();
                }
            } else {
                handleSelectedMode();
            }
        } else {
            handleSelectedMode();
        }

    }

    /**
     * Runs after the file is written and any interstitial is closed. Mode 5 opens GalleryShare2
     * with a URI for savedFile; for modes other than 5 and 16 it does nothing.
     */
    private void handleSelectedMode() {
        switch (selectedMode) {
            case (5): {
                Intent galleryIntent = new Intent(getApplicationContext(), GalleryShare2.class);
                Uri contentUri;
                // From API 23 on a content URI from FileProvider is used, and the authority string
                // must match the provider declared for the app; older versions get a plain file
                // URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    contentUri = FileProvider.getUriForFile(getApplicationContext(),
                            "com.sytenia.DropShadowPhotoEditor.fileprovider", savedFile);
                } else {
                    contentUri = Uri.fromFile(savedFile);
                }
                // Grants read and write access on the URI to each package whose activity resolves
                // the intent, so the receiving screen can open the file.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, contentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // The extra holds the URI as a string, not a file system path.
                galleryIntent.putExtra("share_path", contentUri.toString());
                startActivity(galleryIntent);
                break;
            }


            case (16): {
                finish();
                break;
            }

        }
    }

    /**
     * Writes the bitmap to an appgallery folder, on external storage when it is mounted and under
     * the app files directory otherwise, using a random name not yet taken. It compresses as PNG
     * for format 1 or JPEG for format 2 at quality 90, asks the media scanner to index the file
     * and returns its absolute path. Any exception while writing returns null and skips the scan.
     * It also sets appGalleryDir and savedFile, which handleSelectedMode uses later.
     */
    private String saveBitmapToFile(Bitmap image, int format) {

        boolean externalStorageAvailable = false;
        File baseDir;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {

            externalStorageAvailable = true;
        }
        if (externalStorageAvailable) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = getFilesDir();
        }
        appGalleryDir = new File(baseDir.getAbsolutePath() + "/appgallery/");
        // mkdirs returns false when the folder already exists; the result is not checked, and a
        // folder that can't be made shows up as a failed write below.
        appGalleryDir.mkdirs();
        // The name uses a random number from 0 to 99999. A name that is already taken is drawn
        // again, so an earlier save is never replaced.
        do {
            int randomno = new Random().nextInt(100000);

            String file_name = null;

            if (format == 1) {
                file_name = "appgallery-" + randomno + ".png";
            } else if (format == 2) {
                file_name = "appgallery-" + randomno + ".jpg";
            }

            savedFile = new File(appGalleryDir, file_name);
        } while (savedFile.exists());
        // try-with-resources closes the stream even when compress or flush throws, and any such
        // exception makes the method return null.
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            if (format == 1) {
                // PNG is lossless, so the quality value 90 only affects the JPEG branch.
                image.compress(Bitmap.CompressFormat.PNG, 90, out);
            } else if (format == 2) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The scan is asynchronous and this method returns without waiting for it; the callback
        // only logs the scanned path and URI.
        MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return savedFile.toString();
    }

    /**
     * Registers each asset view with the ad view, fills in headline, body, call to action and
     * icon, shows the first image, and shows price and star rating only when the ad has them. The
     * ad is attached with setNativeAd after the views are filled, then the attribution label is
     * shown and the loading text hidden in the dialog the shared fields point at.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; with an empty list the image view keeps what the layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Price and rating are optional; INVISIBLE rather than GONE keeps their space in the ad
        // layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Same flow as for app-install ads with content assets: headline, body, call to action,
     * advertiser, first image and an optional logo, then setNativeAd and the same label changes in
     * the current dialog.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo is hidden with INVISIBLE, so the row keeps its layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);

    }

    /**
     * Back first closes an open settings panel, checked in the order radius, shadow, saturation,
     * stroke, with one panel closed per press. With no panel open it asks before leaving if save
     * was never tapped, and leaves at once if it was.
     */
    @Override
    public void onBackPressed() {
        if (radiusLayout.getVisibility() == View.VISIBLE) {
            radiusLayout.setVisibility(View.INVISIBLE);
            radiusLayout.startAnimation(moveDownAnimation);
        } else if (shadowLayout.getVisibility() == View.VISIBLE) {
            shadowLayout.setVisibility(View.INVISIBLE);
            shadowLayout.startAnimation(moveDownAnimation);
        } else if (saturationLayout.getVisibility() == View.VISIBLE) {
            saturationLayout.setVisibility(View.INVISIBLE);
            saturationLayout.startAnimation(moveDownAnimation);
        } else if (strokeLayout.getVisibility() == View.VISIBLE) {
            strokeLayout.setVisibility(View.INVISIBLE);
            strokeLayout.startAnimation(moveDownAnimation);
        } else if (saveRequested == false) {
            showExitDialog();
        } else if (saveRequested == true) {
            finish();
        }
    }

    /**
     * Builds the leave confirmation the same way as the format dialog, with a transparent
     * full-screen window and a native ad in the shared ad fields. Both buttons highlight
     * themselves and act after 200 ms: exit closes the dialog and finishes the activity, cancel
     * only closes the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(IconcAtivity.this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog3);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView exit = (TextView) dialog.findViewById(R.id.exit);
        final TextView upperTextView = (TextView) dialog.findViewById(R.id.upper_textview);
        upperTextView.setTypeface(uiTypeface);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        // These assignments move the shared ad fields to this dialog, so an ad that arrives now
        // fills this dialog.
        adAttributionText = (TextView) dialog.findViewById(R.id.adattrid);
        adLoadingText = (TextView) dialog.findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) dialog.findViewById(R.id.fl_adplaceholder);
        halfAdLayout = (RelativeLayout) dialog.findViewById(R.id.half_ad);
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install, null);
                        populateAppInstallAd(ad, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content, null);
                        populateContentAd(ad, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            adLoadingText.setVisibility(View.VISIBLE);
        } else {
            adLoadingText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
            halfAdLayout.setVisibility(View.GONE);
        }


        // Exit button: after the highlight delay the dialog is closed before finish so it is not
        // left attached to a finishing activity.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                cancel.setBackgroundColor(Color.parseColor("#876b6e69"));
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        dialog.dismiss();
                        finish();
                    }
                }, 200);

            }
        });
        // Cancel button: closes the dialog and keeps the user in the editor with every setting as
        // it was.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                exit.setBackgroundColor(Color.parseColor("#876b6e69"));
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, 200);

            }
        });

        dialog.show();
    }
}
