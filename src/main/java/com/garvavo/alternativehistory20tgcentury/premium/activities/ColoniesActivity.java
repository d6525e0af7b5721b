/*
 * Tabbed colonies screen with two tabs, the player's colonies and all colonies; it opens on the
 * tab index given by the "tabId" extra (0 by default) and updates the tab dimming on every change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTabHost;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ColoniesMapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ColoniesPlayerFragment;

public class ColoniesActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto the controller's activity stack before any content is set.
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before createTab, because adding tabs needs the host's fragment manager
        // and content container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        createTab(mTabHost, R.drawable.ic_tab_colonies_done, ColoniesPlayerFragment.class, "player-colonies");
        createTab(mTabHost, R.drawable.ic_tab_colonies_free, ColoniesMapFragment.class, "all-colonies");
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // The count 2 matches the two tabs created above.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }

}
