/*
 * No-argument callback contract for reacting to a player country rename.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface PlayerCountryNameUpdated {
    void playerCountryNameUpdated();
}
