/*
 * Stand-in for the Play Billing 3.x library (com.android.billingclient:billing), which no registry
 * here serves. Only the members that BaseBillingActivity and InAppShopController call. The store
 * it stands for answers unpaid: connecting succeeds, product details come back for the ids asked,
 * every purchase flow ends as cancelled and no purchase is owned, unless a test sets one through
 * BillingClient.setPurchasesForTest.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The connection to the store. Callbacks run at once on the caller's thread.
 */
public class BillingClient {

    /**
     * Owned purchases by product type; empty unless a test sets them.
     */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /**
     * The response codes the callers test.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /**
     * Product types.
     */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Store features.
     */
    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the purchases that queryPurchases reports as owned for the product type.
     */
    public static void setPurchasesForTest(String skuType, List<Purchase> purchases) {
        ownedPurchases.put(skuType, new ArrayList<>(purchases));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = ownedPurchases.get(skuType);
        return new Purchase.PurchasesResult(owned == null ? new ArrayList<>() : new ArrayList<>(owned));
    }

    /**
     * Every feature is reported supported here; the library answers FEATURE_NOT_SUPPORTED where
     * the installed store lacks one.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    /**
     * Answers with one SkuDetails for each product id asked.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // The product type is ignored, and unknown ids still get details here, unlike the library,
        // which returns only products set up for the app.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(ok(), details);
    }

    /**
     * No payment can be made here, so every purchase flow ends as cancelled by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The library returns only whether the flow opened and reports the outcome later through
        // the listener; here both get the cancel, the listener first.
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED,
                "Purchase of " + params.getSkuDetails().getSku() + " cancelled");
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    /**
     * A consumed purchase is no longer owned.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (List<Purchase> purchases : ownedPurchases.values()) {
            Iterator<Purchase> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    iterator.remove();
                }
            }
        }
        responseListener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ok());
    }

    /**
     * Builds a BillingClient.
     */
    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The library's build throws IllegalArgumentException without a listener or without
         * enablePendingPurchases; this one builds anyway.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
