/*
 * No-argument callback contract for reacting to purchase state changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface PurchasesUpdated {
    void onPurchasesUpdated();
}
