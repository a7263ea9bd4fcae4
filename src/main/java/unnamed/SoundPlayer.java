/*
 * Process-wide sound player that picks a backend by API level and forwards calls to it. init must
 * come first with a non-null context: it sets the flag and builds the backend and its player, and
 * later calls return the same instance. play and playAtSpeed stop the current sound before
 * loading. release stops and frees the backend and clears the flag, so a later init builds a new
 * one.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Singleton facade over a SoundBackend chosen by the API level.
 */
public class SoundPlayer
{
    private volatile boolean initialized = false;
    private SoundPlayer()
    {
        initialized = false;
    }
    
    
    public static synchronized SoundPlayer init(Context context)
    {
        if (!Holder.instance.initialized) {
            if (context == null)
                throw new IllegalStateException(
                    "sound player initialization attempt with null context"
                );
            Holder.instance.initialized = true;
            Holder.instance.createBackend(context);
        }
        return Holder.instance;
    }
    
    public static synchronized SoundPlayer getInstance()
    {
        if (!Holder.instance.initialized)
            throw new IllegalStateException(
                "sound player acces attempt without initialization"
            );
        return Holder.instance;
    }
    
    public static synchronized void release()
    {
        Holder.instance.initialized = false;
        Holder.instance.destroy();
    }
    
    private static class Holder
    {
        /**
         * The holder idiom creates the instance on first use of Holder, with class initialization
         * guarding it across threads.
         */
        static final SoundPlayer instance = new SoundPlayer();
    }
    
    private SoundBackend backend;
    private void createBackend(Context context)
    {
        int api = Build.VERSION.SDK_INT;
        // For example, API 15 gets LegacyBackend, APIs 16 to 22 get CachedBackend, and API 23 and
        // up get RateBackend.
        if (api <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            backend = new LegacyBackend(context);
        } else if (api < Build.VERSION_CODES.M) {
            backend = new CachedBackend(context);
        } else {
            backend = new RateBackend(context);
        }
        // The player is built eagerly, so the first play finds it ready.
        backend.createPlayer();
    }
    private void destroy()
    {
        if (backend != null) {
            // stop goes through the backend, so it must run before the backend is released.
            stop();
            backend.release();
            backend = null;
        }
    }

    public boolean supportsSpeed()
    {
        // The backend exists only between init and release, so this method, play, playAtSpeed and
        // stop need it set.
        return backend.supportsSpeed();
    }
    
    public void play(IndexReader soundSource, int soundId) {
        backend.stop();
        backend.load(soundSource, soundId);
    }
    
    /**
     * Measures the sound with a throwaway MediaPlayer, adds 750 ms and caps the result at 6000. So
     * 2000 ms gives 2750 and 5800 ms gives 6000. A null source, an ID below 1 or any failure
     * yields -1.
     */
    public Integer getDuration(IndexReader soundSource, int soundId) {
        Integer r = -1;
        
        if (soundSource != null && soundId >= 1) {
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                IndexReader.EntryInfo source = soundSource.openEntry(soundId);
                if ((player != null) && (source != null))
                {
                    player.setDataSource(source.fileDescriptor, source.offset, source.length);
                    source.close();
                    player.prepare();
                    r = player.getDuration() + 750;
                }
            } catch (Exception ex)
            {
            }
            // The throwaway player is released whether or not prepare succeeded.
            if (player != null) player.release();
            r = Math.min(r, 6000);
        }
        
        return r;
    }

    public void playAtSpeed(IndexReader soundSource, int soundId, float speed) {
        backend.stop();
        backend.loadAtSpeed(soundSource, soundId, speed);
    }
    
    public void stop() {
        backend.stop();
    }
}
