package com.sytenia.DropShadowPhotoEditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.exit.ExitActivity1;

import java.io.File;

/**
 * The launcher: loads the interstitial the screens share, starts its timer and opens the home
 * screen. It stays beneath the home screen, so leaving home opens the exit screen, whose result
 * says whether the app ends or home opens again.
 */
public class StartActivity extends Activity {
    private static final int REQUEST_HOME = 1;
    private static final int REQUEST_EXIT = 2;
    /** How long after an interstitial the next one may show. */
    private static final long AD_INTERVAL_MS = 60000;

    /** The keys of one entry of the exit-ads file's "exit_ads" array. */
    public static final String appNameKey = "app_name";
    public static final String appIconLinkKey = "app_icon_link";
    public static final String localPathForIconKey = "local_path";
    public static final String appPlayStoreLinkKey = "play_store_link";
    public static final String versionNumberKey = "version_number";

    public static InterstitialAd interstitialAd;
    /** How many interstitials have been shown. */
    public static int launchCount;
    /** False while the timer runs, true once it has finished. */
    public static boolean timerExpired;
    public static CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(getString(R.string.device_id))
                .build());
        timer = new CountDownTimer(AD_INTERVAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerExpired = false;
            }

            @Override
            public void onFinish() {
                timerExpired = true;
            }
        };
        timer.start();
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, MainActivity.class), REQUEST_HOME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HOME) {
            startActivityForResult(new Intent(this, ExitActivity1.class), REQUEST_EXIT);
        } else if (requestCode == REQUEST_EXIT) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                startActivityForResult(new Intent(this, MainActivity.class), REQUEST_HOME);
            }
        }
    }

    /** Whether the exit-ads file that ExitActivity1 reads is there and not empty. */
    public static boolean isExitAdsLoaded() {
        File file = new File(Environment.getExternalStorageDirectory(), ".Glauncherads/exitAds.txt");
        return file.length() > 0;
    }
}
