/*
 * No-argument callback contract for reacting to population changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface PopulationUpdated {
    void populationChanged();
}
