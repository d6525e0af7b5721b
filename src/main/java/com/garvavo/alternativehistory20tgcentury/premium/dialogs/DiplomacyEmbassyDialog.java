/*
 * Offers to build an embassy in the country whose id comes in the arguments, either over time by
 * paying the listed resources or at once for gems. updateGoldAndDays fills the cost adapter and
 * sets the build length, which both the gem price and the stored build days read, so it must run
 * before either. The gem path marks the embassy finished and runs budget, mission, achievement,
 * news and tutorial follow-ups. The normal path stores the remaining build days instead. Research
 * and day-change callbacks refresh the cost list on the UI thread, and the tutorial step count in
 * InteractiveController decides whether the dialog can be cancelled.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class DiplomacyEmbassyDialog extends BaseCloseableDialog implements OnDayChanged, BigResearchUpdated {

    private ResourceCostAdapter adapter;
    private RecyclerView recyclerView;
    private OpenSansTextView embassyBuildTime;
    /**
     * Build length in days: 67 after the DIPLOMACY_ONE_GETTING_BUSINESS research, otherwise 90. It
     * sets the gem price and the days stored by the normal build.
     */
    private int embassyBuildDays;
    /**
     * Text for the info event shown when the country no longer exists; loaded from resources in
     * configureViewsWithType.
     */
    private String embassyNoCountry = "";
    private LinearLayout buildInstantLayout;
    private NewsTextView instantGems;
    private OpenSansButton buildButton;
    /**
     * Country the embassy is for, read from the arguments in onCreateView.
     */
    int countryId;

    /**
     * Clears the adapter before refilling it, so repeated calls from research updates do not
     * duplicate rows. The rows are the embassy's daily gold cost plus fixed amounts of 100 and 300
     * for the two building types.
     */
    private void updateGoldAndDays() {
        adapter.removeAllResources();
        adapter.addResource(OtherResourceType.GOLD_PER_DAY, DiplomacyController.getInstance().getEmbassyGoldCost());
        adapter.addResource(FossilBuildingType.SAWMILL, 100);
        adapter.addResource(FossilBuildingType.QUARRY, 300);
        adapter.setRecyclerView(recyclerView);
        // With the research finished, the label shows 67 days; without it, the 90 days are shown
        // as three months.
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_GETTING_BUSINESS)) {
            embassyBuildDays = 67;
            embassyBuildTime.setText(GameEngineController.getString(R.string.production_info_title_days, 67));
        } else {
            embassyBuildDays = 90;
            embassyBuildTime.setText(String.format("3 %s", GameEngineController.getString(R.string.diplomacy_embassy_dialog_message_construction_month)));
        }
    }

    @Override
    public void bigResearchUpdated(BigResearchType researchType) {
        // Only the three diplomacy researches trigger a refresh; the refill and the adapter
        // refresh are posted to the UI thread together.
        switch (researchType) {
            case DIPLOMACY_ONE_GETTING_BUSINESS:
            case  DIPLOMACY_TWO_BENEFITS_EMBASSY:
            case DIPLOMACY_THREE_FOREIGN_POLICY:
                GameEngineController.runOnUiThread(() -> {
                    updateGoldAndDays();
                    adapter.notifyDataSetChanged();
                });
                break;
            default:
                break;
        }
    }

    public interface EmbassyBuilt {

        void embassyBuilt();
    }

    /**
     * Binds the views and wires both build paths. The countryId parameter shadows the field, and
     * the click listeners capture the parameter.
     */
    public void configureViewsWithType(int countryId, View view) {
        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        instantGems = view.findViewById(R.id.instantGems);
        embassyNoCountry = GameEngineController.getString(R.string.diplomacy_embassy_dialog_no_country);
        buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        embassyBuildTime = view.findViewById(R.id.diplomacyEmbassy);
        recyclerView = view.findViewById(R.id.resourceRecView);
        adapter = new ResourceCostAdapter(getContext(), 1);

        updateGoldAndDays();

        adapter.notifyDataSetChanged();
        // The gem price reads embassyBuildDays, so it must come after updateGoldAndDays, which
        // sets that value.
        instantGems.setText(adapter.getTextCostGems(new BigDecimal(embassyBuildDays)));

        buildInstantLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Both buttons first check that the country still exists; if it does not, an info
                // event shows embassyNoCountry and the dialog closes.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(embassyNoCountry).get());
                    dismiss();
                } else {
                    // The gem price is zero while the tutorial's additional step is above 0;
                    // otherwise it is the adapter's price for the build days. The callback
                    // finishes the embassy at once with build days set to 0, adds a budget bonus
                    // of 10, saves, and then runs the follow-ups before closing.
                    GemsInstantController.getInstance().instantOnGems(InteractiveController.getInstance().getAdditionalStep() > 0 ? BigDecimal.ZERO : adapter.getCostGems(new BigDecimal(embassyBuildDays)), () -> {
                        PlayerCountry.getInstance().getMainResources().addBudgetBonus(10L);
                        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        diplomacyAsset.setHasEmbassy(1);
                        diplomacyAsset.setEmbassyBuildDays(0);
                        new DiplomacyRepository().update(diplomacyAsset);
                        UpdatesListener.update(RelationsUpdated.class);
                        MissionsController.getInstance().checkMissionForCompletion(MissionType.BUILD_EMBASSY, MissionType.BUILD_EMBASSY.toString(), 1);
                        AchievementController achievmentController = GameEngineController.getInstance().getAchievementController();
                        // The achievement is applied only while the local ambassador counter is
                        // still 0.
                        if (achievmentController.getLocalAchievements().getAmbassador() == 0) {
                            achievmentController.applyAchievement(AchievementType.AMBASSADOR);
                        }
                        String s = GameEngineController.getContext().getString(R.string.news_embassy_built, ResByName.stringById(diplomacyAsset.getCountryId()));
                        GameEngineController.getInstance().getNewsController().addNews(s, Constants.NEWS_PRIORITY_EMBASSY_BUILT);
                        CalendarController.getInstance().updateMovementOnMapDialog();

                        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                        // Advances the tutorial, then calls diplomacyUiLoaded with null instead of
                        // the root view that onCreateView passes.
                        InteractiveController.getInstance().incAdditionalStep();
                        InteractiveController.getInstance().diplomacyUiLoaded(null);

                        dismiss();
                    });
                }
            }
        });

        buildButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(embassyNoCountry).get());
                    dismiss();
                } else {
                    // The normal path hands the cost adapter to buyResourceOnGems. Its callback
                    // marks the embassy with the full embassyBuildDays still to run, where the gem
                    // path stores 0.
                    GemsInstantController.getInstance().buyResourceOnGems(adapter, countryId, 0, () -> {
                        KievanLog.user("DiplomacyEmbassyDialog -> building embassy with " + GameEngineController.getInstance().getCountriesController().getCountryById(countryId).getName());
                        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        diplomacyAsset.setHasEmbassy(1);
                        diplomacyAsset.setEmbassyBuildDays(embassyBuildDays);
                        new DiplomacyRepository().update(diplomacyAsset);
                        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                        dismiss();
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_diplomacy_embassy, true);

        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        // The dialog can be cancelled, by back or by a touch outside, only while the tutorial's
        // additional step is below 2.
        setCancelable(InteractiveController.getInstance().getAdditionalStep() < 2);
        getDialog().setCanceledOnTouchOutside(isCancelable());
        closeDialog.setVisibility(View.VISIBLE);
        countryId = BundleUtil.getCountyId(bundle);

        configureViewsWithType(countryId, view);

        // Passes the root view to the tutorial controller after all views are configured.
        InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup) view);

        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // Skipped unless the dialog is attached to an activity; the adapter refresh is posted to
        // the UI thread.
        if (getActivity() != null && isAdded())
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onResume() {
        // After the base resume, the dialog is handed to the activity's tutorial back-press
        // handling. The cast requires the engine context to be a BaseActivity.
        super.onResume();
        ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
    }
}
