// Stand-in for the outside media-player library's player factory (ExoPlayer-like API used by
// CachedBackend); builds an AudioPlayer over Android's MediaPlayer.
package unnamed;

import android.content.Context;

public final class AudioPlayerFactory {
    public static AudioPlayer create(Context context, aiw trackSelector) {
        return new AudioPlayer(context);
    }

    private AudioPlayerFactory() {
    }
}
