/*
 * Shows an image picked elsewhere, lets the user share it or delete its file, and shows native ads
 * and an interstitial on exit. onCreate reads the intent extras, then runs an AsyncTask whose
 * onPreExecute finds the views, loads the bitmap and starts the ad request, and whose
 * onPostExecute reveals the share buttons with an animation. Each share button stores a numeric
 * code in shareTarget and calls shareToTarget, which builds the ACTION_SEND intent for that code.
 * The back key goes through handleExit, which uses counters and the interstitial shared through
 * static fields of StartActivity to decide whether to show an ad before finishing.
 */
package com.sytenia.DropShadowPhotoEditor.share_classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.sytenia.DropShadowPhotoEditor.AdUtils;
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
import java.util.List;

public class GalleryShare2 extends Activity {

    /**
     * Target code set by the share buttons just before shareToTarget reads it: 1, 2, 3, 5, 7 for
     * the fixed-app and mail buttons, 4 for the generic chooser; any other value does nothing.
     */
    int shareTarget;

    /**
     * Content URI parsed from the "share_path" extra; it is both the source of the displayed
     * bitmap and the EXTRA_STREAM of every share intent.
     */
    Uri shareUri;
    RelativeLayout halfAdLayout;

    TextView adAttrTextView, adLoadTextView;
    FrameLayout adPlaceholder;
    /**
     * Plain file path from the "filepath" extra, used only by the delete dialog; it is read
     * separately from shareUri, so the two extras must name the same image for a delete to remove
     * what is shown.
     */
    private String filePath;
    private Bitmap bitmap;
    File fileToDelete;
    ImageView imageView;

    private ImageView deleteIcon;
    private int extraK;
    private android.view.animation.Animation splitEnterAnim;
    private CardView cardView;
    private int cardHeight;
    /**
     * Set to true on the first global layout pass over cardView and never reset.
     */
    private boolean layoutMeasured;
    private LinearLayout twitterLayout, instagramLayout, whatsappLayout, mailLayout,
            facebookLayout, moreLayout;
    private int screenHeight, screenWidth;
    private CardView topCardView;
    private TextView nameTextView;
    private Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and the fullscreen flags must be requested before setContentView, or
        // the window is already built without them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_gallery2);
        filePath = getIntent().getExtras().getString("filepath");
        boolean hasDelete = getIntent().getExtras().getBoolean("delete");
        deleteIcon = (ImageView) findViewById(R.id.ic_delete);
        // INVISIBLE rather than GONE, so the icon keeps its space in the layout when deletion is
        // not offered.
        if (!hasDelete)
            deleteIcon.setVisibility(View.INVISIBLE);
        // execute() runs onPreExecute synchronously on this UI thread before returning, so every
        // view field it assigns is non-null by the time the click listeners below are attached.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // One Animation instance is shared by all six button layouts, so they animate
                // together.
                splitEnterAnim = AnimationUtils.loadAnimation(GalleryShare2.this, R.anim.split_enter);

                twitterLayout = (LinearLayout) findViewById(R.id.twitter_layout);
                instagramLayout = (LinearLayout) findViewById(R.id.instagram_layout);
                whatsappLayout = (LinearLayout) findViewById(R.id.whatsapp_layout);
                mailLayout = (LinearLayout) findViewById(R.id.mail_layout);
                facebookLayout = (LinearLayout) findViewById(R.id.facebook_layout);
                moreLayout = (LinearLayout) findViewById(R.id.more_layout);

                extraK = getIntent().getExtras().getInt("k");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
                // Full screen width and one eleventh of the height, truncated to int; a 1920 px
                // tall screen gives (int)174.5 = 174 px for the top card.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 11.0f));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                topCardView = (CardView) findViewById(R.id.topee);
                topCardView.setLayoutParams(layoutParams);
                // Native Ads
                setupAds();
                halfAdLayout = (RelativeLayout) findViewById(R.id.half_ad);

                // The ad request is started by setupAds regardless; this only hides the container
                // when AdUtils says ads should not appear.
                if (!AdUtils.shouldShowAds(getApplicationContext())) {
                    halfAdLayout.setVisibility(View.GONE);
                }

                typeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
                TextView txtHeading = (TextView) findViewById(R.id.textname);
                txtHeading.setTypeface(typeface);

                String path = getIntent().getStringExtra("share_path");
                shareUri = Uri.parse(path);

                imageView = (ImageView) findViewById(R.id.pager);

                try {
                    // On IOException the trace is printed and bitmap keeps its previous value,
                    // null on a first run, so setImageBitmap below leaves the view empty.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), shareUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Same view id as txtHeading above, so this applies the same font to the same
                // TextView a second time.
                nameTextView = (TextView) findViewById(R.id.textname);
                Typeface nameTypeface = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
                nameTextView.setTypeface(nameTypeface);


                imageView.setImageBitmap(bitmap);

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // No background work is done; the task only serves to run onPreExecute now and
                // onPostExecute on a later pass of the main thread.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The six layouts are made visible only here, after onPreExecute has filled their
                // fields.
                showShareButtons(aVoid);
            }

            // Each layout is made VISIBLE before startAnimation so the entry animation plays on a
            // shown view.
            protected void showShareButtons(Void result) {
                super.onPostExecute(result);

                twitterLayout.setVisibility(View.VISIBLE);
                twitterLayout.startAnimation(splitEnterAnim);

                instagramLayout.setVisibility(View.VISIBLE);
                instagramLayout.startAnimation(splitEnterAnim);

                whatsappLayout.setVisibility(View.VISIBLE);
                whatsappLayout.startAnimation(splitEnterAnim);

                mailLayout.setVisibility(View.VISIBLE);
                mailLayout.startAnimation(splitEnterAnim);

                facebookLayout.setVisibility(View.VISIBLE);
                facebookLayout.startAnimation(splitEnterAnim);

                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.startAnimation(splitEnterAnim);


            }
        }.execute();

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fullscreen dialog with a transparent background, so only the content of
                // delete_dialog is seen over the activity.
                final Dialog dialog = new Dialog(GalleryShare2.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.delete_dialog);
                dialog.show();
                View btnYes = dialog.findViewById((R.id.btn_yes));
                View btnNo = dialog.findViewById((R.id.btn_no));

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result code 101 with "deleted" = true is set and the activity
                        // finishes only when the file existed and is gone. Otherwise the dialog
                        // just closes.
                        fileToDelete = new File(filePath);
                        // delete() runs only when exists() is true; a missing file or a failed
                        // delete both leave the activity open with no result set.
                        if (fileToDelete.exists() && fileToDelete.delete()) {
                            Intent intent = new Intent();
                            intent.putExtra("deleted", true);
                            setResult(101, intent);
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        cardView = (CardView) findViewById(R.id.cardview);
        ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
        // The listener is never removed, so it runs on every layout pass and cardHeight always
        // holds the latest measured height.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardHeight = cardView.getMeasuredHeight();
                if (!layoutMeasured) {
                    layoutMeasured = true;
                }
            }
        });

        // Each of the six listeners follows the same pattern: write the code into shareTarget,
        // then call shareToTarget, which reads it.
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 1;
                shareToTarget();
            }
        });
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 2;
                shareToTarget();
            }
        });
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 3;
                shareToTarget();
            }
        });
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 5;
                shareToTarget();
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 7;
                shareToTarget();
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = 4;
                shareToTarget();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed through handleExit instead of finishing directly, so the interstitial can
        // be shown first and finish() happens after it closes.
        handleExit();
    }

    /**
     * Generic send through the system chooser: type is the MIME type, message becomes EXTRA_TEXT,
     * and shareUri is always attached as EXTRA_STREAM.
     */
    public void shareWith(String type, String message) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(type); // image/*
        sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(sharingIntent, "Share to"));

    }

    /**
     * getPackageInfo throws NameNotFoundException when no package with that name is installed,
     * which is the only case that returns false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Every branch that targets one fixed package checks it with isAppInstalled first and shows a
     * long toast naming the missing app instead of starting anything; failures while starting the
     * intent show a short toast.
     */
    public void shareToTarget() {
        switch (shareTarget) {
            // Code 4 (the "more" button) sends to any app via the chooser with an empty text
            // extra.
            case 4:

                shareWith("image/*", "");

                break;
            case 1:

                if (isAppInstalled("com.twitter.android")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        // Here the package-restricted intent is still wrapped in a chooser, unlike
                        // codes 2, 3 and 7, which start it directly.
                        intent.setType("image/jpeg");
                        intent.setPackage("com.twitter.android");
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Twitter is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }

                break;
            case 2:

                if (isAppInstalled("com.instagram.android")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");

                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);

                        intent.setPackage("com.instagram.android");

                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Instagram is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }

                break;
            case 3:

                boolean installed = isAppInstalled("com.whatsapp");
                if (installed) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setType("image/jpeg");

                        // Grants the receiving app read access to the content URI for this intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "WhatsApp is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }

                break;

            case 5:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Code 5 queries every activity that handles this send intent and grants each
                    // one read and write access to shareUri before showing the chooser.
                    intent.setType("plain/text");
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, shareUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The stream is attached only when shareUri is non-null; the chooser still
                    // opens without an attachment otherwise.
                    if (null != shareUri)
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    startActivity(Intent.createChooser(intent, "Sending email..."));
                } catch (Throwable t) {
                    // Any Throwable is caught, and its toString is appended to the toast text.
                    Toast.makeText(getApplicationContext(),
                            "Request failed try again: " + t.toString(), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case 7:
                if (isAppInstalled("com.facebook.katana")) {
                    try {
                        // Repeats the installed check; with flags 0 it throws
                        // NameNotFoundException if the package disappeared, which the catch below
                        // turns into a short toast.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setType("image/jpeg");
                        intent.setPackage("com.facebook.katana");

                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Facebook Not Updated",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Facebook is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }
                break;

            // Unknown codes, including the default 0 before any button is pressed, do nothing.
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only defers to Activity; the ad loader, dialog and bitmap are not released here.
        super.onDestroy();
    }

    /**
     * Builds one AdLoader that accepts either an app-install or a content native ad; whichever
     * arrives is inflated, filled and placed as the only child of adPlaceholder.
     */
    private void setupAds() {
        adAttrTextView = (TextView) findViewById(R.id.adattrid);
        adLoadTextView = (TextView) findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        AdLoader.Builder builder = new
                AdLoader.Builder(this, getString(R.string.admob_content_unit_id));

        // removeAllViews before addView keeps at most one ad view in the placeholder if a second
        // ad is delivered.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(appInstallAd, appInstallAdView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(appInstallAdView);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAd(contentAd, contentAdView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(contentAdView);
            }
        });

        // The failure callback is empty, so on a load error the loading text keeps whatever
        // visibility the network check below gave it.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
        // The request has already been sent; this check only adjusts the UI: with a connected or
        // connecting network the loading text is shown, otherwise both it and the placeholder are
        // hidden.
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean validNetwork = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (validNetwork) {
            adLoadTextView.setVisibility(View.VISIBLE);
        } else {
            adLoadTextView.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an inflated app-install ad view: each asset view is registered on the ad view, filled
     * from the ad, and only then is the ad bound with setNativeAd.
     */
    private void populateAppInstallAd(NativeAppInstallAd appInstallAd,
                                      NativeAppInstallAdView adView) {
        // Assign native ad object to the native view.
        adView.setHeadlineView(adView
                .findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView
                .findViewById(R.id.appinstall_stars));

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(appInstallAd
                .getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd
                .getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd
                .getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd
                .getIcon().getDrawable());

        // Only the first image is used; an empty list leaves the image view with whatever the
        // layout inflated.
        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images
                    .get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        if (appInstallAd.getPrice() == null) {
            // INVISIBLE keeps the price slot's space, so the layout does not shift between ads
            // with and without a price.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd
                    .getPrice());
        }

        // The rating view is made VISIBLE only after setRating, so it never shows a stale value.
        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign the NativeAd object to the NativeAppInstallAdView.
        adView.setNativeAd(appInstallAd);


        // A populated ad replaces the loading text with the ad attribution label.
        adAttrTextView.setVisibility(View.VISIBLE);
        adLoadTextView.setVisibility(View.GONE);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given {@link NativeContentAd}.
     *
     * @param contentAd the object containing the ad's assets
     * @param adView    the view to be populated
     */
    private void populateContentAd(NativeContentAd contentAd,
                                   NativeContentAdView adView) {
        // Assign native ad object to the native view.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        // As for app-install ads, only the first image is shown.
        List<NativeAd.Image> images = contentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = contentAd.getLogo();

        // The logo is optional; a null logo hides its view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign the NativeAd object to the NativeContentAdView.
        adView.setNativeAd(contentAd);

        // Same attribution swap as in populateAppInstallAd, so either ad type leaves the UI in the
        // same state.
        adAttrTextView.setVisibility(View.VISIBLE);
        adLoadTextView.setVisibility(View.GONE);
    }

    /**
     * Decides whether leaving shows the shared interstitial, using the launchCount and
     * timerExpired fields of StartActivity.
     */
    private void handleExit() {
        if (StartActivity.interstitialAd != null) {
            // A fresh listener is set on every back press, replacing any earlier one; when the ad
            // is closed it counts the launch, restarts the timer, requests the next ad and then
            // finishes this activity.
            StartActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    StartActivity.launchCount++;
                    StartActivity.timer.start();
                    AdRequest adRequest =
                            new AdRequest.Builder()
                                    .addTestDevice(getString(R.string.device_id))
                                    .build();
                    StartActivity.interstitialAd.loadAd(adRequest);
                    closeActivity();
                }
            });
        }
        // Shows an ad on the first exit while the timer has not expired (count 0), or once the
        // timer has expired after at least one ad. Example: count 0, not expired, ad loaded, so
        // the ad shows and closing it makes the count 1 and restarts the timer; the next back
        // press with the timer still running has count 1 and not expired, so neither clause holds
        // and the activity closes at once.
        if ((!StartActivity.timerExpired && StartActivity.launchCount == 0)
                || (StartActivity.timerExpired && StartActivity.launchCount > 0)) {
            if (StartActivity.interstitialAd != null) {
                // If interstitialAd.isLoaded() is false, the activity closes without an ad. Otherwise show()
                // is called, and closing is left to the listener registered above.
                if (StartActivity.interstitialAd.isLoaded()) {
                    StartActivity.interstitialAd.show();
                } else {
                    closeActivity();
                }
            } else {
                closeActivity();
            }
        } else {
            closeActivity();
        }
    }

    /**
     * The single exit point used by both the ad-closed listener and the no-ad branches.
     */
    private void closeActivity() {
        finish();
    }
}
