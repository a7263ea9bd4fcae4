/*
 * Collects a promo code, checks it against a web service in a background task, and reports a
 * PromoCodeResult to the hosting activity. Submit stays disabled while the field is empty.
 * Submitting, by button or the keyboard's Done, disables it again and starts PromoCodeTask. The
 * task probes connectivity, sends the URL-encoded code and maps the JSON reply to a result, then
 * returns it through deliverResult, which dismisses and calls onPromoCodeDialogResult. A cancel by
 * back or by the second button reports PCR_CANCELED. The soft keyboard is shown on resume and on
 * focus, and hidden on blur, on any button and on cancel.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeDialog extends DialogFragment {
    private ClickHandler clickHandler;
    private PromoCodeListener listener;
    private Button positiveButton;
    private Button negativeButton;
    private EditText codeField;

    /**
     * Shown at most once: nothing happens while a fragment tagged "pcf" exists, and a failed show
     * is swallowed.
     */
    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("pcf");
        if (prev == null) {
            ft.addToBackStack(null);
            DialogFragment newFragment = new PromoCodeDialog();
            try {
                newFragment.show(ft, "pcf");
            }
            catch (IllegalStateException ignored) {
            }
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
            // The hosting context must implement PromoCodeListener, or attaching throws a
            // ClassCastException.
            this.listener = (PromoCodeListener) context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement IRWResultHandler");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.promo_code, container, false);
        this.positiveButton = (Button) rootView.findViewById(R.id.bOK);
        this.negativeButton = (Button) rootView.findViewById(R.id.no_button);
        this.codeField = (EditText) rootView.findViewById(R.id.code_field);
        this.positiveButton.setText(R.string.submit);
        this.positiveButton.setTag(1);
        this.negativeButton.setTag(2);
        this.positiveButton.setOnClickListener(this.clickHandler);
        this.negativeButton.setOnClickListener(this.clickHandler);
        // Submit starts disabled; the watcher below enables it once the field holds at least one
        // character.
        this.positiveButton.setEnabled(false);
        this.codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-evaluates the button from the text alone, including while a check
                // is running.
                updateSubmitState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        this.codeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and losing it hides it.
                if(hasFocus)
                    showKeyboard(codeField);
                else
                    hideKeyboard();
            }
        });
        this.codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on an empty field, or while a check runs (submit disabled), is consumed but
                // submits nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(v.getText() != null && v.getText().toString().length() > 0 && positiveButton.isEnabled()) {
                        submitCode();
                    }
                    handled = true;
                }

                return handled;
            }
        });

        return rootView;
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted to the field's message queue, so it runs once the view is attached and can take
        // focus.
        codeField.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(codeField);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickHandler != null) {
            clickHandler.clear();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        hideKeyboard();
        listener.onPromoCodeDialogResult(PromoCodeResult.PCR_CANCELED);
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so the dialog's view must still exist when this runs.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void onButtonClick(Button sender) {
        hideKeyboard();
        int pos = (Integer) sender.getTag();
        // Tag 1 submits and leaves the dialog open until the task answers. Tag 2 dismisses and
        // reports a cancel right away.
        if (pos == 1) {
            submitCode();
        } else if (pos == 2) {
            this.dismiss();
            listener.onPromoCodeDialogResult(PromoCodeResult.PCR_CANCELED);
        }

    }

    /**
     * Package-private entry point for PromoCodeTask. It closes the dialog and reports through the
     * listener captured in onAttach.
     */
    void deliverResult(PromoCodeResult result) {
        dismiss();
        listener.onPromoCodeDialogResult(result);
    }

    private void submitCode() {
        String code = this.codeField.getText().toString();
        // A disabled submit marks a check as running; the Done action tests the same state before
        // it submits.
        positiveButton.setEnabled(false);
        // The task holds this dialog only weakly, so the result is dropped if the dialog has been
        // collected first.
        new PromoCodeTask(listener, this).execute(new String[]{code});
    }

    private void updateSubmitState(String str) {
        this.positiveButton.setEnabled(str.length() > 0);
    }

    /**
     * PCR_CANCELED is also the fallback result for checks that fail without a recognised answer.
     */
    public enum PromoCodeResult {
        PCR_CANCELED,
        PCR_INVALID,
        PCR_UNLOCK_LEVELS,
        PCR_REMOVE_ADS,
        PCR_NO_INTERNET,
        PCR_ALREADY_USED;

        PromoCodeResult() {
        }
    }

    final static class ClickHandler implements View.OnClickListener {
        private PromoCodeDialog owner;

        public ClickHandler(PromoCodeDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner != null) {
                owner.onButtonClick((Button) v);
            }
        }

        void clear() {
            owner = null;
        }
    }

    /**
     * Extends BackgroundTask: runInBackground performs the network check, and both onResult and
     * handleException hand their outcome to the dialog's deliverResult.
     */
    static class PromoCodeTask extends BackgroundTask<String, Void, PromoCodeResult> {
        /**
         * Weak references let the dialog be collected while the request runs. If it is gone,
         * notifyListener and handleException drop the result.
         */
        final WeakReference<PromoCodeListener> listenerRef;
        final WeakReference<PromoCodeDialog> ownerRef;
        /**
         * These are the two product IDs matched against commands.name; any other name leaves the
         * result at PCR_CANCELED.
         */
        private final String removeAdsProductId = "words.android.removeads";
        private final String unlockAllProductId = "words.android.all";

        public PromoCodeTask(PromoCodeListener listener, PromoCodeDialog owner) {
            this.listenerRef = new WeakReference<>(listener);
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onResult(PromoCodeResult o) {
            this.notifyListener(o);
        }

        @Override
        public PromoCodeResult runInBackground(String... code) {
            return this.checkPromoCode(code);
        }

        public PromoCodeResult checkPromoCode(String... args) {
            // PCR_CANCELED is returned when the reply matches no product and no recognised 400
            // error is read.
            PromoCodeResult result = PromoCodeResult.PCR_CANCELED;
            HttpURLConnection urlConnection = null;
            int responseCode = 0;

            try {
                // Reachability is checked first, so an offline device gets PCR_NO_INTERNET without
                // opening a connection. ownerRef.get() is dereferenced here, so the dialog must
                // still be alive when the work starts.
                if(!isHostReachable(ownerRef.get().getContext(), NetworkUtils.getProbeHost())) {
                    result = PromoCodeResult.PCR_NO_INTERNET;
                }
                else {
                    StringBuilder builder = new StringBuilder();
                    // The code is URL-encoded so characters such as & or spaces cannot change the
                    // query. The server's address is the setting unnamed.promo.url (a system property).
                    URL url = new URL(System.getProperty("unnamed.promo.url", "https://promocodes.example/isvalid") + "?promocode=" + URLEncoder.encode(args[0], "UTF-8"));
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // The status is read before the body so the catch block can tell a 400 apart.
                    // For a status of 400 or above, getInputStream throws an IOException, which
                    // leads there.
                    responseCode = urlConnection.getResponseCode();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        builder.append(line);
                    }

                    // The expected success body is an object whose commands member holds name and
                    // value strings. getJSONObject and getString throw JSONException when a member
                    // is missing, which ends in the catch block.
                    JSONObject res = new JSONObject(builder.toString());
                    if(res != null) {
                        JSONObject jsonObj = res.getJSONObject("commands");
                        if (jsonObj != null) {
                            String sku = jsonObj.getString("name");
                            String value = jsonObj.getString("value");
                            // Only a value of "1" grants anything. For example, the remove-ads ID
                            // with value "1" gives v = 0 and PCR_REMOVE_ADS, and the unlock-all ID
                            // gives v = 1 and PCR_UNLOCK_LEVELS.
                            if (value.equalsIgnoreCase("1")) {
                                int v = -1;
                                switch (sku) {
                                    case removeAdsProductId:
                                        v = 0;
                                        break;
                                    case unlockAllProductId:
                                        v = 1;
                                        break;
                                }
                                switch (v) {
                                    case 0:
                                        result = PromoCodeResult.PCR_REMOVE_ADS;
                                        break;
                                    case 1:
                                        result = PromoCodeResult.PCR_UNLOCK_LEVELS;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException|JSONException iex) {
                // A 400 response carries the rejection reason in its error body
                if(urlConnection != null && responseCode == 400) {
                    result = parseErrorResult(urlConnection);
                }
            }
            finally {
                // Disconnecting in finally releases the connection on success and on each caught
                // failure.
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Any caught failure other than a 400 response keeps the PCR_CANCELED default.
            return result;
        }

        /**
         * Runs the base class's onResult first, then hands the result to the dialog if it still
         * exists.
         */
        public void notifyListener(PromoCodeResult result) {
            super.onResult(result);
            if(this.ownerRef.get() != null) {
                this.ownerRef.get().deliverResult(result);
            }
        }

        @Override
        public void handleException(final Exception e) {
            // Failures reported by the base task reach the user as a cancel.
            super.handleException(e);
            if(this.ownerRef.get() != null) {
                this.ownerRef.get().deliverResult(PromoCodeResult.PCR_CANCELED);
            }
        }

        private boolean isHostReachable(Context context, String host) {
            boolean isAvailable = false;
            // Returns false when there is no network, when the probe host doesn't resolve, or when
            // it can't be reached on the probe port; each case short-circuits.
            if(NetworkUtils.isNetworkAvailable(context)) {
                InetAddress address = NetworkUtils.resolveHost(host);
                if(address != null) {
                    isAvailable = NetworkUtils.isReachable(address, NetworkUtils.getProbePort());
                }
            }

            return isAvailable;
        }

        private PromoCodeResult parseErrorResult(HttpURLConnection urlConnection) {
            StringBuilder builder = new StringBuilder();
            // Defaults to PCR_INVALID, so an unreadable error body or an unrecognised message
            // still counts as an invalid code.
            PromoCodeResult result = PromoCodeResult.PCR_INVALID;
            try {
                InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = r.readLine()) != null) {
                    builder.append(line);
                }

                JSONObject res = new JSONObject(builder.toString());
                if(res != null) {
                    JSONObject jsonObj = res.getJSONObject("error");
                    if(jsonObj != null) {
                        String message = jsonObj.getString("message");
                        // The match against the service's message text is exact and
                        // case-sensitive.
                        switch (message) {
                            case "Promo code not found" :
                                result = PromoCodeResult.PCR_INVALID;
                                break;
                            case "Promo code already used" :
                                result = PromoCodeResult.PCR_ALREADY_USED;
                                break;
                        }
                    }
                }
            }
            catch(Exception iex) {

            }

            return result;
        }
    }

    /**
     * Implemented by the hosting activity; it receives every outcome, including cancel and the
     * fallback results.
     */
    public interface PromoCodeListener {
        void onPromoCodeDialogResult(PromoCodeResult result);
    }
}
