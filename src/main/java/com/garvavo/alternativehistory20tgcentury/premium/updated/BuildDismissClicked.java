/*
 * Callback contract receiving the building type id for a dismiss click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface BuildDismissClicked {
    void onBuildDismissClicked(int buildingTypeId);
}
