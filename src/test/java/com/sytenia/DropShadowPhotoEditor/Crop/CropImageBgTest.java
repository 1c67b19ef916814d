/*
 * Drives the CropImageBg crop screen under Robolectric and supplies the helpers that
 * CropImage11Test reuses. Each test writes a generated JPEG to mounted external storage, starts
 * the screen with MainActivity's extras and idles the main looper until a crop window exists. It
 * then sends touches and button clicks and checks window rectangles in photo pixels, drawn
 * rectangles in view pixels, the picture shown and the saved croppedBitmap. setUp resets the
 * StartActivity ad statics and runs AsyncTasks inline, so each test starts from one state and
 * loading is deterministic.
 */
package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageBgTest {

    @Before
    public void setUp() throws Exception {
        // Storage is mounted before anything else because photo() writes its files into the
        // external storage directory.
        TestStorage.mount();
        // As after StartActivity: the interstitial exists (the stand-in never loads one).
        StartActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        // launchCount and timerExpired are statics that outlive a test, so they are reset here to
        // keep ad decisions the same in every test.
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        // AsyncTasks run at once on the calling thread: loading is deterministic, and a failure
        // in doInBackground reaches the caller.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A JPEG with a red 40 px square at the top left over a gradient. */
    static File photo(String name, int w, int h) throws IOException {
        int[] px = new int[w * h];
        // The pixels outside the 40 px red square at the top left hold a gradient whose red rises
        // with x and green with y, with blue fixed at 128. The red corner shows where the top left
        // went after a rotation, and the gradient makes a crop taken from the wrong place look
        // different.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = x < 40 && y < 40 ? Color.RED : Color.rgb(x * 255 / w, y * 255 / h, 128);
        Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps the JPEG error small enough for assertRed's margins, which allow
            // red above 240 and green and blue below 16.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** The extras MainActivity sends. */
    static <T extends Activity> T start(Class<T> screen, File f, int action) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("jiji", f.toString());
        i.putExtra("finishval", 0);
        i.putExtra("scale", true);
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        // action selects the screen's mode: mode 0 has no ratio buttons and mode 1 has them, as
        // the ratio and opening tests show.
        i.putExtra("extra", action);
        // setup() runs create, start, resume and visible, so the screen is laid out before it is
        // returned.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each idling the main looper and sleeping 10 ms (about five
        // seconds in all). It then asserts once more, so a condition that never holds fails the
        // test rather than passing silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks a button and lets its animation end. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling one simulated second lets the button's posted animation and delayed work finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        // Down, move and up share event time 0 and one pointer; a zero offset makes a tap, which
        // the tests use to select a window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static Bitmap shown(Activity a) {
        // The picture shown is the bitmap of the image view's drawable, so after a rotation it is
        // the turned bitmap.
        return ((BitmapDrawable) ((CropImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /** The crop holds the window's pixels of the photo shown, in RGB_565 as the screens crop. */
    static void assertCrop(Bitmap crop, Bitmap photo, Rect window) {
        // The shown photo is converted to RGB_565 first so that both bitmaps have the same colour
        // depth and pixels can be compared for exact equality.
        Bitmap p = photo.copy(Bitmap.Config.RGB_565, false);
        assertEquals(window.width(), crop.getWidth());
        assertEquals(window.height(), crop.getHeight());
        for (int y = 0; y < crop.getHeight(); y++)
            for (int x = 0; x < crop.getWidth(); x++)
                assertEquals(p.getPixel(window.left + x, window.top + y), crop.getPixel(x, y));
    }

    static void assertRed(int p) {
        // The pixel's hex value is the failure message, so a near miss shows which channel was
        // off.
        assertTrue(Integer.toHexString(p), Color.red(p) > 240 && Color.green(p) < 16 && Color.blue(p) < 16);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static CropImageBg open(File f, int action) throws InterruptedException {
        CropImageBg a = start(CropImageBg.class, f, action);
        // Waits for cropHighlight, the focused window; tests with two faces wait on highlights
        // instead because nothing is focused there.
        waitUntil(() -> a.cropHighlight != null);
        return a;
    }

    private static CropImageView view(Activity a) {
        return a.findViewById(R.id.image);
    }

    @Test
    public void opensWithOneCentredWindowAtTheAskedAspect() throws Exception {
        CropImageBg a = open(photo("l.jpg", 400, 300), 0);
        assertEquals(1, view(a).highlights.size());
        assertTrue(a.cropHighlight.focused);
        // 80% of the shorter side, 1:1, in the middle
        assertEquals(new Rect(80, 30, 320, 270), a.cropHighlight.getCropRect());
        // The shown bitmap keeps the photo's 400 px width. In the 320 x 358 view the scale is
        // min(320/400, 358/300) = 0.8, so the picture is 320 x 240 with (358 - 240) / 2 = 59 px
        // above it. The window becomes 80 x 0.8 = 64, 30 x 0.8 + 59 = 83, 256 and 275.
        assertEquals(400, shown(a).getWidth());
        // shown fitted and centred: 0.8 times in the 320 x 358 view
        assertEquals(new Rect(64, 83, 256, 275), a.cropHighlight.drawRect());
        // Mode 0 shows no ratio buttons, so the layout has no ratioOne view.
        assertNull(a.findViewById(R.id.ratioOne));
    }

    @Test
    public void aWindowSetUpBeforeTheFirstLayoutFollowsThePicture() throws Exception {
        // Only the path and the aspect are given here, without finishval, scale or extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImageBg.class).putExtra("jiji",
                photo("l.jpg", 400, 300).toString()).putExtra("aspectX", 1).putExtra("aspectY", 1);
        org.robolectric.android.controller.ActivityController<CropImageBg> c =
                Robolectric.buildActivity(CropImageBg.class, i).create();
        CropImageBg a = c.get();
        waitUntil(() -> a.cropHighlight != null);
        // The window already exists while the view still has width 0, before any layout.
        assertEquals(0, view(a).getWidth());
        c.start().resume().visible();
        idle();
        // Once laid out, the drawn rectangle equals the one from a normal start, so a window built
        // before layout is mapped again when the view gets its size.
        assertEquals(new Rect(64, 83, 256, 275), a.cropHighlight.drawRect());
    }

    /** The detector finds two faces in the 256-wide copy of a 512-wide photo (scale 2). */
    @Implements(FaceDetector.class)
    public static class TwoFaces {
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // Reports two faces for any bitmap it is given.
            return 2;
        }

        /**
         * Face i gets its midpoint at (50 + 100i, 50 + 50i) and an eye distance of 20 in the
         * half-size copy. Face 0 is at (50, 50) and face 1 at (150, 100).
         */
        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) throws Exception {
            set(face, "mMidPointX", 50 + 100 * i);
            set(face, "mMidPointY", 50 + 50 * i);
            set(face, "mEyesDist", 20);
        }

        private static void set(FaceDetector.Face face, String name, float value) throws Exception {
            // The Face fields are private, so reflection makes them writable before setting them.
            Field f = FaceDetector.Face.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setFloat(face, value);
        }
    }

    @Test
    @Config(shadows = TwoFaces.class)
    public void eachFaceGetsAWindowAndTheOneTouchedIsSaved() throws Exception {
        CropImageBg a = start(CropImageBg.class, photo("f.jpg", 512, 384), 0);
        waitUntil(() -> view(a).highlights.size() == 2);
        // The windows come in the detector's face order.
        CropHighlight first = view(a).highlights.get(0), second = view(a).highlights.get(1);
        // a square of four eye distances around each face
        assertEquals(new Rect(20, 20, 180, 180), first.getCropRect());
        // Face 1 at (150, 100) scales to (300, 200), which gives 220 to 380 across and 120 to 280
        // down.
        assertEquals(new Rect(220, 120, 380, 280), second.getCropRect());
        // With several windows none is chosen until one is touched.
        assertNull(a.cropHighlight);
        Rect r = second.drawRect();
        // A tap at the centre of the second window's drawn rectangle selects it and unfocuses the
        // first.
        drag(view(a), r.centerX(), r.centerY(), 0, 0);
        assertSame(second, a.cropHighlight);
        assertTrue(second.focused);
        assertFalse(first.focused);
        click(a, R.id.save);
        assertCrop(CropImageBg.croppedBitmap, shown(a), second.getCropRect());

        // a rotation replaces the face windows and drops the one chosen before
        CropImageBg b = start(CropImageBg.class, photo("f.jpg", 512, 384), 0);
        waitUntil(() -> view(b).highlights.size() == 2);
        // r comes from the first screen; the same photo and layout put the second window at the
        // same place.
        drag(view(b), r.centerX(), r.centerY(), 0, 0);
        click(b, R.id.rotateLeft);
        assertEquals(2, view(b).highlights.size());
        // The rotation builds two new face windows and clears cropHighlight, so no window is
        // chosen until one is touched again.
        assertNull(b.cropHighlight);
    }

    @Test
    public void rotateTurnsThePhotoAndRebuildsTheWindow() throws Exception {
        CropImageBg a = open(photo("r.jpg", 400, 300), 0);
        click(a, R.id.rotateLeft);
        // Turning left swaps the sides: 400 x 300 becomes 300 x 400.
        assertEquals(300, shown(a).getWidth());
        assertEquals(400, shown(a).getHeight());
        // the red top-left corner is now bottom-left
        assertRed(shown(a).getPixel(10, 390));
        assertEquals(1, view(a).highlights.size());
        // The centred 240 square on 300 x 400 sits at (30, 80).
        assertEquals(new Rect(30, 80, 270, 320), a.cropHighlight.getCropRect());
        // Turning right after turning left brings back the first orientation and window.
        click(a, R.id.rotateRight);
        assertEquals(400, shown(a).getWidth());
        assertRed(shown(a).getPixel(10, 10));
        assertEquals(new Rect(80, 30, 320, 270), a.cropHighlight.getCropRect());
    }

    @Test
    public void ratioButtonsRebuildTheDefaultWindowForLandscapeAndPortrait() throws Exception {
        CropImageBg a = open(photo("l.jpg", 400, 300), 1);
        assertEquals(new Rect(80, 30, 320, 270), a.cropHighlight.getCropRect());
        // Mode 1 has ratio buttons. For 4:5 the height stays at 240 and the width is 240 x 4 / 5 =
        // 192, centred at (400 - 192) / 2 = 104, so the window ends at 296.
        click(a, R.id.ratioThree);
        assertEquals(1, view(a).highlights.size());
        // 4:5 keeps the height of 80% of the shorter side
        assertEquals(new Rect(104, 30, 296, 270), a.cropHighlight.getCropRect());
        click(a, R.id.ratioOne);
        assertEquals(new Rect(80, 30, 320, 270), a.cropHighlight.getCropRect());

        CropImageBg b = open(photo("p.jpg", 300, 400), 1);
        assertEquals(new Rect(30, 80, 270, 320), b.cropHighlight.getCropRect());
        click(b, R.id.ratioThree);
        // On 300 x 400 the 4:5 window keeps the 240 height rather than growing, has width 192, and
        // starts at (300 - 192) / 2 = 54.
        assertEquals(new Rect(54, 80, 246, 320), b.cropHighlight.getCropRect());
    }

    @Test
    public void dragMovesTheWindowAndItsEdgeResizesItWithinThePhoto() throws Exception {
        CropImageBg a = open(photo("l.jpg", 400, 300), 0);
        CropHighlight h = a.cropHighlight;
        // the photo is shown at 0.8, so 40 view pixels are 50 photo pixels
        drag(view(a), 160, 179, 40, 0);
        // 40 view pixels / 0.8 = 50 photo pixels, so 80 becomes 130 and 320 becomes 370.
        assertEquals(new Rect(130, 30, 370, 270), h.getCropRect());
        // 80 view pixels is 100 photo pixels, which would give 230 to 470; the move is clamped so
        // that the right edge stays at the photo's 400.
        drag(view(a), 160, 179, 80, 0);
        assertEquals(new Rect(160, 30, 400, 270), h.getCropRect());
        // the right edge out by 10 photo pixels: the left mirrors it, 1:1 grows the height, and
        // the window is pushed back inside the photo
        drag(view(a), 320, 179, 8, 0);
        // The right edge is at 400 x 0.8 = 320 in the view, and 8 view pixels is 10 photo pixels.
        // Width 260 around centre 280 gives 150 to 410, and 1:1 makes the height 260 around 150
        // (20 to 280). Shifting back by 10 gives 140 to 400.
        assertEquals(new Rect(140, 20, 400, 280), h.getCropRect());
        // larger than the photo: refused
        drag(view(a), 320, 179, 80, 0);
        // 100 more photo pixels would need a window wider than 400 and taller than 300, so the
        // resize is refused and nothing changes.
        assertEquals(new Rect(140, 20, 400, 280), h.getCropRect());
    }

    @Test
    public void saveHandsBackExactlyTheWindowPixels() throws Exception {
        CropImageBg a = open(photo("l.jpg", 400, 300), 0);
        // -40 and 8 view pixels are -50 and 10 photo pixels, moving (80, 30) to (30, 40).
        drag(view(a), 160, 179, -40, 8);
        Rect window = new Rect(30, 40, 270, 280);
        assertEquals(window, a.cropHighlight.getCropRect());
        click(a, R.id.save);
        assertCrop(CropImageBg.croppedBitmap, shown(a), window);
        assertTrue(a.isFinishing());
        // This screen finishes with RESULT_OK after a save.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // no interstitial at all: save still hands back the crop
        StartActivity.interstitialAd = null;
        // Here the static interstitial is null.
        CropImageBg c = open(photo("l.jpg", 400, 300), 0);
        click(c, R.id.save);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void discardCancelsAndBackFinishes() throws Exception {
        CropImageBg a = open(photo("l.jpg", 400, 300), 0);
        click(a, R.id.discard);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        CropImageBg b = open(photo("l.jpg", 400, 300), 0);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void undecodablePathFinishesAndANonIntegerAspectStops() throws Exception {
        // The text bytes cannot be decoded as an image.
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a photo".getBytes());
        }
        CropImageBg a = start(CropImageBg.class, bad, 0);
        idle();
        assertTrue(a.isFinishing());
        // The screen finishes without ever setting a drawable.
        assertNull(view(a).getDrawable());
        // a file that cannot be read at all
        CropImageBg missing = start(CropImageBg.class, new File(bad.getParent(), "missing.jpg"), 0);
        idle();
        assertTrue(missing.isFinishing());

        // aspectX is put as a String instead of an int.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImageBg.class)
                .putExtra("jiji", photo("l.jpg", 400, 300).toString()).putExtra("aspectX", "1").putExtra("aspectY", 1);
        try {
            Robolectric.buildActivity(CropImageBg.class, i).setup();
            fail();
        } catch (RuntimeException e) {
            // Robolectric wraps the failure from starting the screen, so the message is read from
            // its cause.
            assertEquals("aspect_x must be integer", e.getCause().getMessage());
        }
    }
}
