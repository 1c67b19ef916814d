package com.sytenia.DropShadowPhotoEditor.Crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * A crop window over the crop view. The window is kept in bitmap pixels and drawn through the
 * view's image matrix: with focus the picture around it is dimmed. A drag inside moves it, a drag
 * on an edge resizes it, always within the picture.
 */
public class CropHighlight {
    static final int GROW_NONE = 0;
    static final int GROW_LEFT_EDGE = 1;
    static final int GROW_RIGHT_EDGE = 2;
    static final int GROW_TOP_EDGE = 4;
    static final int GROW_BOTTOM_EDGE = 8;
    static final int MOVE = 16;
    /** How near to an edge, in view pixels, a touch takes that edge. */
    private static final float EDGE_SLOP = 20F;
    /** The smallest side of a window, in bitmap pixels. */
    private static final float MIN_SIDE = 25F;

    private final View view;
    boolean focused;
    Matrix matrix;
    private RectF imageRect;
    RectF cropRect;
    private boolean circle;
    private boolean maintainAspect;
    private float aspect;
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropHighlight(View view) {
        this.view = view;
        dimPaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3F);
    }

    /**
     * matrix maps bitmap pixels to the view; imageRect is the whole bitmap and cropRect the
     * window in it. With maintainAspect the window keeps the aspect it starts with.
     */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspect) {
        this.matrix = matrix;
        this.imageRect = new RectF(imageRect);
        this.cropRect = cropRect;
        this.circle = circle;
        this.maintainAspect = maintainAspect;
        aspect = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    /** The window in bitmap pixels. */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /** The window in view pixels. */
    Rect drawRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    void draw(Canvas canvas) {
        Path path = new Path();
        if (circle)
            path.addOval(new RectF(drawRect()), Path.Direction.CW);
        else
            path.addRect(new RectF(drawRect()), Path.Direction.CW);
        if (focused) {
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), dimPaint);
            canvas.restore();
        }
        outlinePaint.setColor(focused ? 0xFFFF9800 : Color.WHITE);
        canvas.drawPath(path, outlinePaint);
    }

    /** The edges (or MOVE, or GROW_NONE) a touch at x, y in view pixels takes. */
    int getHit(float x, float y) {
        Rect r = drawRect();
        boolean alongY = y >= r.top - EDGE_SLOP && y < r.bottom + EDGE_SLOP;
        boolean alongX = x >= r.left - EDGE_SLOP && x < r.right + EDGE_SLOP;
        int edge = GROW_NONE;
        if (alongY && Math.abs(r.left - x) < EDGE_SLOP)
            edge |= GROW_LEFT_EDGE;
        if (alongY && Math.abs(r.right - x) < EDGE_SLOP)
            edge |= GROW_RIGHT_EDGE;
        if (alongX && Math.abs(r.top - y) < EDGE_SLOP)
            edge |= GROW_TOP_EDGE;
        if (alongX && Math.abs(r.bottom - y) < EDGE_SLOP)
            edge |= GROW_BOTTOM_EDGE;
        if (edge == GROW_NONE && r.contains((int) x, (int) y))
            edge = MOVE;
        return edge;
    }

    /** Moves the window, or the edges taken, by dx, dy view pixels. */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = drawRect();
        dx *= cropRect.width() / r.width();
        dy *= cropRect.height() / r.height();
        RectF moved = new RectF(cropRect);
        if (edge == MOVE) {
            moved.offset(dx, dy);
        } else {
            // The opposite edge mirrors the one dragged, so the window grows about its centre.
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0)
                dx = 0;
            else if ((edge & GROW_LEFT_EDGE) != 0)
                dx = -dx;
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0)
                dy = 0;
            else if ((edge & GROW_TOP_EDGE) != 0)
                dy = -dy;
            if (maintainAspect) {
                if (dx != 0)
                    dy = dx / aspect;
                else
                    dx = dy * aspect;
            }
            moved.inset(-dx, -dy);
            if (moved.width() < MIN_SIDE || moved.height() < MIN_SIDE
                    || moved.width() > imageRect.width() || moved.height() > imageRect.height())
                return;
        }
        // pushed back inside the picture where it crosses an edge
        moved.offset(Math.max(0, imageRect.left - moved.left), Math.max(0, imageRect.top - moved.top));
        moved.offset(Math.min(0, imageRect.right - moved.right), Math.min(0, imageRect.bottom - moved.bottom));
        cropRect.set(moved);
        view.invalidate();
    }
}
