/*
 * Callback receiving the new integer value of a ministries seekbar.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface SeekbarMinistriesListener {
    void onChanged(int value);
}
