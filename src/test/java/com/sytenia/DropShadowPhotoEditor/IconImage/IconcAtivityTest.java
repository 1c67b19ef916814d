/*
 * Robolectric tests drive the icon editing screen from a fixed start: setUp mounts test storage,
 * makes async tasks run inline on the calling thread, resets StartActivity's shared static fields
 * and leaves a 90 by 90 red bitmap in CropImageBg.croppedBitmap before the activity is built.
 * Tests tap tool icons, move sliders and then read pixels from editView, which picture() renders
 * into an ARGB bitmap. The save helper follows the format dialog through to the file written under
 * appgallery and the share intent that names it. The main looper is paused, so each tap or click
 * is followed by an idle before its effects are asserted.
 */
package com.sytenia.DropShadowPhotoEditor.IconImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.TestStorage;
import com.sytenia.DropShadowPhotoEditor.ColorSeekBar;
import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IconcAtivityTest {
    private static final int RED = Color.RED;
    private IconcAtivity activity;

    @Before
    public void setUp() throws Exception {
        TestStorage.mount();
        // With this executor the background part of each async task runs at once on the thread
        // that starts it, so a save finishes within the click and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static fields live for the whole test run, so they are reset here; values left by
        // an earlier test would otherwise carry over into this one.
        StartActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        // What the crop screen leaves behind, then the screen started as the home screen starts it.
        Bitmap crop = Bitmap.createBitmap(90, 90, Bitmap.Config.RGB_565);
        crop.eraseColor(RED);
        // Set before the activity is built so the bitmap is already there when the screen is
        // created.
        CropImageBg.croppedBitmap = crop;
        activity = Robolectric.buildActivity(IconcAtivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IconcAtivity.class)).setup().get();
        // Runs work posted during setup, such as the closing of the startup dialog checked in the
        // first test.
        idle(100);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs every task, delayed ones included,
        // that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // A full second covers delayed work the click posts, such as a panel opening after an
        // animation.
        idle(1000);
    }

    private Bitmap picture() {
        View view = activity.editView;
        // ARGB_8888 keeps alpha, so any area the view leaves undrawn reads back as alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first pixel of the icon met going down the middle column. */
    private static int iconTop(Bitmap b) {
        int y = 0;
        // If the middle column has no opaque pixel, y passes the last row and getPixel throws
        // instead of the loop ending.
        while (Color.alpha(b.getPixel(b.getWidth() / 2, y)) == 0) {
            y++;
        }
        return y;
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensTheCropAsAScreenWideSquare() {
        // The editor is expected to be a square as wide as the screen, with the red crop at its
        // centre and a transparent margin at its corner.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout parent = activity.findViewById(R.id.parentLayout);
        assertEquals(parent, activity.editView.getParent());
        assertEquals(screenWidth, activity.editView.getWidth());
        assertEquals(screenWidth, activity.editView.getHeight());
        Bitmap b = picture();
        assertEquals(RED, b.getPixel(screenWidth / 2, screenWidth / 2));
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        // A dialog shown during startup exists and has been closed by the end of setup; with no
        // dialog at all this call would return null and the test would fail.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolIconsOpenTheirPanelsAndSlidersChangeThePicture() {
        View radius = activity.findViewById(R.id.radius_layout);
        View shadow = activity.findViewById(R.id.shadow_layout);
        View saturation = activity.findViewById(R.id.saturation_layout);
        View stroke = activity.findViewById(R.id.stroke_layout);
        Bitmap before = picture();
        int w = before.getWidth();
        int top = iconTop(before);
        // Assumes the icon is centred vertically; for example w 320 and top 20 give bottom 299.
        int bottom = w - 1 - top;

        tap(R.id.radius_image);
        assertTrue(visible(radius));
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(100);
        assertEquals("100", ((TextView) activity.findViewById(R.id.text_radius)).getText().toString());
        // top is used for x as well, so this is the pixel just inside the icon's top left corner,
        // which a full radius cuts away.
        assertEquals(0, Color.alpha(picture().getPixel(top + 1, top + 1)));
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0);

        tap(R.id.shadow_image);
        assertTrue(visible(shadow));
        assertFalse(visible(radius));
        // Three pixels below the icon are clear before the shadow slider moves and get some alpha
        // once it is at 100.
        assertEquals(0, Color.alpha(picture().getPixel(w / 2, bottom + 3)));
        ((SeekBar) activity.findViewById(R.id.shadow_seekbar)).setProgress(100);
        assertTrue(Color.alpha(picture().getPixel(w / 2, bottom + 3)) > 0);

        tap(R.id.saturation_image);
        assertTrue(visible(saturation));
        assertFalse(visible(shadow));
        ((SeekBar) activity.findViewById(R.id.saturation_seekbar)).setProgress(10);
        // Any progress away from the start position changes the red centre; 50 brings it back
        // exactly.
        assertNotEquals(RED, picture().getPixel(w / 2, w / 2));
        // Back at the start position the colours are as they began, on this 320 px screen too.
        ((SeekBar) activity.findViewById(R.id.saturation_seekbar)).setProgress(50);
        assertEquals(RED, picture().getPixel(w / 2, w / 2));

        tap(R.id.stroke_image);
        assertTrue(visible(stroke));
        assertFalse(visible(saturation));
        ((SeekBar) activity.findViewById(R.id.stroke_seekbar)).setProgress(100);
        // A full width outline covers the pixel just inside the icon's top edge with the default
        // colour, black.
        assertEquals(Color.BLACK, picture().getPixel(w / 2, top + 1));

        // The colour icon swaps the width slider for the colour slider, which colours the outline.
        tap(R.id.color_stroke_icon);
        ColorSeekBar colors = activity.findViewById(R.id.stroke_color_seekbar);
        assertTrue(visible(colors));
        assertFalse(visible(activity.findViewById(R.id.stroke_seekbar)));
        long now = SystemClock.uptimeMillis();
        // Down and event times are equal, making a single touch at the middle of the colour bar.
        colors.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                colors.getWidth() / 2f, colors.getHeight() / 2f, 0));
        assertEquals(ColorSeekBar.colorAt(50), picture().getPixel(w / 2, top + 1));
        // The stroke icon switches back, hiding the colour bar and showing the width slider again.
        tap(R.id.stroke_image_icon);
        assertTrue(visible(activity.findViewById(R.id.stroke_seekbar)));
        assertFalse(visible(colors));
    }

    /** Save, the chosen format, then the file written and the share screen it opens. */
    private Bitmap save(int formatId, String extension) throws Exception {
        tap(R.id.save_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the dialog now shown is the format chooser before a format is clicked.
        assertNotNull(dialog.findViewById(R.id.png));
        dialog.findViewById(formatId).performClick();
        idle(500);
        // The share screen is the next activity started after the chosen format is written.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryShare2.class.getName(), share.getComponent().getClassName());
        String uri = share.getStringExtra("share_path");
        // The path is a content URI from the app's file provider, and its last segment is a file
        // name like appgallery-123.png.
        assertTrue(uri, uri.startsWith("content://com.sytenia.DropShadowPhotoEditor.fileprovider/"));
        assertTrue(uri, uri.matches(".*/appgallery/appgallery-\\d+\\." + extension));
        // The URI's last segment is taken to be the file's name inside the appgallery folder on
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(),
                "appgallery/" + uri.substring(uri.lastIndexOf('/') + 1));
        assertTrue(file.exists());
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void pngHasTransparentCornersAndOpensTheShareScreen() throws Exception {
        Bitmap png = save(R.id.png, "png");
        int w = png.getWidth();
        // The saved image has the same width as the editor view.
        assertEquals(activity.editView.getWidth(), w);
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        assertEquals(0, Color.alpha(png.getPixel(w - 1, w - 1)));
        assertEquals(RED, png.getPixel(w / 2, w / 2));
    }

    @Test
    public void jpegHasAnOpaqueBackground() throws Exception {
        Bitmap jpg = save(R.id.jpg, "jpg");
        int w = jpg.getWidth();
        // JPEG has no alpha, so the corners are fully opaque and near white; the 240 bound allows
        // for compression loss.
        for (int corner : new int[]{jpg.getPixel(0, 0), jpg.getPixel(w - 1, w - 1)}) {
            assertEquals(255, Color.alpha(corner));
            assertTrue(Integer.toHexString(corner), Color.red(corner) > 240 && Color.blue(corner) > 240);
        }
        // The red centre is checked against a bound because JPEG does not keep exact colours.
        assertTrue(Color.red(jpg.getPixel(w / 2, w / 2)) > 200);
    }

    @Test
    public void aFailedWriteOpensNoShareScreenAndNoInterstitialStillOpensIt() throws Exception {
        StartActivity.interstitialAd = null;
        File folder = new File(Environment.getExternalStorageDirectory(), "appgallery");
        // A plain file named appgallery stops the folder from being made, so the write fails and
        // no share screen may open.
        assertTrue(folder.createNewFile());
        tap(R.id.save_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.png).performClick();
        idle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(folder.delete());
        // Once that file is removed the same save succeeds, though the interstitial is still null.
        save(R.id.png, "png");
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() {
        tap(R.id.radius_image);
        // The first back press only closes the open panel; no exit dialog comes up yet.
        activity.onBackPressed();
        assertFalse(visible(activity.findViewById(R.id.radius_layout)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no panel open, back shows the exit dialog and does not finish the activity until
        // exit is clicked.
        activity.onBackPressed();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        assertTrue(exitDialog.isShowing());
        assertNotNull(exitDialog.findViewById(R.id.upper_textview));
        assertFalse(activity.isFinishing());
        exitDialog.findViewById(R.id.exit).performClick();
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesAfterASave() throws Exception {
        save(R.id.png, "png");
        // After a save, back finishes the screen at once, without the exit dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-mdpi")
    public void saturationZeroGivesGrey() {
        // At a width of 540 px, progress 25 is saturation 0.
        tap(R.id.saturation_image);
        ((SeekBar) activity.findViewById(R.id.saturation_seekbar)).setProgress(25);
        Bitmap b = picture();
        int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Equal red, green and blue mean grey; red above 0 rules out a plain black result.
        assertEquals(Color.red(centre), Color.green(centre));
        assertEquals(Color.green(centre), Color.blue(centre));
        assertTrue(Color.red(centre) > 0);
    }
}
