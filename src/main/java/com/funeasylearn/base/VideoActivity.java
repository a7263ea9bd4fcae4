package com.funeasylearn.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.VideoDialogFragment;

/**
 * Plays the session-success video: shows VideoDialogFragment when it starts and finishes once the
 * dialog reports that the video was closed.
 */
public class VideoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the dialog itself.
        if (savedInstanceState == null) {
            VideoDialogFragment.show(this);
        }
    }

    /**
     * Called by VideoDialogFragment after the replay button or a playback error.
     */
    public void onVideoClosed() {
        finish();
    }
}
