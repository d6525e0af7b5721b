/*
 * A two-tab screen with the player's ideology first and the other countries' ideologies second. It
 * opens on the tab given by the "tabId" extra, which defaults to the player tab.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.CountriesIdeologyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PlayerIdeologyFragment;

public class IdeologyActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_ideology);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_tab_ideology, PlayerIdeologyFragment.class, "PlayerIdeologyFragment");
        createTab(mTabHost, R.drawable.ic_tab_diplomacy_manage_selected, CountriesIdeologyFragment.class, "CountriesIdeologyFragment");

        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // The 2 matches the tab count, and the same call is made again on every tab change so the
        // tabs follow the selection.
        updateTabAlpha(2);

        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }
}
