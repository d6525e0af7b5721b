/*
 * Enumerates economic law choices, NO_LAW among them, with a null-returning lookup by name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum LawEconomicType {
    NO_LAW,
    IMPROVED_EXPORT,
    IMPROVED_PRODUCTION,
    IMPROVED_IMPORT,
    IMPROVED_DIPLOMACY,
    IMPROVED_BUILDING,
    IMPROVED_GOODS_PRODUCTION;

    public static LawEconomicType fromString(String typeName) {
        try {
            // Only IllegalArgumentException is caught, so a null typeName still ends in
            // NullPointerException from valueOf.
            return LawEconomicType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
