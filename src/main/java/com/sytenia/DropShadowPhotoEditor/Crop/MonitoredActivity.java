package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.Activity;

/**
 * The activity the crop screens extend; BitmapUtils.startBackgroundJob runs their loading work
 * behind a progress dialog on it.
 */
public class MonitoredActivity extends Activity {
}
