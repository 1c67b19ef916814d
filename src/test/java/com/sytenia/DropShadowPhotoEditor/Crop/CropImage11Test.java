/*
 * Tests the CropImage11 crop screen using CropImageBgTest's setup and helpers. Each test starts
 * the screen with the extras MainActivity sends and waits for its crop window. It then presses
 * rotate, save or discard and checks the window, the picture shown, the static croppedResult and
 * the activity's result. setUp must run first so that storage, the shared ad statics and inline
 * AsyncTasks are in place.
 */
package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.sytenia.DropShadowPhotoEditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.assertCrop;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.assertRed;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.click;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.photo;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.shown;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.start;
import static com.sytenia.DropShadowPhotoEditor.Crop.CropImageBgTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImage11Test {

    @Before
    public void setUp() throws Exception {
        // A fresh CropImageBgTest runs its own @Before, so both classes start from one state:
        // storage mounted, ad statics reset and AsyncTasks executed on the calling thread.
        new CropImageBgTest().setUp();
    }

    /**
     * Polls until the screen's highlight field is set, so later assertions never read a window
     * that does not exist yet.
     */
    private static CropImage11 open(File f) throws InterruptedException {
        CropImage11 a = start(CropImage11.class, f, 0);
        waitUntil(() -> a.highlight != null);
        return a;
    }

    @Test
    public void opensRotatesAndSavesIntoCroppedResult() throws Exception {
        CropImage11 a = open(photo("l.jpg", 400, 300));
        // Issue 15: the ad popup's veil stays hidden.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.layoutContainer).getVisibility());
        // For 400 x 300, 80% of the shorter side is 240, and centring gives left (400 - 240) / 2 =
        // 80 and top (300 - 240) / 2 = 30.
        assertEquals(new Rect(80, 30, 320, 270), a.highlight.getCropRect());
        click(a, R.id.rotateRight);
        // the red top-left corner is now top-right, and the window is rebuilt for 300 x 400
        assertRed(shown(a).getPixel(290, 10));
        // After turning right the photo is 300 x 400, so the same centred 240 square sits at left
        // 30, top 80.
        Rect window = new Rect(30, 80, 270, 320);
        assertEquals(window, a.highlight.getCropRect());
        click(a, R.id.save);
        // Save leaves its crop in the static croppedResult, which must hold exactly the window's
        // pixels of the rotated picture.
        assertCrop(CropImage11.croppedResult, shown(a), window);
        // finishval 0: finished without a result
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        CropImage11 b = open(photo("l.jpg", 400, 300));
        click(b, R.id.discard);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    @Config(shadows = CropImageBgTest.TwoFaces.class)
    public void saveWithNoFaceChosenAfterAnEarlierCropIsAnError() throws Exception {
        // as an earlier crop in the process leaves it
        CropImage11.croppedResult = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        CropImage11 a = start(CropImage11.class, photo("f.jpg", 512, 384), 0);
        // TwoFaces yields two face windows and neither is touched, so save runs with no window
        // chosen.
        waitUntil(() -> ((CropImageView) a.findViewById(R.id.image)).highlights.size() == 2);
        click(a, R.id.save);
        // Save with nothing chosen clears croppedResult instead of leaving the earlier crop there,
        // and it shows the error toast.
        assertNull(CropImage11.croppedResult);
        assertEquals("Error in Image", ShadowToast.getTextOfLatestToast());
    }
}
