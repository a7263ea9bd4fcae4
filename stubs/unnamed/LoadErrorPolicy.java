// Stand-in for the outside media-player library's extractor/load-error settings (ExoPlayer-like
// API used by CachedBackend); MediaPlayer needs none.
package unnamed;

public class LoadErrorPolicy {
}
