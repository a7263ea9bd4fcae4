// Stand-in for ExoPlayer's player factory (com.google.android.exoplayer2.ExoPlayerFactory), used by
// CachedBackend; builds a SimpleExoPlayer over Android's MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }

    private ExoPlayerFactory() {
    }
}
