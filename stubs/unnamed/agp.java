// Stand-in for the outside media-player library's media source (ExoPlayer-like API used by
// CachedBackend): the address that AudioPlayer hands to MediaPlayer.
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class agp {
    final Uri uri;

    public agp(Uri uri, ajm.a dataSourceFactory, LoadErrorPolicy policy, Handler handler, Object listener) {
        this.uri = uri;
    }
}
