package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour slider: a bar of hues from red round to red again, with black and white at its ends;
 * sliding along it reports the colour under the thumb.
 */
public class ColorSeekBar extends View {
    /** The colours along the bar, evenly spaced. */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED, Color.WHITE};
    /** The positions the bar is divided into. */
    private static final int MAX_POSITION = 100;

    public interface ColorChangeListener {
        /** Called as the user slides: the colour bar position, the alpha bar position and the colour. */
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private ColorChangeListener listener;
    private int colorBarPosition;
    private final int alphaBarPosition = 255;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at a bar position, blending the two colours of the bar either side of it. */
    public static int colorAt(int position) {
        float scaled = position * (COLORS.length - 1) / (float) MAX_POSITION;
        int index = Math.min((int) scaled, COLORS.length - 2);
        float fraction = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = h / 4f;
        bar.set(inset, inset, w - inset, h - inset);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        float x = bar.left + bar.width() * colorBarPosition / MAX_POSITION;
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bar.width() <= 0) {
            return false;
        }
        float fraction = (event.getX() - bar.left) / bar.width();
        colorBarPosition = Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX_POSITION);
        if (listener != null) {
            listener.onColorChange(colorBarPosition, alphaBarPosition, colorAt(colorBarPosition));
        }
        invalidate();
        return true;
    }
}
