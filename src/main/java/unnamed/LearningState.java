/*
 * Holds one word's learning progress as a packed int of per-game-type WslState slots, plus a
 * changed flag that marks edits not yet saved. Game states are read and written through getState
 * and setState, merged from another instance with mergeFrom, and turned to and from a
 * three-element JSON array. LearningStateDbTasks runs loads and saves against ProgressSession on
 * background tasks. Each task opens the session before its query, closes it in a finally block,
 * and reports progress 10 and then 100, plus the result, through LoadListener or SaveListener.
 */
package unnamed;

import android.database.SQLException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LearningState {
    private final int wordId;
    private final int parentId;
    /**
     * Each game type owns a slot that starts at its ordinal * 4 and is masked with 15; the slot
     * holds a WslState ordinal.
     */
    private int states;
    /**
     * Set by setState and setStateBits; after construction only setChanged clears it.
     */
    private boolean changed;

    public LearningState(int wordId, int parentId, int states) {
        this.wordId = wordId;
        this.parentId = parentId;
        this.states = states;
        // Any nonzero starting value counts as an unsaved edit; zero starts unchanged.
        changed = states != 0;
    }

    public LearningState(int wordId, int parentId) {
        this.wordId = wordId;
        this.parentId = parentId;
        states = 0;
        changed = false;
    }

    /**
     * Reads the layout written by toJson: [wordId, parentId, states]. changed is not stored, so it
     * stays false.
     */
    public LearningState(JSONArray json) throws JSONException {
        wordId = json.getInt(0);
        parentId = json.getInt(1);
        states = json.getInt(2);
    }

    /**
     * Keeps the source's changed flag, unlike copy, which recomputes it.
     */
    public LearningState(LearningState state) {
        wordId = state.wordId;
        parentId = state.parentId;
        states = state.states;
        changed = state.changed;
    }

    public JSONArray toJson() {
        JSONArray arr = new JSONArray();
        arr.put(wordId);
        arr.put(parentId);
        arr.put(states);
        return arr;
    }


    /**
     * Types already CORRECT or LEGACY keep their value. Otherwise CORRECT or LEGACY from update
     * becomes CORRECT, WRONG stays WRONG, and NONE changes nothing. Returns true if any state was
     * taken from update.
     */
    public boolean mergeFrom(LearningState update) {
        boolean merged = false;

        // Example: this state has every slot NONE, and update has CORRECT for one type and NONE
        // for the rest. Only that type's slot is written, and true is returned. An update that is
        // NONE everywhere leaves this state untouched and returns false.
        for (ExpansionConstants.GameType type : ExpansionConstants.GameType.values()) {
            if (type == ExpansionConstants.GameType.GAMETYPE_INVALID) {
                continue;
            }

            WslState oldState = getState(type);
            if (oldState == WslState.WSL_CORRECT || oldState == WslState.WSL_LEGACY) {
                continue;
            }

            WslState newState = update.getState(type);
            if (newState == WslState.WSL_CORRECT || newState == WslState.WSL_LEGACY) {
                setState(type, WslState.WSL_CORRECT);
                merged = true;
            } else if (newState == WslState.WSL_WRONG) {
                setState(type, WslState.WSL_WRONG);
                merged = true;
            }
        }


        return merged;
    }

    /**
     * Goes through the three-argument constructor, so changed becomes states != 0 rather than the
     * source's flag: a saved nonzero state copies as changed.
     */
    public LearningState copy() { return new LearningState(wordId, parentId, states); }

    public int getWordId() { return wordId; }
    public int getParentId() { return parentId; }
    public int getStates() { return states; }
    public boolean isChanged() { return changed; }
    public void setChanged(boolean _changed) { changed = _changed; }

    public static enum WslState {
        WSL_NONE, WSL_CORRECT, WSL_WRONG,
        WSL_LEGACY
    }

    public void setState(ExpansionConstants.GameType gameType, WslState state) {
        WslState oldState = getState(gameType);
        // CORRECT is final, so the slot and the changed flag stay as they are. A LEGACY slot
        // becomes CORRECT whatever state is passed, NONE included.
        if (oldState == WslState.WSL_CORRECT) {
            return;
        } else if (oldState == WslState.WSL_LEGACY) {
            state = WslState.WSL_CORRECT;
        }
        // Example: a game type with ordinal 2 uses slot position 8, and WSL_WRONG writes value 2
        // there; changed is set even if the slot already held that value.
        int pos = gameType.ordinal() * 4;
        int value = state.ordinal();
        states = BitUtils.insertBits(states, pos, (1 << 4) - 1, value);
        changed = true;
    }

    public WslState getState(ExpansionConstants.GameType gameType) {
        int pos = gameType.ordinal() * 4;
        int state = BitUtils.extractBits(states, pos, (1 << 4) - 1);
        // WslState has four values, so stored slot values 4 to 15 read as WSL_NONE instead of
        // indexing past the array.
        return state < WslState.values().length ? WslState.values()[state] : WslState.WSL_NONE;
    }

    public boolean isAllCorrect() {
        return (states & 0x11111110) == 0x11111110;
    }

    // Status bits

    public void setStateBits(int pos, int length) {
        states = BitUtils.setBits(states, pos, length);
        changed = true;
    }
    public int getStateBit(int pos) {
        return BitUtils.getBit(states, pos);
    }

    @Override
    public String toString() {
        return "[" + wordId + "," + parentId + "," + states + "," + changed + "]";
    }

    public static class LearningStateDbTasks {
        /**
         * A wordId of 0 loads every stored state; any other value loads only that word's states.
         */
        public static void loadStates(LoadListener listener, int wordId) {
            LoadStateTask task = new LoadStateTask(listener);
            task.execute(wordId);
        }

        public static void saveStates(SaveListener listener, SparseArray<LearningState> stateDict, boolean replace) {
            // Null values in the SparseArray are dropped; a null SparseArray gives a null list to
            // the save task.
            List<LearningState> states = toList(stateDict);
            SaveStateTask task = new SaveStateTask(listener, replace);
            task.execute(states);
        }

        public static void saveStates(SaveListener listener, List<LearningState> states, boolean replace) {
            SaveStateTask task = new SaveStateTask(listener, replace);
            task.execute(states);
        }

        private static List<LearningState> toList(SparseArray<LearningState> stateDict) {
            List<LearningState> list = null;
            if (stateDict == null) {
                return null;
            }

            list = new ArrayList<>(stateDict.size());
            for (int i = 0; i < stateDict.size(); ++i) {
                if (stateDict.valueAt(i) != null) {
                    list.add(stateDict.valueAt(i));
                }
            }
            return list;
        }

        static final class LoadStateTask extends BackgroundTask<Integer, Integer, SparseArray<LearningState>> {
            private final LoadListener listener;

            public LoadStateTask(LoadListener listener) {
                this.listener = listener;
            }

            @Override
            public SparseArray<LearningState> runInBackground(Integer... args) {
                ProgressSession session = ProgressSession.getInstance(null);
                publishProgress(10);
                SparseArray<LearningState> results;
                try {
                    session.open();
                    // The query runs inside try and the session is closed in finally, so a
                    // throwing query still closes it before the exception leaves runInBackground.
                    results = args[0] == 0 ? session.loadAllStates() : session.loadStates(args[0]);
                } finally {
                    session.close();
                }
                publishProgress(100);
                return results;
            }

            @Override
            public void onProgressValues(Integer... p) {
                super.onProgressValues(p);
                listener.onProgress(p[0]);
            }

            @Override
            public void onResult(SparseArray<LearningState> result) {
                super.onResult(result);

                listener.onLoaded(result);
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);

                if (listener != null) {
                    listener.onException(e);
                } else {
                    e.printStackTrace();
                }
            }
        }

        static final class SaveStateTask extends BackgroundTask<List<LearningState>, Integer, Boolean> {
            private final SaveListener listener;
            /**
             * Passed unchanged to ProgressSession.saveStates.
             */
            private final boolean replace;

            public SaveStateTask(SaveListener listener, boolean replace) {
                this.listener = listener;
                this.replace = replace;
            }

            @SafeVarargs
            @Override
            public final Boolean runInBackground(List<LearningState>... args) {
                ProgressSession session = ProgressSession.getInstance(null);
                publishProgress(10);
                try {
                    session.open();
                    session.saveStates(args[0], replace);
                } catch (SQLException e) {
                    return false;
                } finally {
                    session.close();
                }
                publishProgress(100);
                return true;
            }

            public void onProgressValues(Integer... p) {
                super.onProgressValues(p);
                listener.onProgress(p[0]);
            }

            public void onResult(Boolean result) {
                super.onResult(result);

                listener.onSaved(result);
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);

                if (listener != null) {
                    listener.onException(e);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface LoadListener {
        void onLoaded(SparseArray<LearningState> stateDict);
        void onProgress(int percent);
        void onException(Exception e);
    }

    public interface SaveListener {
        void onSaved(Boolean result);
        void onProgress(int percent);
        void onException(Exception e);
    }
}
