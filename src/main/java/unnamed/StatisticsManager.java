package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import unnamed.ExpansionConstants.GameType;
import unnamed.LearningState.WslState;

/**
 * Counts over the learning records, per game type (keyed by GameType ordinal): the default stats
 * count the words known (correct or legacy), the review stats the words to review (wrong). The
 * cloud save carries them.
 */
public class StatisticsManager {
    private final Context context;

    public StatisticsManager(Context context) {
        this.context = context;
    }

    public SparseIntArray getDefaultStats() {
        return countStates(AppGlobal.getInstance().getUserDataManager().getRecords(), false);
    }

    public SparseIntArray getReviewStats() {
        return countStates(AppGlobal.getInstance().getUserDataManager().getRecords(), true);
    }

    /**
     * Words per game type that are wrong (review) or known (not review). Null records count
     * nothing.
     */
    static SparseIntArray countStates(SparseArray<LearningState> records, boolean review) {
        SparseIntArray counts = new SparseIntArray();
        if (records == null) {
            return counts;
        }
        for (int i = 0; i < records.size(); ++i) {
            LearningState state = records.valueAt(i);
            if (state == null) {
                continue;
            }
            for (GameType type : GameType.values()) {
                if (type == GameType.GAMETYPE_INVALID) {
                    continue;
                }
                WslState s = state.getState(type);
                boolean counted = review ? s == WslState.WSL_WRONG
                        : (s == WslState.WSL_CORRECT || s == WslState.WSL_LEGACY);
                if (counted) {
                    counts.put(type.ordinal(), counts.get(type.ordinal()) + 1);
                }
            }
        }
        return counts;
    }
}
