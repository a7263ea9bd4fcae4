// Stand-in for ExoPlayer's extractors factory
// (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory), used by CachedBackend;
// MediaPlayer needs none.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
