package unnamed;

import android.content.Context;
import android.support.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

/**
 * Listen and choose: the page plays a word (normal or slow) and shows four cards, with words (or
 * pictures, when the page hides the words); the player picks the card of the word heard. A card
 * and its switcher carry the card's word id as view id. The status text holds the translation of
 * the word asked.
 */
public final class TextGameController extends ChoiceGame {
    /**
     * Scale of the found word's text.
     */
    private static final float FOUND_SCALE = 1.2f;

    /**
     * Cards used on a page.
     */
    private int choiceCount = 4;
    /**
     * Order of the two play buttons chosen by the player, kept from page to page.
     */
    private boolean nextButtonFirst = false;

    public TextGameController(GamePager<TextGameController> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, context, lessonId, indexBuilder, initialId, ExpansionConstants.GameType.GAMETYPE_LISTEN_CHOOSE, true);
    }

    /**
     * Number of choices on a page.
     */
    public void setChoiceCount(int choiceCount) {
        this.choiceCount = choiceCount;
    }

    /**
     * Binds the page's round to its cards and plays the word when the page is shown (not with
     * noUI, where the status text shows the question instead). A page built again shows the cards
     * already picked.
     */
    public void initialize(TextCardsFragment f, boolean noUI) {
        final Round round = getRound(f);
        if (round == null) {
            return;
        }
        f.statusText.setText(round.answer.reading);
        for (int i = 0; i < f.cards.size(); ++i) {
            final View card = f.cards.get(i);
            final ImageView image = f.imageViews.get(i);
            final TextSwitcher switcher = f.switchers.get(i);
            if (i >= round.choices.size()) {
                card.setVisibility(View.INVISIBLE);
                AppUtils.setViewEnabled(card, false);
                continue;
            }
            final WordEntry choice = round.choices.get(i);
            final boolean wrong = round.wrongIds.contains(choice.wordId);
            // Cards that show words keep their picture for the answer; the others show it.
            image.setVisibility(switcher.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            card.setId(choice.wordId);
            switcher.setId(choice.wordId);
            switcher.setCurrentText(wrong ? choice.reading : choice.word);
            loadImage(image, choice.wordId);
            if (wrong) {
                f.updateCard(switcher, false);
            }
        }
        if (round.solved) {
            f.statusText.setVisibility(View.VISIBLE);
            for (int i = 0; i < round.choices.size(); ++i) {
                if (round.choices.get(i).wordId == round.answer.wordId) {
                    f.updateCard(f.switchers.get(i), true);
                } else {
                    AppUtils.setViewEnabled(f.cards.get(i), false);
                }
            }
        } else if (!noUI) {
            onRoundShown(f.getPosition(), round);
        }
    }

    /**
     * A play button: plays the word asked, slow from the second button.
     */
    public void handleAction(TextCardsFragment f, boolean force, boolean slow) {
        final Round round = getRound(f);
        if (round != null) {
            playWord(round.answer.wordId, force, slow);
        }
    }

    public boolean checkAnswer(TextCardsFragment f, int switcherId) {
        final Round round = getRound(f);
        return round != null && answer(round, switcherId);
    }

    /**
     * Shows the translation of the word found and enlarges the word on its card.
     */
    public void onCorrectAnswer(TextCardsFragment f) {
        final Round round = getRound(f);
        if (round == null) {
            return;
        }
        f.statusText.setVisibility(View.VISIBLE);
        for (int i = 0; i < f.switchers.size(); ++i) {
            final TextSwitcher switcher = f.switchers.get(i);
            if (switcher.getId() == round.answer.wordId) {
                TransitionManager.beginDelayedTransition(switcher, new TextScaleTransition());
                final View text = switcher.getCurrentView();
                text.setScaleX(FOUND_SCALE);
                text.setScaleY(FOUND_SCALE);
            }
        }
    }

    /**
     * The wrong card turns to the translation of its word.
     */
    public void onWrongAnswer(TextCardsFragment f, TextSwitcher switcher) {
        final Round round = getRound(f);
        final WordEntry choice = (round == null) ? null : round.findChoice(switcher.getId());
        if (choice != null) {
            switcher.setText(choice.reading);
        }
    }

    public boolean isNextButtonFirst() {
        return nextButtonFirst;
    }

    public void setNextButtonFirst(boolean nextButtonFirst) {
        this.nextButtonFirst = nextButtonFirst;
    }

    private Round getRound(TextCardsFragment f) {
        return getRound(f.getPosition(), Math.min(choiceCount, f.cards.size()));
    }
}
