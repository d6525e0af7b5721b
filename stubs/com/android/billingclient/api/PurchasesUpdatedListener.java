/*
 * Stand-in for the Play Billing 3.x library (com.android.billingclient:billing), which no registry
 * here serves. Only the members that BaseBillingActivity and InAppShopController call. The store
 * it stands for answers unpaid: connecting succeeds, product details come back for the ids asked,
 * every purchase flow ends as cancelled and no purchase is owned, unless a test sets one through
 * BillingClient.setPurchasesForTest.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the result of a purchase flow.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
