/*
 * Builds the trade screen on the shared tab-host layout with a sell tab and a buy tab. The intent
 * extra tabId chooses the opening tab. updateTabAlpha(2) is applied at start and on every tab
 * change. changeTitle lets the hosted fragments set the activity title from a string resource.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.TradeBuyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.TradeSellFragment;

/**
 * Trade screen with two tabs, sell first and buy second; each tab sets the screen title.
 */
public class TradeActivity extends BaseTabActivity {

    /**
     * Implemented by the fragment that opens a trade deal for a chosen country.
     */
    public interface TradeActivitySetCountry {
        /**
         * countryId identifies the country the deal is opened with.
         */
        void setTradeCountry(int countryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and content container before tabs are
        // added.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Sell comes first: the tutorial's trade steps run on the tab shown at opening, and only
        // the sell tab moves the tutorial on.
        createTab(mTabHost, R.drawable.ic_statistics_coin, TradeSellFragment.class, "TradeSell");
        createTab(mTabHost, R.drawable.ic_trade_market, TradeBuyFragment.class, "TradeBuy");

        // tabId 0 opens sell and 1 opens buy; an index outside that range is ignored by TabHost.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // 2 is the number of tabs created above and must change with them.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));
    }

    /**
     * Called by the tab fragments so that each can set the screen title from a string resource.
     */
    public void changeTitle(@StringRes int title) {
        setTitle(title);
    }
}
