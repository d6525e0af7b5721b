/*
 * Lists epidemic kinds and parses names; an unmatched name yields null rather than UNKNOWN.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum EpidemyType {
    UNKNOWN,
    CAMP_FEVER,
    PLAGUE,
    TUBERCULOSIS,
    MALARIA;

    public static EpidemyType fromString(String type) {
        try {
            return EpidemyType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
