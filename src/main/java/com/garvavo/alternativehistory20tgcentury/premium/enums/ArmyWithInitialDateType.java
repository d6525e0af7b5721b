/*
 * Lists army sources and buildings tied to an initial date.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ArmyWithInitialDateType {
    PEASANTS_SPEARMAN,
    PEASANTS_HORSEMAN,
    MERCENARIES_SPEARMAN,
    MERCENARIES_HORSEMAN,
    STABLE,
    AERODROME,
    NEW_ERA;
}
