/*
 * A dialog fragment that runs a rating prompt in steps. It starts at PS_PROMT and moves to PS_RATE
 * on the positive answer or to PS_FEEDBACK on the other answer. A click in either of those later
 * steps dismisses the dialog and reports a RateResult to the hosting activity. Each button's tag
 * holds the ordinal of the result it stands for: applyState rewrites the texts, visibility and
 * tags for a step, and handleClick reads the tag back. show and hide find the instance by the tag
 * "RDFragment", and the current step is saved by ordinal so it survives recreation.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RateDialog extends DialogFragment {

    public interface RateResultHandler {
        void onRateDialogResult(RateResult result);
    }

    public static void show(FragmentActivity activity) {
        // Does nothing while a fragment with this tag is already found.
        if (activity.getSupportFragmentManager().findFragmentByTag("RDFragment") == null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);

            DialogFragment dialog = new RateDialog();
            try {
                // If show throws IllegalStateException, EP_CANCEL is reported to the activity
                // right away, so the activity must implement RateResultHandler.
                dialog.show(transaction, "RDFragment");
            } catch (IllegalStateException exc) {
                ((RateResultHandler)activity).onRateDialogResult(RateResult.EP_CANCEL);
            }
        }
    }

    public static void hide(FragmentActivity activity) {
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("RDFragment");
        if (frag != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Removes the fragment directly with commit, without popping the back-stack entry that
            // show added.
            transaction.remove(frag);
            transaction.commit();
        }
    }

    private Button positiveButton;
    private Button negativeButton;
    private TextView rateView;
    private TextView feedbackView;
    private TextView messageView;
    private TextView titleView;
    /**
     * One instance serves both buttons. It is created in onCreate and released in onDestroyView or
     * after a final click, which then stops further clicks.
     */
    private RateClickListener clickListener;

    private RateResultHandler resultHandler;

    public enum PromptState {
        PS_PROMT,
        PS_RATE,
        PS_FEEDBACK
    }

    private PromptState promptState;

    public enum RateResult {
        EP_OK,
        EP_NOT_NOW,
        EP_NEVER,
        EP_FEEDBACK,
        EP_CANCEL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        clickListener = new RateClickListener(this);

        if (savedInstanceState != null) {
            // The saved ordinal indexes the enum, so reordering PromptState would restore a
            // different step.
            int stateNr = savedInstanceState.getInt("ps");
            promptState = PromptState.values()[stateNr];
        } else {
            promptState = PromptState.PS_PROMT;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RateResultHandler; any other host fails here with a
            // ClassCastException.
            resultHandler = (RateResultHandler)activity;
        } catch (final ClassCastException exc) {
            throw new ClassCastException(activity.toString() + " must implement IRDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.a_fragment_rate, container, false);

        // Both buttons are found by numeric ids and share clickListener.
        positiveButton = (Button)view.findViewById(2131689941);
        negativeButton = (Button)view.findViewById(2131689940);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

        titleView = (TextView)view.findViewById(R.id.Rdf_Title);

        messageView = (TextView)view.findViewById(R.id.Rdf_Message);
        rateView = (TextView)view.findViewById(R.id.Rdf_Rate);
        feedbackView = (TextView)view.findViewById(R.id.Rdf_Feedback);

        // Re-applies the current step, which may have been restored, so a recreated dialog shows
        // the same step.
        applyState(promptState);

        return view;
    }

    /**
     * Sets promptState before changing the widgets, so handleClick and onSaveInstanceState see the
     * new step. Tags per step: PS_PROMT gives OK/CANCEL, PS_RATE gives OK/NOT_NOW, PS_FEEDBACK
     * gives FEEDBACK/CANCEL.
     */
    private void applyState(PromptState state) {
        promptState = state;
        switch(state) {
            case PS_PROMT : {
                // Inserts the app name into the ad_message format string.
                messageView.setText(String.format(getString(R.string.ad_message), getString(com.zendesk.sdk.R.string.app_name)));
                messageView.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.INVISIBLE);
                feedbackView.setVisibility(View.INVISIBLE);
                titleView.setText(com.zendesk.sdk.R.string.app_name);
                positiveButton.setText(R.string.ad_ok);
                negativeButton.setText(R.string.ad_cancel);
                positiveButton.setTag(RateResult.EP_OK.ordinal());
                negativeButton.setTag(RateResult.EP_CANCEL.ordinal());
                break;
            }
            case PS_RATE : {
                messageView.setVisibility(View.INVISIBLE);
                rateView.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.ad_rate_title);
                positiveButton.setText(R.string.ad_rate);
                negativeButton.setText(R.string.ad_notnow);
                positiveButton.setTag(RateResult.EP_OK.ordinal());
                negativeButton.setTag(RateResult.EP_NOT_NOW.ordinal());
                break;
            }
            case PS_FEEDBACK : {
                messageView.setVisibility(View.INVISIBLE);
                rateView.setVisibility(View.INVISIBLE);
                feedbackView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.ad_feedback_title);
                positiveButton.setText(R.string.ad_rate);
                negativeButton.setText(R.string.ad_notnow);
                positiveButton.setTag(RateResult.EP_FEEDBACK.ordinal());
                negativeButton.setTag(RateResult.EP_CANCEL.ordinal());
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as an ordinal and decoded in onCreate.
        outState.putInt("ps", promptState.ordinal());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickListener != null) {
            // Clears the owner so clicks arriving after the view is gone do not reach handleClick.
            clickListener.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();

        // Back or an outside touch ends here: the dialog is dismissed and EP_CANCEL is reported.
        resultHandler.onRateDialogResult(RateResult.EP_CANCEL);
    }

    private void handleClick(final Button button) {
        // Maps the tag back to a result. For example, in PS_RATE the negative tag is EP_NOT_NOW's
        // ordinal 1, and values()[1] gives EP_NOT_NOW.
        final RateResult result = RateResult.values()[(Integer)button.getTag()];
        switch(promptState) {
            case PS_PROMT : {
                // The first step reports nothing. An EP_OK tag moves to the rate step, and the
                // EP_CANCEL tag moves to the feedback step.
                if (result == RateResult.EP_OK) {
                    applyState(PromptState.PS_RATE);
                } else {
                    applyState(PromptState.PS_FEEDBACK);
                }
                break;
            }
            default: {
                // The later steps dismiss and report the button's result 500 ms after the click.
                // The delay is posted on the thread that handled the click; later clicks are ignored.
                clickListener.release();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        resultHandler.onRateDialogResult(result);
                    }
                }, 500);

                break;
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the dialog; its only link is owner, which
     * release() sets to null.
     */
    static final class RateClickListener implements View.OnClickListener {
        private RateDialog owner;

        public RateClickListener(RateDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if (owner != null) {
                owner.handleClick((Button)view);
            }
        }

        void release() {
            owner = null;
        }
    }
}
