// Stand-in for the outside media-player library's playback parameters (ExoPlayer-like API used by
// CachedBackend): playback speed and pitch, applied through MediaPlayer where the platform allows.
package unnamed;

public class VolumeParams {
    final float speed;
    final float pitch;

    public VolumeParams(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
