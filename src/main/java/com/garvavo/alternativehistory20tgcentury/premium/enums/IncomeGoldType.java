/*
 * Names twelve kinds of gold income as plain constants, with no parser.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum IncomeGoldType {
    GOLD_FOR_MINE,
    BONUS,
    TRIBUTE,
    SHOP,
    ARMY,
    DIPLOMACY,
    PIRATE,
    BANDITS,
    OFFICER,
    RESEARCH,
    CLOUD_SAVE_FAILED,
    MEETING_CANCEL
}
