// Stand-in for the outside media-player library's file data source (ExoPlayer-like API used by
// CachedBackend): remembers the opened address; MediaPlayer reads the file itself.
package unnamed;

import android.net.Uri;

public class MediaSourceBuilder extends ajm {
    private Uri uri;

    public void open(MediaSourceUri spec) {
        this.uri = spec.uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
