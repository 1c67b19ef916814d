package com.sytenia.DropShadowPhotoEditor.IconImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws the square picture as an icon: rounded corners, a shadow beneath it, a saturation filter
 * and an outline along the rounded shape. The icon sits inset from the view's edges so that the
 * shadow stays inside the view; in JPEG mode an opaque background fills the rest of the view.
 */
public class IconEditView extends View {
    /** The background painted in JPEG mode, which has no transparency. */
    private static final int JPG_BACKGROUND = Color.WHITE;

    private final Bitmap bitmap;
    private final float margin;
    private final Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF iconRect = new RectF();
    private final RectF strokeRect = new RectF();
    private final Path shape = new Path();
    private final Matrix shaderMatrix = new Matrix();
    private float cornerRadius, shadow, stroke;
    private boolean jpgMode;

    public IconEditView(Context context, int screenWidth, int screenHeight, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        margin = screenWidth / 12f;
        picturePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        shadowPaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        // Before Android 9 the hardware renderer draws shadow layers only under text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
        invalidate();
    }

    /** 1 leaves the colours unchanged, 0 makes the picture grey. */
    public void setSaturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        picturePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        invalidate();
    }

    public void setStroke(float stroke) {
        this.stroke = stroke;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** True paints an opaque background behind the icon; false leaves it transparent for PNG. */
    public void setJpgMode(boolean jpgMode) {
        this.jpgMode = jpgMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (jpgMode) {
            canvas.drawColor(JPG_BACKGROUND);
        }
        iconRect.set(margin, margin, getWidth() - margin, getHeight() - margin);
        shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), iconRect, Matrix.ScaleToFit.FILL);
        picturePaint.getShader().setLocalMatrix(shaderMatrix);
        if (shadow > 0) {
            // The shadow is drawn only outside the icon's shape, so see-through parts of the
            // picture stay see-through.
            shape.reset();
            shape.addRoundRect(iconRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(shape, Region.Op.DIFFERENCE);
            shadowPaint.setShadowLayer(shadow, 0, shadow / 2, Color.argb(160, 0, 0, 0));
            canvas.drawRoundRect(iconRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(iconRect, cornerRadius, cornerRadius, picturePaint);
        if (stroke > 0) {
            // The outline lies just inside the shape's edge.
            strokePaint.setStrokeWidth(stroke);
            strokeRect.set(iconRect);
            strokeRect.inset(stroke / 2, stroke / 2);
            float radius = Math.max(0, cornerRadius - stroke / 2);
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
        }
    }
}
