/*
 * Registers on the engine's activity stack, builds the manage and votes tabs, opens the tab named
 * by the "tabId" extra and refreshes the tab alpha at start and after every tab change. Fragments
 * set the toolbar title through changeTitle.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MeetingsManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MeetingsVotesFragment;

/**
 * International meetings screen with two tabs, manage first and votes second; each tab sets the
 * screen title.
 */
public class MeetingsActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and content container before createTab
        // can add tabs to it.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Manage is tab 0, as HighlightController's TAB_MEETING_OFFER expects.
        createTab(mTabHost, R.drawable.ic_main_meeting, MeetingsManageFragment.class, "MeetingsManage");
        createTab(mTabHost, R.drawable.ic_info_votes, MeetingsVotesFragment.class, "MeetingsVotes");

        // Without a "tabId" extra tab 0, manage, opens; the index goes to setCurrentTab as it
        // stands.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // 2 is the tab count created above; the alpha is refreshed now for the starting tab and
        // again on every change.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }

    /**
     * Takes a string resource id, which setTitle resolves to text.
     */
    public void changeTitle(@StringRes int title) {
        setTitle(title);
    }
}
