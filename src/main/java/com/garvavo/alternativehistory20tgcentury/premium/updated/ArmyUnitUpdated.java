package com.garvavo.alternativehistory20tgcentury.premium.updated;

/**
 * Callback fired whenever army units change, for both player and npc countries.
 */
public interface ArmyUnitUpdated {
    // new unit was added, unit arrived, player / npc
    void armyUnitUpdated();
}
