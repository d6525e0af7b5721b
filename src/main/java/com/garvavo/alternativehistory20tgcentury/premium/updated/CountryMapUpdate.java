/*
 * Map callback contract: implementers add, remove and change the status of bandits by integer key,
 * move the camera per BanditType, find pirates, and refresh for a selected country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;

public interface CountryMapUpdate {
    void deleteBanditsFromMap(int key);

    void addBanditsOnMap(int key);

    void updateCamera(BanditType banditType);

    void changeBanditsStatus(int i, int status);

    void findPirates();

    void countryMapUpdate(CountryOnGdx selectedCountry);
}
