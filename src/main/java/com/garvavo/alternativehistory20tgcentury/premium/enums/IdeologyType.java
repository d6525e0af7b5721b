/*
 * Lists six ideologies and parses a name into one, returning null when no constant matches
 * exactly.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum IdeologyType {
    ANARCHISM,
    CONSERVATISM,
    SOCIALISM,
    CAPITALISM,
    NATIONALISM,
    LIBERALISM;

    public static IdeologyType fromString(String type) {
        try {
            return IdeologyType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
