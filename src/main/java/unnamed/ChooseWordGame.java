package unnamed;

import android.content.Context;
import android.widget.Button;

/**
 * Choose the word: a page shows a word's image and its translation, and the player picks the word
 * among the answer buttons.
 */
public final class ChooseWordGame extends ChoiceGame {
    /**
     * Shortest time a right answer stays shown, the length of the button animation.
     */
    private static final int ANSWER_MS = 1000;

    public ChooseWordGame(GamePager<ChooseWordGame> pager, Context context, int lessonId, IndexBuilder indexBuilder, int initialId) {
        super(pager, context, lessonId, indexBuilder, initialId, ExpansionConstants.GameType.GAMETYPE_CHOOSE_WORD, false);
    }

    /**
     * Fills the page with its round: image, question and one choice per button. Choices already
     * tried wrong stay disabled, and so do all once the round is solved.
     */
    public void attach(WordChoiceFragment f) {
        final Round round = getRound(f.getPosition(), f.buttons.size());
        if (round == null) {
            return;
        }
        loadImage(f.imageView, round.answer.wordId);
        f.questionText.setText(round.answer.reading);
        for (int i = 0; i < f.buttons.size(); ++i) {
            final Button button = f.buttons.get(i);
            if (i < round.choices.size()) {
                final WordEntry choice = round.choices.get(i);
                button.setText(choice.word);
                f.setButtonState(button, !round.solved && !round.wrongIds.contains(choice.wordId));
            } else {
                button.setText("");
                f.setButtonState(button, false);
            }
        }
    }

    /**
     * The choice of a button is that at the button's place; only the round's first answer is
     * recorded.
     */
    public boolean checkAnswer(WordChoiceFragment f, Button button) {
        final Round round = getRound(f.getPosition(), f.buttons.size());
        final int index = f.buttons.indexOf(button);
        if (round == null || index < 0 || index >= round.choices.size()) {
            return false;
        }
        return answer(round, round.choices.get(index).wordId);
    }

    public void setInputEnabled(WordChoiceFragment f, boolean enabled) {
        for (Button button : f.buttons) {
            AppUtils.setViewEnabled(button, enabled);
        }
    }

    /**
     * Time in ms from a right answer to the next page: the answer animation, or the word's sound
     * if longer.
     */
    public int getAnswerDelay(WordChoiceFragment f) {
        final Round round = getRound(f.getPosition(), f.buttons.size());
        return round == null ? ANSWER_MS : getShowTime(round, ANSWER_MS);
    }
}
