/*
 * Registers on the engine's activity stack, builds the statistics and draft tabs, opens the tab
 * given by the "tabId" extra, 0 when absent, and refreshes the tab alpha at start and after every
 * change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PopulationDraftFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PopulationStatisticsFragment;

/**
 * Population screen with two tabs, statistics first and draft second.
 */
public class PopulationActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and content container before createTab
        // adds the tabs.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Draft is tab 1, as HighlightController's TAB_POPULATION_DRAFT expects.
        createTab(mTabHost, R.drawable.ic_main_population, PopulationStatisticsFragment.class, "PopulationStatistics");
        createTab(mTabHost, R.drawable.ic_main_recruting, PopulationDraftFragment.class, "PopulationDraft");

        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // 2 is the number of tabs created above and must change with it if a tab is added or
        // removed.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }
}
