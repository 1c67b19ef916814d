/*
 * Robolectric tests drive the home screen the way a user reaches it: setup mounts test storage,
 * registers a stub media store under the media authority, starts StartActivity and builds
 * MainActivity from the intent it launches. Helpers chain a tile tap, a choice in the source
 * dialog and a result fed back into the activity. This lets each test follow a gallery or camera
 * pick through to the crop request (request codes 101, 100 and 102) and on to the matching editor.
 * Other tests check the frames, creations and more tiles, and a pick whose image the stub store
 * cannot resolve.
 */
package com.sytenia.DropShadowPhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.DropDownShadow.ShadowActivity;
import com.sytenia.DropShadowPhotoEditor.IconImage.IconcAtivity;
import com.sytenia.DropShadowPhotoEditor.ShadowFrames.Activity1;
import com.sytenia.DropShadowPhotoEditor.appgallery.AppGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PICKED_PATH = "/sdcard/DCIM/picked.jpg";

    /** The media store: it knows image 7 only. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored; the cursor always has the single _data
         * column, with one row only for id 7, so an id such as 404 gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            if ("7".equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {PICKED_PATH});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity home;

    @Before
    public void startFromLauncherScreen() throws Exception {
        TestStorage.mount();
        // Registered under the media authority, the stub answers the MediaStore image URIs the
        // activity queries.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The home screen is built from the intent StartActivity started, so it gets the same
        // extras as a real launch.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapTile(int id) {
        home.findViewById(id).performClick();
        idle(1000);
    }

    private IntentForResult chooseSource(int tile, int source) {
        tapTile(tile);
        // Clicks gallery_layout or camera_layout in the dialog the tile opened, then returns the
        // request that choice started.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        idle(300);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private IntentForResult pickFromGallery(int tile) {
        IntentForResult pick = chooseSource(tile, R.id.gallery_layout);
        // Returns id 7 as the picked image, which the stub resolves to PICKED_PATH.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static void assertCropOf(String path, int action, IntentForResult crop) {
        // Every crop is started with request code 102 and a 1:1 aspect; the extra field tells the
        // gallery path (1) from the camera path (3).
        assertEquals(102, crop.requestCode);
        assertEquals(CropImageBg.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(path, crop.intent.getStringExtra("jiji"));
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(0, crop.intent.getIntExtra("finishval", -1));
        assertTrue(crop.intent.getBooleanExtra("scale", false));
        assertEquals(action, crop.intent.getIntExtra("extra", 0));
    }

    @Test
    public void dropShadowAndIconTiles_openTheSourceDialogOnceTheirAnimationEnds() {
        home.findViewById(R.id.drop_shadow_image).performClick();
        // The dialog does not appear on the click itself, only after the main looper has idled.
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertNotNull(first.findViewById(R.id.gallery));
        assertNotNull(first.findViewById(R.id.camera));
        first.dismiss();

        tapTile(R.id.icon_shadow_image);
        // The icon tile opens a new source dialog rather than showing the dismissed one again.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gallery_picksAPhotoAndCropsItsFile() {
        IntentForResult pick = chooseSource(R.id.drop_shadow_image, R.id.gallery_layout);
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The source dialog has closed by the time the pick is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertCropOf(PICKED_PATH, 1, shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void camera_capturesIntoTheSharedFileAndCropsIt() {
        IntentForResult capture = chooseSource(R.id.icon_shadow_image, R.id.camera_layout);
        // The camera writes to POST_IMAGE.jpg at the root of external storage, and the crop then
        // reads that path.
        File file = new File(Environment.getExternalStorageDirectory(), "POST_IMAGE.jpg");
        assertEquals(100, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra("output");
        // The output is handed over as a content URI from the app's file provider, not as a file
        // URI.
        assertEquals(FileProvider.getUriForFile(home, "com.sytenia.DropShadowPhotoEditor.fileprovider", file), output);
        assertEquals("content", output.getScheme());

        // The capture result carries no data, since the image is already in the shared file.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertCropOf(file.toString(), 3, shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void crop_opensTheEditorOfTheTappedTool_aCancelledCropOpensNothing() {
        IntentForResult crop = pickFromGallery(R.id.drop_shadow_image);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Which editor opens depends on the tile tapped before the pick, not on the crop result.
        assertEquals(ShadowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        crop = pickFromGallery(R.id.icon_shadow_image);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(IconcAtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        crop = pickFromGallery(R.id.drop_shadow_image);
        // Stale started intents are cleared first, so the null check below sees only what the
        // cancelled crop starts.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void framesAndCreationsTiles_openTheirScreensThroughTheInterstitialGate() {
        tapTile(R.id.frame_shaow_image);
        assertEquals(Activity1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapTile(R.id.creations);
        assertEquals(AppGallery.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // no interstitial at all: the screen still opens
        StartActivity.interstitialAd = null;
        tapTile(R.id.frame_shaow_image);
        assertEquals(Activity1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreTile_opensTheDeveloperPage() {
        tapTile(R.id.more_image);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The more tile starts a view intent for an exact store page address.
        assertEquals("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en", page.getDataString());
    }

    @Test
    public void aPickTheMediaStoreCannotResolve_staysOnHome() {
        IntentForResult pick = chooseSource(R.id.drop_shadow_image, R.id.gallery_layout);
        // Cleared first so that only an activity started by this result could make the check below
        // fail.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
