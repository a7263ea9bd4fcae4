package com.funeasylearn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AnalyticsTracker;
import unnamed.BillingHelper;
import unnamed.ExpansionConstants;
import unnamed.R;

/**
 * The store screen. It is started for result 15 with the purchase source under "pSource" and,
 * under "startIAB", whether the premium purchase starts as soon as the store is ready. The
 * purchase runs through its own BillingHelper; the result is RESULT_OK only when something was
 * bought, with "purchased" (premium) and "removeAds" in the data.
 */
public class StoreActivity extends FragmentActivity implements BillingHelper.SetupListener,
        BillingHelper.InventoryListener, BillingHelper.PremiumPurchaseListener,
        BillingHelper.RemoveAdsPurchaseListener {

    private BillingHelper billing;
    private ExpansionConstants.PurchaseType purchaseSource;
    private boolean startIAB;
    private boolean purchaseStarted;
    private boolean premiumBought;
    private boolean removeAdsBought;

    private TextView messageText;
    private Button premiumButton;
    private Button removeAdsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        purchaseSource = (ExpansionConstants.PurchaseType) getIntent().getSerializableExtra("pSource");
        // A recreated store does not start the purchase a second time.
        startIAB = savedInstanceState == null && getIntent().getBooleanExtra("startIAB", false);

        messageText = findViewById(R.id.store_message);
        premiumButton = findViewById(R.id.store_premium_button);
        removeAdsButton = findViewById(R.id.store_remove_ads_button);
        Button closeButton = findViewById(R.id.store_close_button);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        };
        premiumButton.setOnClickListener(clickListener);
        removeAdsButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // The purchase buttons wait for the billing setup and the inventory.
        premiumButton.setEnabled(false);
        removeAdsButton.setEnabled(false);
        messageText.setText(R.string.store_loading);

        billing = new BillingHelper(this);
        billing.startSetup(this, this);
    }

    @Override
    protected void onDestroy() {
        billing.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flows use 1042 (premium) and 1043 (remove ads).
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void onButtonClick(View v) {
        if (v == premiumButton) {
            startPremiumPurchase();
        } else if (v == removeAdsButton) {
            AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_REMOVE_ADS, sourceName());
            purchaseStarted = true;
            billing.startRemoveAdsPurchase(this, this);
        } else {
            finishWithResult();
        }
    }

    private void startPremiumPurchase() {
        AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_PURCHASE, sourceName());
        purchaseStarted = true;
        billing.startPremiumPurchase(this, this);
    }

    private String sourceName() {
        return purchaseSource == null ? "" : purchaseSource.name();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("pSource", purchaseSource);
        data.putExtra("purchased", premiumBought);
        data.putExtra("removeAds", removeAdsBought);
        setResult(premiumBought || removeAdsBought ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onIABSetupFinished() {
        billing.checkPurchases(this);
    }

    @Override
    public void onIABSetupError(Exception e) {
        // Without billing nothing can be bought: the store says so, and a purchase that was to
        // start at once returns unpaid.
        AnalyticsTracker.logException(e, false);
        messageText.setText(R.string.store_unavailable);
        if (startIAB) {
            finishWithResult();
        }
    }

    @Override
    public void onHasPurchased(BillingHelper.PremiumState pstate, BillingHelper.RemoveAdsState rastate) {
        boolean hasPremium = pstate == BillingHelper.PremiumState.IPS_PURCHASED;
        boolean hasRemoveAds = rastate == BillingHelper.RemoveAdsState.IRS_PURCHASED;

        messageText.setText(R.string.store_message);
        premiumButton.setText(getString(R.string.store_price_format, billing.getPromoLabel(), billing.getPromoPrice()));
        removeAdsButton.setText(getString(R.string.store_price_format, getString(R.string.store_remove_ads), billing.getRemoveAdsPrice()));
        premiumButton.setEnabled(!hasPremium);
        removeAdsButton.setEnabled(!hasRemoveAds);

        if (startIAB && !purchaseStarted && !hasPremium) {
            startPremiumPurchase();
        }
    }

    @Override
    public void onInventoryError(Exception e) {
        // The owned products are unknown, but a purchase can still be tried.
        AnalyticsTracker.logException(e, false);
        onHasPurchased(BillingHelper.PremiumState.IPS_UNKNOWN, BillingHelper.RemoveAdsState.IRS_UNKNOWN);
    }

    @Override
    public void onPremiumPurchaseResult(boolean success) {
        premiumBought = success;
        onPurchaseEnded(success);
    }

    @Override
    public void onPremiumPurchaseError(Exception e) {
        AnalyticsTracker.logException(e, false);
        onPurchaseEnded(false);
    }

    @Override
    public void onRAPurchaseResult(boolean success) {
        removeAdsBought = success;
        onPurchaseEnded(success);
    }

    @Override
    public void onRAPurchaseError(Exception e) {
        AnalyticsTracker.logException(e, false);
        onPurchaseEnded(false);
    }

    /**
     * A purchase returns to the caller, and so does a failed one that was started at once.
     * Otherwise the store stays open for another try.
     */
    private void onPurchaseEnded(boolean success) {
        purchaseStarted = false;
        if (success || startIAB) {
            finishWithResult();
        } else {
            messageText.setText(R.string.store_not_bought);
        }
    }
}
