package com.draretra.bonfire.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the in-app billing client (Play billing, not served). There is no Play billing
 * service here: setup answers "billing unavailable", every query and purchase answers a failure,
 * and nothing is ever paid.
 */
public class BillingHelper {
    private static final String UNAVAILABLE = "Billing unavailable";

    public BillingHelper(Context context, String key) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(UNAVAILABLE));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, PurchaseListener listener) {
        listener.onInventoryLoaded(new BillingResult(UNAVAILABLE), null);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(new BillingResult(UNAVAILABLE), null);
    }

    public void launchSubscriptionPurchase(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(new BillingResult(UNAVAILABLE), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
