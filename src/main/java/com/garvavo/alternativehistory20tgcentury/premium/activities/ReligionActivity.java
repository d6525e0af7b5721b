/*
 * Registers on the engine's activity stack, builds the manage and missionary tabs, selects the
 * "tabId" extra, 0 and so manage when absent, and refreshes tab alpha at start and after every tab
 * change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionMissionaryFragment;

/**
 * Religion screen with two tabs, manage first and missionaries second ("tabId" 1).
 */
public class ReligionActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up before createTab adds tabs to it.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_main_religion, ReligionManageFragment.class, "ReligionManage");
        createTab(mTabHost, R.drawable.ic_menu_missionary_work, ReligionMissionaryFragment.class, "ReligionMissionary");

        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // 2 is the tab count created above and must follow it if tabs change.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }
}
