/*
 * Runs ShadowActivity, the drop shadow editor, on a 540 x 960 mdpi screen. Its photo is a solid
 * red bitmap put in CropImageBg.croppedBitmap before the screen is built. Tests press buttons,
 * move seek bars or send touches, idle the main looper, then check which panels are visible. They
 * also draw views into bitmaps and count pixels to measure the shadow, outline, saturation and
 * stickers. Saving writes a PNG into the appgallery folder of mounted storage and starts
 * GalleryShare2. setUp resets the StartActivity ad statics and runs AsyncTasks inline, so each
 * test starts from the same state.
 */
package com.sytenia.DropShadowPhotoEditor.DropDownShadow;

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
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.TestStorage;
import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;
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

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The drop shadow editor as MainActivity opens it after a crop, on a 540 x 960 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class ShadowActivityTest {

    /**
     * Each open() replaces this field, so a test that opens twice works on the second screen
     * afterwards.
     */
    private ShadowActivity activity;

    @Before
    public void setUp() throws Exception {
        TestStorage.mount();
        // The screen's AsyncTasks run their background step in place; their results still go
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No interstitial by default; the save test creates one itself.
        StartActivity.interstitialAd = null;
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
    }

    private void open(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The editor takes its photo from this static, so it must be set before the activity is
        // built.
        CropImageBg.croppedBitmap = photo;
        activity = Robolectric.buildActivity(ShadowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShadowActivity.class)).setup().get();
    }

    private void idle() {
        // Two simulated seconds let panel animations and posted AsyncTask results finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void slide(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
        idle();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with a single pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Picks a colour on a colour slider and returns the colour its swatch took. */
    private int pickColor(int sliderId, int swatchId) {
        View slider = activity.findViewById(sliderId);
        // Only an ACTION_DOWN is sent, at 40% of the slider's width and half its height.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.4f, slider.getHeight() / 2f);
        // The swatch's background is a GradientDrawable, and the colour is the default of its
        // ColorStateList.
        return ((GradientDrawable) activity.findViewById(swatchId).getBackground()).getColor().getDefaultColor();
    }

    private ShadowImageView picture() {
        // The editor's ShadowImageView is read as the first child of its parent layout.
        return (ShadowImageView) ((ViewGroup) activity.findViewById(R.id.shadowImageParentLayout)).getChildAt(0);
    }

    private StickerView stickers() {
        return activity.findViewById(R.id.sticker_view);
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The stickers as drawn, without the current one's border. */
    private Bitmap drawStickers() {
        // Without the border only sticker pixels are counted; the border is turned back on
        // afterwards.
        stickers().setShowBorder(false);
        Bitmap bitmap = draw(stickers());
        stickers().setShowBorder(true);
        return bitmap;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Counts the pixels of a colour, ignoring their opacity (or of any colour, for 0). */
    static int count(Bitmap bitmap, int rgb, int minAlpha) {
        int n = 0;
        for (int p : pixels(bitmap)) {
            // Only the low 24 bits are compared, so opacity does not matter, and rgb 0 matches any
            // colour. For example count(b, 0, 1) counts every pixel that is not fully transparent.
            if (Color.alpha(p) >= minAlpha && (rgb == 0 || (p & 0xFFFFFF) == (rgb & 0xFFFFFF))) {
                n++;
            }
        }
        return n;
    }

    static int maxAlpha(Bitmap bitmap) {
        int max = 0;
        for (int p : pixels(bitmap)) {
            max = Math.max(max, Color.alpha(p));
        }
        return max;
    }

    /** How far the shadow (dark, not the red photo) reaches along the middle row, from one side. */
    static int shadowReach(Bitmap bitmap, boolean left) {
        return shadowReach(bitmap, left, 255);
    }

    /** The same, counting only pixels at most this opaque. */
    static int shadowReach(Bitmap bitmap, boolean left, int maxAlpha) {
        // Scans the middle row from one edge to half the width. It counts pixels with alpha above
        // 0x30 and at most maxAlpha whose red is below 0x40, which leaves out the red photo. The
        // pixels counted need not touch each other.
        int y = bitmap.getHeight() / 2, n = 0;
        for (int i = 0; i < bitmap.getWidth() / 2; i++) {
            int p = bitmap.getPixel(left ? i : bitmap.getWidth() - 1 - i, y);
            if (Color.alpha(p) > 0x30 && Color.alpha(p) <= maxAlpha && Color.red(p) < 0x40) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void opensWithThePhotoScaledToTheScreenWidthAndCappedInHeight() {
        open(270, 200);
        // 270 x 200 scaled to the 540 width is a factor of 2, giving 540 x 400, below the height
        // cap.
        assertEquals(540, picture().getLayoutParams().width);
        assertEquals(400, picture().getLayoutParams().height);
        Bitmap drawn = draw(picture());
        // (270, 200) is the centre of the 540 x 400 view.
        assertEquals(Color.RED, drawn.getPixel(270, 200));

        // 200 x 600 becomes 540 x 1620, then 9/11 of the 960 screen caps the height at 785.
        open(200, 600);
        // The width follows the capped height: 200 x 785 / 600 ≈ 261.7, stored as 261.
        assertEquals(261, picture().getLayoutParams().width);
        assertEquals(785, picture().getLayoutParams().height);
    }

    @Test
    public void shadowButtonsChooseTheSideTheSizeAndTheStroke() {
        open(270, 200);
        click(R.id.shadowButton);
        // The shadow button swaps the main bar for the shadow buttons.
        assertTrue(shown(R.id.buttons_layout));
        assertFalse(shown(R.id.mainComponentsLayout));

        // shadow1 puts the shadow only on the right, so the left scan finds nothing.
        click(R.id.shadow1);
        assertTrue(shown(R.id.seekbar_layout_rightshadow));
        Bitmap drawn = draw(picture());
        assertTrue(shadowReach(drawn, false) > 0);
        assertEquals(0, shadowReach(drawn, true));

        click(R.id.shadow2);
        assertTrue(shown(R.id.seekbar_layout));
        assertFalse(shown(R.id.seekbar_layout_rightshadow));
        int reach = shadowReach(draw(picture()), true);
        assertTrue(reach > 0);
        assertEquals(0, shadowReach(draw(picture()), false));
        // A larger size widens the left shadow, and the right shadow slider moves to the same
        // progress.
        slide(R.id.shadow_seekbar, 100);
        assertTrue(shadowReach(draw(picture()), true) > reach);
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.right_shadow_seekbar)).getProgress());

        // Before stroke mode no pixel is opaque white.
        assertEquals(0, count(draw(picture()), Color.WHITE, 255));
        click(R.id.shadow3);
        assertTrue(shown(R.id.stroke_layout));
        assertFalse(shown(R.id.seekbar_layout));
        int outline = count(draw(picture()), Color.WHITE, 255);
        assertTrue(outline > 0);
        slide(R.id.stroke_seekbar, 100);
        // A wider stroke gives more opaque white pixels.
        assertTrue(count(draw(picture()), Color.WHITE, 255) > outline);
    }

    @Test
    public void saturationSliderGreysThePhotoAtZeroAndKeepsItInTheMiddle() {
        open(270, 200);
        click(R.id.saturation_button);
        assertTrue(shown(R.id.saturationLayout));
        // On a 540-wide screen progress 25 is saturation 0 and 50 is saturation 1.
        slide(R.id.saturation_seekbar, 25);
        // The centre pixel is grey: equal channels, and above zero so it has not turned black.
        int p = draw(picture()).getPixel(270, 200);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
        assertTrue(Color.red(p) > 0);
        slide(R.id.saturation_seekbar, 50);
        // At 50 the centre pixel is exactly red again.
        assertEquals(Color.RED, draw(picture()).getPixel(270, 200));
    }

    @Test
    public void afterTheShadowButtonLeftSaturationTheStickerButtonBringsOnlyTheStickerBar() {
        // Saturation, then shadow, then back; after that the sticker button must hide the shadow
        // buttons and show only the sticker bar.
        open(270, 200);
        click(R.id.saturation_button);
        click(R.id.shadowButton);
        assertTrue(shown(R.id.buttons_layout));
        activity.onBackPressed();
        idle();
        click(R.id.saturation_button);
        click(R.id.stickerButton);
        assertTrue(shown(R.id.sticker_buttons_layout));
        assertFalse(shown(R.id.buttons_layout));
    }

    private void addText(String text) {
        click(R.id.textButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ediText)).setText(text);
        dialog.findViewById(R.id.ok1).performClick();
        idle();
    }

    @Test
    public void textOkAddsAWhiteTextStickerAndItsBarsChangeIt() {
        open(270, 200);
        // Empty text adds no sticker, but the text bar is still shown.
        addText("");
        assertEquals(0, stickers().getStickerCount());
        assertTrue(shown(R.id.textMainButtonsLayout));

        addText("Shadow");
        assertEquals(1, stickers().getStickerCount());
        assertTrue(shown(R.id.fonts_recyclerview));
        assertFalse(shown(R.id.mainComponentsLayout));
        Bitmap text = drawStickers();
        assertTrue(count(text, Color.WHITE, 255) > 0);

        // A font row sets the typeface, which lays the text out to another width.
        RecyclerView fonts = activity.findViewById(R.id.fonts_recyclerview);
        // The third font row is clicked; the changed layout width changes how many pixels the text
        // covers.
        fonts.getChildAt(2).performClick();
        idle();
        // Both counts take every pixel that is not fully transparent, whatever its colour.
        assertNotEquals(count(text, 0, 1), count(drawStickers(), 0, 1));

        click(R.id.colorTextButton);
        assertTrue(shown(R.id.colorOpacityLayout));
        // The colour is read from the swatch, so the test does not depend on how the slider maps a
        // position to a colour.
        int color = pickColor(R.id.color_seekbar, R.id.colo_view);
        assertTrue(count(drawStickers(), color, 255) > 0);
        slide(R.id.opacity_seekbar, 100);
        // Opacity 100 gives a top alpha of 100 within 2, so the progress acts as an alpha on a 0
        // to 255 scale.
        assertEquals(100, maxAlpha(drawStickers()), 2);

        click(R.id.shadowTextButton);
        assertTrue(shown(R.id.textShadowParentLayout));
        // The shadow colour is counted at any alpha above zero because the text shadow is drawn
        // partly transparent.
        int shadow = pickColor(R.id.color_seekbar_shadow, R.id.shadow_colo_view);
        assertTrue(count(drawStickers(), shadow, 1) > 0);
        // The radius and angleX sliders set the text shadow; moving angleX back to 0 must change
        // the drawing.
        slide(R.id.radius_seekbar, 6);
        slide(R.id.angleX_seekbar, 10);
        Bitmap right = drawStickers();
        slide(R.id.angleX_seekbar, 0);
        assertNotEquals(count(right, shadow, 1), 0);
        assertFalse(right.sameAs(drawStickers()));
    }

    private void addPictureSticker() {
        click(R.id.stickerButton);
        assertTrue(shown(R.id.sticker_buttons_layout));
        click(R.id.sticker_icons_button);
        // The first row of the sticker list is clicked, adding one picture sticker.
        assertTrue(shown(R.id.stickers_scrollview));
        ((RecyclerView) activity.findViewById(R.id.stickers_scrollview)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void stickerListAddsAPictureStickerItsSlidersChangeItAndTouchPicksTheBar() {
        open(270, 200);
        addPictureSticker();
        assertEquals(1, stickers().getStickerCount());
        // The pixel at (32, 32) of the ss1 drawable serves as its signature colour.
        int ss1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ss1).getPixel(32, 32);
        assertTrue(count(drawStickers(), ss1, 255) > 0);

        click(R.id.sticker_opacity_button);
        assertTrue(shown(R.id.sticker_opacity_layout));
        slide(R.id.sticker_opacity_seekbar, 100);
        assertEquals(100, maxAlpha(drawStickers()), 2);
        click(R.id.sticker_color_button);
        assertTrue(shown(R.id.sticker_color_layout));
        int color = pickColor(R.id.sticker_color_seekbar, R.id.text_sticker_color);
        // Alpha 90 is enough here because the sticker's opacity was set to 100 just before.
        assertTrue(count(drawStickers(), color, 90) > 0);
        // After tinting no pixel keeps the original ss1 colour.
        assertEquals(0, count(drawStickers(), ss1, 1));

        // Back to the main bar, then a text sticker over the middle, dragged aside; touching
        // either sticker shows its bar.
        activity.onBackPressed();
        // The second back leaves the sticker bar for the main bar.
        activity.onBackPressed();
        idle();
        assertTrue(shown(R.id.mainComponentsLayout));
        addText("Hi");
        assertTrue(shown(R.id.textMainButtonsLayout));
        StickerView view = stickers();
        // The text sticker lands over the centre, above the picture sticker, and is dragged 150 px
        // right.
        touch(view, MotionEvent.ACTION_DOWN, 270, 200);
        touch(view, MotionEvent.ACTION_MOVE, 420, 200);
        touch(view, MotionEvent.ACTION_UP, 420, 200);
        // A tap at the centre now hits the picture sticker underneath, so its bar replaces the
        // text bar.
        touch(view, MotionEvent.ACTION_DOWN, 270, 200);
        touch(view, MotionEvent.ACTION_UP, 270, 200);
        assertTrue(shown(R.id.sticker_buttons_layout));
        assertFalse(shown(R.id.textMainButtonsLayout));
        // A tap where the text was dragged brings the text bar back.
        touch(view, MotionEvent.ACTION_DOWN, 420, 200);
        touch(view, MotionEvent.ACTION_UP, 420, 200);
        assertTrue(shown(R.id.textMainButtonsLayout));
        assertFalse(shown(R.id.sticker_buttons_layout));
    }

    @Test
    public void saveWritesThePictureWithShadowAndStickersAndSharesIt() throws Exception {
        open(270, 200);
        // An interstitial exists for this save.
        StartActivity.interstitialAd = new InterstitialAd(activity);
        click(R.id.shadowButton);
        click(R.id.shadow2);
        activity.onBackPressed();
        // Two backs close the side panel and then the shadow buttons, returning to the main bar.
        activity.onBackPressed();
        addPictureSticker();
        click(R.id.saveButton);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "appgallery").listFiles();
        assertEquals(1, saved.length);
        // The saved name is appgallery-, a number, then .png.
        assertTrue(saved[0].getName().matches("appgallery-\\d+\\.png"));
        Bitmap png;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        // The PNG has the view's 540 x 400 size, not the photo's 270 x 200.
        assertEquals(540, png.getWidth());
        assertEquals(400, png.getHeight());
        assertTrue(count(png, Color.RED, 255) > 0);
        // Issue 14: the ground stays transparent, and the shadow on the chosen side keeps its alpha.
        assertTrue(png.hasAlpha());
        // The corner outside the photo is fully transparent.
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        // shadow2 puts the shadow on the left, so the right scan finds nothing. On the left, dark
        // pixels with alpha at most 254 show that the shadow was saved partly transparent.
        assertEquals(0, shadowReach(png, false));
        assertTrue(shadowReach(png, true, 254) > 0);
        int ss1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ss1).getPixel(32, 32);
        assertTrue(count(png, ss1, 255) > 0);

        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share goes to GalleryShare2, with share_path holding the FileProvider content URI
        // under the app's authority.
        assertEquals(GalleryShare2.class.getName(), share.getComponent().getClassName());
        assertEquals(FileProvider.getUriForFile(activity, "com.sytenia.DropShadowPhotoEditor.fileprovider",
                saved[0]).toString(), share.getStringExtra("share_path"));
    }

    @Test
    public void saveSharesNothingWhenTheFolderCannotBeMadeAndNeverReplacesAnEarlierSave() throws Exception {
        open(270, 200);
        File folder = new File(Environment.getExternalStorageDirectory(), "appgallery");
        // A plain file where the folder should be means no folder can be made there, and no share
        // is started.
        assertTrue(folder.createNewFile());
        click(R.id.saveButton);
        // Nothing was saved, so no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Every name but one already taken: the save takes the free one, with no interstitial.
        assertTrue(folder.delete() && folder.mkdir());
        // Names 1 to 9999 are taken, leaving only appgallery-0.png free.
        for (int i = 1; i < 10000; i++) {
            new File(folder, "appgallery-" + i + ".png").createNewFile();
        }
        click(R.id.saveButton);
        // 10000 entries means the save added one file and replaced none.
        assertEquals(10000, folder.list().length);
        assertTrue(new File(folder, "appgallery-0.png").length() > 0);
        // This time a share is started, even with no interstitial.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesOnePanelAtATimeThenAsksBeforeLeaving() {
        open(270, 200);
        click(R.id.shadowButton);
        click(R.id.shadow1);
        // The first back closes the right shadow sliders but keeps the shadow buttons.
        activity.onBackPressed();
        idle();
        assertFalse(shown(R.id.seekbar_layout_rightshadow));
        assertTrue(shown(R.id.buttons_layout));
        activity.onBackPressed();
        idle();
        assertTrue(shown(R.id.mainComponentsLayout));

        // With only the main bar left, back opens the exit dialog instead of finishing.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit.findViewById(R.id.exit));
        // Cancel closes the dialog and keeps the editor open.
        exit.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // Exit finishes the editor.
        exit.findViewById(R.id.exit).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // After a save, back leaves at once.
        open(270, 200);
        click(R.id.saveButton);
        // After a save no dialog is shown and the editor finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePhotoItsOutlineAndItsShadowOnEitherSideFitInsideTheView() {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The view is built directly at the photo's 200 x 150 size.
        ShadowImageView view = new ShadowImageView(RuntimeEnvironment.getApplication(), 200, 150, photo);
        // Layout gives the view its size, which draw() needs to make a bitmap of that size.
        view.layout(0, 0, 200, 150);
        view.setShadowSize(12);
        view.setStrokeMode(true);
        view.setStrokeWidth(6);
        for (boolean left : new boolean[]{true, false}) {
            if (left) {
                view.applyLeftShadow();
            } else {
                view.applyRightShadow();
            }
            Bitmap drawn = draw(view);
            assertTrue(shadowReach(drawn, left) > 0);
            assertEquals(0, shadowReach(drawn, !left));
            // Drawn with room around it, nothing reaches outside the view's own bounds.
            Bitmap roomy = Bitmap.createBitmap(240, 190, Bitmap.Config.ARGB_8888);
            // The copy is drawn with a 20 px margin on every side.
            Canvas canvas = new Canvas(roomy);
            canvas.translate(20, 20);
            view.draw(canvas);
            // Equal counts of pixels with alpha at least 0x10 mean nothing was drawn outside the
            // view's 200 x 150 area.
            assertEquals(count(drawn, 0, 0x10), count(roomy, 0, 0x10));
            assertTrue(count(drawn, Color.RED, 255) > 0);
            assertTrue(count(drawn, Color.WHITE, 255) > 0);
        }
    }
}
