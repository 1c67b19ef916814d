package com.sytenia.DropShadowPhotoEditor.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The picture of a crop screen with its crop windows. The bitmap is fitted and centred in the
 * view (the base matrix); moves made after that are kept apart (the supplementary matrix). Each
 * highlight is drawn over the picture, and a touch drags the window it lands on, which then takes
 * the focus and becomes the screen's window.
 */
public class CropImageView extends ImageView {
    public final ArrayList<CropHighlight> highlights = new ArrayList<>();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;
    /** A bitmap set before the view had its size waits here for the layout. */
    private Runnable onLayoutRunnable;
    private CropHighlight motionHighlight;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fitBase();
        if (resetSupp)
            suppMatrix.reset();
        showMatrix();
    }

    public void setImageHolderResetBase(BitmapHolder holder, boolean resetSupp) {
        setImageBitmapResetBase(holder.getBitmap(), resetSupp);
    }

    private void fitBase() {
        baseMatrix.reset();
        if (bitmap == null)
            return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private void showMatrix() {
        setImageMatrix(getDisplayMatrix());
        // windows set up against an earlier matrix (as before the first layout) follow the picture
        for (CropHighlight highlight : highlights)
            highlight.matrix.set(getImageMatrix());
    }

    /** The zoom on top of the fitted picture; 1 while unzoomed. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the picture along each axis asked where it is smaller than the view, and closes a
     * gap at an edge where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null)
            return;
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(rect);
        float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
        suppMatrix.postTranslate(dx, dy);
        showMatrix();
    }

    private static float shift(float start, float end, int size) {
        if (end - start < size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    public void addHighlight(CropHighlight highlight) {
        highlights.add(highlight);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        onLayoutRunnable = null;
        if (r != null) {
            r.run();
        } else if (changed && bitmap != null) {
            fitBase();
            showMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlight highlight : highlights)
            highlight.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CropHighlight highlight : highlights) {
                    int edge = highlight.getHit(event.getX(), event.getY());
                    if (edge != CropHighlight.GROW_NONE) {
                        motionHighlight = highlight;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        if (!highlight.focused)
                            choose(highlight);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlight != null) {
                    motionHighlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlight = null;
                break;
        }
        return true;
    }

    /** Focuses the window touched (as among several faces) and makes it the one the screen saves. */
    private void choose(CropHighlight chosen) {
        for (CropHighlight highlight : highlights)
            highlight.setFocus(highlight == chosen);
        if (getContext() instanceof CropImageBg)
            ((CropImageBg) getContext()).cropHighlight = chosen;
        else if (getContext() instanceof CropImage11)
            ((CropImage11) getContext()).highlight = chosen;
        invalidate();
    }
}
