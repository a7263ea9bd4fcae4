/*
 * Creates and upgrades the user's statistics database, which holds per-word stats, game scores and
 * favorites. ensureCreated goes through SQLiteOpenHelper so that onCreate or onUpgrade runs.
 * openDatabase then opens its own read-write connection to the same path, closing any earlier one
 * first, and close shuts both that connection and the helper's.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

// Stats database: contains word stats, game stats
// and a favorites table
final class StatsDatabaseHelper extends DatabaseWrapper.DatabaseHelper {
    public StatsDatabaseHelper(Context context, String name, int version) throws SQLException {
        super(context, name, null, version);	// factory: null.
        this.name = name;
        this.path = context.getDatabasePath(this.name).getPath();
    }
    
    @Override
    public void ensureCreated() {
        // If the file exists, getWritableDatabase opens it and runs onUpgrade when the stored
        // version is lower; if it is still absent, getReadableDatabase creates it and runs
        // onCreate.
        if (AppUtils.fileExists(path))        	getWritableDatabase();
        if (!AppUtils.fileExists(path))        getReadableDatabase();
    }
    
    @Override
    public SQLiteDatabase openDatabase() throws SQLException {
        // Closing first keeps a single connection per helper; OPEN_READWRITE without CREATE fails
        // on a missing file, so ensureCreated must run before this.
        close();
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database;
    }

    @Override
    public synchronized void close() {
        if (database != null)   try {	database.close();	} catch (Exception e) {};
        super.close();
    }

    
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE WordStats (" +
                         "    WordID    integer PRIMARY KEY NOT NULL," +
                         "    ParentID  integer NOT NULL," +
                         "    Stat      integer NOT NULL DEFAULT 0" +
                         " )");
        database.execSQL("CREATE TABLE GameStats (" +
                         "    GameStatID  integer PRIMARY KEY AUTOINCREMENT NOT NULL," + 
                         "    GameID      integer NOT NULL," +
                         "    SCatID      integer NOT NULL," +
                         "    Score       integer NOT NULL DEFAULT 0" +
                         " )");
        database.execSQL("CREATE TABLE FavoriteStats (" + 
                         "    WordID     integer PRIMARY KEY NOT NULL," +
                         "    Difficulty integer NOT NULL" +
                         " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
          int newVersion) {
          
        // Applies each version step in order; an upgrade from 1 to 3 runs case 2 then case 3, and
        // versions without a case change nothing.
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            switch(i) {
            case 2:
              database.execSQL("UPDATE WordStats SET Stat = 858993459");
              break;
            case 3:
              // onCreate already makes this table, so only databases older than version 3 reach
              // this step.
              database.execSQL("CREATE TABLE FavoriteStats (" + 
                               "    WordID     integer PRIMARY KEY NOT NULL," +
                               "    Difficulty integer NOT NULL" +
                               " )");
              break;
            default:
              break;
            }
        }
        
    }   
    
    private SQLiteDatabase database;
    
    private final String name;
    private final String path;
}
