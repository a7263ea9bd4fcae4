/*
 * Turns on uniform auto-sizing in each of its three constructors, so the text size scales within
 * the library's default range to fit the view's bounds.
 */
package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view whose text size shrinks uniformly so the text fits its bounds.
 */
public class AutoScaleTextView extends AppCompatTextView {

    public AutoScaleTextView(Context context) {
        super(context);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The support helper applies the same auto-size setting on platform versions that lack the
        // built-in call, with the step and range left at the library's defaults.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
