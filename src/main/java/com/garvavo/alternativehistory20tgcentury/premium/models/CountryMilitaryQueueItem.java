/*
 * Creates a MilitaryQueueItem for a country; the four-argument constructor passes its values to
 * the parent, then assigns the inherited countryId field again with the same value.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.math.BigInteger;

public class CountryMilitaryQueueItem extends MilitaryQueueItem {
    public CountryMilitaryQueueItem() {
    }

    public CountryMilitaryQueueItem(
            MilitaryBuildingType unitType,
            BigInteger days,
            BigInteger amount,
            int countryId
    ) {
        super(unitType, days, amount, countryId);
        this.countryId = countryId;
    }
}
