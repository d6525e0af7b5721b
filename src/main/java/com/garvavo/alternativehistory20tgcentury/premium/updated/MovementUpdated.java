/*
 * Map movement callbacks: implementers draw one movement as a flagpole, a spear and a movement
 * line passed together, and remove flagpoles or spears separately by their id on the map. Flagpole
 * removal also takes a MilitaryActionType, while spear removal needs only the MovementType and id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.FlagpoleOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpearOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;

public interface MovementUpdated {

    void displayMovement(FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap, MovementLineOnMap movementLineOnMap);

    // deletion of army on map
    void deleteFlagpole(MovementType movementType, MilitaryActionType militaryActionType, int idOnMap);

    void deleteSpear(MovementType movementType, int idOnMap);

}
