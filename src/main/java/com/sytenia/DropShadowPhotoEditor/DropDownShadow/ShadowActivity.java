/*
 * Runs the drop-shadow editing screen. It scales the bitmap left in CropImageBg.croppedBitmap to
 * the screen and shows it in a ShadowImageView inside secondParentLayout, with a StickerView for
 * text and picture stickers. Each toolbar tap goes through onClick, which stores a code in
 * currentAction and starts shakeAnim or pulseAnim. The end listeners of those animations read the
 * code to swap bars, apply a shadow, open the text dialog or save. Seek bars and color bars update
 * shared sticker fields and pass a StickerView.ChangeSticker callback that edits the sticker it is
 * given. Saving captures secondParentLayout to a PNG and may show an interstitial first; back
 * presses close one panel at a time and end at an exit dialog with a native ad.
 */
package com.sytenia.DropShadowPhotoEditor.DropDownShadow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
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

import com.sytenia.DropShadowPhotoEditor.ColorSeekBar;
import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.FontAdapter;
import com.sytenia.DropShadowPhotoEditor.LoadingDialog;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.StickerAdapter;
import com.sytenia.DropShadowPhotoEditor.StickerClickListener;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.BitmapSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Handles clicks for every toolbar button through onClick and taps on font list items through
 * onItemClick, which FontAdapter calls with all the item views and the tapped position.
 */
public class ShadowActivity extends AppCompatActivity implements View.OnClickListener, FontAdapter.FontClickListener {

    /**
     * Created only in the startup task's onPostExecute. Listeners that call it (saturation, shadow
     * size, stroke, cases 5 to 7) need that task to have finished first.
     */
    private ShadowImageView shadowView;
    /**
     * Starts as the cropped bitmap and is replaced by scaled copies in doInBackground. Its final
     * width and height size shadowView and the height of secondParentLayout.
     */
    private Bitmap sourceBitmap;
    private RelativeLayout parentLayout, secondParentLayout, shadowImageParentLayout;
    /**
     * Slid up by the shadow button (case 1). seekbarLayout and seekbarLayoutRightShadow are laid
     * out directly above it.
     */
    private CardView buttonsLayout;

    /**
     * These share one LayoutParams object with buttonsLayout, so they occupy the same strip at the
     * bottom. Each show*Panel method checks which of them is visible before swapping in its own
     * bar.
     */
    private CardView stickerButtonsLayout, mainComponentsLayout;
    private RelativeLayout seekbarLayout;
    private RelativeLayout seekbarLayoutRightShadow;
    private RelativeLayout allBottomLayouts;
    /**
     * Pixel size of the display, read in onPreExecute. The sizes of every bar come from these
     * values, and shadow and stroke widths are scaled by screenWidth/540 so that one progress
     * value looks similar on every width.
     */
    private int screenHeight, screenWidth;
    private ImageView shadowButton, stickerButton, textButton, saveButton, shadow1Button, shadow2Button, shadow3Button, saturationButton;
    private TextView textShadowMain, textSaveMain,
            rightShadowText, leftShadowText, textSaturationMain,
            textStickerMain, textTextMain, saveTextButtonText;
    /**
     * Both are loaded from the same asset font; dialogTypeface is used only for the exit dialog's
     * upper text.
     */
    private Typeface mainTypeface, dialogTypeface;
    private CardView textMainButtonsLayout;
    private LinearLayout colorOpacityLayout, textShadowParentLayout;
    private LinearLayout saturationLayout;
    private LinearLayout fontTextLayout, colorTextLayout, shadowTextLayout;
    /**
     * Left package-private; shadowSeekBar and rightShadowSeekBar each set the other's progress, so
     * the two stay in step.
     */
    SeekBar shadowSeekBar, rightShadowSeekBar, saturationSeekBar;
    private TextView textShadow, textRightShadow;
    private Animation slideUpAnim, slideDownAnim, shakeAnim, fadeInAnim, fadeOutAnim, slideLeftInAnim, slideLeftOutAnim,
            slideRightInAnim, slideRightOutAnim, pulseAnim, moveUpAnim, moveDownAnim;
    private ImageView fontTextButton, colorTextButton, shadowTextButton, saveTextButton;

    private TextView strokeText, textFontButton, textColorButton, textShadowButton;
    private TextView colorText, opacityText, shadowColorText, radiusText, angleXText, angleYText;
    private ColorSeekBar colorSeekBar, shadowColorSeekBar;
    SeekBar opacitySeekBar;
    private SeekBar radiusSeekBar, angleXSeekBar, angleYSeekBar;
    private View colorView, shadowColorView;
    private TextView opacityNumber, radiusNumber, angleXNumber, angleYNumber;
    /**
     * Both are set to the same picked color by colorSeekBar's listener, and stickerShaderColor is
     * reset to 0 there at the same moment. Only stickerColor is read, inside the change callback.
     */
    private int stickerColor, stickerColorCache;
    private int stickerShaderColor;
    /**
     * Raw progress of opacitySeekBar, which the change callback passes to TextSticker.setAlpha.
     * The fraction is progress divided by the bar's max, so with a max of 100 a progress of 40
     * gives 0.4.
     */
    private int stickerOpacityValue;
    private float stickerOpacityFraction;
    /**
     * Shared by the shadow color, radius and both angle listeners. Each callback passes all four
     * current values to setShadowLayer, so changing one slider keeps the values the others last
     * set.
     */
    private float stickerShadowRadius = 1;
    /**
     * Starts at 1 on both axes, while the angle sliders produce offsets from -5 to 5 once moved.
     */
    private float stickerAngleX = 1, stickerAngleY = 1;
    /**
     * Default shadow color for text stickers until shadowColorSeekBar reports a color.
     */
    private int stickerShadowColor = Color.BLACK;

    private RecyclerView fontsRecyclerView;
    private RecyclerView stickersRecyclerView;
    /**
     * Set from stickerResIds in onPreExecute. The sticker adapter's click position indexes this
     * array, so its order decides which drawable each list cell adds.
     */
    private int[] stickerDrawables;

    /**
     * Action code read by the end listeners of shakeAnim and pulseAnim and by shareImage. 1
     * shadow, 2 text, 3 sticker, 4 save, 5 to 7 shadow1 to shadow3, 8 to 10 font, color and shadow
     * text buttons, 11 saturation, 21 to 23 sticker list, opacity and color, 24 text save, 99 a
     * font tap. Because it is read only when an animation ends, a second tap before that moment
     * replaces the first tap's code.
     */
    private int currentAction;
    /**
     * Set to 1 only by the shadow-button branch when the saturation panel is open, and read by
     * fadeInAnim's end listener, which resets it to 0, so only that one fade brings up the shadow
     * bar.
     */
    private int pendingPanelAnim;

    /**
     * Asset file names indexed by font list position; onItemClick loads fontFiles[clickPos] as the
     * typeface of the text sticker.
     */
    public static String[] fontFiles = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf",
            "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font10.ttf",
            "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.ttf", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf",
            "font21.ttf", "font22.ttf", "font23.ttf", "font24.ttf", "font25.ttf",
            "font26.ttf", "font27.ttf", "font28.ttf", "font29.ttf", "font30.ttf",
            "font31.ttf", "font32.ttf", "font33.ttf", "font34.ttf", "font35.ttf",
            "font36.ttf", "font37.ttf", "font38.ttf", "font39.ttf", "font40.ttf"};

    /**
     * Overlay that holds text and bitmap stickers. onPreExecute locks it, and it is unlocked when
     * a sticker is added or changed and in onResume; saveImage locks it again before capturing.
     */
    private StickerView stickerView;
    private ImageView stickerIconsButton, stickerOpacityButton, stickerColorButton;
    private RelativeLayout stickerOpacityLayout, stickerColorLayout;
    private TextView textStickerOpacity, stickerStickerText, stickerOpacityText, stickerColorText;
    private SeekBar stickerOpacitySeekBar;
    private ColorSeekBar stickerColorSeekBar;
    private View textStickerColor;
    private ImageView stickerColorImage, stickerOpacityImage;

    /**
     * Stroke controls shown by case 7 when useRightShadow is false; the seek bar sets shadowView's
     * stroke width.
     */
    public RelativeLayout strokeLayout;
    public SeekBar strokeSeekBar;
    public TextView strokeValueText;
    /**
     * Created in the first onPreExecute and reused by addSticker and saveImage, which call show on
     * it and expect it to exist already.
     */
    public LoadingDialog loadingDialog;

    private TextView saturationText;
    /**
     * Read only by case 7. It starts false, so that case shows the stroke bar and turns stroke
     * mode on unless something sets it to true.
     */
    private boolean useRightShadow;

    /**
     * Shows a loading dialog, binds the views, scales the cropped image to the screen
     * and wires up all listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the display height read later
        // matches a window with no status bar.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shadow);


        // onPreExecute runs synchronously inside execute() on the UI thread, so all views are
        // bound before the listener registrations that follow this task. doInBackground and
        // onPostExecute run later, so shadowView is still null while those registrations happen.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Not cancelable, so the user cannot reach half-built controls while the image is
                // scaled; onPostExecute dismisses it.
                loadingDialog = new LoadingDialog(ShadowActivity.this, R.drawable.loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // stickerResIds is a field initializer, so it is already filled when onCreate
                // runs.
                stickerDrawables = stickerResIds;
                dialogTypeface = Typeface.createFromAsset(getAssets(),
                        "lvnm.ttf");
                mainTypeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");

                // doInBackground calls getWidth on this bitmap without a null check, so the crop
                // step must have left a bitmap in this static field.
                sourceBitmap = CropImageBg.croppedBitmap;
                slideUpAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.moveup);
                slideDownAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.movedown);
                fadeInAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.alpha1);
                fadeOutAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.alpha2);
                slideLeftOutAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.left1);
                slideLeftInAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.left2);
                slideRightOutAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.right1);
                slideRightInAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.right2);
                textShadowMain = (TextView) findViewById(R.id.text_shadow_main);
                textTextMain = (TextView) findViewById(R.id.text_Text_main);
                textStickerMain = (TextView) findViewById(R.id.text_sticker_main);
                textSaturationMain = (TextView) findViewById(R.id.text_Saturation_main);
                textSaveMain = (TextView) findViewById(R.id.text_Save_main);
                rightShadowText = (TextView) findViewById(R.id.rightshadowText);
                leftShadowText = (TextView) findViewById(R.id.leftshadowText);
                strokeText = (TextView) findViewById(R.id.strokeText);
                textFontButton = (TextView) findViewById(R.id.text_font_button);
                textColorButton = (TextView) findViewById(R.id.text_color_button);
                textShadowButton = (TextView) findViewById(R.id.text_shadow_button);
                colorText = (TextView) findViewById(R.id.color_text);
                opacityText = (TextView) findViewById(R.id.Opacity_text);
                shadowColorText = (TextView) findViewById(R.id.shadow_color_text);
                radiusText = (TextView) findViewById(R.id.radius_text);
                angleXText = (TextView) findViewById(R.id.angleX_text);
                angleYText = (TextView) findViewById(R.id.angleY_text);
                stickerStickerText = (TextView) findViewById(R.id.sticker_sticker_text);
                stickerColorText = (TextView) findViewById(R.id.sticker_color_text);
                stickerOpacityText = (TextView) findViewById(R.id.sticker_opacity_text);
                saveTextButtonText = (TextView) findViewById(R.id.text_save_text_button);
                strokeText.setTypeface(mainTypeface);
                textShadowMain.setTypeface(mainTypeface);
                textTextMain.setTypeface(mainTypeface);
                textStickerMain.setTypeface(mainTypeface);
                textSaturationMain.setTypeface(mainTypeface);
                textSaveMain.setTypeface(mainTypeface);
                saveTextButtonText.setTypeface(mainTypeface);
                rightShadowText.setTypeface(mainTypeface);
                leftShadowText.setTypeface(mainTypeface);
                textFontButton.setTypeface(mainTypeface);
                textColorButton.setTypeface(mainTypeface);
                textShadowButton.setTypeface(mainTypeface);
                colorText.setTypeface(mainTypeface);
                opacityText.setTypeface(mainTypeface);
                shadowColorText.setTypeface(mainTypeface);
                radiusText.setTypeface(mainTypeface);
                angleXText.setTypeface(mainTypeface);
                angleYText.setTypeface(mainTypeface);
                stickerStickerText.setTypeface(mainTypeface);
                stickerColorText.setTypeface(mainTypeface);
                stickerOpacityText.setTypeface(mainTypeface);

                parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
                secondParentLayout = (RelativeLayout) findViewById(R.id.secondParentLayout);
                shadowImageParentLayout = (RelativeLayout) findViewById(R.id.shadowImageParentLayout);
                buttonsLayout = (CardView) findViewById(R.id.buttons_layout);
                mainComponentsLayout = (CardView)findViewById(R.id.mainComponentsLayout);
                stickerView = (StickerView) findViewById(R.id.sticker_view);
                // Locked at start; adding or editing a sticker and onResume unlock it.
                stickerView.setLocked(true);
                stickerButtonsLayout = (CardView)findViewById(R.id.sticker_buttons_layout);

                saturationSeekBar = (SeekBar)findViewById(R.id.saturation_seekbar);
                saturationText = (TextView)findViewById(R.id.saturation_text);
                // shakeAnim and pulseAnim come from the same resource but are separate Animation
                // objects, so each one carries its own end listener and its own action codes.
                shakeAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.bounce2);
                pulseAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.bounce2);
                moveUpAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.moveup);
                moveDownAnim = AnimationUtils.loadAnimation(ShadowActivity.this,
                        R.anim.movedown);

                // Display metrics give raw pixels, which every layout size below and the slider
                // scaling use.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                shadow1Button = (ImageView) findViewById(R.id.shadow1);
                shadow2Button = (ImageView) findViewById(R.id.shadow2);
                shadow3Button = (ImageView) findViewById(R.id.shadow3);
                shadowButton = (ImageView) findViewById(R.id.shadowButton);
                textButton = (ImageView) findViewById(R.id.textButton);
                stickerButton = (ImageView) findViewById(R.id.stickerButton);
                saveButton = (ImageView) findViewById(R.id.saveButton);
                saturationButton = (ImageView) findViewById(R.id.saturation_button);

                seekbarLayout = (RelativeLayout) findViewById(R.id.seekbar_layout);
                seekbarLayoutRightShadow = (RelativeLayout)findViewById
                        (R.id.seekbar_layout_rightshadow);
                allBottomLayouts = (RelativeLayout)findViewById(R.id.allBottomLayouts);
                shadowSeekBar = (SeekBar) findViewById(R.id.shadow_seekbar);
                rightShadowSeekBar = (SeekBar) findViewById(R.id.right_shadow_seekbar);
                textShadow = (TextView) findViewById(R.id.text_shadow);
                textRightShadow = (TextView) findViewById(R.id.text_right_shadow);
                stickerOpacityLayout = (RelativeLayout) findViewById(R.id.sticker_opacity_layout);
                stickerColorLayout = (RelativeLayout) findViewById(R.id.sticker_color_layout);
                stickerColorButton = (ImageView) findViewById(R.id.sticker_color_button);
                stickerOpacityButton = (ImageView) findViewById(R.id.sticker_opacity_button);
                stickerIconsButton = (ImageView) findViewById(R.id.sticker_icons_button);
                stickerOpacityImage = (ImageView) findViewById(R.id.sticker_opacity_image);
                stickerColorImage = (ImageView) findViewById(R.id.sticker_color_image);

                stickerOpacitySeekBar = (SeekBar) findViewById(R.id.sticker_opacity_seekbar);
                stickerColorSeekBar = (ColorSeekBar) findViewById(R.id.sticker_color_seekbar);
                textStickerColor = findViewById(R.id.text_sticker_color);

                textStickerOpacity = (TextView) findViewById(R.id.text_sticker_opacity);
                strokeLayout = (RelativeLayout)findViewById(R.id.stroke_layout);
                strokeSeekBar = (SeekBar)findViewById(R.id.stroke_seekbar);
                strokeValueText = (TextView)findViewById(R.id.text_stroke);


                textMainButtonsLayout = (CardView)findViewById(R.id.textMainButtonsLayout);

                fontsRecyclerView = (RecyclerView) findViewById(R.id.fonts_recyclerview);
                stickersRecyclerView = (RecyclerView) findViewById(R.id.stickers_scrollview);
                colorOpacityLayout = (LinearLayout) findViewById(R.id.colorOpacityLayout);
                textShadowParentLayout = (LinearLayout) findViewById(R.id.textShadowParentLayout);
                saturationLayout = (LinearLayout)findViewById(R.id.saturationLayout);

                fontTextLayout = (LinearLayout) findViewById(R.id.fontTextLayout);
                colorTextLayout = (LinearLayout) findViewById(R.id.colorTextLayout);
                shadowTextLayout = (LinearLayout) findViewById(R.id.shadowTextLayout);

                fontTextButton = (ImageView) findViewById(R.id.fontTextButton);
                colorTextButton = (ImageView) findViewById(R.id.colorTextButton);
                shadowTextButton = (ImageView) findViewById(R.id.shadowTextButton);

                colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
                colorView = (View) findViewById(R.id.colo_view);

                shadowColorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar_shadow);
                shadowColorView = (View) findViewById(R.id.shadow_colo_view);

                opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
                radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
                angleXSeekBar = (SeekBar) findViewById(R.id.angleX_seekbar);
                angleYSeekBar = (SeekBar) findViewById(R.id.angleY_seekbar);

                opacityNumber = (TextView) findViewById(R.id.opacity_number);
                radiusNumber = (TextView) findViewById(R.id.radius_number);
                angleXNumber = (TextView) findViewById(R.id.angleX_number);
                angleYNumber = (TextView) findViewById(R.id.angleY_number);

                saveTextButton = (ImageView) findViewById(R.id.saveTextButton);
                // Only this listener is set here; the other toolbar buttons get theirs in
                // onPostExecute, after the layout has been sized.
                saveTextButton.setOnClickListener(ShadowActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Scale the image to the screen width, then limit its height to 9/11 of the screen
                if (sourceBitmap.getWidth() > screenWidth) {
                    // Scales to exactly screenWidth and keeps the aspect ratio with integer math,
                    // multiplying before dividing. With screenWidth 1080 a 540x720 image becomes
                    // 1080 x (1080*720/540) = 1080 x 1440. An image already screenWidth wide keeps
                    // its size.
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, screenWidth *
                            sourceBitmap.getHeight() / sourceBitmap.getWidth(), true);
                } else if (sourceBitmap.getWidth() < screenWidth) {
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, screenWidth *
                            sourceBitmap.getHeight() / sourceBitmap.getWidth(), true);
                }
                // Caps the height at 9/11 of the screen, the height of parentLayout, and shrinks
                // the width by the same ratio. On a 1920-pixel screen the cap is 1570.9; a
                // 1080x2000 image becomes (int)(1570.9*1080/2000) = 848 wide and 1570 high, while
                // 1080x1440 is left as it is.
                if (sourceBitmap.getHeight() > screenHeight * 9 / 11.f) {
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (screenHeight * 9
                            / 11.f * sourceBitmap.getWidth() / sourceBitmap.getHeight()), (int)
                            (screenHeight * 9 / 11.f), true);

                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // One LayoutParams object is shared by three bars, so changing it later moves all
                // three. On a 1920-pixel-tall screen each bar is (int)(1920/10.5) = 182 px.
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                        (int) (screenHeight / 10.5f));

                // A 5-pixel top margin on the shared params applies to all three bars at once.
                buttonLayoutParams.setMargins(0, 5, 0, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                buttonsLayout.setLayoutParams(buttonLayoutParams);
                mainComponentsLayout.setLayoutParams(buttonLayoutParams);
                stickerButtonsLayout.setLayoutParams(buttonLayoutParams);

                // The shadow view is sized exactly to the scaled bitmap and centred in its parent.
                RelativeLayout.LayoutParams shadowViewParams = new RelativeLayout.LayoutParams(
                        sourceBitmap.getWidth(), sourceBitmap.getHeight());

                shadowViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // ShadowImageView receives the scaled width, height and bitmap and is added to
                // shadowImageParentLayout, which sits inside secondParentLayout, the layout
                // captured on save.
                shadowView = new ShadowImageView(ShadowActivity.this, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), sourceBitmap);
                shadowView.setLayoutParams(shadowViewParams);
                shadowImageParentLayout.addView(shadowView);


                // Another shared params object: seekbarLayout and seekbarLayoutRightShadow sit in
                // the same spot above buttonsLayout, each 1/11 of the screen height, 174 px on a
                // 1920-pixel screen.
                RelativeLayout.LayoutParams seekbarLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                        (int) (screenHeight / 11f));

                seekbarLayoutParams.addRule(RelativeLayout.ABOVE, buttonsLayout.getId());
                seekbarLayout.setLayoutParams(seekbarLayoutParams);
                seekbarLayoutRightShadow.setLayoutParams(seekbarLayoutParams);

                // Twice the bar height, room for a bar plus one panel above it; (int)(1920*2/10.5)
                // = 365 px on a 1920-pixel screen.
                RelativeLayout.LayoutParams allBottomLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                        (int) (screenHeight *2 / 10.5f));

                allBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                allBottomLayouts.setLayoutParams(allBottomLayoutParams);

                // Same 9/11 height used as the cap in doInBackground, so the scaled image always
                // fits; placed above allBottomLayouts.
                RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(
                        screenWidth, (int) (screenHeight  * 9/ 11.f));

                parentLayoutParams.addRule(RelativeLayout.ABOVE, allBottomLayouts.getId());
                parentLayout.setLayoutParams(parentLayoutParams);

                // Full screen width but only as tall as the scaled bitmap. saveImage captures this
                // layout, so the saved PNG is screenWidth wide and the bitmap's height tall.
                RelativeLayout.LayoutParams secondParentLayoutParams = new RelativeLayout.LayoutParams(
                        screenWidth, sourceBitmap.getHeight());
                secondParentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                secondParentLayout.setLayoutParams(secondParentLayoutParams);

                // The font list sits above the text bar, 1/10 of the screen height.
                RelativeLayout.LayoutParams fontsRecyclerViewParams = new RelativeLayout.LayoutParams(
                        screenWidth, (int) (screenHeight / 10f));
                fontsRecyclerViewParams.addRule(RelativeLayout.ABOVE, textMainButtonsLayout.getId());
                fontsRecyclerView.setLayoutParams(fontsRecyclerViewParams);

                RelativeLayout.LayoutParams stickersRecyclerViewParams = new RelativeLayout.LayoutParams(
                        screenWidth, (int) (screenHeight / 11.f));
                stickersRecyclerViewParams.addRule(RelativeLayout.ABOVE, textMainButtonsLayout.getId());
                stickersRecyclerView.setLayoutParams(stickersRecyclerViewParams);
                LinearLayoutManager stickersLayoutManager = new LinearLayoutManager(ShadowActivity.this,
                        LinearLayoutManager.HORIZONTAL, false);
                stickersRecyclerView.setLayoutManager(stickersLayoutManager);
                StickerAdapter stickerAdapter = new StickerAdapter(ShadowActivity.this,
                        stickerDrawables, new StickerClickListener() {
                    @Override
                    public void onItemClick(final View view, final Vector<View> vecTextViews, final int pos) {
                        // Adapter positions map one-to-one onto stickerDrawables, so position pos
                        // adds that drawable as a bitmap sticker.
                        addSticker(stickerDrawables[pos]);
                    }

                });
                stickersRecyclerView.setAdapter(stickerAdapter);

                // One params object for both sticker sub-panels, so the opacity and color panels
                // occupy the same strip above the sticker bar.
                RelativeLayout.LayoutParams stickerOpacityLayoutParams = new RelativeLayout.LayoutParams(
                        screenWidth, (int) (screenHeight / 10.f));
                stickerOpacityLayoutParams.addRule(RelativeLayout.ABOVE, stickerButtonsLayout.getId());
                stickerOpacityLayout.setLayoutParams(stickerOpacityLayoutParams);
                stickerColorLayout.setLayoutParams(stickerOpacityLayoutParams);

                // Wraps its content height, unlike the fixed-height panels, and also sits above
                // the text bar.
                RelativeLayout.LayoutParams colorOpacityLayoutParams = new RelativeLayout.LayoutParams(
                        screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                colorOpacityLayoutParams
                        .addRule(RelativeLayout.ABOVE, textMainButtonsLayout.getId());
                colorOpacityLayout.setLayoutParams(colorOpacityLayoutParams);


                // Horizontal list of fonts; the adapter gets the same fontFiles array that
                // onItemClick indexes.
                LinearLayoutManager layoutManager = new LinearLayoutManager(ShadowActivity.this,
                        LinearLayoutManager.HORIZONTAL, false);
                fontsRecyclerView.setLayoutManager(layoutManager);
                FontAdapter fontadapter = new FontAdapter(ShadowActivity.this, fontFiles);
                fontsRecyclerView.setAdapter(fontadapter);


                // A separate params object with the same height and margin as the shared one, so
                // changing it does not move the other three bars.
                RelativeLayout.LayoutParams textButtonLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                        (int) (screenHeight / 10.5f));

                textButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                textButtonLayoutParams.setMargins(0, 5, 0, 0);
                textMainButtonsLayout.setLayoutParams(textButtonLayoutParams);

                // All toolbar buttons share one handler; onClick tells them apart by view id.
                shadow1Button.setOnClickListener(ShadowActivity.this);
                shadow2Button.setOnClickListener(ShadowActivity.this);
                shadow3Button.setOnClickListener(ShadowActivity.this);
                shadowButton.setOnClickListener(ShadowActivity.this);
                textButton.setOnClickListener(ShadowActivity.this);
                stickerButton.setOnClickListener(ShadowActivity.this);
                saveButton.setOnClickListener(ShadowActivity.this);
                saturationButton.setOnClickListener(ShadowActivity.this);
                fontTextButton.setOnClickListener(ShadowActivity.this);
                colorTextButton.setOnClickListener(ShadowActivity.this);
                shadowTextButton.setOnClickListener(ShadowActivity.this);
                stickerOpacityButton.setOnClickListener(ShadowActivity.this);
                stickerColorButton.setOnClickListener(ShadowActivity.this);
                stickerIconsButton.setOnClickListener(ShadowActivity.this);

                // Start saturation is progress*4/100 − 1: progress 0 gives −1, 25 gives 0 and 50
                // gives 1, the same as the slider listener below.
                float saturationProgress = (saturationSeekBar.getProgress() * 4 / 100f) - 1;

                shadowView.setBitmapSat(saturationProgress);

                // Dismissed only after shadowView exists and the first saturation is applied.
                loadingDialog.dismiss();
                loadingDialog.cancel();
            }
        }.execute();

        // Acts on bitmap stickers only; text sticker opacity comes from opacitySeekBar further
        // down.
        stickerOpacitySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress,
                                                  boolean fromUser) {

                        // Shows the raw progress, not a scaled value.
                        textStickerOpacity.setText(progress + "");
                        // The callback acts only when the sticker is a BitmapSticker; any other
                        // sticker is left as it is. progress is captured as final, so the callback applies
                        // the value from this particular change.
                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                            @Override
                            public void change(Sticker sticker) {

                                if (sticker instanceof BitmapSticker) {
                                    BitmapSticker bitmapSticker = (BitmapSticker) sticker;
                                    // The view is unlocked before the alpha changes, matching
                                    // every other change callback.
                                    stickerView.setLocked(false);

                                    // Uses the progress captured from this change, so a callback
                                    // that runs late still applies its own value.
                                    bitmapSticker.setAlpha(progress);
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

        // STICKER COLOR

        stickerColorSeekBar
                .setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {

                    // Picks the tint for bitmap stickers; the swatch and the sticker change only
                    // inside the callback.
                    @Override
                    public void onColorChange(int colorBarPosition, int alphaBarPosition, final int color) {

                        stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                            @Override
                            public void change(Sticker sticker) {

                                if (sticker instanceof BitmapSticker) {
                                    BitmapSticker bitmapSticker = (BitmapSticker) sticker;
                                    stickerView.setLocked(false);

                                    // A color of 0 leaves both the swatch and the sticker
                                    // unchanged. The swatch background must be a GradientDrawable
                                    // for the cast to work.
                                    if (color != 0) {
                                        ((GradientDrawable) textStickerColor.getBackground())
                                                .setColor(color);
                                        bitmapSticker.setColor(color);
                                    }
                                }
                            }
                        });
                    }
                });


        // STICKER PANEL BUTTONS

        pulseAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs when the pulse on a sticker-panel or text-save button ends, dispatching on
                // the code onClick stored. Code 99 from a font tap has no case here, so the pulse
                // on a font cell changes no panels.
                switch (currentAction) {
                    // Sticker list button: closes the color and opacity panels if open, then
                    // toggles the sticker list.
                    case 21:

                        if (stickerColorLayout.getVisibility() == View.VISIBLE) {

                            stickerColorLayout.setVisibility(View.INVISIBLE);
                            stickerColorLayout.startAnimation(slideDownAnim);
                        }

                        if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

                            stickerOpacityLayout.setVisibility(View.INVISIBLE);
                            stickerOpacityLayout.startAnimation(slideDownAnim);
                        }

                        if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

                            stickersRecyclerView.setVisibility(View.INVISIBLE);
                            stickersRecyclerView.startAnimation(slideDownAnim);
                        } else {

                            stickersRecyclerView.setVisibility(View.VISIBLE);
                            stickersRecyclerView.startAnimation(slideUpAnim);
                        }
                        break;

                    // Opacity button: closes the color panel and sticker list, then toggles the
                    // opacity panel.
                    case 22:

                        if (stickerColorLayout.getVisibility() == View.VISIBLE) {

                            stickerColorLayout.setVisibility(View.INVISIBLE);
                            stickerColorLayout.startAnimation(slideDownAnim);
                        }

                        if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

                            stickersRecyclerView.setVisibility(View.INVISIBLE);
                            stickersRecyclerView.startAnimation(slideDownAnim);
                        }

                        if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

                            stickerOpacityLayout.setVisibility(View.INVISIBLE);
                            stickerOpacityLayout.startAnimation(slideDownAnim);
                        } else {

                            stickerOpacityLayout.setVisibility(View.VISIBLE);
                            stickerOpacityLayout.startAnimation(slideUpAnim);
                        }
                        break;

                    // Color button: toggles the color panel first, then closes the sticker list
                    // and opacity panel if open.
                    case 23:

                        if (stickerColorLayout.getVisibility() == View.VISIBLE) {

                            stickerColorLayout.setVisibility(View.INVISIBLE);
                            stickerColorLayout.startAnimation(slideDownAnim);
                        } else {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            stickerColorLayout.startAnimation(slideUpAnim);
                        }

                        if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

                            stickersRecyclerView.setVisibility(View.INVISIBLE);
                            stickersRecyclerView.startAnimation(slideDownAnim);
                        }
                        if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

                            stickerOpacityLayout.setVisibility(View.INVISIBLE);
                            stickerOpacityLayout.startAnimation(slideDownAnim);
                        }
                        break;

                    case 24:

                        // Text save button: hides any text sub-panel and puts the main bar back in
                        // place of the text bar.
                        closeTextPanels();
                        break;
                }
            }
        });

        // MAIN AND TEXT PANEL BUTTONS

        shakeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs when the shake on a main, shadow or text-panel button ends; currentAction
                // says which button was tapped.
                switch (currentAction) {
                    // Shadow button. With saturation open, the main bar is swapped for the shadow
                    // bar only after the saturation fade ends, through pendingPanelAnim; otherwise
                    // the swap happens at once.
                    case 1:

                        if (saturationLayout.getVisibility() == View.VISIBLE) {

                            saturationLayout.setVisibility(View.INVISIBLE);
                            saturationLayout.startAnimation(fadeInAnim);
                            pendingPanelAnim = 1;

                        } else {

                            // Shows the shadow bar only if hidden and hides the main bar only if
                            // shown, so a repeated tap does not restart the slides.
                            if (buttonsLayout.getVisibility() == View.INVISIBLE) {

                                buttonsLayout.setVisibility(View.VISIBLE);
                                buttonsLayout.startAnimation(slideUpAnim);
                            }

                            if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                                mainComponentsLayout.setVisibility(View.INVISIBLE);
                                mainComponentsLayout.startAnimation(slideDownAnim);
                            }
                        }
                        break;

                    // The dialog itself changes no bars; its OK handler hides saturation and the
                    // main bar, shows the text bar and later the font list.
                    case 2:
                        showTextInputDialog();    // opening text editing
                        break;

                    // The sticker button goes through toggleStickerPanel, which both opens the
                    // sticker bar and closes it again when the sticker bar is already the one
                    // showing.
                    case 3:
                        toggleStickerPanel();
                        break;

                    // shareImage later acts only if currentAction is still 4 when it runs.
                    case 4:
                        saveImage();
                        break;

                    // shadow1: closes the left-shadow and stroke bars, shows the right-shadow bar
                    // and switches the view to the right shadow.
                    case 5:

                        if (seekbarLayout.getVisibility() == View.VISIBLE) {

                            seekbarLayout.setVisibility(View.INVISIBLE);
                            seekbarLayout.startAnimation(slideDownAnim);
                        }

                        if (strokeLayout.getVisibility() == View.VISIBLE) {

                            strokeLayout.setVisibility(View.INVISIBLE);
                            strokeLayout.startAnimation(slideDownAnim);
                        }

                        // Shown only if hidden, so tapping shadow1 again keeps the bar in place
                        // and just applies the right shadow once more.
                        if (seekbarLayoutRightShadow.getVisibility() == View.INVISIBLE) {

                            seekbarLayoutRightShadow.setVisibility(View.VISIBLE);
                            seekbarLayoutRightShadow.startAnimation(slideUpAnim);
                        }
                        shadowView.applyRightShadow();
                        break;

                    // shadow2: the mirror of case 5, showing seekbarLayout for the left shadow and
                    // hiding the other two bars.
                    case 6:

                        if (seekbarLayout.getVisibility() == View.INVISIBLE) {

                            seekbarLayout.setVisibility(View.VISIBLE);
                            seekbarLayout.startAnimation(slideUpAnim);
                        }

                        if (strokeLayout.getVisibility() == View.VISIBLE) {

                            strokeLayout.setVisibility(View.INVISIBLE);
                            strokeLayout.startAnimation(slideDownAnim);
                        }

                        if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                            seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                            seekbarLayoutRightShadow.startAnimation(slideDownAnim);
                        }
                        shadowView.applyLeftShadow();
                        break;

                    // shadow3: with useRightShadow it shows the left-shadow bar and turns stroke
                    // mode off; otherwise it shows the stroke bar and turns stroke mode on.
                    case 7:

                        if (useRightShadow) {

                            if (seekbarLayout.getVisibility() == View.INVISIBLE) {

                                seekbarLayout.setVisibility(View.VISIBLE);
                                seekbarLayout.startAnimation(slideUpAnim);
                            }

                            if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                                seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                                seekbarLayoutRightShadow.startAnimation(slideDownAnim);
                            }

                            if (strokeLayout.getVisibility() == View.VISIBLE) {

                                strokeLayout.setVisibility(View.INVISIBLE);
                                strokeLayout.startAnimation(slideDownAnim);
                            }
                            // Stroke mode is switched after the bars change, so the bar now on
                            // screen matches the mode the view draws.
                            shadowView.setStrokeMode(false);

                        } else {

                            if (strokeLayout.getVisibility() == View.INVISIBLE) {

                                strokeLayout.setVisibility(View.VISIBLE);
                                strokeLayout.startAnimation(slideUpAnim);
                            }

                            if (seekbarLayout.getVisibility() == View.VISIBLE) {

                                seekbarLayout.setVisibility(View.INVISIBLE);
                                seekbarLayout.startAnimation(slideDownAnim);
                            }

                            if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                                seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                                seekbarLayoutRightShadow.startAnimation(slideDownAnim);
                            }
                            shadowView.setStrokeMode(true);
                        }
                        break;

                    // Font button: closes the color and text-shadow panels and toggles the font
                    // list, so at most one text sub-panel is left open.
                    case 8:

                        if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

                            colorOpacityLayout.setVisibility(View.INVISIBLE);
                            colorOpacityLayout.startAnimation(slideDownAnim);
                        }

                        if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

                            textShadowParentLayout.setVisibility(View.INVISIBLE);
                            textShadowParentLayout.startAnimation(slideDownAnim);
                        }

                        if (fontsRecyclerView.getVisibility() == View.INVISIBLE) {

                            fontsRecyclerView.setVisibility(View.VISIBLE);
                            fontsRecyclerView.startAnimation(slideUpAnim);
                        } else {

                            fontsRecyclerView.setVisibility(View.INVISIBLE);
                            fontsRecyclerView.startAnimation(slideDownAnim);
                        }
                        break;

                    // Color button: closes the font list and text-shadow panel, then toggles the
                    // color and opacity panel.
                    case 9:

                        if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

                            fontsRecyclerView.setVisibility(View.INVISIBLE);
                            fontsRecyclerView.startAnimation(slideDownAnim);
                        }

                        if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

                            textShadowParentLayout.setVisibility(View.INVISIBLE);
                            textShadowParentLayout.startAnimation(slideDownAnim);
                        }

                        if (colorOpacityLayout.getVisibility() == View.INVISIBLE) {

                            colorOpacityLayout.setVisibility(View.VISIBLE);
                            colorOpacityLayout.startAnimation(slideUpAnim);
                        } else {

                            colorOpacityLayout.setVisibility(View.INVISIBLE);
                            colorOpacityLayout.startAnimation(slideDownAnim);
                        }
                        break;

                    // Text-shadow button: closes the font list and color panel, then toggles the
                    // text-shadow panel.
                    case 10:

                        if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

                            fontsRecyclerView.setVisibility(View.INVISIBLE);
                            fontsRecyclerView.startAnimation(slideDownAnim);
                        }

                        if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

                            colorOpacityLayout.setVisibility(View.INVISIBLE);
                            colorOpacityLayout.startAnimation(slideDownAnim);
                        }

                        if (textShadowParentLayout.getVisibility() == View.INVISIBLE) {

                            textShadowParentLayout.setVisibility(View.VISIBLE);
                            textShadowParentLayout.startAnimation(slideUpAnim);
                        } else {

                            textShadowParentLayout.setVisibility(View.INVISIBLE);
                            textShadowParentLayout.startAnimation(slideDownAnim);
                        }
                        break;

                    // Saturation button: toggles only the saturation panel and leaves the main bar
                    // as it is.
                    case 11:

                        if (saturationLayout.getVisibility() == View.INVISIBLE) {

                            saturationLayout.setVisibility(View.VISIBLE);
                            saturationLayout.startAnimation(slideUpAnim);
                        } else {

                            saturationLayout.setVisibility(View.INVISIBLE);
                            saturationLayout.startAnimation(slideDownAnim);
                        }
                        break;
                }
            }
        });

        // Saturation is progress*4/100 − 1, as at the start: progress 0 gives −1, 25 gives 0 and
        // 50 gives 1 on any screen.
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Reads the value from the bar rather than from progress; the two are equal inside
                // this callback. With the 0 to 50 range in the comment above, the center at 25
                // leaves the image unchanged.
                float saturation = seekBar.getProgress() * 4 / 100f - 1;

                // Runs on every change, including ones made in code, and assumes shadowView has
                // been created.
                shadowView.setBitmapSat(saturation);
                saturationText.setText(seekBar.getProgress()+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // OPACITY


        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Stored in the field, not captured, so the callback uses whatever value is
                // current when it runs; if several changes happen before it runs, the last one
                // wins.
                stickerOpacityValue = progress;
                stickerOpacityFraction = (float) progress / (float) seekBar.getMax();

                // The callback acts only when the sticker is a TextSticker.
                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            // Sets the alpha first, then layoutText recomputes the text layout
                            // before the view is unlocked.
                            textSticker.setAlpha(stickerOpacityValue);
                            textSticker.layoutText();

                            stickerView.setLocked(false);
                        }
                    }
                });
                // The label shows raw progress.
                opacityNumber.setText(progress + "");
            }
        });

        // COLOR

        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {

            @Override
            public void onColorChange(int colorBarPosition, int alphaBarPosition, final int color) {

                // stickerColor is read by the callback when it runs. The colorView swatch is
                // updated inside the callback, so it changes only on the path where the sticker is
                // a TextSticker. This differs from the shadow color swatch, which is updated every time.
                stickerColor = color;
                stickerColorCache = color;
                // Reset each time a plain color is picked, next to setShader(null) in the callback
                // below.
                stickerShaderColor = 0;

                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            // The shader is cleared first, so the plain text color is what shows
                            // even if a shader was set.
                            textSticker.setShader(null);
                            textSticker.setTextColor(stickerColor);
                            textSticker.layoutText();

                            stickerView.setLocked(false);
                            ((GradientDrawable) colorView.getBackground()).setColor(stickerColor);
                        }
                    }
                });
            }
        });

        // SHADOW COLOR


        shadowColorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {

            @Override
            public void onColorChange(int colorBarPosition, int alphaBarPosition, final int color) {

                // Stored in the field before the callback, so the callback and the swatch below
                // both use this color.
                stickerShadowColor = color;

                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            // Passes the current radius and angles too, so changing the color
                            // keeps the last offsets and blur.
                            textSticker.setShadowLayer(stickerShadowRadius, stickerAngleX, stickerAngleY,
                                    stickerShadowColor);

                            textSticker.layoutText();

                            stickerView.setLocked(false);
                        }
                    }
                });
                ((GradientDrawable) shadowColorView.getBackground()).setColor(stickerShadowColor);
            }
        });

        // RADIUS


        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Progress is used directly as the blur radius; 0 gives a radius of 0.
                stickerShadowRadius = progress;
                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            textSticker.setShadowLayer(stickerShadowRadius, stickerAngleX, stickerAngleY,
                                    stickerShadowColor);
                            textSticker.layoutText();

                            stickerView.setLocked(false);
                        }
                    }
                });
                // The label shows the same number that is used as the radius.
                radiusNumber.setText(progress + "");
            }
        });

        // ANGLE X


        angleXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // progress 0..10 maps to an offset of -5..5
                stickerAngleX = progress;
                // The chain gives progress minus 5 for 0 to 10, so 8 gives 3 and 2 gives -3; any
                // progress outside that range keeps the raw value set just above.
                if (progress == 5) {
                    stickerAngleX = 0;
                } else if (progress == 6) {
                    stickerAngleX = 1;
                } else if (progress == 7) {
                    stickerAngleX = 2;
                } else if (progress == 8) {
                    stickerAngleX = 3;
                } else if (progress == 9) {
                    stickerAngleX = 4;
                } else if (progress == 10) {
                    stickerAngleX = 5;
                } else if (progress == 4) {
                    stickerAngleX = -1;
                } else if (progress == 3) {
                    stickerAngleX = -2;
                } else if (progress == 2) {
                    stickerAngleX = -3;
                } else if (progress == 1) {
                    stickerAngleX = -4;
                } else if (progress == 0) {
                    stickerAngleX = -5;
                }
                // The label shows raw progress, so a label of 8 means an offset of 3.
                angleXNumber.setText(progress + "");

                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            // Clears any shader before applying the shadow, as the color listener
                            // does.
                            textSticker.setShader(null);
                            textSticker.setShadowLayer(stickerShadowRadius, stickerAngleX, stickerAngleY,
                                    stickerShadowColor);
                            textSticker.layoutText();

                            stickerView.setLocked(false);
                        }
                    }
                });
            }
        });

        // ANGLE Y

        angleYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Label first, then the same progress-minus-5 mapping as angle X; any progress
                // outside 0 to 10 keeps its raw value.
                angleYNumber.setText(progress + "");

                // progress 0..10 maps to an offset of -5..5
                stickerAngleY = progress;
                if (progress == 5) {
                    stickerAngleY = 0;
                } else if (progress == 6) {
                    stickerAngleY = 1;
                } else if (progress == 7) {
                    stickerAngleY = 2;
                } else if (progress == 8) {
                    stickerAngleY = 3;
                } else if (progress == 9) {
                    stickerAngleY = 4;
                } else if (progress == 10) {
                    stickerAngleY = 5;
                } else if (progress == 4) {
                    stickerAngleY = -1;
                } else if (progress == 3) {
                    stickerAngleY = -2;
                } else if (progress == 2) {
                    stickerAngleY = -3;
                } else if (progress == 1) {
                    stickerAngleY = -4;
                } else if (progress == 0) {
                    stickerAngleY = -5;
                }
                // Uses the current X offset, radius and color together with the new Y offset.
                stickerView.setChangeSticker(new StickerView.ChangeSticker() {

                    @Override
                    public void change(Sticker sticker) {

                        if (sticker instanceof TextSticker) {
                            TextSticker textSticker = (TextSticker) sticker;
                            textSticker.setShader(null);
                            textSticker.setShadowLayer(stickerShadowRadius, stickerAngleX, stickerAngleY,
                                    stickerShadowColor);
                            textSticker.layoutText();

                            stickerView.setLocked(false);
                        }
                    }
                });
            }
        });

        // SHADOW

        rightShadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Scales progress by screenWidth/540. On a 540-wide screen progress 20 gives 5 and
                // progress 6 gives 1.5, which falls to the floor of 1.6; on a 1080-wide screen
                // progress 20 gives 10 and the floor is 3.2.
                float shadowSize = (float) progress / 4f * (screenWidth / 540f);
                if (shadowSize <= 1.6f)    // minimum shadow size
                {
                    // The floor is scaled by screen width as well, so the smallest shadow keeps
                    // the same relative size.
                    shadowView.setShadowSize((1.6f * screenWidth / 540f));
                } else {
                    shadowView.setShadowSize(shadowSize);
                }
                // Keeps the left-shadow bar at the same position. Its listener sets this bar back
                // to the same value, and setProgress with an unchanged value does not notify
                // again, so the round trip stops there.
                shadowSeekBar.setProgress(progress);
                // Both labels are updated, so each bar shows the shared value whichever one moved.
                textShadow.setText(progress + "");
                textRightShadow.setText(progress + "");
            }
        });

        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same scaling and floor as the right-shadow bar, so both bars give the same
                // shadow size for a given progress.
                float shadowSize = (float) progress / 4f * (screenWidth / 540f);
                if (shadowSize <= 1.6f)    // minimum shadow size
                {
                    shadowView.setShadowSize((1.6f * screenWidth / 540f));
                } else {
                    shadowView.setShadowSize(shadowSize);
                }
                // Mirrors the right-shadow bar, so switching between shadow1 and shadow2 keeps the
                // chosen size.
                rightShadowSeekBar.setProgress(progress);
                textShadow.setText(progress + "");
                textRightShadow.setText(progress + "");
            }
        });

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Only case 1 exists, so fades started by other panels do nothing here unless
                // the shadow button has just set pendingPanelAnim to 1.
                switch (pendingPanelAnim) {

                    case 1:

                        // Reset before the bars change, so the next fade from another path does
                        // not repeat this swap.
                        pendingPanelAnim = 0;

                        // Shows the shadow bar only if hidden and hides the main bar only if
                        // shown, as in case 1.
                        if (buttonsLayout.getVisibility() == View.INVISIBLE) {

                            buttonsLayout.setVisibility(View.VISIBLE);
                            buttonsLayout.startAnimation(slideUpAnim);
                        }

                        if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                            mainComponentsLayout.setVisibility(View.INVISIBLE);
                            mainComponentsLayout.startAnimation(slideDownAnim);
                        }
                        break;
                }
            }
        });

        stickerView.setEditInterface(new StickerView.EditInterface() {

            @Override
            public void onEdit(boolean isEditMode, Sticker sticker) {

                // Only edit mode switches bars. The TextSticker check comes first, then
                // BitmapSticker. For any other sticker the main bar is shown only while the view holds at least one sticker.
                if (isEditMode) {

                    // A text sticker brings up the text bar, so the font, color and shadow
                    // controls act on the sticker just selected.
                    if (sticker instanceof TextSticker) {

                        showTextPanel();
                    } else if (sticker instanceof BitmapSticker) {

                        // A bitmap sticker brings up the sticker bar with its list, opacity and
                        // color panels.
                        showStickerPanel();
                    } else if (stickerView.getStickerCount() != 0) {

                        showMainPanel();
                    }
                }
            }
        });

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Width grows linearly from a floor of 0.1 scaled by screenWidth/540. On 540 wide,
                // progress 0 gives 0.1 and 100 gives 10.0; on 1080 wide, progress 50 gives 4.95*2
                // + 0.2 = 10.1.
                float strokeWidth = progress * 9.9f / 100f * (screenWidth / 540f) + 0.1f * screenWidth / 540f;

                // The label shows raw progress, not the width in pixels.
                shadowView.setStrokeWidth(strokeWidth);
                strokeValueText.setText(progress + "");
            }

        });

    }

    /**
     * Reached from the text save button (case 24). Hides the first visible text sub-panel,
     * checking the font list, then the color panel, then the shadow panel, and swaps the text bar
     * for the main bar.
     */
    private void closeTextPanels() {

        // The selection is cleared first, so no text sticker stays selected once the main bar is
        // back.
        stickerView.clearSelection();

        if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

            fontsRecyclerView.setVisibility(View.INVISIBLE);
            // Uses fadeInAnim, whose end listener acts only when pendingPanelAnim is 1, so this
            // fade just animates.
            fontsRecyclerView.startAnimation(fadeInAnim);

            textMainButtonsLayout.setVisibility(View.INVISIBLE);
            textMainButtonsLayout.startAnimation(slideDownAnim);

            mainComponentsLayout.setVisibility(View.VISIBLE);
            mainComponentsLayout.startAnimation(slideUpAnim);

        } else if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

            colorOpacityLayout.setVisibility(View.INVISIBLE);
            colorOpacityLayout.startAnimation(fadeInAnim);

            textMainButtonsLayout.setVisibility(View.INVISIBLE);
            textMainButtonsLayout.startAnimation(slideDownAnim);

            mainComponentsLayout.setVisibility(View.VISIBLE);
            mainComponentsLayout.startAnimation(slideUpAnim);

        } else if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

            textShadowParentLayout.setVisibility(View.INVISIBLE);
            textShadowParentLayout.startAnimation(fadeInAnim);

            textMainButtonsLayout.setVisibility(View.INVISIBLE);
            textMainButtonsLayout.startAnimation(slideDownAnim);

            mainComponentsLayout.setVisibility(View.VISIBLE);
            mainComponentsLayout.startAnimation(slideUpAnim);

        } else {
            // With no sub-panel open, only the two bars are swapped.
            textMainButtonsLayout.setVisibility(View.INVISIBLE);
            textMainButtonsLayout.startAnimation(slideDownAnim);

            mainComponentsLayout.setVisibility(View.VISIBLE);
            mainComponentsLayout.startAnimation(slideUpAnim);
        }
    }

    /**
     * Called when a selected sticker is neither text nor bitmap. Finds which bar is on screen,
     * closes its first visible sub-panel by sliding it left and the bar right, then slides the
     * main bar up. If the main bar is already showing, or none of the three bars is, nothing
     * changes.
     */
    private void showMainPanel() {

        if (mainComponentsLayout.getVisibility() != View.VISIBLE) {

            // The shadow bar's panels are checked in order: stroke, left shadow, right shadow.
            if (buttonsLayout.getVisibility() == View.VISIBLE) {

                if (strokeLayout.getVisibility() == View.VISIBLE) {

                    strokeLayout.setVisibility(View.INVISIBLE);
                    strokeLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else if (seekbarLayout.getVisibility() == View.VISIBLE) {

                    seekbarLayout.setVisibility(View.INVISIBLE);
                    seekbarLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                    seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                    seekbarLayoutRightShadow.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                }else {

                    // No shadow panel was open, so the bar slides down instead of right.
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideDownAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                }
            } else if (textMainButtonsLayout.getVisibility() == View.VISIBLE) {

                // The text bar's panels are checked in order: fonts, color, shadow.
                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                    fontsRecyclerView.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                    colorOpacityLayout.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);

                } else if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

                    textShadowParentLayout.setVisibility(View.INVISIBLE);
                    textShadowParentLayout.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else {

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideDownAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                }
            } else if (stickerButtonsLayout.getVisibility() == View.VISIBLE) {

                // The sticker bar's panels are checked in order: color, opacity, sticker list.
                if (stickerColorLayout.getVisibility() == View.VISIBLE) {

                    stickerColorLayout.setVisibility(View.INVISIBLE);
                    stickerColorLayout.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    stickerOpacityLayout.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);

                } else if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

                    stickersRecyclerView.setVisibility(View.INVISIBLE);
                    stickersRecyclerView.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                } else {

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideDownAnim);

                    mainComponentsLayout.setVisibility(View.VISIBLE);
                    mainComponentsLayout.startAnimation(slideUpAnim);
                }
            }
        }
    }

    /**
     * Called when a bitmap sticker is selected. Works like showMainPanel but brings up the sticker
     * bar; coming from the main bar it also closes the saturation panel if open.
     */
    private void showStickerPanel() {

        // Already showing the sticker bar means nothing to do, so repeated selections do not
        // replay the slide.
        if (stickerButtonsLayout.getVisibility() != View.VISIBLE) {

            if (buttonsLayout.getVisibility() == View.VISIBLE) {

                if (strokeLayout.getVisibility() == View.VISIBLE) {

                    strokeLayout.setVisibility(View.INVISIBLE);
                    strokeLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);

                }else if (seekbarLayout.getVisibility() == View.VISIBLE) {

                    seekbarLayout.setVisibility(View.INVISIBLE);
                    seekbarLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);

                } else if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                    seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                    seekbarLayoutRightShadow.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);

                } else {

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideDownAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                }
            } else if (textMainButtonsLayout.getVisibility() == View.VISIBLE) {

                if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

                    fontsRecyclerView.setVisibility(View.INVISIBLE);
                    fontsRecyclerView.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                } else if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

                    colorOpacityLayout.setVisibility(View.INVISIBLE);
                    colorOpacityLayout.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);

                } else if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

                    textShadowParentLayout.setVisibility(View.INVISIBLE);
                    textShadowParentLayout.startAnimation(slideLeftOutAnim);

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                } else {

                    textMainButtonsLayout.setVisibility(View.INVISIBLE);
                    textMainButtonsLayout.startAnimation(slideDownAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                }
            } else if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                // From the main bar, the only panel to close is saturation.
                if (saturationLayout.getVisibility() == View.VISIBLE) {

                    saturationLayout.setVisibility(View.INVISIBLE);
                    saturationLayout.startAnimation(slideLeftOutAnim);

                    mainComponentsLayout.setVisibility(View.INVISIBLE);
                    mainComponentsLayout.startAnimation(slideRightOutAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                } else {

                    mainComponentsLayout.setVisibility(View.INVISIBLE);
                    mainComponentsLayout.startAnimation(slideDownAnim);

                    stickerButtonsLayout.setVisibility(View.VISIBLE);
                    stickerButtonsLayout.startAnimation(slideUpAnim);
                }
            }
        }
    }

    /**
     * The sticker button's toggle. Leaving saturation or the main bar
     * opens the sticker bar, and when neither is showing the sticker bar is hidden. The last
     * branch assumes the sticker bar is the one on screen.
     */
    private void toggleStickerPanel() {

        // Order matters: saturation is checked before the main bar, so both the panel and the bar
        // are put away before the sticker bar slides up.
        if (saturationLayout.getVisibility() == View.VISIBLE) {

            saturationLayout.setVisibility(View.INVISIBLE);
            // fadeInAnim here fires its end listener, which brings up buttonsLayout only if the
            // shadow button has just set pendingPanelAnim.
            saturationLayout.startAnimation(fadeInAnim);

            // Hidden only when visible, so a main bar that is already hidden does not replay its
            // slide-down.
            if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                mainComponentsLayout.setVisibility(View.INVISIBLE);
                mainComponentsLayout.startAnimation(slideDownAnim);
            }
            stickerButtonsLayout.setVisibility(View.VISIBLE);
            stickerButtonsLayout.startAnimation(slideUpAnim);

        } else if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

            mainComponentsLayout.setVisibility(View.INVISIBLE);
            mainComponentsLayout.startAnimation(slideDownAnim);
            stickerButtonsLayout.setVisibility(View.VISIBLE);
            stickerButtonsLayout.startAnimation(slideUpAnim);
        } else {

            // Reached when neither saturation nor the main bar is visible; the sticker bar is
            // hidden with no other bar shown in its place.
            stickerButtonsLayout.setVisibility(View.INVISIBLE);
            stickerButtonsLayout.startAnimation(slideDownAnim);

        }
    }

    /**
     * Each case only stores an action code and starts an animation on the tapped button while
     * clearing the others; the end listeners above do the real work. Main and text-panel buttons
     * use shakeAnim, sticker-panel buttons and the text save button use pulseAnim.
     */
    @Override
    public void onClick(View v) {

        // Tapping a button again stores the same code and restarts its animation, so the toggle
        // runs again when that animation ends.
        switch (v.getId()) {

            case R.id.fontTextButton:

                // The code is set before the animation starts, because the end listener reads it.
                currentAction = 8;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                saveButton.clearAnimation();
                fontTextButton.startAnimation(shakeAnim);
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.colorTextButton:

                currentAction = 9;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                saveButton.clearAnimation();
                fontTextButton.clearAnimation();
                colorTextButton.startAnimation(shakeAnim);
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.shadowTextButton:

                currentAction = 10;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                saveButton.clearAnimation();
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.startAnimation(shakeAnim);
                saturationButton.clearAnimation();

                break;

            case R.id.saveTextButton:

                // Uses pulseAnim, so case 24 runs in the pulse listener even though this button
                // sits on the text bar.
                currentAction = 24;

                stickerIconsButton.clearAnimation();
                stickerOpacityButton.clearAnimation();
                stickerColorButton.clearAnimation();
                // Only the sticker-panel buttons are cleared here, as they share pulseAnim.
                saveTextButton.startAnimation(pulseAnim);

                break;

            case R.id.stickerButton:

                // Handled by toggleStickerPanel when the shake ends.
                currentAction = 3;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                saveButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                stickerButton.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.textButton:

                // The text dialog opens only after the shake ends.
                currentAction = 2;

                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                saveButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                textButton.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.saturation_button:

                // Saturation is a plain toggle, handled in case 11.
                currentAction = 11;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                saturationButton.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saveButton.clearAnimation();

                break;

            case R.id.shadowButton:

                // Handled in case 1, which may wait for the saturation fade through
                // pendingPanelAnim.
                currentAction = 1;

                textButton.clearAnimation();
                stickerButton.clearAnimation();
                saveButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                shadowButton.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.saveButton:

                // Saving starts when the shake ends, and shareImage requires this code to still be
                // 4 later.
                currentAction = 4;

                textButton.clearAnimation();
                shadowButton.clearAnimation();
                stickerButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                saveButton.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();

                break;

            case R.id.sticker_color_button:

                // Codes 21 to 23 belong to the pulse listener, not the shake listener.
                currentAction = 23;

                stickerIconsButton.clearAnimation();
                stickerOpacityButton.clearAnimation();
                stickerColorButton.startAnimation(pulseAnim);
                saveTextButton.clearAnimation();

                break;

            case R.id.sticker_opacity_button:

                currentAction = 22;

                stickerIconsButton.clearAnimation();
                stickerColorButton.clearAnimation();
                stickerOpacityButton.startAnimation(pulseAnim);
                saveTextButton.clearAnimation();

                break;

            case R.id.sticker_icons_button:

                currentAction = 21;

                stickerOpacityButton.clearAnimation();
                stickerColorButton.clearAnimation();
                stickerIconsButton.startAnimation(pulseAnim);
                saveTextButton.clearAnimation();

                break;

            case R.id.shadow1:

                // Codes 5 to 7 choose which shadow or stroke bar appears and call the matching
                // ShadowImageView method.
                currentAction = 5;

                textButton.clearAnimation();
                stickerButton.clearAnimation();
                saveButton.clearAnimation();
                shadowButton.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.clearAnimation();
                shadow1Button.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();
                break;

            case R.id.shadow2:

                currentAction = 6;

                textButton.clearAnimation();
                stickerButton.clearAnimation();
                saveButton.clearAnimation();
                shadowButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow3Button.clearAnimation();
                shadow2Button.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();
                break;

            case R.id.shadow3:

                currentAction = 7;

                textButton.clearAnimation();
                stickerButton.clearAnimation();
                saveButton.clearAnimation();
                shadowButton.clearAnimation();
                shadow1Button.clearAnimation();
                shadow2Button.clearAnimation();
                shadow3Button.startAnimation(shakeAnim);
                fontTextButton.clearAnimation();
                colorTextButton.clearAnimation();
                shadowTextButton.clearAnimation();
                saturationButton.clearAnimation();
                break;
        }
    }

    /**
     * STICKER
     */
    public void addSticker(final int resId) {

        // Decoding happens off the UI thread; the sticker is built and added in onPostExecute on
        // the UI thread.
        new AsyncTask<Void, Void, Void>() {

            // A field of the task object carries the decoded bitmap from doInBackground to
            // onPostExecute.
            Bitmap stickerBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loadingDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {


                // Decodes the full drawable at resource density; nothing downsamples it.
                stickerBitmap = BitmapFactory.decodeResource(getResources(), resId);


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                BitmapSticker sticker = new BitmapSticker(stickerBitmap);
                sticker.setColor(-1);
                // The same tag string is set on the sticker and passed to addSticker.
                sticker.setTag(stickerTag);

                // invalidate redraws the view so the new sticker shows at once.
                stickerView.addSticker(sticker, stickerTag);
                stickerView.invalidate();

                // Unlocked so the new sticker can be moved and edited straight away; the dialog
                // closes last.
                stickerView.setLocked(false);
                loadingDialog.dismiss();
            }
        }.execute();
    }
    /**
     * Tag given to every bitmap sticker; text stickers are added with the tag "text" instead.
     */
    public String stickerTag = "stickerSymbol";
    /**
     * TEXT BUTTONS
     */
    public void showTextPanel() {

        // Called when a text sticker is selected; does nothing if the text bar is already up.
        if (textMainButtonsLayout.getVisibility() != View.VISIBLE) {

            // Each source bar is checked in turn, shadow bar first, and its first visible
            // sub-panel is closed with the left/right slide pair.
            if (buttonsLayout.getVisibility() == View.VISIBLE) {

                if (strokeLayout.getVisibility() == View.VISIBLE) {

                    strokeLayout.setVisibility(View.INVISIBLE);
                    strokeLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                } else if (seekbarLayout.getVisibility() == View.VISIBLE) {

                    seekbarLayout.setVisibility(View.INVISIBLE);
                    seekbarLayout.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                }else if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

                    seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
                    seekbarLayoutRightShadow.startAnimation(slideLeftOutAnim);

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                } else {

                    buttonsLayout.setVisibility(View.INVISIBLE);
                    buttonsLayout.startAnimation(slideDownAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                }
            } else if (stickerButtonsLayout.getVisibility() == View.VISIBLE) {

                // From the sticker bar, the color, opacity and list panels are checked in that
                // order.
                if (stickerColorLayout.getVisibility() == View.VISIBLE) {

                    stickerColorLayout.setVisibility(View.INVISIBLE);
                    stickerColorLayout.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);

                } else if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    stickerOpacityLayout.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                } else if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

                    stickersRecyclerView.setVisibility(View.INVISIBLE);
                    stickersRecyclerView.startAnimation(slideLeftOutAnim);

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);

                } else {

                    stickerButtonsLayout.setVisibility(View.INVISIBLE);
                    stickerButtonsLayout.startAnimation(slideDownAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);

                }
            } else if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                // From the main bar, only the saturation panel can be open.
                if (saturationLayout.getVisibility() == View.VISIBLE) {

                    saturationLayout.setVisibility(View.INVISIBLE);
                    saturationLayout.startAnimation(slideLeftOutAnim);

                    mainComponentsLayout.setVisibility(View.INVISIBLE);
                    mainComponentsLayout.startAnimation(slideRightOutAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                } else {

                    mainComponentsLayout.setVisibility(View.INVISIBLE);
                    mainComponentsLayout.startAnimation(slideDownAnim);

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);

                }
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The null check covers a call made before the views are bound.
        if (stickerView != null) {

            // Re-enables and unlocks the sticker view each time the screen comes back, for example
            // from the share screen, since saveImage locks it before capturing.
            stickerView.setEnabled(true);
            stickerView.setLocked(false);
        }
    }

    /**
     * Set by saveBitmap on the background thread and read in onPostExecute on the UI thread, after
     * the background step has finished.
     */
    private String savedImagePath;
    /**
     * Set to true when a save starts. onBackPressed then finishes without the exit dialog, even if
     * the file write later fails.
     */
    private boolean imageSaved;

    /**
     * Captures secondParentLayout on the UI thread, writes it to storage in the background, then
     * shows an ad or the share screen.
     */
    private void saveImage() {

        new AsyncTask<Void, Void, Void>() {

            // The capture lives in the task object, so only this task writes it to disk.
            private Bitmap capturedBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the dialog created in onCreate's startup task.
                loadingDialog.show();

                // The selection is cleared and the view locked before the capture below.
                stickerView.clearSelection();
                stickerView.setLocked(true);
                imageSaved = true;

                // The view is captured here, on the UI thread. The copy has to be made while the
                // drawing cache is enabled, because disabling it discards the cached bitmap. A
                // background color of 0 keeps the cache's alpha, so uncovered areas stay
                // transparent in the PNG.
                secondParentLayout.setDrawingCacheEnabled(true);
                secondParentLayout.setDrawingCacheBackgroundColor(0);
                capturedBitmap = Bitmap.createBitmap(secondParentLayout.getDrawingCache());
                secondParentLayout.setDrawingCacheEnabled(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // File I/O runs off the UI thread; a failed write returns null.
                savedImagePath = saveBitmap(capturedBitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Sharing happens after the dialog is dismissed; shareImage reads savedImageFile,
                // which saveBitmap set in the background step. A failed write leaves
                // savedImagePath null and shares nothing.
                loadingDialog.dismiss();
                // The dialog is gone before any ad or share screen appears.
                if (savedImagePath != null) showAdThenShare();
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Builds a small dialog with a text field. OK adds a white text sticker and switches to the
     * text bar with the font list; Cancel closes the dialog after a short delay.
     */
    private void showTextInputDialog() {

        // Dialog for entering a new text sticker

        final Dialog dialog = new Dialog(this);
        // The title is removed before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_text_dialog);

        final TextView cancelView = (TextView) dialog.findViewById(R.id.cancel1);
        final TextView okView = (TextView) dialog.findViewById(R.id.ok1);

        final EditText editText = (EditText) dialog.findViewById(R.id.ediText);

        dialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);

        // Tapping outside closes the dialog without adding text.
        dialog.setCanceledOnTouchOutside(true);

        ColorDrawable background = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(background);

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the selection first means no other sticker stays selected when the new
                // text sticker is added.
                stickerView.clearSelection();
                // Empty input adds no sticker, but the code below still closes the dialog and
                // switches to the text bar.
                if (editText.getText().toString() != null && !editText.getText().toString().isEmpty()) {

                    TextSticker textSticker = new TextSticker(ShadowActivity.this);
                    textSticker.setText(editText.getText().toString());
                    // Laid out first, then colored white before it is added.
                    textSticker.layoutText();
                    textSticker.setTextColor(Color.WHITE);
                    // Borders are turned on when a text sticker is added.
                    stickerView.setShowBorder(true);
                    stickerView.addSticker(textSticker, "text");
                    stickerView.setLocked(false);
                }

                dialog.dismiss();
                dialog.cancel();

                // Uses fadeInAnim, which makes no bar changes because pendingPanelAnim is not 1 on
                // this path.
                if (saturationLayout.getVisibility() == View.VISIBLE) {

                    saturationLayout.setVisibility(View.INVISIBLE);
                    saturationLayout.startAnimation(fadeInAnim);

                }
                // Bars change only when needed, so a text bar that is already showing does not
                // slide again.
                if (textMainButtonsLayout.getVisibility() == View.INVISIBLE) {

                    textMainButtonsLayout.setVisibility(View.VISIBLE);
                    textMainButtonsLayout.startAnimation(slideUpAnim);
                }
                if (mainComponentsLayout.getVisibility() == View.VISIBLE) {

                    mainComponentsLayout.setVisibility(View.INVISIBLE);
                    mainComponentsLayout.startAnimation(slideDownAnim);
                }

                // show the fonts list after a short delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // The Handler is created on the UI thread, so this runs there 400 ms later
                        // and shows the fonts only if they are still hidden.
                        if (fontsRecyclerView.getVisibility() == View.INVISIBLE) {

                            fontsRecyclerView.setVisibility(View.VISIBLE);
                            fontsRecyclerView.startAnimation(slideUpAnim);

                        }
                    }
                }, 400);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes 200 ms after the tap.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        dialog.dismiss();
                        dialog.cancel();

                    }
                }, 200);

            }
        });

        // Nothing happens to the bars until OK is tapped.
        dialog.show();
    }


    /**
     * Back Button
     */

    @Override
    public void onBackPressed() {

        // Closes exactly one layer per press, innermost first: sticker sub-panels, the sticker
        // bar, saturation, text sub-panels, the text bar, shadow panels, then the shadow bar. Only
        // when nothing is open does it leave or ask.
        if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {

            stickerOpacityLayout.setVisibility(View.INVISIBLE);
            stickerOpacityLayout.startAnimation(slideDownAnim);
        } else if (stickerColorLayout.getVisibility() == View.VISIBLE) {

            stickerColorLayout.setVisibility(View.INVISIBLE);
            stickerColorLayout.startAnimation(slideDownAnim);
        }else if (stickersRecyclerView.getVisibility() == View.VISIBLE) {

            stickersRecyclerView.setVisibility(View.INVISIBLE);
            stickersRecyclerView.startAnimation(slideDownAnim);
        } else if (stickerButtonsLayout.getVisibility() == View.VISIBLE) {

            // Hiding a bar also brings back the main bar if it is hidden, so a bottom bar is
            // always left on screen.
            stickerButtonsLayout.setVisibility(View.INVISIBLE);
            stickerButtonsLayout.startAnimation(slideDownAnim);

            if (mainComponentsLayout.getVisibility() == View.INVISIBLE) {

                mainComponentsLayout.setVisibility(View.VISIBLE);
                mainComponentsLayout.startAnimation(slideUpAnim);
            }
        } else if (saturationLayout.getVisibility() == View.VISIBLE) {

            // The main bar stays as it is; only the saturation panel goes.
            saturationLayout.setVisibility(View.INVISIBLE);
            saturationLayout.startAnimation(slideDownAnim);

        } else if (textShadowParentLayout.getVisibility() == View.VISIBLE) {

            textShadowParentLayout.setVisibility(View.INVISIBLE);
            textShadowParentLayout.startAnimation(slideDownAnim);
        } else if (colorOpacityLayout.getVisibility() == View.VISIBLE) {

            colorOpacityLayout.setVisibility(View.INVISIBLE);
            colorOpacityLayout.startAnimation(slideDownAnim);
        } else if (fontsRecyclerView.getVisibility() == View.VISIBLE) {

            fontsRecyclerView.setVisibility(View.INVISIBLE);
            fontsRecyclerView.startAnimation(slideDownAnim);
        } else if (textMainButtonsLayout.getVisibility() == View.VISIBLE) {

            // Hiding the text bar restores the main bar and clears the selection, so the text
            // sticker is no longer selected.
            textMainButtonsLayout.setVisibility(View.INVISIBLE);
            textMainButtonsLayout.startAnimation(slideDownAnim);

            if (mainComponentsLayout.getVisibility() == View.INVISIBLE) {

                mainComponentsLayout.setVisibility(View.VISIBLE);
                mainComponentsLayout.startAnimation(slideUpAnim);
                stickerView.clearSelection();
            }
        } else if (strokeLayout.getVisibility() == View.VISIBLE) {

            strokeLayout.setVisibility(View.INVISIBLE);
            strokeLayout.startAnimation(slideDownAnim);
        } else if (seekbarLayout.getVisibility() == View.VISIBLE) {

            seekbarLayout.setVisibility(View.INVISIBLE);
            seekbarLayout.startAnimation(slideDownAnim);
        } else if (seekbarLayoutRightShadow.getVisibility() == View.VISIBLE) {

            seekbarLayoutRightShadow.setVisibility(View.INVISIBLE);
            seekbarLayoutRightShadow.startAnimation(slideDownAnim);
        } else if (buttonsLayout.getVisibility() == View.VISIBLE) {

            // Same rule for the shadow bar: the main bar comes back and the selection is cleared.
            buttonsLayout.setVisibility(View.INVISIBLE);
            buttonsLayout.startAnimation(slideDownAnim);

            if (mainComponentsLayout.getVisibility() == View.INVISIBLE) {

                mainComponentsLayout.setVisibility(View.VISIBLE);
                mainComponentsLayout.startAnimation(slideUpAnim);
                stickerView.clearSelection();
            }
        } else {

            // Before any save attempt the exit dialog asks to confirm; after one the screen just
            // closes.
            if (imageSaved == false) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * On Item Selected (click) the fonts from the recycler view
     */
    @Override
    public void onItemClick(Vector<View> vecTextViews, View view, final int clickPos) {
        // Every font cell's animation is cleared, so only the tapped cell pulses below.
        for (int i = 0; i < vecTextViews.size(); i++) {
            TextView textView = (TextView) vecTextViews.get(i).findViewById(R.id.text);
            ((RelativeLayout) vecTextViews.get(i)).clearAnimation();
        }
        // 99 has no case in the pulse listener, so the pulse on the cell ends without changing any
        // panel.
        currentAction = 99;
        ((RelativeLayout) view).startAnimation(pulseAnim);
        // Acts only on text stickers; the index is captured as final, so the callback loads the
        // font for this tap.
        stickerView.setChangeSticker(new StickerView.ChangeSticker() {
            @Override
            public void change(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    // A new Typeface is created from the asset each time the callback runs.
                    textSticker.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[clickPos]));
                    textSticker.layoutText();
                    stickerView.setLocked(false);
                }
            }
        });

    }

    /**
     * Set by saveBitmap; savedImageFile is read again by shareImage to build the share URI.
     */
    private File appGalleryDir;
    private File savedImageFile;

    /**
     * Writes the bitmap as a PNG under an appgallery folder, then asks the media scanner to index
     * it. Returns the file's path, or null if the write fails.
     */
    private String saveBitmap(Bitmap bitmap) {

        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        File storageDir = isSDPresent ? Environment.getExternalStorageDirectory() : getFilesDir();

        // The same folder is used under either root, and mkdirs creates missing parent folders.
        appGalleryDir = new File(storageDir.getAbsolutePath() + "/appgallery/");
        appGalleryDir.mkdirs();
        // Names are random from 0 to 9999; a name that is already taken is drawn again, so an
        // earlier save is never replaced.
        do {
            // A name like appgallery-4821.png; a new Random is made on each draw.
            String fileName = "appgallery-" + new Random().nextInt(10000) + ".png";
            savedImageFile = new File(appGalleryDir, fileName);
        } while (savedImageFile.exists());

        // The stream is closed even when compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(savedImageFile)) {

            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            // On any failure the trace is printed and null is returned; savedImageFile still names
            // the file that was not written.
            e.printStackTrace();
            return null;
        }

        // Tell the media scanner about the new file so that it is immediately available
        // to the user.
        MediaScannerConnection.scanFile(this, new String[]{savedImageFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    // The scan result is not used; the file is returned before the scan finishes.
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

        // The path is absolute, because the folder was built from an absolute path.
        return savedImageFile.toString();
    }

    /**
     * Shares the saved image, showing the interstitial from StartActivity first when the
     * launch-count and timer rules allow it and the ad is loaded.
     */
    private void showAdThenShare() {


        // Interstitial Ad
        if (StartActivity.interstitialAd != null) {
            // When this listener's onAdClosed() runs, it increments launchCount, restarts the timer,
            // requests the next ad and then shares. In the ad path, sharing happens only from
            // here.
            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                    // Counting the shown ad here makes the next save skip the ad until
                    // StartActivity.timerExpired is true.
                    StartActivity.launchCount++;
                    StartActivity.timer.start();

                    // The next ad is requested right away, so it may be loaded by the next save;
                    // the device id from resources is registered as a test device.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id))
                            .build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    // Sharing comes after the ad request, once the user has closed the ad.
                    shareImage();
                }
            });
        }

        // The ad path is taken when timerExpired is false and launchCount is 0, or timerExpired is
        // true and launchCount is above 0. For example, right after the first ad launchCount is 1;
        // until timerExpired becomes true, saves share directly.
        if ((StartActivity.timerExpired == false && StartActivity.launchCount == 0)
                || (StartActivity.timerExpired == true && StartActivity.launchCount > 0)) {

            // With no interstitial at all, it shares at once, as when the ad is not loaded.
            if (StartActivity.interstitialAd != null) {

                if (StartActivity.interstitialAd.isLoaded()) {

                    // Sharing is left to onAdClosed of the listener set above, so it waits for the
                    // ad to close.
                    StartActivity.interstitialAd.show();
                } else {

                    shareImage();
                }
            } else {

                shareImage();
            }
        } else {

            // Outside the ad window the image is shared at once.
            shareImage();
        }
    }
    /**
     * Opens GalleryShare2 with a URI for savedImageFile, but only while currentAction is 4; any
     * other code does nothing.
     */
    private void shareImage() {

        switch (currentAction) {
            case 4:
                Intent intent = new Intent(getApplicationContext(), GalleryShare2.class);
                Uri imageUri;
                // On API levels above 22 a content URI from FileProvider is used, with an
                // authority that must match the provider declared for the app; older levels use a
                // plain file URI.
                if (Build.VERSION.SDK_INT > 22) {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(),
                            "com.sytenia.DropShadowPhotoEditor.fileprovider", savedImageFile);
                } else {
                    imageUri = Uri.fromFile(savedImageFile);
                }
                // Lists the activities that answer this intent and grants each one read and write
                // access to the URI.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities
                        (intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The URI travels as a string extra; the share screen has to parse it back into a
                // Uri.
                intent.putExtra("share_path", imageUri.toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Fills an app-install native ad view: binds each asset view, sets text and images, and hides
     * price and rating when the ad has none. Relies on showExitDialog having set adAttributionText
     * and adLoadText first.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The views must be registered with the ad view before the ad is attached by setNativeAd
        // below.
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
        // Only the first image is shown; with no images the view keeps whatever the layout gives
        // it.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price hides the view but keeps its space, since INVISIBLE is used.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        // The rating is shown only when the ad has one, as a float on the RatingBar.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after all views are filled, which attaches this ad to the view.
        adView.setNativeAd(nativeAppInstallAd);

        // Make sure the attribution is shown.
        adAttributionText.setVisibility(View.VISIBLE);
        // The loading text is removed once an ad is on screen.
        adLoadText.setVisibility(View.GONE);
    }

    /**
     * Fills a content native ad view like populateAppInstallAd, with a logo and advertiser in
     * place of icon, price and rating.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {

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
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // The logo is optional; without one its view is hidden but keeps its space.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Attached after the assets are set, as in the app-install case.
        adView.setNativeAd(nativeContentAd);

        // Make sure the attribution is shown.
        adAttributionText.setVisibility(View.VISIBLE);
        // Shares the attribution and loading views with the app-install path, both taken from the
        // latest exit dialog.
        adLoadText.setVisibility(View.GONE);
    }

    /**
     * Exit confirmation dialog with a native ad
     */

    private TextView adAttributionText;

    /**
     * These are reassigned from each new exit dialog; the ad callbacks read them when an ad loads,
     * so they always refer to the most recent dialog.
     */
    private TextView adLoadText;

    /**
     * The slot that receives the inflated ad view; its old content is removed before each ad is
     * added.
     */
    private FrameLayout adPlaceholder;

    /**
     * Hidden together with the ad slot when there is no network.
     */
    private RelativeLayout halfAdLayout;

    /**
     * Builds a full-screen confirmation dialog, starts loading a native ad into it, and closes the
     * activity only when Exit is tapped.
     */
    private void showExitDialog() {

        // A full-screen theme with no title, so the dialog covers the whole screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog3);

        final TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
        final TextView exitView = (TextView) dialog.findViewById(R.id.exit);
        TextView upperText = (TextView) dialog.findViewById(R.id.upper_textview);

        // The only view here that gets the dialog typeface.
        upperText.setTypeface(dialogTypeface);
        dialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);

        // Tapping outside cancels the dialog and leaves the activity open.
        dialog.setCanceledOnTouchOutside(true);

        ColorDrawable background = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(background);

        // These fields are set before the ad loader is built, because its callbacks call the
        // populate methods, which use them.
        adAttributionText = (TextView) dialog.findViewById(R.id.adattrid);
        adLoadText = (TextView) dialog.findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) dialog.findViewById(R.id.fl_adplaceholder);
        halfAdLayout = (RelativeLayout) dialog.findViewById(R.id.half_ad);

        // Native ad loader
        AdLoader.Builder builder = new AdLoader.Builder(ShadowActivity.this,
                getString(R.string.admob_content_unit_id));

        // Accepts either ad format; whichever arrives replaces the placeholder's content with a
        // freshly inflated view.
        builder.forAppInstallAd(
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                        // Inflated with no parent, then added to the placeholder once it is
                        // filled.
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(
                                        R.layout.ad_app_install, null);
                        populateAppInstallAd(appInstallAd, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {

                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(
                                        R.layout.ad_content, null);
                        populateContentAd(ad, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                });

        // A failed load does nothing, so the loading text stays visible if the network was up.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        // The request is sent before the connectivity check below, which only changes which views
        // are visible.
        builder.withAdListener(adListener).build()
                .loadAd(new AdRequest.Builder().build());

        // Without an active or connecting network every ad area is removed; otherwise the loading
        // text shows until an ad fills the slot.
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            adLoadText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
            halfAdLayout.setVisibility(View.GONE);
        } else {
            adLoadText.setVisibility(View.VISIBLE);

        }

        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The pressed button is highlighted, and the activity finishes 200 ms later.
                exitView.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                cancelView.setBackgroundColor(Color.parseColor("#876b6e69"));

                // Cancel and dismiss both run before finish, so the dialog is closed when the
                // activity ends.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        dialog.cancel();
                        dialog.dismiss();
                        ShadowActivity.this.finish();
                    }
                }, 200);

            }
        });

        // Cancel swaps the highlight and only closes the dialog, leaving the editor open.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cancelView.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                exitView.setBackgroundColor(Color.parseColor("#876b6e69"));

                // Same 200 ms delay as Exit, so the highlight is visible before the dialog closes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, 200);
            }
        });

        // The ad keeps loading after show; if it arrives later it fills the slot while the dialog
        // is open.
        dialog.show();
    }

    /**
     * Sticker drawables
     */

    int[] stickerResIds = {
            R.drawable.ss1,
            R.drawable.ss2,
            R.drawable.ss3,
            R.drawable.ss4,
            R.drawable.ss5,
            R.drawable.ss6,
            R.drawable.ss7,
            R.drawable.ss8,
            R.drawable.ss9,
            R.drawable.ss10,
            R.drawable.ss11,
            R.drawable.ss12,
            R.drawable.ss13,
            R.drawable.ss14,
            R.drawable.ss15,
            R.drawable.ss16,
            R.drawable.ss17,
            R.drawable.ss18,
            R.drawable.ss19,
            R.drawable.ss20,
            R.drawable.ss21,
            R.drawable.ss22,
            R.drawable.ss23,
            R.drawable.ss24,
            R.drawable.ss25,
            R.drawable.ss26,
            R.drawable.ss27,
            R.drawable.ss28,
            R.drawable.ss29,
            R.drawable.ss30,
            R.drawable.ss31,
            R.drawable.ss32,
            R.drawable.ss33,
            R.drawable.ss34,
            R.drawable.ss35,
            R.drawable.ss36,
            R.drawable.ss37,
            R.drawable.ss38,
            R.drawable.ss39,
            R.drawable.ss40,
    };

}
