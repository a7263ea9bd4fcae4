/*
 * Shows a two-button dialog and reports a like, or a cancel, to the hosting activity through
 * LikeListener. show adds a new instance under the tag "LDFragment" only when none is present.
 * onAttach captures the activity as the listener. onCreateView tags the OK button 1 and the other
 * button 0 and routes both through one ClickHandler; handleClick dismisses and, for a non-zero
 * tag, posts onLikeButtonPressed(true). Cancelling posts onLikeButtonPressed(false), and
 * ClickHandler holds the dialog until onDestroyView clears it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class LikeDialog extends DialogFragment {
    private ClickHandler clickHandler;
    private LikeListener listener;

    /**
     * Nothing happens if a fragment with the tag already exists, so repeated calls don't stack
     * dialogs. An IllegalStateException from show, such as one thrown after the activity has saved
     * its state, is swallowed, and the dialog is then simply not shown.
     */
    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("LDFragment");
        if (prev == null) {
            ft.addToBackStack(null);
            DialogFragment newFragment = new LikeDialog();
            try {
                newFragment.show(ft, "LDFragment");
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ADDialogTheme);
        clickHandler = new ClickHandler(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting context must implement LikeListener; otherwise attaching fails with a
            // ClassCastException.
            this.listener = (LikeDialog.LikeListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement IMDResultHandler");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside the dialog won't cancel it, so cancels come only from back and reach
        // onCancel.
        this.getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.like, container, false);
        Button okButton = (Button) rootView.findViewById(R.id.ok_btn);
        // handleClick reads these tags: the non-zero tag on OK counts as a like, and 0 counts as a
        // decline.
        okButton.setTag(1);
        Button noButton = (Button) rootView.findViewById(R.id.no_button);
        noButton.setTag(0);
        okButton.setOnClickListener(this.clickHandler);
        noButton.setOnClickListener(this.clickHandler);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the handler's reference to this dialog, so the buttons' listener no longer keeps
        // the dialog reachable once its view is gone.
        if (clickHandler != null) {
            clickHandler.clear();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The callback is posted to the current thread's looper rather than run inline, so the
        // listener runs only after cancel handling has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLikeButtonPressed(false);
                }
            }
        });
    }

    private void handleClick(View view) {
        final int tag = (Integer) view.getTag();
        // dismiss does not go through onCancel, so the decline button reports nothing; only a
        // non-zero tag posts a like.
        dismiss();
        if (tag != 0) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                        listener.onLikeButtonPressed(true);
                        }
                    }
                });
        }
    }

    public interface LikeListener {
        void onLikeButtonPressed(boolean like);
    }

    /**
     * Static, so it holds no implicit reference to the dialog; its only link is the explicit
     * owner, which clear drops.
     */
    final static class ClickHandler implements View.OnClickListener {
        private LikeDialog owner;

        public ClickHandler(LikeDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            owner.handleClick(view);
        }

        void clear() {
            owner = null;
        }
    }
}
