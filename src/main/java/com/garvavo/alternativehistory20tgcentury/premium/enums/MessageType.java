/*
 * Enumerates the kinds of message, whose name prefixes group them into trade, nonaggression, war,
 * warning and disaster families. A lookup maps a name string to its constant. Because the lookup
 * goes by name, renaming a constant makes its old name resolve to null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MessageType {
    TRADE_OFFER,
    TRADE_AGREEMENT,
    TRADE_AGREEMENT_APPROVE,
    TRADE_AGREEMENT_DENY,
    HELP_GOLD,
    HELP_RESOURCES,
    MEETING_NEW,
    MEETING_RESULT,
    EPIDEMY,
    RULERS_DAY,
    WARNING_FOOD,
    WARNING_TAXES,
    WARNING_RATING,
    COLONIZATION_SUCCESS,
    COLONIZATION_FAIL,
    MISSIONARY_WORK,
    ROB_RESOURCES,
    INSURRECTION,
    DEFENSIVE_ALLIANCE,
    RESEARCH_CONTRACT,
    CARAVAN_ATTACK,
    IDEOLOGY_CAMPAIGN,
    WARNING_LOW_RELATIONS,
    DESERTION,
    SABOTEURS_FAILED,
    SABOTEURS_SUCCEED,
    SPIES_FAILED,
    SPIES_SUCCEED,
    HELP_FROM_BOT,
    ATTACK,
    HELP_WAR,
    BUY_WAR,
    NONAGGRESSION_OFFER,
    NONAGGRESSION_APPROVE,
    NONAGGRESSION_DENY,
    NONAGGRESSION_CANCEL_TERM,
    NONAGGRESSION_CANCEL_RELATION,
    RIOT,
    SEPARATISM,
    WAR_LOSE,
    WAR_LOSE_DEFENCE,
    WAR_LOSE_PLUNDER,
    WAR_WIN,
    WAR_WIN_DEFENCE,
    VOLUNTEERS,
    MILITARY_INFO,
    WAR_ALREADY_ANNEXED,
    ALLIED_ARMY,
    ALLIED_ARMIES_DONE,
    DISASTER_FLOODS,
    DISASTER_DROUGHT,
    DISASTER_EARTHQUAKES,
    DISASTER_TSUNAMI,
    DISASTER_VOLCANIC_ERUPTIONS,
    DISASTER_RADIOACTIVE_INFECTION,
    DISASTER_FOREST_FIRES;

    public static MessageType fromString(String typeName) {
        try {
            // Names must match exactly, so "WAR_WIN" yields WAR_WIN, while "war_win" or " WAR_WIN"
            // throws IllegalArgumentException and becomes null. A null typeName is not caught and
            // throws NullPointerException.
            return MessageType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
