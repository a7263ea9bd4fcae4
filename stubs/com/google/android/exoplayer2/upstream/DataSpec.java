// Stand-in for ExoPlayer's data spec (com.google.android.exoplayer2.upstream.DataSpec), used by
// CachedBackend: the address of the media to open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
