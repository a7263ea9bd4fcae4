/*
 * Offers the premium purchase and forwards a "yes" to the hosting activity through
 * PremiumListener. show replaces any fragment tagged "PDFragment" with a new instance that carries
 * an empty argument bundle. onCreateView fills the title, the warning text (the result of
 * AppUtils.getLevelTitle for 3) and yes/no buttons tagged 1 and 2. Only "yes" calls
 * onPurchasePremiumSelected with the DIALOG purchase type; "no" and cancel just close the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PremiumDialog extends DialogFragment {
    private ClickHandler clickHandler;
    private PremiumListener listener;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * This tag is shared with PhonemeDialog, so showing this dialog removes a PhonemeDialog that
     * is showing, and the reverse is also true.
     */
    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("PDFragment");
        if (prev != null) {
            ft.detach(prev);
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        DialogFragment newFragment = new PremiumDialog();
        // A new fragment has no arguments, so an empty bundle is attached.
        Bundle dialogBundle = newFragment.getArguments();
        if (dialogBundle == null) {
            dialogBundle = new Bundle();
        }

        newFragment.setArguments(dialogBundle);
        try {
            newFragment.show(ft, "PDFragment");
        }
        catch (IllegalStateException ignored) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ADDialogTheme);
        this.clickHandler = new ClickHandler(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting context must implement PremiumListener, or attaching throws a
            // ClassCastException.
            this.listener = (PremiumListener) context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement IWLDResultHandler");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only back can cancel; touches outside the dialog are ignored.
        this.getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.premium, container, false);
        TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
        titleText.setText(R.string.warning_message);
        TextView warningText = (TextView) rootView.findViewById(R.id.warning_text);
        String levelsName = AppUtils.getLevelTitle(getContext(), 3);
        warningText.setText(levelsName);
        this.positiveButton = (Button) rootView.findViewById(R.id.bOK);
        this.negativeButton = (Button) rootView.findViewById(R.id.no_button);
        this.positiveButton.setText(R.string.yes);
        this.positiveButton.setTag(1);
        this.negativeButton.setTag(2);
        this.negativeButton.setText(R.string.no);
        this.positiveButton.setOnClickListener(this.clickHandler);
        this.negativeButton.setOnClickListener(this.clickHandler);

        return rootView;
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.clickHandler != null) {
            this.clickHandler.clear();
        }

    }

    /**
     * A cancel reports nothing to the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    private void onButtonClick(Button sender) {
        int pos = (Integer) sender.getTag();
        // The dialog is dismissed before the listener call, so the purchase flow starts with the
        // dialog already closing.
        this.dismiss();
        if (pos == 1) {
            this.listener.onPurchasePremiumSelected(ExpansionConstants.PurchaseType.DIALOG);
        }
    }

    static final class ClickHandler implements View.OnClickListener {
        private PremiumDialog owner;

        public ClickHandler(PremiumDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive after onDestroyView are dropped.
            if (owner != null) {
                owner.onButtonClick((Button) v);
            }
        }

        void clear() {
            owner = null;
        }
    }

    public interface PremiumListener {
        void onPurchasePremiumSelected(ExpansionConstants.PurchaseType purchaseType);
    }
}
