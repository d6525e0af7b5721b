/*
 * Lists army building types; fromString maps an exact constant name to its value, or returns null
 * for an unknown name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ArmyBuildType {
    STABLE,
    BARRACKS,
    FORGE,
    WORKSHOP,
    SHIPYARD,
    AERODROME;

    public static ArmyBuildType fromString(String value) {
        try {
            return ArmyBuildType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
