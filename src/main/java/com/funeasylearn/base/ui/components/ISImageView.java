/*
 * Draws a checked look over the image: a translucent tint fill and a stroked frame, both scaled by
 * checkLevel. setChecked records the new state at once and either jumps checkLevel to 0 or 1 or
 * runs a ValueAnimator toward it, invalidating on each frame. onDraw draws nothing extra while
 * checkLevel is 0.
 */
package com.funeasylearn.base.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image of a list item that can be shown checked: a checked image is tinted and framed. The change
 * can fade in or out.
 */
public class ISImageView extends AppCompatImageView {
    private static final int CHECK_COLOR = 0xFF8BC34A;
    /**
     * Same RGB as the frame colour, but its own partial alpha, which onDraw scales further.
     */
    private static final int CHECK_TINT = 0x558BC34A;
    private static final long FADE_MS = 250;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tintPaint = new Paint();
    /**
     * Holds the target state: it changes as soon as setChecked is called, even while the fade is
     * still running.
     */
    private boolean checked;
    // 0 = unchecked look, 1 = checked look; animated between the two.
    private float checkLevel;
    private ValueAnimator fade;

    public ISImageView(Context context) {
        super(context);
        init();
    }

    public ISImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ISImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(CHECK_COLOR);
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setColor(CHECK_TINT);
    }

    /**
     * The checked state the view shows (or is fading to).
     */
    public boolean getDrawableChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        // Cancelling first stops an earlier fade from writing checkLevel alongside the new one.
        // The new fade starts from the current level, so a reversal mid-fade continues smoothly.
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // No animator is created when the level is already at the target.
        if (animate && checkLevel != target) {
            fade = ValueAnimator.ofFloat(checkLevel, target);
            fade.setDuration(FADE_MS);
            fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    checkLevel = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            fade.start();
        } else {
            checkLevel = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checkLevel > 0f) {
            // Example: at level 0.5 the frame alpha is 128, and the tint alpha is 0x55 × 0.5 =
            // 42.5, rounded to 43.
            int alpha = Math.round(255 * checkLevel);
            // setAlpha replaces the paint's alpha, so each frame scales from the constant's alpha
            // rather than from the value left by the last frame.
            tintPaint.setAlpha(Math.round(Color.alpha(CHECK_TINT) * checkLevel));
            canvas.drawRect(0, 0, getWidth(), getHeight(), tintPaint);
            framePaint.setAlpha(alpha);
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // frame inside the view.
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}
