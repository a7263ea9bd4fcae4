package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import java.util.EnumMap;
import java.util.Map;

/**
 * Remembers what the user picked on the main screen's three level lists: per level, the word
 * centred under each parent and whether the pick was confirmed. A started game is logged as a
 * pick of its category and lesson, so the lists come back to the lesson last played, also after a
 * restart.
 */
public class EventLogger {
    private final SharedPreferences prefs;
    private final Map<GameDataSource.Level, SparseIntArray> selected;
    private final Map<GameDataSource.Level, Boolean> checked;

    /**
     * levelId is the node whose lessons the session walks (the category) and gameId the lesson;
     * the flags tell which of the three levels the pick confirms.
     */
    public static class Event {
        public final int levelId;
        public final int gameId;
        public final ExpansionConstants.GameType gameType;
        public final boolean checkL1, checkL2, checkL3;

        public Event(int levelId, int gameId, ExpansionConstants.GameType gameType,
                     boolean checkL1, boolean checkL2, boolean checkL3) {
            this.levelId = levelId;
            this.gameId = gameId;
            this.gameType = gameType;
            this.checkL1 = checkL1;
            this.checkL2 = checkL2;
            this.checkL3 = checkL3;
        }
    }

    public EventLogger(Context context) {
        this.prefs = context.getSharedPreferences("EventPreferences", Context.MODE_PRIVATE);
        this.selected = new EnumMap<>(GameDataSource.Level.class);
        this.checked = new EnumMap<>(GameDataSource.Level.class);
        for (GameDataSource.Level level : GameDataSource.Level.values()) {
            selected.put(level, new SparseIntArray());
        }
    }

    public void logEvent(Event event) {
        setSelectedWordId(GameDataSource.Level.IS_L1, 0, event.levelId);
        setSelectedWordId(GameDataSource.Level.IS_L2, event.levelId, event.gameId);
        setChecked(GameDataSource.Level.IS_L1, event.checkL1);
        setChecked(GameDataSource.Level.IS_L2, event.checkL2);
        setChecked(GameDataSource.Level.IS_L3, event.checkL3);
    }

    /**
     * Integer.MIN_VALUE when nothing was picked under the parent.
     */
    public int getSelectedWordId(GameDataSource.Level level, int parentId) {
        SparseIntArray ids = selected.get(level);
        int index = ids.indexOfKey(parentId);
        if (index >= 0) {
            return ids.valueAt(index);
        }
        return prefs.getInt(key(level) + parentId, Integer.MIN_VALUE);
    }

    public void setSelectedWordId(GameDataSource.Level level, int parentId, int wordId) {
        selected.get(level).put(parentId, wordId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key(level) + parentId, wordId);
        editor.apply();
    }

    public boolean isChecked(GameDataSource.Level level) {
        Boolean value = checked.get(level);
        return value != null ? value : prefs.getBoolean(key(level) + "c", false);
    }

    public void setChecked(GameDataSource.Level level, boolean isChecked) {
        checked.put(level, isChecked);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key(level) + "c", isChecked);
        editor.apply();
    }

    /**
     * A level is done once its pick is confirmed.
     */
    public boolean isLevelDone(GameDataSource.Level level) {
        return isChecked(level);
    }

    private static String key(GameDataSource.Level level) {
        return "sel" + level.ordinal() + "-";
    }
}
