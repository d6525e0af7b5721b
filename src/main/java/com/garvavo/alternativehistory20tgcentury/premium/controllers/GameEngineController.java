/*
 * Keeps the game's shared runtime state in one eagerly created instance: static controller
 * references, an activity back stack, Context-bound UI helpers and four queues of pending database
 * work. Controllers queue writes through the static add methods, and saveGame or a restart flushes
 * them through executeUpdateToDB in one transaction. startGame builds the day-change observer list
 * with addAllObservers; updateGameData then hands each game day to those observers and checks two
 * defeat conditions. restartGame and loadGameFromCloud wipe or rebuild the tables, reset the
 * controllers and end in startGame, the cloud path reading the JSON that saveGameToCloud writes
 * and migrating older versions step by step.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMapDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ColonyOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdxDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnMapDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.OfficersFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Achievements;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssetsDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.DrillLevelQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Events;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.GameTime;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopPurchases;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Laws;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.MeetingHistory;
import com.garvavo.alternativehistory20tgcentury.premium.models.MeetingHistoryDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mercenaries;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Research;
import com.garvavo.alternativehistory20tgcentury.premium.models.ResearchQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.SocialVisited;
import com.garvavo.alternativehistory20tgcentury.premium.models.SpyReportItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.models.Statistics;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeRates;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarHistory;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AchievementRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AlliedArmyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BanditsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BigResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CaravanRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonizationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.EventRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.HighscoreRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InAppShopPurchasesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.LawsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapBordersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapColoniesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapCountriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MercenariesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryStatisticRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MissionsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewspaperRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.OfficersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PartyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PopulationSegmentRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.Save3DRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.SocialVisitedRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeDealsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeRatesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DatabaseQueryHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.PostDbUpgrade;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Class is a helper and stores many useful methods to avoid repeated writing of the same code
 */
/**
 * Process-wide holder for the game's controller singletons, the activity back stack and pending
 * database work; almost all state is static, so it outlives any single activity.
 *
 * Central access point for the game's controllers. Most controller references are static, so they
 * outlive any one instance and are shared across activities; each getter fills its slot lazily
 * from the controller's own getInstance().
 *
 * Rebuilds the local game database from a cloud save JSON, migrates older save layouts up to the
 * running version, then resets every controller and restarts the game.
 *
 * Central controller for restarting a game. Static fields are shared by every instance and survive
 * across restarts unless cleared here.
 *
 * Holds the game's run-state flags and builds the cloud-save snapshot. The restart flags and
 * versionName are static, so every instance shares them, while the map, back-press and fossil
 * fields belong to each instance.
 *
 * Static holders (context, display metrics, loading listener, flags) outlive any one instance;
 * observers and newStart are per instance.
 */
public class GameEngineController {

    /**
     * Created when the class loads, so the private constructor runs once per process. Every static
     * helper that touches the write queues goes through this object, and its updateDB map also
     * serves as the lock for all four queues.
     */
    private static final GameEngineController ourInstance = new GameEngineController();
    /**
     * Index 0 is the top of the stack. Only addActivity inserts here, and it first removes an
     * element with the same activity class, so each class appears at most once. restartGame,
     * loadGameFromCloud, clearBackStack and the first-launch branch of getInstance(Context) empty
     * it.
     */
    private static final List<StackElement> backstack = new ArrayList<>();
    /**
     * The Context that every resource, preference and UI helper here uses. getInstance(Context)
     * and bindContext replace it, and helpers such as getBase, closeAllDialogs and
     * disableClicksTemporary cast it to BaseActivity without checking, so they require that an
     * activity of that type was bound last.
     */
    private static Context mContext;

    /**
     * When true, updateGameData skips both defeat checks and isNotAvailableStartAnyDialog reports
     * that no dialog may start. Only setRestartInProcess changes it.
     */
    private static boolean restartInProcess = false;
    /**
     * While true, every addUpdateToDB, addSaveToDB and addDeleteToDB call drops its argument, so
     * controllers cannot queue writes against tables that a cloud load is replacing.
     * loadGameFromCloud sets it back to false just before it calls startGame.
     */
    private static boolean cloudRestartInProcess;
    /**
     * True only while updateGameData walks the observers and checks for defeat; other code reads
     * it through the synchronized isUpdatingGameState.
     */
    private static boolean updatingGameState;
    /**
     * The constructor sets it to true. The first getInstance(Context) call runs the one-time
     * start-up block and then clears it, so later calls skip that block.
     */
    public static boolean firstLaunch;
    /**
     * Raised when a lazy getter finds its static slot empty, when getDisplayMetrics rebuilds its
     * helper, and for the whole of startGame; startGame lowers it again at its end.
     */
    private static boolean controllersRestarted = false;
    private static boolean mainToolBarIsVisible = true;
    /**
     * Refreshed on every getInstance(Context) call from reqGlEsVersion, which keeps the OpenGL ES
     * major version in its upper 16 bits, so a value of 0x30000 or more means version 3.0 or
     * newer.
     */
    public static boolean isGL30 = false;
    private static boolean isRtl;
    /**
     * The id of the country being played. getInstance(Context) loads it from the
     * LastPlayedCountryId preference and overrides it with the saved player country row when the
     * two differ. loadGameFromCloud replaces it with the cloud save's country, but only after a
     * successful parse.
     */
    public static int playerCountryId;
    public boolean isStartAnimationSellOut;

    /**
     * The static controller slots below are filled together by addAllObservers and one at a time
     * by the lazy getters. Being static, they keep their controllers across activities until a
     * getter finds one empty.
     */
    private static StorageController storageController;
    private static DomesticResourcesController domesticResourcesController;
    private static FossilResourcesController fossilResourcesController;
    private static PopulationController populationController;
    private static DraftController draftController;
    private static MilitaryResourcesController militaryResourcesController;
    private static ArmyBuildingController armyBuildingController;
    /**
     * Unlike the other controller slots, this one belongs to the instance, and only
     * addAllObservers assigns it. startGame pauses the game and saves the time through this field,
     * so addAllObservers must have run before that point.
     */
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
    /**
     * Both 3D-battle slots are created on demand by their getters and cleared together by
     * clearSave. addAllObservers uses the saved 3D game held by UserSettingsController when one
     * exists and a fresh one otherwise.
     */
    private static Save3DRepository save3DRepository;
    private static Save3DGameController save3DGameController;
    private static BigResearchController bigResearchController;
    private static MinistryProductionController ministryProductionController;
    private static MinistriesController ministriesController;
    private static CaravanController caravanController;

    /**
     * The day-change listeners, in registration order, which is the order updateGameData calls
     * them in. addObserver ignores an observer that is already present, and addAllObservers
     * empties the list before refilling it.
     */
    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();
    /**
     * Zero until interstitialAdShown runs, so isShowInterstitialAd reports true from the start of
     * the process.
     */
    private long adShownTime;
    private boolean mapActive;
    private boolean mapLoading;
    /**
     * Pending object updates, keyed by toString: queuing an object whose toString equals one
     * already queued replaces the earlier entry instead of adding a second update. This map is
     * also the monitor for updateStringDB, saveDB and deleteDB, so every add, clear and flush of
     * the four queues synchronizes on it.
     */
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    /**
     * Raw update statements, kept in the order they were queued; unlike updateDB, this list keeps
     * duplicates.
     */
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    /**
     * Compiled insert statements here and compiled delete statements below. executeUpdateToDB
     * hands both lists to the repository together with the two update queues and then empties all
     * four.
     */
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();

    public boolean isStartDialog = false;
    /**
     * A tip number between 1 and Constants.TIPS_MAX, drawn in the constructor and redrawn by
     * randomizeMapTooltip. map3DTooltip is set only by randomize3DMapToolTip and stays 0 until
     * then.
     */
    private int mapTooltip;
    private int map3DTooltip;
    private boolean backPressedActive;
    /**
     * Null until setUnavailableFossilResourcesAfterUpdate stores a map; the getter returns that
     * same map object.
     */
    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;
    /**
     * The listener that addAllObservers reports progress to. restartGame and startGame set it, and
     * startGame sets it back to null once loading ends, so observer rebuilds triggered later by
     * the lazy getters report no progress.
     */
    public static RestartLoadingListener currentLoadingListener;
    /**
     * startGame loads it from the FirstStartStatus preference and restartGame sets it. The delayed
     * task that startGame posts clears it shortly after a start.
     */
    private boolean newStart;
    /**
     * Collects the drop and insert statements for restartGame and loadGameFromCloud until one of
     * its execute methods runs them. After a parse failure, loadGameFromCloud replaces it with a
     * fresh helper, which throws the queued statements away.
     */
    private DatabaseQueryHelper databaseQueryHelper;
    private static DisplayMetricsHelper displayMetrics;
    public boolean isAlliedArmies = false;

    /**
     * Filled once by checkAppVersion and kept for the life of the process; it becomes an empty
     * string when the package lookup fails. saveGameToCloud writes it into the snapshot, and
     * loadGameFromCloud compares the snapshot's value with it to choose migration steps.
     */
    private static String versionName;
    /**
     * The constructor's timestamp; isAppRunsTenMins measures elapsed time from here.
     */
    private final long appRunTime;

    /**
     * Runs once, when the class loads. It restarts both SellOutInfoController timers, records the
     * process start, creates the statement helper and picks the first map tip. It also sets
     * firstLaunch, so the first getInstance(Context) call does the start-up work.
     */
    private GameEngineController() {
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
        appRunTime = System.currentTimeMillis();
        databaseQueryHelper = new DatabaseQueryHelper();
        firstLaunch = true;
        mapTooltip = RandomHelper.randomBetween(1, Constants.TIPS_MAX);
    }

    /**
     * Moves an existing entry for the same activity class to the top instead of adding a
     * duplicate. The new element replaces the old one, so its extras win. For a stack of Main then
     * Map, adding Map gives Map then Main, and then adding Trade gives Trade, Map, Main.
     */
    public static void addActivity(StackElement stackElement) {
        KievanLog.main("GameEngineController -> addActivity - " + stackElement.getName().getName());
        boolean existsInStack = false;
        for(int i = 0; i < backstack.size(); i++) {
            if(backstack.get(i).getName().equals(stackElement.getName())) {
                backstack.remove(i);
                backstack.add(0, stackElement);
                existsInStack = true;
                break;
            }
        }
        // No element with this class was found, so the new one simply becomes the top.
        if(!existsInStack) {
            backstack.add(0, stackElement);
        }
    }

    /**
     * Wraps the activity's class in a StackElement whose flag is FLAG_ACTIVITY_NO_HISTORY.
     * getIntentFromBackstack later copies that flag onto the intent it builds for this element.
     */
    public static void addActivityToStack(Activity activity) {
        StackElement stackElement = new StackElement(activity.getClass());
        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        GameEngineController.addActivity(stackElement);
    }

    /**
     * Rebuilds the observer list from scratch and refreshes every static controller slot from the
     * controllers' getInstance methods. Registration order sets the order in which updateGameData
     * notifies observers each day, with PlayerCountryController first. The restart argument only
     * chooses the progress increments: with true they are 5, 7, 30, 3, 5, 5, 5 and 25, a total of
     * 85; with false they are 0, 4, 11, 0, 1, 0, 0 and 3, a total of 19. Progress is reported only
     * when currentLoadingListener is set.
     */
    private void addAllObservers(boolean restart) {
        long time = System.currentTimeMillis();
        // Every lazy getter that finds an empty slot calls this method again, so clearing first
        // keeps a rebuild from leaving stale or doubled observers.
        observers.clear();
        addObserver(PlayerCountryController.getInstance());

        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(5);
            } else {
                currentLoadingListener.addProgress(0);
            }
        }

        // The calendar controller is stored but never registered as an observer.
        // PlayerCountry.getInstance is called here for its side effect of creating the player
        // country before the controllers below use it.
        calendarController = CalendarController.getInstance();
        PlayerCountry.getInstance();
        if (currentLoadingListener != null) {
            if (restart) {
                currentLoadingListener.addProgress(7);
            } else {
                currentLoadingListener.addProgress(4);
            }
        }

        // The countries and map controllers, and further on the in-app shop, achievement,
        // interactive and highscore controllers, are created without being registered, so
        // updateGameData never calls dayChangedEvent on them.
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

        // The in-app shop controller is stored here but only receives resets and direct calls,
        // never day-change events.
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
        // InteractiveController is created for its side effect and kept in no slot; the
        // achievement controller gets a slot but no observer registration.
        achievementController = AchievementController.getInstance();
        InteractiveController.getInstance();
        coloniesController = ColoniesController.getInstance();
        addObserver(coloniesController);
        banditsController = BanditsController.getInstance();
        addObserver(banditsController);

        // A saved 3D game kept in the user settings is used first; only when there is none is a
        // fresh one created. The map-open flag and the invasion id are then copied from the same
        // settings in either case.
        save3DGameController = UserSettingsController.getInstance().getSave3DGame();
        if (save3DGameController==null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        // getSave3DRepository creates the repository when its slot is empty, so this line also
        // makes sure that slot is filled before the map flag is copied.
        getSave3DRepository().setMapOpen(UserSettingsController.getInstance().getMapOpen());
        save3DGameController.invasionId = UserSettingsController.getInstance().getInvasionId();
        bigResearchController = BigResearchController.getInstance();
        addObserver(bigResearchController);


        addObserver(MissionsController.getInstance());
        alliedArmyController = AlliedArmyController.getInstance();
        addObserver(alliedArmyController);
        warHistoryController = WarHistoryController.getInstance();
        addObserver(warHistoryController);

        // The highscore controller is created here but not registered, so it takes no part in the
        // daily updates.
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
        // Ministries are the last observers registered. Right after them, three Crashlytics custom
        // keys record the player's budget with its growth, the list of available fossil resources
        // and the military potential, so crash reports carry that state.
        ministriesController = MinistriesController.getInstance();
        addObserver(ministriesController);

        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Доход золота", PlayerCountry.getInstance().getMainResources().getBudget() + " (+" + PlayerCountry.getInstance().getMainResources().getBudgetGrowth() + ")");
        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Список доступных ресурсов", countriesController.getAvailableFossilString(PlayerCountry.getInstance().getId()));
        (FirebaseCrashlytics.getInstance())
                .setCustomKey("Военный потенциал", PlayerCountry.getInstance().getMilitaryTotalPotential().toString());

        // Logs the time spent in this method in seconds, from the millisecond timestamp taken at
        // its start.
        KievanLog.log((System.currentTimeMillis() - time) / 1000. + " seconds after all Observers");
    }

    /**
     * Ignores a null statement and logs an error. The statement is queued under the same lock as
     * the other queues, and it is silently dropped while a cloud restart is running.
     */
    public static void addDeleteToDB(SQLiteStatement savable) {
        if (savable == null) {
            KievanLog.error("SQL: GameEngineController -> addDeleteToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess) {
                ourInstance.deleteDB.add(savable);
            }
        }
    }

    public static GameEngineController getInstance() {
        return ourInstance;
    }

    /**
     * Binds the Context and refreshes the right-to-left and OpenGL flags on every call; the block
     * guarded by firstLaunch runs only once per process. That block restores the last played
     * country id, preferring the saved player country row when the two disagree, and writes the
     * corrected id back. If the first context is MilitaryCampaignsActivity, it starts MainActivity
     * and finishes that activity. It then clears the back stack and synchronizes the timer before
     * clearing firstLaunch.
     */
    public static GameEngineController getInstance(Context context) {
        KievanLog.main("GameEngineController initializing");
        mContext = context;
        checkAppVersion();
        if (firstLaunch) {
            // The stored preference is the starting value; 13 is used only when the preference has
            // never been written.
            playerCountryId = getShared().getInt("LastPlayedCountryId", 13);

            // Looks up row 1 of the player country table; when that row exists and its country id
            // differs, its id wins and is written back, so the preference cannot drift away from
            // the saved game.
            PlayerCountry playerCountry = new PlayerCountryRepository().findById(1);
            if (playerCountry != null && playerCountryId != playerCountry.getId()) {
                playerCountryId = playerCountry.getId();
                getShared().edit().putInt("LastPlayedCountryId", playerCountryId).apply();
            }

            KievanLog.main("GameEngineController backstack count: " + backstack.size());
            if (context instanceof MilitaryCampaignsActivity) {
                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                context.startActivity(intent);

                ((BaseActivity) context).finish();
            }
            backstack.clear();
            TimerController.firstSynchronizedTime();
            firstLaunch = false;
        }
        // The locale string resource decides right-to-left layout; only the value "ar" turns it
        // on.
        isRtl = getString(R.string.curent_locale).equals("ar");
        isGL30 = ((ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

        return ourInstance;
    }

    /**
     * Flushes the pending update queues into the current tables first, so no queued write runs
     * after the drops. It then queues a drop for each game table listed below. Nothing runs here:
     * the caller decides when databaseQueryHelper executes the batch.
     */
    private void addDropStatementsToTransaction() {
        executeUpdateToDB();
        databaseQueryHelper.addToStatementList(new CountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MainResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MilitaryResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyUnitRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeRatesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new CaravanRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DivisionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new GameTimeRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InvasionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new QueueItemRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AnnexationRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeDealsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new EventRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new LawsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InAppShopPurchasesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsHistoryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewspaperRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new OfficersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarEndDialogRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PartyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new StoragesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementLosses());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementSuccesed());
        databaseQueryHelper.addToStatementList(new MapCountriesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MapBordersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MapColoniesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ColonyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ColonizationRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new BanditsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementReward());
        databaseQueryHelper.addToStatementList(new BigResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MissionsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AchievementRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MinistriesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MercenariesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AlliedArmyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarHistoryRepository().createDropStatement());
        // Emptying sqlite_sequence resets the SQLite AUTOINCREMENT counters, so rows inserted
        // after the drops are numbered from the start again.
        databaseQueryHelper.addToStatementList(DatabaseHelper.getInstance().getWritableDatabase().compileStatement("DELETE FROM sqlite_sequence"));
    }

    /**
     * Queues a compiled insert. A null statement is logged and ignored, and any statement is
     * dropped while a cloud restart is running.
     */
    public static void addSaveToDB(SQLiteStatement sqLiteStatement) {
        if (sqLiteStatement == null) {
            KievanLog.error("SQL: GameEngineController -> addSaveToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().saveDB.add(sqLiteStatement);
            }
        }
    }

    /**
     * Queues an object for update under its toString key, so adding an object whose string equals
     * one already queued replaces that entry. For example, saveGame queuing the same PlayerCountry
     * twice before a flush leaves a single entry. Nulls are logged and ignored, and the call is
     * discarded during a cloud restart.
     */
    public static void addUpdateToDB(Savable toUpdate) {
        if (toUpdate == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(Savable): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().updateDB.put(toUpdate.toString(), toUpdate);
            }
        }
    }

    /**
     * Adds one raw update statement to the ordered string queue, under the same null and
     * cloud-restart rules as the other add methods.
     */
    public static void addUpdateToDB(String update) {
        if (update == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(String): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().updateStringDB.add(update);
            }
        }
    }

    /**
     * Appends every string of the list, in order; an empty list adds nothing, and a null list is
     * logged and ignored.
     */
    public static void addUpdateToDB(List<String> update) {
        if (update == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(List<String>): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().updateStringDB.addAll(update);
            }
        }
    }

    public static void bindContext(Context context) {
        mContext = context;
    }

    /**
     * Runs the package lookup only once. versionName is set to an empty string before the lookup,
     * so a failed lookup leaves it empty but non-null and it is never retried.
     */
    private static void checkAppVersion() {
        if (versionName == null) {
            versionName = "";
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearBackStack() {
        backstack.clear();
    }

    /**
     * Throws away all four pending queues without running them, under the same lock that the add
     * and flush methods use.
     */
    public static void clearToDB() {
        synchronized (getInstance().updateDB) {
            getInstance().updateDB.clear();
            getInstance().updateStringDB.clear();
            getInstance().saveDB.clear();
            getInstance().deleteDB.clear();

        }
    }

    /**
     * Recomputes the days left for a queued batch of army units when an older cloud save is
     * migrated. The base time is the amount times the unit's build time, reduced by the drill
     * speed surplus (coefficient minus one). It is doubled when an active army-build embargo
     * targets the player, floored at one hundredth of a day per unit and rounded half up to whole
     * days. For 10 units at 3 days each with a coefficient of 1.2, 30 minus 30 times 0.2 gives 24
     * days, or 48 under an embargo.
     */
    private void cloudUpdateArmyUnit(QueueItem queueItem, PlayerCountry playerCountry, List<Meeting> meetingRepositoryAll) {
        double costPerUnit = ArmyUnitFactory.costBuild((ArmyUnitType) queueItem.getType()).getTime();
        BigDecimal daysLeftAndEmbargo = new BigDecimal(queueItem.getAmount()).multiply(BigDecimal.valueOf(costPerUnit));
        BigDecimal daysLeftTemp = new BigDecimal(String.valueOf(daysLeftAndEmbargo));
        // daysLeftTemp is a separate copy built from the string form, so the discount is taken
        // from the undiscounted total.
        daysLeftAndEmbargo = daysLeftAndEmbargo.subtract(daysLeftTemp.multiply(playerCountry.getDrillUnitSpeedCoeff().subtract(BigDecimal.ONE)));


        // Walks the meetings from last to first and stops at the first active embargo on army
        // building that targets the player, so several such embargoes still double the time only
        // once.
        for (int index = meetingRepositoryAll.size() - 1; index >= 0; index--) {
            Meeting meeting = meetingRepositoryAll.get(index);
            if (meeting.getState() == MeetingStateType.ACTIVE
                    && meeting.getType() == MeetingsType.EMBARGO_ARMY_BUILD
                    && meeting.getTargetCountryId() == playerCountry.getId()) {
                daysLeftAndEmbargo = daysLeftAndEmbargo.multiply(new BigDecimal("2"));
                break;
            }
        }

        daysLeftAndEmbargo = daysLeftAndEmbargo.setScale(2, RoundingMode.UP);
        // The lower bound is the amount times 0.01, rounded up to two places, so a large batch
        // cannot finish in almost no time when the drill coefficient is high.
        if (daysLeftAndEmbargo.compareTo(new BigDecimal(queueItem.getAmount()).multiply(new BigDecimal(0.01))) <= 0) {
            daysLeftAndEmbargo = new BigDecimal(queueItem.getAmount()).multiply(new BigDecimal(0.01)).setScale(2, RoundingMode.UP);
        }
        // Rounds half up to whole days before the value is stored as the queue item's BigInteger
        // days left.
        daysLeftAndEmbargo = daysLeftAndEmbargo.setScale(0, BigDecimal.ROUND_HALF_UP);
        queueItem.setDaysLeft(daysLeftAndEmbargo.toBigInteger());
    }

    /**
     * Blocks touches in two steps: the static BaseActivity.disabledClick flag is set at once, and
     * FLAG_NOT_TOUCHABLE is added to the window on the UI thread. Nothing happens when the bound
     * context is not a BaseActivity.
     */
    public static void disableClicks() {
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = true;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ));
        }
    }

    /**
     * Unlike disableClicks, this casts the context without checking and sets the window flag on
     * the calling thread. After the given timeout, a task posted through TimerController clears
     * the window flag and turns clicks back on.
     */
    public static void disableClicksTemporary(int timeout) {
        BaseActivity.disabledClick = true;

        ((BaseActivity) getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        TimerController.postDelayed(() -> {
            ((BaseActivity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            BaseActivity.disabledClick = false;
        }, timeout);
    }

    /**
     * Fixes the current wrapping of a TextView in place by rewriting its text with explicit line
     * breaks where the layout broke the lines. The work is posted with a delay of 100 through
     * TimerController, which gives the view a chance to lay out first. Nothing changes when the
     * view reports no lines.
     */
    public static void editTextViewForMultiLines(TextView textView) {
        TimerController.postDelayed(() -> {// put explicit line breaks where the layout wrapped the text

            final Layout layout = textView.getLayout();
            final String text = textView.getText().toString();
            if (textView.getLineCount() > 0) {
                int count = 0;
                String newString = "";
                for (int index = 0; index < textView.getLineCount(); index++) {
                    final int lineEnd = layout.getLineEnd(index);
                    // Each line is the text from the end of the previous line up to this line's
                    // end, and every line except the last gets a newline. For "alpha beta" laid
                    // out as "alpha " and "beta", the new text is "alpha \nbeta".
                    final String line = text.substring(count, lineEnd);
                    count = lineEnd;
                    newString += line + ((index != textView.getLineCount() - 1) ? "\n" : "");
                }
                textView.setText(newString);
            }
        }, 100L);
    }

    /**
     * Mirror of disableClicks: clears the static flag at once and removes FLAG_NOT_TOUCHABLE on
     * the UI thread, and only when the bound context is a BaseActivity.
     */
    public static void enableClicks() {
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = false;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ));
        }
    }

    /**
     * Hands all four queues to DatabaseRepositoryImpl.startTransaction and then empties them, all
     * while holding the queue lock. Writes added from another thread during the flush therefore
     * wait, instead of being cleared without being run. This method does not check
     * cloudRestartInProcess.
     */
    public static void executeUpdateToDB() {
        synchronized (getInstance().updateDB) {
            DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
            databaseRepository.startTransaction(getInstance().updateDB, getInstance().updateStringDB, getInstance().saveDB, getInstance().deleteDB);
            getInstance().updateDB.clear();
            getInstance().updateStringDB.clear();
            getInstance().saveDB.clear();
            getInstance().deleteDB.clear();
        }
    }

    /**
     * Casts the bound context, so callers may only use it while a BaseActivity is bound.
     */
    public static BaseActivity getBase() {
        return (BaseActivity) getContext();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Creates the helper on demand. Finding the slot null counts as a controller restart, so
     * controllersRestarted is raised. resetDisplayMetricsHelper empties the slot so that the next
     * call builds a new helper.
     */
    public static DisplayMetricsHelper getDisplayMetrics() {
        if (displayMetrics == null) {
            controllersRestarted = true;
            displayMetrics = new DisplayMetricsHelper();
        }
        return displayMetrics;
    }

    public static Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
    }

    /**
     * Rebuilds an Intent for the activity at the top of the back stack and copies each optional
     * extra that the StackElement carries. It returns null when the stack is empty or when the top
     * element is the PlayerCountryInfoDialog class, recognised here by its Class.toString text.
     * Numeric extras are copied only when they are -1 or more, and the tab id only when it is 0 or
     * more, so lower values count as unset. Object extras are copied whenever they are not null.
     */
    public static Intent getIntentFromBackstack() {
        Intent intent = null;
        StackElement stackElement = getTopActivity();
        if (stackElement != null) {

            if (stackElement.getName().toString().equals("class com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog")) {
                return null;
            }

            intent = new Intent(getContext(), stackElement.getName());

            // The stored flag replaces all of the intent's flags, so an element added through
            // addActivityToStack carries FLAG_ACTIVITY_NO_HISTORY.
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
     * Builds a timer task that fakes loading progress. Each run adds a random 0 to 11 to the
     * task's own counter and reports the counter only while it is 95 or less, so this task never
     * reports more than 95. After three runs that draw 4, 11 and 7, the listener has received 4,
     * 15 and 22.
     */
    private TimerTask getProgressBarTimerTask(final RestartLoadingListener loadingListener) {
        return new TimerTask() {
            int currentProgress = 0;
            @Override
            public void run() {
                Random random = new Random();
                currentProgress += random.nextInt(12);
                if (currentProgress <= 95) {
                    loadingListener.onLoadingProgressChanged(currentProgress);
                }
            }
        };
    }

    /**
     * Returns the shared 3D game controller and creates one when the slot is empty, for example
     * after clearSave.
     */
    public static Save3DGameController getSave3DGameController() {
        if (save3DGameController == null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        return save3DGameController;
    }

    /**
     * Same on-demand pattern for the 3D repository. isNotStartGameWith3DBattle reads the field
     * directly instead, so a repository that was never created counts as no 3D battle there.
     */
    public static Save3DRepository getSave3DRepository() {
        if (save3DRepository == null) {
            save3DRepository = new Save3DRepository();
        }
        return save3DRepository;
    }

    /**
     * The main preference file. Other methods here open "SharedPrefs" through the application
     * context instead, which gives the same preferences because the file name is the same.
     */
    public static SharedPreferences getShared() {
        return getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedUser() {
        return getContext().getSharedPreferences("UserSettingsController", Context.MODE_PRIVATE);
    }

    public static String getString(int id) {
        return mContext.getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return mContext.getString(id, formatArgs);
    }

    /**
     * Looks at the top entry without removing it; returns null for an empty stack.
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
     * Returns false when the connectivity service is unavailable or no network is active;
     * otherwise returns whether the active network reports itself connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when any condition forbids starting a new dialog: the 3D map activity is bound,
     * invasions are counted, a war end is pending, a 3D battle save exists, a tutorial is running
     * or is at a step other than 0, the bound activity is finishing, UpdatesListener says the sell
     * view is hidden, a restart is running, a subscription highlight is waiting for a click, or
     * the first country selection has not been recorded yet.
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
     * True when a 3D battle should not be resumed at start: no repository exists, the user
     * settings say the map is not open, or the 3D map activity itself is bound.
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
     * Forwards the event type and its bundle to the bound BaseActivity; with any other context the
     * event is dropped.
     */
    public static void onEvent(EventType eventType, Bundle book) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).onEvent(eventType, book);
        }
    }

    /**
     * Removes only the first entry with the same activity class and does nothing when there is
     * none.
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
     * Removes the top entry; an empty stack is left as it is.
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
     * Posts the runnable to the bound activity's UI thread. When the context is not an
     * AppCompatActivity the runnable never runs, so callers such as disableClicks silently skip
     * their UI work.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Queues an update for every savable piece of state and then flushes everything in one pass.
     * Synchronizing on the class keeps two saves from interleaving their queue work. With all set
     * to true it also writes purchases, achievements and the full country list. Each controller
     * list is copied before its loop, so the loop walks a fixed snapshot. The reverse order of
     * most loops does not set the write order, because the updates land in a HashMap keyed by
     * toString.
     */
    public static void saveGame(boolean all) {
        synchronized (GameEngineController.class) {
            KievanLog.main("GameEngineController -> " + "saveGame()");
            long timeStart = System.currentTimeMillis();

            // Purchases are queued only for a full save; a partial save leaves the stored
            // purchases as they are.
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

            // Declared with an unknown element type so one variable can hold every snapshot. Each
            // element is cast to Savable, so a list holding any other type would throw
            // ClassCastException here.
            List<?> savableList;

            savableList = new ArrayList<>(ArmyBuildingController.getInstance().getArmyBuildingQueueItems());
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

            // The ministry production items, like the ministry buildings further down, come in
            // typed lists, so they are queued in forward order without a cast.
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

            // The news controller itself implements Savable and is queued as one object rather
            // than as a list of items.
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

            // Achievements, like purchases, are saved only on a full save.
            if (all) {
                addUpdateToDB(AchievementController.getInstance().getLocalAchievements());
            }

            addUpdateToDB(EventController.getInstance().getEvents());

            savableList = new ArrayList<>(NewspaperController.getInstance().getNewspaperActiveNewsList());
            for (int i = savableList.size() - 1; i >= 0; i--) {
                addUpdateToDB((Savable) savableList.get(i));
            }

            // Colonies and colonizations are walked directly from the controller's lists, without
            // a snapshot copy.
            List<Colony> colonies = ColoniesController.getInstance().getColonies();
            for (int i = colonies.size() - 1; i >= 0; i--) {
                addUpdateToDB(colonies.get(i));
            }

            List<Colonization> colonizations = ColoniesController.getInstance().getColonizations();
            for (int i = colonizations.size() - 1; i >= 0; i--) {
                addUpdateToDB(colonizations.get(i));
            }

            // Bandits are walked forward, and each bandit group is queued before its army units. A
            // bandit with a null unit list gets an empty one set on the object itself, so later
            // code and later saves see a list instead of null.
            List<Bandits> bandits = BanditsController.getInstance().getBanditsList();
            for (int i = 0; i < bandits.size(); i++) {
                Bandits bandit = bandits.get(i);
                addUpdateToDB(bandit);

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

            // Raw SQL strings collected here bypass the update queue; DatabaseHelper.update runs
            // them before executeUpdateToDB flushes the queues.
            List<String> commandsList = new ArrayList<>();
            if (all) {
                savableList = new ArrayList<>(CountriesController.getInstance().getCountryNonSort());
                for (int i = savableList.size() - 1; i >= 0; i--) {
                    // The snapshot is not changed inside the loop, so this bound check always
                    // holds.
                    if (i < savableList.size()) {
                        Country country = (Country) savableList.get(i);
                        if (country != null) {
                            // countries with a changed army are saved in full, the rest only update their relationships
                            if (country.isUpateLastDateArmy()) {
                                addUpdateToDB(country);
                            } else {
                                commandsList.add(country.getUpdateRelationshipString());
                            }

                            // The army units of a changed country are written as update strings
                            // into the same command list, and the country's change flag is then
                            // cleared. The next full save then writes only that country's
                            // relationship, unless its army changes again.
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
            // Ministry update strings are added on every save, whether or not all is set.
            commandsList.addAll(PlayerCountry.getInstance().getMinistries().getUpdateMinistriesString());

            // Only the research currently in progress is written. Locale.US keeps the formatted
            // number of days free of locale-specific digits or separators.
            BigResearchType bigResearchType = PlayerCountry.getInstance().getCurrentResearch();
            commandsList.add(String.format(Locale.US,
                    "UPDATE BIG_RESEARCH" +
                            " SET " +
                            " DAYS_RESEARCH" + " = %d" +
                            " WHERE BIG_RESEARCH_TYPE" + " = '%s'",
                    BigResearchController.getInstance().getDays(bigResearchType),
                    String.valueOf(bigResearchType)));

            // deltaTemp is the time spent building statements. deltaFinish, taken after both
            // database calls, is the time spent in the database, and the log splits the total
            // between the two.
            long deltaTemp = System.currentTimeMillis() - timeStart;
            // The raw command list runs first, and then the four queues are flushed in one
            // transaction.
            DatabaseHelper.update(commandsList);
            executeUpdateToDB();
            long deltaFinish = System.currentTimeMillis() - timeStart - deltaTemp;

            KievanLog.log("" + (System.currentTimeMillis() - timeStart) / 1000. + " all seconds // "
                    + deltaFinish / 1000. + " seconds for BD / "
                    + (System.currentTimeMillis() - timeStart - deltaFinish) / 1000. + " seconds for create SQL");


            KievanLog.main("GameEngineController - game saved");
        }
    }

    public static void setMainToolBarIsVisible(boolean visible) {
        mainToolBarIsVisible = visible;
    }

    public static int sizeBackStack() {
        return backstack.size();
    }

    /**
     * contains compares with equals, so an observer equal to one already registered is not added
     * again and the original keeps its position.
     */
    public void addObserver(GameControllerObserver observer) {
        if (!observers.contains(observer)) {
            KievanLog.main("GameEngineController -> added observer: " + observer.toString());

            observers.add(observer);
        }
    }

    /**
     * Disposes the current 3D game controller and empties both 3D slots, so the next
     * getSave3DGameController and getSave3DRepository calls create fresh objects. dispose is
     * called without a null check, so a controller must exist when this runs.
     */
    public void clearSave() {
        save3DGameController.dispose();
        save3DGameController = null;
        save3DRepository = null;
    }

    /**
     * Dismisses every dialog fragment attached to the bound BaseActivity's support fragment
     * manager. BaseDialog is tested first; fragments that are not dialogs stay attached.
     */
    public void closeAllDialogs() {
        List<Fragment> listFragments = ((BaseActivity) mContext)
                .getSupportFragmentManager()
                .getFragments();
        for (Fragment fragmentItem : listFragments) {
            if (fragmentItem instanceof BaseDialog) {
                ((BaseDialog)fragmentItem).dismiss();
            } else  if (fragmentItem instanceof DialogFragment) {
                ((DialogFragment)fragmentItem).dismiss();
            }
        }
    }

    /**
     * Ends the game for low population. Clicks are blocked and population listeners refreshed.
     * Then, on the UI thread, the defeat cause is stored as POPULATION, the game time is marked
     * defeated and written straight through its repository instead of the update queue, and a
     * DEFEAT event is raised with a true flag. Nothing happens unless a BaseActivity is bound.
     */
    public void gameOverByPopulation() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            UpdatesListener.update(PopulationUpdated.class);
            runOnUiThread(() -> {
                SharedPreferences sharedPreferences = getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = sharedPreferences.edit();
                myEditor.putString("DefeatCause", "POPULATION").apply();

                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil()
                        .bool(true).get());
            });
        }
    }

    /**
     * The same defeat sequence as gameOverByPopulation, but for rating: the rating UI is refreshed
     * first, the stored cause is RATING, and the DEFEAT event carries a false flag, which is how
     * the bundle tells the two causes apart.
     */
    public void gameOverByRating() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            runOnUiThread(() -> {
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

    /**
     * The lazy getters share one pattern: an empty static slot raises controllersRestarted and is
     * filled from the controller's getInstance. This getter and getAnnexationController fill only
     * their own slot and do not rebuild the observer list.
     */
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

    /**
     * An empty slot here runs addAllObservers(false). That clears the observer list, registers all
     * observers again and reassigns every static controller slot, not only this one, so getters
     * called afterwards find their slots filled. The same applies to every getter below that calls
     * addAllObservers.
     */
    public ArmyBuildingController getArmyBuildingController() {
        if (armyBuildingController == null) {
            controllersRestarted = true;
            armyBuildingController = ArmyBuildingController.getInstance();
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
     * The in-app shop getter neither raises controllersRestarted nor rebuilds the observers; it
     * only fills its own slot.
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
     * The news getter rebuilds the observers when its slot is empty but, unlike the others, leaves
     * controllersRestarted unchanged.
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
     * Returns the map last stored by the setter, or null if none has been stored yet.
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
     * 10 * 60 * 1000 is 600000 milliseconds, so this becomes true ten minutes after the
     * constructor ran.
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

    /**
     * Reads the same locale resource as isRtl and treats "ar", "zh" and "ja" as eastern locales.
     */
    public boolean isEast() {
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

    /**
     * An interstitial may show once 300000 milliseconds, five minutes, have passed since
     * interstitialAdShown last ran, and at any time before it runs for the first time.
     */
    public boolean isShowInterstitialAd() {
        return System.currentTimeMillis() - adShownTime >= 300000L;
    }

    /**
     * Reads under the instance monitor; updateGameData writes the flag without taking that lock.
     */
    public synchronized boolean isUpdatingGameState() {
        return updatingGameState;
    }

    /**
     * The game is paused and a loading dialog shown before any data is touched. All drops and
     * inserts are queued on databaseQueryHelper and run in one transaction at the end. A parse
     * failure discards every queued statement, so the local game data is left as it was.
     */
    public void loadGameFromCloud(RestartLoadingListener currentLoadingListener, JSONObject cloudSaveJson) {
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() START");
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() -> cloudSaveJson " + cloudSaveJson.toString());
        // Pausing first stops the calendar from producing day changes while tables are dropped and
        // refilled; the loading dialog is then shown with the caller's listener.
        CalendarController.getInstance().pauseGame();
        TimerController.getInstance().startLoadingDialog(currentLoadingListener);
        String cloudVersionName = "";
        try {
            cloudVersionName = cloudSaveJson.getString("versionName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Cloud save app version code = " + cloudVersionName);
        // A snapshot without versionName ends up here as 1.2.1. That version is neither in the
        // migration list nor of the x.0.x form, so its index falls on the running version and no
        // migration step runs.
        if (cloudVersionName.equals("")) cloudVersionName = "1.2.1";

        PlayerCountry playerCountry;
        MainResources mainResources;
        MilitaryResources militaryResources;
        DomesticResources domesticResources;
        FossilResources fossilResources;
        InAppShopPurchases purchases;
        GameTime gameTime;
        Research tmpResearch;
        Laws playerCountryLaws;
        Ideology ideology;
        Events events;
        Religion religion;
        Achievements achievements;
        Ministries ministries  = null;
        Statistics ministryStatistics;
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Add drop statements to Transaction");

        // The social-visited table is dropped here in addition to the drops that
        // addDropStatementsToTransaction queues; the merged flags are inserted again near the end.
        databaseQueryHelper.addToStatementList((new SocialVisitedRepository()).createDropStatement());

        // This also flushes any pending queue work into the current tables before the drops are
        // queued.
        addDropStatementsToTransaction();

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore unknown fields
        // Enum names that the running code does not know become null instead of failing the parse,
        // which is why later steps test values such as party types for null.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Loading data from JSON and adding SQLite statements to Transaction");
        // Stays 0 until the player country parses; playerCountryId is replaced only when the whole
        // load succeeds.
        int cloudPlayerCountryId = 0;
        boolean cloudLoadFailed = false;
        try {
            // Each top-level value in the snapshot is itself a JSON string, as saveGameToCloud
            // writes it, so each one is fetched with getString and handed to the mapper again.
            playerCountry = mapper.readValue(cloudSaveJson.getString("playerCountry"), PlayerCountry.class);
            cloudPlayerCountryId = playerCountry.getId();
            mainResources = playerCountry.getMainResources();
            mainResources.setBudget(mainResources.getBudget());
            militaryResources = playerCountry.getMilitaryResources();
            domesticResources = playerCountry.getDomesticResources();
            fossilResources = playerCountry.getFossilResources();
            purchases = mapper.readValue(cloudSaveJson.getString("purchases"), InAppShopPurchases.class);
            gameTime = mapper.readValue(cloudSaveJson.getString("time"), GameTime.class);
            // The restored time is stored with the pause button checked, so the game comes back
            // paused.
            gameTime.setCheckedButton(R.id.pauseButton);
            tmpResearch = mapper.readValue(cloudSaveJson.getString("research"), Research.class);
            playerCountryLaws = mapper.readValue(cloudSaveJson.getString("laws"), Laws.class);
            // A missing ideology becomes the country's default ideology, with 0 days left until
            // the next change.
            if (!cloudSaveJson.isNull("ideology")) {
                ideology = mapper.readValue(cloudSaveJson.getString("ideology"), Ideology.class);
            } else {
                ideology = new Ideology();
                ideology.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));
                ideology.setDaysToIdeologyChange(0);
            }

            events = mapper.readValue(cloudSaveJson.getString("events"), Events.class);
            // Religion and achievements are null when the snapshot lacks them. The 1.0.20 step
            // reads religion, the 1.0.15 step rebuilds achievements, and a null achievements
            // object is not inserted.
            if (!cloudSaveJson.isNull("religion")) {
                religion = mapper.readValue(cloudSaveJson.getString("religion"), Religion.class);
            } else {
                religion = null;
            }
            if (!cloudSaveJson.isNull("achievements")) {
                achievements = mapper.readValue(cloudSaveJson.getString("achievements"), Achievements.class);
            } else {
                achievements = null;
            }
            // Missing ministries and missing ministry statistics fall back to the defaults that
            // MinistriesController supplies for the player country.
            if (!cloudSaveJson.isNull("ministries")) {
                ministries = mapper.readValue(cloudSaveJson.getString("ministries"), Ministries.class);
            } else {
                ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
            }

            if (playerCountry.getMinistryStatistics() == null) {
                ministryStatistics = MinistriesController.getPlayerStatistics();
            } else {
                ministryStatistics = playerCountry.getMinistryStatistics();
            }

            SharedPreferences sharedPrefs = getShared();
            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
            // The six rate positions are copied into preferences, each defaulting to 60 when the
            // snapshot has no value. org.json's getInt and getBoolean also accept the numeric and
            // boolean strings that saveGameToCloud writes.
            sharedEditor.putInt("PoliceRatePosition", !cloudSaveJson.isNull("PoliceRatePosition") ? cloudSaveJson.getInt("PoliceRatePosition") : 60);
            sharedEditor.putInt("SportRatePosition", !cloudSaveJson.isNull("SportRatePosition") ? cloudSaveJson.getInt("SportRatePosition") : 60);
            sharedEditor.putInt("HouseCommunalRatePositio", !cloudSaveJson.isNull("HouseCommunalRatePosition") ? cloudSaveJson.getInt("HouseCommunalRatePosition") : 60);
            sharedEditor.putInt("HealthRatePosition", !cloudSaveJson.isNull("HealthRatePosition") ? cloudSaveJson.getInt("HealthRatePosition") : 60);
            sharedEditor.putInt("ScienceRatePosition", !cloudSaveJson.isNull("ScienceRatePosition") ? cloudSaveJson.getInt("ScienceRatePosition") : 60);
            sharedEditor.putInt("EducationRatePosition", !cloudSaveJson.isNull("EducationRatePosition") ? cloudSaveJson.getInt("EducationRatePosition") : 60);
            sharedEditor.putBoolean("ReligionVictory", !cloudSaveJson.isNull("ReligionVictory") ? cloudSaveJson.getBoolean("ReligionVictory") : false);
            sharedEditor.putBoolean("MilitaryVictory", !cloudSaveJson.isNull("MilitaryVictory") ? cloudSaveJson.getBoolean("MilitaryVictory") : false);
            if (!sharedPrefs.getBoolean("DiplomacyTutorialFinished", false)) { // if tutorial finished, do not handle it
                sharedEditor.putBoolean("DiplomacyTutorialFinished", !cloudSaveJson.isNull("DiplomacyTutorialFinished") ? cloudSaveJson.getBoolean("DiplomacyTutorialFinished") : false);
            }
            if (!sharedPrefs.getBoolean("AnnexedTutorialFinished", false)) { // if tutorial finished, do not handle it
                sharedEditor.putBoolean("AnnexedTutorialFinished", !cloudSaveJson.isNull("AnnexedTutorialFinished") ? cloudSaveJson.getBoolean("AnnexedTutorialFinished") : false);
            }
            if (!sharedPrefs.getBoolean("AttackTutorialFinished", false)) { // if tutorial finished, do not handle it
                sharedEditor.putBoolean("AttackTutorialFinished", !cloudSaveJson.isNull("AttackTutorialFinished") ? cloudSaveJson.getBoolean("AttackTutorialFinished") : false);
            }
            if (!sharedPrefs.getBoolean("MeetingsTutorialFinished", false)) { // if tutorial finished, do not handle it
                sharedEditor.putBoolean("MeetingsTutorialFinished", !cloudSaveJson.isNull("MeetingsTutorialFinished") ? cloudSaveJson.getBoolean("MeetingsTutorialFinished") : false);
            }
            // Like the tutorial flags above, a local true for FirstLossWar is never overwritten;
            // the snapshot can only turn the flag on.
            if (!sharedPrefs.getBoolean("FirstLossWar", false)) {
                sharedEditor.putBoolean("FirstLossWar", !cloudSaveJson.isNull("FirstLossWar") ? cloudSaveJson.getBoolean("FirstLossWar") : false);
            }
            // The 3D tutorial follows the same rule: the cloud value is applied only while the
            // local tutorial is not finished.
            if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
                UserSettingsController.getInstance().setSaveTutorialEnd(!cloudSaveJson.isNull("isEndTutorial") ? cloudSaveJson.getBoolean("isEndTutorial") : false);
            }
            // FirstPlayPress is always set, and all preference edits in this block are applied
            // together by this single apply call.
            sharedEditor.putBoolean("FirstPlayPress", true);
            sharedEditor.apply();

            List<Religion> tmpReligions = new ArrayList<>();
            if (!cloudSaveJson.isNull("religionList")) {
                tmpReligions = mapper.readValue(cloudSaveJson.getString("religionList"), new TypeReference<List<Religion>>() {});
            }

            List<Ideology> tmpIdeologyList = new ArrayList<>();
            if (!cloudSaveJson.isNull("ideologyList")) {
                tmpIdeologyList = mapper.readValue(cloudSaveJson.getString("ideologyList"), new TypeReference<List<Ideology>>() {});
            }

            QueueItemRepository queueItemRepository = new QueueItemRepository();

            // These queue lists are read with getString, which throws JSONException when the key
            // is absent. A snapshot missing any of them fails the whole load, and its queued
            // statements are discarded. Optional lists such as the ministry queue are guarded with
            // isNull instead.
            List<ResearchQueueItem> researchQueue = mapper.readValue(cloudSaveJson.getString("researchQueue"), new TypeReference<List<ResearchQueueItem>>() {});
            List<ArmyUnitQueueItem> draftQueue = mapper.readValue(cloudSaveJson.getString("draftQueue"), new TypeReference<List<ArmyUnitQueueItem>>() {});
            List<MilitaryQueueItem> militaryQueue = mapper.readValue(cloudSaveJson.getString("militaryQueue"), new TypeReference<List<MilitaryQueueItem>>() {});
            List<FossilBuildingQueueItem> fossilBuilidngQueue = mapper.readValue(cloudSaveJson.getString("fossilBuildingQueue"), new TypeReference<List<FossilBuildingQueueItem>>() {});
            List<DomesticBuildingQueueItem> domesticBuildingQueue = mapper.readValue(cloudSaveJson.getString("domesticBuildingQueue"), new TypeReference<List<DomesticBuildingQueueItem>>() {});
            List<MinistryBuildingQueueItem> ministryBuildingQueue = new ArrayList<>();
            if (!cloudSaveJson.isNull("ministryBuildingQueue")) {
                ministryBuildingQueue = mapper.readValue(cloudSaveJson.getString("ministryBuildingQueue"), new TypeReference<List<MinistryBuildingQueueItem>>() {});
            }
            List<DrillLevelQueueItem> drillLevelQueue = mapper.readValue(cloudSaveJson.getString("drillLevelQueue"), new TypeReference<List<DrillLevelQueueItem>>() {});
            List<ArmyBuildingQueueItem> armyBuildingQueue = mapper.readValue(cloudSaveJson.getString("armyBuildingQueue"), new TypeReference<List<ArmyBuildingQueueItem>>() {});

            // These lists belong to the parsed player country object, so changes that the
            // migration steps make to them reach the inserts below. The ministry building
            // variable, however, is replaced outright in the 1.0.16 step.
            List<ArmyBuilding> playerCountryArmyBuildings = playerCountry.getArmyBuildings();
            List<ArmyUnit> playerCountryUnits = playerCountry.getArmyUnits();
            List<DomesticBuilding> playerCountryDomesticBuildings = playerCountry.getDomesticBuildings();
            List<MinistryBuilding> playerCountryMinistryBuildings = playerCountry.getMinistryBuildings();
            List<FossilBuilding> playerCountryFossilBuildings = playerCountry.getFossilBuildings();
            List<PopulationSegment> playerCountryPopulationSegments = playerCountry.getPopulationSegments();

            // Diplomacy assets, meeting history, map countries, map borders and countries each
            // accept two encodings: the plain list key is preferred, and the decoder key is the
            // fallback. saveGameToCloud writes the decoder keys, and decoded entries are converted
            // into the plain lists after parsing.
            List<DiplomacyAssets> playerCountryDiplomacyAssets = new ArrayList<>();
            List<DiplomacyAssetsDecoder> playerCountryDiplomacyAssetsDecoders = new ArrayList<>();
            if (!cloudSaveJson.isNull("diplomacyAssets")) {
                playerCountryDiplomacyAssets = mapper.readValue(cloudSaveJson.getString("diplomacyAssets"), new TypeReference<List<DiplomacyAssets>>() {});
            } else if (!cloudSaveJson.isNull("diplomacyAssetsDecoder")) {
                playerCountryDiplomacyAssetsDecoders = mapper.readValue(cloudSaveJson.getString("diplomacyAssetsDecoder"), new TypeReference<List<DiplomacyAssetsDecoder>>() {});
            }
            List<Officer> playerCountryOfficers = mapper.readValue(cloudSaveJson.getString("officers"), new TypeReference<List<Officer>>() {});
            List<Division> playerCountryDivisionsSpies = mapper.readValue(cloudSaveJson.getString("spyDivisions"), new TypeReference<List<Division>>() {});
            List<Division> playerCountryDivisionsSaboteurs = mapper.readValue(cloudSaveJson.getString("saboteurDivisions"), new TypeReference<List<Division>>() {});
            List<Invasion> playerCountryInvasions = mapper.readValue(cloudSaveJson.getString("invasions"), new TypeReference<List<Invasion>>() {});
            List<Caravan> playerCountryCaravans = mapper.readValue(cloudSaveJson.getString("caravans"), new TypeReference<List<Caravan>>() {});
            List<TradeDeal> playerCountryTradeDeal = mapper.readValue(cloudSaveJson.getString("tradeDeals"), new TypeReference<List<TradeDeal>>() {});
            List<Meeting> playerCountryMeetings = mapper.readValue(cloudSaveJson.getString("meetings"), new TypeReference<List<Meeting>>() {});

            List<MeetingHistory> playerCountryMeetingsHistory = new ArrayList<>();
            List<MeetingHistoryDecoder> playerCountryMeetingsHistoryDecoders = new ArrayList<>();
            if (!cloudSaveJson.isNull("meetingsHistory")) {
                playerCountryMeetingsHistory = mapper.readValue(cloudSaveJson.getString("meetingsHistory"), new TypeReference<List<MeetingHistory>>() {});
            } else if (!cloudSaveJson.isNull("meetingsHistoryDecoder")) {
                playerCountryMeetingsHistoryDecoders = mapper.readValue(cloudSaveJson.getString("meetingsHistoryDecoder"), new TypeReference<List<MeetingHistoryDecoder>>() {});
            }

            List<AnnexedCountry> playerCountryAnnexedCountries = mapper.readValue(cloudSaveJson.getString("annexedCountries"), new TypeReference<List<AnnexedCountry>>() {});
            List<Party> playerCountryPartys = mapper.readValue(cloudSaveJson.getString("partys"), new TypeReference<List<Party>>() {});
            List<Storage> playerCountryStorages = mapper.readValue(cloudSaveJson.getString("storages"), new TypeReference<List<Storage>>() {});
            List<NewspaperNews> playerCountryNewspapers = mapper.readValue(cloudSaveJson.getString("newspaper"), new TypeReference<List<NewspaperNews>>() {});

            List<Message> messagesSimple = mapper.readValue(cloudSaveJson.getString("messagesSimple"), new TypeReference<List<Message>>() {});
            List<MessageWithLosses> messagesWithLosses = mapper.readValue(cloudSaveJson.getString("messagesWithLosses"), new TypeReference<List<MessageWithLosses>>() {});
            List<SpiesSucceedMessage> messagesSpies = mapper.readValue(cloudSaveJson.getString("messagesSpies"), new TypeReference<List<SpiesSucceedMessage>>() {});

            List<WarWinMessage> messagesWarWinReward = new ArrayList<>();
            if (!cloudSaveJson.isNull("messagesWinReward")) {
                messagesWarWinReward = mapper.readValue(cloudSaveJson.getString("messagesWinReward"), new TypeReference<List<WarWinMessage>>() {});
            }

            SocialVisited appSocialVisited = new SocialVisited();
            if (!cloudSaveJson.isNull("socialVisited")) {
                appSocialVisited = mapper.readValue(cloudSaveJson.getString("socialVisited"), SocialVisited.class);
            }

            List<CountryOnMap> appCountriesOnMap = new ArrayList<>();
            List<CountryOnMapDecoder> appCountryOnMapDecoders = new ArrayList<>();
            if (!cloudSaveJson.isNull("mapCountries")) {
                appCountriesOnMap = mapper.readValue(cloudSaveJson.getString("mapCountries"), new TypeReference<List<CountryOnMap>>() {});
            } else if (!cloudSaveJson.isNull("mapCountriesDecoder")) {
                appCountryOnMapDecoders = mapper.readValue(cloudSaveJson.getString("mapCountriesDecoder"), new TypeReference<List<CountryOnMapDecoder>>() {});
            }

            List<CountryOnGdxDecoder> gdxCountriesDecoders = new ArrayList<>();
            List<CountryOnGdx> appGdxCountries = new ArrayList<>();
            // The libGDX map entries exist only in decoder form. They are converted below and then
            // combined with entries built from the colonies and the plain map countries.
            if (!cloudSaveJson.isNull("mapCountriesGdxDecoder")) {
                gdxCountriesDecoders = mapper.readValue(cloudSaveJson.getString("mapCountriesGdxDecoder"), new TypeReference<List<CountryOnGdxDecoder>>() {});
            }

            List<BorderOnMapDecoder> appBorderOnMapDecoders = new ArrayList<>();
            List<BorderOnMap> appMapBorders = new ArrayList<>();
            if (!cloudSaveJson.isNull("mapBorders")) {
                appMapBorders = mapper.readValue(cloudSaveJson.getString("mapBorders"), new TypeReference<List<BorderOnMap>>() {});
            } else if (!cloudSaveJson.isNull("mapBordersDecoder")) {
                appBorderOnMapDecoders = mapper.readValue(cloudSaveJson.getString("mapBordersDecoder"), new TypeReference<List<BorderOnMapDecoder>>() {});
            }

            List<CountryDecoder> coutryDecodersList = new ArrayList<>();
            List<Country> countriesList = new ArrayList<>();
            if (!cloudSaveJson.isNull("countries")) {
                countriesList = mapper.readValue(cloudSaveJson.getString("countries"), new TypeReference<List<Country>>() {});
            } else if (!cloudSaveJson.isNull("countriesDecoder")) {
                coutryDecodersList = mapper.readValue(cloudSaveJson.getString("countriesDecoder"), new TypeReference<List<CountryDecoder>>() {});
            }

            List<ColonyOnMap> mapBotColonies = new ArrayList<>();
            if (!cloudSaveJson.isNull("mapColonies")) {
                mapBotColonies = mapper.readValue(cloudSaveJson.getString("mapColonies"), new TypeReference<List<ColonyOnMap>>() {});
            }

            List<Colony> coloniesList = new ArrayList<>();
            if (!cloudSaveJson.isNull("colonies")) {
                coloniesList = mapper.readValue(cloudSaveJson.getString("colonies"), new TypeReference<List<Colony>>() {});
            }

            List<Colonization> colonizationList = new ArrayList<>();
            if (!cloudSaveJson.isNull("colonizations")) {
                colonizationList = mapper.readValue(cloudSaveJson.getString("colonizations"), new TypeReference<List<Colonization>>() {});
            }

            List<Bandits> banditsList = new ArrayList<>();
            if (!cloudSaveJson.isNull("banditsList")) {
                banditsList = mapper.readValue(cloudSaveJson.getString("banditsList"), new TypeReference<List<Bandits>>() {});
            }

            HashMap<BigResearchType, Integer> bigResearchTypeIntegerHashMap = new HashMap<>();
            if (!cloudSaveJson.isNull("researchHashMap")) {
                bigResearchTypeIntegerHashMap = mapper.readValue(cloudSaveJson.getString("researchHashMap"),
                        new TypeReference<HashMap<BigResearchType, Integer>>() {});
            }

            List<Mission> missions = new ArrayList<>();
            if (!cloudSaveJson.isNull("missions")) {
                missions = mapper.readValue(cloudSaveJson.getString("missions"), new TypeReference<List<Mission>>() {});
            }

            List<Mercenaries> mercenaries = new ArrayList<>();
            if (!cloudSaveJson.isNull("mercenariesList")) {
                mercenaries = mapper.readValue(cloudSaveJson.getString("mercenariesList"), new TypeReference<List<Mercenaries>>() {});
            }

            List<AlliedArmy> alliedArmyList = new ArrayList<>();
            if (!cloudSaveJson.isNull("alliedArmies")) {
                alliedArmyList = mapper.readValue(cloudSaveJson.getString("alliedArmies"), new TypeReference<List<AlliedArmy>>() {});
            }

            List<WarHistory> warHistoryList = new ArrayList<>();
            if (!cloudSaveJson.isNull("warHistory")) {
                warHistoryList = mapper.readValue(cloudSaveJson.getString("warHistory"), new TypeReference<List<WarHistory>>() {});
            }

            Map<HighscoreType, Integer> highscoreItemList = new HashMap<>();
            if (!cloudSaveJson.isNull("highScore")) {
                highscoreItemList = mapper.readValue(cloudSaveJson.getString("highScore"), new TypeReference<Map<HighscoreType, Integer>>() {});
            }

            // Decoder entries are converted and appended after any plain entries, so whichever
            // encoding the snapshot used, the plain lists end up holding the data.
            for (MeetingHistoryDecoder decoder : playerCountryMeetingsHistoryDecoders) {
                playerCountryMeetingsHistory.add(new MeetingHistory(decoder));
            }

            for (DiplomacyAssetsDecoder decoder: playerCountryDiplomacyAssetsDecoders) {
                playerCountryDiplomacyAssets.add(new DiplomacyAssets(decoder));
            }
            for (BorderOnMapDecoder borderDecoder : appBorderOnMapDecoders) {
                appMapBorders.add(new BorderOnMap(borderDecoder));
            }
            for (CountryDecoder countryDecoder : coutryDecodersList) {
                countriesList.add(new Country(countryDecoder));
            }
            // copy the old trade rates into tradeRatesNew
            for (Country country : countriesList) {
                // Countries whose old trade rates are null keep whatever tradeRatesNew they
                // already had; the insert further down writes tradeRatesNew.
                if (country.getTradeRates() != null) {
                    country.setTradeRatesNew(country.getTradeRates().getTrade());
                }
            }
            for (CountryOnGdxDecoder countryOnGdxDecoder : gdxCountriesDecoders) {
                appGdxCountries.add(new CountryOnGdx(countryOnGdxDecoder));
            }

            // Colonies on the map become libGDX entries flagged as colonies, with the colonizer id
            // kept in annexedById. Plain map countries below are flagged as non-colonies, and the
            // flag later sends each entry to either the colonies table or the countries map table.
            for (ColonyOnMap colonyOnMap : mapBotColonies) {
                CountryOnGdx colonyOnGdx = new CountryOnGdx(colonyOnMap.getColonyId(), true);
                colonyOnGdx.setAnnexedById(colonyOnMap.getColonizedById());
                colonyOnGdx.setStubUpdated(colonyOnMap.isStubUpdated());
                appGdxCountries.add(colonyOnGdx);
            }

            for (CountryOnMapDecoder countryOnMapDecoder : appCountryOnMapDecoders) {
                appCountriesOnMap.add(new CountryOnMap(countryOnMapDecoder));
            }

            for (CountryOnMap countryOnMap : appCountriesOnMap) {
                CountryOnGdx countryOnGdx = new CountryOnGdx(countryOnMap.getCountryId(), false);
                countryOnGdx.setAnnexedById(countryOnMap.getAnnexedById());
                appGdxCountries.add(countryOnGdx);
            }

            // migrate saves from older versions step by step
            if (!GameEngineController.versionName.equals(cloudVersionName)) {
                // The list runs oldest first and ends with the running version. The loop runs one
                // case per list entry, from the snapshot's version up to but not including the
                // running version, and each case upgrades data saved by that version. A 1.0.17
                // snapshot therefore runs the 1.0.17, 1.0.20, 1.0.23, 1.0.24 and 1.0.25 steps, in
                // that order.
                List<String> versionsList = Arrays.asList("1.0.15", "1.0.16", "1.0.17", "1.0.20", "1.0.23",
                        "1.0.24", "1.0.25", GameEngineController.versionName);

                // indexOf returns -1 for a version that is not in the list, which sends it to the
                // fallback below.
                int index = versionsList.indexOf(cloudVersionName);
                if (index <= -1) {
                    // For an unlisted version, the character after the first dot must be 0, and
                    // the text after the second dot is read as a number. 18 or 19 start at the
                    // 1.0.20 step, 21 or 22 at the 1.0.23 step, and anything else maps to the
                    // running version, which runs no step. This parsing assumes one-character
                    // major and minor parts, as in 1.0.19.
                    if(cloudVersionName.substring(2, 3).equals("0")) {
                        int cloudVersion = Integer.parseInt(cloudVersionName.substring(4));
                        if ((cloudVersion == 18) || (cloudVersion == 19)) {
                            index = versionsList.indexOf("1.0.20");
                        } else if ((cloudVersion == 21) || (cloudVersion == 22)) {
                            index = versionsList.indexOf("1.0.23");
                        } else {
                            index = versionsList.indexOf(GameEngineController.versionName); // other - last
                        }
                    } else { // not x.0.x -> last
                        index = versionsList.indexOf(GameEngineController.versionName);
                    }
                }

                for (int i = index; i < versionsList.indexOf(GameEngineController.versionName); i++) {
                    switch (versionsList.get(i)) {

                        // Step for saves from 1.0.15: achievements are rebuilt when absent, the
                        // cost of finished and queued research levels is charged as budget debt,
                        // and research items still in progress are reset.
                        case "1.0.15":

                            // Achievements are recomputed only when the snapshot had none. Local
                            // achievements are reset and then checked again against the budget,
                            // budget growth, the number of countries the player annexed, and a
                            // first military win.
                            if (achievements == null) {
                                long achievmentAnnexationsAmount = 0;
                                for (AnnexedCountry annexationItem : playerCountryAnnexedCountries) {
                                    if (annexationItem.getAnnexedById() == playerCountry.getId()) {
                                        achievmentAnnexationsAmount++;
                                    }
                                }

                                // achievements reset and check
                                achievementController.resetLocalAchievements();
                                achievementController.checkAchievementsGoldAmount(mainResources.getBudget());
                                achievementController.checkAchievementsGoldIncome(mainResources.getBudgetGrowth());
                                // achievements check annexations amount
                                achievementController.checkAchievementsAnnexation((int) achievmentAnnexationsAmount);
                                // military achievements check first win
                                boolean achievementsApplyMilitaryFirstWin = false;
                                // A first win counts as achieved when any annexation exists, or
                                // else when any loss message has the WAR_WIN type.
                                if (playerCountryAnnexedCountries.size() > 0) {
                                    achievementsApplyMilitaryFirstWin = true;
                                } else {
                                    for (MessageWithLosses message : messagesWithLosses){
                                        if (message.getType().equals(MessageType.WAR_WIN)) {
                                            achievementsApplyMilitaryFirstWin = true;
                                            break;
                                        }
                                    }
                                }
                                if (achievementsApplyMilitaryFirstWin) {
                                    achievementController.applyAchievement(AchievementType.MILITARY_FIRST_WIN);
                                }
                                achievements = achievementController.getLocalAchievements();
                            }

                            // For each industry with a research level above zero, the levels
                            // counted are the current level plus one for each queued item of that
                            // type with a positive amount. Level k costs 50 times k, and the total
                            // is added to budgetMinus. Level 2 with one queued item counts 3
                            // levels and adds 50 + 100 + 150 = 300.
                            for (IndustryType industryType : IndustryType.values()) {
                                // research of this type is at level zero
                                if (tmpResearch.getLevelForType(industryType) == 0) {
                                    continue;
                                }

                                BigDecimal sumCost = BigDecimal.ZERO;

                                int shouldBuildTimes = tmpResearch.getLevelForType(industryType);
                                for (QueueItem item : researchQueue) {
                                    if (item.getType().equals(industryType)) {
                                        if(item.getAmount().compareTo(BigInteger.ZERO) > 0) {
                                            shouldBuildTimes++;
                                        }
                                    }
                                }

                                // Each term is rounded half-even to a whole number before it is
                                // summed, and the total is added as a long.
                                for (int index2 = 1; index2 <= shouldBuildTimes; index2++){
                                    sumCost = sumCost.add(BigDecimal.valueOf(index2).multiply(BigDecimal.valueOf(50)).setScale(0, RoundingMode.HALF_EVEN));
                                }

                                // negative budget
                                long currentMinus = mainResources.getBudgetMinus();
                                currentMinus += sumCost.longValue();
                                mainResources.setBudgetMinus(currentMinus);

                            }

                            // reset research queue items that are still in progress
                            for (QueueItem item : researchQueue) {
                                if (item.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {
                                    item.setAmount(BigInteger.ZERO);
                                    item.setDaysLeft(BigInteger.ZERO);
                                }
                            }
                            break;

                        // Step for saves from 1.0.16: default ministry buildings replace the saved
                        // ones, theater, tournament and unknown parties are removed, draft and
                        // army building queue days are recomputed, army maintenance is capped, and
                        // worship missions are removed.
                        case "1.0.16":
                            List<MinistryBuilding> playerCountrytMinistryBuildings = MinistryBuildingFactory.createDefaultBuildings(cloudPlayerCountryId);

                            // Walks backwards so that removing an entry does not shift entries not
                            // yet checked; a null type is what the mapper yields for a party name
                            // it does not know.
                            for (int index2 = playerCountryPartys.size() - 1; index2 >= 0; index2--) {
                                if (playerCountryPartys.get(index2).getType() == PartyType.THEATER ||
                                        playerCountryPartys.get(index2).getType() == PartyType.TOURNAMENT ||
                                        playerCountryPartys.get(index2).getType() == null) {
                                    playerCountryPartys.remove(playerCountryPartys.get(index2));
                                }
                            }

                            // Each draft item gets its days recomputed by cloudUpdateArmyUnit from
                            // the player's drill speed and any active embargo.
                            for (int index2 = draftQueue.size() - 1; index2 >= 0; index2--) {
                                QueueItem item = draftQueue.get(index2);
                                cloudUpdateArmyUnit(item, playerCountry, playerCountryMeetings);
                            }

                            // build speed coefficient of the building officer
                            BigDecimal drillUnitSpeed = BigDecimal.ONE;
                            // The coefficient defaults to 1; when several building officers exist,
                            // the last one in the list decides.
                            for (Officer officer : playerCountryOfficers) {
                                if (officer.getOfficerType() == OfficerType.BUILDING_OFFICER) {
                                    drillUnitSpeed = OfficersFactory.getBuildSpeedCoeff(officer.getOfficerRank());
                                }
                            }

                            // The saved ministry buildings are replaced by the defaults created
                            // for the cloud country id, and this replacement list is what gets
                            // inserted.
                            playerCountryMinistryBuildings = playerCountrytMinistryBuildings;

                            // recalculate days left of the army building queue
                            for (ArmyBuildingQueueItem item : armyBuildingQueue) {
                                ArmyBuildType type = item.getType();
                                BigDecimal amount = new BigDecimal(item.getAmount());

                                BigDecimal time = amount.multiply(new BigDecimal(ArmyBuildFactory.costBuild(type).getTime()));
                                // daysLeft equals time times (2 minus the coefficient). For 3
                                // buildings needing 10 days each and a coefficient of 1.2, a time
                                // of 30 gives 30 minus 6, so 24 days.
                                BigDecimal daysLeft = time.subtract(time.multiply(drillUnitSpeed.subtract(BigDecimal.ONE)));

                                // A result at or below the amount is raised to the amount, so a
                                // batch never takes fewer days than it has buildings.
                                if (daysLeft.toBigInteger().compareTo(item.getAmount()) <= 0) {
                                    item.setDaysLeft(item.getAmount());
                                } else {
                                    item.setDaysLeft(daysLeft.toBigInteger());
                                }
                            }

                            // Maintenance is recomputed as each unit type's maintenance cost,
                            // times 180, times that type's amount, skipping spearmen before 1916
                            // and horsemen before 1914. The stored value is lowered to this total
                            // when it is higher and is never raised.
                            BigDecimal maintenanceArmyGoldCost = BigDecimal.ZERO;
                            for (int index2 = playerCountry.getArmyUnits().size() - 1; index2 >= 0; index2--) {
                                    ArmyUnit currentUnit = playerCountry.getArmyUnits().get(index2);
                                    if (((currentUnit.getType() == ArmyUnitType.SPEARMAN) && (gameTime.getYear() < 1916)) || ((currentUnit.getType() == ArmyUnitType.HORSEMAN) && (gameTime.getYear() < 1914))) {
                                        continue;
                                    }
                                    maintenanceArmyGoldCost = maintenanceArmyGoldCost.add(
                                            new BigDecimal(ArmyUnitFactory.getMaintenanceCost(currentUnit.getType()) * 180.0).multiply(
                                                    new BigDecimal(playerCountry.getArmyUnitByType(currentUnit.getType()).getAmount())
                                            )
                                    );
                            }
                            if (playerCountry.getMaintenanceGoldCost().compareTo(maintenanceArmyGoldCost) > 0) {
                                playerCountry.setMaintenanceGoldCost(maintenanceArmyGoldCost);
                            }

                            // Missions with the WORSHIP object type are removed, walking backwards
                            // for the same reason as the party loop.
                            for (int index2 = missions.size() - 1; index2 >= 0; index2--) {
                                if (missions.get(index2).getObjectType().equals("WORSHIP")) {
                                    missions.remove(missions.get(index2));
                                }
                            }

                            break;

                        // Step for saves from 1.0.17: caravans are reloaded, bandit war rewards
                        // become caravans, storage upgrades are refunded and reset, forges are
                        // capped at 99 with compensation, draft days are recomputed, buy-war gem
                        // costs are refreshed and the population is recounted.
                        case "1.0.17":
                            CaravanController cloudCaravanController = getInstance().getCaravanController();
                            // The caravan controller is reset to the cloud caravan list before the
                            // reward caravans are sent through it.
                            cloudCaravanController.resetCaravanList(playerCountryCaravans);
                            // rewards for wins against bandits are delivered by caravan
                            for (WarWinMessage warWinMessage : messagesWarWinReward) {
                                // A reward for a win against bandits moves into a caravan: days
                                // left -1, not a trade, the player as its country, the message's
                                // gold, gems, military and domestic resources and luck, plus an
                                // empty fossil set. The message keeps only empty resources and
                                // zero gold, and each simple message with the same message id is
                                // linked to the caravan's id.
                                if (warWinMessage.isBattleAgainstBandits) {
                                    FossilResources fossils = new FossilResources();
                                    fossils.dropResources();
                                    Caravan caravanBandits = new Caravan();
                                    caravanBandits.setDaysLeft(-1);
                                    caravanBandits.setIsTrade(0);
                                    caravanBandits.setCountryId(PlayerCountry.getInstance().getId());
                                    caravanBandits.setGoldResources(warWinMessage.goldReward);
                                    caravanBandits.setGems(String.valueOf(warWinMessage.gemsReward));
                                    caravanBandits.setMilitaryResources(new MilitaryResources(warWinMessage.militaryResources));
                                    caravanBandits.setFossilResources(fossils);
                                    caravanBandits.setDomesticResources(new DomesticResources(warWinMessage.domesticResources));
                                    caravanBandits.setLuck(warWinMessage.luck);
                                    caravanBandits.setBindToMessage(true);
                                    getInstance().getCaravanController().sendCaravan(caravanBandits);
                                    MilitaryResources emptyMilitaryResources = new MilitaryResources();
                                    emptyMilitaryResources.dropResources();
                                    DomesticResources emptyDomesticResources = new DomesticResources();
                                    emptyDomesticResources.dropResources();
                                    warWinMessage.militaryResources = emptyMilitaryResources;
                                    warWinMessage.domesticResources = emptyDomesticResources;
                                    warWinMessage.goldReward = BigDecimal.ZERO.toString();
                                    for (Message message : messagesSimple) {
                                        if (message.messageId == warWinMessage.messageId) {
                                            message.caravanId = caravanBandits.getCaravanId();
                                        }
                                    }
                                }
                            }
                            // refund storage upgrades and reset storage levels
                            BigDecimal dropAmount = BigDecimal.ZERO;
                            // For each storage, the refund adds rate times k for every level k up
                            // to the old level, where the rate is 30 for the gold storage and 15
                            // for the others. A gold storage at level 3 refunds 30 times 6, which
                            // is 180. The loop indexes the storages list by position across the
                            // StorageType count, so the list needs at least that many entries.
                            for (int index2 = StorageType.values().length - 1; index2 >= 0; index2 --) {
                                Storage storage = playerCountryStorages.get(index2);
                                int oldLevel = storage.getStorageLevel();
                                for (int ind2 = 1; ind2 <= oldLevel; ind2++) {
                                    dropAmount = dropAmount.add(
                                            new BigDecimal(storage.getStorageType().equals(StorageType.GOLD) ? 30 : 15).multiply(
                                                    new BigDecimal(ind2)
                                            )
                                    );
                                }
                                storage.setStorageLevel(0);
                                storage.setDaysToUpgrade(0);
                            }
                            // When the ECONOMY_THREE_RENT_PAID entry equals -1, the refund is
                            // cancelled. Otherwise, when ECONOMY_TWO_WAREHOUSING equals -1, it is
                            // cut to 75 percent with half-even rounding, so 180 becomes 135. The
                            // result is added as GOLD_PER_DAY.
                            if (bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) != null && bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID).intValue() == -1) {
                                dropAmount = BigDecimal.ZERO;
                            } else if (bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) != null && bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING).intValue() == -1) {
                                dropAmount = dropAmount.multiply(BigDecimal.valueOf(0.75)).setScale(0, RoundingMode.HALF_EVEN);
                            }
                            playerCountry.addResourcesByType(OtherResourceType.GOLD_PER_DAY, dropAmount);

                            // cap forges at 99 and compensate the surplus
                            long forges = 0;
                            // freeSlots counts forges that no longer fit under the cap of 99:
                            // built forges above 99 plus queued forges beyond the remaining room.
                            // Only the first FORGE building and the first FORGE queue item found
                            // from the end of their lists are examined, because both loops break
                            // there.
                            long freeSlots = 0;
                            for (int index2 = playerCountryArmyBuildings.size() - 1; index2 >= 0 ; index2--) {
                                if (playerCountryArmyBuildings.get(index2).getType() == ArmyBuildType.FORGE) {
                                    forges = playerCountryArmyBuildings.get(index2).getAmount();
                                   // A built count above 99 is cut to 99, the excess is counted as
                                   // freed, and forges is set to 99, which leaves no room for
                                   // queued forges.
                                   if (forges > 99L) {
                                       playerCountryArmyBuildings.get(index2).setAmount(99L);
                                       freeSlots = forges - 99L;
                                       forges = 99L;
                                   }
                                    break;
                                }
                            }
                            for (int index2 = armyBuildingQueue.size() - 1; index2 >= 0; index2--) {
                                ArmyBuildingQueueItem item = armyBuildingQueue.get(index2);
                                if (item.getType() != ArmyBuildType.FORGE) {
                                    continue;
                                } else {
                                    BigInteger queueCount = item.getAmount();
                                    long amout = queueCount.longValue();
                                    // With 95 built and 10 queued, 4 fit and 6 are freed. The item
                                    // keeps 4, and its days become (daysLeft / 10) times 4 in
                                    // integer arithmetic, so 25 days become 2 times 4, which is 8.
                                    // When the built count was already capped, the queued amount
                                    // drops to 0 and all of it is freed.
                                    if ((amout != 0L) && (forges + amout > 99)) {
                                        long forgesForProject = 99L - forges;
                                        freeSlots += amout - forgesForProject;

                                        item.setAmount(BigInteger.valueOf(forgesForProject));
                                        BigDecimal correctDays = new BigDecimal((item.getDaysLeft().longValue() / amout) * forgesForProject);
                                        item.setDaysLeft(correctDays.toBigInteger());
                                    }
                                    break;
                                }
                            }
                            // Each freed forge is compensated with 16000 sawmill and 12800 quarry
                            // resources, so 6 freed forges add 96000 and 76800.
                            playerCountry.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal(16000L * freeSlots));
                            playerCountry.addResourcesByType(FossilBuildingType.QUARRY, new BigDecimal(12800L * freeSlots));

                            // Draft days become the amount times the unit time divided by the
                            // drill coefficient, kept to two places and rounded up. Ten units of 3
                            // days with a coefficient of 1.5 give 20 days.
                            for (int index2 = draftQueue.size() - 1; index2 >= 0; index2--) {
                                BigDecimal minDays = new BigDecimal(draftQueue.get(index2).getAmount()).multiply(
                                        new BigDecimal(ArmyUnitFactory.costBuild(draftQueue.get(index2).getType()).getTime())
                                ).divide(playerCountry.getDrillUnitSpeedCoeff(), 2, RoundingMode.HALF_EVEN).setScale(2, RoundingMode.UP);
                                // The floor is the amount times 0.01 rounded up to two places; a
                                // second floor then raises any result of 1 or less to exactly one
                                // day before the value is truncated to whole days.
                                if (minDays.compareTo(new BigDecimal(draftQueue.get(index2).getAmount()).multiply(new BigDecimal(0.01))) <= 0) {
                                    minDays = new BigDecimal(draftQueue.get(index2).getAmount()).multiply(new BigDecimal(0.01)).setScale(2, RoundingMode.UP);
                                }
                                if (minDays.compareTo(BigDecimal.ONE) <= 0) {
                                    minDays = BigDecimal.ONE;
                                }
                                draftQueue.get(index2).setDaysLeft(minDays.toBigInteger());
                            }

                            // Buy-war messages get their gem cost recalculated by EventController
                            // from the matching target country in the cloud list and the parsed
                            // player country.
                            for (int index2 = messagesSimple.size() - 1; index2 >= 0; index2 --){
                                if (messagesSimple.get(index2).type == MessageType.BUY_WAR){
                                    for (int ind2 = countriesList.size() - 1; ind2 >= 0; ind2 --){
                                        if (countriesList.get(ind2).getId() == messagesSimple.get(index2).targetCountryId){
                                            messagesSimple.get(index2).cost = new BigDecimal(EventController.getInstance().calculateGemsMessage(countriesList.get(ind2),
                                                    playerCountry));
                                        }
                                    }
                                }
                            }
                            // The main resources population is reset to the sum of all population
                            // segment counts, truncated to an integer.
                            BigDecimal populationCount = BigDecimal.ZERO;
                            for (int index2 = playerCountry.getPopulationSegments().size() - 1; index2 >= 0; index2--) {
                                populationCount = populationCount.add(playerCountry.getPopulationSegments().get(index2).getCount());
                            }
                            playerCountry.getMainResources().setPopulation(populationCount.toBigInteger());
                            break;

                        // Step for saves from 1.0.20: the single saved religion joins the religion
                        // list, annexed countries and colonies get religions, and countries at war
                        // with the player get a relationship of zero. The religion object must
                        // exist here, since its country id is set without a null check.
                        case "1.0.20":
                            religion.setCountryId(playerCountry.getId());
                            tmpReligions.add(religion);
                            // A missing current religion is taken from CountryConstants.religions
                            // by country id. This happens before the annexed-country loop, which
                            // compares against it.
                            if (religion.getCurrentReligion() == null) {
                                religion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[playerCountry.getId()]]);
                            }
                            for (AnnexedCountry annexedCountry : playerCountryAnnexedCountries) {
                                ReligionType religionType = ReligionType.values()[CountryConstants.religions[annexedCountry.getCountryId()]];
                                annexedCountry.setReligionType(religionType);
                                annexedCountry.setPayingTribute(true);
                                // Tension starts at 10 and is halved to 5 in integer arithmetic
                                // when the annexed country shares the player's religion. Every
                                // annexed country is also set to pay tribute, and colonies below
                                // get a random religion.
                                annexedCountry.setTensityLevel(10 / (religion.getCurrentReligion().equals(religionType) ? 2 : 1));
                            }
                            for (Colony colony : coloniesList) {
                                colony.setReligionType(ReligionType.values()[RandomHelper.randomBetween(0, ReligionType.values().length - 1)]);
                            }
                            // countries at war with the player get zero relationship
                            for (Invasion invasion : playerCountryInvasions) {
                                if (invasion.getInvaderCountryId() == playerCountry.getId()) {
                                    for (Country country : countriesList) {
                                        if (country.getId() == invasion.getTargetCountryId()) {
                                            country.setRelationship(0.0);
                                        }
                                    }
                                } else if (invasion.getTargetCountryId() == playerCountry.getId()) {
                                    for (Country country : countriesList) {
                                        if (country.getId() == invasion.getInvaderCountryId()) {
                                            country.setRelationship(0.0);
                                        }
                                    }
                                }
                            }
                            break;

                        // Step for saves from 1.0.23: the diplomacy assets of annexed countries
                        // are rebuilt, and a player without sea access loses warships, siege
                        // weapons and shipyards, with queued builds refunded.
                        case "1.0.23":
                            for (AnnexedCountry annexedCountry : playerCountryAnnexedCountries) {
                                // Any saved asset for the annexed country is removed and replaced
                                // by the asset DiplomacyController produces after resetting it;
                                // tension above 50 doubles the requested product amount.
                                for (int index4 = playerCountryDiplomacyAssets.size() - 1; index4 >= 0; index4--) {
                                    if (playerCountryDiplomacyAssets.get(index4).getCountryId() == annexedCountry.getCountryId()) {
                                        playerCountryDiplomacyAssets.remove(playerCountryDiplomacyAssets.get(index4));
                                    }
                                }
                                DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(annexedCountry.getCountryId());
                                DiplomacyAssets annexedCountryAsset = DiplomacyController.getInstance().getDiplomacyAsset(annexedCountry.getCountryId());
                                if (annexedCountry.getTensityLevel() > 50.0) {
                                    annexedCountryAsset.setRequestedProductAmount(annexedCountryAsset.getRequestedProductAmount() * 2);
                                }
                                playerCountryDiplomacyAssets.add(annexedCountryAsset);
                            }

                            if (!playerCountry.isSeaAccess()) {
                                // Defence and return invasions lose their warships, and those
                                // whose remaining count is zero or less are removed; iterating
                                // backwards keeps removals from skipping entries. Allied armies
                                // below lose warships and siege weapons, and are removed when no
                                // swordsmen, spearmen, archers or horsemen remain.
                                for (int index4 = playerCountryInvasions.size() - 1; index4 >= 0; index4--) {
                                    Invasion invasion = playerCountryInvasions.get(index4);
                                    if ((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) || (invasion.getMilitaryAction() == MilitaryActionType.RETURN)) {
                                        invasion.setWarships(BigInteger.ZERO);
                                        if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
                                            playerCountryInvasions.remove(invasion);
                                        }
                                    }
                                }
                                for (int index4 = alliedArmyList.size() - 1; index4 >= 0; index4--) {
                                    AlliedArmy alliedArmy = alliedArmyList.get(index4);
                                    alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.ZERO);
                                    alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, BigInteger.ZERO);
                                    BigInteger amountCheck = alliedArmy.getSwordsmen().add(
                                            alliedArmy.getSpearmen()).add(
                                                    alliedArmy.getArchers()).add(
                                                            alliedArmy.getHorsemen()
                                                    );
                                    if (amountCheck.compareTo(BigInteger.ZERO) <= 0) {
                                        alliedArmyList.remove(alliedArmy);
                                    }
                                }
                                // Maintenance is reduced by the current warship count before that
                                // count is set to zero, so the order of these two calls matters;
                                // siege weapons below follow the same order.
                                playerCountry.updateAddMaintenanceArmy(ArmyUnitType.WARSHIP, new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()).negate());
                                playerCountry.setArmyUnitByType(ArmyUnitType.WARSHIP, BigDecimal.ZERO);

                                ResourceCostAdapter resourceAdapter = new ResourceCostAdapter(getContext());
                                BigDecimal warShipQueueAmount = BigDecimal.ZERO;
                                // Queued warships are cancelled. For each resource, the refund is
                                // the cost returned through ResourceCostAdapter.addResourceCancel,
                                // times the queued amount, rounded down. Siege weapons and the
                                // shipyard below follow the same pattern, and the shipyard's built
                                // amount is also set to 0.
                                for (QueueItem warCheck : draftQueue) {
                                    if (((ArmyUnitQueueItem) warCheck).getType() == ArmyUnitType.WARSHIP) {
                                        warShipQueueAmount = new BigDecimal(warCheck.getAmount());
                                        warCheck.setAmount(BigInteger.ZERO);
                                        warCheck.setDaysLeft(BigInteger.ZERO);
                                    }
                                }
                                resourceAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.WARSHIP));
                                for (ResourceCostAdapter.ResourceCost resCost : resourceAdapter.getResourceCosts()) {
                                    playerCountry.addResourcesByType(
                                            resCost.type,
                                            resCost.amount.multiply(warShipQueueAmount).setScale(0, RoundingMode.DOWN)
                                    );
                                }

                                playerCountry.updateAddMaintenanceArmy(ArmyUnitType.SIEGE_WEAPON, new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount()).negate());
                                playerCountry.setArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, BigDecimal.ZERO);
                                resourceAdapter = new ResourceCostAdapter(getContext());
                                BigDecimal warMachineQueueAmount = BigDecimal.ZERO;
                                for (QueueItem warMachineCheck : draftQueue) {
                                    if (((ArmyUnitQueueItem) warMachineCheck).getType() == ArmyUnitType.SIEGE_WEAPON) {
                                        warMachineQueueAmount = new BigDecimal(warMachineCheck.getAmount());
                                        warMachineCheck.setAmount(BigInteger.ZERO);
                                        warMachineCheck.setDaysLeft(BigInteger.ZERO);
                                    }
                                }
                                resourceAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.SIEGE_WEAPON));
                                for (ResourceCostAdapter.ResourceCost resCost : resourceAdapter.getResourceCosts()) {
                                    playerCountry.addResourcesByType(
                                            resCost.type,
                                            resCost.amount.multiply(warMachineQueueAmount).setScale(0, RoundingMode.DOWN)
                                    );
                                }
                                ArmyBuilding shipyard = playerCountry.getArmyBuildingByType(ArmyBuildType.SHIPYARD);
                                shipyard.setAmount(0);
                                resourceAdapter = new ResourceCostAdapter(getContext());
                                BigDecimal shipyardQueueAmount = BigDecimal.ZERO;
                                for (ArmyBuildingQueueItem item : armyBuildingQueue) {
                                    if (item.getType() == ArmyBuildType.SHIPYARD) {
                                        shipyardQueueAmount = new BigDecimal(item.getAmount());
                                        item.setAmount(BigInteger.ZERO);
                                        item.setDaysLeft(BigInteger.ZERO);
                                    }
                                }
                                resourceAdapter.addResourceCancel(ArmyBuildFactory.costBuild(ArmyBuildType.SHIPYARD));
                                for (ResourceCostAdapter.ResourceCost resCost : resourceAdapter.getResourceCosts()) {
                                    playerCountry.addResourcesByType(
                                            resCost.type,
                                            resCost.amount.multiply(shipyardQueueAmount).setScale(0, RoundingMode.DOWN)
                                    );
                                }
                            } // if not isSeaAccess
                            break;

                        // Step for saves from 1.0.24: the four tutorials are marked finished and
                        // SelectCountryTimer goes back to 0. These writes go straight to
                        // preferences, so the mission filter near the end already sees the
                        // diplomacy tutorial as finished.
                        case "1.0.24":
                            sharedPrefs.edit().putBoolean("DiplomacyTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("AnnexedTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("AttackTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("MeetingsTutorialFinished", true).apply();
                            sharedPrefs.edit().putInt("SelectCountryTimer", 0).apply();
                            break;

                        // Step for saves from 1.0.25: twelve standard missions are merged into the
                        // mission list, the player's ideology joins the ideology list, and every
                        // country gets its default ideology. Divisions also get fresh ids, empty
                        // help-request dates are filled, and the military produce flags are read
                        // from the raw JSON.
                        case "1.0.25":

                            List<Mission> missionList = new ArrayList<>();

                            missionList.add(new Mission(0, MissionType.STANDARD_NONAGRESSION, MissionType.STANDARD_NONAGRESSION.toString(), 1));
                            missionList.add(new Mission(0, MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1));
                            missionList.add(new Mission(0, MissionType.DEFENCIVE_ALLIANCE, MissionType.DEFENCIVE_ALLIANCE.toString(), 1));
                            missionList.add(new Mission(0, MissionType.RESEARCH_CONTRACT, MissionType.RESEARCH_CONTRACT.toString(), 1));
                            missionList.add(new Mission(0, MissionType.OFFEND_STATE, MissionType.OFFEND_STATE.toString(), 1));
                            missionList.add(new Mission(0, MissionType.MAKE_REVOLUTION, MissionType.MAKE_REVOLUTION.toString(), 1));
                            missionList.add(new Mission(0, MissionType.SEND_ALLIED_ARMY, MissionType.SEND_ALLIED_ARMY.toString(), 1));
                            missionList.add(new Mission(0, MissionType.MISSIONARY_WORK, MissionType.MISSIONARY_WORK.toString(), 1));
                            missionList.add(new Mission(0, MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1));
                            missionList.add(new Mission(0, MissionType.INTIMIDATE_PROVINCE, MissionType.INTIMIDATE_PROVINCE.toString(), 1));
                            missionList.add(new Mission(0, MissionType.SEND_MERCENARIES, MissionType.SEND_MERCENARIES.toString(), 1));
                            missionList.add(new Mission(0, MissionType.HELP_PROVINCE, MissionType.HELP_PROVINCE.toString(), 1));

                            MissionsController.getController().addMissionsToExternalList(missions, missionList);

                            ideology.setCountryId(playerCountry.getId());

                            if (ideology.getCurrentIdeology() == null) {
                                ideology.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));
                            }
                            tmpIdeologyList.add(ideology);

                            for (Country itemCountry : countriesList) {
                                itemCountry.setIdeologyType(IdeologyController.getDefaultIdeology(itemCountry.getId()));
                            }
                            for (AnnexedCountry itemCountry : playerCountryAnnexedCountries) {
                                itemCountry.setIdeologyType(IdeologyController.getDefaultIdeology(itemCountry.getCountryId()));
                            }

                            // give the divisions unique shuffled ids
                            ArrayList<Integer> ids = new ArrayList<>();
                            // Ids 0 to 999 are shuffled. Spies take the first ones and saboteurs
                            // the next, so all division ids are distinct as long as there are at
                            // most 1000 divisions.
                            for (int i1 = 0; i1 < 1000; i1++) {
                                ids.addAll(Collections.singleton(i1));
                            }
                            Collections.shuffle(ids);

                            for (int i1 = 0; i1 < playerCountryDivisionsSpies.size(); i1++) {
                                playerCountryDivisionsSpies.get(i1).setId(ids.get(i1));
                            }
                            for (int i1 = 0; i1 < playerCountryDivisionsSaboteurs.size(); i1++) {
                                playerCountryDivisionsSaboteurs.get(i1)
                                        .setId(ids.get(i1 + playerCountryDivisionsSpies.size()));
                            }

                            // A null help-request date becomes an empty string.
                            for (DiplomacyAssets itemAssets : playerCountryDiplomacyAssets) {
                                if (itemAssets.getDateAskHelpFromBot() == null) {itemAssets.setDateAskHelpFromBot("");}
                            }

                            // read the old produce flags from the raw player country JSON
                            String stringPlayerCountry = cloudSaveJson.getString("playerCountry");
                            String initialString = "militaryResources";
                            String finalString = "seaAccess";
                            // The player country JSON is cut from the first "militaryResources" up
                            // to four characters before "seaAccess", so the flag searches below
                            // look only inside that slice.
                            String substringMilitaryResources = stringPlayerCountry.substring(stringPlayerCountry.indexOf(initialString), stringPlayerCountry.indexOf(finalString) - 4);

                            String renewIdentifier = "isProduceShields";
                            // The text was written by Jackson's default pretty printer, which
                            // separates names from values with " : ". From the start of the name,
                            // adding its length reaches the closing quote, and 4 more characters
                            // reach the first letter of the value. For "isProduceShields" : true,
                            // the character read is t, so the flag is true.
                            int finlV = substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4;
                            int finlL = substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5;
                            boolean isProduceShields = substringMilitaryResources.substring(finlV, finlL).equals("t");

                            renewIdentifier = "isProduceHelmets";
                            finlV = substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4;
                            finlL = substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5;
                            boolean isProduceHelmets = substringMilitaryResources.substring(finlV, finlL).equals("t");

                            renewIdentifier = "isProduceShips";
                            boolean isProduceShips = substringMilitaryResources.substring(
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4,
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5
                            ).equals("t");

                            renewIdentifier = "isProduceBows";
                            boolean isProduceBows = substringMilitaryResources.substring(
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4,
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5
                            ).equals("t");

                            renewIdentifier = "isProduceSpears";
                            boolean isProduceSpears = substringMilitaryResources.substring(
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4,
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5
                            ).equals("t");

                            renewIdentifier = "isProduceSwords";
                            boolean isProduceSwords = substringMilitaryResources.substring(
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 4,
                                    substringMilitaryResources.indexOf(renewIdentifier) + renewIdentifier.length() + 5
                            ).equals("t");

                            // Each flag becomes produce status 1 or 0 on the parsed military
                            // resources, which are inserted below.
                            militaryResources.setProduceStatusShields(isProduceShields ? 1 : 0);
                            militaryResources.setProduceStatusHelmets(isProduceHelmets ? 1 : 0);
                            militaryResources.setProduceStatusShips(isProduceShips ? 1 : 0);
                            militaryResources.setProduceStatusBows(isProduceBows ? 1 : 0);
                            militaryResources.setProduceStatusSpears(isProduceSpears ? 1 : 0);
                            militaryResources.setProduceStatusSwords(isProduceSwords ? 1 : 0);
                            break;
                    }
                }
            }

            // The local non-consumable purchases are merged into the cloud purchases below by
            // logical OR, so a first purchase recorded on either side stays recorded.
            InAppShopPurchases nonConsumablePurchases = inAppShopController.getNonConsumablePurchases();

            SocialVisited socialVisited = InAppShopController.getInstance().getSocialVisited();
            // merge cloud and local social flags
            SocialVisited currentSocialVisited = new SocialVisited();
            currentSocialVisited.setFacebookVisited(appSocialVisited.getFacebookVisited() || socialVisited.getFacebookVisited());
            currentSocialVisited.setInstagramVisited(appSocialVisited.getInstagramVisited() || socialVisited.getInstagramVisited());
            currentSocialVisited.setTwitterVisited(appSocialVisited.getTwitterVisited() || socialVisited.getTwitterVisited());
            currentSocialVisited.setVkontakteVisited(appSocialVisited.getVkontakteVisited() || socialVisited.getVkontakteVisited());
            currentSocialVisited.setFacebookInvited(appSocialVisited.getFacebookInvited() || socialVisited.getFacebookInvited());
            currentSocialVisited.setTwitterInvited(appSocialVisited.getTwitterInvited() || socialVisited.getTwitterInvited());
            currentSocialVisited.setVkontakteInvited(appSocialVisited.getVkontakteInvited() || socialVisited.getVkontakteInvited());

            // OR keeps each first-purchase flag true when either the cloud or the device had it.
            purchases.setFirstPurchase(purchases.isFirstPurchase() || nonConsumablePurchases.isFirstPurchase());
            purchases.setFirstPurchaseGems(purchases.isFirstPurchaseGems() || nonConsumablePurchases.isFirstPurchaseGems());

            // From here on every entity is queued as an insert on the same helper that holds the
            // drops, so nothing reaches the database until loadGameStateInTransaction runs them
            // all together.
            databaseQueryHelper.addToInsertStatementList((new PlayerCountryRepository()).createInsertStatement(playerCountry));
            databaseQueryHelper.addToInsertStatementList((new MainResourcesRepository()).createInsertStatement(mainResources));
            databaseQueryHelper.addToInsertStatementList((new MilitaryResourcesRepository()).createInsertStatement(militaryResources));
            databaseQueryHelper.addToInsertStatementList((new DomesticResourcesRepository()).createInsertStatement(domesticResources));
            databaseQueryHelper.addToInsertStatementList((new FossilResourcesRepository()).createInsertStatement(fossilResources));
            databaseQueryHelper.addToInsertStatementList((new InAppShopPurchasesRepository()).createInsertStatement(purchases));
            databaseQueryHelper.addToInsertStatementList((new GameTimeRepository()).createInsertStatement(gameTime));
            databaseQueryHelper.addToInsertStatementList((new ResearchRepository()).createInsertStatement(tmpResearch));
            databaseQueryHelper.addToInsertStatementList((new LawsRepository()).createInsertStatement(playerCountryLaws));
            databaseQueryHelper.addToInsertStatementList((new IdeologyRepository()).createInsertStatement(ideology));
            databaseQueryHelper.addToInsertStatementList((new EventRepository()).createInsertStatement(events));
            // No achievements row is inserted when the snapshot had none and no migration step
            // rebuilt them.
            if (achievements != null)
                databaseQueryHelper.addToInsertStatementList((new AchievementRepository()).createInsertStatement(achievements));
            for (Religion religion2 : tmpReligions) {
                databaseQueryHelper.addToInsertStatementList((new ReligionRepository()).createInsertStatement(religion2));
            }
            for (Ideology ideology2 : tmpIdeologyList) {
                databaseQueryHelper.addToInsertStatementList((new IdeologyRepository()).createInsertStatement(ideology2));
            }

            // One ministry row is queued per ministry type and per entry in that type's map.
            for (MinistriesType.Ministries type : MinistriesType.Ministries.values()) {
                for (Map.Entry<String, Short> entry : ministries.getMinistry(type).entrySet()) {
                    databaseQueryHelper.addToInsertStatementList((new MinistriesRepository()).createInsertStatement(
                            type,
                            entry.getKey(),
                            entry.getValue()
                    ));
                }
            }
            // Statistics rows are queued only for police and sport, each with the statistics'
            // month and year.
            for (Map.Entry<String, Long> entry : ministryStatistics.getStatistic(MinistriesType.Ministries.POLICE).entrySet()) {
                databaseQueryHelper.addToInsertStatementList((new MinistryStatisticRepository()).createInsertStatement(MinistriesType.Ministries.POLICE,
                        entry.getKey(),
                        entry.getValue(),
                        ministryStatistics.month,
                        ministryStatistics.year
                ));
            }
            for (Map.Entry<String, Long> entry : ministryStatistics.getStatistic(MinistriesType.Ministries.SPORT).entrySet()) {
                databaseQueryHelper.addToInsertStatementList((new MinistryStatisticRepository()).createInsertStatement(MinistriesType.Ministries.SPORT,
                        entry.getKey(),
                        entry.getValue(),
                        ministryStatistics.month,
                        ministryStatistics.year
                ));
            }

            // All the queues share one table; the QueueItemType passed with each item tells them
            // apart.
            for (QueueItem item : researchQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.RESEARCH));
            }
            for (QueueItem item : draftQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.ARMY_UNIT));
            }
            for (QueueItem item : militaryQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.MILITARY));
            }
            for (QueueItem item : fossilBuilidngQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.FOSSIL_BUILDING));
            }
            for (QueueItem item : domesticBuildingQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.DOMESTIC_BUILDING));
            }
            for (QueueItem item : ministryBuildingQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.MINISTRY_PRODUCTION));
            }
            for (QueueItem item : drillLevelQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.DRILL_LEVEL));
            }
            for (QueueItem item : armyBuildingQueue) {
                databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(
                        item, QueueItemType.ARMY_BUILDING));
            }

            // The buildings, units and segments come from the parsed player country as the
            // migration steps left them.
            for (ArmyBuilding items : playerCountryArmyBuildings) {
                databaseQueryHelper.addToInsertStatementList(new ArmyBuildingRepository().createInsertStatement(items));
            }
            for (ArmyUnit item : playerCountryUnits) {
                databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(item));
            }
            for (DomesticBuilding domesticBuilding : playerCountryDomesticBuildings) {
                databaseQueryHelper.addToInsertStatementList(new DomesticBuildingRepository()
                        .createInsertStatement(domesticBuilding));
            }

            // This list holds the defaults when the 1.0.16 step ran, and the saved ministry
            // buildings otherwise.
            for (MinistryBuilding ministryBuilding : playerCountryMinistryBuildings) {
                databaseQueryHelper.addToInsertStatementList(new MinistryBuildingRepository()
                        .createInsertStatement(ministryBuilding));
            }

            for (FossilBuilding item : playerCountryFossilBuildings) {
                databaseQueryHelper.addToInsertStatementList(
                        new FossilBuildingRepository().createInsertStatement(item));
            }

            for (PopulationSegment segment : playerCountryPopulationSegments) {
                databaseQueryHelper.addToInsertStatementList((new PopulationSegmentRepository()).createInsertStatement(segment));
            }
            for (DiplomacyAssets diplomacyAsset : playerCountryDiplomacyAssets) {
                databaseQueryHelper.addToInsertStatementList((new DiplomacyRepository()).createInsertStatement(diplomacyAsset));
            }
            for (Officer officer : playerCountryOfficers) {
                databaseQueryHelper.addToInsertStatementList((new OfficersRepository()).createInsertStatement(officer));
            }
            for (Division division : playerCountryDivisionsSpies) {
                databaseQueryHelper.addToInsertStatementList((new DivisionRepository()).createInsertStatement(division));
            }
            for (Division division : playerCountryDivisionsSaboteurs) {
                databaseQueryHelper.addToInsertStatementList((new DivisionRepository()).createInsertStatement(division));
            }
            for (Invasion invasion : playerCountryInvasions) {
                databaseQueryHelper.addToInsertStatementList((new InvasionRepository()).createInsertStatement(invasion));
            }
            for (Caravan caravan : playerCountryCaravans) {
                databaseQueryHelper.addToInsertStatementList((new CaravanRepository()).createInsertStatement(caravan));
            }
            for (TradeDeal tradeDeal : playerCountryTradeDeal) {
                databaseQueryHelper.addToInsertStatementList(new TradeDealsRepository().createInsertStatement(tradeDeal));
            }
            for (AlliedArmy alliedArmy : alliedArmyList) {
                databaseQueryHelper.addToInsertStatementList((new AlliedArmyRepository()).createInsertStatement(alliedArmy));
            }
            for (Meeting meeting : playerCountryMeetings) {
                databaseQueryHelper.addToInsertStatementList((new MeetingsRepository()).createInsertStatement(meeting));
            }
            for (MeetingHistory meetingHistory : playerCountryMeetingsHistory) {
                databaseQueryHelper.addToInsertStatementList((new MeetingsHistoryRepository()).createInsertStatement(meetingHistory));
            }

            for (AnnexedCountry annexedCountry : playerCountryAnnexedCountries) {
                databaseQueryHelper.addToInsertStatementList(new AnnexationRepository().createInsertStatement(annexedCountry));
            }
            for (Party party : playerCountryPartys) {
                databaseQueryHelper.addToInsertStatementList((new PartyRepository()).createInsertStatement(party));
            }
            for (Storage storage : playerCountryStorages) {
                databaseQueryHelper.addToInsertStatementList((new StoragesRepository()).createInsertStatement(storage));
            }
            for (NewspaperNews newspaperNews : playerCountryNewspapers) {
                databaseQueryHelper.addToInsertStatementList((new NewspaperRepository()).createInsertStatement(newspaperNews));
            }
            for (Message message : messagesSimple) {
                databaseQueryHelper.addToInsertStatementList((new MessagesRepository()).createInsertStatement(message));
            }

            // Casualty rows are tagged by side: "1" for playerCasualties, "0" for
            // countryCasualties and "2" for alliedArmyCasualties. The player and allied maps are
            // skipped when null, while the country map is read for every message that is not a
            // desertion; desertion messages store only player casualties.
            for (MessageWithLosses messageWithLosses : messagesWithLosses) {
                if (messageWithLosses.playerCasualties != null) {
                    for (ArmyUnitType armyUnitType : messageWithLosses.playerCasualties.keySet()) {
                        databaseQueryHelper.addToInsertStatementList((new MessagesRepository())
                                .createInsertStatement(
                                        String.valueOf(messageWithLosses.messageId),
                                        String.valueOf(armyUnitType),
                                        "1",
                                        String.valueOf(messageWithLosses.playerCasualties.get(armyUnitType)
                                        ))
                                );
                    }
                }

                if (messageWithLosses.getType() == MessageType.DESERTION) {
                    continue;
                }

                for (ArmyUnitType armyUnitType : messageWithLosses.countryCasualties.keySet()) {
                    databaseQueryHelper.addToInsertStatementList((new MessagesRepository())
                            .createInsertStatement(
                                    String.valueOf(messageWithLosses.messageId),
                                    String.valueOf(armyUnitType),
                                    "0",
                                    String.valueOf(messageWithLosses.countryCasualties.get(armyUnitType).toString())
                            ));
                }
                if (messageWithLosses.alliedArmyCasualties != null) {
                    for (ArmyUnitType armyUnitType : messageWithLosses.alliedArmyCasualties.keySet()) {
                        databaseQueryHelper.addToInsertStatementList((new MessagesRepository())
                                .createInsertStatement(
                                        String.valueOf(messageWithLosses.messageId),
                                        String.valueOf(armyUnitType),
                                        "2",
                                        String.valueOf(messageWithLosses.alliedArmyCasualties.get(armyUnitType).toString())));
                    }
                }
            }
            // Each spy report item becomes its own row, tied to the message id.
            for (SpiesSucceedMessage spyMessage : messagesSpies) {
                for (SpyReportItem spyReportItem : spyMessage.report) {
                    databaseQueryHelper.addToInsertStatementList((new MessagesRepository()).createInsertStatement(spyMessage.messageId, spyReportItem));
                }
            }

            for (WarWinMessage warWinMessage : messagesWarWinReward) {
                databaseQueryHelper.addToInsertStatementList((new MessagesRepository()).createInsertStatement(warWinMessage));
            }

            // Entries flagged as colonies go to the map colonies table, and the rest to the map
            // countries table.
            for (CountryOnGdx countryOnGdx : appGdxCountries) {
                if (countryOnGdx.isThisColony()) {
                    databaseQueryHelper.addToInsertStatementList((new MapColoniesRepository()).createInsertStatement(countryOnGdx));
                } else {
                    databaseQueryHelper.addToInsertStatementList((new MapCountriesRepository()).createInsertStatement(countryOnGdx));
                }
            }

            for (BorderOnMap border : appMapBorders) {
                databaseQueryHelper.addToInsertStatementList((new MapBordersRepository()).createInsertStatement(border));
            }

            databaseQueryHelper.addToInsertStatementList((new SocialVisitedRepository()).createInsertStatement(currentSocialVisited));

            for (Colony colony : coloniesList) {
                databaseQueryHelper.addToInsertStatementList(new ColonyRepository().createInsertStatement(colony));
            }

            for (Colonization colonization : colonizationList) {
                databaseQueryHelper.addToInsertStatementList(new ColonizationRepository()
                        .createInsertStatement(colonization));
            }
            BanditsRepository banditsRepo = new BanditsRepository();
            // Each bandit row is followed by its army units, inserted from the last unit to the
            // first; a bandit without a unit list gets only its own row.
            for (Bandits bandit : banditsList) {
                databaseQueryHelper.addToInsertStatementList(banditsRepo.createInsertStatement(bandit));
                if (bandit.getArmyUnits() != null) {
                    List<ArmyUnit> banditsArmyUnits = new ArrayList<>(bandit.getArmyUnits());
                    for (int z = banditsArmyUnits.size() - 1; z >= 0; z--) {
                        databaseQueryHelper.addToInsertStatementList((new ArmyUnitRepository())
                                .createInsertStatement(banditsArmyUnits.get(z)));
                    }
                }
            }
            // One big-research row per map entry, carrying the research type and its stored value.
            for (Map.Entry<BigResearchType, Integer> entry : bigResearchTypeIntegerHashMap.entrySet()) {
                databaseQueryHelper.addToInsertStatementList((new BigResearchRepository()).createInsertStatement(
                        entry.getKey(),
                        entry.getValue()
                ));
            }

            MissionsRepository missionsRepository = new MissionsRepository();

            // An active diplomacy mission is kept as saved while the diplomacy tutorial is
            // unfinished. Once the tutorial counts as finished, the mission is replaced by
            // MissionsController's completed missions of the same type. All other missions are
            // inserted as saved.
            for (Mission mission : missions) {
                if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY) && mission.isActive() &&
                        !sharedPrefs.getBoolean("DiplomacyTutorialFinished", false)) {
                    databaseQueryHelper.addToInsertStatementList(missionsRepository.createInsertStatement(mission));
                } else if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY) && mission.isActive() &&
                        sharedPrefs.getBoolean("DiplomacyTutorialFinished", false)) {
                    List<Mission> missionsForTutorialFinished = MissionsController.getController().getCompleteMissions();
                    for (Mission itemM : missionsForTutorialFinished) {
                        if (itemM.getMissionType().equals(mission.getMissionType())) {
                            databaseQueryHelper.addToInsertStatementList(missionsRepository.createInsertStatement(itemM));
                        }
                    }
                } else {
                    databaseQueryHelper.addToInsertStatementList(missionsRepository.createInsertStatement(mission));
                }
            }

            WarHistoryRepository warHistoryRepository = new WarHistoryRepository();
            for (WarHistory warHistory : warHistoryList) {
                databaseQueryHelper.addToInsertStatementList(warHistoryRepository.createInsertStatement(warHistory));
            }
            for (Mercenaries item : mercenaries) {
                databaseQueryHelper.addToInsertStatementList(new MercenariesRepository().createInsertStatement(item));
            }

            HighscoreRepository highscoreRepository = new HighscoreRepository();

            for (Map.Entry<HighscoreType, Integer> entry : highscoreItemList.entrySet()) {
                databaseQueryHelper.addToInsertStatementList((highscoreRepository).createInsertStatement(
                        entry.getKey(),
                        entry.getValue()));
            }

            // For each country, its four resource rows, its new trade rates and its army units are
            // queued before the country row itself.
            CountryRepository countryRepository = new CountryRepository();
            for (Country country : countriesList) {
                MainResources resources = country.getMainResources();
                databaseQueryHelper.addToInsertStatementList(
                        new MainResourcesRepository().createInsertStatement(resources));

                MilitaryResources milResources = country.getMilitaryResources();
                databaseQueryHelper.addToInsertStatementList(
                        new MilitaryResourcesRepository().createInsertStatement(milResources));

                DomesticResources domResources = country.getDomesticResources();
                databaseQueryHelper.addToInsertStatementList(
                        new DomesticResourcesRepository().createInsertStatement(domResources));

                FossilResources fossResources = country.getFossilResources();
                databaseQueryHelper.addToInsertStatementList(
                        new FossilResourcesRepository().createInsertStatement(fossResources));

                // tradeRatesNew is the field filled from the old trade rates during parsing, so
                // both save layouts end up in the same column set.
                TradeRates tradeRates = country.getTradeRatesNew();
                databaseQueryHelper.addToInsertStatementList(
                        new TradeRatesRepository().createInsertStatement(tradeRates));

                for (ArmyUnit unit : country.getArmyUnits()) {
                    databaseQueryHelper.addToInsertStatementList(
                            new ArmyUnitRepository().createInsertStatement(unit));
                }
                databaseQueryHelper.addToInsertStatementList(
                        countryRepository.createInsertStatement(country));
            }
        } catch (IOException e) {
            // Jackson's parse and mapping errors are IOExceptions, and missing keys or wrong types
            // in the org.json object raise JSONException; either one marks the load as failed.
            cloudLoadFailed = true;
            KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            cloudLoadFailed = true;
            KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
            e.printStackTrace();
        }
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction list creation finished, executing transaction");
        // After a parse error the queued drops and partial inserts are discarded instead of run.
        if (cloudLoadFailed) {
            // A fresh helper discards every queued drop and insert, so none of them run.
            databaseQueryHelper = new DatabaseQueryHelper();
        } else {
            databaseQueryHelper.loadGameStateInTransaction();
        }
        // After this log, the local non-consumable purchases are saved through their repository,
        // whether or not the load succeeded.
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction executed!");

        (new InAppShopPurchasesRepository()).save(inAppShopController.getNonConsumablePurchases());

        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Reseting controllers");

        // Dropping the cached player country makes the controller resets below load from the
        // tables as they now stand.
        PlayerCountry.dropPlayerCountry();

        CalendarController.getInstance().reset();
        PlayerCountryController.getInstance().reset();
        CountriesController.getInstance().reset();
        FossilResourcesController.getInstance().reset();
        PopulationController.getInstance().reset();
        ArmyBuildingController.getInstance().reset();
        DraftController.getInstance().reset();
        MilitaryResourcesController.getInstance().reset();
        FossilBuildingController.getInstance().reset();
        MinistryProductionController.getInstance().reset();
        DomesticBuildingController.getInstance().reset();
        DomesticResourcesController.getInstance().reset();
        SpiesController.getInstance().reset();
        SaboteurController.getInstance().reset();
        DrillLevelController.getInstance().reset();
        TradeController.getInstance().reset();
        AnnexationController.getInstance().reset();
        DiplomacyController.getInstance().reset();
        RatingController.getInstance().reset();
        // InvasionController is created first and then its static reset runs, unlike the instance
        // reset calls around it.
        InvasionController.getInstance();
        InvasionController.reset();
        CaravanController.getInstance().reset();
        TributeController.getInstance().reset();
        ResearchController.getInstance().reset();
        EventController.getInstance().reset();
        LawsController.getInstance().reset();
        ReligionController.getInstance().reset();
        MeetingsController.getInstance().reset();
        OfficersController.getInstance().reset();
        PartyController.getInstance().reset();
        StatisticsController.getInstance().reset();
        StorageController.getInstance().reset();
        InAppShopController.getInstance().reset();
        NewspaperController.getInstance().reset();
        NewsController.getInstance().reset();
        MessagesController.getInstance().reset();
        MapController.getInstance().reset();
        ColoniesController.getInstance().reset();
        BanditsController.getInstance().reset();
        IdeologyController.getInstance().reset();
        MinistriesController.getInstance().reset();
        BigResearchController.getInstance().reset();
        MissionsController.getInstance().reset();
        AchievementController.getInstance().reset();
        MercenariesController.getInstance().reset();
        AlliedArmyController.getInstance().reset();
        WarHistoryController.getInstance().reset();
        HighscoreController.getInstance().reset();

        backstack.clear();

        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Starting game");

        // After a successful parse, the cloud player's id becomes current and is stored as the
        // last played country. The restart flag is cleared before the game starts again.
        if (!cloudLoadFailed) {
            playerCountryId = cloudPlayerCountryId;
        }
        // On failure the previous playerCountryId is written back unchanged; on success the cloud
        // country becomes the last played one.
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("LastPlayedCountryId", playerCountryId).apply();

        getInstance().setCloudRestartInProcess(false);

        // The call passes errorLoad as true, so startGame skips the early progress report, the
        // invasion reset and the interrupted-loading checks, and later clears RestoreLoadingStatus
        // and NotificationUpdate.
        startGame(currentLoadingListener, false, true);
    }

    /**
     * Picks a 3D map tip between 1 and 6.
     */
    public void randomize3DMapToolTip() {
        map3DTooltip = RandomHelper.randomBetween(1, 6);
    }

    public void randomizeMapTooltip() {
        mapTooltip = RandomHelper.randomBetween(1, Constants.TIPS_MAX);
    }

    /**
     * Starts a new game. RestartLoadingStatus is raised first and cleared again by startGame. If a
     * country was selected before, all game tables are dropped at once, the calendar goes back to
     * 1900 and the controllers are reset. Otherwise only the selection flag is recorded, and when
     * the chosen country differs from playerCountryId, only the player-specific state is swapped.
     * Both paths clear the observers and the back stack, reset the new-game preferences and call
     * startGame with slotLoad true.
     */
    public void restartGame(RestartLoadingListener loadingListener) {
        long startRestartTime = System.currentTimeMillis();

        SharedPreferences shared = this.getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        shared.edit().putBoolean("RestartLoadingStatus", true).apply();

        if (getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            GameEngineController.currentLoadingListener = loadingListener;
            if (loadingListener != null) {
                loadingListener.addProgress(1);
            }
            KievanLog.main("GameEngineController -> restartGame()");

            CalendarController cc = CalendarController.getInstance();
            cc.pauseGame();
            observers.clear();

            addDropStatementsToTransaction();
            // The drops run right away here, unlike in loadGameFromCloud, where they wait for the
            // insert batch.
            databaseQueryHelper.executeInTransaction();

            if (save3DGameController != null) {
                save3DGameController.dispose();
            }

            Calendar start = Calendar.getInstance();
            // Calendar months count from 0, so this is 1 January 1900.
            start.set(1900, 0, 1);
            cc.setCurrentDate(start);
            GameTime gameTime = new GameTime(1900, 0,1, R.id.playButton, 0);
            cc.setTime(gameTime);
            cc.setBugfixDoubleWin(false);
            GameTimeRepository gameTimeRepository = new GameTimeRepository();
            gameTimeRepository.save(cc.getGameTime());

            // The local non-consumable purchases are written back after the drops.
            InAppShopPurchases nonConsumablePurchases = inAppShopController.getNonConsumablePurchases();
            InAppShopPurchasesRepository inAppShopPurchasesRepository = new InAppShopPurchasesRepository();
            inAppShopPurchasesRepository.save(nonConsumablePurchases);

            if (GameEngineController.currentLoadingListener != null) {
                GameEngineController.currentLoadingListener.addProgress(1);
            }

            // The calendar is left paused, with the pause button checked, before the controllers
            // are reset.
            cc.setCheckedButton(R.id.pauseButton);
            cc.pauseGame();

            PlayerCountry.dropPlayerCountry();

            PlayerCountryController.getInstance().reset();
            CountriesController.getInstance().reset();
            FossilResourcesController.getInstance().reset();
            PopulationController.getInstance().reset();
            ArmyBuildingController.getInstance().reset();
            DraftController.getInstance().reset();
            MilitaryResourcesController.getInstance().reset();
            FossilBuildingController.getInstance().reset();
            MinistryProductionController.getInstance().reset();
            DomesticBuildingController.getInstance().reset();
            DomesticResourcesController.getInstance().reset();
            SpiesController.getInstance().reset();
            SaboteurController.getInstance().reset();
            DrillLevelController.getInstance().reset();
            TradeController.getInstance().reset();
            AnnexationController.getInstance().reset();
            DiplomacyController.getInstance().reset();
            RatingController.getInstance().reset();
            InvasionController.getInstance().reset();
            CaravanController.getInstance().reset();
            TributeController.getInstance().reset();
            ResearchController.getInstance().reset();
            EventController.getInstance().reset();
            LawsController.getInstance().reset();
            ReligionController.getInstance().reset();
            MeetingsController.getInstance().reset();
            OfficersController.getInstance().reset();
            PartyController.getInstance().reset();
            StatisticsController.getInstance().reset();
            StorageController.getInstance().reset();
            InAppShopController.getInstance().reset();
            NewspaperController.getInstance().reset();
            NewsController.getInstance().reset();
            MessagesController.getInstance().reset();
            MapController.getInstance().reset();
            ColoniesController.getInstance().reset();
            BanditsController.getInstance().reset();
            IdeologyController.getInstance().reset();
            MinistriesController.getInstance().reset();
            BigResearchController.getInstance().reset();
            MissionsController.getInstance().reset();
            AchievementController.getInstance().reset();
            MercenariesController.getInstance().reset();
            AlliedArmyController.getInstance().reset();
            WarHistoryController.getInstance().reset();
            HighscoreController.getInstance().reset();
            InteractiveController.getInstance().resetTutorialStartedState();
        } else {
            getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();

            int selectedPlayerCountryId = PlayerCountry.getInstance().getId();

            // Only when the chosen country differs from the stored one: the chosen country is
            // restored to the country list and the stored one deleted. Each country's travel days
            // and relationship come from the rows for playerCountryId in CountryDistances and
            // CountryConstants.attitudes, where -1 gives 25, 1 gives 75 and anything else 50.
            // Player-specific tables are then dropped and the queues flushed.
            if (selectedPlayerCountryId != playerCountryId) {
                MapController.getInstance().reset();

                CountriesController.getInstance().restoreCountry(selectedPlayerCountryId);
                CountriesController.getInstance().deleteCountry(playerCountryId);

                CountryRepository countryRepository = new CountryRepository();
                List<Country> nonSort = CountriesController.getInstance().getCountryNonSort();

                for (Country countryIterator : nonSort) {
                    countryIterator.setTravellingDays(CountryDistances.distances[playerCountryId][countryIterator.getId()]);
                    if (CountryConstants.attitudes[playerCountryId][countryIterator.getId()] == -1) {
                        countryIterator.setRelationship(25);
                    } else if (CountryConstants.attitudes[playerCountryId][countryIterator.getId()] == 1) {
                        countryIterator.setRelationship(75);
                    } else {
                        countryIterator.setRelationship(50);
                    }
                    countryRepository.update(countryIterator);
                }

                PlayerCountry.dropPlayerCountry();
                DiplomacyController.getInstance().reset();
                MinistriesController.getInstance().reset();
                MinistryProductionController.getInstance().reset();
                FossilBuildingController.getInstance().reset();
                DomesticBuildingController.getInstance().reset();
                ArmyBuildingController.getInstance().reset();
                IdeologyController.getInstance().reset();
                ReligionController.getInstance().reset();

                databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistriesRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
                databaseQueryHelper.executeInTransaction();
                executeUpdateToDB();
            }

            observers.clear();
        }

        backstack.clear();

        if (GameEngineController.currentLoadingListener != null) {
            GameEngineController.currentLoadingListener.addProgress(2);
        }

        // New-game preferences: diplomacy is marked uninitialised, both victories and the first
        // lost war are cleared, and FirstStartStatus records newStart for startGame to read.
        shared.edit().putBoolean("NewGameDiplomacyInitialised", false).apply();

        // Both SellOutInfoController timers restart, as in the constructor.
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();

        newStart = true;
        shared.edit().putBoolean("FirstStartStatus", newStart).apply();
        shared.edit().putBoolean("ReligionVictory", false).apply();
        shared.edit().putBoolean("MilitaryVictory", false).apply();
        shared.edit().putBoolean("FirstLossWar", false).apply();

        if (GameEngineController.currentLoadingListener != null) {
            GameEngineController.currentLoadingListener.addProgress(1);
        }

        double restartTimeInSeconds = (double) (System.currentTimeMillis() - startRestartTime) / 1000;
        KievanLog.log(restartTimeInSeconds + " seconds for clear gameDate and Controller");

        // slotLoad is true, so addAllObservers uses the larger progress increments.
        startGame(loadingListener, true, false);
    }

    /**
     * Builds the cloud snapshot as one JSONObject whose values are mostly pretty-printed JSON
     * strings from Jackson, including booleans and rate positions; that is why loadGameFromCloud
     * reads each value as a string and parses it again. Lists that have a decoder form are written
     * only in that form. Each group's size is logged as the change in character count. An
     * exception stops further keys, and whatever was added so far is still returned.
     */
    public String saveGameToCloud() {
        KievanLog.main("GameEngineController -> saveGameToCloud() started");

        long startTime = System.currentTimeMillis();
        JSONObject returnObject = new JSONObject();
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectWriter objectWriter = objectMapper.writer().withDefaultPrettyPrinter();
        try {
            // versionName is written first, and loadGameFromCloud uses it to pick migration steps.
            returnObject.put("versionName", versionName);
            String objectString = objectWriter.writeValueAsString(PlayerCountry.getInstance());
            returnObject.put("playerCountry", objectString);
            String afterString = returnObject.toString();
            int byteSize = afterString.length();
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to PlayerCountry : " + byteSize + " symbols");


            returnObject.put("isEndTutorial", objectWriter.writeValueAsString(UserSettingsController.getInstance().is3DTutorialEnd()));
            returnObject.put("purchases", objectWriter.writeValueAsString(InAppShopController.getInstance().getPurchases()));
            returnObject.put("time", objectWriter.writeValueAsString(CalendarController.getInstance().getGameTime()));
            returnObject.put("research", objectWriter.writeValueAsString(ResearchController.getInstance().getResearch()));
            returnObject.put("laws", objectWriter.writeValueAsString(LawsController.getInstance().getLaws()));
            returnObject.put("ideology", objectWriter.writeValueAsString(IdeologyController.getInstance().getIdeology()));
            returnObject.put("events", objectWriter.writeValueAsString(EventController.getInstance().getEvents()));
            returnObject.put("socialVisited", objectWriter.writeValueAsString(InAppShopController.getInstance().getSocialVisited()));
            returnObject.put("achievements", objectWriter.writeValueAsString(AchievementController.getInstance().getLocalAchievements()));


            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to Other models purchases, time, research, " +
                    "laws, religion, ideology, settings, events, socialVisited : " + (String.valueOf(returnObject).length() - afterString.length()) + " symbols");

            String prevString = String.valueOf(returnObject);

            returnObject.put("religionList", objectWriter.writeValueAsString(ReligionController.getInstance().getReligionList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON religionList: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            returnObject.put("ideologyList", objectWriter.writeValueAsString(IdeologyController.getInstance().getIdeologyList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON ideologyList: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");


            prevString = String.valueOf(returnObject);

            returnObject.put("draftQueue", objectWriter.writeValueAsString(DraftController.getInstance().getArmyUnitQueueItems()));
            returnObject.put("militaryQueue", objectWriter.writeValueAsString(MilitaryResourcesController.getInstance().getMilitaryQueueItems()));

            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON militaryQueue, draftQueue: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("armyBuildingQueue", objectWriter.writeValueAsString(ArmyBuildingController.getInstance().getArmyBuildingQueueItems()));
            returnObject.put("fossilBuildingQueue", objectWriter.writeValueAsString(FossilBuildingController.getInstance().getFossilBuildingQueueItems()));
            returnObject.put("domesticBuildingQueue", objectWriter.writeValueAsString(DomesticBuildingController.getInstance().getDomesticBuildingQueueItems()));
            returnObject.put("ministryBuildingQueue", objectWriter.writeValueAsString(MinistryProductionController.getInstance().getMinistryBuildingQueueItems()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON armyBuildingQueue, fossilBuildingQueue, domesticBuildingQueue, ministryBuildingQueue: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("drillLevelQueue", objectWriter.writeValueAsString(DrillLevelController.getInstance().getDrillLevelQueueItems()));
            returnObject.put("researchQueue", objectWriter.writeValueAsString(ResearchController.getInstance().getResearchQueue()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON researchQueue, drillLevelQueue: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("spyDivisions", objectWriter.writeValueAsString(SpiesController.getInstance().getSpyDivisions()));
            returnObject.put("saboteurDivisions", objectWriter.writeValueAsString(SaboteurController.getInstance().getSaboteurDivisions()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON spyDivisions, saboteurDivisions: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            // Diplomacy assets, meeting history, map countries, map borders and countries are
            // written as decoder lists. The loader reads the decoder keys whenever the plain keys
            // are absent, as they are in snapshots written here.
            returnObject.put("diplomacyAssetsDecoder", objectWriter.writeValueAsString(DiplomacyController.getInstance().getDiplomacyAssetsDecoder()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON diplomacyAssetsDecoder: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("officers", objectWriter.writeValueAsString(OfficersController.getInstance().getOfficers()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON officers: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("invasions", objectWriter.writeValueAsString(InvasionController.getInstance().getInvasions()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON invasions: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("caravans", objectWriter.writeValueAsString(CaravanController.getInstance().getCaravanList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON caravans: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("tradeDeals", objectWriter.writeValueAsString(TradeController.getInstance().getTradeDeals()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON tradeDeals: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("meetings", objectWriter.writeValueAsString(MeetingsController.getInstance().getMeetings()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON meetings: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("meetingsHistoryDecoder", objectWriter.writeValueAsString(MeetingsController.getInstance().getMeetingsHistoryDecoder()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON meetingsHistoryDecoder: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("partys", objectWriter.writeValueAsString(PartyController.getInstance().getPartyList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON partys: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("storages", objectWriter.writeValueAsString(StorageController.getInstance().getStorages()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON storages: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("news", objectWriter.writeValueAsString(NewsController.getInstance().getNewsList()));
            returnObject.put("newspaper", objectWriter.writeValueAsString(NewspaperController.getInstance().getNewspaperActiveNewsList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON news, newspaper: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("messagesSimple", objectWriter.writeValueAsString(MessagesController.getInstance().getSimpleMessages()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON messagesSimple: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("messagesWithLosses", objectWriter.writeValueAsString(MessagesController.getInstance().getMessagesWithLosses()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON messagesWithLosses: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("messagesWinReward", objectWriter.writeValueAsString(MessagesController.getInstance().getWarWinMessages()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON messagesWinReward: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);
            returnObject.put("messagesSpies", objectWriter.writeValueAsString(MessagesController.getInstance().getMessagesSpiesSucceed()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON messagesSpies: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);


            //save right map
            returnObject.put("mapCountriesGdxDecoder", objectWriter.writeValueAsString(MapController.getInstance().getCountriesOnGdxDecoder()));
            returnObject.put("mapBordersDecoder", objectWriter.writeValueAsString(MapController.getInstance().getBordersOnMapDecoder()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to mapCountriesGdxDecoder and mapBordersDecoder : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            // Ministries information
            returnObject.put("ministries", objectWriter.writeValueAsString(PlayerCountry.getInstance().getMinistries()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to ministries : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            // Colonies model
            returnObject.put("colonies", objectWriter.writeValueAsString(ColoniesController.getInstance().getColonies()));
            returnObject.put("colonizations", objectWriter.writeValueAsString(ColoniesController.getInstance().getColonizations()));

            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to colonies and colonizations : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            // Other models
            //Ministry statistics
            returnObject.put("statistics", objectWriter.writeValueAsString(PlayerCountry.getInstance().getMinistryStatistics()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to ministries statistics : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //Bandits list
            returnObject.put("banditsList", objectWriter.writeValueAsString(BanditsController.getInstance().getBanditsList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to banditsList : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //ResearchHashMap
            returnObject.put("researchHashMap", objectWriter.writeValueAsString(BigResearchController.getInstance().getResearchHashMap()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to researchHashMap : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //Missions
            returnObject.put("missions", objectWriter.writeValueAsString(MissionsController.getInstance().getAllMissions()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to missions : " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //Mercenaries
            returnObject.put("mercenariesList", objectWriter.writeValueAsString(MercenariesController.getInstance().getMercenariesList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON mercenariesList: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //Allied Armies
            returnObject.put("alliedArmies", objectWriter.writeValueAsString(AlliedArmyController.getInstance().getAlliedArmies()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON alliedArmies: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //War history
            returnObject.put("warHistory", objectWriter.writeValueAsString(WarHistoryController.getInstance().getWarHistoryList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON warHistory: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //High score
            returnObject.put("highScore", objectWriter.writeValueAsString(HighscoreController.getInstance().getHighscoreList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON highScore: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            //Annexation
            returnObject.put("annexedCountries", objectWriter.writeValueAsString(AnnexationController.getInstance().getAnnexedCountries()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON annexedCountries: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            // All countries decoder
            returnObject.put("countriesDecoder", objectWriter.writeValueAsString(CountriesController.getInstance().getCountriesDecoders()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to All Countries Decoder: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to after all : " + String.valueOf(returnObject).length() + " symbols");


            // Rate positions for six ministries come from MinistriesController, and
            // loadGameFromCloud stores them back as preferences.
            returnObject.put("SportRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SPORT)));
            returnObject.put("PoliceRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.POLICE)));
            returnObject.put("HouseCommunalRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HOUSE_COMMUNAL)));
            returnObject.put("HealthRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HEALTH)));
            returnObject.put("ScienceRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SCIENCE)));
            returnObject.put("EducationRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.EDUCATION)));

            SharedPreferences preferences = getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

            // The victory, tutorial and first-loss flags come from the same preference file that
            // the loader writes, each defaulting to false.
            returnObject.put("ReligionVictory", objectWriter.writeValueAsString(preferences.getBoolean("ReligionVictory", false)));
            returnObject.put("MilitaryVictory", objectWriter.writeValueAsString(preferences.getBoolean("MilitaryVictory", false)));

            returnObject.put("DiplomacyTutorialFinished", objectWriter.writeValueAsString(preferences.getBoolean("DiplomacyTutorialFinished", false)));
            returnObject.put("AnnexedTutorialFinished", objectWriter.writeValueAsString(preferences.getBoolean("AnnexedTutorialFinished", false)));
            returnObject.put("AttackTutorialFinished", objectWriter.writeValueAsString(preferences.getBoolean("AttackTutorialFinished", false)));
            returnObject.put("MeetingsTutorialFinished", objectWriter.writeValueAsString(preferences.getBoolean("MeetingsTutorialFinished", false)));
            returnObject.put("FirstLossWar", objectWriter.writeValueAsString(preferences.getBoolean("FirstLossWar", false)));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException jsonProcessingException) {
            jsonProcessingException.printStackTrace();
        }


        // Elapsed milliseconds, logged in seconds.
        double elapsedTime = (System.currentTimeMillis() - startTime);
        KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> game saved. Elapsed time : " + elapsedTime / 1000.0 + " seconds");
        return String.valueOf(returnObject);
    }

    public void setBackPressedActive(boolean value) {
        backPressedActive = value;
    }

    public void setControllerRestarted(boolean value) {
        controllersRestarted = value;
    }

    /**
     * An instance method that writes the static flag, so the change is seen by every caller of the
     * static add methods.
     */
    public void setCloudRestartInProcess(boolean cloudRestartInProcess) {
        GameEngineController.cloudRestartInProcess = cloudRestartInProcess;
    }


    public void setMapActive(boolean active) {
        mapActive = active;
    }

    public void setMapLoading(boolean active) {
        mapLoading = active;
    }

    public void setRestartInProcess(boolean restartInProcess) {
        GameEngineController.restartInProcess = restartInProcess;
    }

    public void setUnavailableFossilResourcesAfterUpdate(EnumMap<FossilBuildingType, Boolean> unavailableFossilResources) {
        this.unavailableFossilResources = unavailableFossilResources;
    }

    /**
     * Finishes any start, restart or cloud load. It re-reads the new-start flag, runs the tutorial
     * and error checks, rebuilds all observers through addAllObservers(slotLoad), commits database
     * upgrades, refreshes the calendar views, closes the loading dialog and clears transient
     * flags. loadingListener must not be null for plain and slot starts, since progress is
     * reported to it without a check, and gameLoaded is always called on it. controllersRestarted
     * stays true for the whole call.
     */
    public void startGame(RestartLoadingListener loadingListener, boolean slotLoad, boolean errorLoad) {
        final SharedPreferences shared = getContext()
                .getApplicationContext()
                .getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        KievanLog.main("GameEngineController -> startGame()");
        newStart = shared.getBoolean("FirstStartStatus", true);
        KievanLog.main("GameEngineController -> startGame() -> newStart = " + newStart);

        controllersRestarted = true;
        currentLoadingListener = loadingListener;
        // The first progress value is 3 for slot loads, 1 for plain starts and nothing for error
        // loads. For a slot load the later addProgress amounts are 2, 85 inside addAllObservers, 3
        // and 2, which sum to 92; for a plain start only the 19 inside addAllObservers is added.
        if (slotLoad) {
            currentLoadingListener.onLoadingProgressChanged(3);
        } else {
            if (!errorLoad) {
                currentLoadingListener.onLoadingProgressChanged(1);
            }
        }
        // Only a plain start resets invasions and checks for an interrupted restart or
        // player-country load; restarts and cloud loads skip these.
        if (!slotLoad && !errorLoad) {
            InvasionController.reset();
        }
        UserSettingsController.init();
        UserSettingsController.bugfixMusic = true;
        if (!slotLoad && !errorLoad) {
            GameNewStartErrorController.getInstance().checkIfRestartLoadingInterrupted();
        }
        if (!slotLoad && !errorLoad) {
            GameNewStartErrorController.getInstance().checkIfPlayerCountryLoadingInterrupted();
        }
        // Both sides of & are evaluated. When the tutorial reset is reported as failed on a
        // non-error load, the tutorial step goes to 1 if the tutorial should launch, and otherwise
        // to 0 with the easy-time start recorded.
        if (GameNewStartErrorController.getInstance().isTutorialResetFailed() & !errorLoad) {
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
                SellOutInfoController.getInstance().setStartEasyTime();
            }
        }
        // Empties the list through a copy; addAllObservers clears it again before registering.
        observers.removeAll(new ArrayList<>(observers));
        if (currentLoadingListener != null) {
            if (slotLoad) {
                currentLoadingListener.addProgress(2);
            }
        }
        addAllObservers(slotLoad);

        // A missing display helper is created directly here, without raising controllersRestarted
        // as getDisplayMetrics would; the flag is already raised at this point.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetricsHelper();
        }

        InteractiveController.getInstance();
        HighlightController.getInstance();
        inAppShopController = InAppShopController.getInstance();
        // Upgrades are committed only after all controllers exist.
        PostDbUpgrade.commitUpgrades();

        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(!slotLoad ? 0 : 3);
        }
        KievanLog.main("GameEngineController -> Controllers-Observers initialized");

        // A slot load tells an activity that implements OnDayChanged about the current date right
        // away.
        if (slotLoad && mContext instanceof OnDayChanged) {
            ((OnDayChanged) mContext).onDayChanged(DateFormatHelper.parseDate(
                    CalendarController.getInstance().getCurrentDateString()));
        }

        CalendarController.getInstance().setFirstDateUpdate();
        UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());
        UpdatesListener.updateGameSpeedSwitch();

        // When the tutorial is not launching, the activity's tutorialClosed runs on its UI thread.
        if (mContext instanceof BaseActivity) {
            if (!UserSettingsController.isLaunchTutorial()) {
                ((AppCompatActivity) mContext).runOnUiThread(() -> ((BaseActivity) mContext).tutorialClosed());
            }
        }

        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(!slotLoad ? 0 : 2);
        }
        KievanLog.main("CURRENT RESOURCE SET = " + mContext.getString(R.string.resource_set));
        getDisplayMetrics().finalCorrections();
        DisplayMetricsHelper.recycleExecutor();
        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(97);
        }
        // After the dialog is cancelled and gameLoaded runs, the listener is set to null so later
        // rebuilds by the lazy getters report no progress. The calendar is then paused and its
        // time saved through the field that addAllObservers set.
        TimerController.getInstance().cancelLoadingDialog();
        loadingListener.gameLoaded();
        currentLoadingListener = null;
        calendarController.setCheckedButton(R.id.pauseButton);
        calendarController.saveTime();
        // A slot load with RestoreLoadingStatus set, or any error load, clears that flag and the
        // new-game start error.
        if ((slotLoad && shared.getBoolean("RestoreLoadingStatus", false))
                || errorLoad) {
            shared.edit().putBoolean("RestoreLoadingStatus", false).apply();
            if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                GameNewStartErrorController.getInstance().setNewGameStartError(false);
            }
        }
        // With a BaseActivity bound, a task posted on its UI thread with a delay of 1500 clears
        // RestartLoadingStatus. For a new start it also clears newStart and stores
        // FirstStartStatus as false. RestartLoadingStatus is also cleared right away, just below.
        if (mContext instanceof BaseActivity) {
            ((AppCompatActivity) mContext).runOnUiThread(() -> {
                TimerController.postDelayed(() -> {
                    if (shared.getBoolean("RestartLoadingStatus", false)) {
                        shared.edit().putBoolean("RestartLoadingStatus", false).apply();
                    }
                    if (newStart) {
                        newStart = false;
                        shared.edit().putBoolean("FirstStartStatus", false).apply();
                    }

                }, 1500);
            });
            if (shared.getBoolean("RestartLoadingStatus", false)) {
                shared.edit().putBoolean("RestartLoadingStatus", false).apply();
            }
        }

        // The addTanks and addBomber flags are reset on every start; NotificationUpdate is reset
        // only on slot and error loads.
        getShared().edit().putBoolean("addTanks", false).apply();
        getShared().edit().putBoolean("addBomber", false).apply();
        if (slotLoad || errorLoad)
            getShared().edit().putBoolean("NotificationUpdate", false).apply();

        controllersRestarted = false;
    }

    /**
     * Notifies every observer of the new date in registration order. Unless a restart is running,
     * it then refreshes the military action views and checks for defeat. The index loop reads the
     * size on each pass, so an observer added during the loop is also called for this day.
     * Population below one fifteenth of the country's CountryConstants.populations entry ends the
     * game first, and a rating below 1 ends it otherwise. If that entry were 1500000, the
     * population threshold would be 100000.
     */
    public void updateGameData(Date date) {
        updatingGameState = true;
        KievanLog.timer("GameEngineController -> updateGameData()");
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).dayChangedEvent(date);
        }
        if (!restartInProcess) {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.POPULATION,
                    BigDecimal.valueOf(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 15d))) {
                KievanLog.timer("GameEngineController -> game over, low population");
                gameOverByPopulation();
            } else if (PlayerCountry.getInstance().getMainResources().getRating() < 1) {

                KievanLog.timer("GameEngineController -> game over, low rating");
                gameOverByRating();
            }
        }
        updatingGameState = false;
    }
}
