/*
 * Two-method callback contract: implementers react to country updates and tensity changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface AnnexedCountryUpdated {
    // playerCountry updates
    void countryUpdated();
    void tensityChanged();
}
