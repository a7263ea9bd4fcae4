package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Background image repeated side by side that can be shifted horizontally, so it scrolls along
 * with a list in front of it and wraps around without end.
 */
public class LoopImageView extends AppCompatImageView {
    // Horizontal shift of the pattern in pixels, kept within one tile width.
    private int offset;

    public LoopImageView(Context context) {
        super(context);
    }

    public LoopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the pattern by dx pixels (positive moves it right).
     */
    public void shift(int dx) {
        int tile = getTileWidth();
        if (tile <= 0) {
            return;
        }
        offset = wrap(offset + dx, tile);
        invalidate();
    }

    /**
     * Snaps the shift to the nearest multiple of one column (width / columns), so the pattern lines
     * up with the columns of the list again after a scroll.
     */
    public void align(int columns, boolean animate) {
        int tile = getTileWidth();
        if (columns <= 0 || tile <= 0 || getWidth() <= 0) {
            return;
        }
        float column = getWidth() / (float) columns;
        int aligned = wrap(Math.round(Math.round(offset / column) * column), tile);
        if (aligned == offset) {
            return;
        }
        offset = aligned;
        invalidate();
    }

    private int getTileWidth() {
        Drawable d = getDrawable();
        if (d == null || getHeight() <= 0) {
            return 0;
        }
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // A drawable without a size (a plain shape) spans the view; a sized one keeps its aspect
        // at the view's height.
        return (w <= 0 || h <= 0) ? getWidth() : Math.max(1, w * getHeight() / h);
    }

    private static int wrap(int value, int tile) {
        int r = value % tile;
        return r < 0 ? r + tile : r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        int tile = getTileWidth();
        if (d == null || tile <= 0) {
            super.onDraw(canvas);
            return;
        }
        // One tile starts left of the view so the wrapped part on the left is covered too.
        for (int x = offset - tile; x < getWidth(); x += tile) {
            d.setBounds(x, 0, x + tile, getHeight());
            d.draw(canvas);
        }
    }
}
