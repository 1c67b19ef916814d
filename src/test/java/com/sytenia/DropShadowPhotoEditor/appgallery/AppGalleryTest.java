/*
 * Exercises the saved-images gallery: the online grid with an ad slot, the offline plain list, the
 * empty folder, opening an image in the share screen, deleting it, and the rating prompt on back.
 * setUp mounts storage, installs the manifest's FileProvider, runs AsyncTask work inline, resets
 * StartActivity's static ad fields and makes the appgallery folder. Images are written straight to
 * that folder before the gallery opens. The grid is then measured by hand so that every cell
 * exists, and results from the share screen are passed back with receiveResult, because
 * Robolectric does not deliver them by itself.
 */
package com.sytenia.DropShadowPhotoEditor.appgallery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.DropShadowPhotoEditor.TestStorage;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppGalleryTest {
    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The phone installs the manifest's FileProvider.
        TestStorage.mount();
        // GET_META_DATA brings the provider's paths meta-data, which FileProvider needs in order
        // to map files to content URIs.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(
                "com.sytenia.DropShadowPhotoEditor.fileprovider", PackageManager.GET_META_DATA));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As after StartActivity: an interstitial that never loads, before the first show.
        StartActivity.interstitialAd = new InterstitialAd(app);
        StartActivity.launchCount = 0;
        StartActivity.timerExpired = false;
        // The same folder the editors save into, so the gallery lists these files as saved
        // pictures.
        folder = new File(Environment.getExternalStorageDirectory(), "appgallery");
        folder.mkdirs();
    }

    /** Saves count pictures as the editors do, and returns them in the order the grid lists them. */
    private File[] save(int count) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "img" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder.listFiles();
    }

    private AppGallery open() {
        AppGallery gallery = Robolectric.buildActivity(AppGallery.class).setup().get();
        // Runs the tasks queued during creation without advancing the clock, so the grid's adapter
        // is set before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** The grid, laid out tall enough to hold every cell. */
    private RecyclerView grid(AppGallery gallery) {
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // The activity's own layout may leave cells off screen, where findViewByPosition returns
        // null; a 4000 px exact height lays out every cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 4000);
        return grid;
    }

    private void tap(RecyclerView grid, int position) {
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sends a real down and up pair 50 ms apart at the cell's centre, so the grid's touch
        // handling and not performClick decides what a tap opens.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void offline() {
        // With no active network the gallery takes the offline path that uses the plain adapter.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineGridListsEverySavedImageAroundAnAdSlot() throws IOException {
        save(8);
        RecyclerView grid = grid(open());

        RecyclerView.Adapter adapter = grid.getAdapter();
        assertTrue(adapter instanceof AppGalleryAdapter);
        // Eight images plus one ad slot gives 9 cells, with the slot at position 6.
        assertEquals(9, adapter.getItemCount());
        for (int i = 0; i < 9; i++) {
            View cell = grid.getLayoutManager().findViewByPosition(i);
            // The seventh cell is the ad slot, still waiting for an ad; the other eight show images.
            assertEquals(i == 6, cell.findViewById(R.id.lltt) != null);
            assertEquals(i != 6, cell.findViewById(R.id.imageee) != null);
        }
    }

    @Test
    public void offlineGridIsThePlainListAndATapOpensThatImage() throws IOException {
        File[] files = save(8);
        offline();
        AppGallery gallery = open();
        RecyclerView grid = grid(gallery);

        assertTrue(grid.getAdapter() instanceof LocalImageAdapter);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Offline there is no slot, so position 6 is files[6] itself.
        tap(grid, 6);
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(files[6].getAbsolutePath(), share.getStringExtra("filepath"));
    }

    @Test
    public void emptyFolderShowsTheNoImagesPictureAndAToast() {
        AppGallery gallery = open();

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_images).getVisibility());
        assertEquals("No Saved Images", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.progress).getVisibility());
        assertEquals(0, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheShareScreenWithThatImageShown() throws IOException {
        File[] files = save(8);
        AppGallery gallery = open();
        RecyclerView grid = grid(gallery);

        // Online, positions after the slot are one more than the file index: position 7 opens
        // files[6], while position 2, before the slot, opens files[2].
        tap(grid, 6);
        assertNull("the ad slot opens nothing", shadowOf(gallery).getNextStartedActivity());
        tap(grid, 7);
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(GalleryShare2.class.getName(), share.getComponent().getClassName());
        assertEquals(files[6].getAbsolutePath(), share.getStringExtra("filepath"));
        // Opened from the gallery, the share screen receives the delete flag and therefore shows
        // its delete button.
        assertTrue(share.getBooleanExtra("delete", false));
        // no interstitial at all: the tap still opens the image
        StartActivity.interstitialAd = null;
        tap(grid, 2);
        assertEquals(files[2].getAbsolutePath(), shadowOf(gallery).getNextStartedActivityForResult().intent.getStringExtra("filepath"));

        GalleryShare2 screen = Robolectric.buildActivity(GalleryShare2.class, share).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_delete).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.pager)).getDrawable()).getBitmap());
        // Robolectric fakes MediaStore's decode; the screen was given that file's provider URI.
        assertEquals(FileProvider.getUriForFile(app, "com.sytenia.DropShadowPhotoEditor.fileprovider", files[6]),
                Uri.parse(share.getStringExtra("share_path")));
    }

    @Test
    public void deleteYesRemovesTheImageAndTheGridReloadsNoKeepsIt() throws IOException {
        File[] files = save(3);
        AppGallery gallery = open();
        // With only three images, position 0 is files[0].
        tap(grid(gallery), 0);
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        GalleryShare2 screen = Robolectric.buildActivity(GalleryShare2.class, share).setup().get();

        screen.findViewById(R.id.ic_delete).performClick();
        // No closes the dialog and keeps both the file and the share screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(files[0].exists());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ic_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(files[0].exists());
        assertTrue(screen.isFinishing());
        // Yes deletes the file, finishes with result code 101 and marks the result as deleted; the
        // gallery only reloads when that result comes back to it.
        assertEquals(101, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("deleted", false));

        shadowOf(gallery).receiveResult(share, 101, result);
        shadowOf(Looper.getMainLooper()).idle();
        // Three files minus the deleted one leaves two cells.
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void backAsksForARatingOnceAndNoThanksIsRemembered() {
        AppGallery gallery = open();
        gallery.onBackPressed();
        // The first back shows the rating panel instead of leaving.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.linear2).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.linear).getVisibility());
        assertFalse(gallery.isFinishing());

        gallery.findViewById(R.id.rate_nothanks).performClick();
        // The panel's buttons finish the screen after a delay, so the clock is advanced 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(gallery.isFinishing());

        AppGallery again = open();
        again.onBackPressed();
        // No thanks outlives the activity: a new gallery leaves on its first back and keeps the
        // panel gone.
        assertTrue(again.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.linear2).getVisibility());
    }

    @Test
    public void remindMeLeavesNowAndAsksAgainNextTime() {
        AppGallery gallery = open();
        gallery.onBackPressed();
        gallery.findViewById(R.id.rate_remaindeme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(gallery.isFinishing());

        AppGallery again = open();
        again.onBackPressed();
        // Remind me does not record a refusal, so the next gallery asks again.
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear).getVisibility());
    }
}
