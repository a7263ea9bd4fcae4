package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Words database: the read-only word data shipped in the assets under the same name. It is
// copied to the app's database folder on first open and opened from there by path.
final class WordsDatabaseHelper extends DatabaseWrapper.DatabaseHelper {
    private final Context context;
    private final String name;
    private final String path;
    private final int version;
    private SQLiteDatabase database;

    public WordsDatabaseHelper(Context context, String name, int version) throws SQLException {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
        this.version = version;
        this.path = context.getDatabasePath(this.name).getPath();
    }

    /**
     * True once the copy in the database folder holds the expected version.
     */
    public synchronized boolean isReady() {
        if (!AppUtils.fileExists(path)) {
            return false;
        }
        if (database != null && database.isOpen()) {
            return database.getVersion() == version;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return db.getVersion() == version;
        } finally {
            db.close();
        }
    }

    /**
     * Copies the shipped database when there is no copy yet, or when the copy is of another
     * version.
     */
    @Override
    public synchronized void ensureCreated() {
        if (!isReady()) {
            close();
            copyFromAssets();
        }
    }

    @Override
    public synchronized SQLiteDatabase openDatabase() throws SQLException {
        close();
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database;
    }

    /**
     * The handle stays open until close(); the first call copies the data if needed.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (database == null || !database.isOpen()) {
            ensureCreated();
            openDatabase();
        }
        return database;
    }

    @Override
    public synchronized void close() {
        if (database != null) try { database.close(); } catch (Exception e) {}
        database = null;
        super.close();
    }

    private void copyFromAssets() throws SQLException {
        File target = new File(path);
        target.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(name);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            target.delete();
            throw new SQLException("Cannot copy the word database: " + e.getMessage());
        }
    }

    // The schema comes with the shipped file, so the helper never creates or upgrades it.
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
