/*
 * Enumerates NO_LAW and six numbered military production law steps, plus a lookup that maps a name
 * to its constant or null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum LawMilitaryType {

    NO_LAW,
    IMPROVED_MILITARY_PRODUCTION_ONE,
    IMPROVED_MILITARY_PRODUCTION_TWO,
    IMPROVED_MILITARY_PRODUCTION_THREE,
    IMPROVED_MILITARY_PRODUCTION_FOUR,
    IMPROVED_MILITARY_PRODUCTION_FIVE,
    IMPROVED_MILITARY_PRODUCTION_SIX;

    public static LawMilitaryType fromString(String typeName) {
        try {
            // "IMPROVED_MILITARY_PRODUCTION_TWO" yields that constant, while a misspelt or
            // lower-case name yields null instead of an exception.
            return LawMilitaryType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
