package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

/**
 * Implement in fragment fragment for updates date
 */
public interface AgeTimeUpdated {

    /**
     * Called when the in-game date advances, so the implementing fragment can refresh
     * date-dependent views.
     */
    void ageTimeUpdated();
}
