/*
 * Checks that the text sticker's shadow colour and horizontal angle bars change what the
 * StickerView draws. Also checks that touching a saved text sticker reopens its text bar, while
 * touching empty space does not. setUp resets StartActivity's static ad fields to a no-ad state
 * and fills Activity1's static photo and frame position. It then builds the editor on a fixed 540
 * by 960 dp mdpi screen so that touch points and pixel counts are repeatable. Every helper idles
 * the main looper for two seconds after acting, so that posted work finishes before a check.
 */
package com.sytenia.DropShadowPhotoEditor.ShadowFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Text stickers in the frames editor: the shadow's colour and angle bars reach what the sticker view
 * draws, and touching a sticker brings its bar back. (FramesTest covers the text colour, radius and
 * opacity bars, and the drop shadow editor's tests its picture stickers.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class StickerEditingTest {

    private Activity1_Main activity;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the test thread, so the editor's background loading
        // completes during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartActivity.interstitialAd = null;
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Activity1.croppedBitmap = photo;
        Activity1.clickedPosition = 0;
        // The editor reads its photo and frame from Activity1's statics set just above, so these
        // must be filled before the build.
        activity = Robolectric.buildActivity(Activity1_Main.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity1_Main.class)).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /**
     * Touches the bar at a fraction of its width and reads back the swatch view's GradientDrawable
     * colour, which is the colour the editor picked.
     */
    private int pickColor(int sliderId, int swatchId, float at) {
        View slider = activity.findViewById(sliderId);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * at, slider.getHeight() / 2f);
        return ((GradientDrawable) activity.findViewById(swatchId).getBackground()).getColor().getDefaultColor();
    }

    private StickerView stickers() {
        return activity.findViewById(R.id.sticker_view);
    }

    /** The stickers as drawn, without the current one's border. */
    private Bitmap drawStickers() {
        // The border of the current sticker is hidden during the draw so that its lines do not
        // enter the pixel counts, then shown again.
        stickers().setShowBorder(false);
        Bitmap bitmap = Bitmap.createBitmap(stickers().getWidth(), stickers().getHeight(), Bitmap.Config.ARGB_8888);
        stickers().draw(new Canvas(bitmap));
        stickers().setShowBorder(true);
        return bitmap;
    }

    /** Counts the pixels of a colour at or above an opacity, ignoring the opacity. */
    private static int count(Bitmap bitmap, int rgb, int minAlpha) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            // Masking with 0xFFFFFF compares RGB only; for example, a half-transparent shadow
            // pixel with the picked RGB counts when minAlpha is 1.
            if (Color.alpha(p) >= minAlpha && (p & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
                n++;
            }
        }
        return n;
    }

    private void addText(String text) {
        click(R.id.text_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ediText)).setText(text);
        dialog.findViewById(R.id.ok1).performClick();
        idle();
    }

    @Test
    public void shadowColourAndAnglesReachTheDrawnTextSticker() {
        addText("Frame");
        assertEquals(1, stickers().getStickerCount());
        // The new text is expected to be drawn fully opaque white before any bar is touched.
        assertTrue(count(drawStickers(), Color.WHITE, 255) > 0);

        click(R.id.shadowTextButton);
        assertTrue(shown(R.id.textShadowParentLayout));
        int shadow = pickColor(R.id.color_seekbar_shadow, R.id.shadow_colo_view, 0.7f);
        // 0.7 along the shadow bar must give a colour other than black, so that shadow pixels can
        // be told apart by their RGB.
        assertNotEquals(Color.BLACK, shadow);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(4);
        ((SeekBar) activity.findViewById(R.id.angleX_seekbar)).setProgress(10);
        idle();
        Bitmap right = drawStickers();
        // A minimum alpha of 1 lets the blurred, partly transparent shadow pixels count.
        assertTrue(count(right, shadow, 1) > 0);
        assertTrue(count(right, Color.WHITE, 255) > 0);

        // The same shadow cast to the left falls on other pixels.
        ((SeekBar) activity.findViewById(R.id.angleX_seekbar)).setProgress(0);
        idle();
        Bitmap left = drawStickers();
        assertTrue(count(left, shadow, 1) > 0);
        // The shadow pixels must move when the angle changes, even though the colour and radius
        // stay the same.
        assertFalse(right.sameAs(left));
    }

    @Test
    public void touchingATextStickerBringsBackItsBarAndTouchingElsewhereDoesNot() {
        addText("Frame");
        // Saving the text hides the text bar and brings back the main tool row, which is the state
        // that the touches below start from.
        click(R.id.saveTextButton);
        assertFalse(shown(R.id.textMainButtonsLayout));
        assertTrue(shown(R.id.hori_view_layout));

        StickerView view = stickers();
        // (2, 2) is a corner away from the text, so the tap must not select a sticker.
        touch(view, MotionEvent.ACTION_DOWN, 2, 2);
        touch(view, MotionEvent.ACTION_UP, 2, 2);
        assertFalse(shown(R.id.textMainButtonsLayout));

        // The new sticker is expected at the view's centre, so a tap there selects it and swaps
        // the bars back.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(shown(R.id.textMainButtonsLayout));
        assertFalse(shown(R.id.hori_view_layout));
    }
}
