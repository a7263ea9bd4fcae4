// Stand-in for ExoPlayer's playback parameters (com.google.android.exoplayer2.PlaybackParameters),
// used by CachedBackend: playback speed and pitch, applied through MediaPlayer where the platform
// allows.
package com.google.android.exoplayer2;

public class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
