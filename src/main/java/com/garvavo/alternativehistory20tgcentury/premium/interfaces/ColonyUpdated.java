package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

/**
 * Implement in fragments for updates colonies list
 */
public interface ColonyUpdated {

    /**
     * Called when the player's colony list changes.
     */
    void playerColonyUpdate();
}
