// Stand-in for ExoPlayer's player (com.google.android.exoplayer2.SimpleExoPlayer), used by
// CachedBackend on API 16-22; this one hands every call on to Android's MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class SimpleExoPlayer {
    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private PlaybackParameters params;
    private boolean prepared;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void setPlaybackParameters(PlaybackParameters params) {
        this.params = params;
    }

    /** Loads the source's file; the sound starts once setPlayWhenReady(true) is called. */
    public void prepare(ExtractorMediaSource source) throws java.io.IOException {
        player.reset();
        prepared = false;
        player.setDataSource(context, source.uri);
        player.prepare();
        prepared = true;
        if (params != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(params.speed).setPitch(params.pitch));
        }
    }

    public void setPlayWhenReady(boolean playing) {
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
