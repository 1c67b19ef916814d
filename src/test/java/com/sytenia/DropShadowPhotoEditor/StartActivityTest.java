/*
 * Follows StartActivity's chain: it opens the home screen, and when home ends it opens the exit
 * screen, whose buttons either close the app or reopen home. Robolectric does not return results
 * between activities on its own, so each test hands the finished screen's result code back to
 * StartActivity with receiveResult before checking what it starts next.
 */
package com.sytenia.DropShadowPhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytenia.DropShadowPhotoEditor.exit.ExitActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Fails unless the next activity started is of the expected class, and returns that intent so
     * the test can build the screen from it.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherEndsOnHome_backOpensExit_closeEndsTheApp() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sytenia.DropShadowPhotoEditor");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent toHome = next(start, MainActivity.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.drop_shadow_image).isShown());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        // StartActivity reacts to home ending only through onActivityResult, so home's own result
        // code is passed back by hand.
        shadowOf(start).receiveResult(toHome, shadowOf(home).getResultCode(), null);
        Intent toExit = next(start, ExitActivity1.class);
        ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class, toExit).setup().get();

        exit.findViewById(R.id.close_exit).performClick();
        shadowOf(start).receiveResult(toExit, shadowOf(exit).getResultCode(), null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void exitBackArrow_opensHomeAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent toHome = next(start, MainActivity.class);
        // A cancelled result is enough for StartActivity to move on to the exit screen.
        shadowOf(start).receiveResult(toHome, Activity.RESULT_CANCELED, null);
        Intent toExit = next(start, ExitActivity1.class);
        ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class, toExit).setup().get();

        exit.findViewById(R.id.back_exit).performClick();
        // The back arrow sets a result that keeps StartActivity alive and makes it start home
        // again.
        shadowOf(start).receiveResult(toExit, shadowOf(exit).getResultCode(), null);
        assertFalse(start.isFinishing());
        next(start, MainActivity.class);
    }
}
