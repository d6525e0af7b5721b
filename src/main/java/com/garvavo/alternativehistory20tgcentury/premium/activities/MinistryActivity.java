/*
 * Builds a tabbed screen for one ministry, chosen by the "ministriesType" intent extra, and
 * onCreate switches on that ministry to decide which tabs to create and how many. The info button
 * sends a BASE_INFO event carrying infoBundle, and updateInfoTitle refills that bundle each time
 * the selected tab changes. Statistic updates and build-dialog callbacks are passed to the
 * fragment found under the current tab's tag, so they only reach it while its tab is showing. All
 * of these rely on onCreate having already set mTabHost, and updateInfoTitle also needs
 * infoBundle.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DiplomacyHelpFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DiplomacyManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryStatisticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildCancelClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildDismissClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;

public class MinistryActivity extends BaseTabActivity implements MinistriesController.MinistryStatisticsUpdated, BuildDismissClicked, BuildCancelClicked, BuildInstantClicked, BuildClicked {

    /**
     * Parsed from the intent extra in onCreate; it picks the tab layout, the title and the info
     * text.
     */
    private MinistriesType.Ministries ministry;
    private String ministryTitle;
    /**
     * Stays empty when the Intent has no extras; it is also stored in the back-stack entry built
     * by addToBackStack.
     */
    private String type = "";
    /**
     * Holds the "message", "messageInt" and "gravityMes" values for the info button.
     * updateInfoTitle only adds keys, so a "messageInt" set on one tab is still present after
     * switching to a tab that matches no branch.
     */
    private Bundle infoBundle;
    /**
     * Becomes true when the "mission" key is present, whatever its value; setMission can change it
     * later.
     */
    private boolean isMission;

    private static final String statisticTag = "statistic";
    private static final String productionTag = "production";
    /**
     * Number of tabs created in onCreate, passed to updateTabAlpha. For example, POLICE adds 3 and
     * HOUSE_COMMUNAL adds 1, while the default branch creates one tab but leaves this at 0.
     */
    private Integer tabs;

    /**
     * Returns the ministry only while the tab at index 0 is selected, otherwise null, so callers
     * must handle null. For HOUSE_COMMUNAL, index 0 is the production tab.
     */
    public MinistriesType.Ministries getMinistry() {
        if (mTabHost.getCurrentTab() == 0) {
            return ministry;
        }
        return null;
    }

    public boolean isMission() {
        return isMission;
    }

    public void setMission(boolean mission) {
        isMission = mission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);

        setContentView(R.layout.activity_fragment_tab_host);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = getIntent().getExtras().getString("ministriesType", "");
            // Only the presence of the key is checked, not its value.
            if (bundle.containsKey("mission")) {
                isMission = true;
            }

        } else {
            // Gives the first tab's createTab call a non-null argument bundle even when the Intent
            // has no extras.
            bundle = new Bundle();
        }

        // Must run after type is read, because the back-stack entry copies type.
        addToBackStack();

        // If the Intent lacks "ministriesType", type is "" and Ministries.valueOf throws
        // IllegalArgumentException.
        ministry = Ministries.valueOf(type);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        ministryTitle = getString(MinistryResourcesFactory.getDepartmentRes(ministry, false));

        ImageView infoMainButton = (ImageView) findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        // The lambda reads infoBundle when clicked, so it sends whatever updateInfoTitle last
        // wrote, not the bundle as it was here.
        infoMainButton.setOnClickListener(view ->
                GameEngineController.onEvent(EventType.BASE_INFO, infoBundle));

        tabs = 0;
        // Most branches open with the ministry's own MinistryFragment, using the Intent's bundle.
        // The MainMenuItemType.valueOf lookup needs a MainMenuItemType constant with the same name
        // as the ministry.
        switch (ministry) {
            case ENVIRONMENT:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                // A fresh bundle gives the disasters tab the DISASTERS type; reusing the Intent
                // bundle would give it ENVIRONMENT again.
                bundle = new Bundle();
                bundle.putString("ministriesType", Ministries.DISASTERS.name());
                createTab(mTabHost,
                        R.drawable.ic_tab_cataclysm,
                        MinistryFragment.class,
                        Ministries.DISASTERS.name(),
                        bundle);
                tabs = tabs + 2;
                break;
            case CULTURE:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                createTab(mTabHost,
                        R.drawable.ic_main_party,
                        PartyFragment.class,
                        getString(R.string.in_app_shop_tab_title_events));
                tabs = tabs + 2;
                break;
            case DEFENCE:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.OFFICERS),
                        OfficersFragment.class,
                        getString(R.string.main_menu_title_officers));

                tabs = tabs + 2;
                break;
            case SCIENCE:
            case EDUCATION:
            case HEALTH:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                // The production tab gets the same bundle as the first tab, so both see the same
                // "ministriesType".
                createTab(mTabHost,
                        R.drawable.ic_tab_draft_build_selected,
                        MinistryProductionFragment.class,
                        productionTag,
                        bundle);

                tabs = tabs + 2;
                break;
            case POLICE:
            case SPORT:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                createTab(mTabHost,
                        R.drawable.ic_tab_draft_build_selected,
                        MinistryProductionFragment.class,
                        productionTag,
                        bundle);

                createTab(mTabHost,
                        R.drawable.ic_main_statistics,
                        MinistryStatisticFragment.class,
                        statisticTag,
                        bundle);

                tabs = tabs + 3;
                break;
            case FOREIGN:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);

                createTab(mTabHost,
                        R.drawable.ic_tab_diplomacy_manage_selected,
                        DiplomacyManageFragment.class,
                        getString(R.string.tabhost_tab_title_manage_diplomacy));

                createTab(mTabHost,
                        R.drawable.ic_tab_diplomacy_help_selected,
                        DiplomacyHelpFragment.class,
                        getString(R.string.tabhost_tab_title_help_diplomacy));

                tabs = tabs + 3;
                // Only the FOREIGN ministry swaps the background, loading the diplomacy image into
                // backgroundView.
                Glide.with(this)
                        .load(R.drawable.ic_diplomacy_background)
                        .into(backgroundView);
                break;
            case HOUSE_COMMUNAL:
                createTab(mTabHost,
                        R.drawable.ic_tab_draft_build_selected,
                        MinistryProductionFragment.class,
                        productionTag,
                        bundle);
                tabs = tabs + 1;
                // With a single production tab, the tab strip is hidden.
                findViewById(android.R.id.tabs).setVisibility(View.GONE);
                break;
            // Creates only the ministry tab; tabs stays 0 here.
            default:
                createTab(mTabHost,
                        IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())),
                        MinistryFragment.class,
                        ministryTitle,
                        bundle);
        }

        // Created before the listener is set and before the first updateInfoTitle call, since both
        // write into it.
        infoBundle = new Bundle();

        mTabHost.setOnTabChangedListener(this::updateInfoTitle);
        // Fills infoBundle for the tab shown at start. The listener set just above is not called
        // for that tab here, so without this call infoBundle would stay empty until the first
        // switch.
        updateInfoTitle(mTabHost.getCurrentTabTag());
    }

    /**
     * Registers this screen with the engine's stack, carrying the ministry type and
     * FLAG_ACTIVITY_NO_HISTORY.
     */
    private void addToBackStack() {
        StackElement element = new StackElement(MinistryActivity.class);
        element.setMinistryType(type);
        element.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        GameEngineController.addActivity(element);
    }

    private void updateInfoTitle(String tabTag) {
        // A null tag means no tab is current, so nothing is updated.
        if (tabTag == null) {
            return;
        }

        // On every tab switch, this resets the tab alphas, approves the pending interactive action
        // and resets DraftActivity's item delay, even for SPORT.
        updateTabAlpha(tabs);
        InteractiveController.getInstance().approveAction();
        DraftActivity.itemDelayReset();
        // SPORT hides the info button and returns before writing anything to infoBundle.
        if (ministry == Ministries.SPORT) {
            findViewById(R.id.infoMainButton).setVisibility(View.GONE);
            return;
        }
        // The base message is always the ministry's info string. A tab whose tag matches one of
        // the strings below also gets a specific "messageInt".
        infoBundle.putString("message", MinistryResourcesFactory.getInfoString(ministry));
        if (tabTag.equals(getString(R.string.main_menu_title_officers))) {
            infoBundle.putInt("messageInt", R.string.info_officers);

        } else if (tabTag.equals(getString(R.string.tabhost_tab_title_help_diplomacy))) {
            infoBundle.putInt("messageInt", R.string.diplomacy_help_info_message);
        } else if (tabTag.equals(getString(R.string.in_app_shop_tab_title_events))) {
            infoBundle.putInt("messageInt", R.string.party_info);
        } else if (tabTag.equals(getString(R.string.tabhost_tab_title_manage_diplomacy))) {
            infoBundle.putInt("messageInt", R.string.info_diplomacy);
        }
        infoBundle.putInt("gravityMes", Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void statisticUpdated(Ministries ministries) {
        // Guards against an update arriving before onCreate has set up the tab host.
        if (mTabHost == null) return;

        String currentTab = mTabHost.getCurrentTabTag();

        // Only the fragment of the visible tab is notified, and only if it implements the
        // statistics callback.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);

        if (fragment instanceof MinistriesController.MinistryStatisticsUpdated) {
            ((MinistriesController.MinistryStatisticsUpdated) fragment).statisticUpdated(ministries);
        }
    }

    /**
     * The dismiss callback is accepted but does nothing here.
     */
    @Override
    public void onBuildDismissClicked(int classId) {

    }

    @Override
    public void onBuildCancelClicked(int classId) {
        // Cancel reaches only a MinistryProductionFragment on the current tab; on any other tab it
        // is dropped.
        String currentTab = mTabHost.getCurrentTabTag();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);

        if (fragment instanceof MinistryProductionFragment){
            ((MinistryProductionFragment) fragment).cancelButtonClicked(classId);
        }
    }

    @Override
    public void onBuildInstantClicked(int classId) {
        // Forwarded the same way as cancel: only to a production fragment on the current tab.
        String currentTab = mTabHost.getCurrentTabTag();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);

        if (fragment instanceof MinistryProductionFragment){
            ((MinistryProductionFragment) fragment).instantButtonClicked(classId);
        }
    }

    @Override
    public void onBuildClicked(int classId) {

        // A build click is dropped unless the production tab is showing.
        String currentTab = mTabHost.getCurrentTabTag();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);

        if (fragment instanceof MinistryProductionFragment){
            ((MinistryProductionFragment) fragment).onBuildClicked(classId);
        }
    }
}
