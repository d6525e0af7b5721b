/*
 * Registers on the engine's activity stack, builds four tabs, selects the one in the "tabId" extra
 * and refreshes tab alpha. Every later tab change also tells InteractiveController to approve the
 * current action.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionMilitaryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionStorageFragment;

/**
 * Production screen with four tabs: military, domestic, fossil and storage.
 */
public class ProductionActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up before createTab adds the four tabs.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // The order matches HighlightController's TAB_PRODUCTION_* indices 0 to 3.
        createTab(mTabHost, R.drawable.ic_in_sell_military, ProductionMilitaryFragment.class, "ProductionMilitary");
        createTab(mTabHost, R.drawable.ic_in_sell_domestic, ProductionDomesticFragment.class, "ProductionDomestic");
        createTab(mTabHost, R.drawable.ic_in_sell_fossil, ProductionFossilFragment.class, "ProductionFossil");
        createTab(mTabHost, R.drawable.ic_storage_resources, ProductionStorageFragment.class, "ProductionStorage");

        // Callers pick a tab by index, e.g. 3 opens storage; without the extra the military tab
        // shows.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // 4 matches the tab count; the tab is selected before the listener is attached, so opening
        // on a given tabId approves no action.
        updateTabAlpha(4);

        // The tutorial switches to the domestic tab itself and moves on with that tab change.
        mTabHost.setOnTabChangedListener(tabId1 -> {
            updateTabAlpha(4);
            // Runs on every tab change, not only on a switch to domestic; whether that change
            // advances anything is decided in InteractiveController.
            InteractiveController.getInstance().approveAction();
        });
    }
}
