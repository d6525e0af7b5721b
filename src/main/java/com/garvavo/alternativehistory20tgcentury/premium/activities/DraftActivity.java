/*
 * A tab screen with four army-building fragments: peasants, mercenaries, drill and build. It opens
 * on the tab given by the "tabId" extra. Each tab change refreshes tab alpha, sets the static
 * isClicked flag, which is cleared 500 ms later, and approves the current interactive step when
 * that step is non-zero. The info button either shows a combined info message or, during an
 * interactive step, approves the step and hands the activity's container to InteractiveController
 * again.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftMercenariesFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftPeasantsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

public class DraftActivity extends BaseTabActivity  {

    /**
     * Static, so it is shared by all instances. It is set on each tab change and cleared by
     * itemDelayReset.
     */
    public static boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_draft);

        Glide.with(this)
                .load(R.drawable.ic_staff_background)
                .into(backgroundView);

        // The tab bar height is assigned twice, first from the margin_50_dp dimension and then
        // from dpToPx(50). The later assignment is the one that stays.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) findViewById(android.R.id.tabs).getLayoutParams();
        float tabsHeight = GameEngineController.getContext().getResources().getDimension(R.dimen.margin_50_dp);
        params.height = (int) tabsHeight;

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        params =
                (LinearLayout.LayoutParams) findViewById(android.R.id.tabs).getLayoutParams();
        params.height = DisplayMetricsHelper.dpToPx(50);

        // Tab order sets the indices 0 to 3 that the "tabId" extra refers to. The 4 passed to
        // updateTabAlpha matches this tab count.
        createTab(mTabHost, R.drawable.ic_tab_draft_peasants_selected, DraftPeasantsFragment.class, getString(R.string.population_title_peasants));
        createTab(mTabHost, R.drawable.ic_tab_draft_mercenaries_selected, DraftMercenariesFragment.class, getString(R.string.tabhost_tab_title_mercenaries));
        createTab(mTabHost, R.drawable.ic_tab_staff_orders, DraftDrillFragment.class, getString(R.string.tabhost_tab_title_drill));
        createTab(mTabHost, R.drawable.ic_tab_draft_build_selected, DraftBuildFragment.class, "DraftBuild");


        // The default of 0 opens the peasants tab. TabHost ignores an index that is negative or
        // not below the tab count.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        updateTabAlpha(4);

        mTabHost.setOnTabChangedListener(tabId1 -> {
            updateTabAlpha(4);
            isClicked = true;

            // While an interactive step is non-zero, switching tabs counts as approving that step.
            if (InteractiveController.getInstance().getStep() != 0) {
                InteractiveController.getInstance().approveAction();
            }
            itemDelayReset();
        });

        ImageView info = findViewById(R.id.infoMainButton);
        info.setVisibility(View.VISIBLE);

        info.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // At step 0 it shows the army-building and draft texts joined by a blank line.
                // Otherwise it approves the step and reloads InteractiveController on the activity
                // container.
                if (InteractiveController.getInstance().getStep() == 0) {
                    BundleUtil bundle = new BundleUtil()
                            .mes(getString(R.string.info_army_building) + "\n\n" + getString(R.string.info_draft)).gravity();
                    GameEngineController.onEvent(EventType.BASE_INFO, bundle.get());
                } else {
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded((ViewGroup) findViewById(R.id.activity_container));
                }
            }
        });

        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }


    /**
     * Each call posts its own reset, and nothing cancels an earlier one. With changes at 0 ms and
     * 300 ms, the flag is cleared at 500 ms, when the second change is only 200 ms old.
     */
    public static void itemDelayReset() {
        TimerController.postDelayed(() -> isClicked = false, 500);
    }

    public void tabDelayedReset() {
        // The tab widget is disabled, and a task posted to run 500 ms later enables it again.
        setTabsEnabled(false);
        TimerController.postDelayed(() -> setTabsEnabled(true), 500);
    }

    private void setTabsEnabled(boolean enabled) {
        // TabWidget passes the enabled state to each of its tab views.
        mTabHost.getTabWidget().setEnabled(enabled);
    }
}
