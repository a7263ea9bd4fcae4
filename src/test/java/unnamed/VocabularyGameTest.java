/*
 * Robolectric tests that play a lesson through the launcher and check the order of its games, the
 * vocabulary word cards, sound, favourites and speech practice. Every test starts with resetApp in
 * freshApp and then calls playLesson, which launches the app and answers the phoneme question;
 * only after that do game(), endGame and playUntil have a current game to work on. endGame
 * finishes the current game without playing it and waits for the launcher to swap in the next one,
 * and playUntil repeats that. LESSONS is static and shared, and categoryOf and the session test
 * use it to work out which lesson comes next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestApp.game;
import static unnamed.TestApp.launch;
import static unnamed.TestApp.loaded;
import static unnamed.TestApp.play;
import static unnamed.TestApp.resetApp;
import static unnamed.TestApp.run;
import static unnamed.TestApp.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.funeasylearn.base.GameActivity;
import com.funeasylearn.base.VideoActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import unnamed.ExpansionConstants.GameType;
import unnamed.LearningState.WslState;

/**
 * A lesson played from the launcher: the session of games, the vocabulary game's word cards and
 * speech practice. Also holds the small driver that GameTypesTest starts its games with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.SpeedMediaPlayer.class)
public class VocabularyGameTest {

    /** The lessons of each category in the shipped data (tools/DATA.md). */
    static final Map<Integer, List<Integer>> LESSONS = new HashMap<>();
    static {
        // Each category holds exactly two lessons, and the session test depends on that: it uses 1
        // - indexOf(lesson) to pick the other one, so lesson 211 in category 21 has index 1 and
        // leads to index 0, lesson 210.
        LESSONS.put(8, Arrays.asList(200, 201));
        LESSONS.put(21, Arrays.asList(210, 211));
        LESSONS.put(28, Arrays.asList(220, 221));
    }

    @Before
    public void freshApp() throws Exception {
        resetApp();
    }

    // ---- the lesson session --------------------------------------------------------------------

    @Test
    public void aLessonPlaysItsGamesInOrderThenTheNextLessonOfItsCategory() throws Exception {
        GameActivity activity = playLesson(false);
        GameSessionManager session = AppGlobal.getInstance().getSessionManager();
        assertNotNull("the session opened the course data", session.getGameDatabase());
        GamePager<?> vocabulary = game();
        int lesson = vocabulary.getLessonId();
        int category = categoryOf(lesson);
        assertEquals(GameType.GAMETYPE_VOCABULARY, vocabulary.getGameType());
        assertTrue("the lesson in the top bar", title(activity, R.id.main_title).startsWith(vocabulary.getLesson().word));

        // One card per word (difficulty 1: the lesson's 4 level-1 words) and an ad slot; the user
        // goes through them with the next arrow, each word counting as seen for the vocabulary.
        ViewPager cards = (ViewPager) activity.findViewById(R.id.fragment_game_ntrol);
        assertEquals(5, cards.getAdapter().getCount());
        List<Integer> seen = new ArrayList<>();
        // The bound of 6 is one more than the 5 pages. The loop normally stops earlier, because
        // the next arrow on the last card finishes the game and game() stops returning the
        // vocabulary pager.
        for (int page = 0; page < 6 && game() == vocabulary; page++) {
            WordEntry word = vocabulary.getGame().getCurrent();
            // The ad sits at page 3, so the words are on pages 0, 1, 2 and 4, and seen collects
            // four ids.
            if (cards.getCurrentItem() == 3) {
                assertTrue("an ad or store card between the words", activity.findViewById(R.id.store_ad_title) != null
                        || activity.findViewById(R.id.ad_root) != null);
            } else {
                assertEquals(lesson, word.group);
                seen.add(word.wordId);
                assertEquals(word.word, title(activity, R.id.game_title));
            }
            // Page 0 is not checked; on a later page the title must end with its index, for
            // example "2/5" on page 2, and the ad page counts too.
            assertTrue("progress in the top bar: " + title(activity, R.id.main_title), cards.getCurrentItem() == 0
                    || title(activity, R.id.main_title).endsWith(cards.getCurrentItem() + "/5"));
            activity.findViewById(R.id.game_viewpager_next).performClick();
            // The wait after each click lets the next pass read the word that the click moved to.
            run(1000);
        }
        assertEquals(4, seen.size());
        SparseArray<LearningState> records = AppGlobal.getInstance().getUserDataManager().getRecords();
        for (int wordId : seen) {
            // These are the in-memory records. The next check reads the stored copy through
            // savedState and polls with waitFor until the last word seen shows as correct there.
            assertEquals(WslState.WSL_CORRECT, records.get(wordId).getState(GameType.GAMETYPE_VOCABULARY));
        }
        // and saved with the user's progress at once.
        waitFor("the saved state", () -> savedState(seen.get(3), GameType.GAMETYPE_VOCABULARY) == WslState.WSL_CORRECT);

        // The finished game reported to the launcher, which shows the next type of the same lesson,
        // one page per round in its pager.
        waitFor("the next game", TestApp::loaded);
        // After the vocabulary game, the same lesson continues with listen-write.
        assertEquals(GameType.GAMETYPE_LISTEN_WRITE, game().getGameType());
        assertEquals(lesson, game().getLessonId());
        // The listen-write pager has 4 pages, one per round.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.game_pager)).getAdapter().getCount());
        // Each type listed here follows the one before it once endGame closes it. The closing
        // VOCABULARY is the start of the category's other lesson, not a repeat of this one.
        GameType[] order = {GameType.GAMETYPE_CHOOSE_WORD, GameType.GAMETYPE_WRITE_WORD,
                GameType.GAMETYPE_FIND_IMAGE, GameType.GAMETYPE_LISTEN_CHOOSE, GameType.GAMETYPE_MATCH_WORDS,
                GameType.GAMETYPE_VOCABULARY};
        for (GameType type : order) {
            endGame(activity);
            assertEquals(type, game().getGameType());
        }
        // After the last type: the vocabulary of the category's other lesson.
        int next = LESSONS.get(category).get(1 - LESSONS.get(category).indexOf(lesson));
        assertEquals(next, game().getLessonId());

        // After that lesson's games the session is over: the main screen and the session's video.
        for (int i = 0; i < 7; i++) {
            assertEquals(next, game().getLessonId());
            endGame(activity);
        }
        assertNull(game());
        assertEquals(View.GONE, activity.findViewById(R.id.game_container).getVisibility());
        // When the session ends, the next activity started is the video screen.
        assertEquals(VideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTopBarRestartsTheLessonFromItsVocabulary() throws Exception {
        GameActivity activity = playLesson(false);
        int lesson = game().getLessonId();
        endGame(activity);
        assertEquals(GameType.GAMETYPE_LISTEN_WRITE, game().getGameType());

        View restart = activity.findViewById(R.id.main_restart_button);
        assertEquals(View.VISIBLE, restart.getVisibility());
        restart.performClick();
        // The wait also requires the vocabulary cards' pager to be present, so it ends only when
        // the restarted vocabulary game is on screen.
        waitFor("the lesson again", () -> loaded() && activity.findViewById(R.id.fragment_game_ntrol) != null);
        assertEquals(GameType.GAMETYPE_VOCABULARY, game().getGameType());
        assertEquals(lesson, game().getLessonId());
        // and the lesson's games follow again in their order
        endGame(activity);
        assertEquals(GameType.GAMETYPE_LISTEN_WRITE, game().getGameType());
    }

    @Test
    public void theWordCardShowsBothLanguagesPlaysTheWordAndKeepsTheStar() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every created MediaPlayer gets a duration of 1000 ms and no preparation delay, and each
        // one is collected in players so that playing() can look for the one that has started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Unlike the other tests, this one answers the phoneme question with the on button.
        GameActivity activity = playLesson(true);
        ViewPager cards = (ViewPager) activity.findViewById(R.id.fragment_game_ntrol);
        WordEntry word = game().getGame().getCurrent();
        View card = ((LessonPagerAdapter) cards.getAdapter()).getFragment(0).getView();
        assertEquals(word.word, title(activity, R.id.game_title));
        assertEquals(word.reading, ((TextView) card.findViewById(R.id.text_title)).getText().toString());
        ImageView image = (ImageView) card.findViewById(R.id.image_main);
        waitFor("the image", () -> image.getDrawable() != null);

        // Listen, then listen slowly.
        activity.findViewById(R.id.game_hear_it).performClick();
        run(100);
        assertTrue("the word plays", playing(players, 1f));
        // The 1000 ms wait equals the sound's duration, so the normal-speed play has ended before
        // the slow one starts.
        run(1000);
        activity.findViewById(R.id.game_hear_it_SP).performClick();
        run(100);
        assertTrue("the word plays slowly", playing(players, 0.5f));

        // The phonemes panel: the word with its phonemes over the card, and back.
        View phonemes = activity.findViewById(R.id.game_check_this);
        assertEquals(View.VISIBLE, phonemes.getVisibility());
        phonemes.performClick();
        // The wait lasts until the phoneme text view exists and has text, not just until the view
        // is attached.
        waitFor("the phonemes", () -> card.findViewById(R.id.phoneme_text) != null
                && ((TextView) card.findViewById(R.id.phoneme_text)).length() > 0);
        assertEquals(word.word, ((TextView) card.findViewById(R.id.phoneme_word)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.control_container).getVisibility());
        phonemes.performClick();
        run(1000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_container).getVisibility());

        // The star marks the word as a favourite, saved in the user's data.
        card.findViewById(R.id.bt_favorite).performClick();
        waitFor("the saved star", () -> favourites().contains(word.wordId));
        assertTrue(word.getSelected());

        // Auto-play moves on by itself, and stops when unticked.
        activity.findViewById(R.id.check_box_speech_auto_play).performClick();
        // Within 3500 units of waiting, auto-play has moved from card 0 to card 1. After it is
        // unticked, another 7000 units pass and the card stays at 1.
        run(3500);
        assertEquals(1, cards.getCurrentItem());
        activity.findViewById(R.id.check_box_speech_auto_play).performClick();
        run(7000);
        assertEquals(1, cards.getCurrentItem());
    }

    @Test
    public void speechPracticeSendsTheRecognizerAndListsTheBestMatchFirst() throws Exception {
        GameActivity activity = playLesson(false);
        ViewPager cards = (ViewPager) activity.findViewById(R.id.fragment_game_ntrol);
        View card = ((LessonPagerAdapter) cards.getAdapter()).getFragment(0).getView();
        String word = game().getGame().getCurrent().word;

        activity.findViewById(R.id.game_speech).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.intent.getAction());
        // The tap must start the speech recognizer for a result, with request code 18 and the
        // language "pt-PT".
        assertEquals(18, sent.requestCode);
        assertEquals("pt-PT", sent.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // What was heard: the best match is one letter off; a word one letter longer is as near
        // but starts with another letter, which caps its score.
        String near = word.substring(0, word.length() - 1) + "x";
        // The first letter of the longer word always differs from the word's own first letter: a
        // word that starts with 'y' gets a 'z' prefix. For the word "casa" this gives near "casx"
        // and longer "ycasa".
        String longer = (Character.toLowerCase(word.charAt(0)) == 'y' ? "z" : "y") + word;
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, heard("123", longer, near));
        run(500);
        ListView list = (ListView) card.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, card.findViewById(R.id.container_speech).getVisibility());
        // Only near is listed; neither "123" nor the longer word makes the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(near, list.getAdapter().getItem(0));

        // A second try that hits the word goes on top; an empty result beside it is no match.
        activity.findViewById(R.id.game_speech).performClick();
        sent = shadowOf(activity).getNextStartedActivityForResult();
        // For "casa" the results are "CASAs", an empty string and "casa". Only the exact word
        // joins the list.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, heard(word.toUpperCase() + "s", "", word));
        run(500);
        list = (ListView) card.findViewById(R.id.list_view);
        // The match from the first try stays in the list as the second row, beneath the new exact
        // match.
        assertEquals(Arrays.asList(word, near), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
    }

    @Test
    public void withoutARecognizerOrANetworkTheUserIsTold() throws Exception {
        GameActivity activity = playLesson(false);
        // With checkActivities(true), Robolectric's startActivity throws when no activity handles
        // the intent, so the tap runs as if no recognizer were installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.game_speech).performClick();
        run(300);
        assertToldNoNetwork();

        // OK is pressed so that the next check looks at the dialog raised by the second tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.bOK).performClick();
        run(300);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The recognizer is reachable again, but there is no active network; the user must get the
        // same message, and the recognizer must not be started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.game_speech).performClick();
        run(300);
        assertToldNoNetwork();
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(last == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(last.intent.getAction()));
    }

    /**
     * Passes only if the latest dialog is still showing and its messageText equals the droNoNet
     * string.
     */
    private static void assertToldNoNetwork() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.droNoNet),
                ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
    }

    private static Intent heard(String... words) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
    }

    static boolean playing(List<MediaPlayer> players, float speed) {
        for (MediaPlayer player : players) {
            MediaTest.SpeedMediaPlayer shadow = Shadow.extract(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getSpeed() == speed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the progress session around a single read and returns only the word ids of the
     * favourites.
     */
    private static List<Integer> favourites() {
        ProgressSession session = ProgressSession.getInstance(RuntimeEnvironment.getApplication());
        session.open();
        List<Integer> ids = new ArrayList<>();
        for (WordStat stat : session.loadFavorites(3)) {
            ids.add(stat.wordId);
        }
        session.close();
        return ids;
    }

    // ---- the driver ----------------------------------------------------------------------------

    /**
     * A returning user (language chosen) starts the app, shuffles on the main screen and plays the
     * lesson shown; the phoneme question of the first game is answered.
     */
    static GameActivity playLesson(boolean phonemes) throws Exception {
        // commit() writes synchronously, so the language code is stored before launch() runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putString("uLangCode", "en").commit();
        GameActivity activity = (GameActivity) launch();
        play(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if play() did not bring up the phoneme question.
        assertTrue("the phoneme question", dialog != null && dialog.isShowing());
        dialog.findViewById(phonemes ? R.id.phoneme_on_button : R.id.phoneme_off_button).performClick();
        run(500);
        return activity;
    }

    /** The word's state for the game type as saved in the user's progress. */
    static WslState savedState(int wordId, GameType type) {
        // Reads the stored states, not the in-memory records. A word with no stored state gives
        // WSL_NONE instead of null.
        ProgressSession session = ProgressSession.getInstance(RuntimeEnvironment.getApplication());
        session.open();
        LearningState state = session.loadAllStates().get(wordId);
        session.close();
        return state == null ? WslState.WSL_NONE : state.getState(type);
    }

    /** The current game ends as its last page ends it; the launcher shows the next one. */
    static void endGame(GameActivity activity) throws Exception {
        // The ended pager is kept so the wait can compare identity. The wait is over when a
        // different game is loaded, or when game() is null because the session has ended.
        GamePager<?> ended = game();
        ended.finishGame();
        waitFor("the next game", () -> game() != ended && (game() == null || loaded()));
        run(300);
    }

    /** Plays the session up to the given game type (the games before it ended unplayed). */
    static GamePager<?> playUntil(GameActivity activity, GameType type) throws Exception {
        // If the type never comes, game() becomes null after the session's last game and
        // getGameType() throws.
        while (game().getGameType() != type) {
            endGame(activity);
        }
        return game();
    }

    /**
     * A linear search of LESSONS; a lesson found in no category fails the test with an
     * AssertionError.
     */
    static int categoryOf(int lesson) {
        for (Map.Entry<Integer, List<Integer>> entry : LESSONS.entrySet()) {
            if (entry.getValue().contains(lesson)) {
                return entry.getKey();
            }
        }
        throw new AssertionError("no lesson " + lesson);
    }

    /**
     * The view with this id must be a TextView in the activity; the cast or the call fails
     * otherwise.
     */
    static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
