/*
 * Enumerates five meeting kinds, with a lookup that returns null for any name not declared here.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MeetingsType {

    EMBARGO_ARMY_BUILD,
    NO_WARS,
    PRODUCTION_RESTRICTED,
    NO_ANNEXATIONS,
    EMBARGO_MUNITION_TRADE;

    public static MeetingsType fromString(String typeName) {
        try {
            // Matching is exact, so "NO_WARS" works but "no_wars" gives null.
            return MeetingsType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
