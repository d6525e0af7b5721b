/*
 * Lists campaign item categories, starting with ALL.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum CampaignItemType {
    ALL,
    ARMY,
    AGENTS,
    ENEMY_ARMIES,
    COLONIZERS,
    AMBASSADORS;
    
}
