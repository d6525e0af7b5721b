/*
 * Shows the player's missions in one RecyclerView and routes a tap on a mission to the screen, map
 * or resource action that serves it. MissionsController supplies three lists, complete, challenge
 * and the standard missions shown, and getUpdateItemsPositions relies on the adapter placing them
 * in that order. onGoToClick first resolves the which string into a concrete enum through
 * IndustryType, then picks an action from the mission type; activities are opened by startIntent,
 * which also finishes the current one. While resumed the fragment is the controller's
 * MissionsUpdated listener, and updateInterface either rebuilds the whole list or refreshes only
 * the standard-mission rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MissionsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MissionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.PreCachingLayoutManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MissionsFragment extends BaseFragment implements
        MissionsAdapter.MissionClickListener, MissionsUpdated {

    private RecyclerView rvMissions;
    private MissionsAdapter adapter;
    /**
     * These references come from MissionsController in onCreateView; only challengeMissions is
     * fetched again later, in updateInterface.
     */
    private List<Mission> completeMissions;
    private List<Mission> challengeMissions;
    private List<Mission> standardMissions;


    /**
     * Returns the adapter positions of the standard missions, or null when create is true because
     * a full rebuild needs none. The first standard mission sits one position past the complete
     * plus challenge count. Example: 2 complete, 1 challenge and 3 standard missions give offset 3
     * and positions 4, 5 and 6.
     */
    private Set<Integer> getUpdateItemsPositions(boolean create) {
        Set<Integer> diffPositions = null;
        if (!create) {
            diffPositions = new HashSet<>();
            int offset = completeMissions.size() +
                    challengeMissions.size();
            for (int i = 0; i < standardMissions.size(); i++) {
                diffPositions.add(offset + 1 + i);
            }
        }
        return diffPositions;
    }

    /**
     * Launches className with FLAG_ACTIVITY_NO_HISTORY, pushes a StackElement and then finishes
     * the current BaseActivity, so the missions screen is left rather than kept underneath. The
     * extras depend on the mission: the four country orders carry the matching OrderCountryType in
     * both the intent and the stack element, any name containing INCREASE_ carries a ministry type
     * string, HELP_COUNTRY carries nothing and every other type gets a "mission" marker.
     */
    private void startIntent(Class<?> className, MissionType missionEnum) {
        Intent intent = new Intent(GameEngineController.getContext(), className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        StackElement stackElement = new StackElement(className);
        if (missionEnum.equals(MissionType.PERFORM_ESPIONAGE)) {
            intent.putExtra("OrderCountryType", OrderCountryType.ESPIONAGE);
            stackElement.setCountryType(OrderCountryType.ESPIONAGE);
        } else if (missionEnum.equals(MissionType.PERFORM_SABOTAGE)) {
            intent.putExtra("OrderCountryType", OrderCountryType.SABOTAGE);
            stackElement.setCountryType(OrderCountryType.SABOTAGE);
        } else if (missionEnum.equals(MissionType.ANNEX_COUNTRY)) {
            intent.putExtra("OrderCountryType", OrderCountryType.ATTACK_COUNTRY);
            stackElement.setCountryType(OrderCountryType.ATTACK_COUNTRY);
        } else if (missionEnum.equals(MissionType.FREE_COUNTRY)) {
            intent.putExtra("OrderCountryType", OrderCountryType.FREE_COUNTRY);
            stackElement.setCountryType(OrderCountryType.FREE_COUNTRY);
        } else if (missionEnum.toString().contains("INCREASE_")) {
            MissionsController missionsController = MissionsController.getInstance();
            intent.putExtra("ministriesType", missionsController.getMinistryTypeByMission(missionEnum).toString());
        } else if (!missionEnum.equals(MissionType.HELP_COUNTRY)) {
            intent.putExtra("mission", "mission");
            stackElement.setMission("mission");
        }
        // The new activity is started and recorded before the current context is finished; that
        // context must be a BaseActivity or the cast throws ClassCastException.
        startActivity(intent);
        GameEngineController.addActivity(stackElement);
        ((BaseActivity) GameEngineController.getContext()).finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        MissionsController missionsController = MissionsController.getInstance();
        completeMissions = missionsController.getCompleteMissions();
        challengeMissions = missionsController.getChallengeMissions();
        standardMissions = missionsController.getStandardMissionsShown();

        rvMissions = view.findViewById(R.id.emptyRecView);
        adapter = new MissionsAdapter(GameEngineController.getContext(), this,
                completeMissions, challengeMissions, standardMissions);
        rvMissions.setAdapter(adapter);
        rvMissions.setHasFixedSize(true);
        // The cast needs an AppCompatActivity context; the screen height in pixels becomes the
        // manager's extra space, e.g. 1920 on a 1080x1920 display, until resetExtraSpace runs 500
        // ms later.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) GameEngineController.getContext())
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int spaceHeight = displayMetrics.heightPixels;
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(
                GameEngineController.getContext(), spaceHeight);
        rvMissions.setLayoutManager(layoutManager);
        TimerController.postDelayed(layoutManager::resetExtraSpace, 500);

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(GameEngineController.getContext(),
                        R.anim.layout_animation_slide_from_bottom);
        // Only stored here; updateInterface replays it on a full rebuild.
        rvMissions.setLayoutAnimation(controller);

        return view;
    }

    @Override
    public void onGoToClick(MissionType missionType, String which) {
        // Taps are dropped while BaseActivity.disabledClick is set, and clicks are disabled before
        // any action starts; the branches that open the map or a big research re-enable them
        // first.
        if (BaseActivity.disabledClick) {
            return;
        }
        GameEngineController.disableClicks();
        // getInd maps which to a category, then that category's getter resolves which to the
        // concrete enum used below; values in no listed category go through
        // MissionType.fromString.
        IndustryType industryType = IndustryType.getInd(which);
        Enum<?> typeEnum = null;
        switch (industryType) {
            case POPULATION:
                typeEnum = IndustryType.getPopulation(which);
                break;
            case FOSSIL:
                typeEnum = IndustryType.getFossil(which);
                // A gold mine found among fossil buildings is swapped for the GOLD_FOR_MINE income
                // type, while the GOLD category maps straight to FossilBuildingType.GOLD_MINE.
                if (typeEnum.equals(FossilBuildingType.GOLD_MINE)) {
                    typeEnum = IncomeGoldType.GOLD_FOR_MINE;
                }
                break;
            case FOOD:
                typeEnum = IndustryType.getFood(which);
                break;
            case GOLD:
                typeEnum = FossilBuildingType.GOLD_MINE;
                break;
            case PARTY:
                typeEnum = IndustryType.getParty(which);
                break;
            case ARMY_BUILDING:
                typeEnum = IndustryType.getArmyBuild(which);
                break;
            case ARMY_UNIT:
                typeEnum = IndustryType.getArmyUnit(which);
                break;
            case MILITARY:
                typeEnum = IndustryType.getMilitary(which);
                break;
            default:
                typeEnum = MissionType.fromString(which);
                break;
        }
        // A PRODUCE mission for a power plant is handled as BUILD, which has no case below, so it
        // reaches the default branch. Example: PRODUCE with which resolving to POWER_PLANT ends as
        // onResourceClicked(POWER_PLANT, false) rather than with true.
        if (missionType.equals(MissionType.PRODUCE)
                && typeEnum.equals(FossilBuildingType.POWER_PLANT)) {
            missionType = MissionType.BUILD;
        }
        switch (missionType) {
            case PRODUCE:
                // The true flag is sent only from this branch; every other resource click sends
                // false.
                UpdatesListener.onResourceClicked(typeEnum, true);
                break;
            // COLONIZE opens the map with no bandit type; the pirate and robber cases pass their
            // BanditType, and every map call passes false and -1 along with the mission type.
            case COLONIZE:
                GameEngineController.enableClicks();
                ((BaseActivity) GameEngineController.getContext())
                        .openMap(null, false, missionType, -1);
                break;
            case DESTROY_PIRATES:
                GameEngineController.enableClicks();
                ((BaseActivity) GameEngineController.getContext())
                        .openMap(BanditType.PIRATES_NEAR, false, missionType, -1);
                break;
            case PERFORM_ESPIONAGE:
            case PERFORM_SABOTAGE:
            case ANNEX_COUNTRY:
            case FREE_COUNTRY:
                // startIntent maps each of these four to its OrderCountryType extra for the
                // country list.
                startIntent(CountriesActivity.class, missionType);
                break;
            case DESTROY_PIRATES_FRATERNITY:
                GameEngineController.enableClicks();
                ((BaseActivity) GameEngineController.getContext())
                        .openMap(BanditType.PIRATE_FRATERNITY, false, missionType, -1);
                break;
            case DESTROY_ROBBERS:
                GameEngineController.enableClicks();
                ((BaseActivity) GameEngineController.getContext())
                        .openMap(BanditType.ROBBERS, false, missionType, -1);
                break;
            case CHANGE_LAW:
                startIntent(LawsActivity.class, missionType);
                break;
            case DOUBLE_UP_ARMY:
                startIntent(DraftActivity.class, missionType);
                break;
            // For RESEARCH, which is parsed as a BigResearchType and the matching research from
            // BigResearchFactory is opened with it.
            case RESEARCH:
                BigResearchType type = BigResearchType.fromString(which);
                GameEngineController.enableClicks();
                ((BaseActivity) GameEngineController.getContext())
                        .openBigResearch(BigResearchFactory.getResearchGdx(type), type);
                break;
            // All of these names contain INCREASE_, so startIntent adds the ministry type extra
            // for MinistryActivity.
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_DEFENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT:
            case INCREASE_POLICE:
                startIntent(MinistryActivity.class, missionType);
                break;
            default:
                UpdatesListener.onResourceClicked(typeEnum, false);
        }
    }

    @Override
    public void pickUpReward(MissionType missionType, String which) {
        // Unlike achievements, standard mission rewards pass which along with the type.
        MissionsController.getInstance().pickUpReward(missionType, which);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering again in onResume limits controller updates to the
        // resumed fragment.
        MissionsController.getInstance().resetMissionsUpdatedListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MissionsController.getInstance().setMissionsUpdatedListener(this);
    }

    @Override
    public void updateExperience() {
        if (adapter != null) {
            // Only position 0 is rebound on an experience change.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void updateInterface(boolean create) {
        // Positions are computed on the calling thread from the list sizes at that moment, before
        // the UI-thread task runs; the set is null when create is true and is then never read.
        Set<Integer> position = getUpdateItemsPositions(create);
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> {
                // A full rebuild fetches a fresh challenge list, hands it to the adapter, rebinds
                // every row and replays the entry animation.
                if (create) {
                    challengeMissions = MissionsController.getInstance().getChallengeMissions();
                    adapter.setChallengeMissions(challengeMissions);
                    adapter.notifyDataSetChanged();
                    rvMissions.scheduleLayoutAnimation();
                } else {
                    // Otherwise each standard-mission row is passed to updateDiff with 0 as its
                    // second argument, leaving complete and challenge rows untouched.
                    for (Integer pos : position) {
                        adapter.updateDiff(pos, 0);
                    }
                }
            });
        }
    }
}
