/*
 * Dims the whole layout with one even-odd path: a full-size rectangle plus the hole's shape, so
 * the region they share stays clear. Calls go in order: prepare resets the hole and starts a fade
 * that keeps isBusy true until it ends. setActiveElement then converts the hole into this layout's
 * coordinates and lays the click layer over it. setTextLayout reads that hole, so it must come
 * after, and after this layout has a height. Children draw after onDraw, so they appear above the
 * dim.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.TutorialManager;

/**
 * Tutorial overlay: dims the screen except for a hole around the highlighted view. The click layer
 * is laid exactly over the hole, so taps there reach it; the text layout is placed below the hole,
 * or above it when the hole is in the lower half.
 */
public class TutorialLayout extends FrameLayout {
    /**
     * Black with a high, but not full, alpha, so the screen behind stays faintly visible.
     */
    private static final int DIM_COLOR = 0xB4000000;
    private static final long FADE_MS = 300;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final Rect hole = new Rect();
    private TutorialManager.ViewShape shape = TutorialManager.ViewShape.VS_NONE;
    private boolean busy;

    public TutorialLayout(Context context) {
        super(context);
        init();
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A FrameLayout normally skips onDraw; without this the dim would never be drawn.
        setWillNotDraw(false);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(DIM_COLOR);
        // With even-odd fill, the area covered by both the outer rectangle and the hole shape is
        // left unpainted, which forms the hole.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Starts showing a new step: clears the old hole and fades the overlay in. Taps are ignored
     * (isBusy) until the fade ends.
     */
    public void prepare() {
        // An empty hole makes onDraw dim the whole layout until setActiveElement is called.
        hole.setEmpty();
        shape = TutorialManager.ViewShape.VS_NONE;
        busy = true;
        // Cancels a fade still running from an earlier step before restarting from alpha 0.
        animate().cancel();
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                busy = false;
            }
        });
        invalidate();
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * bounds are relative to the activity's content view, like TutorialManager measures them.
     */
    public void setActiveElement(Rect bounds, TutorialManager.ViewShape viewShape, View clickLayer) {
        hole.set(bounds);
        // Move from content coordinates to this layout's coordinates.
        View content = getRootView().findViewById(android.R.id.content);
        // Without a content view the bounds are used as they are. Example: content at window y 80
        // and this layout at y 0 shift the hole down by 80.
        if (content != null) {
            int[] own = new int[2], root = new int[2];
            getLocationInWindow(own);
            content.getLocationInWindow(root);
            hole.offset(root[0] - own[0], root[1] - own[1]);
        }
        shape = viewShape;

        if (clickLayer != null) {
            // The layer covers the hole's bounding rectangle, even for a circle, and bringToFront
            // puts it above the other children so it gets the taps there.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(hole.width(), hole.height());
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.leftMargin = hole.left;
            lp.topMargin = hole.top;
            clickLayer.setLayoutParams(lp);
            clickLayer.setVisibility(View.VISIBLE);
            clickLayer.bringToFront();
        }
        invalidate();
    }

    public void setTextLayout(View textLayout) {
        if (textLayout == null) {
            return;
        }
        // Keeps the view's own width and height when it has layout params; otherwise it uses full
        // width and wrap height.
        ViewGroup.LayoutParams old = textLayout.getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                old != null ? old.width : ViewGroup.LayoutParams.MATCH_PARENT,
                old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: with height 1000, a hole centred at y 300 puts the text's top at hole.bottom. A
        // hole with top 700 and centre below 500 sets a bottom margin of 300, which ends the text
        // at the hole's top.
        boolean holeInUpperHalf = hole.centerY() < getHeight() / 2;
        if (holeInUpperHalf) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = hole.bottom;
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = Math.max(0, getHeight() - hole.top);
        }
        textLayout.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            switch (shape) {
                case VS_CIRCLE:
                    // The radius is half the larger side, so the circle encloses the whole
                    // rectangle.
                    dimPath.addCircle(hole.exactCenterX(), hole.exactCenterY(),
                            Math.max(hole.width(), hole.height()) / 2f, Path.Direction.CW);
                    break;
                case VS_ROUND_RECT:
                    // Example: a 200 × 80 hole gets corner radius 20.
                    float r = Math.min(hole.width(), hole.height()) / 4f;
                    dimPath.addRoundRect(new RectF(hole), r, r, Path.Direction.CW);
                    break;
                case VS_RECT:
                    dimPath.addRect(new RectF(hole), Path.Direction.CW);
                    break;
                // Any other shape adds nothing, so the layout stays fully dimmed.
                default:
                    break;
            }
        }
        canvas.drawPath(dimPath, dimPaint);
    }
}
