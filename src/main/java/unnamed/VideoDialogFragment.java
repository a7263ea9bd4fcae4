/*
 * Plays a bundled success video in a frameless dialog that the user cannot dismiss, then tells the
 * host VideoActivity when it closes. onStart builds the player listeners once and starts playback.
 * onPause records the position and detaches the listeners, and onResume reattaches them and
 * resumes from that position. The position and the completed flag also travel through the instance
 * state. When the video ends the replay button appears and playback restarts; tapping that button,
 * or a playback error, runs close.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.funeasylearn.base.VideoActivity;

import java.io.File;

public class VideoDialogFragment extends DialogFragment{
    /**
     * Playback offset in milliseconds, as VideoView reports it; saved in onPause and in the
     * instance state.
     */
    private Integer position = 0;
    /**
     * True once the video has ended at least once; after recreation it makes bindViews show the
     * replay button again.
     */
    private boolean completed = false;
    private VideoView videoView;
    private TextView replayButton;
    private RelativeLayout container;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Keeps later onStart calls from rebuilding the listeners and restarting playback. It is not
     * saved, so a recreated dialog does both again, seeking to the restored position.
     */
    private Boolean started = false;

    /**
     * Because of the tag check, a second call while a dialog tagged "vtf" exists does nothing;
     * that transaction is never committed.
     */
    public static void show(FragmentActivity context) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("vtf");

        ft.addToBackStack(null);

        if (prev == null) {
            DialogFragment frag = new VideoDialogFragment();
            // show commits the transaction, which throws IllegalStateException once the activity
            // has saved its state; in that case no dialog appears.
            try {
                frag.show(ft, "vtf");
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // frameless dialog style
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        if (savedInstanceState == null) {
            position = 0;
            completed = false;
        } else {
            position = savedInstanceState.getInt("si1", 0);
            completed = savedInstanceState.getBoolean("si2", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_dialog_video, container, false);

        // Neither outside touches nor the back key dismiss it, since the key listener consumes
        // back; it is left only through close.
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });

        bindViews(v);

        return v;
    }

    private void bindViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.video_container);
        videoView = (VideoView) view.findViewById(R.id.video_view);

        replayButton = (TextView) view.findViewById(R.id.btn_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayButton.setVisibility(View.GONE);

                close();
            }
        });

        // Views are inflated fresh after recreation, so the saved flag restores the button's
        // visibility.
        if (completed) {
            replayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!started){

            preparedListener = new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Clears the view's background 322 ms after preparation, first checking that
                    // the activity and view still exist by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing() && videoView != null) {
                                videoView.setBackgroundResource(android.R.color.transparent);
                            }
                        }
                    }, 322L);
                }
            };

                        errorListener = new android.media.MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    close();

                    return false;
                }
            };

                        completionListener = new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                   // The video loops: each end shows the replay button, marks the video completed
                   // and starts it again from the beginning.
                   if (replayButton != null && videoView != null) {
                        replayButton.setVisibility(View.VISIBLE);
                        completed = true;
                        videoView.start();
                    }
                }
            };

            play();

            started = true;
        }
    }


    /**
     * Needs the views bound and a host that is a VideoActivity, or the view access or the cast
     * throws.
     */
    private void close() {
        videoView.setVisibility(View.GONE);
        videoView.setBackgroundResource(android.R.color.transparent);
        container.setBackgroundResource(android.R.color.transparent);

        ((VideoActivity)getActivity()).onVideoClosed();
    }

    @Override
    public void onPause() {
        try {
            if (videoView != null) {
                // The position is read before pausing so onResume and onSaveInstanceState continue
                // from it. The listeners are detached so no callback fires while paused.
                position = videoView.getCurrentPosition();
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (videoView != null) {
                videoView.setOnPreparedListener(preparedListener);
                videoView.setOnErrorListener(errorListener);
                videoView.setOnCompletionListener(completionListener);
                // On a first start the position is 0, and play, called from onStart before
                // onResume, has already started playback.
                if (position > 0) {
                    videoView.seekTo(position);
                    videoView.start();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("si1", position);
        outState.putBoolean("si2", completed);
    }

    private void play() {
        try {
            if (videoView != null) {
                videoView.setVideoURI(buildVideoUri());
                // Seeking to the restored position lets a recreated dialog continue where it
                // stopped; on a fresh start it is 0.
                videoView.seekTo(position);
                videoView.start();
            }
        } catch (Exception e) {
            // Any exception while setting up playback closes the dialog instead.
            close();
        }
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            // Stops and releases the player so playback does not outlive the view.
            videoView.stopPlayback();
        }

        super.onDestroyView();
    }

    private Uri buildVideoUri() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Picks HD only when both current display dimensions exceed 1280 by 720. A 1920x1080
        // screen picks HD, while the same screen in portrait, 1080x1920, fails the width test and
        // picks SD.
        int videoId = size.x > 1280 && size.y > 720 ? R.raw.hd_session_success_video : R.raw.sd_session_success_video;
        String path = "android.resource://" + getActivity().getPackageName() + File.separator;
        return Uri.parse(path + videoId);
    }

}
