/*
 * Lists the player's achievements in a RecyclerView and turns a tap on an achievement into
 * navigation toward the screen where it can be progressed. onCreateView takes the done and active
 * achievement lists from the MissionsController singleton and hands them to a MissionsAdapter,
 * which calls back into onGoToClick and pickUpReward. Between onResume and onPause the fragment is
 * the controller's MissionsUpdated listener, so updateExperience and updateInterface reach it only
 * while it is resumed. Screens are opened through startIntent, which both launches an activity and
 * records it on GameEngineController's activity stack.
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
import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ReligionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MissionsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MissionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.PreCachingLayoutManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.List;

public class MissionAchievementsFragment extends BaseFragment implements
        MissionsAdapter.MissionClickListener, MissionsUpdated {

    private RecyclerView rvMissions;
    private MissionsAdapter adapter;
    /**
     * Held as returned by MissionsController; onCreateView gives the adapter these same
     * references, done first and active second, with null for the third list.
     */
    private List<Mission> achievementsActive;
    private List<Mission> achievementsDone;


    /**
     * Re-enables clicks, which onGoToClick disabled, before posting a BASE_INFO event with the "no
     * annexed countries" message, so the player can tap again after the notice.
     */
    private void showNoAnnexedCountriesDialog() {
        GameEngineController.enableClicks();
        BundleUtil bundle = new BundleUtil().mes(R.string.staff_orders_no_annexed_countries);
        GameEngineController.onEvent(EventType.BASE_INFO, bundle.get());
    }

    /**
     * Starts className and pushes a matching StackElement onto GameEngineController's stack. key
     * and enumType go together: with a null key no extra is added and enumType is ignored. Only
     * the "OrderCountryType" key also tags the stack element, converting enumType by constant
     * name, so enumType must then share a name with an OrderCountryType constant or valueOf throws
     * IllegalArgumentException.
     */
    private void startIntent(Class<?> className, String key, Enum<?> enumType) {
        Intent intent = new Intent(GameEngineController.getContext(), className);
        if (key != null) {
            intent.putExtra(key, enumType);
        }
        startActivity(intent);
        StackElement stackElement = new StackElement(className);
        if (key != null && key.equals("OrderCountryType")) {
            stackElement.setCountryType(OrderCountryType.valueOf(enumType.name()));
        }
        GameEngineController.addActivity(stackElement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        MissionsController missionsController = MissionsController.getInstance();
        achievementsActive = missionsController.getAchievementsActive();
        achievementsDone = missionsController.getAchievementsDone();

        rvMissions = view.findViewById(R.id.emptyRecView);
        adapter = new MissionsAdapter(GameEngineController.getContext(), this,
                achievementsDone, achievementsActive, null);
        rvMissions.setAdapter(adapter);
        rvMissions.setHasFixedSize(true);
        // The context from GameEngineController must be an AppCompatActivity here or the cast
        // throws ClassCastException; its default display's metrics supply the screen height in
        // pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) GameEngineController.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int spaceHeight = displayMetrics.heightPixels;
        // The layout manager starts with one screen height as its extra space, e.g. 1920 on a
        // 1080x1920 display, and resetExtraSpace runs 500 ms later through TimerController.
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(GameEngineController.getContext(), spaceHeight);
        rvMissions.setLayoutManager(layoutManager);
        TimerController.postDelayed(layoutManager::resetExtraSpace, 500);

        // The slide-from-bottom animation is only stored here; updateInterface replays it with
        // scheduleLayoutAnimation when called with create set.
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(GameEngineController.getContext(), R.anim.layout_animation_slide_from_bottom);
        rvMissions.setLayoutAnimation(controller);
        return view;
    }

    @Override
    public void onGoToClick(MissionType missionType, String which) {
        // Taps are dropped while BaseActivity.disabledClick is set; otherwise clicks are disabled
        // at once so repeated taps are ignored while this one is handled.
        if (BaseActivity.disabledClick) {
            return;
        }
        GameEngineController.disableClicks();
        // which must be a MissionType constant name: valueOf runs before the switch and throws
        // IllegalArgumentException otherwise, even for branches that never read missionEnum, which
        // only the default case uses.
        MissionType missionEnum = MissionType.valueOf(which);
        switch (missionType) {
            case MILITARY_FIRST_WIN:
            case MILITARY_ANNEX_1:
            case MILITARY_ANNEX_2:
            case MILITARY_ANNEX_3:
            case MILITARY_RANK_1:
            case MILITARY_RANK_2:
            case MILITARY_RANK_3:
            case MILITARY_RANK_4:
            case MILITARY_WINS_1:
            case MILITARY_WINS_2:
            case MILITARY_WINS_3:
            case MILITARY_WINS_4:
                startIntent(CountriesActivity.class, "OrderCountryType", OrderCountryType.ATTACK_COUNTRY);
                break;

            // Freeing a country needs at least one country annexed by the player; with none, the
            // notice is shown instead of opening the country list.
            case MILITARY_INDEPENDENCE:
                PlayerCountry playerCountry = PlayerCountry.getInstance();
                GameEngineController engine = GameEngineController.getInstance();
                if (engine.getAnnexationController().getAnnexedByCountryId(playerCountry.getId()).size() == 0) {
                    showNoAnnexedCountriesDialog();
                    break;
                }
                startIntent(CountriesActivity.class, "OrderCountryType", OrderCountryType.FREE_COUNTRY);
                break;

            // Every gold achievement leads to the same resource target, GOLD_FOR_MINE, with false
            // as the flag.
            case GOLD_INCOME_1:
            case GOLD_INCOME_2:
            case GOLD_INCOME_3:
            case GOLD_AMOUNT_1:
            case GOLD_AMOUNT_2:
            case GOLD_AMOUNT_3:
                UpdatesListener.onResourceClicked(IncomeGoldType.GOLD_FOR_MINE, false);
                break;

            case RELIGION:
                startIntent(ReligionActivity.class, null, null);
                break;

            case LAWMAKER:
                startIntent(LawsActivity.class, null, null);
                break;

            case DIPLOMAT:
                UpdatesListener.onResourceClicked(MissionType.MEETING_OFFER, false);
                break;

            case HELP:
                UpdatesListener.onResourceClicked(MissionType.HELP_COUNTRY, false);
                break;

            default:
                UpdatesListener.onResourceClicked(missionEnum, false);
        }
    }

    @Override
    public void pickUpReward(MissionType missionType, String which) {
        // which is not used; achievement rewards are keyed by the mission type alone.
        MissionsController.getInstance().pickUpAchievementReward(missionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause stops the controller from pushing updates into a fragment that is
        // not resumed; onResume registers it again.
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
            // An experience change rebinds only adapter position 0, not the whole list.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void updateInterface(boolean create) {
        if (adapter != null) {
            // The adapter is changed on the UI thread, as RecyclerView requires; sorting comes
            // before notifyDataSetChanged so rows bind in the new order, and create set also
            // replays the entry animation.
            GameEngineController.runOnUiThread(() -> {
                adapter.sortAchievement();
                adapter.notifyDataSetChanged();
                if (create) {
                    rvMissions.scheduleLayoutAnimation();
                }
            });
        }
    }
}
