/*
 * Shows a discount offer whose description is built from a benefit count, and reports acceptance
 * or refusal to the hosting activity through TrialDialogListener. show puts the count in the
 * arguments under "ba0", onCreate reads it back, and onCreateView formats a discount label from it
 * into the description. The two buttons carry tags (1 accept, 0 renounce) that handleClick reads
 * after dismissing. A cancel is reported as a refusal.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TrialDialog extends DialogFragment{

    private TrialDialogListener resultListener;
    private View.OnClickListener clickListener;
    private int benefitCount;

    public interface TrialDialogListener {
        void onTrialDialogOfferAccepted();
        void onTrialDialogOfferRenounced();
    }

    public static void show(FragmentActivity activity, int benefitCount) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Only adds the dialog when no fragment with this tag is found.
        if (activity.getSupportFragmentManager().findFragmentByTag("TDFragment") == null) {
            transaction.addToBackStack(null);

            TrialDialog dialog = new TrialDialog();
            Bundle args = dialog.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            // The key must match the one read in onCreate.
            args.putInt("ba0", benefitCount);

            dialog.setArguments(args);
            try {
                dialog.show(transaction, "TDFragment");
            } catch (IllegalStateException err) {
                ((TrialDialogListener)activity).onTrialDialogOfferRenounced();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the count that show stored. It is read in onCreate, so it is available before
        // onCreateView builds the text.
        benefitCount = getArguments().getInt("ba0");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement TrialDialogListener, or attaching throws a
            // ClassCastException.
            resultListener = (TrialDialogListener)context;
        } catch (final ClassCastException exc) {
            throw new ClassCastException(context.toString() + " must implement IMDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside touches do not cancel, so only back or a button can close the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.a_fragment_pmd, container, false);

        Button button = (Button)view.findViewById(2131689925);
        // The tag values are what handleClick switches on: 1 accepts and 0 renounces.
        button.setTag(1);

        Button cancelBtn = (Button)view.findViewById(R.id.But_Cancel);
        cancelBtn.setTag(0);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick((Button)v);
            }
        };

        button.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        TextView title = (TextView)view.findViewById(R.id.PMDF_title);
        title.setText(R.string.premium_discount_title);

        TextView description = (TextView)view.findViewById(R.id.PMDF_desc);
        // The discount label for benefitCount is formatted into premium_discount_for_you, and the
        // result is converted from HTML into styled text.
        description.setText(AppUtils.htmlToSpanned(getString(R.string.premium_discount_for_you, BillingHelper.PremiumUtils.getDiscountLabel(getContext(), benefitCount))));

        TextView message = (TextView)view.findViewById(R.id.PMDF_Message);
        message.setText(R.string.premium_discount_us);

        button.setText(R.string.ok_button);
        cancelBtn.setText(2131296546);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports a refusal when the dialog is cancelled.
        resultListener.onTrialDialogOfferRenounced();
    }

    private void handleClick(Button button) {
        // Dismisses before reporting, so the listener runs while the dialog is already being
        // removed.
        dismiss();

        switch((Integer)button.getTag()) {
            case 0 : {
                resultListener.onTrialDialogOfferRenounced();
                break;
            }
            case 1 : {
                resultListener.onTrialDialogOfferAccepted();
                break;
            }
        }
    }
}
