/*
 * Callback contract receiving the building type id for a build click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface BuildClicked {
    void onBuildClicked(int buildingTypeId);
}
