/*
 * No-argument callback contract for reacting to trade deal changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface TradeDealsUpdated {
    void tradeDealsUpdated();

}
