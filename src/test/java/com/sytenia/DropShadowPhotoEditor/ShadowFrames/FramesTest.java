/*
 * Drives the frame feature under Robolectric, from the home tile through the frame list and a
 * gallery pick and crop into the editor. It then checks the editor's frame view, thumbnails,
 * saturation bar, text stickers, saving and back handling by drawing views into bitmaps and
 * reading single pixels. Each test starts from shared static state set in setUp: storage mounted
 * for that test, AsyncTask work run inline, and a fresh interstitial on StartActivity. Editors are
 * built either through the real list screen or by startEditor, which fills Activity1's statics
 * before creation. Helpers idle the main looper for two seconds after each action so that delayed
 * work has run before anything is asserted.
 */
package com.sytenia.DropShadowPhotoEditor.ShadowFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.TestStorage;
import com.sytenia.DropShadowPhotoEditor.ColorSeekBar;
import com.sytenia.DropShadowPhotoEditor.MainActivity;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executor;

/** The frame chooser and the frame editor, driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    /**
     * Opaque colours for the solid test photos, so a pixel read back from a drawn frame can be
     * compared exactly with assertEquals.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;

    @Before
    public void setUp() throws Exception {
        // Mounting must happen before any editor saves, or the save test would find no external
        // storage folder to list.
        TestStorage.mount();
        // doInBackground runs at once; onPostExecute waits for the main looper as on a phone.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The field is static and one test sets it to null, so each test gets a new, never-loaded
        // ad object instead of whatever the previous test left behind.
        StartActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
    }

    @Test
    public void framesTileThenFramePhotoAndCropOpenEditorWithPhotoInsideFrameOverItsShadow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tile does not open the list itself; it only queues the start, which is read
        // back from the shadow on the next line.
        tap(home, R.id.frame_shaow_image);
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity1.class.getName(), listIntent.getComponent().getClassName());
        Activity1 list = Robolectric.buildActivity(Activity1.class, listIntent).setup().get();
        // Lets the list's adapter fill and lay out, because findViewByPosition returns null for a
        // row that has not been laid out.
        idle();
        RecyclerView frames = list.findViewById(R.id.frames_list);
        assertEquals(Activity1.iconDrawableIds.length, frames.getAdapter().getItemCount());
        // Position 1 is the second frame; the editor later reports it through
        // Activity1.clickedPosition.
        frames.getLayoutManager().findViewByPosition(1).performClick();

        // The crop screen is never actually built, so its static output is set by hand before
        // pickAndCrop answers the crop request.
        CropImageBg.croppedBitmap = solid(RED);
        Intent editorIntent = pickAndCrop(list);
        assertEquals(Activity1_Main.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(1, Activity1.clickedPosition);

        Activity1_Main editor = Robolectric.buildActivity(Activity1_Main.class, editorIntent).setup().get();
        idle();
        // The frame view is drawn as a square of the screen width, so every probe point below is a
        // fraction of w.
        int w = editor.screenWidth;
        Bitmap shown = drawFrame(editor);
        // Frame 2 is a ring: the photo on the ring, the frame's shadow picture in the hole and outside.
        assertEquals(RED, shown.getPixel(w / 2, w / 10));
        assertEquals(0xFFFFCC80, shown.getPixel(w / 2, w / 2));
        assertEquals(0xFFFFCC80, shown.getPixel(1, 1));
    }

    @Test
    public void photoShowsOnlyWhereTheMaskIsOpaque() {
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Only columns 0 to 19 of the mask are opaque, so x = 5 must show the photo and x = 35 the
        // background bitmap.
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        ShadowFrameView view = new ShadowFrameView(RuntimeEnvironment.getApplication(), 40, 80, solid(RED));
        view.setMaskAndBackground(mask, solid(Color.GREEN));
        Bitmap shown = draw(view, 40);
        assertEquals(RED, shown.getPixel(5, 20));
        assertEquals(Color.GREEN, shown.getPixel(35, 20));

        // Saturation 0 greys the photo only.
        view.setBitmapSat(0f);
        shown = draw(view, 40);
        int grey = shown.getPixel(5, 20);
        // A grey has three equal channels; the background pixel is checked again below to prove
        // the desaturation left it untouched.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(Color.GREEN, shown.getPixel(35, 20));
    }

    @Test
    public void thumbnailInEditorSwitchesToThatFrame() {
        Activity1_Main editor = startEditor(0);
        int w = editor.screenWidth;
        // Frame 1 is a circle reaching the sides; frame 3 a tall ellipse that leaves them to its shadow.
        assertEquals(RED, drawFrame(editor).getPixel(3, w / 2));
        RecyclerView thumbs = editor.findViewById(R.id.recyclerview_up);
        // Position 2 is the third thumbnail, the tall ellipse described above.
        thumbs.getLayoutManager().findViewByPosition(2).performClick();
        idle();
        Bitmap shown = drawFrame(editor);
        // The edge now shows the colour of the new frame's shadow picture, while the centre still
        // shows the photo.
        assertEquals(0xFFA5D6A7, shown.getPixel(3, w / 2));
        assertEquals(RED, shown.getPixel(w / 2, w / 2));
    }

    @Test
    public void saturationSliderChangesThePhoto() {
        Activity1_Main editor = startEditor(0);
        int w = editor.screenWidth;
        assertEquals(RED, drawFrame(editor).getPixel(w / 2, w / 2));
        // The panel opens only after the button's delayed action, which is why tap idles the
        // looper.
        tap(editor, R.id.saturation_button);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.saturation_layout).getVisibility());
        ((SeekBar) editor.findViewById(R.id.saturation_seekbar)).setProgress(0);
        int c = drawFrame(editor).getPixel(w / 2, w / 2);
        assertNotEquals(RED, c);
        assertEquals(0, Color.red(c));
        assertEquals(Color.green(c), Color.blue(c));
        // The label shows the bar's raw progress, so progress 0 reads "0" even though the photo
        // changed.
        assertEquals("0", ((TextView) editor.findViewById(R.id.text_saturation)).getText().toString());
        // Progress 50 is saturation 1, as at the start, on this 320 px screen too.
        ((SeekBar) editor.findViewById(R.id.saturation_seekbar)).setProgress(50);
        assertEquals(RED, drawFrame(editor).getPixel(w / 2, w / 2));
    }

    @Test
    public void galleryButtonReplacesPhotoAndResetsSaturation() {
        Activity1_Main editor = startEditor(0);
        int w = editor.screenWidth;
        tap(editor, R.id.saturation_button);
        SeekBar saturation = editor.findViewById(R.id.saturation_seekbar);
        saturation.setProgress(0);
        // The brightness button starts the gallery pick here, and pickAndCrop answers both that
        // pick and the crop that follows.
        tap(editor, R.id.brightness_button);

        CropImageBg.croppedBitmap = solid(BLUE);
        pickAndCrop(editor);
        idle();
        assertEquals(BLUE, drawFrame(editor).getPixel(w / 2, w / 2));
        // Loading a new photo puts the bar back at 50, the neutral saturation, along with its
        // label.
        assertEquals(50, saturation.getProgress());
        assertEquals("50", ((TextView) editor.findViewById(R.id.text_saturation)).getText().toString());
    }

    @Test
    public void textAddsStickerOpensFontBarAndItsControlsChangeIt() {
        Activity1_Main editor = startEditor(0);
        tap(editor, R.id.text_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok1).performClick();
        // An empty entry only shows a toast; the dialog stays open and no sticker is added.
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.ediText)).setText("Hi");
        dialog.findViewById(R.id.ok1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        assertEquals(1, stickers.getStickerCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fonts_recyclerview).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textMainButtonsLayout).getVisibility());

        Bitmap before = draw(stickers, 0);
        RecyclerView fonts = editor.findViewById(R.id.fonts_recyclerview);
        // Any font other than the current one must change the rendered glyphs, which is checked by
        // comparing whole bitmaps.
        fonts.getLayoutManager().findViewByPosition(3).performClick();
        idle();
        Bitmap withFont = draw(stickers, 0);
        assertFalse(before.sameAs(withFont));

        tap(editor, R.id.shadowTextButton);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textShadowParentLayout).getVisibility());
        ((SeekBar) editor.findViewById(R.id.radius_seekbar)).setProgress(10);
        // A larger shadow radius spreads soft pixels around the glyphs, so the count of non-clear
        // pixels must rise.
        assertTrue(count(draw(stickers, 0), false) > count(withFont, false));

        tap(editor, R.id.colorTextButton);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.colorOpacityLayout).getVisibility());
        assertEquals(0, count(draw(stickers, 0), true));
        ColorSeekBar colors = editor.findViewById(R.id.color_seekbar);
        // The bar's track is assumed to be inset by a quarter of its height on each side; for a
        // 400 by 40 bar, inset is 10 and the touch lands at x = 10 + 0.25 × 380 = 105, where the
        // test expects a yellow colour.
        float inset = colors.getHeight() / 4f;
        colors.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, inset + 0.25f * (colors.getWidth() - 2 * inset), colors.getHeight() / 2f, 0));
        assertTrue(count(draw(stickers, 0), true) > 0);

        ((SeekBar) editor.findViewById(R.id.opacity_seekbar)).setProgress(0);
        assertEquals(0, count(draw(stickers, 0), true));
    }

    @Test
    public void saveWritesPngAndSharesItsUriThenBackFinishes() throws Exception {
        Activity1_Main editor = startEditor(0);
        int w = editor.screenWidth;
        tap(editor, R.id.save_image);
        // Saving runs through an AsyncTask whose result is posted to the main looper, so the file
        // and the next started activity exist only after idling.
        idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "appgallery").listFiles();
        assertEquals(1, saved.length);
        // The name is the folder prefix, a run of digits and .png; the test requires exactly one
        // such file.
        assertTrue(saved[0].getName().matches("appgallery-\\d+\\.png"));
        assertEquals(RED, BitmapFactory.decodeStream(new FileInputStream(saved[0])).getPixel(w / 2, w / 2));

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryShare2.class.getName(), share.getComponent().getClassName());
        // The expected URI is built with the same authority the app uses, and TestStorage cleared
        // FileProvider's cached roots so this test's storage folder is resolved.
        Uri uri = FileProvider.getUriForFile(editor, "com.sytenia.DropShadowPhotoEditor.fileprovider", saved[0]);
        assertEquals(uri.toString(), share.getStringExtra("share_path"));

        // The frame list closes first; then, after a save, back leaves without the exit dialog.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withNoInterstitialGalleryAndSaveStillGoOn() {
        // The other static ad fields are reset as well, so that earlier tests do not decide
        // whether an ad is attempted.
        StartActivity.interstitialAd = null;
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        Activity1_Main editor = startEditor(0);
        tap(editor, R.id.brightness_button);
        // Even with no ad object, the brightness button must still reach the gallery pick.
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivity().getAction());
        tap(editor, R.id.save_image);
        assertEquals(GalleryShare2.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesPanelsThenExitDialogEnds() {
        Activity1_Main editor = startEditor(0);
        View thumbs = editor.findViewById(R.id.recyclerview_up);
        tap(editor, R.id.saturation_button);
        // Opening any tool panel hides the frame thumbnails.
        assertEquals(View.INVISIBLE, thumbs.getVisibility());
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.saturation_layout).getVisibility());
        tap(editor, R.id.frames_button);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        // The second back closes the thumbnails that the frames button reopened; the activity must
        // still be running.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, thumbs.getVisibility());
        assertFalse(editor.isFinishing());

        // With no panel open and nothing saved, back shows the exit dialog instead of finishing.
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertTrue(editor.isFinishing());
    }

    /**
     * Skips the list and crop screens by filling the statics they would leave behind, then idles
     * so work queued during creation has finished before anything is drawn.
     */
    private static Activity1_Main startEditor(int position) {
        Activity1.clickedPosition = position;
        Activity1.croppedBitmap = solid(RED);
        Activity1_Main editor = Robolectric.buildActivity(Activity1_Main.class).setup().get();
        idle();
        return editor;
    }

    /** Answers the gallery pick and the crop the screen starts; returns what it starts next. */
    private static Intent pickAndCrop(Activity screen) {
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // 101 is the request code the screen uses for the gallery pick; 102 below is the one it
        // uses for the crop.
        assertEquals(101, pick.requestCode);
        // The resolver is given one _data row for the picked URI; the screen turns that URI into a
        // file path and passes the path on to the crop screen as the jiji extra.
        Uri picked = Uri.parse("content://gallery.test/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_data"));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/photo.jpg"}});
        shadowOf(screen.getContentResolver()).setCursor(picked, cursor);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageBg.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(102, crop.requestCode);
        assertEquals("/sdcard/DCIM/photo.jpg", crop.intent.getStringExtra("jiji"));
        assertEquals(2, crop.intent.getIntExtra("extra", 0));
        // The crop result carries no data, because the cropped picture travels through
        // CropImageBg's static field set by the caller.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // For the list this returns the editor's start intent; the editor calls this helper only
        // to answer its requests and ignores the return value.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps a toolbar button and lets its bounce end, which runs the action. */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Two seconds is enough to cover button bounce animations and posted callbacks; a shorter
        // idle may leave a tap's action unrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap drawFrame(Activity1_Main editor) {
        // Uses screenWidth for both sides, matching the square area in which the editor lays out
        // its frame.
        return draw(editor.frameView, editor.screenWidth);
    }

    /** Draws a view into a bitmap of the given square size, or of its own size for 0. */
    private static Bitmap draw(View view, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size > 0 ? size : view.getWidth(), size > 0 ? size : view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Counts the yellow pixels, or else all pixels that are not clear. */
    private static int count(Bitmap bitmap, boolean yellow) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // The yellow test excludes soft edges and white: 0xFFFFFF00 counts, but 0xFFFFFFFF
                // does not (blue is 255) and neither does a yellow pixel with alpha 128.
                if (yellow ? Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80 && Color.alpha(c) > 200
                        : Color.alpha(c) > 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
