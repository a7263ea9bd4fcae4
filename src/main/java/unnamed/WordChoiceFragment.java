/*
 * Runs one two-button round of a paged choice game. The attached ChooseWordGame checks each tap: a
 * wrong answer disables only that button, while a right one locks both buttons, animates, and
 * after the game's answer delay checks again and moves to the next page. answerPending marks an
 * advance that has been scheduled. It is saved in the instance state, and if it is set when the
 * view is rebuilt, the advance runs right after creation. The handler field holds the delayed
 * advance and is cleared on load and when the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WordChoiceFragment extends GameFragment<ChooseWordGame> {
    public ImageView imageView = null;
    public TextView questionText = null;
    public List<Button> buttons;
    /**
     * True from a correct tap until the delayed advance has run. It also prevents a second advance
     * from being scheduled.
     */
    private boolean answerPending;
    private WeakAnimationListener animationListener;
    private Handler handler;

    // Fragment initialization

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key matches onSaveInstanceState, so an advance interrupted by recreation is
            // replayed in onCreateView.
            answerPending = savedInstanceState.getBoolean("siCS");
        } else
            answerPending = false;
        animationListener = new WeakAnimationListener(this);
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the page is not wired up. The logged message names gamePager
        // if it is null, and otherwise the game.
        if (gamePager == null || game == null) {
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_game_choice, container, false);
        // The page is tagged with its position, for code that finds pages by tag.
        rootView.setTag(getPosition());
        // onDestroyView released the listener of a view built before.
        animationListener = new WeakAnimationListener(this);

        imageView = (ImageView) rootView.findViewById(R.id.image_main);
        questionText = (TextView) rootView.findViewById(R.id.text_title);

        buttons = new ArrayList<>(2);
        buttons.add((Button) rootView.findViewById(R.id.button_answer_0));
        buttons.add((Button) rootView.findViewById(R.id.button_answer_1));
        for (int i = 0; i < buttons.size(); ++i) {
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerSelected((Button) v);
                }
            });
        }
        setButtonsEnabled(true);
        if (languageCode.equals("pt")) {
            questionText.setVisibility(View.GONE);
            rootView.findViewById(R.id.text_mat).setVisibility(View.VISIBLE);
        }
        // Attached only after the views are bound, so the game can reach the image, question and
        // buttons.
        game.attach(this);

        // Posted so that a replayed advance runs after onCreateView returns. It uses a new
        // Handler, not the field, so the callback removal in onLoad and onDestroyView does not
        // cancel it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (answerPending) {
                    answerPending = false;
                    nextRound();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        answerPending = false;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("siCS", answerPending);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animationListener != null)
            animationListener.release();
        // When the page was never wired up there is nothing to unhook. Otherwise the click
        // listeners and animations are removed and pending posts are dropped.
        if (gamePager == null || game == null || buttons == null)
            return;

        for (int i = 0; i < buttons.size(); ++i) {
            buttons.get(i).setOnClickListener(null);
            buttons.get(i).setAnimation(null);
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    // Page events processing

    @Override
    public void onReady() {
        super.onReady();
        setButtonsEnabled(true);
    }

    @Override
    public void transformPage(View page, float position) {
        super.transformPage(page, position);
    }

    // Internal methods

    public void setButtonState(Button button, boolean active) {
        button.setBackgroundResource(
                active ? R.drawable.selector_button_green_nexus : R.drawable.selector_button_grey_nexus);
        AppUtils.setViewEnabled(button, active);
    }

    private void onAnswerSelected(Button button) {
        // On a correct answer the game also stops input for this page until the transition ends.
        boolean isCorrect = game.checkAnswer(this, button);
        showAnswerFeedback(button, isCorrect);
        if (isCorrect) {
            // prevent further user input until transition is complete
            game.setInputEnabled(this, false);
        }
    }

    /**
     * A button that is already disabled is ignored, which covers a second tap on a wrong answer or
     * any tap after a correct one. A correct answer disables both buttons and schedules the
     * advance once, after the game's delay. A wrong answer disables only the tapped button. Both
     * then animate the color change over 1000 ms, with the listener attached only for a correct
     * answer.
     */
    private void showAnswerFeedback(final Button button, boolean isOk) {
        if (!button.isEnabled())
            return;

        MaterialButton materialButton = ((MaterialButton) button);
        int colorResId = isOk ? R.color.default_material_dark_green : R.color.default_material_red;
        int bgDrawable = isOk ? R.drawable.selector_button_green_nexus : R.drawable.selector_button_grey_nexus;
        final int delay = game.getAnswerDelay(this);

        if (isOk) {
            animationListener.setAnimView(button);
            setButtonsEnabled(false);
            if (!answerPending) {
                Log.i("GameFragmentCW", "onAnimationEnd >> checking if " + button.getText() + " is correct");
                answerPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAnswerAnimationEnd(button);
                    }
                }, delay);
            }
        } else
            AppUtils.setViewEnabled(button, false);
        materialButton.animateState(colorResId, bgDrawable, 1000,
                isOk ? animationListener : null);
    }

    /**
     * Clears the animation view whatever view is passed in.
     */
    private void clearAnimView(View view) {
        animationListener.setAnimView(null);
    }

    /**
     * The answer is checked again when the delay ends, and the page advances only if it still
     * counts as correct. The pending flag is cleared either way.
     */
    private void onAnswerAnimationEnd(Button button) {
        if (game.checkAnswer(this, button))
            nextRound();
        answerPending = false;
    }

    private void nextRound() {
        // Reports the next position and the round count. The page moves only while the game is
        // not finished; the last page ends it.
        onPageEvent(getPosition() + 1, game.getCount());
        if (!gamePager.isCompleted() && !gamePager.nextPage())
            gamePager.finishGame();
    }

    /**
     * Does nothing before onCreateView has built the buttons.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (buttons == null)
            return;
        for (Button b : buttons)
            AppUtils.setViewEnabled(b, enabled);
    }

    /**
     * Holds the fragment and the animated view weakly, so a running animation does not keep either
     * alive. When the animation ends, the fragment clears its stored view.
     */
    static final class WeakAnimationListener implements Animation.AnimationListener {
        WeakReference<WordChoiceFragment> parentRef;
        WeakReference<View> animViewRef;

        public WeakAnimationListener(WordChoiceFragment parent) {
            parentRef = new WeakReference<>(parent);
            animViewRef = new WeakReference<>(null);
        }

        public void setAnimView(View animView) {
            animViewRef = new WeakReference<>(animView);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (parentRef.get() != null)
                parentRef.get().clearAnimView(animViewRef.get());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        void release() {
            parentRef = null;
            animViewRef = null;
        }
    }
}
