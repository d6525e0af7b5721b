/*
 * Callback contract notifying implementers with the integer id of a deleted country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface CountryDeleted {
    void countryDeleted(int countryId);
}
