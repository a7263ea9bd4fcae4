/*
 * Shows progress toward an unlock, with a collected count, a needed count, a progress bar and an
 * image, plus several action buttons. The chosen action is reported to the hosting activity as an
 * UnlockResult together with the caller's resultCode. All inputs go through the arguments bundle
 * that show writes and onCreate reads. unlockType decides which layout sections are visible. Each
 * clickable view carries an integer tag that handleClick maps to a result, and a shared
 * UnlockClickListener forwards clicks until onDestroyView releases it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

import java.util.Locale;

public class UnlockDialog extends DialogFragment {
    private UnlockResultHandler resultHandler;
    private UnlockClickListener clickListener;
    private Button positiveButton;
    private Button negativeButton;
    private TextView currentText;
    private TextView totalText;
    private ImageView imageView;
    private ProgressBar progressBar;

    private PlusOneButton plusOneButton;

    private int currentProgress;
    private int neededProgress;
    private int imageResId;
    /**
     * Passed back unchanged with every result, so the caller can tell its requests apart.
     */
    private int resultCode;

    private UnlockType unlockType;

    public enum UnlockType {
        UDT_INTER,
        UDT_ADV,
        UDT_ADV_PLUS,
        UDT_INTER_LIKE
    }

    public interface UnlockResultHandler {
        void onUnlockDialogResult(UnlockResult result, int resultCode);
    }

    public static void show(FragmentActivity activity, int currentProgress, int neededProgress, int imageResId, int resultCode, UnlockType unlockType) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Adds the dialog only when no fragment with this tag is found; this show has no
        // IllegalStateException handling.
        if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock") == null) {
            transaction.addToBackStack(null);

            DialogFragment dialog = new UnlockDialog();
            Bundle args = dialog.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("retResult", resultCode);
            args.putInt("stCurrent", currentProgress);
            args.putInt("stNeeded", neededProgress);
            args.putInt("drawableId", imageResId);
            // Stored as an ordinal; onCreate indexes UnlockType.values() with it, so the enum
            // order must stay fixed.
            args.putInt("dialog type", unlockType.ordinal());

            dialog.setArguments(args);
            dialog.show(transaction, "DialogFragmentUnlock");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);

        Bundle args = getArguments();

        resultCode = args.getInt("retResult");
        currentProgress = args.getInt("stCurrent");
        neededProgress = args.getInt("stNeeded");
        imageResId = args.getInt("drawableId");
        // An ordinal outside the enum's range would throw here.
        unlockType = UnlockType.values()[args.getInt("dialog type")];

        clickListener = new UnlockClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            resultHandler = (UnlockResultHandler)context;
        } catch (final ClassCastException exc) {
            throw new ClassCastException(context.toString() + " must implement IUDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.a_fragment_ud, container, false);

        positiveButton = (Button)view.findViewById(2131690065);
        negativeButton = (Button)view.findViewById(R.id.But_Cancel);

        currentText = (TextView)view.findViewById(R.id.UdFrag_Collected);
        totalText = (TextView)view.findViewById(R.id.UdFrag_Needed);
        imageView = (ImageView)view.findViewById(R.id.UdFrag_Picture);
        progressBar = (ProgressBar)view.findViewById(R.id.ProgressBar);

        // The bar's max is the needed count. For example, current 3 and needed 10 fill 3/10 of the
        // bar, and the texts show "3" and "10".
        progressBar.setMax(neededProgress);
        progressBar.setProgress(currentProgress);

        // Tag codes: 1 OK, 2 like, 4 +1, 5 store. The negative button uses 5, which matches its
        // store-link text.
        positiveButton.setTag(1);
        negativeButton.setTag(5);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

        negativeButton.setText(R.string.unlock_storelink);

        Locale locale = AppUtils.getCurrentLocale();
        // Formats the numbers with the app's current locale instead of the default.
        currentText.setText(String.format(locale, "%d",currentProgress));
        totalText.setText(String.format(locale, "%d", neededProgress));
        imageView.setImageResource(imageResId);

        plusOneButton = (PlusOneButton)view.findViewById(R.id.ulfLike);
        // The +1 button is optional in the layout, so every use of it checks for null.
        if (plusOneButton != null) {
            plusOneButton.setTag(4);
            plusOneButton.setOnClickListener(clickListener);
        }

        Button button = (Button)view.findViewById(R.id.ulfLikeBtn);
        button.setTag(2);
        button.setOnClickListener(clickListener);

        button = (Button)view.findViewById(R.id.ulfStoreBtn);
        button.setTag(5);
        button.setOnClickListener(clickListener);

        button = (Button)view.findViewById(R.id.ulfOkBtn);
        button.setTag(1);
        button.setOnClickListener(clickListener);

        View interOnly = view.findViewById(R.id.ulfInterOnly);
        View advOnly = view.findViewById(R.id.ulfAdvOnly);
        View advPlusOnly = view.findViewById(R.id.ulfAdvPlusOnly);
        View interLikeOnly = view.findViewById(R.id.ulfInterLikeBtn);
        View downBar = view.findViewById(R.id.In_UnlockFooter);
        View likeLayout = view.findViewById(R.id.ulfLikeLayout);

        // Only the listed views change in each branch; the others keep the visibility they have in
        // the layout.
        switch (unlockType) {
            case UDT_INTER: {
                advOnly.setVisibility(View.GONE);
                interOnly.setVisibility(View.VISIBLE);
                interLikeOnly.setVisibility(View.GONE);
                downBar.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.GONE);
                break;
            }
            case UDT_INTER_LIKE: {
                advOnly.setVisibility(View.GONE);
                interOnly.setVisibility(View.VISIBLE);
                interLikeOnly.setVisibility(View.VISIBLE);
                downBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.VISIBLE);
                break;
            }
            case UDT_ADV: {
                interOnly.setVisibility(View.GONE);
                advOnly.setVisibility(View.VISIBLE);
                advPlusOnly.setVisibility(View.GONE);
                downBar.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.GONE);
                break;
            }
            case UDT_ADV_PLUS: {
                interOnly.setVisibility(View.GONE);
                advOnly.setVisibility(View.VISIBLE);
                advPlusOnly.setVisibility(View.VISIBLE);
                downBar.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.GONE);
                break;
            }
        }

        // Offline, the +1 button is made INVISIBLE, which keeps its space in the layout.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && plusOneButton != null) {
            plusOneButton.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (plusOneButton != null) {
            // Set up again on each resume. When a non-null intent comes back, it is started for
            // result with request code 10, and the click is handled as the +1 action (tag 4).
            plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.example.app", new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                    if (intent != null) {
                        getActivity().startActivityForResult(intent, 10);
                        handleClick(plusOneButton);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickListener != null) {
            // Clears the owner so that late clicks do not call into a dialog whose view is gone.
            clickListener.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back reports UD_CANCEL with the stored resultCode; outside touches were disabled in
        // onCreateView.
        resultHandler.onUnlockDialogResult(UnlockResult.UD_CANCEL, resultCode);
    }

    public enum UnlockResult {
        UD_CANCEL,
        UD_OK,
        UD_LIKE,
        UD_WATCH,
        UD_PLUSONE,
        UD_STORE
    }

    private void handleClick(View view) {
        // Every branch dismisses the dialog and then reports one result; a tag with no matching
        // branch does nothing.
        switch((Integer)view.getTag()) {
            case 1 : {
                dismiss();

                resultHandler.onUnlockDialogResult(UnlockResult.UD_OK, resultCode);
                break;
            }
            case 2 : {
                String likeURL = "https://www.facebook.com/ExampleApp";
                AppUtils.openUrl(likeURL, getActivity());

                // The pending like prompt is turned off and the info expiry is extended by 7, only
                // while the prompt is still pending.
                if (AppGlobal.getInstance().getDataStore().isLikePromptPending()) {
                    AppGlobal.getInstance().getDataStore().disableLikePrompt();
                    AppGlobal.getInstance().getDataStore().extendInfoExpiry(7);
                }
                dismiss();

                resultHandler.onUnlockDialogResult(UnlockResult.UD_LIKE, resultCode);
                // The like action is also reported to analytics.
                AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_LIKE, "yes");
                break;
            }
            case 3 : {
                dismiss();

                resultHandler.onUnlockDialogResult(UnlockResult.UD_WATCH, resultCode);
                break;
            }
            case 4 : {
                dismiss();

                resultHandler.onUnlockDialogResult(UnlockResult.UD_PLUSONE, resultCode);
                break;
            }
            case 5 : {
                dismiss();

                resultHandler.onUnlockDialogResult(UnlockResult.UD_STORE, resultCode);
                break;
            }
        }
    }

    /**
     * Works like RateDialog's listener: it is static, and release() cuts the link to the dialog.
     */
    static final class UnlockClickListener implements View.OnClickListener {
        private UnlockDialog owner;
        public UnlockClickListener(UnlockDialog owner) { this.owner = owner; }
        @Override
        public void onClick(View view) {
            if (owner != null) {
                owner.handleClick(view);
            }
        }
        void release() {
            owner = null;
        }
    }
}
