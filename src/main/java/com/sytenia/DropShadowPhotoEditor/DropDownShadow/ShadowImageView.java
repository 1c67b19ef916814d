package com.sytenia.DropShadowPhotoEditor.DropDownShadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a picture with a drop shadow that falls down and to the left or right, optionally with an
 * outline around the picture. The view is exactly width by height; the picture is shrunk just
 * enough that it, its outline and its shadow all fit inside, so a capture of the view holds them.
 */
public class ShadowImageView extends View {

    private final int width, height;
    private final Bitmap bitmap;
    /** The picture's silhouette, drawn in the shadow and stroke colours. */
    private final Bitmap silhouette;
    private final Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private boolean leftShadow;
    private float shadowSize;
    private boolean strokeMode;
    private float strokeWidth;

    public ShadowImageView(Context context, int width, int height, Bitmap bitmap) {
        super(context);
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        silhouette = bitmap.extractAlpha();
        shadowPaint.setColor(0xAA000000);
        strokePaint.setColor(Color.WHITE);
        // The starting sizes match the sliders' starting positions (shadow 40, stroke 50) on a
        // picture as wide as the screen.
        shadowSize = width / 54f;
        strokeWidth = width / 108f;
    }

    public void applyLeftShadow() {
        leftShadow = true;
        invalidate();
    }

    public void applyRightShadow() {
        leftShadow = false;
        invalidate();
    }

    /** The shadow's offset down and sideways, in pixels; it is blurred over about as far again. */
    public void setShadowSize(float size) {
        shadowSize = size;
        invalidate();
    }

    /** 1 leaves the colours unchanged, 0 makes the picture grey. */
    public void setBitmapSat(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        picturePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        invalidate();
    }

    public void setStrokeMode(boolean strokeMode) {
        this.strokeMode = strokeMode;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = strokeMode ? strokeWidth : 0;
        // The shadow reaches its offset plus its blur beyond the picture.
        float extent = 2 * shadowSize + 2;
        float scale = Math.min((width - 2 * inset - extent) / bitmap.getWidth(),
                (height - 2 * inset - extent) / bitmap.getHeight());
        if (scale <= 0) {
            return;
        }
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (width - w - extent) / 2 + (leftShadow ? extent : 0);
        float top = (height - h - extent) / 2;
        dst.set(left, top, left + w, top + h);

        if (shadowSize > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize / 2, BlurMaskFilter.Blur.NORMAL));
            canvas.save();
            canvas.translate(leftShadow ? -shadowSize : shadowSize, shadowSize);
            canvas.drawBitmap(silhouette, null, dst, shadowPaint);
            canvas.restore();
        }
        if (strokeMode && strokeWidth > 0) {
            // The silhouette drawn all round at the stroke's distance leaves an outline of that
            // width once the picture covers the middle.
            for (int i = 0; i < 16; i++) {
                double angle = Math.PI * i / 8;
                canvas.save();
                canvas.translate((float) Math.cos(angle) * strokeWidth, (float) Math.sin(angle) * strokeWidth);
                canvas.drawBitmap(silhouette, null, dst, strokePaint);
                canvas.restore();
            }
        }
        canvas.drawBitmap(bitmap, null, dst, picturePaint);
    }
}
