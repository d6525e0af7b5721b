/*
 * Enumerates six military building kinds, with a lookup from name to constant or null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MilitaryBuildingType {
    SHIELD,
    HELMET,
    SHIP,
    BOW,
    SPEAR,
    SWORD;

    public static MilitaryBuildingType fromString(String typeName) {
        try {
            // Only exact constant names such as "SWORD" match, and any other name gives null.
            return MilitaryBuildingType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
