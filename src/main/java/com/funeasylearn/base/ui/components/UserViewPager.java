/*
 * Wraps ViewPager so that, when paging is disabled, it neither intercepts its children's touches
 * nor handles swipes itself. Pages can still be changed from code.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages then change only from code.
 */
public class UserViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public UserViewPager(Context context) {
        super(context);
    }

    public UserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is off the pager's touch handling is not called
        // at all.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
