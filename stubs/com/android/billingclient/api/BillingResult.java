/*
 * Stand-in for the Play Billing 3.x library (com.android.billingclient:billing), which no registry
 * here serves. Only the members that BaseBillingActivity and InAppShopController call. The store
 * it stands for answers unpaid: connecting succeeds, product details come back for the ids asked,
 * every purchase flow ends as cancelled and no purchase is owned, unless a test sets one through
 * BillingClient.setPurchasesForTest.
 */
package com.android.billingclient.api;

/**
 * The response code and debug message of one billing call.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
