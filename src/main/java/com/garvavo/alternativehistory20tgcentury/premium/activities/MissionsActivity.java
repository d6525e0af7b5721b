/*
 * Shows the missions screen with three tabs (tasks, research, achievements) and opens it on the
 * tab index given by the "tabId" extra, which defaults to 0. It loads the population background,
 * hides the missions button and sets the tab strip height from a dimension resource. The tab
 * alphas are reapplied at start and after every tab change, then the pending interactive action is
 * approved and the temporary highlight type is cleared.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionAchievementsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionsFragment;

public class MissionsActivity extends BaseTabActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);

        setContentView(R.layout.activity_fragment_tab_host);


        Glide.with(this)
                .load(R.drawable.ic_population_background)
                .into(backgroundView);
        hideMissionsButton();
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) findViewById(android.R.id.tabs).getLayoutParams();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        params1.height =  (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_50_dp);

        createTab(mTabHost, R.drawable.ic_tab_missions, MissionsFragment.class,  "Tasks");
        createTab(mTabHost,  R.drawable.ic_tab_production_research_selected, MissionResearchFragment.class,  getString(R.string.menu_title_research));
        createTab(mTabHost, R.drawable.ic_tab_achievement, MissionAchievementsFragment.class, getString(R.string.achievements_titile));

        int tabId = getIntent().getIntExtra("tabId", 0);
        // TabHost ignores an index outside the created tabs, leaving the first tab selected.
        mTabHost.setCurrentTab(tabId);
        // The 3 is the number of tabs created above; it must change if tabs are added or removed.
        updateTabAlpha(3);

        mTabHost.setOnTabChangedListener(x -> updateTabAlpha(3));

        InteractiveController.getInstance().approveAction();
        HighlightController.getInstance().setHighlightTypeTempNull();
    }

}
