/*
 * Robolectric tests of ExitActivity1's six app slots and its exit buttons, where slot i pairs the
 * icon view IMAGES[i] with the label view NAMES[i]. Tests that read ads write a JSON ads file into
 * external storage before building the activity. They then advance the main looper past the
 * activity's delayed reload and poll until Glide's background loads land. Assertions check each
 * slot's drawable and title, and the intent a click starts. The private parseAds is also called
 * directly through reflection to check how each JSON field maps onto an ExitAd.
 */
package com.sytenia.DropShadowPhotoEditor.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExitActivity1Test {
    /**
     * The three arrays are indexed together. With no ads file, slot i is expected to show ICONS[i]
     * as its icon.
     */
    private static final int[] IMAGES = {R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o, R.id.img5o, R.id.img6o};
    private static final int[] NAMES = {R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o, R.id.name5o, R.id.name6o};
    private static final int[] ICONS = {R.drawable.app7, R.drawable.app8, R.drawable.app9, R.drawable.app10, R.drawable.app11, R.drawable.app12};

    /** Glide decodes on its own threads and answers on the main looper: run both until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall time. Each pass sleeps 10 ms so Glide's threads can
        // progress, then drains the main looper so their results are delivered. fail throws, which
        // is what ends the loop on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("Glide did not finish");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns 0 when the view has no drawable. Otherwise it returns the resource id Robolectric
     * recorded for the drawable, so a slot can be compared against R.drawable ids.
     */
    private static int resId(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Overwrites exitAds.txt in the .Glauncherads folder. Callers write it before building the
     * activity.
     */
    private static File writeAdsFile(String content) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".Glauncherads");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "exitAds.txt"));
        w.write(content);
        w.close();
        return dir;
    }

    private static JSONObject entry(String name, String localPath, String link) throws Exception {
        JSONObject o = new JSONObject();
        o.put(StartActivity.appNameKey, name);
        o.put(StartActivity.appIconLinkKey, "http://example.com/" + name + ".png");
        if (localPath != null) o.put(StartActivity.localPathForIconKey, localPath);
        o.put(StartActivity.appPlayStoreLinkKey, link);
        o.put(StartActivity.versionNumberKey, 3);
        return o;
    }

    @Test
    public void withoutAdsFile_showsBundledAppsThatOpenTheirStoreLinks() throws Exception {
        final ExitActivity1 activity = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        // Waits for the sixth slot's resource drawable. The loop below then checks every slot
        // against the bundled icons and titles.
        waitFor(() -> resId((ImageView) activity.findViewById(IMAGES[5])) != 0);
        for (int i = 0; i < 6; i++) {
            assertEquals(ICONS[i], resId((ImageView) activity.findViewById(IMAGES[i])));
            assertEquals(activity.titles[i], ((TextView) activity.findViewById(NAMES[i])).getText().toString());
        }
        // Clicking the third slot must open its bundled store page as an ACTION_VIEW market URI.
        activity.findViewById(IMAGES[2]).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=best.live_wallpapers.photo_audio_album", started.getDataString());
    }

    @Test
    public void withAdsFile_showsStoredAppsAndFallsBackWhereTheIconIsMissing() throws Exception {
        // A 16x16 solid green PNG, so its colour can still be checked after Glide scales it.
        File dir = new File(Environment.getExternalStorageDirectory(), "icons");
        dir.mkdirs();
        File icon = new File(dir, "one.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The second entry points to a file that is never written. This exercises the fallback to
        // that slot's bundled icon, app8, which is ICONS[1].
        JSONArray ads = new JSONArray()
                .put(entry("Stored One", icon.getPath(), "market://details?id=stored.one"))
                .put(entry("Stored Two", new File(dir, "missing.png").getPath(), "market://details?id=stored.two"));
        writeAdsFile(new JSONObject().put("exit_ads", ads).toString());

        final ExitActivity1 activity = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        // The poll finds the file and reloads it half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ImageView first = activity.findViewById(IMAGES[0]);
        final TextView secondName = activity.findViewById(NAMES[1]);
        // The bundled ads show first, so the wait is for the reload's fallback icon as well.
        waitFor(() -> first.getDrawable() instanceof GlideDrawable
                && activity.titles[1].equals(secondName.getText().toString())
                && resId((ImageView) activity.findViewById(IMAGES[1])) == R.drawable.app8);

        // The stored name replaces the bundled one in the first slot. For the second slot, the
        // wait above already required the bundled title, titles[1].
        assertEquals("Stored One", ((TextView) activity.findViewById(NAMES[0])).getText().toString());
        // Drawing into 72x72 and sampling the centre (36,36) works because a uniform green source
        // stays green at the centre after any scaling.
        Bitmap shown = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        first.getDrawable().setBounds(0, 0, 72, 72);
        first.getDrawable().draw(new Canvas(shown));
        assertEquals(Color.GREEN, shown.getPixel(36, 36));
        assertEquals(R.drawable.app8, resId((ImageView) activity.findViewById(IMAGES[1])));
        // Only two ads: the other slots keep their layout defaults.
        assertNull(((ImageView) activity.findViewById(IMAGES[2])).getDrawable());

        // The slot with the stored icon opens its own link. The fallback slot opens the bundled
        // marketUrls[1], not stored.two.
        first.performClick();
        assertEquals("market://details?id=stored.one", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(IMAGES[1]).performClick();
        assertEquals(activity.marketUrls[1], shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsFileThatIsNotJson_leavesTheSlotsEmpty() throws Exception {
        // A file that is not JSON must leave every slot blank after three seconds of looper time,
        // including the bundled ads. It must also start no activity during setup.
        writeAdsFile("this is not json");
        ExitActivity1 activity = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 6; i++) {
            assertNull(((ImageView) activity.findViewById(IMAGES[i])).getDrawable());
            assertEquals("", ((TextView) activity.findViewById(NAMES[i])).getText().toString());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeAndBackKeyEndTheApp_backArrowReturnsHome() {
        // Each case gets a fresh activity because each one finishes. Close and the back key both
        // end with RESULT_OK, while the back arrow ends with RESULT_CANCELED.
        ExitActivity1 closed = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        closed.findViewById(R.id.close_exit).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());

        ExitActivity1 backKey = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        backKey.onBackPressed();
        assertTrue(backKey.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(backKey).getResultCode());

        ExitActivity1 arrow = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        arrow.findViewById(R.id.back_exit).performClick();
        assertTrue(arrow.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(arrow).getResultCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parseAds_readsEveryEntry_theLocalPathIsOptional() throws Exception {
        JSONArray ads = new JSONArray()
                .put(entry("One", "/sdcard/one.png", "market://details?id=one"))
                .put(entry("Two", null, "market://details?id=two"));
        // Built without setup, since parseAds is invoked directly and needs no views.
        ExitActivity1 activity = Robolectric.buildActivity(ExitActivity1.class).get();
        Method parseAds = ExitActivity1.class.getDeclaredMethod("parseAds", String.class);
        parseAds.setAccessible(true);
        ArrayList<ExitAd> list = (ArrayList<ExitAd>) parseAds.invoke(activity, new JSONObject().put("exit_ads", ads).toString());

        // Name maps to title, icon link to description, local path to imagePath, store link to
        // url, and version to order. An entry without a local path yields a null imagePath.
        assertEquals(2, list.size());
        assertEquals("One", list.get(0).getTitle());
        assertEquals("http://example.com/One.png", list.get(0).getDescription());
        assertEquals("/sdcard/one.png", list.get(0).getImagePath());
        assertEquals("market://details?id=one", list.get(0).getUrl());
        assertEquals(3, list.get(0).getOrder());
        assertEquals("Two", list.get(1).getTitle());
        assertNull(list.get(1).getImagePath());
        assertEquals("market://details?id=two", list.get(1).getUrl());
    }
}
