// Stand-in for the outside media-player library's track selector (ExoPlayer-like API used by
// CachedBackend); MediaPlayer plays the single track, so there is nothing to select.
package unnamed;

public class aiw {
}
