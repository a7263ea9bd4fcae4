// Stand-in for the outside media-player library's player interface (an ExoPlayer-like API that
// CachedBackend uses on API 16-22); this one hands every call on to Android's MediaPlayer.
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

public class AudioPlayer {
    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private VolumeParams params;
    private boolean prepared;

    AudioPlayer(Context context) {
        this.context = context;
    }

    public void setParams(VolumeParams params) {
        this.params = params;
    }

    /** Loads the source's file; the sound starts once setPlaying(true) is called. */
    public void prepare(agp source) throws java.io.IOException {
        player.reset();
        prepared = false;
        player.setDataSource(context, source.uri);
        player.prepare();
        prepared = true;
        if (params != null && Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(params.speed).setPitch(params.pitch));
        }
    }

    public void setPlaying(boolean playing) {
        if (!prepared) return;
        if (playing) player.start();
        else if (player.isPlaying()) player.pause();
    }

    public void stop() {
        if (prepared) player.stop();
        prepared = false;
    }

    public void release() {
        player.release();
    }
}
