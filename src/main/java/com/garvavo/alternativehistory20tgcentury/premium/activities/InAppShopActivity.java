/*
 * A four-tab shop with money, gems, premium and sale fragments. It opens on the tab given by the
 * "tabId" extra, which defaults to the money tab. updateTabAlpha is applied at start and again on
 * every tab change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopGemsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopMoneyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopPremiumFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopSellFragment;

public class InAppShopActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_in_app_shop);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Creation order sets the tab indices 0 to 3 that "tabId" refers to. Adding or reordering
        // tabs changes which tab an index opens.
        createTab(mTabHost, R.drawable.ic_tab_statistics_money_selected, InAppShopMoneyFragment.class, getString(R.string.in_app_shop_tab_title_money));
        createTab(mTabHost, R.drawable.ic_tab_shop_gems_selected, InAppShopGemsFragment.class, getString(R.string.gems));
        createTab(mTabHost, R.drawable.ic_tab_shop_pack_selected, InAppShopPremiumFragment.class, getString(R.string.in_app_shop_tab_title_premium));
        createTab(mTabHost, R.drawable.ic_tab_shop_sale_selected, InAppShopSellFragment.class, getString(R.string.sell_out_title));

        int tabId = getIntent().getIntExtra("tabId", 0);
        // TabHost ignores an index that is negative or not below the tab count, so the screen then
        // stays on the default first tab.
        mTabHost.setCurrentTab(tabId);
        // The 4 must match the number of tabs created above.
        updateTabAlpha(4);

        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(4));
    }
}
