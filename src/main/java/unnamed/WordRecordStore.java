package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The learning states of the user's words, keyed by word id. The map is shared: games change the
 * states in it and the review lists read them.
 */
public class WordRecordStore {
    private SparseArray<LearningState> records;

    public WordRecordStore(SparseArray<LearningState> records) {
        this.records = records;
    }

    public void setRecords(SparseArray<LearningState> records) {
        this.records = records;
    }

    public SparseArray<LearningState> getRecords() {
        return records;
    }

    /**
     * The values of the given map as a list; null gives this store's records.
     */
    public List<LearningState> getRecordList(SparseArray<LearningState> records) {
        SparseArray<LearningState> map = records != null ? records : this.records;
        List<LearningState> list = new ArrayList<>(map.size());
        for (int i = 0; i < map.size(); ++i) {
            list.add(map.valueAt(i));
        }
        return list;
    }

    /**
     * Reloads the saved states of the words under parentId (0: every word) into this store, then
     * hands them to the listener.
     */
    public void loadRecords(final LearningState.LoadListener listener, int parentId) {
        LearningState.LearningStateDbTasks.loadStates(new LearningState.LoadListener() {
            @Override
            public void onLoaded(SparseArray<LearningState> stateDict) {
                for (int i = 0; i < stateDict.size(); ++i) {
                    records.put(stateDict.keyAt(i), stateDict.valueAt(i));
                }
                listener.onLoaded(stateDict);
            }

            @Override
            public void onProgress(int percent) {
                listener.onProgress(percent);
            }

            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }
        }, parentId);
    }

    /**
     * One state per word of the list: the stored one, or a new empty one (not stored).
     */
    public SparseArray<LearningState> buildRecords(List<WordEntry> list) {
        SparseArray<LearningState> result = new SparseArray<>(list.size());
        for (WordEntry entry : list) {
            LearningState state = records.get(entry.wordId);
            result.put(entry.wordId, state != null ? state : new LearningState(entry.wordId, entry.group));
        }
        return result;
    }

    /**
     * Loads the words whose state in the game type is one of states, e.g. the words answered
     * wrong in a game, for the review lists.
     */
    public void loadRecordsByType(List<LearningState.WslState> states, ExpansionConstants.GameType type,
                                  WordEntry.QueryListener listener) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < records.size(); ++i) {
            if (states.contains(records.valueAt(i).getState(type))) {
                ids.add(records.keyAt(i));
            }
        }
        new LoadTask(listener).execute(ids);
    }

    static final class LoadTask extends WordsTask<Set<Integer>> {
        LoadTask(WordEntry.QueryListener listener) {
            super(listener);
        }

        @SafeVarargs
        @Override
        public final List<WordEntry> runInBackground(Set<Integer>... ids) {
            List<WordEntry> words = loadWords(ids[0], false);
            publishProgress(100);
            return words;
        }
    }

    /** Loads words by id in the background and hands progress, the words or the error to a listener. */
    abstract static class WordsTask<P> extends BackgroundTask<P, Integer, List<WordEntry>> {
        private final WordEntry.QueryListener listener;

        WordsTask(WordEntry.QueryListener listener) {
            this.listener = listener;
        }

        static List<WordEntry> loadWords(Set<Integer> ids, boolean favorite) {
            List<WordEntry> words = new ArrayList<>();
            if (!ids.isEmpty()) {
                WordDatabase db = WordDatabase.getInstance(null);
                db.open();
                try {
                    words = db.getWordsByIds(ids, false, false, favorite);
                } finally {
                    db.close();
                }
            }
            return words;
        }

        @Override
        public void onProgressValues(Integer... p) {
            super.onProgressValues(p);
            listener.onLoadingWordsProgress(p[0]);
        }

        @Override
        public void onResult(List<WordEntry> result) {
            super.onResult(result);
            listener.onLoadingWordsFinished(result, null);
        }

        @Override
        public void handleException(Exception e) {
            super.handleException(e);
            listener.onException(e);
        }
    }
}
