/*
 * Returns the CountryDistances table entry for two country ids as the travel time between them.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;

public class TravellingFactory {
    public static int getTime(int countryId, int targetTradePartnerId) {
        return CountryDistances.distances[countryId][targetTradePartnerId];
    }
}
