package com.sytenia.DropShadowPhotoEditor;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** External storage for a test: each test has its own folder, mounted as on a phone. */
public final class TestStorage {
    private TestStorage() {
    }

    public static void mount() throws Exception {
        // FileProvider keeps the roots it read in a static cache, but each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
