// Stand-in for the sticker view library (not served): the view that holds, draws and moves stickers.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers in the order they were added, the current one with a border. Touching a
 * sticker makes it current, tells the edit interface and drags it; touching elsewhere clears the
 * selection.
 */
public class StickerView extends View {

    /** Applied to the current sticker by setChangeSticker. */
    public interface ChangeSticker {
        void change(Sticker sticker);
    }

    /** Told when the user touches a sticker. */
    public interface EditInterface {
        void onEdit(boolean isEditMode, Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private EditInterface editInterface;
    private boolean locked;
    private boolean showBorder = true;
    private float lastX, lastY;
    private boolean dragging;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.GRAY);
    }

    /** Adds a sticker, centred and shrunk to fit if need be, and makes it current. */
    public void addSticker(Sticker sticker, String tag) {
        sticker.tag = tag;
        int w = sticker.width(), h = sticker.height();
        if (getWidth() > 0 && getHeight() > 0 && w > 0 && h > 0) {
            float scale = Math.min(1f, Math.min(getWidth() / (float) w, getHeight() / (float) h));
            sticker.matrix.setScale(scale, scale);
            sticker.matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** Runs the callback on the current sticker, if there is one, and redraws. */
    public void setChangeSticker(ChangeSticker callback) {
        if (current != null) {
            callback.change(current);
        }
        invalidate();
    }

    public void setEditInterface(EditInterface editInterface) {
        this.editInterface = editInterface;
    }

    /** Locks (true) or unlocks touch. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Clears the selection, so no border shows. */
    public void clearSelection() {
        current = null;
        invalidate();
    }

    /** Shows or hides the current sticker's border. */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (current != null && showBorder) {
            RectF bounds = new RectF(0, 0, current.width(), current.height());
            current.matrix.mapRect(bounds);
            canvas.drawRect(bounds, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        current = stickers.get(i);
                    }
                }
                invalidate();
                dragging = current != null;
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                lastX = x;
                lastY = y;
                if (editInterface != null) {
                    editInterface.onEdit(true, current);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
