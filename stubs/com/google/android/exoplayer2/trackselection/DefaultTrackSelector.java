// Stand-in for ExoPlayer's track selector
// (com.google.android.exoplayer2.trackselection.DefaultTrackSelector), used by CachedBackend;
// MediaPlayer plays the single track, so there is nothing to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
