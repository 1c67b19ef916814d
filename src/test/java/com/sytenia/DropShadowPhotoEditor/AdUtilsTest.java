/*
 * Checks that AdUtils.shouldShowAds follows connectivity under Robolectric: it answers true with
 * the default active network and false once the shadowed ConnectivityManager reports none.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    @Test
    public void shouldShowAdsFollowsTheNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(AdUtils.shouldShowAds(context));
        // A null active network is how the shadow models an offline device, and the next assertion
        // expects the answer to flip with it.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AdUtils.shouldShowAds(context));
    }
}
