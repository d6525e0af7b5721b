package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;

/**
 * Implement in fragment fragment for updates map filter
 */
public interface MapFilter {

    /**
     * Receives the newly selected map filter.
     */
    void filterChanged(MapFilterType mapFilterType);
}
