package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.Save3DRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DatabaseQueryHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder for the game's controller singletons, the activity back stack and pending
 * database work; almost all state is static, so it outlives any single activity.
 */
public class GameEngineController {

    /**
     * Created when the class is first loaded, so the constructor's timestamps record that moment
     * rather than the time of a later call.
     */
    private static final GameEngineController ourInstance = new GameEngineController();
    private static final List<StackElement> backstack = new ArrayList<>();
    private static Context mContext;

    private static boolean restartInProcess = false;
    private static boolean cloudRestartInProcess;
    private static boolean updatingGameState;
    public static boolean firstLaunch;
    private static boolean controllersRestarted = false;
    private static boolean mainToolBarIsVisible = true;
    public static boolean isGL30 = false;
    private static boolean isRtl;
    public static int playerCountryId;
    public boolean isStartAnimationSellOut;

    private static StorageController storageController;
    private static DomesticResourcesController domesticResourcesController;
    private static FossilResourcesController fossilResourcesController;
    private static PopulationController populationController;
    private static DraftController draftController;
    private static MilitaryResourcesController militaryResourcesController;
    private static ArmyBuildingController armyBuildingController;
    private CalendarController calendarController;
    private static CountriesController countriesController;
    private static DomesticBuildingController domesticBuildingController;
    private static FossilBuildingController fossilBuildingController;
    private static ResearchController researchController;
    private static DrillLevelController drillLevelController;
    private static IdeologyController ideologyController;
    private static SpiesController spiesController;
    private static SaboteurController saboteurController;
    private static EventController eventController;
    private static NewsController newsController;
    private static DiplomacyController diplomacyController;
    private static LawsController lawsController;
    private static NewspaperController newspaperController;
    private static TradeController tradeController;
    private static AchievementController achievementController;
    private static InvasionController invasionController;
    private static MessagesController messagesController;
    private static MeetingsController meetingsController;
    private static PartyController partyController;
    private static AnnexationController annexationController;
    private static AlliedArmyController alliedArmyController;
    private static ReligionController religionController;
    private static TributeController tributeController;
    private static ColoniesController coloniesController;
    private static InAppShopController inAppShopController;
    private static MercenariesController mercenariesController;
    private static BanditsController banditsController;
    private static MapController mapController;
    private static WarHistoryController warHistoryController;
    private static Save3DRepository save3DRepository;
    private static Save3DGameController save3DGameController;
    private static BigResearchController bigResearchController;
    private static MinistryProductionController ministryProductionController;
    private static MinistriesController ministriesController;
    private static CaravanController caravanController;

    /**
     * Rebuilt by addAllObservers on every start or restart; controllers appear in the order they
     * are added there.
     */
    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();
    private long adShownTime;
    private boolean mapActive;
    private boolean mapLoading;
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();

    public boolean isStartDialog = false;
    private int mapTooltip;
    private int map3DTooltip;
    private boolean backPressedActive;
    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;
    public static RestartLoadingListener currentLoadingListener;
    private boolean newStart;
    private DatabaseQueryHelper databaseQueryHelper;
    private static DisplayMetricsHelper displayMetrics;
    public boolean isAlliedArmies = false;

    private static String versionName;
    private final long appRunTime;

    /**
     * Private constructor for the eagerly created singleton. It stamps the sell-out, rate-game and
     * app-run timers with the same creation time and marks this as the first launch.
     */
    private GameEngineController() {
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
        appRunTime = System.currentTimeMillis();
        databaseQueryHelper = new DatabaseQueryHelper();
        firstLaunch = true;
        // Picks the map tooltip at random once per process, in the range 1 to 19 as given to
        // RandomHelper.randomBetween.
        mapTooltip = RandomHelper.randomBetween(1, 19);
    }

    /**
     * Moves an activity to the front of the back stack. Entries are matched by name, so the stack
     * holds at most one entry per activity, and the newest element replaces the older one.
     */
    public static void addActivity(StackElement stackElement) {
        KievanLog.main("GameEngineController -> addActivity - " + stackElement.getName().getName());
        boolean existsInStack = false;
        for(int i = 0; i < backstack.size(); i++) {
            if(backstack.get(i).getName().equals(stackElement.getName())) {
                // Removing and re-inserting inside the loop is only sound because of the break
                // that follows; continuing the loop after shifting the list would skip or revisit
                // entries.
                backstack.remove(i);
                backstack.add(0, stackElement);
                existsInStack = true;
                break;
            }
        }
        if(!existsInStack) {
            backstack.add(0, stackElement);
        }
    }

    /**
     * Wraps the running activity in a stack entry marked FLAG_ACTIVITY_NO_HISTORY before pushing
     * it, so that flag is applied when the entry is used to relaunch the activity.
     */
    public static void addActivityToStack(Activity activity) {
        StackElement stackElement = new StackElement(activity.getClass());
        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        GameEngineController.addActivity(stackElement);
    }

    /**
     * Rebuilds the observer list from scratch and creates the controllers in a fixed order; later
     * controllers may read state set up by earlier ones, so reordering the getInstance calls can
     * change startup behaviour.
     */
    private void addAllObservers(boolean restart) {
        long time = System.currentTimeMillis();
        // Clearing first keeps a restart from registering each controller twice, which would
        // deliver every notification twice.
        observers.clear();
        addObserver(PlayerCountryController.getInstance());

        // Progress is only reported when a loading screen has registered a listener; with no
        // listener the controllers still load.
        if (currentLoadingListener != null) {
            // The restart and first-load paths report different amounts at each stage. On restart
            // the steps sum to 5+7+30+3+5+5+5+25 = 85; on a first load they sum to
            // 0+4+11+0+1+0+0+3 = 19.
            if (restart) {
                currentLoadingListener.addProgress(5);
            } else {
                currentLoadingListener.addProgress(0);
            }
        }

        calendarController = CalendarController.getInstance();
        // Called for its side effect of creating the player country before the country, diplomacy
        // and map controllers below are built.
        PlayerCountry.getInstance();
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(7);
            } else {
                currentLoadingListener.addProgress(4);
            }
        }

        // Some controllers are created but never added as observers (countries, map, in-app shop,
        // achievements, interactive, highscore), so they receive no game-state notifications from
        // this class.
        countriesController = CountriesController.getInstance();
        annexationController = AnnexationController.getInstance();
        addObserver(annexationController);
        diplomacyController = DiplomacyController.getInstance();
        addObserver(diplomacyController);
        mapController = MapController.getInstance();
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(30);
            } else {
                currentLoadingListener.addProgress(11);
            }
        }

        caravanController = CaravanController.getInstance();
        addObserver(caravanController);
        fossilBuildingController = FossilBuildingController.getInstance();
        addObserver(fossilBuildingController);
        domesticBuildingController = DomesticBuildingController.getInstance();
        addObserver(domesticBuildingController);
        armyBuildingController = ArmyBuildingController.getInstance();
        addObserver(armyBuildingController);
        storageController = StorageController.getInstance();
        addObserver(storageController);
        domesticResourcesController = DomesticResourcesController.getInstance();
        addObserver(domesticResourcesController);
        fossilResourcesController = FossilResourcesController.getInstance();
        addObserver(fossilResourcesController);
        populationController = PopulationController.getInstance();
        addObserver(populationController);
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(3);
            } else {
                currentLoadingListener.addProgress(0);
            }
        }

        draftController = DraftController.getInstance();
        addObserver(draftController);
        militaryResourcesController = MilitaryResourcesController.getInstance();
        addObserver(militaryResourcesController);
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(5);
            } else {
                currentLoadingListener.addProgress(1);
            }
        }

        spiesController = SpiesController.getInstance();
        addObserver(spiesController);
        saboteurController = SaboteurController.getInstance();
        addObserver(saboteurController);
        drillLevelController = DrillLevelController.getInstance();
        addObserver(drillLevelController);
        tradeController = TradeController.getInstance();
        addObserver(tradeController);
        addObserver(RatingController.getInstance());
        eventController = EventController.getInstance();
        addObserver(eventController);
        invasionController = InvasionController.getInstance();
        addObserver(invasionController);
        mercenariesController = MercenariesController.getInstance();
        addObserver(mercenariesController);
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(5);
            } else {
                currentLoadingListener.addProgress(0);
            }
        }

        inAppShopController = InAppShopController.getInstance();
        religionController = ReligionController.getInstance();
        addObserver(religionController);
        tributeController = TributeController.getInstance();
        addObserver(tributeController);
        researchController = ResearchController.getInstance();
        addObserver(researchController);
        lawsController = LawsController.getInstance();
        addObserver(lawsController);
        ideologyController = IdeologyController.getInstance();
        addObserver(ideologyController);
        meetingsController = MeetingsController.getInstance();
        addObserver(meetingsController);
        partyController = PartyController.getInstance();
        addObserver(partyController);
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(5);
            } else{
                currentLoadingListener.addProgress(0);
            }
        }

        newspaperController = NewspaperController.getInstance();
        addObserver(newspaperController);
        messagesController = MessagesController.getInstance();
        addObserver(messagesController);
        achievementController = AchievementController.getInstance();
        InteractiveController.getInstance();
        coloniesController = ColoniesController.getInstance();
        addObserver(coloniesController);
        banditsController = BanditsController.getInstance();
        addObserver(banditsController);

        // Prefers the 3D battle state kept in user settings and falls back to a new instance only
        // when none was saved, so an interrupted 3D battle resumes with its invasion id.
        save3DGameController = UserSettingsController.getInstance().getSave3DGame();
        if (save3DGameController==null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        // Restores whether the map was open and which invasion the 3D battle belongs to; this must
        // run after save3DGameController is non-null because the next line writes to it.
        getSave3DRepository().setMapOpen(UserSettingsController.getInstance().getMapOpen());
        save3DGameController.invasionId = UserSettingsController.getInstance().getInvasionId();
        bigResearchController = BigResearchController.getInstance();
        addObserver(bigResearchController);


        addObserver(MissionsController.getInstance());
        alliedArmyController = AlliedArmyController.getInstance();
        addObserver(alliedArmyController);
        warHistoryController = WarHistoryController.getInstance();
        addObserver(warHistoryController);

        HighscoreController.getInstance();
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(25);
            } else{
                currentLoadingListener.addProgress(3);
            }
        }

        newsController = NewsController.getInstance();
        addObserver(newsController);
        ministryProductionController = MinistryProductionController.getInstance();
        addObserver(ministryProductionController);
        ministriesController = MinistriesController.getInstance();
        addObserver(ministriesController);

        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Доход золота", PlayerCountry.getInstance().getMainResources().getBudget() + " (+" + PlayerCountry.getInstance().getMainResources().getBudgetGrowth() + ")");
        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Список доступных ресурсов", countriesController.getAvailableFossilString(PlayerCountry.getInstance().getId()));
        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Военный потенциал", PlayerCountry.getInstance().getMilitaryTotalPotential().toString());

        // Logs elapsed seconds; dividing by 1000. gives a fractional result, for example 2350 ms
        // is logged as 2.35.
        KievanLog.log((System.currentTimeMillis() - time) / 1000. + " seconds after all Observers");
    }

    public static void addDeleteToDB(SQLiteStatement savable) {
        // A null statement is logged and ignored rather than queued, so the later pass over
        // deleteDB never meets a null entry.
        if (savable == null) {
            KievanLog.error("SQL: GameEngineController -> addDeleteToDB(SQLiteStatement): NULL savable");
            return;
        }
        // Locks on updateDB even though deleteDB is the list being changed, so every path that
        // touches the pending-write collections must lock this same map to stay mutually
        // exclusive.
        synchronized (ourInstance.updateDB) {
            // While a cloud restart is in progress, delete statements are dropped rather than
            // queued, so nothing from the old state is applied after the restored data loads.
            if (!cloudRestartInProcess) {
                ourInstance.deleteDB.add(savable);
            }
        }
    }
}
