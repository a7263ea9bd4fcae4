/*
 * Robolectric tests play each game that follows the vocabulary. VocabularyGameTest.playLesson
 * starts a game activity, playUntil moves the session to the wanted GameType, and the test answers
 * the four rounds through the views of the pager's current page. After each click, run lets the
 * page's delays finish, and each word's learning state is read back from the user data manager's
 * records. In most tests the first word gets a wrong answer, which must mark it WSL_WRONG and
 * disable that answer. assertRecorded then checks how many leading words are wrong, and each test
 * checks which game type comes next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.game;
import static unnamed.TestApp.run;
import static unnamed.TestApp.waitFor;
import static unnamed.VocabularyGameTest.playLesson;
import static unnamed.VocabularyGameTest.playUntil;
import static unnamed.VocabularyGameTest.savedState;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.funeasylearn.base.GameActivity;
import com.funeasylearn.base.ui.components.RippleCardView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import unnamed.ExpansionConstants.GameType;
import unnamed.LearningState.WslState;

/**
 * The six game types after the vocabulary, each reached as the session reaches it from the
 * launcher and played through its pages as the user plays it (the lesson's 4 words at difficulty 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.SpeedMediaPlayer.class)
public class GameTypesTest {

    @Before
    public void freshApp() throws Exception {
        // Each test starts from the app state TestApp.resetApp leaves.
        TestApp.resetApp();
    }

    @Test
    public void listenAndWrite() throws Exception {
        GameActivity activity = playLesson(false);
        playUntil(activity, GameType.GAMETYPE_LISTEN_WRITE);
        List<WordEntry> words = spellEachWord(activity, page -> {
            // No picture: the word is heard (its place plays it again) and its translation is the clue.
            assertEquals(game().getGame().getCurrent().reading,
                    ((TextView) page.findViewById(R.id.clue_info_text)).getText().toString());
        });
        // Two words count as wrong: spellEachWord gives the first a wrong letter and uses the help
        // on the second.
        assertRecorded(words, GameType.GAMETYPE_LISTEN_WRITE, 2);
        // Listen-and-write is followed by choose-the-word.
        assertEquals(GameType.GAMETYPE_CHOOSE_WORD, game().getGameType());
    }

    @Test
    public void writeTheWord() throws Exception {
        GameActivity activity = playLesson(false);
        playUntil(activity, GameType.GAMETYPE_WRITE_WORD);
        List<WordEntry> words = spellEachWord(activity, page -> {
            ImageView image = (ImageView) page.findViewById(R.id.banner_image);
            // Write-the-word pages show the word's picture; the check waits until the image has
            // loaded.
            waitFor("the image", () -> image.getDrawable() != null);
        });
        assertRecorded(words, GameType.GAMETYPE_WRITE_WORD, 2);
        // Write-the-word is followed by find-the-image.
        assertEquals(GameType.GAMETYPE_FIND_IMAGE, game().getGameType());
    }

    @Test
    public void chooseTheWord() throws Exception {
        GameActivity activity = playLesson(false);
        GamePager<?> played = playUntil(activity, GameType.GAMETYPE_CHOOSE_WORD);
        List<WordEntry> words = new ArrayList<>();
        // Four rounds, one for each word of the lesson; round tells currentPage which pager item
        // must be showing.
        for (int round = 0; round < 4; round++) {
            View page = currentPage(activity, round);
            WordEntry word = game().getGame().getCurrent();
            words.add(word);
            ImageView image = (ImageView) page.findViewById(R.id.image_main);
            waitFor("the image", () -> image.getDrawable() != null);
            assertEquals(word.reading, ((TextView) page.findViewById(R.id.text_title)).getText().toString());
            // Of the two answer buttons, the one whose text equals the word is the right one.
            View[] answers = rightAndWrong("the word among the answers", Arrays.asList(page.findViewById(R.id.button_answer_0),
                    page.findViewById(R.id.button_answer_1)), button -> ((Button) button).getText().toString().equals(word.word));
            View right = answers[0], wrong = answers[1];
            // Only round 0 gets a wrong answer, so assertRecorded expects exactly one wrong word.
            if (round == 0) {
                wrong.performClick();
                run(100);
                assertEquals(WslState.WSL_WRONG, state(word.wordId, GameType.GAMETYPE_CHOOSE_WORD));
                // A wrong answer disables its button, so it can't be picked twice.
                assertTrue(!wrong.isEnabled());
            }
            right.performClick();
            // 1500 ms lets the page's reaction finish and the pager move to the next round.
            run(1500);
        }
        assertRecorded(words, GameType.GAMETYPE_CHOOSE_WORD, 1);
        // After the last round the pager reports completion, and the session moves on to
        // write-the-word.
        assertTrue(played.isCompleted());
        waitFor("the write-word game", () -> GameType.GAMETYPE_WRITE_WORD == game().getGameType());

        // The answers were saved with the user's progress when the game ended.
        waitFor("the saved answers", () -> savedState(words.get(0).wordId, GameType.GAMETYPE_CHOOSE_WORD) == WslState.WSL_WRONG
                && savedState(words.get(1).wordId, GameType.GAMETYPE_CHOOSE_WORD) == WslState.WSL_CORRECT);
    }

    @Test
    public void findTheImage() throws Exception {
        GameActivity activity = playLesson(false);
        playUntil(activity, GameType.GAMETYPE_FIND_IMAGE);
        List<WordEntry> words = new ArrayList<>();
        for (int round = 0; round < 4; round++) {
            View page = currentPage(activity, round);
            WordEntry word = game().getGame().getCurrent();
            words.add(word);
            // The view with the word's id holds the word's text, which is the prompt of the round.
            assertEquals(word.word, ((TextView) page.findViewById(word.wordId)).getText().toString());
            // The card whose view id equals the word's id is the right one; cardsOf requires four
            // visible cards.
            View[] answers = rightAndWrong("the word's card", cardsOf(page), card -> card.getId() == word.wordId);
            View right = answers[0], wrong = answers[1];
            if (round == 0) {
                wrong.performClick();
                // 800 ms lets the wrong card's reaction end before its state and enabled flag are
                // checked.
                run(800);
                assertEquals(WslState.WSL_WRONG, state(word.wordId, GameType.GAMETYPE_FIND_IMAGE));
                assertTrue(!wrong.isEnabled());
            }
            right.performClick();
            // 700 ms after the right tap, the card's image must be fully shown at alpha 1; the
            // further 1500 ms lets the pager move on.
            run(700);
            assertTrue("the word's image shows on its card", imageShown(right));
            run(1500);
        }
        assertRecorded(words, GameType.GAMETYPE_FIND_IMAGE, 1);
        assertEquals(GameType.GAMETYPE_LISTEN_CHOOSE, game().getGameType());
    }

    @Test
    public void listenAndChoose() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media file reports a 300 ms length, and each MediaPlayer created is collected, so
        // the test can ask which one plays and at what speed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GameActivity activity = playLesson(false);
        playUntil(activity, GameType.GAMETYPE_LISTEN_CHOOSE);
        List<WordEntry> words = new ArrayList<>();
        for (int round = 0; round < 4; round++) {
            View page = currentPage(activity, round);
            WordEntry word = game().getGame().getCurrent();
            words.add(word);
            View[] answers = rightAndWrong("the word's card", cardsOf(page), card -> card.getId() == word.wordId);
            View right = answers[0], wrong = answers[1];
            assertEquals(word.word, switcherText(right));
            if (round == 0) {
                // Play, and play slowly.
                run(1000);
                // The first arrow plays the word at normal speed (1f) and the next arrow at half
                // speed (0.5f); each is checked 50 ms after its tap.
                page.findViewById(R.id.ilArrow).performClick();
                run(50);
                assertTrue(VocabularyGameTest.playing(players, 1f));
                run(1000);
                page.findViewById(R.id.ilNextArrow).performClick();
                run(50);
                assertTrue(VocabularyGameTest.playing(players, 0.5f));

                // The wrong card's word is looked up by the card's id among the game's entries, to
                // compare the card's text before and after the wrong tap.
                WordEntry wrongWord = WordEntry.WordListUtils.findById(game().getGame().pageLoader.entries, wrong.getId());
                assertEquals(wrongWord.word, switcherText(wrong));
                wrong.performClick();
                run(800);
                assertEquals(WslState.WSL_WRONG, state(word.wordId, GameType.GAMETYPE_LISTEN_CHOOSE));
                // The wrong card turns to the translation of its word.
                assertEquals(wrongWord.reading, switcherText(wrong));
                assertTrue(!wrong.isEnabled());
            }
            right.performClick();
            run(300);
            // 300 ms after the right tap, the question text shows the word's translation and is
            // visible.
            assertEquals(word.reading, ((TextView) page.findViewById(R.id.ilQuestionText)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.ilQuestionText).getVisibility());
            run(1500);
        }
        assertRecorded(words, GameType.GAMETYPE_LISTEN_CHOOSE, 1);
        assertEquals(GameType.GAMETYPE_MATCH_WORDS, game().getGameType());
    }

    @Test
    public void matchTheWords() throws Exception {
        GameActivity activity = playLesson(false);
        // The lesson id is kept to check that the session moves to another lesson at the end.
        int lesson = playUntil(activity, GameType.GAMETYPE_MATCH_WORDS).getLessonId();
        View board = currentPage(activity, 0);
        LinearLayout left = (LinearLayout) board.findViewById(R.id.choice_left);
        LinearLayout right = (LinearLayout) board.findViewById(R.id.choice_right);
        // All four words sit in each column at the start.
        assertEquals(4, shown(left).size());
        assertEquals(4, shown(right).size());

        // A wrong pair stays on the board and counts as wrong for the word chosen first.
        ToggleButton first = shown(left).get(0);
        // Each button's tag holds its word id, and pairOf matches on it.
        int firstId = (Integer) first.getTag();
        // The partner of the second left word makes a wrong pair for the first.
        ToggleButton other = pairOf(right, shown(left).get(1));
        first.performClick();
        other.performClick();
        run(500);
        assertEquals(4, shown(left).size());
        assertTrue(!first.isChecked() && !other.isChecked());
        assertEquals(WslState.WSL_WRONG, state(firstId, GameType.GAMETYPE_MATCH_WORDS));

        // A matched pair leaves the board; it stays wrong for the word answered wrong before.
        ToggleButton match = pairOf(right, first);
        match.performClick();
        // Here the right-hand button is tapped first, so a match works in either order.
        first.performClick();
        run(500);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.GONE, match.getVisibility());
        assertEquals(3, shown(left).size());
        assertEquals(WslState.WSL_WRONG, state(firstId, GameType.GAMETYPE_MATCH_WORDS));

        // The help matches a pair for the user, which counts as wrong.
        board.findViewById(R.id.help_help_img).performClick();
        // The help takes one more pair off the board (3 to 2 per column) and must mark exactly one
        // other word wrong.
        run(500);
        assertEquals(2, shown(left).size());
        assertEquals(2, shown(right).size());
        List<Integer> helped = new ArrayList<>();
        for (WordEntry word : ((PairGame) game().getGame()).pageLoader.entries) {
            if (word.wordId != firstId && state(word.wordId, GameType.GAMETYPE_MATCH_WORDS) == WslState.WSL_WRONG) {
                helped.add(word.wordId);
            }
        }
        assertEquals(1, helped.size());

        // The rest matched right; the empty board ends the game, and the session goes on with
        // the category's other lesson.
        while (!shown(left).isEmpty()) {
            ToggleButton word = shown(left).get(0);
            word.performClick();
            pairOf(right, word).performClick();
            run(300);
            assertEquals(WslState.WSL_CORRECT, state((Integer) word.getTag(), GameType.GAMETYPE_MATCH_WORDS));
        }
        // The next lesson starts with the vocabulary game; the wait checks game() for null before
        // using it.
        waitFor("the next lesson", () -> game() != null && game().getGameType() == GameType.GAMETYPE_VOCABULARY);
        assertNotEquals(lesson, game().getLessonId());
    }

    @Test
    public void aPageWhoseViewIsRebuiltStillTakesItsAnswer() throws Exception {
        GameActivity activity = playLesson(false);
        for (GameType type : new GameType[]{GameType.GAMETYPE_CHOOSE_WORD, GameType.GAMETYPE_FIND_IMAGE}) {
            playUntil(activity, type);
            currentPage(activity, 0);
            // The fragment manager takes the next page's view down and builds it again, keeping the page.
            Fragment kept = game().getPage(1);
            // commitNow runs the detach and the attach at once, so the rebuilt view exists before
            // the rounds are played.
            activity.getSupportFragmentManager().beginTransaction().detach(kept).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(kept).commitNow();
            // Only two rounds are answered; the second is on the page whose view was rebuilt, and
            // it must still record WSL_CORRECT.
            for (int round = 0; round < 2; round++) {
                View page = currentPage(activity, round);
                WordEntry word = game().getGame().getCurrent();
                List<View> answers = type == GameType.GAMETYPE_FIND_IMAGE ? cardsOf(page)
                        : Arrays.asList(page.findViewById(R.id.button_answer_0), page.findViewById(R.id.button_answer_1));
                // The predicate covers both games: a card matches by its id, a button by its text.
                rightAndWrong("the right answer", answers, answer -> answer.getId() == word.wordId
                        || answer instanceof Button && ((Button) answer).getText().toString().equals(word.word))[0].performClick();
                // 2500 ms covers the reactions of either game before the state check.
                run(2500);
                assertEquals(WslState.WSL_CORRECT, state(word.wordId, type));
            }
            // Reaching round 2 shows that the rebuilt page passed control on to the next.
            currentPage(activity, 2);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    interface PageCheck {
        /**
         * Lets each letter game check the page before it is spelt; it may throw, like the waits it
         * calls.
         */
        void check(View page) throws Exception;
    }

    /**
     * The letter games: each page shows the word with letters missing, written with the letter
     * buttons. The first word gets a wrong letter first, the second the help button's letter.
     */
    private static List<WordEntry> spellEachWord(GameActivity activity, PageCheck check) throws Exception {
        GameType type = game().getGameType();
        List<WordEntry> words = new ArrayList<>();
        for (int round = 0; round < 4; round++) {
            View page = currentPage(activity, round);
            WordEntry word = game().getGame().getCurrent();
            words.add(word);
            check.check(page);
            TextView label = (TextView) page.findViewById(R.id.label_text);
            // The label covers the prefix plus the word, so a 2-letter prefix and a 4-letter word
            // give a 6-character label with some characters shown as '_'.
            String written = word.prefix + word.word;
            assertEquals(written.length(), label.getText().length());
            assertTrue("letters to write", label.getText().toString().contains("_"));
            if (round == 0) {
                // The first enabled button whose letter differs, ignoring case, from the letter of
                // the first gap is the wrong one.
                char expected = nextLetter(label, written);
                for (Button button : letterButtons(page)) {
                    if (button.isEnabled() && !button.getText().toString().equalsIgnoreCase(String.valueOf(expected))) {
                        button.performClick();
                        break;
                    }
                }
                run(100);
                assertEquals(WslState.WSL_WRONG, state(word.wordId, type));
                // The gap stays, so the letter needed next is unchanged.
                assertEquals("a wrong letter is not written", expected, nextLetter(label, written));
            }
            if (round == 1) {
                // The first gap's index is taken before the help, to compare the same place after
                // it.
                int gap = label.getText().toString().indexOf('_');
                page.findViewById(R.id.help_help_img).performClick();
                run(100);
                // The help reveals the letter of the first gap.
                assertEquals(written.charAt(gap), label.getText().charAt(gap));
                assertEquals(WslState.WSL_WRONG, state(word.wordId, type));
            }
            // Each pass fills the first remaining gap with the button of its letter; every such
            // tap must write the letter, or the loop would not end.
            while (label.getText().toString().contains("_")) {
                clickLetter(page, nextLetter(label, written));
                run(100);
            }
            assertEquals(written, label.getText().toString());
            // 1500 ms lets the pager move to the next word.
            run(1500);
        }
        return words;
    }

    private static char nextLetter(TextView label, String written) {
        // The label and written have equal length, so the first '_' in the label indexes the
        // missing letter in written; with no '_' left, indexOf gives -1 and charAt throws.
        return written.charAt(label.getText().toString().indexOf('_'));
    }

    private static List<Button> letterButtons(View page) {
        List<Button> buttons = new ArrayList<>();
        // The letter buttons of a page, in this order; clickLetter uses the first enabled one with
        // the letter.
        for (int id : new int[]{R.id.word_uninitialized0, R.id.word_uninitialized1, R.id.word_uninitialized2,
                R.id.word_uninitialized3, R.id.word_uninitialized4, R.id.word_uninitialized6, R.id.word_uninitialized7,
                R.id.word_uninitialized8, R.id.word_uninitialized9, R.id.word_uninitialized10}) {
            buttons.add((Button) page.findViewById(id));
        }
        return buttons;
    }

    private static void clickLetter(View page, char letter) {
        for (Button button : letterButtons(page)) {
            // Only enabled buttons count, and the letter's case is ignored.
            if (button.isEnabled() && button.getText().toString().equalsIgnoreCase(String.valueOf(letter))) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button for " + letter);
    }

    /** The page shown in the launcher's pager, which is at the given round. */
    private static View currentPage(GameActivity activity, int round) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.game_pager);
        // Waits until the pager shows the round and the game's page for it has a view, so the view
        // returned is the one on screen.
        waitFor("round " + round, () -> pager.getCurrentItem() == round && game().getPage(round) != null
                && game().getPage(round).getView() != null);
        return game().getPage(round).getView();
    }

    /** The cards shown; each carries its word's id once the round is shown. */
    /** The right answer, and a wrong one. */
    private static View[] rightAndWrong(String what, List<View> answers, Predicate<View> isRight) {
        // Slot 0 takes the right answer and slot 1 a wrong one; with several wrong answers, the
        // last one in list order is kept.
        View[] out = new View[2];
        for (View answer : answers) {
            out[isRight.test(answer) ? 0 : 1] = answer;
        }
        // Only a missing right answer fails; a missing wrong one leaves slot 1 null.
        assertNotNull(what, out[0]);
        return out;
    }

    private static List<View> cardsOf(View page) {
        List<View> cards = new ArrayList<>();
        collectCards(page, cards);
        // The card games show four cards each round.
        assertEquals(4, cards.size());
        return cards;
    }

    /**
     * Walks the tree depth first, collecting visible RippleCardViews without searching inside
     * them.
     */
    private static void collectCards(View view, List<View> cards) {
        if (view instanceof RippleCardView) {
            if (view.getVisibility() == View.VISIBLE) {
                cards.add(view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), cards);
            }
        }
    }

    private static boolean imageShown(View card) {
        View image = findFirst(card, ImageView.class);
        // Shown means visible and at full alpha, so an image still fading in does not count.
        return image != null && image.getVisibility() == View.VISIBLE && image.getAlpha() == 1f;
    }

    private static String switcherText(View card) {
        TextSwitcher switcher = findFirst(card, TextSwitcher.class);
        // Reads the switcher's current view, which is the text the card shows at this moment.
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matched buttons turn GONE, so the visible buttons are the words still on the board.
     */
    private static List<ToggleButton> shown(LinearLayout column) {
        List<ToggleButton> buttons = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof ToggleButton && child.getVisibility() == View.VISIBLE) {
                buttons.add((ToggleButton) child);
            }
        }
        return buttons;
    }

    /** The right-hand button of the same word as the given left-hand one. */
    private static ToggleButton pairOf(LinearLayout right, ToggleButton left) {
        for (ToggleButton button : shown(right)) {
            // Pairs match by equal tags (word ids), and only buttons still shown are searched.
            if (button.getTag().equals(left.getTag())) {
                return button;
            }
        }
        throw new AssertionError("no pair for " + left.getText());
    }

    private static WslState state(int wordId, GameType type) {
        LearningState state = AppGlobal.getInstance().getUserDataManager().getRecords().get(wordId);
        // A word with no record yet counts as WSL_NONE.
        return state == null ? WslState.WSL_NONE : state.getState(type);
    }

    /** The first words were answered wrong (or helped), the others right. */
    private static void assertRecorded(List<WordEntry> words, GameType type, int wrong) {
        // For example, wrong = 2 expects the first two words WSL_WRONG and the other two
        // WSL_CORRECT; the word's text labels each failure.
        assertEquals(4, words.size());
        for (int i = 0; i < words.size(); i++) {
            assertEquals(words.get(i).word, i < wrong ? WslState.WSL_WRONG : WslState.WSL_CORRECT,
                    state(words.get(i).wordId, type));
        }
    }
}
