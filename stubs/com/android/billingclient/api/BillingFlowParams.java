/*
 * Stand-in for the Play Billing 3.x library (com.android.billingclient:billing), which no registry
 * here serves. Only the members that BaseBillingActivity and InAppShopController call. The store
 * it stands for answers unpaid: connecting succeeds, product details come back for the ids asked,
 * every purchase flow ends as cancelled and no purchase is owned, unless a test sets one through
 * BillingClient.setPurchasesForTest.
 */
package com.android.billingclient.api;

/**
 * The product a purchase flow is started for.
 */
public class BillingFlowParams {

    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Builds a BillingFlowParams.
     */
    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds without SkuDetails here; the library's build throws IllegalArgumentException
         * instead, while here launchBillingFlow fails later on the null.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
