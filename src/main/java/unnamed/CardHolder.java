package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.funeasylearn.base.ui.components.RippleCardView;
import com.funeasylearn.base.ui.components.RippleImageView;

/**
 * Wraps the animations of one answer card: a short press pulse, then the card turns green or red
 * and its image appears (the right card's always, a wrong card's with showImage). The listener
 * hears when the result animation ends.
 */
final class CardHolder {
    private static final int SELECT_MS = 200;
    private static final int RESULT_MS = 600;

    /**
     * Told when a card's result animation has finished.
     */
    interface CardListener {
        void onResultShown();
    }

    private final CardListener listener;
    private final RippleCardView card;
    private final RippleImageView image;
    private final boolean showImage;

    CardHolder(CardListener listener, RippleCardView card, RippleImageView image, boolean showImage) {
        this.listener = listener;
        this.card = card;
        this.image = image;
        this.showImage = showImage;
    }

    /**
     * The card's current id: the pages match clicks to holders by view id.
     */
    int getViewId() {
        return card.getId();
    }

    /**
     * Shows the result state at once, without animation.
     */
    void reveal(boolean correct, boolean showImage) {
        card.setCardBackgroundColor(resultColor(correct));
        if (correct || showImage) {
            image.setVisibility(View.VISIBLE);
        }
    }

    void playSelectAnimation(boolean correct) {
        // A right answer pulses outwards, a wrong one inwards.
        final float to = correct ? 1.05f : 0.95f;
        final ScaleAnimation pulse = new ScaleAnimation(1f, to, 1f, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(SELECT_MS / 2);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(1);
        card.startAnimation(pulse);
    }

    void playResultAnimation(final boolean correct) {
        final boolean fadeImage = (correct || showImage) && image.getVisibility() != View.VISIBLE;
        final int from = card.getCardBackgroundColor().getDefaultColor();
        final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, resultColor(correct));
        colorAnimator.setDuration(RESULT_MS);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                card.setCardBackgroundColor((Integer) animation.getAnimatedValue());
                if (fadeImage) {
                    image.setAlpha(animation.getAnimatedFraction());
                }
            }
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fadeImage) {
                    image.setAlpha(0f);
                    image.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                card.setCardBackgroundColor(resultColor(correct));
                if (fadeImage) {
                    image.setAlpha(1f);
                }
                if (listener != null) {
                    listener.onResultShown();
                }
            }
        });
        colorAnimator.start();
    }

    private int resultColor(boolean correct) {
        return ContextCompat.getColor(card.getContext(),
                correct ? R.color.default_material_dark_green : R.color.default_material_red);
    }
}
