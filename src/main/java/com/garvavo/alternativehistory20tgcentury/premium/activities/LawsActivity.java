/*
 * Builds a two-tab laws screen on the shared tab-host layout, with military and economic law
 * fragments over a semi-transparent background image inset by 10 dp. The starting tab comes from
 * the "tabId" intent extra, and tab alpha is refreshed on creation and on every tab change. An
 * info button raises a laws info event through GameEngineController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTabHost;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.LawsEconomicFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.LawsMilitaryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

public class LawsActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen on GameEngineController's activity stack right after the base
        // setup, before the layout is inflated.
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        backgroundView.setAlpha(0.8f);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_END);
        int margin = DisplayMetricsHelper.dpToPx(10);
        // The cast holds only while the background view's parent in activity_fragment_tab_host is
        // a ConstraintLayout; any other parent type throws ClassCastException here.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        backgroundView.setImageResource(R.drawable.ic_law_background);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        createTab(mTabHost, R.drawable.ic_main_recruting, LawsMilitaryFragment.class, getString(R.string.population_title_military));
        createTab(mTabHost, R.drawable.ic_tab_statistics_money_selected, LawsEconomicFragment.class, getString(R.string.tabhost_tab_title_economic_laws));
        // A missing extra selects tab 0, the military tab; 1 selects the economic tab, following
        // the createTab order above.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // Called once for the initial tab and again from the listener on every change, so the
        // alpha always follows the current tab.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(s -> updateTabAlpha(2));
        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.info_laws).gravity().get());
            }
        });
    }
}
