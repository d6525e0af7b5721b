/*
 * Builds the statistics screen on the shared tab-host layout, with money, population, production,
 * trade and winner tabs in that order. The activity joins the engine's activity stack first. The
 * intent extra tabId chooses which of the five tabs opens, and updateTabAlpha(5) is applied at
 * start and after each tab change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsMoneyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsPopulationFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsTradeFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsWinnerFragment;

/**
 * Statistics screen with five tabs: money, population, production, trade and winner.
 */
public class StatisticsActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host has to be set up with the fragment manager and the tabcontent container before
        // the first createTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // The tab index follows the order of these calls, so a caller passing tabId 3 lands on
        // trade and 4 on winner.
        createTab(mTabHost, R.drawable.ic_tab_statistics_money_selected, StatisticsMoneyFragment.class, "StatisticsMoney");
        createTab(mTabHost, R.drawable.ic_statistics_population_normal, StatisticsPopulationFragment.class, "StatisticsPopulation");
        createTab(mTabHost, R.drawable.ic_menu_production, StatisticsProductionFragment.class, "StatisticsProduction");
        createTab(mTabHost, R.drawable.ic_main_trade, StatisticsTradeFragment.class, "StatisticsTrade");
        createTab(mTabHost, R.drawable.ic_tab_achievement, StatisticsWinnerFragment.class, "StatisticsWinner");

        // Without the extra the money tab opens; an index outside 0..4 is ignored by TabHost and
        // leaves the current tab shown.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // The count passed here must equal the five tabs created above and is repeated in the
        // change listener.
        updateTabAlpha(5);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(5));
    }
}
