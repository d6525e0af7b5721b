/*
 * Callback receiving the adapter position of an item swiped away.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);
}
