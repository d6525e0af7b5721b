/*
 * Lists army unit types and parses their names the same way ArmyBuildType does.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ArmyUnitType {
    SWORDSMAN,
    SPEARMAN,
    ARCHER,
    HORSEMAN,
    SIEGE_WEAPON,
    WARSHIP;

    public static ArmyUnitType fromString(String value) {
        try {
            return ArmyUnitType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns a new array on each call holding the four land types, without SIEGE_WEAPON and
     * WARSHIP.
     */
    public static ArmyUnitType[] land() {
        return new ArmyUnitType[]{SWORDSMAN, SPEARMAN, ARCHER, HORSEMAN};
    }
}
