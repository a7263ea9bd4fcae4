/*
 * Robolectric tests of the data layer, driven mostly through a real app start. Each test begins
 * from freshProcess, then launches through StartAppTest and waits with settle before reading the
 * AppGlobal singletons, UserSettings or the databases. Background loads report through listeners,
 * so the helpers poll with short settles until a callback arrives or about two seconds pass. The
 * wordData helper rebuilds the word database from the bundled asset and alters it with SQL before
 * a launch, to set up failing or partial data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.funeasylearn.base.GameActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExpansionConstants.GameType;
import unnamed.LearningState.WslState;

/**
 * The data layer: the language list and the user's choice, a lesson's words, learning progress
 * across a restart, the daily word; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Context app;

    /**
     * Runs before every test, so each one starts on a reset app; the restart tests call resetApp
     * again midway so the next launch reloads from the same files.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.resetApp();
    }

    // jobs -------------------------------------------------------------------------------------

    @Test
    public void languageListReachesTheChooserAndTheChoiceIsKept() throws Exception {
        // No language is stored yet, so the start flow must show the chooser; the three-second
        // settle gives it time to load the list before the fragment is looked up by its tag.
        FragmentActivity activity = (FragmentActivity) StartAppTest.launch();
        StartAppTest.settle(3000);

        LanguageDialogFragment chooser = (LanguageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SLFragment");
        assertNotNull("first run shows the language chooser", chooser);
        ListView rows = (ListView) chooser.getDialog().findViewById(R.id.lvLanguages);
        List<String> shown = new ArrayList<>();
        int english = -1;
        // Each row is recorded as its name and percent texts joined by a slash, and the adapter
        // item whose code is "en" gives the index that is clicked later.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.tvLanguageName)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.tvLoPercent)).getText());
            if (((Language) rows.getItemAtPosition(i)).code.equals("en")) {
                english = i;
            }
        }
        // the Languages rows with their titles from LangTrans, then "Other"
        assertTrue(shown.toString(), shown.contains("English/English") && shown.contains("Português/Portuguese"));
        // The exact count rules out duplicated or extra rows beyond the two checked above.
        assertEquals(3, shown.size());

        // The row goes through the ListView click path before OK is pressed; the asserts then
        // check the choice in both the live data store and a freshly read UserSettings.
        rows.performItemClick(rows.getChildAt(english), english, rows.getItemIdAtPosition(english));
        chooser.getDialog().findViewById(R.id.btnOK).performClick();
        StartAppTest.settle(3000);

        assertEquals("en", AppGlobal.getInstance().getDataStore().getLanguageCode());
        // A new UserSettings instance shows the code was written to storage, not only held in
        // memory.
        assertEquals("en", new UserSettings(app).getLanguageCode());
        assertTrue("the start goes on to the main screen",
                activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ShuffleGroupFragment);
    }

    @Test
    public void languageListLoadsAgainAfterAFailedStartAndKeepsALanguageWithoutTitles() throws Exception {
        // word data without its titles table: the start fails and says so
        wordData("DROP TABLE LangTrans");
        // With the titles table gone, the start shows a MessageDialog instead of the chooser; that
        // activity is finished before the next launch.
        Activity failed = StartAppTest.launch();
        StartAppTest.settle(3000);
        assertNotNull(TestApp.find((FragmentActivity) failed, MessageDialog.class));
        failed.finish();

        // the user starts again, on data where English has no titles
        wordData("DELETE FROM LangTrans WHERE LangIDFrom = 2");
        // wordData copied the asset again before this launch, so the dropped table is back and
        // only the English title rows are missing.
        FragmentActivity activity = (FragmentActivity) StartAppTest.launch();
        StartAppTest.settle(3000);
        LanguageDialogFragment chooser = (LanguageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SLFragment");
        assertNotNull("the chooser shows the reloaded list", chooser);
        // Still three rows: a language without titles is kept in the list rather than dropped.
        assertEquals(3, ((ListView) chooser.getDialog().findViewById(R.id.lvLanguages)).getCount());
    }

    @Test
    public void lessonWordsComeInBothLanguagesUpToTheLevelLimitAndSorted() throws Exception {
        // Difficulty 2 sets the level limit, so lesson 200 yields its level-1 and level-2 words,
        // the six ids asserted below.
        returningUser().setDifficulty(2);
        StartAppTest.launch();
        StartAppTest.settle(2000);

        // as a game asks for them
        Words lesson = new Words();
        // The query answers through the Words listener; await polls until entries or an error
        // arrive and rethrows any error.
        WordEntry.WordListUtils.queryWordsWithParent(lesson, 200, true, -1);
        lesson.await();
        assertEquals(set(1000, 1001, 1002, 1003, 1004, 1005), new HashSet<>(ids(lesson.entries)));
        // With English chosen, word holds the Portuguese form, reading its English translation,
        // and group the lesson id.
        WordEntry dog = WordEntry.WordListUtils.findById(lesson.entries, 1000);
        assertEquals("cão", dog.word);
        assertEquals("dog", dog.reading);
        assertEquals("ˈkɐ̃w̃", dog.note);
        assertEquals(200, dog.group);

        // the sorted list: per lesson, by level, then by the user's word
        Words sorted = new Words();
        // Lesson 201 comes first as listed. Ids 1000 to 1003 are the level-1 words of lesson 200,
        // so within that lesson only the English words decide the order: bird, cat, dog, fish.
        AppGlobal.getInstance().getWordListLoader().loadWords(sorted,
                Arrays.asList(new WordEntry(201, 8, "", "", 0, false, false), new WordEntry(200, 8, "", "", 0, false, false)), 1, 0);
        sorted.await();
        // cow hen horse pig, then bird cat dog fish
        assertEquals(Arrays.asList(1008, 1010, 1011, 1009, 1003, 1001, 1000, 1002), ids(sorted.entries));
    }

    @Test
    public void learningProgressAndFavouritesSurviveARestart() throws Exception {
        returningUser();
        GameActivity activity = (GameActivity) StartAppTest.launch();
        StartAppTest.settle(2000);
        // The vocabulary game marks each word it shows as learned; the star makes a favourite.
        activity.playLesson(200, 8);
        StartAppTest.settle(3000);
        // The favourite button is looked up only after the game has had time to show its first
        // word.
        View star = activity.findViewById(R.id.bt_favorite);
        assertNotNull("the vocabulary game shows its first word", star);
        star.performClick();
        StartAppTest.settle(1500);
        // Learned ids taken right after play; the restarted app must reproduce this exact set.
        Set<Integer> learned = learnedIn(AppGlobal.getInstance().getUserDataManager().getRecords(), GameType.GAMETYPE_VOCABULARY);
        assertFalse(learned.isEmpty());

        // restart: a new process over the same files
        activity.finish();
        StartAppTest.settle(500);
        // resetApp clears in-memory app state but leaves the files, so the following launch has to
        // reload records and stats from storage.
        TestApp.resetApp();
        StartAppTest.launch();
        StartAppTest.settle(2000);

        MatchResult result = AppGlobal.getInstance().getStatsTable().getEntry(200);
        assertNotNull("the stats table holds the lesson's results", result);
        // A lesson level's value is learned words times 1000 divided by four, its level-1 word
        // count; one learned word gives 250.
        assertEquals(learned.size() * 1000 / 4, result.getValueAt(1, GameType.GAMETYPE_VOCABULARY));

        // the start flow has loaded the records and the favourites
        UserDataManager lessons = AppGlobal.getInstance().getUserDataManager();
        assertEquals(learned, learnedIn(lessons.getRecords(), GameType.GAMETYPE_VOCABULARY));
        assertEquals(1, lessons.getWordStats().size());
        Words favourites = new Words();
        // Loaded by parent id: the list kept in favourites must hold just the starred word, from
        // lesson 200, and the one kept in correct the same ids the records mark learned.
        lessons.loadByParentId(16905, GameType.GAMETYPE_VOCABULARY, favourites);
        favourites.await();
        assertEquals(1, favourites.entries.size());
        assertEquals(200, favourites.entries.get(0).group);
        Words correct = new Words();
        lessons.loadByParentId(16904, GameType.GAMETYPE_VOCABULARY, correct);
        correct.await();
        assertEquals(learned, new HashSet<>(ids(correct.entries)));
    }

    @Test
    public void dailyWordIsNotifiedUnlessTheUserOptedOut() throws Exception {
        // Opted out first, so a full start must post no notification.
        returningUser().setNotificationOptout(true);
        Activity activity = StartAppTest.launch();
        StartAppTest.settle(1500);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        activity.finish();
        // The opt-out is cleared through a fresh UserSettings before resetApp, so the relaunch
        // reads the stored false.
        new UserSettings(app).setNotificationOptout(false);
        TestApp.resetApp();
        StartAppTest.launch();
        StartAppTest.settle(1500);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        String title = posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // a level-1 word of the Notifications table, in pt with its translation
        List<String> words = Arrays.asList("1000 cão/dog", "1008 vaca/cow", "1016 maçã/apple", "1024 pão/bread",
                "1032 mesa/table", "1040 copo/glass");
        UserSettings settings = new UserSettings(app);
        // The stats string parses to a long whose low 32 bits are the word id matched against the
        // list and whose high bits count showings; 4294968304 is 1 shifted left 32 plus 1008, word
        // 1008 shown once.
        long picked = Long.parseLong(settings.getNotificationStats());
        assertTrue(picked + " " + title + "/" + text, words.contains((int) picked + " " + title + "/" + text));
        assertEquals("shown once", 1, picked >> 32);
        // The separate notification counter also reads one after the single posting.
        assertEquals(1, settings.getNotificationCount());
    }

    // rules and error paths --------------------------------------------------------------------

    @Test
    public void statesRoundTripThroughTheStatsDatabase() throws Exception {
        // Sets up the stats database before any save; without it loadStates fails, as the
        // background-error test shows.
        ProgressSession.getInstance(app);
        LearningState first = new LearningState(1000, 200);
        first.setState(GameType.GAMETYPE_VOCABULARY, WslState.WSL_CORRECT);
        first.setState(GameType.GAMETYPE_MATCH_WORDS, WslState.WSL_WRONG);
        // true replaces the stored record; load(200) then reads lesson 200's states keyed by word
        // id.
        save(first, true);
        LearningState stored = load(200).get(1000);
        assertEquals(first.getStates(), stored.getStates());
        assertEquals(200, stored.getParentId());

        // merged: a learned state is not lost, a new one is added
        LearningState second = new LearningState(1000, 200);
        second.setState(GameType.GAMETYPE_VOCABULARY, WslState.WSL_WRONG);
        second.setState(GameType.GAMETYPE_LISTEN_WRITE, WslState.WSL_CORRECT);
        save(second, false);
        stored = load(0).get(1000);
        // The game missing from the second record, match words, also keeps its stored WRONG after
        // the merge.
        assertEquals(WslState.WSL_CORRECT, stored.getState(GameType.GAMETYPE_VOCABULARY));
        assertEquals(WslState.WSL_CORRECT, stored.getState(GameType.GAMETYPE_LISTEN_WRITE));
        assertEquals(WslState.WSL_WRONG, stored.getState(GameType.GAMETYPE_MATCH_WORDS));
        // replaced: stored as given
        save(second, true);
        assertEquals(second.getStates(), load(200).get(1000).getStates());

        // the stats of the lesson: one of its four level-1 words learned in the game
        final List<MatchResult> results = new ArrayList<>();
        // Any loader error becomes an AssertionError; the settle gives the background load time to
        // deliver its single result.
        MatchResult.ResultsLoader.loadResults(new MatchResult.ResultsLoader.ResultsLoadListener() {
            public Context getContext() { return app; }
            public void onResultsLoaded(List<MatchResult> list) { results.addAll(list); }
            public void onResultsProgress(int progress, int max) { }
            public void onResultsError(Exception e) { throw new AssertionError(e); }
        });
        StartAppTest.settle(500);
        assertEquals(1, results.size());
        assertEquals(200, results.get(0).getId());
        // After the replace, word 1000 is CORRECT only for listen-write, so that game scores 1 of
        // 4 level-1 words, 1 × 1000 / 4 = 250, while vocabulary, now WRONG, scores 0.
        assertEquals(250, results.get(0).getValueAt(1, GameType.GAMETYPE_LISTEN_WRITE));
        assertEquals(0, results.get(0).getValueAt(1, GameType.GAMETYPE_VOCABULARY));
    }

    @Test
    public void lessonWordsFollowTheLevelLimitAndAreCountedByLevel() throws Exception {
        UserSettings settings = returningUser();
        AppGlobal.getInstance(app);
        // The database is used directly, so getWords returns its list without a listener; the
        // finally block closes it even when an assert fails.
        WordDatabase db = WordDatabase.getInstance(app);
        db.open();
        try {
            // Difficulty is read on each call: 1 gives the four level-1 words, 3 all eight, and 2
            // with strict true only its own two.
            settings.setDifficulty(1);
            assertEquals(set(1000, 1001, 1002, 1003), new HashSet<>(ids(db.getWords(200, false, false))));
            settings.setDifficulty(3);
            assertEquals(8, db.getWords(200, false, false).size());
            settings.setDifficulty(2);
            // strict: only the words at the limit
            assertEquals(set(1004, 1005), new HashSet<>(ids(db.getWords(200, false, true))));

            // Counts by level for lesson 200: four at level 1 and two each at levels 2 and 3,
            // which add up to the eight words returned at difficulty 3.
            SparseIntArray counts = db.countWordsByLevel(200);
            assertEquals(3, counts.size());
            assertEquals(4, counts.get(1));
            assertEquals(2, counts.get(2));
            assertEquals(2, counts.get(3));
            // lessons are at level 0: not counted
            assertNull(db.countWordsByLevel(8));
        } finally {
            db.close();
        }
    }

    @Test
    public void failedTaskReportsItsErrorOnTheMainThreadOnly() throws Exception {
        // no stats database made yet: the load fails in the background
        final List<String> calls = new ArrayList<>();
        final Thread[] errorThread = new Thread[1];
        // Each callback records its name, and onException also records its thread, so the test can
        // check that only the error callback ran, once, on the main looper thread.
        LearningState.LearningStateDbTasks.loadStates(new LearningState.LoadListener() {
            public void onLoaded(SparseArray<LearningState> stateDict) { calls.add("loaded"); }
            public void onProgress(int percent) { calls.add("progress"); }
            public void onException(Exception e) {
                calls.add(e.getClass().getSimpleName());
                errorThread[0] = Thread.currentThread();
            }
        }, 0);
        StartAppTest.settle(500);
        // No progress or loaded call comes before or after the error.
        assertEquals(Arrays.asList("IllegalStateException"), calls);
        assertSame(Looper.getMainLooper().getThread(), errorThread[0]);
    }

    @Test
    public void userSettingsSurviveARestart() {
        // Each UserSettings reads the stored values anew, so a second instance behaves like the
        // next run.
        UserSettings before = new UserSettings(app);
        before.setSoundEnabled(false);
        // Stored under a path but read back by file name alone: getMd5("exp_main.obb") finds the
        // value set for "main/exp_main.obb".
        before.setMd5("main/exp_main.obb", "abc123");
        before.extendAdExpiry(2);
        before.extendInfoExpiry(1);

        // a new run reads them back, with no difficulty ever stored
        UserSettings after = new UserSettings(app);
        assertFalse(after.isSoundEnabled());
        assertEquals("abc123", after.getMd5("exp_main.obb"));
        // the extensions stack onto the stored time
        after.extendAdExpiry(2);
        after.extendInfoExpiry(1);
        assertEquals(4, after.getAdExpiryDays());
        assertEquals(2, after.getInfoExpiryDays());
        assertEquals(4, new UserSettings(app).getAdExpiryDays());
    }

    // helpers ------------------------------------------------------------------------------------

    /** A user who chose English on an earlier run. */
    private UserSettings returningUser() {
        // Returned so callers can chain further settings, such as difficulty or the notification
        // opt-out, before launching.
        UserSettings settings = new UserSettings(app);
        settings.setLangCode("en");
        return settings;
    }

    /** The shipped word data, changed by the statements, as the app's copy of it. */
    private void wordData(String... statements) throws IOException {
        // The asset is copied over any existing file on every call, so the statements always apply
        // to the shipped data and earlier changes are lost.
        File path = app.getDatabasePath("FELData.db");
        path.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("FELData.db")) {
            Files.copy(in, path.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Only the copy in the app's database path is opened read-write and changed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    /**
     * Collects the ids whose state for the given game is CORRECT; a null record set gives an empty
     * set.
     */
    private static Set<Integer> learnedIn(SparseArray<LearningState> records, GameType type) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; records != null && i < records.size(); i++) {
            if (records.valueAt(i).getState(type) == WslState.WSL_CORRECT) {
                ids.add(records.keyAt(i));
            }
        }
        return ids;
    }

    /**
     * saveStates runs in the background, so the loop settles up to 100 times of 20 ms, about two
     * seconds, until onSaved fires; the save must then have reported true exactly once.
     */
    private static void save(LearningState state, boolean replace) throws InterruptedException {
        final List<Boolean> saved = new ArrayList<>();
        LearningState.LearningStateDbTasks.saveStates(new LearningState.SaveListener() {
            public void onSaved(Boolean result) { saved.add(result); }
            public void onProgress(int percent) { }
            public void onException(Exception e) { throw new AssertionError(e); }
        }, Arrays.asList(state), replace);
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            StartAppTest.settle(20);
        }
        assertEquals(Arrays.asList(true), saved);
    }

    /**
     * Polls the same way as save; exactly one onLoaded is expected, and its map is returned.
     */
    private static SparseArray<LearningState> load(int parentId) throws InterruptedException {
        final List<SparseArray<LearningState>> loaded = new ArrayList<>();
        LearningState.LearningStateDbTasks.loadStates(new LearningState.LoadListener() {
            public void onLoaded(SparseArray<LearningState> stateDict) { loaded.add(stateDict); }
            public void onProgress(int percent) { }
            public void onException(Exception e) { throw new AssertionError(e); }
        }, parentId);
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            StartAppTest.settle(20);
        }
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    private static Set<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static List<Integer> ids(List<WordEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (WordEntry entry : entries) {
            ids.add(entry.wordId);
        }
        return ids;
    }

    /** Receives one word list, or fails with the error. */
    static final class Words implements WordEntry.QueryListener {
        List<WordEntry> entries;
        SparseIntArray counts;
        Exception error;

        public void onException(Exception e) { error = e; }
        public void onLoadingWordsProgress(int percentage) { }
        public void onLoadingWordsFinished(List<WordEntry> entries, SparseIntArray countMap) {
            this.entries = entries;
            this.counts = countMap;
        }

        /**
         * Waits until either callback fires or the polls run out; a loader error is rethrown as
         * is, and a timeout fails on the null entries.
         */
        void await() throws Exception {
            for (int i = 0; i < 100 && entries == null && error == null; i++) {
                StartAppTest.settle(20);
            }
            if (error != null) {
                throw error;
            }
            assertNotNull("no word list", entries);
        }
    }
}
