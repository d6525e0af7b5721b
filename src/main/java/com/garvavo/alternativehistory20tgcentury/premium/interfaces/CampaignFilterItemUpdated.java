package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.CampaignItemType;

/**
 * Implement in fragment fragment for updates campaign filter item
 */
public interface CampaignFilterItemUpdated {

    void campaignItemChanged(CampaignItemType type);
}
