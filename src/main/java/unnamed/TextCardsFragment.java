/*
 * Builds a game page of four text cards, each showing a TextSwitcher, or an eye view instead for
 * "pt". The page also holds an action button, a question toggle with its status text and, when the
 * sound player supports speed, a next button that a long press can move within the layout. A card
 * click asks the controller whether the switcher's id is the answer: a correct answer locks all
 * cards and schedules an advance one second later, and a wrong one disables only that card.
 * Advancing records which button comes first, reports the next position, and moves the pager or
 * finishes the game. The toggle and advance flags survive recreation through the saved state, and
 * onLoad resets them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.funeasylearn.base.ui.components.DynamicPosLayout;
import com.funeasylearn.base.ui.components.RippleCardView;
import com.funeasylearn.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Game page with four text cards, a question toggle and action buttons.
 */
public final class TextCardsFragment extends GameFragment<TextGameController> implements CardHolder.CardListener {

    // UI related classes
    private DynamicPosLayout cardLayout;
    /**
     * Weak-reference listener wired to the action button in onCreateView and cleared in
     * onDestroyView.
     */
    private ButtonClickListener buttonListener;

    // View caches
    private ImageButton toggleButton, nextButton;
    public ImageButton actionButton;
    public TextView statusText;

    // Fields
    private boolean isPortuguese, isToggled;
    /**
     * Set by onLoad and consumed in onCreate, where it overrides isToggled and advanced back to
     * false even after they were restored from saved state.
     */
    private boolean resetPending;
    /**
     * advancePending is true while the delayed auto-advance is waiting, and is saved so a
     * recreated view runs the advance immediately. advanced makes advance run at most once until
     * onLoad or a reset clears it.
     */
    private boolean advancePending, advanced;
    /**
     * Blocks performAction for one second after each accepted action.
     */
    private boolean actionLocked;
    public List<View> cards;
    public List<ImageView> imageViews;
    public List<TextSwitcher> switchers;
    private List<CardHolder> cardHolders;
    /**
     * Only the auto-advance from onCardClick is posted here, so clearing its callbacks in
     * onDestroyView cancels that advance.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the game type information
        isPortuguese = languageCode.equals("pt");

        // init information
        if (savedInstanceState != null) {
            // The keys "si0", "si1" and "si2" must match the ones written in onSaveInstanceState.
            isToggled = savedInstanceState.getBoolean("si0");
            advancePending = savedInstanceState.getBoolean("si1");
            advanced = savedInstanceState.getBoolean("si2");
        } else {
            isToggled = false;
            advancePending = false;
            advanced = false;
        }

        // Example: onLoad ran and set resetPending, then onCreate restores advanced = true from
        // the bundle. This block sets it back to false, so the page can advance again.
        if (resetPending) {
            isToggled = false;
            advanced = false;
            resetPending = false;
        }

        actionLocked = false;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (gamePager != null && game != null) {

            // fragment layout
            rootView = inflater.inflate(R.layout.text_cards_fragment, container, false);
            rootView.setTag(getPosition());

            // Listeners
            buttonListener = new ButtonClickListener(this);
            // Unlike the button listener, this anonymous class holds the fragment through its
            // implicit outer reference.
            View.OnClickListener cardListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClick(v);
                }
            };

            // cache views
            actionButton = (ImageButton) rootView.findViewById(R.id.ilArrow);
            toggleButton = (ImageButton) rootView.findViewById(R.id.ilQuestion);
            statusText = (TextView) rootView.findViewById(R.id.ilQuestionText);

            // The loop below casts every entry to RippleCardView, so the layout's c1 to c4 must be
            // of that type.
            cards = new ArrayList<>(4);
            cards.add(rootView.findViewById(R.id.c1));
            cards.add(rootView.findViewById(R.id.c2));
            cards.add(rootView.findViewById(R.id.c3));
            cards.add(rootView.findViewById(R.id.c4));

            imageViews = new ArrayList<>(4);
            switchers = new ArrayList<>(4);
            cardHolders = new ArrayList<>(4);

            // create card holder objects
            for (int i = 0; i < 4; ++i) {
                RippleCardView card = (RippleCardView) cards.get(i);

                ImageView image = (ImageView) card.findViewById(2131689802);
                TextSwitcher switcher = (TextSwitcher) card.findViewById(2131689803);

                card.setOnClickListener(cardListener);
                // For "pt" the switcher is GONE and takes no space, and each card's eye view is
                // shown instead. Every card must contain an eye view.
                switcher.setVisibility(isPortuguese ? View.GONE : View.VISIBLE);
                card.findViewById(R.id.eye).setVisibility(isPortuguese ? View.VISIBLE : View.GONE);

                imageViews.add(image);
                switchers.add(switcher);

                // all card animation code is wrapped in this
                cardHolders.add(new CardHolder(this, card, (RippleImageView) image, true));
                AppUtils.setViewEnabled(card,  true);

                // Each text view starts at font_normal and auto-sizes down toward font_small in 1
                // px steps so its text fits within two centred lines. Padding is applied only at
                // the sides.
                switcher.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        AppCompatTextView text = new AppCompatTextView(getActivity());
                        text.setTextColor(AppUtils.getColorFromResources(getResources(), R.color.duck_lesson_card_text));
                        int min = (int) getResources().getDimension(R.dimen.font_small);
                        int max = (int) getResources().getDimension(R.dimen.font_normal);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, max);
                        text.setGravity(Gravity.CENTER);
                        text.setMaxLines(2);
                        int padding = getResources().getDimensionPixelSize(R.dimen.card_text_padding);
                        text.setPadding(padding, 0, padding, 0);
                        text.setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, TypedValue.COMPLEX_UNIT_PX);
                        return text;
                    }
                });
                // Texts slide in and out left to right. Turning off animateFirstView means the
                // first text appears without the slide.
                switcher.setInAnimation(getActivity(), R.anim.ltr_in_translate);
                switcher.setOutAnimation(getActivity(), R.anim.ltr_out_translate);
                switcher.setAnimateFirstView(false);
            }

            actionButton.setOnClickListener(buttonListener);
            // Both views start INVISIBLE, so they keep their space in the layout.
            hideToggleAndStatus();

            // Reads the language from the data store rather than languageCode. noUI is true only
            // for "pt" with sound disabled; in that case the status text is shown from the start
            // and the flag is passed to initialize.
            boolean noUI = AppGlobal.getInstance().getDataStore().getLanguageCode().equals("pt")
                           && !AppGlobal.getInstance().getDataStore().isSoundEnabled();
            if (noUI) {
                statusText.setVisibility(View.VISIBLE);
            }
            nextButton = (ImageButton) rootView.findViewById(R.id.ilNextArrow);
            cardLayout = (DynamicPosLayout) rootView.findViewById(R.id.ilB);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(true);
                }
            });

            // SoundPlayer is initialized before it is queried. Without speed support the next
            // button is removed, so the long-press moving, the alignment and the tutorial tag
            // below are all skipped.
            SoundPlayer.init(getContext());
            if (!SoundPlayer.getInstance().supportsSpeed()) {
                cardLayout.removeView(nextButton);
            } else {
                View.OnLongClickListener nextOverrideListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press on either button moves the pressed button to the right
                        // within the layout and consumes the event.
                        cardLayout.moveChild(v, DynamicPosLayout.Direction.D_RIGHT, true);
                        return true;
                    }
                };
                nextButton.setOnLongClickListener(nextOverrideListener);
                actionButton.setOnLongClickListener(nextOverrideListener);

                // Alignment is instant only when the fragment is restored from saved state.
                alignLayoutChild(savedInstanceState != null);

                // tag first child with its view type
                cardLayout.getChildAt(0).setTag(2131689674, TutorialManager.ViewTag.VT_SLOW_PLAY);
            }

            // initialize game logic
            game.initialize(this, noUI);

            // resume saved state
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs on a fresh Handler after onCreateView returns, so a restored pending
                    // advance happens once on the new view. Clearing the flag first prevents it
                    // from repeating.
                    if (advancePending) {
                        advancePending = false;
                        advance();
                    }
                }
            });
        } else {
            // The message names only one missing reference, gamePager first. No view is
            // built in this case, so null is returned.
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_"
                    : "gameController_") + "is null"), false);
        }
        // Null when either reference was missing, since no view is built in that case.
        return rootView;
    }

    private void hideToggleAndStatus() {
        toggleButton.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Resets the per-page flags. resetPending also lets a later onCreate discard any toggle
        // and advance state it restores.
        isToggled = false;
        resetPending = true;
        advancePending = false;
        advanced = false;
    }

    @Override
    public void onResume() {
        // resume with super call
        super.onResume();
        // Realigns the buttons instantly every time the page resumes.
        alignLayoutChild(true);
    }

    @Override
    public void onPause() {
        // pause with super call
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("si0", isToggled);
        outState.putBoolean("si1", advancePending);
        outState.putBoolean("si2", advanced);
    }

    @Override
    public void onDestroyView() {
        // After this, button clicks reach nothing and a scheduled auto-advance is cancelled. The
        // one-second unlock in performAction sits on its own Handler and still runs.
        super.onDestroyView();
        if (buttonListener != null) {
            buttonListener.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void transformPage(View view, float position) {
        super.transformPage(view, position);
        setTitleAlpha(position);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // Unloading also realigns the buttons instantly.
        alignLayoutChild(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setTitleAlpha(float position) {
        // The three views are assigned together in onCreateView, so a non-null toggleButton means
        // the other two are set as well.
        if (toggleButton != null) {
            float alpha = computeAlpha(position);
            // ImageButtons
            toggleButton.setAlpha(alpha);
            actionButton.setAlpha(alpha);
            // TextView
            statusText.setAlpha(alpha);
        }
    }

    /**
     * Dispatches by id: the question button toggles the status text, the arrow triggers an action
     * with next set to false, and any other id is ignored.
     */
    private void processButtonClick(View button) {
        if (button.getId() == R.id.ilQuestion) {
            toggleState();
        } else if (button.getId() == R.id.ilArrow) {
            performAction(false);
        }
    }

    /**
     * Debounce example: taps at 0 ms and 400 ms reach handleAction only once, and a tap after the
     * one-second unlock goes through again. next is true only when the call comes from the next
     * button.
     */
    private void performAction(boolean next) {
        if (!actionLocked) {
            actionLocked = true;
            game.handleAction(this, true, next);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionLocked = false;
                }
            }, 1000L);
        }
    }

    /**
     * The toggle shows the opposite icon: im_question_off while the status text is visible, and
     * im_question_on while it is hidden.
     */
    private void toggleState() {
        if (!isToggled) {   // turning on
            isToggled = true;
            statusText.setVisibility(View.VISIBLE);
            toggleButton.setImageResource(R.drawable.im_question_off);
        } else {            // turning off
            isToggled = false;
            statusText.setVisibility(View.INVISIBLE);
            toggleButton.setImageResource(R.drawable.im_question_on);
        }
    }

    /**
     * The switcher's id must equal a holder's view id, otherwise holder is null and reveal throws.
     * The matching card is disabled afterwards.
     */
    public void updateCard(TextSwitcher text, boolean correct) {
        CardHolder holder = findCardHolder(text, cardHolders);
        View card = findMatchingView(text, cards);
        holder.reveal(correct, true);
        AppUtils.setViewEnabled(card, false);
    }

    private void onCardClick(final View card) {
        // The clicked card's switcher is found by id, and the controller judges the pick by that
        // id alone.
        TextSwitcher text = (TextSwitcher) findMatchingView(card, switchers);
        boolean correctAnswerSelected = game.checkAnswer(this, text.getId());

        if (correctAnswerSelected) {
            // notify the controller of the correct answer
            game.onCorrectAnswer(this);

            // correct choice made, lock all cards
            for (View card1 : cards) {
                AppUtils.setViewEnabled(card1, false);
            }
        } else {
            // A wrong pick is reported to the controller along with the switcher, and only this
            // card is disabled.
            game.onWrongAnswer(this, text);
            AppUtils.setViewEnabled(card, false);
        }

        CardHolder holder = findCardHolder(card, cardHolders);
        holder.playSelectAnimation(correctAnswerSelected);
        holder.playResultAnimation(correctAnswerSelected);

        // schedule automatic advance if correct
        if (correctAnswerSelected && !advancePending) {
            advancePending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advancePending = false;
                    advance();
                }
            }, 1000L);
        }
    }

    // Helper methods

    @Override
    public void onResultShown() {}

    private void advance() {
        if (!advanced) {
            // Records whether the next button currently sits first, which alignLayoutChild later
            // reads back through isNextButtonFirst.
            game.setNextButtonFirst(cardLayout.getChildAt(0).getId() == R.id.ilNextArrow);
            TextCardsFragment.this.onPageEvent((TextCardsFragment.this.getPosition() + 1), game.getCount());
            // The last page ends the game.
            if (!gamePager.isCompleted() && !gamePager.nextPage()) {
                gamePager.finishGame();
            }
            // Set after the pager call, so any later call does nothing until onLoad or a reset
            // clears the flag.
            advanced = true;
        }
    }

    /**
     * Two rules apply. When the controller wants the next button first and the move is instant,
     * any other first child is moved right. When the controller does not want it first but it is
     * first, it is moved right whether or not the move is instant.
     */
    private void alignLayoutChild(boolean instant) {
        View child = cardLayout.getChildAt(0);
        if (instant && game.isNextButtonFirst() && child.getId() != R.id.ilNextArrow) {
            cardLayout.moveChild(child, DynamicPosLayout.Direction.D_RIGHT, false);
        }
        if (!game.isNextButtonFirst() && child.getId() == R.id.ilNextArrow) {
            cardLayout.moveChild(child, DynamicPosLayout.Direction.D_RIGHT, false);
        }
    }

    /**
     * Linear search that returns the first view whose id equals the source's id, or null if none
     * does.
     */
    private static View findMatchingView(View source, List<? extends View> views) {
        for (int i = 0; i < views.size(); ++i) {
            View view = views.get(i);
            if (source.getId() == view.getId()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Same search as findMatchingView, but compared against each holder's getViewId. Returns null
     * when no holder matches.
     */
    private static CardHolder findCardHolder(View source, List<CardHolder> views) {
        for (int i = 0; i < views.size(); ++i) {
            CardHolder holder = views.get(i);
            if (source.getId() == holder.getViewId()) {
                return holder;
            }
        }
        return null;
    }

    // View click listeners wrapped to avoid leaks

    final static class ButtonClickListener implements View.OnClickListener {
        private final WeakReference<TextCardsFragment> fragment;
        public ButtonClickListener(TextCardsFragment f) {
            fragment = new WeakReference<>(f);
        }
        @Override
        public void onClick(final View v) {
            if (fragment.get() != null) {
                fragment.get().processButtonClick(v);
            }
        }
        public void clear() {
            fragment.clear();
        }
    }
}
