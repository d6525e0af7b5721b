/*
 * Exposes a country's resources as two groups, main resources and domestic resources, each
 * returned through its own getter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;

public interface ResourcesCountry {

    MainResources getMainResources();

    DomesticResources getDomesticResources();
}
