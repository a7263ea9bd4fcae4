// Stand-in for the outside media-player library's data spec (ExoPlayer-like API used by
// CachedBackend): the address of the media to open.
package unnamed;

import android.net.Uri;

public class MediaSourceUri {
    final Uri uri;

    public MediaSourceUri(Uri uri) {
        this.uri = uri;
    }
}
