/*
 * Runs the home screen: six icons, a native ad, and the flow that gets a picture and opens an
 * editor. A tap stores a code in selectedAction and plays a scale animation. When that animation
 * ends, its listener acts on the code: it opens the gallery-or-camera dialog, shows the shared
 * interstitial before a screen, or opens a store page. Picked or captured images go to CropImageBg
 * under request 102, and the cropped bitmap is read from its static field before the shadow or
 * icon screen starts. Native ads load the same way for the main layout and for each source dialog.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.DropDownShadow.ShadowActivity;
import com.sytenia.DropShadowPhotoEditor.IconImage.IconcAtivity;
import com.sytenia.DropShadowPhotoEditor.ShadowFrames.Activity1;
import com.sytenia.DropShadowPhotoEditor.appgallery.AppGallery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both animations come from the same scale_up resource but are separate instances, so each
     * carries its own end listener. imageAnimation serves the three editing icons and
     * menuAnimation the other three.
     */
    private Animation menuAnimation, imageAnimation;
    private ImageView dropShadowImage, frameShadowImage, iconShadowImage, creationsImage, moreImage, shareImage;
    private TextView dropShadowText, frameShadowText, iconShadowText, creationsText, moreText, shareText;
    /**
     * Code of the last tapped icon: 1 drop_shadow_image, 2 frame_shaow_image, 3 icon_shadow_image,
     * 4 creations, 5 more_image, 6 share_image. It is read when the animation ends, read again
     * after cropping to pick the editor, and reset to 0 once an editor opens.
     */
    private int selectedAction;
    /**
     * Copy of CropImageBg.croppedBitmap, taken when the crop result arrives.
     */
    private Bitmap croppedBitmap;
    /**
     * Camera output URI; set just before the capture intent starts and checked for null when
     * request 100 returns.
     */
    private Uri photoUri;
    /**
     * Target file for the camera; the crop screen receives this file's path, not the URI.
     */
    private File cameraFile;
    private Typeface mainFont, dialogFont;
    /**
     * Views of the dialog that opened last. They are reassigned on every showSourceDialog call,
     * and the dialog ad callbacks read them when they fire.
     */
    private TextView dialogAdAttribution, dialogAdLoading;
    private FrameLayout dialogAdPlaceholder;
    private RelativeLayout dialogHalfAd;

    /**
     * Ad views of the main layout, bound in loadNativeAds and updated by populateAppInstallAd and
     * populateContentAd.
     */
    FrameLayout adPlaceholder;
    TextView adAttribution, adLoading;

    /**
     * Container that is hidden when AdUtils.shouldShowAds returns false.
     */
    RelativeLayout halfAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Runs after setContentView because it looks up the ad views in that layout.
        loadNativeAds();

        halfAd = findViewById(R.id.half_ad);

        // The ad is still requested by loadNativeAds above; this only hides the container.
        if(!AdUtils.shouldShowAds(getApplicationContext()))
        {
            halfAd.setVisibility(View.GONE);
        }

        imageAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        menuAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        // Both fonts read the same asset; dialogFont styles the dialog prompt and mainFont the six
        // labels.
        dialogFont=Typeface.createFromAsset(getAssets(), "lvnm.ttf");
        mainFont = Typeface.createFromAsset(getAssets(),"lvnm.ttf");

        //Image Resources Initialization
        dropShadowImage = findViewById(R.id.drop_shadow_image);
        frameShadowImage = findViewById(R.id.frame_shaow_image);
        iconShadowImage = findViewById(R.id.icon_shadow_image);
        creationsImage = findViewById(R.id.creations);
        moreImage = findViewById(R.id.more_image);
        shareImage = findViewById(R.id.share_image);

        //Text View Resources Initialization
        dropShadowText = findViewById(R.id.drop_shadow_text);
        frameShadowText = findViewById(R.id.frame_shaow_text);
        iconShadowText = findViewById(R.id.icon_shadow_text);
        creationsText = findViewById(R.id.creations_text);
        moreText = findViewById(R.id.more_text);
        shareText = findViewById(R.id.share_text);

        dropShadowText.setTypeface(mainFont);
        frameShadowText.setTypeface(mainFont);
        iconShadowText.setTypeface(mainFont);
        creationsText.setTypeface(mainFont);
        moreText.setTypeface(mainFont);
        shareText.setTypeface(mainFont);

        // All six icons share onClick, which dispatches on the view id.
        dropShadowImage.setOnClickListener(this);
        frameShadowImage.setOnClickListener(this);
        iconShadowImage.setOnClickListener(this);
        creationsImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        menuAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Code 4 goes through the interstitial gate and reaches AppGallery via
                // openSelectedScreen; code 5 hands a store page to whatever app handles the link.
                switch (selectedAction) {

                    case 4:
                        showInterstitialAd();
                        break;

                    case 5:
                        Intent appIntent = new Intent(Intent.ACTION_VIEW);
                        appIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en"));
                        startActivity(appIntent);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Codes 1 and 3 need a source image, so both open the chooser dialog; code 2 goes
                // through the interstitial to the frames screen.
                switch (selectedAction) {
                    case 1:
                        showSourceDialog();
                        break;
                    case 2:
                        showInterstitialAd();
                        break;
                    case 3:
                        showSourceDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    @SuppressLint("ClickableViewAccessibility")
    private void showSourceDialog() {
        // A new full-screen dialog is built on every call, and its window background is replaced
        // by the transparent drawable below.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog);
        ImageView gallery = (ImageView) dialog.findViewById(R.id.gallery);
        ImageView camera = (ImageView) dialog.findViewById(R.id.camera);

        final LinearLayout galleryLayout = dialog.findViewById(R.id.gallery_layout);
        final LinearLayout cameraLayout = dialog.findViewById(R.id.camera_layout);
        ColorDrawable transparentBackground = new ColorDrawable(Color.parseColor("#00202920"));
        dialog.getWindow().setBackgroundDrawable(transparentBackground);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Tapping outside closes the dialog without picking a source.
        dialog.setCanceledOnTouchOutside(true);
        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        // The two rows slide in from opposite sides as the dialog opens.
        galleryLayout.startAnimation(slideIn);
        cameraLayout.startAnimation(slideOut);


        // These lookups overwrite the fields from any earlier dialog, so ad callbacks still
        // pending from that dialog will update this one instead.
        dialogAdAttribution = dialog.findViewById(R.id.adattrid);
        dialogAdLoading = dialog.findViewById(R.id.adload);

        TextView chooseSourceText=(TextView)dialog.findViewById(R.id.txt_dia);
        chooseSourceText.setTypeface(dialogFont);

        dialogAdPlaceholder = dialog.findViewById(R.id.fl_adplaceholder);
        dialogHalfAd = dialog.findViewById(R.id.half_ad);

        // Proceed with the ad setup.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id));

        // Whichever native format arrives is inflated, filled, and replaces anything already in
        // the placeholder.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateDialogAppInstallAd(appInstallAd, adView);
                dialogAdPlaceholder.removeAllViews();
                dialogAdPlaceholder.addView(adView);
            }
        })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content, null);
                        populateDialogContentAd(contentAd, adView);
                        dialogAdPlaceholder.removeAllViews();
                        dialogAdPlaceholder.addView(adView);
                    }
                });


        // Load failures are ignored, so the loading label keeps whatever visibility the
        // connectivity check below gave it.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        // Start loading the ad
        adLoader.loadAd(new AdRequest.Builder().build());
        // Check if device is connected to Internet
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // Device has Internet connection
            dialogAdLoading.setVisibility(View.VISIBLE);
        } else {
            // No Internet connection
            dialogAdLoading.setVisibility(View.GONE);
            dialogAdPlaceholder.setVisibility(View.GONE);
            dialogHalfAd.setVisibility(View.GONE);
        }

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"DefaultLocale", "MissingPermission"})
            public void onClick(View view) {
                // The tapped row and the other row get the two highlight colours, swapped in the
                // camera handler. Launching is posted 200 ms later so the change can be drawn
                // first.
                galleryLayout.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                cameraLayout.setBackgroundColor(Color.parseColor("#876b6e69"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent photoPickerIntent;
                        // Picks from the shared image collection; the result comes back to
                        // onActivityResult as request 101.
                        photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, 101);
                        // cancel already dismisses the dialog; dismiss then has nothing left to
                        // close.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, 200);
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"DefaultLocale", "MissingPermission"})
            public void onClick(View view) {
                galleryLayout.setBackgroundColor(Color.parseColor("#876b6e69"));
                cameraLayout.setBackgroundColor(Color.parseColor("#eb6b6e69"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent cameraPickerIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The same file name in the external storage root is used every time, so
                        // each capture overwrites the previous one.
                        cameraFile = new File(Environment.getExternalStorageDirectory(), "POST_IMAGE.jpg");
                        Uri photoUri;
                        // LOLLIPOP_MR1 is API 22, so API 23 and up get a content URI from the
                        // FileProvider authority while older versions pass a plain file URI. On
                        // API 24 and up, a file URI handed to another app throws, which the
                        // FileProvider branch avoids.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            photoUri = FileProvider.getUriForFile(getApplicationContext(), "com.sytenia.DropShadowPhotoEditor.fileprovider",cameraFile);
                        } else {
                            photoUri = Uri.fromFile(cameraFile);
                        }
                        // The local variable shadows the field; this line copies it to the field
                        // so the result handler can find it.
                        MainActivity.this.photoUri = photoUri;
                        // "output" is the standard output extra, which tells the camera app to
                        // write the full image to that URI.
                        cameraPickerIntent.putExtra("output", MainActivity.this.photoUri);
                        // The capture returns to onActivityResult as request 100.
                        startActivityForResult(cameraPickerIntent, 100);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, 200);
            }
        });
        dialog.show();
    }

    /**
     * Populates a {@link NativeAppInstallAdView} with the data from {@code appInstallAd}.
     */
    private void populateDialogAppInstallAd(NativeAppInstallAd appInstallAd,
                                          NativeAppInstallAdView adView) {
        // Locate the views that we want to put assets into
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // Each asset view is registered on the ad view before setNativeAd below links the ad to
        // it.
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // Set the asset views with their respective assets
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // Only the first image is shown; with no images, the image view keeps what the layout
        // gives it.
        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or rating hides its view with INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (appInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());

            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Finally, register the AdView and the NativeAppInstallAd with one another.
        adView.setNativeAd(appInstallAd);
        // Once an ad is filled, the attribution label appears and the loading label is hidden on
        // the latest dialog's views.
        dialogAdAttribution.setVisibility(View.VISIBLE);
        dialogAdLoading.setVisibility(View.GONE);
    }

    /**
     * Populates a {@link NativeContentAdView} with the data from
     * {@code contentAd}.
     */
    private void populateDialogContentAd(NativeContentAd contentAd,
                                       NativeContentAdView adView) {
        // Locate the views that we want to put assets into
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Set the asset views with their respective assets
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        NativeAd.Image logo = contentAd.getLogo();

        // As in the app-install case, only the first image is used.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional; without one its view is hidden but keeps its space.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally, register the AdView and the NativeContentAd with one another.
        adView.setNativeAd(contentAd);
        // Same label switch as the app-install case, applied to the dialog fields.
        dialogAdAttribution.setVisibility(View.VISIBLE);
        dialogAdLoading.setVisibility(View.GONE);
    }


    /**
     * Three request codes chain together. 100 (camera) and 101 (gallery) both lead to the crop
     * screen under 102, and 102 opens the editor that selectedAction names. Results other than
     * RESULT_OK, such as a cancelled picker, fall through and leave the user on this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 100:
                if (requestCode == 100 && resultCode == RESULT_OK) {
                    if (photoUri != null) {
                        // Tells content observers that the URI's content changed after the camera
                        // wrote to it.
                        getContentResolver().notifyChange(photoUri, null);
                        Intent cropIntent = new Intent(getApplicationContext(), CropImageBg.class);
                        // Both sources send the crop screen the same extras, differing only in the
                        // path under "jiji".
                        cropIntent.putExtra("jiji", cameraFile.toString());
                        cropIntent.putExtra("finishval", 0);
                        cropIntent.putExtra("scale", true);
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("extra",selectedAction);
                        startActivityForResult(cropIntent, 102);
                    }
                }
                break;

            case 101:
                if (resultCode == RESULT_OK) {
                    Cursor cursor = null;
                    try {
                        Uri selectedImage = intent.getData();
                        // "_data" is the media store's file-path column; the gallery URI is turned
                        // into a path because the crop screen takes a path.
                        String[] filePathColumn = {"_data"};
                        cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // Without a cursor the activity finishes, and the null check below then
                        // skips the crop step.
                        if (cursor == null) {
                            MainActivity.this.finish();
                        }
                        if (cursor != null) {
                            // Only the first row is read; a URI for a single image yields one row.
                            cursor.moveToFirst();
                            String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            cursor.close();
                            Intent cropIntent = new Intent(getApplicationContext(), CropImageBg.class);
                            cropIntent.putExtra("jiji", imagePath);
                            cropIntent.putExtra("finishval", 0);
                            cropIntent.putExtra("scale", true);
                            cropIntent.putExtra("aspectX", 1);
                            cropIntent.putExtra("aspectY", 1);
                            cropIntent.putExtra("extra",selectedAction);
                            startActivityForResult(cropIntent, 102);
                        }
                    } catch (Exception e) {
                        // Any failure while resolving the path is logged and told; the user stays
                        // on this screen.
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Error in Image", Toast.LENGTH_SHORT).show();
                        if (cursor != null)
                            cursor.close();
                    }
                }
                break;

            case 102:
                if (resultCode == RESULT_OK) {
                    // The crop screen passes its bitmap through a static field; this handler does
                    // not read the result intent.
                    croppedBitmap = CropImageBg.croppedBitmap;
                    // Action 1 opens ShadowActivity and action 3 opens IconcAtivity. The code is
                    // then reset to 0, so a later crop result with code 0 opens neither.
                    if (selectedAction == 1) {
                        startActivity(new Intent(MainActivity.this, ShadowActivity.class));
                        selectedAction = 0;
                    } else if (selectedAction == 3) {
                        startActivity(new Intent(MainActivity.this, IconcAtivity.class));
                        selectedAction = 0;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case records the action, animates the tapped icon and clears any animation still on
        // the others. The real work waits for that animation's end listener.
        switch (v.getId()) {

            case R.id.drop_shadow_image:
                selectedAction = 1;
                dropShadowImage.startAnimation(imageAnimation);
                frameShadowImage.clearAnimation();
                iconShadowImage.clearAnimation();
                creationsImage.clearAnimation();
                moreImage.clearAnimation();
                shareImage.clearAnimation();
                break;

            case R.id.frame_shaow_image:
                selectedAction = 2;
                frameShadowImage.startAnimation(imageAnimation);
                dropShadowImage.clearAnimation();
                iconShadowImage.clearAnimation();
                creationsImage.clearAnimation();
                moreImage.clearAnimation();
                shareImage.clearAnimation();
                break;

            case R.id.icon_shadow_image:
                selectedAction = 3;
                iconShadowImage.startAnimation(imageAnimation);
                dropShadowImage.clearAnimation();
                frameShadowImage.clearAnimation();
                creationsImage.clearAnimation();
                moreImage.clearAnimation();
                shareImage.clearAnimation();
                break;

            // The three menu icons use menuAnimation, whose listener handles codes 4 and 5.
            case R.id.creations:
                selectedAction = 4;
                creationsImage.startAnimation(menuAnimation);
                dropShadowImage.clearAnimation();
                frameShadowImage.clearAnimation();
                iconShadowImage.clearAnimation();
                moreImage.clearAnimation();
                shareImage.clearAnimation();
                break;

            case R.id.more_image:
                selectedAction = 5;
                moreImage.startAnimation(menuAnimation);
                dropShadowImage.clearAnimation();
                frameShadowImage.clearAnimation();
                iconShadowImage.clearAnimation();
                creationsImage.clearAnimation();
                shareImage.clearAnimation();
                break;

            case R.id.share_image:
                selectedAction = 6;
                shareImage.startAnimation(menuAnimation);
                dropShadowImage.clearAnimation();
                frameShadowImage.clearAnimation();
                iconShadowImage.clearAnimation();
                creationsImage.clearAnimation();
                moreImage.clearAnimation();
                break;
        }
    }

    /**
     * Either shows the shared interstitial, which opens the screen when closed, or opens the
     * screen at once.
     */
    private void showInterstitialAd() {
        if (StartActivity.interstitialAd != null) {
            // The listener is replaced on every call, so its close handler opens the screen for
            // the current selectedAction.
            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // On close, the count goes up, StartActivity.timer.start() is called and a
                    // fresh ad is requested with the device from the device_id string marked as a
                    // test device.
                    StartActivity.launchCount++;
                    StartActivity.timer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id))
                            .build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    openSelectedScreen();
                }
            });
        }

        // Shows the ad on the first pass (timer not expired, count 0), and later only when
        // timerExpired is true with a count above 0. Example: on the first tap, false and 0, the
        // ad shows. After it is closed, the count is 1, so a tap before expiry (false, 1) goes
        // straight to the screen.
        if ((!StartActivity.timerExpired && StartActivity.launchCount == 0) || (StartActivity.timerExpired && StartActivity.launchCount > 0)) {

            if (StartActivity.interstitialAd != null) {
                // An ad that has not loaded yet never blocks navigation: the screen opens
                // directly.
                if (StartActivity.interstitialAd.isLoaded()) {
                    StartActivity.interstitialAd.show();
                } else {
                    openSelectedScreen();
                }
            } else {
                openSelectedScreen();
            }

        } else {
            openSelectedScreen();
        }
    }

    private void openSelectedScreen() {
        // Only codes 2 and 4 lead anywhere here; any other code opens nothing.
        switch (selectedAction) {
            case 2:
                startActivity(new Intent(this, Activity1.class));
                break;

            case 4:
                startActivity(new Intent(MainActivity.this, AppGallery.class));
                break;

        }
    }

    /**
     * Binds the main ad views and requests one native ad, in either format, into the bottom
     * placeholder.
     */
    private void loadNativeAds() {

        adAttribution = findViewById(R.id.adattrid);
        adLoading = findViewById(R.id.adload);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);

        // Proceed with the ad setup.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id));

        // These callbacks fill the main layout's views, not the dialog's.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(appInstallAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content, null);
                        populateContentAd(contentAd, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                });


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        // Start loading the ad
        adLoader.loadAd(new AdRequest.Builder().build());
        // Check if device is connected to Internet
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Offline, only the loading label and placeholder are hidden; the half-ad container keeps
        // the visibility onCreate gave it.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // Device has Internet connection
            adLoading.setVisibility(View.VISIBLE);
        } else {
            // No Internet connection
            adLoading.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }
    }


    /**
     * Populates a {@link NativeAppInstallAdView} with the data from {@code appInstallAd}.
     */
    private void populateAppInstallAd(NativeAppInstallAd appInstallAd,
                                      NativeAppInstallAdView adView) {
        // Locate the views that we want to put assets into
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // Set the asset views with their respective assets
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // Same rules as the dialog version: first image only, and a missing price or rating is
        // hidden with INVISIBLE.
        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        if (appInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());

            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Finally, register the AdView and the NativeAppInstallAd with one another.
        adView.setNativeAd(appInstallAd);
        // Only a filled ad reveals the attribution and hides the loading label, so after a failed
        // load the loading label stays visible while online.
        adAttribution.setVisibility(View.VISIBLE);
        adLoading.setVisibility(View.GONE);
    }

    /**
     * Populates a {@link NativeContentAdView} with the data from
     * {@code contentAd}.
     */
    private void populateContentAd(NativeContentAd contentAd,
                                   NativeContentAdView adView) {
        // Locate the views that we want to put assets into
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Set the asset views with their respective assets
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        NativeAd.Image logo = contentAd.getLogo();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Without a logo its view is hidden but keeps its space.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally, register the AdView and the NativeContentAd with one another.
        adView.setNativeAd(contentAd);
        // Same label switch as the app-install case, on the main layout's views.
        adAttribution.setVisibility(View.VISIBLE);
        adLoading.setVisibility(View.GONE);
    }
}
