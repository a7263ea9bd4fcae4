package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Find the image: the page names a word and shows four cards, each with a word's image and its
 * translation; the player picks the card of the word. A card, its image and its text carry the
 * card's word id as view id, and the title carries the id of the word asked.
 */
public final class ImageGameController extends ChoiceGame {
    /**
     * Shortest time a found card stays shown before the next page.
     */
    private static final int FOUND_MS = 500;

    public ImageGameController(GamePager<ImageGameController> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, context, lessonId, indexBuilder, initialId, ExpansionConstants.GameType.GAMETYPE_FIND_IMAGE, true);
    }

    /**
     * Binds the page's round to its cards. A new page (first) plays the word when shown; a page
     * built again shows the cards already picked, and goes on if the round was solved.
     */
    public void initialize(ImageCardsFragment f, boolean first) {
        final Round round = getRound(f.getPosition(), f.cards.size());
        if (round == null) {
            return;
        }
        f.title.setText(round.answer.word);
        f.title.setId(round.answer.wordId);
        for (int i = 0; i < f.cards.size(); ++i) {
            final View card = f.cards.get(i);
            final ImageView image = f.imageViews.get(i);
            final TextView text = f.textViews.get(i);
            if (i >= round.choices.size()) {
                card.setVisibility(View.INVISIBLE);
                AppUtils.setViewEnabled(card, false);
                continue;
            }
            final WordEntry choice = round.choices.get(i);
            card.setId(choice.wordId);
            image.setId(choice.wordId);
            text.setId(choice.wordId);
            text.setText(choice.reading);
            loadImage(image, choice.wordId);
            if (round.wrongIds.contains(choice.wordId)) {
                f.updateCard(text, false);
            }
        }
        if (round.solved) {
            for (int i = 0; i < round.choices.size(); ++i) {
                if (round.choices.get(i).wordId == round.answer.wordId) {
                    f.updateCard(f.textViews.get(i), true);
                } else {
                    AppUtils.setViewEnabled(f.cards.get(i), false);
                }
            }
            f.onResultShown();
        } else if (first) {
            onRoundShown(f.getPosition(), round);
        }
    }

    /**
     * The card is found when its text carries the id of the word asked.
     */
    public boolean checkAnswer(ImageCardsFragment f, TextView text, ImageView image) {
        final Round round = getRound(f.getPosition(), f.cards.size());
        return round != null && answer(round, text.getId());
    }

    /**
     * Time in ms from the end of a card's result animation to the page check: once solved, the
     * word's sound; else none.
     */
    public int getNextDelay(ImageCardsFragment f) {
        final Round round = getRound(f.getPosition(), f.cards.size());
        return (round != null && round.solved) ? getShowTime(round, FOUND_MS) : 0;
    }

    public boolean canAdvance(ImageCardsFragment f) {
        final Round round = getRound(f.getPosition(), f.cards.size());
        return round != null && round.solved;
    }
}
