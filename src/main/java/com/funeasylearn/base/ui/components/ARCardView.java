package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Card view that can keep an aspect ratio. Without a layout mode it measures like a CardView.
 */
public class ARCardView extends CardView {

    public enum LayoutMode {
        /** Square card for an image: the side is the smaller of the measured width and height. */
        ARL_IMAGE
    }

    private LayoutMode layoutMode = null;

    public ARCardView(Context context) {
        super(context);
    }

    public ARCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setARLayoutMode(LayoutMode mode) {
        if (layoutMode != mode) {
            layoutMode = mode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutMode == LayoutMode.ARL_IMAGE) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            // A height of 0 (not yet laid out by a weight) leaves the width in charge.
            final int size = (height <= 0) ? width : Math.min(width, height);
            if (size != width || size != height) {
                final int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
                super.onMeasure(spec, spec);
            }
        }
    }
}
