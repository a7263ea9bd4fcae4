/*
 * Adds to the aspect-ratio card a foreground taken from the theme's selectableItemBackground and
 * makes the card clickable in every constructor.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Clickable aspect-ratio card that shows the theme's touch ripple over its content.
 */
public class RippleCardView extends ARCardView {

    public RippleCardView(Context context) {
        super(context);
        init(context);
    }

    public RippleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The drawable is resolved from the theme of the given context.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            setForeground(a.getDrawable(0));
        } finally {
            // The styled-attribute array is recycled in finally, so it is released even if reading
            // the drawable fails.
            a.recycle();
        }
        // Without clickable the card would not enter the pressed state, so the foreground's touch
        // feedback would not show.
        setClickable(true);
    }
}
