// Stand-in for the sticker view library (not served): the base of every sticker a StickerView holds.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something a StickerView draws and lets the user move: it draws itself at its own origin and the
 * view places it with its matrix.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    String tag;

    abstract int width();

    abstract int height();

    abstract void draw(Canvas canvas);

    /** Whether a point of the view falls on this sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= width() && point[1] <= height();
    }
}
