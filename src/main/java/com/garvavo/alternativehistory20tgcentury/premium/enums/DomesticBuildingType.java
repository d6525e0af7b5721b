/*
 * Lists twelve domestic resources and maps a name to its constant.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

/**
 * Contains resources from domestic buildings
 */
public enum DomesticBuildingType {
    SALT,
    CLOTHES,
    HATS,
    FUR,
    BREAD,
    MEAT,
    WHEAT,
    HORSES,
    COWS,
    INCENSE,
    SHEEP,
    FLOUR;


    /**
     * Returns null when no constant matches the name exactly; valueOf is case-sensitive, and a
     * null name throws NullPointerException.
     */
    public static DomesticBuildingType fromString(String type) {
        try {
            return DomesticBuildingType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
