package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.Save3DRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Central access point for the game's controllers. Most controller references are static, so they
 * outlive any one instance and are shared across activities; each getter fills its slot lazily
 * from the controller's own getInstance().
 */
public class GameEngineController {

    private final long appRunTime;
    private long adShownTime;

    private int map3DTooltip;
    private int mapTooltip;
    private static String versionName;

    private boolean newStart;

    private static MessagesController messagesController;
    private static MeetingsController meetingsController;
    private static StorageController storageController;
    private static DomesticBuildingController domesticBuildingController;
    private static DomesticResourcesController domesticResourcesController;
    private static FossilBuildingController fossilBuildingController;
    private static FossilResourcesController fossilResourcesController;
    private static NewspaperController newspaperController;
    private static MilitaryResourcesController militaryResourcesController;
    private static ResearchController researchController;
    private static MapController mapController;
    private static PopulationController populationController;
    private static SpiesController spiesController;

    private static TradeController tradeController;
    private static CaravanController caravanController;
    private static AnnexationController annexationController;
    private static InvasionController invasionController;
    private static TributeController tributeController;
    private static ColoniesController coloniesController;

    private static ReligionController religionController;
    private static LawsController lawsController;
    private static PartyController partyController;
    private static DraftController draftController;
    private static MinistryProductionController ministryProductionController;
    private static DrillLevelController drillLevelController;

    private static CountriesController countriesController;
    private static AchievementController achievementController;
    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;
    private static SaboteurController saboteurController;
    private static ArmyBuildingController armyBuildingController;
    private static InAppShopController inAppShopController;
    private static Save3DGameController save3DGameController;
    private static Save3DRepository save3DRepository;

    private static NewsController newsController;

    private boolean mapLoading;
    private boolean mapActive;
    private boolean backPressedActive;
    private static boolean updatingGameState;
    private static boolean cloudRestartInProcess;

    /**
     * Set to true whenever a getter finds its controller slot null and has to fetch it again.
     * Nothing in this file resets it to false.
     */
    private static boolean controllersRestarted = false;

    private static boolean mainToolBarIsVisible = true;

    public static void setMainToolBarIsVisible(boolean visible) {
        mainToolBarIsVisible = visible;
    }

    public static int sizeBackStack() {
        return backstack.size();
    }

    /**
     * Static, so the stack survives activity recreation; sizeBackStack reads it without any
     * locking.
     */
    private static final List<StackElement> backstack = new ArrayList<>();

    private static Context mContext;

    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();

    public void addObserver(GameControllerObserver observer) {
        // Duplicate registration is ignored, so calling this on every resume is harmless. The
        // contains check is a linear scan using equals.
        if (!observers.contains(observer)) {
            KievanLog.main("GameEngineController -> added observer: " + observer.toString());

            observers.add(observer);
        }
    }

    public void clearSave() {
        // Precondition: save3DGameController must be non-null, or this throws
        // NullPointerException. After the call, both 3D save fields are null until something
        // assigns them again.
        save3DGameController.dispose();
        save3DGameController = null;
        save3DRepository = null;
    }

    public void closeAllDialogs() {
        // Assumes mContext is a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        List<Fragment> listFragments = ((BaseActivity) mContext)
                .getSupportFragmentManager()
                .getFragments();
        for (Fragment fragmentItem : listFragments) {
            // BaseDialog is tested first so its own dismiss override is used. Other
            // DialogFragments fall through to the plain dismiss; non-dialog fragments are left
            // alone.
            if (fragmentItem instanceof BaseDialog) {
                ((BaseDialog)fragmentItem).dismiss();
            } else  if (fragmentItem instanceof DialogFragment) {
                ((DialogFragment)fragmentItem).dismiss();
            }
        }
    }

    /**
     * Game over from population. Does nothing unless mContext is a BaseActivity. Clicks are
     * disabled and listeners notified before the UI-thread work runs, so no further input lands
     * during the defeat sequence.
     */
    public void gameOverByPopulation() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            UpdatesListener.update(PopulationUpdated.class);
            runOnUiThread(() -> {
                SharedPreferences sharedPreferences = getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = sharedPreferences.edit();
                // The defeat cause goes to SharedPreferences, separate from the stored game time.
                // apply() writes asynchronously, so a read right after may briefly see the old
                // value.
                myEditor.putString("DefeatCause", "POPULATION").apply();

                // The defeated flag is persisted before the DEFEAT event fires. A handler that
                // reads the game time from storage therefore already sees the defeat.
                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                // The bool(true) payload marks this DEFEAT as the population cause;
                // gameOverByRating sends false.
                onEvent(EventType.DEFEAT, new BundleUtil()
                        .bool(true).get());
            });
        }
    }

    /**
     * Game over from rating. It follows the same order as gameOverByPopulation, but refreshes the
     * rating UI instead of sending PopulationUpdated.
     */
    public void gameOverByRating() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            runOnUiThread(() -> {
                // Checked again inside the lambda because mContext is static and may change before
                // the UI thread runs this.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity)mContext).updateRatingUI();
                }

                SharedPreferences sharedPreferences = getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = sharedPreferences.edit();
                myEditor.putString("DefeatCause", "RATING").apply();

                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil()
                        .bool(false).get());
            });
        }
    }

    public AchievementController getAchievementController() {
        if (achievementController == null) {
            controllersRestarted = true;
            achievementController = AchievementController.getInstance();
        }

        return achievementController;
    }

    public AnnexationController getAnnexationController() {
        if (annexationController == null) {
            controllersRestarted = true;
            annexationController = AnnexationController.getInstance();
        }

        return annexationController;
    }

    public ArmyBuildingController getArmyBuildingController() {
        if (armyBuildingController == null) {
            controllersRestarted = true;
            armyBuildingController = ArmyBuildingController.getInstance();
            // Re-registering all observers after a lazy refetch hooks a freshly obtained instance
            // into the observer chain. The false argument is passed unchanged to addAllObservers
            // in every getter.
            addAllObservers(false);
        }

        return armyBuildingController;
    }

    public CaravanController getCaravanController() {
        if (caravanController == null) {
            controllersRestarted = true;
            caravanController = CaravanController.getInstance();
            addAllObservers(false);
        }

        return caravanController;
    }

    public ColoniesController getColoniesController() {
        if (coloniesController == null) {
            controllersRestarted = true;
            coloniesController = ColoniesController.getInstance();
            addAllObservers(false);
        }

        return coloniesController;
    }

    public CountriesController getCountriesController() {
        if (countriesController == null) {
            controllersRestarted = true;
            countriesController = CountriesController.getInstance();
            addAllObservers(false);
        }

        return countriesController;
    }

    public DomesticBuildingController getDomesticBuildingController() {
        if (domesticBuildingController == null) {
            controllersRestarted = true;
            domesticBuildingController = DomesticBuildingController.getInstance();
            addAllObservers(false);
        }

        return domesticBuildingController;
    }

    public DomesticResourcesController getDomesticResourcesController() {
        if (domesticResourcesController == null) {
            controllersRestarted = true;
            domesticResourcesController = DomesticResourcesController.getInstance();
            addAllObservers(false);
        }

        return domesticResourcesController;
    }

    public DraftController getDraftController() {
        if (draftController == null) {
            controllersRestarted = true;
            draftController = DraftController.getInstance();
            addAllObservers(false);
        }

        return draftController;
    }

    public DrillLevelController getDrillLevelController() {
        if (drillLevelController == null) {
            controllersRestarted = true;
            drillLevelController = DrillLevelController.getInstance();
            addAllObservers(false);
        }

        return drillLevelController;
    }

    public FossilBuildingController getFossilBuildingController() {
        if (fossilBuildingController == null) {
            controllersRestarted = true;
            fossilBuildingController = FossilBuildingController.getInstance();
            addAllObservers(false);
        }

        return fossilBuildingController;
    }

    public FossilResourcesController getFossilResourcesController() {
        if (fossilResourcesController == null) {
            controllersRestarted = true;
            fossilResourcesController = FossilResourcesController.getInstance();
            addAllObservers(false);
        }

        return fossilResourcesController;
    }

    /**
     * Unlike the other getters, this one sets neither controllersRestarted nor observers, so
     * refetching the shop controller is not treated as a restart.
     */
    public InAppShopController getInAppShopController() {
        if (inAppShopController == null) {
            inAppShopController = InAppShopController.getInstance();
        }

        return inAppShopController;
    }

    public InvasionController getInvasionController() {
        if (invasionController == null) {
            controllersRestarted = true;
            invasionController = InvasionController.getInstance();
            addAllObservers(false);
        }

        return invasionController;
    }

    public LawsController getLawsController() {
        if (lawsController == null) {
            controllersRestarted = true;
            lawsController = LawsController.getInstance();
            addAllObservers(false);
        }

        return lawsController;
    }

    public int getMap3DTooltip() {
        return map3DTooltip;
    }

    public MapController getMapController() {
        if (mapController == null) {
            controllersRestarted = true;
            mapController = MapController.getInstance();
            addAllObservers(false);
        }

        return mapController;
    }

    public int getMapTooltip() {
        return mapTooltip;
    }

    public MeetingsController getMeetingsController() {
        if (meetingsController == null) {
            controllersRestarted = true;
            meetingsController = MeetingsController.getInstance();
            addAllObservers(false);
        }

        return meetingsController;
    }

    public MessagesController getMessagesController() {
        if (messagesController == null) {
            controllersRestarted = true;
            messagesController = MessagesController.getInstance();
            addAllObservers(false);
        }

        return messagesController;
    }

    public MilitaryResourcesController getMilitaryResourcesController() {
        if (militaryResourcesController == null) {
            controllersRestarted = true;
            militaryResourcesController = MilitaryResourcesController.getInstance();
            addAllObservers(false);
        }

        return militaryResourcesController;
    }

    public MinistryProductionController getMinistryProductionController() {
        if (ministryProductionController == null) {
            controllersRestarted = true;
            ministryProductionController = MinistryProductionController.getInstance();
            addAllObservers(false);
        }

        return ministryProductionController;
    }

    /**
     * This getter re-adds observers but leaves controllersRestarted untouched, so refetching news
     * alone does not count as a restart.
     */
    public NewsController getNewsController() {
        if (newsController == null) {
            newsController = NewsController.getInstance();
            addAllObservers(false);
        }

        return newsController;
    }

    public NewspaperController getNewspaperController() {
        if (newspaperController == null) {
            controllersRestarted = true;
            newspaperController = NewspaperController.getInstance();
            addAllObservers(false);
        }

        return newspaperController;
    }

    public PartyController getPartyController() {
        if (partyController == null) {
            controllersRestarted = true;
            partyController = PartyController.getInstance();
            addAllObservers(false);
        }

        return partyController;
    }

    public PopulationController getPopulationController() {
        if (populationController == null) {
            controllersRestarted = true;
            populationController = PopulationController.getInstance();
            addAllObservers(false);
        }

        return populationController;
    }

    public ReligionController getReligionController() {
        if (religionController == null) {
            controllersRestarted = true;
            religionController = ReligionController.getInstance();
            addAllObservers(false);
        }

        return religionController;
    }

    public ResearchController getResearchController() {
        if (researchController == null) {
            controllersRestarted = true;
            researchController = ResearchController.getInstance();
            addAllObservers(false);
        }

        return researchController;
    }

    public SaboteurController getSaboteurController() {
        if (saboteurController == null) {
            controllersRestarted = true;
            saboteurController = SaboteurController.getInstance();
            addAllObservers(false);
        }

        return saboteurController;
    }

    public SpiesController getSpiesController() {
        if (spiesController == null) {
            controllersRestarted = true;
            spiesController = SpiesController.getInstance();
            addAllObservers(false);
        }

        return spiesController;
    }

    public StorageController getStorageController() {
        if (storageController == null) {
            controllersRestarted = true;
            storageController = StorageController.getInstance();
            addAllObservers(false);
        }

        return storageController;
    }

    public TradeController getTradeController() {
        if (tradeController == null) {
            controllersRestarted = true;
            tradeController = TradeController.getInstance();
            addAllObservers(false);
        }

        return tradeController;
    }

    public TributeController getTributeController() {
        if (tributeController == null) {
            controllersRestarted = true;
            tributeController = TributeController.getInstance();
            addAllObservers(false);
        }

        return tributeController;
    }

    /**
     * May return null if nothing has assigned the map yet; callers must check.
     */
    public EnumMap<FossilBuildingType, Boolean> getUnavailableFossilResourcesAfterUpdate() {
        return unavailableFossilResources;
    }

    public String getVersionName() {
        return versionName;
    }

    public void interstitialAdShown() {
        adShownTime = System.currentTimeMillis();
    }

    /**
     * Threshold is 10 * 60 * 1000 = 600000 ms. Wall-clock time is used, so a device clock change
     * shifts the result.
     */
    public boolean isAppRunsTenMins() {
        return System.currentTimeMillis() - appRunTime >= 10 * 60 * 1000;
    }

    public boolean isBackPressedActive() {
        return backPressedActive;
    }

    public boolean isCloudRestartInProcess() {
        return cloudRestartInProcess;
    }

    public boolean isEast() {
        // Reads the locale from a string resource, so the answer follows the resource
        // configuration rather than the system locale. Only the exact values "ar", "zh" and "ja"
        // count; regional variants such as "zh-TW" do not match.
        String locale = getContext().getString(R.string.curent_locale);
        return locale.equals("ar") || locale.equals("zh") || locale.equals("ja");
    }

    public boolean isMapActive() {
        return mapActive;
    }

    public boolean isMapLoading() {
        return mapLoading;
    }

    public boolean isNewStart() {
        return newStart;
    }

    public boolean isShowInterstitialAd() {
        // 300000 ms is 5 minutes since the last interstitial. With adShownTime still 0, the
        // difference is the full epoch time, so an ad is allowed before any has been shown.
        return System.currentTimeMillis() - adShownTime >= 300000L;
    }

    /**
     * Synchronized on this instance, while updatingGameState is static. Instances therefore do not
     * share a lock, and any write that skips this monitor is not ordered against the read.
     */
    public synchronized boolean isUpdatingGameState() {
        return updatingGameState;
    }

}
