/*
 * Stand-in for the Play Billing 3.x library (com.android.billingclient:billing), which no registry
 * here serves. Only the members that BaseBillingActivity and InAppShopController call. The store
 * it stands for answers unpaid: connecting succeeds, product details come back for the ids asked,
 * every purchase flow ends as cancelled and no purchase is owned, unless a test sets one through
 * BillingClient.setPurchasesForTest.
 */
package com.android.billingclient.api;

/**
 * The purchase token of a purchase to acknowledge.
 */
public class AcknowledgePurchaseParams {

    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builds a AcknowledgePurchaseParams.
     */
    public static class Builder {

        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Returns the params even if no token was set; the real Play Billing builder throws
         * IllegalArgumentException when the purchase token is missing.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
