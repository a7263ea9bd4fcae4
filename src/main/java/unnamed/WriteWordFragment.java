/*
 * A game page in which the player rebuilds a word by pressing letter buttons, with the word logic
 * left to the game object. The view binds ten letter buttons, a banner, a message line and a help
 * button. A correct press animates the button and refreshes the title and buttons, while the help
 * button presses the button holding the next letter. Once no letter is left, a hint timer starts
 * with a delay the game supplies, and when it fires the pager moves to the next page or finishes
 * the game. Hint and restore flags are saved across recreation, and onLoad resets them for a new
 * round.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WriteWordFragment extends GameFragment<WriteWordGame> {
    //Constants

    static final int[] buttonIds = new int[]{
            R.id.word_uninitialized0,
            R.id.word_uninitialized1,
            R.id.word_uninitialized2,
            R.id.word_uninitialized3,
            R.id.word_uninitialized4,
            R.id.word_uninitialized6,
            R.id.word_uninitialized7,
            R.id.word_uninitialized8,
            R.id.word_uninitialized9,
            R.id.word_uninitialized10
    };
    public ImageView bannerImage;
    //Instance fields
    public TextView messageText;
    public List<MaterialButton> buttons = null;
    public TextView hintText;
    //Other
    private boolean restoreFlag = true;
    private ButtonClickListener clickListener;
    //UI
    private ImageButton helpButton;
    private Handler handler;
    private ViewAnimationListener animationListener;
    /**
     * hintScheduled marks a pending hint timer and is saved as "si2". hintShown, saved as "si3",
     * records that advanceLevel has already acted, so later calls don't change page again.
     */
    private boolean hintScheduled;
    private boolean hintShown;
    /**
     * Set by onLoad. From then on, saved state cannot restore restoreFlag, and hintShown starts
     * false.
     */
    private boolean resetRequested = false;

    //Region: GameFragment callbacks ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (!resetRequested)
                restoreFlag = savedInstanceState.getBoolean("si1");

            hintScheduled = savedInstanceState.getBoolean("si2");
            hintShown = savedInstanceState.getBoolean("si3");
        } else {
            hintShown = hintScheduled = false;
        }

        if (resetRequested)
            hintShown = false;

        handler = new Handler();
        animationListener = new ViewAnimationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (game == null || gamePager == null) {
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        clickListener = new ButtonClickListener(this);

        View root = inflater.inflate(R.layout.fragment_select, container, false);
        root.setTag(getPosition());

        bindViews(root);

        // Runs after bindViews, so the game can reach the bound views through this fragment's
        // public fields.
        game.showCard(this);

        // For the "pt" language the hint text is hidden and the separate clue layout is shown
        // instead.
        if (languageCode.equals("pt")) {
            hintText.setVisibility(View.GONE);
            root.findViewById(R.id.clue_info_layout).setVisibility(View.VISIBLE);
        }

        // A hint timer that was pending when state was saved is not restarted. The posted task
        // ends it at once by advancing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (hintScheduled) {
                    hintScheduled = false;
                    advanceLevel();
                }
            }
        });

        return root;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A new load clears all hint state and cancels any pending timer, so a timer from the
        // previous round cannot advance this one.
        hintShown = hintScheduled = false;
        resetRequested = true;
        restoreFlag = true;

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabling goes through applyButtonEnabled, so buttons that setButtonState tagged as
        // disabled stay disabled.
        if (buttons != null)
            for (Button wordButton : buttons)
                applyButtonEnabled(wordButton, true);

        scheduleAdvance();
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing all posts also cancels the hint timer, while hintScheduled stays true and is
        // saved that way.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // After a reset the restore flag is saved as true.
        outState.putBoolean("si1", resetRequested ? true : restoreFlag);
        outState.putBoolean("si2", hintScheduled);
        outState.putBoolean("si3", hintShown);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When onCreateView returned early nothing was bound, so there is nothing to unhook.
        if (gamePager == null || game == null || buttons == null)
            return;

        for (Button btn : buttons)
            if (btn != null) {
                btn.setOnClickListener(null);
                btn.setAnimation(null);
            }

        // Releasing the listeners drops their references to this fragment.
        if (clickListener != null)
            clickListener.release();
        clickListener = null;

        if (animationListener != null)
            animationListener.release();
    }

    @Override
    public void transformPage(View view, float position) {
        super.transformPage(view, position);
    }
    //EndRegion: GameFragment callbacks ////////////////////////////////////////////////////////////////////////////////////////////////

    //Region: "Private" implementation ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setButtonState(Button btn, boolean enabled) {
        // The tag records the requested state: 0 for enabled, 1 for disabled.
        btn.setTag(enabled ? 0 : 1);
        applyButtonEnabled(btn, enabled);
    }

    private void applyButtonEnabled(Button btn, boolean enabled) {
        // An untagged button follows the request. A tag of 1 overrides a request to enable, so
        // setButtonState(btn, false) followed by onResume's applyButtonEnabled(btn, true) leaves
        // the button disabled. A tag that is not an int counts as 0.
        if (btn.getTag() == null) {
            if (btn.isEnabled() != enabled)
                btn.setEnabled(enabled);
        } else {
            int val = 0;
            try {
                val = (int) btn.getTag();
            } catch (Exception ex) {
            }
            if (val == 1 && enabled)
                btn.setEnabled(false);
            else if (btn.isEnabled() != enabled)
                btn.setEnabled(enabled);
        }
    }

    /**
     * Binds views from UI
     */
    private void bindViews(View root) {
        // Every id must resolve to a MaterialButton. The shared clickListener is created in
        // onCreateView before this call.
        buttons = new ArrayList<>(buttonIds.length);
        for (int wordBtnId : buttonIds) {
            MaterialButton btn = (MaterialButton) root.findViewById(wordBtnId);
            buttons.add(btn);
            btn.setOnClickListener(clickListener);
            btn.setIsSquare(true);
        }

        {
            bannerImage = (ImageView) root.findViewById(R.id.banner_image);
            messageText = (TextView) root.findViewById(R.id.label_text);
            hintText = (TextView) root.findViewById(R.id.clue_info_text);
        }

        helpButton = (ImageButton) root.findViewById(R.id.help_help_img);
        helpButton.setImageResource(R.drawable.help_button);
        // The help button presses the first letter button that matches the game's next letter, on
        // the player's behalf.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressMatchingButton();
            }
        });

        helpButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_HELP);
        AppGlobal.getInstance().getTutorialManager().queueStep(getActivity(), TutorialManager.ScreenType.AT_GAME, TutorialManager.ViewTag.VT_HELP);


        //letter spacing on API 21+, otherwise a monospaced font
        if (Build.VERSION.SDK_INT >= 21) {
            AppUtils.setLetterSpacingCompat(messageText, 0.05f);
        } else {
            try {
                Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");

                messageText.setTypeface(face);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns true when the game has no letter left, after asking for a hint. False means a letter
     * remains and nothing was scheduled.
     */
    private boolean ensureHintShown() {
        if (game.takeLetter(this) == null) {
            scheduleHint();
            return true;
        }

        return false;
    }

    private void pressMatchingButton() {
        //no letter left: the hint is shown instead
        if (ensureHintShown())
            return;

        Character letter = game.takeLetter(this);

        // Both sides are lowercased with toLowerCasePt and matched by containment, so the first
        // button whose text holds the letter is pressed. If no button matches, nothing happens.
        for (MaterialButton btn : buttons) {
            if (!AppUtils.toLowerCasePt(btn.getText().toString()).contains(AppUtils.toLowerCasePt(letter.toString())))
                continue;

            onButtonClicked(btn);
            break;
        }
    }

    /**
     * Returns false when the game refuses the hint. Otherwise the help icon switches on and,
     * unless a timer is already pending, one is posted with the game's hint cost as its delay in
     * milliseconds, so repeated calls never stack timers.
     */
    private boolean scheduleHint() {
        if (!game.useHint(this))
            return false;

        //switch the help icon to its active state
        helpButton.setImageResource(R.drawable.help_button_on);

        if (!hintScheduled) {
            hintScheduled = true;
            int ms = game.getHintCost(this);

            //run timer
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hintScheduled = false;
                    // Clears any other pending posts on this handler before advancing.
                    handler.removeCallbacksAndMessages(null);
                    advanceLevel();
                }
            }, ms);
        }

        return true;
    }

    private void advanceLevel() {
        // onPageEvent fires on every call, but the page change runs at most once, guarded by
        // hintShown and the manager's own finished state; the last page ends the game.
        onPageEvent(getPosition() + 1, game.getCount());
        if (!hintShown && !gamePager.isCompleted() && !gamePager.nextPage()) {
            gamePager.finishGame();
        }

        hintShown = true;
    }

    private void scheduleAdvance() {
        if (game == null)
            return;

        try {
            // A null peekLetter means no letter is left. When the 250 ms delay ends the check runs
            // again, and the advance is skipped if the activity is gone or a letter has become
            // available.
            if (game.peekLetter(this) == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (game != null && game.peekLetter(WriteWordFragment.this) == null)
                            advanceLevel();
                    }
                }, 250);
            }
        } catch (Exception ex) {
        }
    }
    //EndRegion: "Private" implementation ////////////////////////////////////////////////////////////////////////////////////////////////

    //Region: Events ////////////////////////////////////////////////////////////////////////////////////////////////
    private void onButtonClicked(View view) {
        MaterialButton btn = (MaterialButton) view;

        if (!btn.isEnabled())
            return;

        // A correct letter animates the button while animationListener tracks it, then updates the
        // title and buttons at once. The posted task sets the title again and calls scheduleHint,
        // which acts only if the game grants a hint.
        if (game.onLetterPressed(this, btn)) {
            animationListener.track(btn, true);
            btn.playAnimation(R.drawable.flipple_background, -1, 1000, animationListener, true);

            game.setTitle(this);
            game.updateButtons(this);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    game.setTitle(WriteWordFragment.this);
                    scheduleHint();
                }
            });
        }
        //Wrong letter: play the error animation unless no letter is left, in which case the hint is scheduled.
        else if (!ensureHintShown())
            btn.playAnimation(R.drawable.flipple_background_wrong, -1, 1000, null, true);

    }

    private void onShown(View target) {

    }

    private void onHidden(View target) {

    }

    //Helper classes
    static final class ViewAnimationListener implements Animation.AnimationListener {
        /**
         * Holds the fragment and the animated view weakly and tracks one target at a time, so each
         * call to track replaces the previous target.
         */
        final WeakReference<WriteWordFragment> parentRef;
        WeakReference<View> targetRef;
        boolean fadeIn;

        public ViewAnimationListener(WriteWordFragment fragment) {
            super();
            parentRef = new WeakReference<>(fragment);
        }

        public void track(View target, boolean fadeIn) {
            this.fadeIn = fadeIn;
            targetRef = new WeakReference<>(target);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Dispatches to onShown or onHidden according to fadeIn, then forgets the target, so a
            // later animation end does nothing until track is called again.
            if (parentRef.get() != null && targetRef != null && targetRef.get() != null) {
                if (fadeIn)
                    parentRef.get().onShown(targetRef.get());
                else
                    parentRef.get().onHidden(targetRef.get());
            }
            targetRef = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        void release() {
            parentRef.clear();
            targetRef = null;
        }
    }

    /**
     * Holds the fragment directly rather than weakly, so onDestroyView calls release to drop it;
     * after that, clicks are ignored.
     */
    static final class ButtonClickListener implements View.OnClickListener {
        WriteWordFragment owner;

        public ButtonClickListener(WriteWordFragment fragment) {
            super();
            owner = fragment;
        }

        @Override
        public void onClick(View v) {
            if (owner != null)
                owner.onButtonClicked(v);
        }

        public void release() {
            owner = null;
        }
    }
}
