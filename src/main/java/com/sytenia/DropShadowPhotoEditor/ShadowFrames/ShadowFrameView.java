package com.sytenia.DropShadowPhotoEditor.ShadowFrames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

/**
 * Draws the frame's shadow picture, then the photo clipped to the frame mask: the photo shows only
 * where the mask is opaque. The photo is drawn through a saturation ColorMatrix.
 */
public class ShadowFrameView extends View {

    private final int screenWidth;
    private Bitmap photo;
    private Bitmap mask;
    private Bitmap shadow;
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ShadowFrameView(Context context, int screenWidth, int screenHeight, Bitmap photo) {
        super(context);
        this.screenWidth = screenWidth;
        this.photo = photo;
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMaskAndBackground(Bitmap mask, Bitmap shadow) {
        this.mask = mask;
        this.shadow = shadow;
        invalidate();
    }

    /** position is the frame's place in the list; the bitmaps alone decide what is drawn. */
    public void setFrame(Bitmap mask, Bitmap shadow, int position) {
        setMaskAndBackground(mask, shadow);
    }

    public void setBitmap(Bitmap photo) {
        this.photo = photo;
        invalidate();
    }

    /** 1 leaves the photo's colours unchanged, 0 makes it grey. */
    public void setBitmapSat(float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        photoPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadow != null) {
            canvas.drawBitmap(shadow, 0, 0, null);
        }
        if (mask == null || photo == null) {
            return;
        }
        // The mask goes into a layer of its own; SRC_IN then keeps the photo only where it is opaque.
        int layer = canvas.saveLayer(0, 0, screenWidth, screenWidth, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mask, 0, 0, null);
        canvas.drawBitmap(photo, 0, 0, photoPaint);
        canvas.restoreToCount(layer);
    }
}
