/*
 * Enumerates the kinds of info message, with a lookup that turns a name string into a constant or
 * null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum InfoMessageType {
    ALLIANCE_SUCCESS,
    ALLIANCE_FAIL_POWER,
    ALLIANCE_FAIL_RELATIONS,
    ALLIANCE_BROKEN,
    RESEARCH_BROKEN,
    MISSIONARY_SUCCESS,
    MISSIONARY_FAIL,
    STATE_REQUEST_HELP,
    ALLIES_DONE_DUTY,
    MERCENARIES_DONE,
    INSURRECTION_SUCCESS,
    INSURRECTION_FAIL,
    CARAVAN_ATTACK_ROBBERS,
    IDEOLOGY_CAMPAIGN_SUCCESS,
    IDEOLOGY_CAMPAIGN_FAIL;

    public static InfoMessageType fromString(String typeName) {
        try {
            // valueOf needs the exact, case-sensitive constant name, so "ALLIANCE_BROKEN" matches
            // while "alliance_broken" throws and becomes null below.
            return InfoMessageType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
