/*
 * Wraps one SQLite database, chosen by DatabaseType, behind a DatabaseHelper subclass. The
 * constructor picks the helper. open() makes sure the database file exists through ensureCreated.
 * getDatabase() opens a connection through the helper's openDatabase, and opens it again whenever
 * it is missing or closed. Call open() before getDatabase(), since the stats helper's openDatabase
 * only opens an existing file.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

// 对SQLite3的封装. 数据库操作.
public final class DatabaseWrapper
{
    public enum DatabaseType { DB_WORDS , DB_STATS }

    /**
     * DB_STATS builds a StatsDatabaseHelper and DB_WORDS a WordsDatabaseHelper; each receives the
     * file name and the schema version that SQLiteOpenHelper compares with the stored one.
     */
    public DatabaseWrapper(Context ctx, DatabaseType type, String name, int version) throws SQLException
    {
        try {
        	// 根据不同的类型创建不同的数据库. Stats或者Words.
            switch(type)
            {
                case DB_STATS:
                    // 用户统计数据库
                    helper = new StatsDatabaseHelper(ctx, name, version);
                    break;
                case DB_WORDS:
                    // 单词数据库
                    helper = new WordsDatabaseHelper(ctx, name, version);
                    break;
                default:
                    helper = null;
                    break;
            }
        } catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex) {}
    }
    
    public DatabaseWrapper open() throws SQLException
    {
        try {
            helper.ensureCreated();
            return this;     
        }
        catch (SQLException e) {
            throw e;
        }
    }
    
    private boolean openDatabase() throws SQLException
    {
        try {
            database = helper.openDatabase();
            return true;
        }
        catch (SQLException ex) {
            throw ex;
        }
    }

    public void close() {
        if (helper != null)
            try { helper.close();    } catch (SQLiteException e) {}
    }

    /**
     * Synchronized so two threads that find the connection closed do not both reopen it; every
     * caller gets the connection the helper currently holds.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) openDatabase();
        return database;
    }
    
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    
    /**
     * Subclasses supply ensureCreated, which makes sure the file exists, and openDatabase, which
     * returns the connection getDatabase hands out.
     */
    static abstract class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         Base helper for the stats and words databases.
         */
        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }
        
        static void checkIntegrity(SQLiteDatabase database)
        {
            if (!database.isDatabaseIntegrityOk())
                throw new SQLException("Database integrity check failed");
        }
        
        public abstract void ensureCreated();
        public abstract SQLiteDatabase openDatabase();
      
        public void reset() throws IOException {	}
    }
}
