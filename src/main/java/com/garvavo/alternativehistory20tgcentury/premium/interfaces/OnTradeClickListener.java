/*
 * Click callback receiving both the list position and the clicked trade deal.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;

public interface OnTradeClickListener {

    void onItemClicked(int position, TradeDeal tradeDeal);
}
