package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Row of views whose order the user can change: moveChild takes a child to one end of the row.
 */
public class DynamicPosLayout extends LinearLayout {

    public enum Direction { D_LEFT, D_RIGHT }

    /** Hears the start of each touch on the row. */
    public interface EventHandler {
        void onTouchStarted();
    }

    private EventHandler eventHandler;

    public DynamicPosLayout(Context context) {
        super(context);
    }

    public DynamicPosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventHandler(EventHandler handler) {
        this.eventHandler = handler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && eventHandler != null) {
            eventHandler.onTouchStarted();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Moves a child to the right or left end of the row; with animate the child slides from its
     * old place.
     */
    public void moveChild(View child, Direction direction, boolean animate) {
        int from = indexOfChild(child);
        if (from < 0) {
            return;
        }
        int oldLeft = child.getLeft();
        removeViewAt(from);
        if (direction == Direction.D_RIGHT) {
            addView(child);
        } else {
            addView(child, 0);
        }
        if (animate) {
            final View moved = child;
            final int startLeft = oldLeft;
            post(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation slide = new TranslateAnimation(startLeft - moved.getLeft(), 0, 0, 0);
                    slide.setDuration(250);
                    moved.startAnimation(slide);
                }
            });
        }
    }
}
