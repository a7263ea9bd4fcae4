// Stand-in for the Play Games servers: the local player's achievements and saved games, kept in
// the app's files (files/local-play-games/) so that they outlive the process like a cloud copy.
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Keeps one local player's achievements and saved games as files in the app's storage, through one
 * shared instance per directory; each achievement change rewrites the whole achievements file.
 */
public final class LocalGamesStore {
    /** Incremental achievements count this many steps; the app reports them as percent. */
    static final int TOTAL_STEPS = 100;

    private static LocalGamesStore instance;

    private final File dir;
    private final File achievementsFile;
    private final Properties achievements = new Properties();
    private String player;

    private LocalGamesStore(File dir) {
        this.dir = dir;
        this.achievementsFile = new File(dir, "achievements.properties");
        dir.mkdirs();
        load(achievementsFile, achievements);
    }

    static synchronized LocalGamesStore get(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "local-play-games");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new LocalGamesStore(dir);
        }
        return instance;
    }

    /** The local player's account name, made on the first sign-in and kept. */
    public synchronized String getPlayer() {
        if (player == null) {
            Properties p = new Properties();
            File f = new File(dir, "player.properties");
            load(f, p);
            player = p.getProperty("account");
            if (player == null) {
                player = "local-" + UUID.randomUUID().toString().substring(0, 8);
                p.setProperty("account", player);
                save(f, p);
            }
        }
        return player;
    }

    // Each entry: "<unlocked 0/1>,<incremental 0/1>,<steps>".
    public synchronized List<LocalAchievement> loadAchievements() {
        List<LocalAchievement> list = new ArrayList<LocalAchievement>();
        for (String id : achievements.stringPropertyNames()) {
            String[] v = achievements.getProperty(id).split(",");
            list.add(new LocalAchievement(id, "1".equals(v[0]), "1".equals(v[1]), Integer.parseInt(v[2])));
        }
        return list;
    }

    public synchronized void unlock(String id) {
        LocalAchievement a = find(id);
        // An unknown id is created here, whereas the real servers reject an achievement id they do
        // not know.
        put(id, true, a != null && a.getType() == LocalAchievement.TYPE_INCREMENTAL, a != null ? a.getCurrentSteps() : 0);
    }

    public synchronized void increment(String id, int steps) {
        LocalAchievement a = find(id);
        // Negative steps add nothing and the total stops at 100: 95 plus 10 stores 100 and
        // unlocks.
        int total = Math.min(TOTAL_STEPS, (a != null ? a.getCurrentSteps() : 0) + Math.max(0, steps));
        boolean unlocked = total >= TOTAL_STEPS || (a != null && a.getState() == LocalAchievement.STATE_UNLOCKED);
        put(id, unlocked, true, total);
    }

    public synchronized byte[] readSnapshot(String name) {
        File f = snapshotFile(name);
        if (!f.exists()) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
        } catch (IOException e) {
            return null;
        }
        return data;
    }

    public synchronized boolean writeSnapshot(String name, byte[] data, String description) {
        try (OutputStream out = new FileOutputStream(snapshotFile(name))) {
            out.write(data != null ? data : new byte[0]);
        } catch (IOException e) {
            return false;
        }
        Properties p = new Properties();
        p.setProperty("description", description != null ? description : "");
        save(new File(dir, safeName(name) + ".meta"), p);
        return true;
    }

    public synchronized String readDescription(String name) {
        Properties p = new Properties();
        load(new File(dir, safeName(name) + ".meta"), p);
        return p.getProperty("description");
    }

    private LocalAchievement find(String id) {
        for (LocalAchievement a : loadAchievements()) {
            if (a.getAchievementId().equals(id)) return a;
        }
        return null;
    }

    private void put(String id, boolean unlocked, boolean incremental, int steps) {
        achievements.setProperty(id, (unlocked ? "1" : "0") + "," + (incremental ? "1" : "0") + "," + steps);
        save(achievementsFile, achievements);
    }

    private File snapshotFile(String name) {
        return new File(dir, safeName(name) + ".snapshot");
    }

    private static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static void load(File f, Properties p) {
        if (!f.exists()) return;
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException ignored) {
        }
    }

    private static void save(File f, Properties p) {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException ignored) {
        }
    }
}
