package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

/**
 * Implement in fragments for parley war updates
 */
public interface ParleyWarUpdated {

    /**
     * Called when parley or war status changes.
     */
    void parleyWarUpdated();

}
