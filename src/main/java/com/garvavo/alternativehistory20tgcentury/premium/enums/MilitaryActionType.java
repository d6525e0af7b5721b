/*
 * Enumerates military and related action kinds, some in paired forms with RETURN, BOT or
 * COLONIZATION stages, plus a lookup from name to constant that yields null for unknown names.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MilitaryActionType {
    ESPIONAGE,
    SABOTEUR,
    INVASION,
    INVASION_BOT,
    RETURN,
    DEFENCE,
    DIPLOMACY_ASSET,
    TRADE_ASSET,
    DEFENSIVE_ALLIANCE,
    CARAVAN,
    PARLEY_CARAVAN,
    ESPIONAGE_RETURN,
    SABOTEUR_RETURN,
    COLONIZATION_PREPARATION,
    COLONIZATION_ACCELERATE,
    COLONIZATION_ON_WAY,
    COLONIZATION_EXPLORATION,
    MERCENARIES,
    MISSIONARY_WORK,
    INSURRECTION,
    ROBBERY_CARAVAN,
    IDEOLOGY_CAMPAIGN,
    HELP_CARAVAN,
    ALLIED_ARMY,
    ALLIED_ARMY_CAME,
    ALLIED_ARMY_RETURN,
    ALLIED_ARMY_BOT,
    ALLIED_ARMY_CAME_BOT,
    ALLIED_ARMY_RETURN_BOT,
    TRADE_ACTIVITY,
    RELIGION_ACTIVITY,
    IDEOLOGY_ACTIVITY,
    DIPLOMACY_ACTIVITY,
    MEETING_DIALOG,
    MEETING_ALL_ANNEX,
    MEETING_ALL_WAR;

    public static MilitaryActionType fromString(String typeName) {
        try {
            // The match is exact and case-sensitive, so "ALLIED_ARMY_BOT" maps to its constant and
            // "ALLIED_ARMY_BOTS" to null. A null argument still throws NullPointerException, since
            // only IllegalArgumentException is caught.
            return MilitaryActionType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
