/*
 * Animates a TextView's scale rather than its text size. At the start and end of a scene change it
 * records the view's scaleX, then builds one animator that drives both scaleX and scaleY of the
 * end view from the start value to the end value. Views that are not TextViews record nothing and
 * get no animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class TextScaleTransition extends Transition {
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }

    private void captureTextScale(TransitionValues transitionValues) {
        // Only a TextView held in view is captured; anything else records nothing.
        if (!(transitionValues.view instanceof TextView)) {
            return;
        }
        transitionValues.values.put(PROPNAME_TEXT_SIZE, transitionValues.view.getScaleX());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null
                || !(startValues.view instanceof TextView)
                || !(endValues.view instanceof TextView)) {
            return null;
        }
        final TextView endView = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        float startScale = 1;
        // A missing recorded value falls back to scale 1, so a view with only an end value
        // animates from 1 to that value.
        if (startVals.get(PROPNAME_TEXT_SIZE) != null) {
            startScale = (Float) startVals.get(PROPNAME_TEXT_SIZE);
        }
        float endScale = 1;
        if (endVals.get(PROPNAME_TEXT_SIZE) != null) {
            endScale = (Float) endVals.get(PROPNAME_TEXT_SIZE);
        }
        // Equal scales mean no visible change, and returning null skips this view.
        if (startScale == endScale) {
            return null;
        }

        // For example, 1.0 to 1.5 sets both axes to each interpolated value, so the text keeps its
        // aspect ratio.
        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                endView.setScaleX(value);
                endView.setScaleY(value);
            }

        });

        return animator;
    }

    private static final String PROPNAME_TEXT_SIZE = "android:textscale:scale";
}
