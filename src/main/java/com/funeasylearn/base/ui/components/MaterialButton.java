package com.funeasylearn.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Button that can keep a square shape and play short state animations: a background flash that
 * may revert at its end, or a lasting change of text colour and background.
 */
public class MaterialButton extends AppCompatButton {
    private boolean isSquare = false;

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A square button takes its measured width as its height.
     */
    public void setIsSquare(boolean square) {
        if (isSquare != square) {
            isSquare = square;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isSquare) {
            final int size = getMeasuredWidth();
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Shows the drawable as background (and the colour resource as text colour, unless -1) while
     * the button fades in over ms; with revert the previous background and text colour come back
     * when the animation ends. The listener hears the animation's events.
     */
    public void playAnimation(int drawableResId, int colorResId, int ms, final Animation.AnimationListener listener, final boolean revert) {
        final Drawable oldBackground = getBackground();
        final int oldColor = getCurrentTextColor();
        setBackgroundResource(drawableResId);
        if (colorResId != -1) {
            setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
        startFade(ms, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (revert) {
                    setBackground(oldBackground);
                    setTextColor(oldColor);
                }
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null)
                    listener.onAnimationRepeat(animation);
            }
        });
    }

    /**
     * Moves the button into a new state: text colour (a colour resource, -1 keeps it) and
     * background drawable, faded in over ms. The state stays after the animation.
     */
    public void animateState(int colorResId, int backgroundResId, int ms, Animation.AnimationListener listener) {
        if (colorResId != -1) {
            setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
        setBackgroundResource(backgroundResId);
        startFade(ms, listener);
    }

    private void startFade(int ms, Animation.AnimationListener listener) {
        final Animation fade = new AlphaAnimation(0.4f, 1.0f);
        fade.setDuration(ms);
        fade.setAnimationListener(listener);
        startAnimation(fade);
    }
}
