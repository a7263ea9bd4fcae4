/*
 * Shows a single dark text bubble inside this frame, above a target view or above a separate
 * anchor while staying centred horizontally on the target. showHint creates the bubble on first
 * use, measures it against this layout's size, and converts the views' window positions into this
 * layout's coordinates through rectInThis. It then places the bubble with margins that are clamped
 * to the layout's left, right and top edges.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Layer that shows a hint bubble: a text placed just above the view it explains.
 */
public class HintLayout extends FrameLayout {
    private TextView bubble;

    public HintLayout(Context context) {
        super(context);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text above target, centred on it. When anchor is given the bubble stands above the
     * anchor instead, still centred on the target.
     */
    public void showHint(View target, View anchor, String text) {
        // The bubble is built once and reused, so later calls only change its text and position.
        if (bubble == null) {
            bubble = new TextView(getContext());
            bubble.setBackgroundColor(Color.DKGRAY);
            bubble.setTextColor(Color.WHITE);
            bubble.setGravity(Gravity.CENTER);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            bubble.setPadding(pad, pad, pad, pad);
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        bubble.setText(text);
        // Margins are computed before the next layout pass, so the bubble is measured here;
        // AT_MOST lets it wrap its text but keeps it no larger than this layout.
        bubble.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        Rect targetRect = rectInThis(target);
        Rect bottomRect = anchor != null ? rectInThis(anchor) : targetRect;
        // Example: target centre x 200 and bubble width 120 give x = 140.
        int x = targetRect.centerX() - bubble.getMeasuredWidth() / 2;
        int y = bottomRect.top - bubble.getMeasuredHeight();
        LayoutParams params = (LayoutParams) bubble.getLayoutParams();
        // The clamp keeps the bubble inside the layout: with width 300 and bubble 120, x = 250
        // becomes 180, and a negative x becomes 0.
        params.leftMargin = Math.max(0, Math.min(x, getWidth() - bubble.getMeasuredWidth()));
        // When there is no room above, the bubble is pinned to the top and may cover the anchor.
        params.topMargin = Math.max(0, y);
        bubble.setLayoutParams(params);
        bubble.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /** The view's bounds in this layout's coordinates. */
    private Rect rectInThis(View view) {
        int[] here = new int[2];
        int[] there = new int[2];
        // Taking the difference of the two window positions gives the offset no matter which
        // ancestors lie between the view and this layout.
        getLocationInWindow(here);
        view.getLocationInWindow(there);
        return new Rect(there[0] - here[0], there[1] - here[1],
                there[0] - here[0] + view.getWidth(), there[1] - here[1] + view.getHeight());
    }
}
