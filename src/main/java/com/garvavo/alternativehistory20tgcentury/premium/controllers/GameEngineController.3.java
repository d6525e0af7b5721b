package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.Save3DRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;

/*
    Class is a helper and stores many useful methods to avoid repeated writing of the same code
 */

public class GameEngineController {

    private static DisplayMetricsHelper displayMetrics;
    private static Context mContext;
    private static Save3DRepository save3DRepository;
    private static Save3DGameController save3DGameController;
    private static final List<StackElement> backstack = new ArrayList<>();
    private static boolean isRtl;
    private static boolean restartInProcess = false;
    private static boolean controllersRestarted = false;
    private static boolean mainToolBarIsVisible = true;

    /**
     * Rebuilds an intent for the top of the backstack, copying only the fields the element has
     * set. Returns null when the backstack is empty.
     */
    public static Intent getIntentFromBackstack() {
        Intent intent = null;
        StackElement stackElement = getTopActivity();
        if (stackElement != null) {

            // The stack element for this dialog yields no intent, so callers get null just as for
            // an empty backstack.
            if (stackElement.getName().toString().equals("class com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog")) {
                return null;
            }

            // The intent is built from the current context, so the context must be set before the
            // backstack is read.
            intent = new Intent(getContext(), stackElement.getName());

            // Any flag of -1 or above is applied, so a stored value below -1 is how an element
            // marks "no flag"; the same rule holds for actionId, countryId, invasionId and
            // LastSpeed.
            if (stackElement.getFlag() >= -1) {
                intent.setFlags(stackElement.getFlag());
            }

            if (stackElement.isBanditsInfluence()) {
                intent.putExtra("isBanditsInfluence", true);
            }

            if (stackElement.isCreateCaravan()) {
                intent.putExtra("createCaravan", true);
            }

            if (stackElement.getActionId() >= -1) {
                intent.putExtra("actionId", stackElement.getActionId());
            }

            if (stackElement.getCountryId() >= -1) {
                intent.putExtra("countryId", stackElement.getCountryId());
            }

            if (stackElement.getInvasionId() >= -1) {
                intent.putExtra("invasionId", stackElement.getInvasionId());
            }

            if (stackElement.getLastSpeed() >= -1) {
                intent.putExtra("LastSpeed", stackElement.getLastSpeed());
            }

            if (stackElement.getActionType() != null) {
                intent.putExtra("actionType", stackElement.getActionType());
            }

            if (stackElement.getCoefTrade() != null) {
                intent.putExtra("coefTrade", stackElement.getCoefTrade());
            }

            if (stackElement.getMission() != null) {
                intent.putExtra("mission", stackElement.getMission());
            }

            if (stackElement.getResourcesOffer() != null) {
                intent.putExtra("ResourcesOffer", stackElement.getResourcesOffer());
            }

            if (stackElement.getBanditsType() != null) {
                intent.putExtra("banditsType", stackElement.getBanditsType());
            }

            if (stackElement.getBigResearchGdxType() != null) {
                intent.putExtra("BigResearchGdxType", stackElement.getBigResearchGdxType());
            }

            if (stackElement.getCountryType() != null) {
                intent.putExtra("OrderCountryType", stackElement.getCountryType());
            }

            if (stackElement.getDialogType() != null) {
                intent.putExtra("ParleyDialogType", stackElement.getDialogType());
            }

            // Unlike the other numeric fields, a tab id is only passed when it is zero or more.
            if (stackElement.getTabId() >= 0) {
                intent.putExtra("tabId", stackElement.getTabId());
            }

            if (stackElement.getMinistryType() != null) {
                intent.putExtra("ministriesType", stackElement.getMinistryType());
            }
        }
        return intent;
    }

    /**
     * Fakes loading progress: each tick adds a random 0 to 11, and values above 95 are never
     * reported, so the bar stops short of full until loading really completes. For example, after
     * ticks of 40, 55, 90 and 101, the last tick is dropped.
     */
    private TimerTask getProgressBarTimerTask(final RestartLoadingListener loadingListener) {
        return new TimerTask() {
            int currentProgress = 0;
            @Override
            public void run() {
                Random random = new Random();
                currentProgress += random.nextInt(12);
                // The counter keeps growing past 95, but from then on the listener hears nothing
                // more.
                if (currentProgress <= 95) {
                    loadingListener.onLoadingProgressChanged(currentProgress);
                }
            }
        };
    }

    /**
     * Lazily cached; the first call fixes the instance returned for the life of the process.
     */
    public static Save3DGameController getSave3DGameController() {
        if (save3DGameController == null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        return save3DGameController;
    }

    /**
     * Lazily created on first use. isNotStartGameWith3DBattle relies on this field staying null
     * until then.
     */
    public static Save3DRepository getSave3DRepository() {
        if (save3DRepository == null) {
            save3DRepository = new Save3DRepository();
        }
        return save3DRepository;
    }

    /**
     * Mode 0 is MODE_PRIVATE. Both preference files are read through the current context.
     */
    public static SharedPreferences getShared() {
        return getContext().getSharedPreferences("SharedPrefs", 0);
    }

    public static SharedPreferences getSharedUser() {
        return getContext().getSharedPreferences("UserSettingsController", 0);
    }

    /**
     * Reads mContext directly, so it throws if no context has been set.
     */
    public static String getString(int id) {
        return mContext.getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return mContext.getString(id, formatArgs);
    }

    /**
     * Index 0 is the top, so the newest activity must be inserted at the front of the list.
     * Returns null when the backstack is empty.
     */
    public static StackElement getTopActivity() {
        StackElement stackElement = null;
        if (backstack.size() > 0) {
            stackElement = backstack.get(0);
        }
        return stackElement;
    }

    public static boolean isControllerRestarted() {
        return controllersRestarted;
    }

    public static boolean isMainToolBarIsVisible() {
        return mainToolBarIsVisible;
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active, connected
     * network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when any condition blocks a new dialog, such as the 3D map being shown, an invasion or
     * war end pending, a 3D save existing, a tutorial running, the activity finishing, a restart
     * in progress, or first country selection not yet done.
     */
    public static boolean isNotAvailableStartAnyDialog() {
        return (getContext() instanceof Map3DActivity
                || InvasionController.getInstance().getInvasionCount().size() > 0)
                || InvasionController.getInstance().getCurrentWarEnd() != null
                || getSave3DRepository().isSaved()
                || InteractiveController.getInstance().isAdditionalTutorialStarted()
                || InteractiveController.getInstance().getStep() != 0
                || (mContext instanceof AppCompatActivity
                    && ((AppCompatActivity) mContext).isFinishing())
                || !UpdatesListener.getShowSell()
                || restartInProcess
                || HighlightController.getInstance().subscriptionNeedClick
                || !getShared().getBoolean("FirstLoadGameSelectCountry", false);

    }

    /**
     * True when no 3D battle should resume: the repository was never created, the map is closed,
     * or the 3D map is already showing.
     */
    public static boolean isNotStartGameWith3DBattle() {
        return save3DRepository == null
                || !UserSettingsController.getInstance().getMapOpen()
                || mContext instanceof Map3DActivity;
    }

    public static boolean isRestartInProcess() {
        return restartInProcess;
    }

    public static boolean isRtl() {
        return isRtl;
    }

    /**
     * Events are dropped when the current context is not a BaseActivity.
     */
    public static void onEvent(EventType eventType, Bundle book) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).onEvent(eventType, book);
        }
    }

    /**
     * Removes only the first element whose class matches, searching from the top; other entries
     * for the same class stay. Does nothing when there is no match.
     */
    public static void removeActivity(StackElement stackElement) {
        KievanLog.main("GameEngineController -> removeActivity - " + stackElement.getName().getName());
        for (int i = 0; i < backstack.size(); i++) {
            if (backstack.get(i).getName().equals(stackElement.getName())) {
                backstack.remove(i);
                return;
            }
        }
    }

    /**
     * Does nothing on an empty backstack rather than throwing.
     */
    public static void removeTopActivity() {
        if (backstack.size() > 0) {
            backstack.remove(0);
        }
    }

    public static void resetDisplayMetricsHelper() {
        displayMetrics = null;
    }

    /**
     * The runnable is silently dropped when the context is not an AppCompatActivity.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Writes the whole game state to the database. Locking on the class keeps two saves from
     * running at once. When all is false, purchases, achievements and other countries are skipped.
     */
    public static void saveGame(boolean all) {
        synchronized (GameEngineController.class) {
            KievanLog.main("GameEngineController -> " + "saveGame()");
            long timeStart = System.currentTimeMillis();

            if (all) {
                addUpdateToDB(InAppShopController.getInstance().getPurchases());
            }

            addUpdateToDB(CalendarController.getInstance().getGameTime());

            PlayerCountry playerCountry = PlayerCountry.getInstance();
            addUpdateToDB(playerCountry);
            addUpdateToDB(playerCountry.getMainResources());
            addUpdateToDB(playerCountry.getMilitaryResources());
            addUpdateToDB(playerCountry.getFossilResources());
            addUpdateToDB(playerCountry.getDomesticResources());

            List<?> savableList;

            // Each list is copied before it is iterated, so changes made by game threads during
            // the save cannot cause a concurrent modification failure.
            savableList = new ArrayList<>(ArmyBuildingController.getInstance().getArmyBuildingQueueItems());
            // Items are saved from last to first. The index loop and the cast are needed because
            // savableList is typed as List<?>.
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(DraftController.getInstance().getArmyUnitQueueItems());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(MilitaryResourcesController.getInstance().getMilitaryQueueItems());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(FossilBuildingController.getInstance().getFossilBuildingQueueItems());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(DomesticBuildingController.getInstance().getDomesticBuildingQueueItems());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            for (MinistryBuildingQueueItem queueItem : new ArrayList<>(MinistryProductionController.getInstance().getMinistryBuildingQueueItems())) {
                addUpdateToDB(queueItem);
            }

            savableList = new ArrayList<>(DrillLevelController.getInstance().getDrillLevelQueueItems());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(SpiesController.getInstance().getSpyDivisions());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(SaboteurController.getInstance().getSaboteurDivisions());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(InvasionController.getInstance().getInvasions());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(StorageController.getInstance().getStorages());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(ResearchController.getInstance().getResearchQueue());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            addUpdateToDB(LawsController.getInstance().getLaws());

            savableList = new ArrayList<>(ReligionController.getInstance().getReligionList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(IdeologyController.getInstance().getIdeologyList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(MeetingsController.getInstance().getMeetings());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(CaravanController.getInstance().getCaravanList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(PartyController.getInstance().getPartyList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            addUpdateToDB(NewsController.getInstance());
            addUpdateToDB(ResearchController.getInstance().getResearch());

            savableList = new ArrayList<>(playerCountry.getArmyBuildings());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(playerCountry.getFossilBuildings());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            for (MinistryBuilding ministryBuilding : new ArrayList<>(playerCountry.getMinistryBuildings())) {
                addUpdateToDB(ministryBuilding);
            }

            savableList = new ArrayList<>(playerCountry.getPopulationSegments());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(playerCountry.getDomesticBuildings());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(playerCountry.getArmyUnits());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(DiplomacyController.getInstance().getDiplomacyAssets());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(OfficersController.getInstance().getOfficers());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(TradeController.getInstance().getTradeDeals());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(AnnexationController.getInstance().getAnnexedCountries());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            if (all) {
                addUpdateToDB(AchievementController.getInstance().getLocalAchievements());
            }

            addUpdateToDB(EventController.getInstance().getEvents());

            savableList = new ArrayList<>(NewspaperController.getInstance().getNewspaperActiveNewsList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            List<Colony> colonies = ColoniesController.getInstance().getColonies();
            for (int i = colonies.size() - 1; i >= 0; i--) {
                addUpdateToDB(colonies.get(i));
            }

            List<Colonization> colonizations = ColoniesController.getInstance().getColonizations();
            for (int i = colonizations.size() - 1; i >= 0; i--) {
                addUpdateToDB(colonizations.get(i));
            }

            List<Bandits> bandits = BanditsController.getInstance().getBanditsList();
            for (int i = 0; i < bandits.size(); i++) {
                Bandits bandit = bandits.get(i);
                addUpdateToDB(bandit);

                // Bandits without an army get an empty list here, so the copy below never sees
                // null and later readers see an empty army.
                if (bandit.getArmyUnits() == null) {
                    bandit.setArmyUnits(new ArrayList<>());
                }
                savableList = new ArrayList<>(bandit.getArmyUnits());
                for (int j = savableList.size() - 1; j >= 0; j--) {
                    addUpdateToDB((Savable) savableList.get(j));
                }

            }

            savableList = new ArrayList<>(MercenariesController.getInstance().getMercenariesList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            savableList = new ArrayList<>(AlliedArmyController.getInstance().getAlliedArmies());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            List<String> commandsList = new ArrayList<>();
            if (all) {
                // This list is iterated over a copy, so the bounds check below always passes; it
                // is kept only as a guard.
                savableList = new ArrayList<>(CountriesController.getInstance().getCountryNonSort());
                for (int i = savableList.size() - 1; i >= 0; i--) {
                    if (i < savableList.size()) {
                        Country country = (Country) savableList.get(i);
                        if (country != null) {
                            // countries with a changed army are saved in full, the rest only update their relationships
                            if (country.isUpateLastDateArmy()) {
                                addUpdateToDB(country);
                            } else {
                                commandsList.add(country.getUpdateRelationshipString());
                            }

                            if (country.isUpateLastDateArmy()) {
                                List<ArmyUnit> armyUnitsList = new ArrayList<>(country.getArmyUnits());
                                for (int j = armyUnitsList.size() - 1; j >= 0; j--) {
                                    commandsList.add(armyUnitsList.get(j).getUpdateStringForCountry());
                                }
                                country.setUpateLastDateArmy(false);
                            }
                        }
                    }
                }
                KievanLog.log("" + (System.currentTimeMillis() - timeStart) / 1000. + " seconds after country");
            }
            commandsList.addAll(PlayerCountry.getInstance().getMinistries().getUpdateMinistriesString());

            BigResearchType bigResearchType = PlayerCountry.getInstance().getCurrentResearch();
            // Locale.US keeps %d as ASCII digits whatever the device locale, so the SQL stays
            // valid.
            commandsList.add(String.format(Locale.US,
                    "UPDATE BIG_RESEARCH" +
                            " SET " +
                            " DAYS_RESEARCH" + " = %d" +
                            " WHERE BIG_RESEARCH_TYPE" + " = '%s'",
                    BigResearchController.getInstance().getDays(bigResearchType),
                    String.valueOf(bigResearchType)));

            // deltaTemp is the time spent building statements. deltaFinish is the time spent in
            // the database, counted from this point.
            long deltaTemp = System.currentTimeMillis() - timeStart;
            // Raw SQL commands run first, then the queued object updates are flushed.
            DatabaseHelper.update(commandsList);
            executeUpdateToDB();
            long deltaFinish = System.currentTimeMillis() - timeStart - deltaTemp;

            KievanLog.log("" + (System.currentTimeMillis() - timeStart) / 1000. + " all seconds // "
                    + deltaFinish / 1000. + " seconds for BD / "
                    + (System.currentTimeMillis() - timeStart - deltaFinish) / 1000. + " seconds for create SQL");


            KievanLog.main("GameEngineController - game saved");
        }
    }

}
