// Stand-in for ExoPlayer's data source and its factory
// (com.google.android.exoplayer2.upstream.DataSource), used by CachedBackend.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public interface DataSource {
    Uri getUri();

    interface Factory {
        DataSource createDataSource();
    }
}
