/*
 * Shows a message dialog with an optional title and an optional second button, and returns an
 * integer result code to the hosting activity through MessageResultListener. show puts the title,
 * message, type and request code into the arguments, or returns the dialog already present under
 * "MDFragment". onCreate reads the arguments back and onCreateView builds the view from them.
 * Callers may then set up the buttons with setNegativeButton and setPositiveButton, and those
 * settings survive recreation through onSaveInstanceState and onCreate. A button press reports
 * that button's tag and a cancel reports the request code, so the positive button and a cancel
 * return the same value.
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
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends DialogFragment {
    private ClickHandler clickHandler;
    private MessageResultListener resultListener;
    private String messageText;
    private String title;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private ImageView iconView;
    private boolean hasNegativeButton;
    private String negativeButtonText;
    private String positiveButtonText;
    private MessageType messageType;
    private int requestCode;
    private int negativeCode;
    private View dividerView;

    /**
     * When a dialog already exists it is returned unchanged, and the type, title, message and
     * request code passed here are ignored. The returned instance lets the caller set up the
     * buttons before or after its view exists.
     */
    public static MessageDialog show(FragmentActivity activity, MessageType type, String title, String message, int requestCode) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("MDFragment");
        MessageDialog messageDialog;
        if (prev != null) {
            messageDialog = (MessageDialog) prev;
        }
        else {
            ft.addToBackStack(null);
            messageDialog = new MessageDialog();
            // A freshly constructed fragment has no arguments, so in practice a new Bundle is
            // created here.
            Bundle dialogBundle = messageDialog.getArguments();
            if (dialogBundle == null) {
                dialogBundle = new Bundle();
            }

            // The type is stored by ordinal and mapped back with values() in onCreate, so
            // reordering MessageType changes the type a restored dialog comes back with.
            dialogBundle.putInt("mdType", type.ordinal());
            dialogBundle.putString("dTitle", title);
            dialogBundle.putString("dMessage", message);
            dialogBundle.putInt("retResult", requestCode);
            messageDialog.setArguments(dialogBundle);
            try {
                messageDialog.show(ft, "MDFragment");
            }
            catch (IllegalStateException ignored) {
                // If showing fails, the request code is delivered at once, as if the positive
                // button had been pressed, so the caller's flow still continues. The activity must
                // implement the listener or this cast throws.
                MessageResultListener listener = (MessageResultListener) activity;
                listener.onMessageDialogResult(requestCode);
            }
        }

        return messageDialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that show sets; b is dereferenced without a null check.
        Bundle b = this.getArguments();
        this.title = b.getString("dTitle");
        this.messageText = b.getString("dMessage");
        this.requestCode = b.getInt("retResult");
        this.messageType = MessageType.values()[b.getInt("mdType")];
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ADDialogTheme);
        this.clickHandler = new ClickHandler(this);
        // Button settings made through the setters are not stored in the arguments, so they come
        // back only from saved state. On first creation they keep their defaults: no negative
        // button and a negative code of 0.
        if (savedInstanceState != null) {
            this.hasNegativeButton = savedInstanceState.getBoolean("si1");
            this.negativeButtonText = savedInstanceState.getString("si2");
            this.positiveButtonText = savedInstanceState.getString("si3");
            this.negativeCode = savedInstanceState.getInt("si0");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.resultListener = (MessageResultListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement MessageResultListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.messagew, container, false);
        this.positiveButton = rootView.findViewById(R.id.bOK);
        this.messageView = rootView.findViewById(R.id.messageText);
        this.negativeButton = rootView.findViewById(R.id.no_button);
        this.titleView = rootView.findViewById(R.id.title_text);
        this.iconView = rootView.findViewById(R.id.icon);
        this.dividerView = rootView.findViewById(R.id.divider);

        // title comes straight from the arguments and must be non-null. An empty title shows the
        // icon in place of the title and divider.
        if(title.isEmpty()) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        else {
            titleView.setText(title);
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        this.messageView.setText(messageText);
        this.positiveButton.setOnClickListener(this.clickHandler);
        this.negativeButton.setOnClickListener(this.clickHandler);
        // The tags are the codes onButtonClick reports: the negative code from setNegativeButton,
        // which is 0 if it was never set, and the request code for the positive button.
        this.negativeButton.setTag(this.negativeCode);
        this.positiveButton.setTag(this.requestCode);
        if(this.hasNegativeButton) {
            this.negativeButton.setText(this.negativeButtonText);
            this.negativeButton.setVisibility(View.VISIBLE);
        }
        else {
            this.negativeButton.setVisibility(View.GONE);
        }

        // With no custom text, the layout's default label stays on the positive button.
        if(this.positiveButtonText != null && !this.positiveButtonText.isEmpty()) {
            this.positiveButton.setText(this.positiveButtonText);
        }
        return rootView;
    }

    public void onStart() {
        super.onStart();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("si1", this.hasNegativeButton);
        outState.putString("si2", this.negativeButtonText);
        outState.putInt("si0", this.negativeCode);
        outState.putString("si3", this.positiveButtonText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickHandler != null) {
            clickHandler.clear();
        }
    }

    /**
     * A cancel reports the request code, the same value the positive button returns.
     */
    public void onCancel(DialogInterface dialog) {
        this.resultListener.onMessageDialogResult(this.requestCode);
    }

    /**
     * Dismisses first, then reports the tapped button's integer tag.
     */
    private void onButtonClick(Button sender) {
        this.dismiss();
        this.resultListener.onMessageDialogResult((Integer) sender.getTag());
    }

    /**
     * May be called before or after the view exists. Before, the values are kept and applied in
     * onCreateView. After, they are applied directly to the button, and kept as well.
     */
    public void setNegativeButton(String title, int code) {
        if(this.negativeButton != null) {
            this.negativeButton.setText(title);
            this.negativeButton.setTag(code);
            this.negativeButton.setVisibility(View.VISIBLE);
        }

        this.hasNegativeButton = true;
        this.negativeButtonText = title;
        this.negativeCode = code;
    }

    /**
     * Follows the same pattern as setNegativeButton. Null or empty text leaves the layout's
     * default label when the view is built.
     */
    public void setPositiveButton(String title) {
        if(this.positiveButton != null) {
            this.positiveButton.setText(title);
        }

        this.positiveButtonText = title;
    }

    public enum MessageType {
        MDT_MESSAGE,
        MDT_ERROR;
    }

    /**
     * Clicks that arrive after onDestroyView are ignored, because clear has set owner to null.
     */
    final static class ClickHandler implements View.OnClickListener {
        private MessageDialog owner;

        public ClickHandler(MessageDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if (owner != null) {
                owner.onButtonClick((Button) view);
            }
        }

        void clear() {
            owner = null;
        }
    }

    /**
     * Implemented by the hosting activity. It receives button tags, the request code on cancel, or
     * the request code at once when show fails.
     */
    public interface MessageResultListener {
        void onMessageDialogResult(int requestCode);
    }
}
