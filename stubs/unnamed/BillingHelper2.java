// Stand-in for the in-app billing helper (an IabHelper-like wrapper of the store's billing
// service). There is no store here, so it answers as for a user who has paid nothing: setup
// succeeds, the store lists no products, the inventory holds no purchase, and a purchase flow
// ends at once without a purchase ("item unavailable"). Results arrive on the main thread.
// The key is kept as given; this stand-in checks no signatures.
//
// Only test code may own products: ownedSkus is package-private and main code never fills it.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper2 {
    public interface SetupFinishedListener {
        void onSetupComplete(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** SKUs the user owns. Filled by tests only. */
    static final Set<String> ownedSkus = new HashSet<String>();

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private String debugTag = "IabHelper";
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    public BillingHelper2(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        this.debugLog = enable;
        this.debugTag = tag;
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        setupDone = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetupComplete(new BillingResult(BillingResult.OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventory(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        for (String sku : new ArrayList<String>(skus)) {
            if (ownedSkus.contains(sku)) {
                inventory.addPurchase(new Purchase(sku, 0));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void endAsyncOperation() {
        flagEndAsync();
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseFinishedListener listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        final BillingResult result = ownedSkus.contains(sku)
                ? new BillingResult(BillingResult.ITEM_ALREADY_OWNED, "Item Already Owned")
                : new BillingResult(BillingResult.ITEM_UNAVAILABLE, "Item Unavailable");
        logDebug("Purchase of " + sku + " ends: " + result);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            }
        });
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
