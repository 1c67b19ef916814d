/*
 * Robolectric tests of GalleryShare2, the screen that shares a saved picture. Before each test,
 * setUp mounts test storage and resets StartActivity's static ad fields. It then creates an empty
 * file under appgallery, turns it into a FileProvider content URI, and opens the screen with the
 * delete, share_path and filepath extras. Tests click share buttons and inspect the intent that
 * was started. They also check the offline layout and that back finishes the screen.
 */
package com.sytenia.DropShadowPhotoEditor.share_classes;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.TestStorage;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryShare2Test {
    /**
     * Must match the authority the provider is declared with, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.sytenia.DropShadowPhotoEditor.fileprovider";
    private Application app;
    private Uri uri;
    private Intent intent;
    private GalleryShare2 screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestStorage.mount();
        // These StartActivity fields are static and would leak between tests, so each test resets
        // them. This InterstitialAd never reports isLoaded, so gated actions are not held back by
        // an ad.
        StartActivity.interstitialAd = new InterstitialAd(app);
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        File file = new File(Environment.getExternalStorageDirectory(), "appgallery/saved.png");
        file.getParentFile().mkdirs();
        // An empty file is enough: only its existence and its URI are used.
        new FileOutputStream(file).close();
        uri = FileProvider.getUriForFile(app, AUTHORITY, file);
        // The extras AppGallery sends.
        intent = new Intent(app, GalleryShare2.class)
                .putExtra("delete", true)
                .putExtra("share_path", uri.toString())
                .putExtra("filepath", file.getAbsolutePath());
        screen = Robolectric.buildActivity(GalleryShare2.class, intent).setup().get();
    }

    /**
     * Returns the intent the click started, or null if nothing was started. The install test
     * relies on null to mean the share was refused.
     */
    private Intent click(int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void moreAndMailOpenChoosersCarryingTheImage() {
        // Both buttons wrap an ACTION_SEND in a chooser. The inner intent carries the FileProvider
        // URI as EXTRA_STREAM.
        Intent chooser = click(R.id.more_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        chooser = click(R.id.mail_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachAppGetsTheImageOnlyWhenInstalled() {
        // The three arrays are parallel by index.
        int[] buttons = {R.id.twitter_layout, R.id.instagram_layout, R.id.whatsapp_layout, R.id.facebook_layout};
        String[] names = {"Twitter", "Instagram", "WhatsApp", "Facebook"};
        String[] packages = {"com.twitter.android", "com.instagram.android", "com.whatsapp", "com.facebook.katana"};
        // With no app installed, no intent is started and a toast names the missing app.
        for (int i = 0; i < 4; i++) {
            assertNull(click(buttons[i]));
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        }
        // Packages are registered one by one through the shadow package manager. Each click then
        // finds its target installed, and the send is aimed at that package.
        for (int i = 0; i < 4; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);

            Intent sent = click(buttons[i]);
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT); // Twitter goes through a chooser
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    /** Issue 16: offline the ad area is gone, and the card with the picture fills the room between bar and buttons. */
    @Test
    public void offlineThePictureCardSitsBetweenTheBarAndTheButtons() {
        // A null active network makes the device offline. The screen is rebuilt because setUp's
        // instance was created while online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(GalleryShare2.class, intent).setup().get();
        // Runs the work posted during creation before the layout is measured.
        shadowOf(Looper.getMainLooper()).idle();

        View bar = screen.findViewById(R.id.topee), card = screen.findViewById(R.id.cardview);
        View buttons = screen.findViewById(R.id.share_buttons);
        assertEquals(View.GONE, screen.findViewById(R.id.half_ad).getVisibility());
        // The card must start at or below the bar's bottom and have a real height. The buttons
        // must sit under the card and reach their parent's bottom edge.
        assertTrue(card.getTop() >= bar.getBottom());
        assertTrue(card.getHeight() > 0);
        assertTrue(buttons.getTop() >= card.getBottom());
        assertEquals(((View) buttons.getParent()).getHeight(), buttons.getBottom());
        // Robolectric's MediaStore hands back a stand-in bitmap for the file; the card shows it.
        ImageView pager = screen.findViewById(R.id.pager);
        assertTrue(pager.getHeight() > 0);
        assertNotNull(((BitmapDrawable) pager.getDrawable()).getBitmap());
    }

    /** Issue 3: an interstitial-gated action goes straight on when no interstitial is loaded. */
    @Test
    public void backLeavesAtOnceWhenTheGatedInterstitialIsNotLoaded() {
        // With the interstitial from setUp, which is never loaded, back finishes at once.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // no interstitial at all
        StartActivity.interstitialAd = null;
        GalleryShare2 again = Robolectric.buildActivity(GalleryShare2.class, intent).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
