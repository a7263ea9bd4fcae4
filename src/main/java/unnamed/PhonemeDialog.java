/*
 * Asks whether to use phonemes, stores the answer in the app's data store, and tells the hosting
 * activity when the dialog closes. show replaces any fragment under "PDFragment" with a new
 * instance. onCreateView tags the off button 1 and the on button 2, and fills a message naming the
 * language with code "pt" in the app's current language. A button tap clears the data store's
 * phoneme-dialog flag and stores the choice, while a cancel only clears the flag. onDismiss calls
 * onPhonemeDialogClosed while a listener is set.
 */
package unnamed;

import android.app.Activity;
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

import java.util.Locale;

public class PhonemeDialog extends DialogFragment {
    private ClickHandler clickHandler;
    private PhonemeListener listener;
    private Button offButton;
    private Button onButton;

    /**
     * An existing fragment under the tag is removed and a fresh one is shown. PremiumDialog uses
     * the same tag, so it is replaced here as well.
     */
    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("PDFragment");
        if (prev != null) {
            ft.detach(prev);
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        DialogFragment newFragment = new PhonemeDialog();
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with a ClassCastException unless the activity implements
            // PhonemeListener.
            this.listener = (PhonemeListener) activity;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement PhonemeListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phoneme, container, false);
        this.offButton = rootView.findViewById(R.id.phoneme_off_button);
        this.onButton = rootView.findViewById(R.id.phoneme_on_button);
        this.offButton.setTag(1);
        this.onButton.setTag(2);
        this.offButton.setOnClickListener(this.clickHandler);
        this.onButton.setOnClickListener(this.clickHandler);
        TextView languageText = rootView.findViewById(R.id.portuguese_text);
        // The name of the language with code "pt" is rendered in the language whose code the data
        // store holds. It is then inserted into the phoneme_message format string.
        String languageName = new Locale("pt").getDisplayLanguage(new Locale(AppGlobal.getInstance().getDataStore().getLanguageCode()));
        languageText.setText(String.format(getString(R.string.phoneme_message), languageName));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.clickHandler != null) {
            this.clickHandler.clear();
        }

        // Once the listener is nulled, any later onDismiss no longer reaches the activity.
        if (this.listener != null) {
            this.listener = null;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel clears the flag without changing the stored phoneme setting.
        AppGlobal.getInstance().getDataStore().setPhonemeDialog(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPhonemeDialogClosed();
        }
    }

    private void onButtonClick(Button sender) {
        int choice = (Integer) sender.getTag();
        // The flag is cleared before the switch, so a tag other than 1 or 2 would only clear the
        // flag.
        AppGlobal.getInstance().getDataStore().setPhonemeDialog(false);
        switch(choice) {
            case 1:
                AppGlobal.getInstance().getDataStore().setUsePhonemes(false);
                break;
            case 2:
                AppGlobal.getInstance().getDataStore().setUsePhonemes(true);
                break;
        }
        // Dismissing leads to onDismiss, which notifies the listener if it is still set.
        this.dismiss();
    }

    static final class ClickHandler implements View.OnClickListener {
        private PhonemeDialog owner;

        public ClickHandler(PhonemeDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.onButtonClick((Button) v);
        }

        void clear() {
            owner = null;
        }
    }

    public interface PhonemeListener {
        void onPhonemeDialogClosed();
    }
}
