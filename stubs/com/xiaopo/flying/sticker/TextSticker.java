// Stand-in for the sticker view library (not served): its text sticker.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A line of text drawn with its own colour, opacity, fill shader and shadow.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private StaticLayout layout;
    private int color = Color.BLACK;
    private int alpha = 255;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Lays the text out again, after the text or typeface changed. */
    public void layoutText() {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER,
                1f, 0f, false);
    }

    /** The text colour. */
    public void setTextColor(int color) {
        this.color = color;
    }

    /** The opacity, 0 (clear) to 255. */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    /** A shader that fills the letters instead of the colour; null clears it. */
    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    /** The text shadow; a radius of 0 removes it. */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    int width() {
        return layout == null ? 0 : layout.getWidth();
    }

    @Override
    int height() {
        return layout == null ? 0 : layout.getHeight();
    }

    @Override
    void draw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        layout.draw(canvas);
    }
}
