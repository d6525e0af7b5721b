/*
 * Callback contract receiving the building type id for a cancel click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface BuildCancelClicked {
    void onBuildCancelClicked(int buildingTypeId);
}
