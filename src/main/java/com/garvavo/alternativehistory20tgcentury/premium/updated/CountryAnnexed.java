/*
 * Callback contract that delivers a list of CountryOnGdx objects to implementers in one call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;

import java.util.List;

public interface CountryAnnexed {
    void countryAnnexed(List<CountryOnGdx> countries);
}
