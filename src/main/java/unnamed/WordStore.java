/*
 * Keeps the user's favourite words as a list plus a map of WordStat by word id, and persists
 * changes in the background through ProgressSession. setWords builds both from a list. updateWord
 * and updateWords change them at once and hand the changed stats to a SaveTask, which saves them
 * with an add or remove flag. loadWords reads the favourite stats for the given level limit, then
 * loads their word entries by id, reporting progress at 50 and 100 to the listener.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's favourite words and their FavoriteStats rows. Changes are kept here at once and
 * written to the stats database in the background.
 */
public class WordStore {
    /**
     * updateWord maps an Update to the Batch constant of the same name and wraps the entry in a
     * one-element list.
     */
    public enum Update { ADD, REMOVE }

    public enum Batch { ADD, REMOVE }

    private List<WordEntry> words;
    private SparseArray<WordStat> stats;

    public WordStore(List<WordEntry> words) {
        setWords(words);
    }

    public void setWords(List<WordEntry> words) {
        // The list is copied, so later changes to the caller's list don't reach the store; each
        // stat takes the entry's rank as its difficulty.
        this.words = new ArrayList<>(words);
        this.stats = new SparseArray<>(words.size());
        for (WordEntry entry : words) {
            stats.put(entry.wordId, new WordStat(entry.wordId, entry.rank));
        }
    }

    /**
     * The values of statsMap as a list; null gives this store's favourites.
     */
    public List<WordStat> getWordStatList(SparseArray<WordStat> statsMap) {
        SparseArray<WordStat> map = statsMap != null ? statsMap : stats;
        List<WordStat> list = new ArrayList<>(map.size());
        for (int i = 0; i < map.size(); ++i) {
            list.add(map.valueAt(i));
        }
        return list;
    }

    public SparseArray<WordStat> getWordStats() {
        return stats;
    }

    public void updateWord(Update update, WordEntry entry) {
        List<WordEntry> list = new ArrayList<>(1);
        list.add(entry);
        updateWords(update == Update.ADD ? Batch.ADD : Batch.REMOVE, list);
    }

    public void updateWords(Batch op, List<WordEntry> list) {
        List<WordStat> changed = new ArrayList<>(list.size());
        for (WordEntry entry : list) {
            WordStat stat = new WordStat(entry.wordId, entry.rank);
            if (op == Batch.ADD) {
                // Adding a word whose id is already in stats adds no second list entry, but its
                // stat is replaced with the newer rank.
                if (stats.get(entry.wordId) == null) {
                    words.add(entry);
                }
                stats.put(entry.wordId, stat);
            } else {
                stats.remove(entry.wordId);
                // List.remove matches by equals on WordEntry, so a different instance of the same
                // word is removed only if WordEntry equality allows it.
                words.remove(entry);
            }
            // Every entry goes into the saved list, including adds of words already present and
            // removals of absent ones.
            changed.add(stat);
        }
        // Memory is changed before saving, and a failed save is only logged by SaveTask, so memory
        // and database can then differ.
        new SaveTask(op == Batch.ADD).execute(changed);
    }

    /**
     * Loads the favourite words with a level up to maxDifficulty, in both languages.
     */
    public static void loadWords(WordEntry.QueryListener listener, int maxDifficulty) {
        new LoadTask(listener).execute(maxDifficulty);
    }

    static final class LoadTask extends WordRecordStore.WordsTask<Integer> {
        LoadTask(WordEntry.QueryListener listener) {
            super(listener);
        }

        @Override
        public List<WordEntry> runInBackground(Integer... args) {
            ProgressSession session = ProgressSession.getInstance(null);
            Set<Integer> ids = new HashSet<>();
            session.open();
            try {
                for (WordStat stat : session.loadFavorites(args[0])) {
                    ids.add(stat.wordId);
                }
            } finally {
                // The session is closed before the word lookup starts.
                session.close();
            }
            publishProgress(50);
            // With no favourite ids found, loadWords returns an empty list without opening the
            // word database.
            List<WordEntry> words = loadWords(ids, true);
            publishProgress(100);
            return words;
        }
    }

    static final class SaveTask extends BackgroundTask<List<WordStat>, Integer, Boolean> {
        private final boolean add;

        SaveTask(boolean add) {
            this.add = add;
        }

        @SafeVarargs
        @Override
        public final Boolean runInBackground(List<WordStat>... args) {
            ProgressSession session = ProgressSession.getInstance(null);
            session.open();
            try {
                session.saveFavorites(args[0], add);
            } finally {
                session.close();
            }
            return true;
        }

        @Override
        public void handleException(Exception e) {
            super.handleException(e);
            // Save errors are reported as non-fatal, and no listener hears of them.
            AnalyticsTracker.logException(e, false);
        }
    }
}
