// Stand-in for ExoPlayer's file data source (com.google.android.exoplayer2.upstream.FileDataSource),
// used by CachedBackend: remembers the opened address; MediaPlayer reads the file itself.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class FileDataSource implements DataSource {
    private Uri uri;

    public void open(DataSpec spec) {
        this.uri = spec.uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
