package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning results of one lesson: the packed LearningState states of each of its words that
 * has been played. Values are per tier, the word level 1 to 3, and per game type: the share of
 * the lesson's words of that level learned in that game, from 0 to 1000.
 */
public class MatchResult {
    /** Word levels per lesson, read once from the word database: lesson id to (word id to level). */
    private static final SparseArray<SparseIntArray> levelsByLesson = new SparseArray<>();

    private final int id;
    private final SparseIntArray states;

    public MatchResult(int id) {
        this.id = id;
        this.states = new SparseIntArray();
    }

    /**
     * Starts from base's word states; base may be null.
     */
    public MatchResult(int id, MatchResult base) {
        this(id);
        if (base != null) {
            for (int i = 0; i < base.states.size(); ++i) {
                states.put(base.states.keyAt(i), base.states.valueAt(i));
            }
        }
    }

    public int getId() {
        return id;
    }

    /**
     * The lesson's node id in the word tree.
     */
    public int getWordId() {
        return id;
    }

    public void applyStates(int wordId, int wordStates) {
        states.put(wordId, wordStates);
    }

    /**
     * The share over all the lesson's words, from 0 to 1000.
     */
    public int getValue(ExpansionConstants.GameType gameType) {
        SparseIntArray levels = getLevels(id);
        return share(levels, -1, gameType);
    }

    public int getValueAt(int tier, ExpansionConstants.GameType gameType) {
        SparseIntArray levels = getLevels(id);
        return share(levels, tier, gameType);
    }

    /**
     * The number of game types with some progress at the tier.
     */
    public int getPracticeCount(int tier) {
        int count = 0;
        for (ExpansionConstants.GameType type : ExpansionConstants.GameType.values()) {
            if (type != ExpansionConstants.GameType.GAMETYPE_INVALID) {
                count += getGamePracticeCount(tier, type);
            }
        }
        return count;
    }

    /**
     * 1 when the game type has some progress at the tier, else 0.
     */
    public int getGamePracticeCount(int tier, ExpansionConstants.GameType gameType) {
        return getValueAt(tier, gameType) > 0 ? 1 : 0;
    }

    public boolean hasChangesFrom(MatchResult other) {
        return !sameStates(other);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MatchResult && ((MatchResult) obj).id == id && sameStates((MatchResult) obj);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "{" + id + ", " + states + "}";
    }

    private boolean sameStates(MatchResult other) {
        if (other.states.size() != states.size()) {
            return false;
        }
        for (int i = 0; i < states.size(); ++i) {
            if (other.states.get(states.keyAt(i), ~states.valueAt(i)) != states.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    // tier -1 counts the words of every level.
    private int share(SparseIntArray levels, int tier, ExpansionConstants.GameType gameType) {
        int total = 0, learned = 0;
        for (int i = 0; i < levels.size(); ++i) {
            if (tier < 0 || levels.valueAt(i) == tier) {
                total++;
                LearningState state = new LearningState(levels.keyAt(i), id, states.get(levels.keyAt(i)));
                LearningState.WslState s = state.getState(gameType);
                if (s == LearningState.WslState.WSL_CORRECT || s == LearningState.WslState.WSL_LEGACY) {
                    learned++;
                }
            }
        }
        return total == 0 ? 0 : learned * 1000 / total;
    }

    private static SparseIntArray getLevels(int lessonId) {
        synchronized (levelsByLesson) {
            SparseIntArray levels = levelsByLesson.get(lessonId);
            if (levels == null) {
                WordDatabase db = WordDatabase.getInstance(null);
                db.open();
                try {
                    levels = db.getLevelsByParent(lessonId);
                } finally {
                    db.close();
                }
                levelsByLesson.put(lessonId, levels);
            }
            return levels;
        }
    }

    public static class StateMapper {
        /**
         * One LearningState per played word, with the lesson as its parent.
         */
        public static List<LearningState> toLearningStates(MatchResult result) {
            List<LearningState> list = new ArrayList<>(result.states.size());
            for (int i = 0; i < result.states.size(); ++i) {
                list.add(new LearningState(result.states.keyAt(i), result.id, result.states.valueAt(i)));
            }
            return list;
        }
    }

    /**
     * Loads the user's results from the stats database: the saved word states, grouped by lesson.
     */
    public static class ResultsLoader {
        public static void loadResults(ResultsLoadListener listener) {
            new LoadTask(listener).execute();
        }

        public interface ResultsLoadListener {
            Context getContext();
            void onResultsLoaded(List<MatchResult> list);
            void onResultsProgress(int progress, int max);
            void onResultsError(Exception e);
        }

        static final class LoadTask extends BackgroundTask<Void, Integer, List<MatchResult>> {
            private final ResultsLoadListener listener;

            LoadTask(ResultsLoadListener listener) {
                this.listener = listener;
            }

            @Override
            public List<MatchResult> runInBackground(Void... params) {
                ProgressSession session = ProgressSession.getInstance(listener.getContext());
                // The word levels come from the word database, made here if it is not yet.
                WordDatabase.getInstance(listener.getContext());
                session.open();
                SparseArray<LearningState> saved;
                try {
                    saved = session.loadAllStates();
                } finally {
                    session.close();
                }
                publishProgress(50);
                SparseArray<MatchResult> byLesson = new SparseArray<>();
                for (int i = 0; i < saved.size(); ++i) {
                    LearningState state = saved.valueAt(i);
                    MatchResult result = byLesson.get(state.getParentId());
                    if (result == null) {
                        result = new MatchResult(state.getParentId());
                        byLesson.put(state.getParentId(), result);
                    }
                    result.applyStates(state.getWordId(), state.getStates());
                }
                List<MatchResult> list = new ArrayList<>(byLesson.size());
                for (int i = 0; i < byLesson.size(); ++i) {
                    // Reads the lesson's word levels here rather than on the main thread.
                    getLevels(byLesson.keyAt(i));
                    list.add(byLesson.valueAt(i));
                }
                publishProgress(100);
                return list;
            }

            @Override
            public void onProgressValues(Integer... p) {
                super.onProgressValues(p);
                listener.onResultsProgress(p[0], 100);
            }

            @Override
            public void onResult(List<MatchResult> result) {
                super.onResult(result);
                listener.onResultsLoaded(result);
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);
                listener.onResultsError(e);
            }
        }
    }
}
