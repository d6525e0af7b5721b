/*
 * Lists four epidemic measures and parses a name into one, giving null for an unmatched name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum EpidemyMeasureType {
    RELOCATION,
    ISOLATION,
    DOCTORS,
    HELP;

    public static EpidemyMeasureType fromString(String type) {
        try {
            return EpidemyMeasureType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
