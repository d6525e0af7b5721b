/*
 * Builds the army staff screen: the activity joins the engine's activity stack, inflates the
 * shared tab-host layout and adds the party, officers and drill tabs in a fixed order. The intent
 * extra tabId picks the opening tab. updateTabAlpha(3) runs once at start and again on every tab
 * change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;

/**
 * Army command staff screen (main menu "Army") with three tabs: parties, officers and drill.
 */
public class StaffActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // setup must come before any createTab, because the tabs need the fragment manager and the
        // tabcontent container it is given here.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Officers are tab 1, the tab BaseActivity.onResourceClicked opens here, and drill is tab
        // 2, as HighlightController's TAB_DRAFT_DRILL expects on this screen.
        createTab(mTabHost, R.drawable.ic_main_party, PartyFragment.class, "StaffParty");
        createTab(mTabHost, R.drawable.ic_main_command, OfficersFragment.class, "StaffOfficers");
        createTab(mTabHost, R.drawable.ic_tab_staff_orders, DraftDrillFragment.class, "StaffDrill");

        // tabId defaults to 0, which opens the party tab; TabHost ignores an index outside 0..2
        // and keeps the current tab.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // The 3 must match the number of createTab calls above; adding a tab means raising it here
        // and in the listener below.
        updateTabAlpha(3);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(3));
    }
}
