// Stand-in for the outside media-player library's data source and its factory (ExoPlayer-like API
// used by CachedBackend).
package unnamed;

import android.net.Uri;

public abstract class ajm {
    public abstract Uri getUri();

    public interface a {
        ajm a();
    }
}
