/*
 * Callback contract receiving the building type id for an instant-build click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface BuildInstantClicked {
    void onBuildInstantClicked(int buildingTypeId);
}
