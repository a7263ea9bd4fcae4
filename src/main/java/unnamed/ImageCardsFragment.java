/*
 * Builds a game page of four clickable cards that show either their image or their text, chosen by
 * whether the language code is "pt", and hands each card click to the game controller to judge. A
 * correct pick hides the card's text and locks all four cards, while a wrong pick disables only
 * the clicked card; both cases then play the card holder's select and result animations. When a
 * result is shown, a delayed two-stage callback checks that the page is still active and that the
 * controller allows advancing, then moves the pager on or finishes the game. The animating flag is
 * shared by those callbacks and is reset on creation and on load.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.ARCardView;
import com.funeasylearn.base.ui.components.RippleCardView;
import com.funeasylearn.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Game page with four cards that show either images or texts, depending on the game type.
 */
public class ImageCardsFragment extends GameFragment<ImageGameController> implements CardHolder.CardListener {
    /**
     * Set to true by the first scheduled check that starts an advance attempt. Cleared on create,
     * on view creation, on load, when the page is no longer active and when the controller refuses
     * to advance.
     */
    private boolean animating;

    /**
     * True only when languageCode equals "pt". Decides whether cards show images (true) or texts
     * (false), and is passed to every CardHolder and to reveal.
     */
    private boolean isPortuguese;
    /**
     * Holds this fragment only weakly. onDestroyView clears it, so onCreateView installs a fresh
     * one on the new cards.
     */
    private CardClickListener clickListener;

    public TextView title;

    /**
     * The three lists are filled in the same card order, but lookups into them compare view ids,
     * not list positions.
     */
    public  List<View> cards;
    public  List<ImageView> imageViews;
    public  List<TextView> textViews;
    private List<CardHolder> cardHolders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animating = false;

        // get the game type information
        isPortuguese = languageCode.equals("pt");
        clickListener = new CardClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        if (gamePager != null && game != null) {
            animating = false;
            // onDestroyView cleared the listener of a view built before.
            clickListener = new CardClickListener(this);
            rootView = inflater.inflate(R.layout.image_cards_fragment, container, false);
            rootView.setTag(getPosition());

            // get title text view
            title = (TextView) rootView.findViewById(R.id.ilT);
            // The loop below casts every entry to RippleCardView, so card1 to card4 in the layout
            // must be of that type.
            cards = new ArrayList<>(4);
            cards.add(rootView.findViewById(R.id.card1));
            cards.add(rootView.findViewById(R.id.card2));
            cards.add(rootView.findViewById(R.id.card3));
            cards.add(rootView.findViewById(R.id.card4));

            imageViews = new ArrayList<>(4);
            textViews = new ArrayList<>(4);
            cardHolders = new ArrayList<>(4);

            // create card holder objects
            for (int i = 0; i < 4; ++i) {
                RippleCardView card = (RippleCardView) cards.get(i);

                // Every card has its own im and te children. Lookups later match them by id.
                ImageView image = (ImageView) card.findViewById(R.id.im);
                TextView text = (TextView) card.findViewById(R.id.te);

                card.setOnClickListener(clickListener);
                card.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);
                // Exactly one of the two views is visible: "pt" shows the image and any other code
                // shows the text. INVISIBLE keeps the hidden view's space in the card.
                image.setVisibility(isPortuguese ? View.VISIBLE : View.INVISIBLE);
                text.setVisibility(isPortuguese ? View.INVISIBLE : View.VISIBLE);

                imageViews.add(image);
                textViews.add(text);

                // all card animation code is wrapped in this
                cardHolders.add(new CardHolder(this, card, (RippleImageView) image,
                        isPortuguese));
                AppUtils.setViewEnabled(card,  true);
            }

            // Restores the title id written under "trID" in onSaveInstanceState, so the title
            // keeps the id it had before recreation.
            if (savedInstanceState != null) {
                title.setId(savedInstanceState.getInt("trID"));
            }

            // The second argument is true only on a fresh creation with no saved state.
            game.initialize(this, (savedInstanceState == null));
        } else {
            // The message names only one missing reference, gamePager first when both are
            // null. No view is built in this case, so null is returned.
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_ "
                    : "gameController_ ") + "is null"), false);
        }
        return rootView;
    }

    @Override
    public void onLoad() {
        // Resets the advance guard and re-enables every card, skipping null entries. After
        // onDestroyView, cards is null and the loop is skipped entirely.
        animating = false;
        if (cards != null) {
            for (View card : cards) {
                if (card != null) {
                    AppUtils.setViewEnabled(card, true);
                }
            }
        }
        super.onLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes "trID" only when a view was actually built. The else branch of onCreateView
        // leaves title unset.
        if (gamePager != null && game != null && title != null) {
            outState.putInt("trID", title.getId());
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the weak reference, so a click that arrives after the view is gone reaches
        // nothing.
        clickListener.clear();

        if (imageViews != null) {
            // Each entry was cast to RippleImageView when its CardHolder was created, so the cast
            // here matches the views that were added.
            for (ImageView iv : imageViews) {
                ((RippleImageView)iv).release();
            }
            imageViews = null;
        }

        cards = null;
        System.gc();

        super.onDestroyView();
    }

    @Override
    public void transformPage(View view, float position) {
        super.transformPage(view, position);
        // The title fades with the page position through the inherited computeAlpha.
        setTitleAlpha(position);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setTitleAlpha(float position) {
        if (title != null) {
            title.setAlpha(computeAlpha(position));
        }
    }

    /**
     * The text's id must equal a card holder's view id. If no holder matches, holder is null and
     * reveal throws a NullPointerException. The matching card is then disabled so it can't be
     * clicked again.
     */
    public void updateCard(TextView text, boolean correct) {
        CardHolder holder = findCardHolder(text, cardHolders);
        View card = findMatchingView(text, cards);
        holder.reveal(correct, isPortuguese);
        AppUtils.setViewEnabled(card, false);
    }

    /**
     * Finds the image and text whose ids equal the clicked card's id, then lets the controller
     * judge the pick using both views.
     */
    private void processCardClick(View card) {
        ImageView image = (ImageView) findMatchingView(card, imageViews);
        TextView text = (TextView) findMatchingView(card, textViews);
        boolean correctAnswerSelected = game.checkAnswer(this, text, image);

        if (correctAnswerSelected) {
            text.setVisibility(View.INVISIBLE);

            // correct choice made, lock all cards
            for (View card1 : cards) {
                AppUtils.setViewEnabled(card1, false);
            }
        }
        // wrong choice made, disable this card
        else {
            AppUtils.setViewEnabled(card, false);
        }

        // Both animations run after the enabled states have been updated: select first, then
        // result, each told whether the pick was right.
        CardHolder holder = findCardHolder(card, cardHolders);
        holder.playSelectAnimation(correctAnswerSelected);
        holder.playResultAnimation(correctAnswerSelected);
    }

    @Override
    public void onResultShown() {
        // CardHolder.CardListener callback. It starts the delayed advance check rather than
        // advancing at once.
        scheduleCheck();
    }

    /**
     * The delay comes from the controller. Example: a check fires with animating false, sets it
     * true and posts the page check. A second check firing while the flag is still true only sets
     * it back to false and posts nothing.
     */
    private void scheduleCheck() {
        int delay = game.getNextDelay(this);
        // The no-argument Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!animating) {
                    animating = true;

                    // post the page check as a separate job
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If the page has stopped being active by the time this job runs, the
                            // flag is released instead of advancing.
                            if (ImageCardsFragment.this.isPageActive()) {
                                advanceToNextPage();
                            } else {
                                animating = false;
                            }
                        }
                    });
                } else {
                    animating = false;
                }
            }
        }, delay);
    }

    /**
     * Moves to the next position with the current progress and lets the manager change pages
     * unless it has already handled it; the last page ends the game. If the controller refuses,
     * animating is cleared.
     */
    private void advanceToNextPage() {
        if (game.canAdvance(this)) {
            // Reports position + 1 together with the controller's count. For example, the page at
            // position 0 of 10 reports 1 and 10.
            ImageCardsFragment.this.onPageEvent((ImageCardsFragment.this.getPosition() + 1), game.getCount());
            // The && short-circuits: when the pager is already completed, neither nextPage nor
            // finishGame is called. The game finishes only when nextPage returns false.
            if (!gamePager.isCompleted() && !gamePager.nextPage()) {
                gamePager.finishGame();
            }
        } else {
            animating = false;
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

    /**
     * Entry point from CardClickListener, reached only while its weak reference still resolves.
     */
    private void onCardClick(View card) {
        processCardClick(card);
    }

    /**
     * Listener installed on every card. It forwards clicks only while the fragment is still
     * reachable, so after clear() or after the fragment has been collected, clicks do nothing.
     */
    final static class CardClickListener implements View.OnClickListener {
        private final WeakReference<ImageCardsFragment> fragment;

        public CardClickListener(ImageCardsFragment f) {
            fragment = new WeakReference<>(f);
        }
        @Override
        public void onClick(final View v) {
            if (fragment != null && fragment.get() != null) {
                fragment.get().onCardClick(v);
            }
        }
        public void clear() {
            fragment.clear();
        }
    }
}
