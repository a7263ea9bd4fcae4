package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the learning states of the stats database (table WordStats: one row per word
 * with its parent and its packed states). One shared instance; it is made by the first call that
 * passes a context, later calls may pass null.
 */
public class ProgressSession {
    private static final String DB_NAME = "UserStats.db";
    private static final int DB_VERSION = 3;
    private static ProgressSession instance;

    private final DatabaseWrapper wrapper;
    /** Opens of the one shared database, over every session. */
    private static int openCount = 0;

    private ProgressSession(DatabaseWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public static synchronized ProgressSession getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException("stats database initialization attempt with null context");
            }
            instance = new ProgressSession(new DatabaseWrapper(context.getApplicationContext(),
                    DatabaseWrapper.DatabaseType.DB_STATS, DB_NAME, DB_VERSION));
        }
        return instance;
    }

    /**
     * A session over the shared database, for one write of start, write and finish.
     */
    public static ProgressSession create(Context context) {
        return new ProgressSession(getInstance(context).wrapper);
    }

    /**
     * Creates or upgrades the database when needed. Opens and closes are counted, and the last
     * close shuts it.
     */
    public void open() throws SQLException {
        synchronized (wrapper) {
            if (openCount++ == 0) {
                wrapper.open();
            }
        }
    }

    public void close() {
        synchronized (wrapper) {
            if (--openCount <= 0) {
                openCount = 0;
                wrapper.close();
            }
        }
    }

    public SparseArray<LearningState> loadAllStates() {
        return query("SELECT WordID, ParentID, Stat FROM WordStats", null);
    }

    /**
     * The states of the words whose parent is parentId; 0 gives every word.
     */
    public SparseArray<LearningState> loadStates(int parentId) {
        if (parentId == 0) {
            return loadAllStates();
        }
        return query("SELECT WordID, ParentID, Stat FROM WordStats WHERE ParentID = ?",
                new String[] { Integer.toString(parentId) });
    }

    /**
     * With replace, each state is stored as given. Otherwise it is merged into the stored one
     * (LearningState.mergeFrom), so a learned state is never lost.
     */
    public void saveStates(List<LearningState> states, boolean replace) throws SQLException {
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            for (LearningState state : states) {
                LearningState toSave = state;
                if (!replace) {
                    SparseArray<LearningState> stored = query("SELECT WordID, ParentID, Stat FROM WordStats WHERE WordID = ?",
                            new String[] { Integer.toString(state.getWordId()) });
                    if (stored.size() > 0) {
                        toSave = new LearningState(state.getWordId(), state.getParentId(), stored.valueAt(0).getStates());
                        toSave.mergeFrom(state);
                    }
                }
                ContentValues values = new ContentValues();
                values.put("WordID", toSave.getWordId());
                values.put("ParentID", toSave.getParentId());
                values.put("Stat", toSave.getStates());
                db.insertWithOnConflict("WordStats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void start() {
        open();
        wrapper.getDatabase().beginTransaction();
    }

    /**
     * Adds a row with no progress for each word that has none yet.
     */
    public void write(List<WordEntry> words) {
        SQLiteDatabase db = wrapper.getDatabase();
        for (WordEntry word : words) {
            ContentValues values = new ContentValues();
            values.put("WordID", word.wordId);
            values.put("ParentID", word.group);
            values.put("Stat", 0);
            db.insertWithOnConflict("WordStats", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void finish() {
        SQLiteDatabase db = wrapper.getDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    /**
     * The FavoriteStats rows with a difficulty up to maxDifficulty.
     */
    public List<WordStat> loadFavorites(int maxDifficulty) {
        List<WordStat> result = new ArrayList<>();
        Cursor cursor = wrapper.getDatabase().rawQuery("SELECT WordID, Difficulty FROM FavoriteStats WHERE Difficulty <= ?",
                new String[] { Integer.toString(maxDifficulty) });
        try {
            while (cursor.moveToNext()) {
                result.add(new WordStat(cursor.getInt(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Adds (or replaces) the rows, or removes them when add is false.
     */
    public void saveFavorites(List<WordStat> stats, boolean add) throws SQLException {
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            for (WordStat stat : stats) {
                if (add) {
                    ContentValues values = new ContentValues();
                    values.put("WordID", stat.wordId);
                    values.put("Difficulty", stat.difficulty);
                    db.insertWithOnConflict("FavoriteStats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    db.delete("FavoriteStats", "WordID = ?", new String[] { Integer.toString(stat.wordId) });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private SparseArray<LearningState> query(String sql, String[] args) {
        SparseArray<LearningState> result = new SparseArray<>();
        Cursor cursor = wrapper.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), new LearningState(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
