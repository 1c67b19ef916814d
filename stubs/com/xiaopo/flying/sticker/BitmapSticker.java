// Stand-in for the sticker view library (not served): its picture sticker.
package com.xiaopo.flying.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A picture drawn with its own opacity and, if one is set, a tint colour.
 */
public class BitmapSticker extends Sticker {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The opacity, 0 (clear) to 255. */
    public void setAlpha(int alpha) {
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
    }

    /** Tints the picture's shape with a colour; -1 leaves it as drawn. */
    public void setColor(int color) {
        paint.setColorFilter(color == -1 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    int width() {
        return bitmap.getWidth();
    }

    @Override
    int height() {
        return bitmap.getHeight();
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
