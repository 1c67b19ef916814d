package com.sytenia.DropShadowPhotoEditor.Crop;

import android.graphics.Bitmap;

/**
 * Carries a bitmap to the crop view, as the screens do after a rotation.
 */
public class BitmapHolder {
    private final Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
