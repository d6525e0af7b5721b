package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import android.content.Context;
import android.content.SharedPreferences;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMapDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ColonyOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdxDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnMapDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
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
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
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
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewspaperRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.OfficersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PartyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PopulationSegmentRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.SocialVisitedRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeDealsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeRatesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DatabaseQueryHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds the local game database from a cloud save JSON, migrates older save layouts up to the
 * running version, then resets every controller and restarts the game.
 */
public class GameEngineController {

    public static int playerCountryId;
    private static AchievementController achievementController;
    private static InAppShopController inAppShopController;
    private static String versionName;
    private static CaravanController caravanController;

    private static final List<StackElement> backstack = new ArrayList<>();

    private DatabaseQueryHelper databaseQueryHelper;

    /**
     * The game is paused and a loading dialog shown before any data is touched. All drops and
     * inserts are queued on databaseQueryHelper and run in one transaction at the end. A parse
     * failure skips the rest of the inserts but the queued statements still run.
     */
    public void loadGameFromCloud(RestartLoadingListener currentLoadingListener, JSONObject cloudSaveJson) {
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() START");
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() -> cloudSaveJson " + cloudSaveJson.toString());
        CalendarController.getInstance().pauseGame();
        TimerController.getInstance().startLoadingDialog(currentLoadingListener);
        String cloudVersionName = "";
        try {
            // A save without "versionName" is logged and treated as an empty string, which the
            // next check maps to the oldest assumed version.
            cloudVersionName = cloudSaveJson.getString("versionName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Cloud save app version code = " + cloudVersionName);
        // Saves without a version name are treated as "1.2.1". That value is not in versionsList,
        // and its middle digit is not "0", so such saves get no migration steps.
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

        // The social-visited table is dropped here along with the rest. The merged flags are
        // inserted again near the end, so local social flags survive only through that merge.
        databaseQueryHelper.addToStatementList((new SocialVisitedRepository()).createDropStatement());

        addDropStatementsToTransaction();

        // Saves from other app versions may carry fields or enum constants this build does not
        // know. Unknown fields are ignored and unknown enum values become null instead of failing
        // the whole load.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore unknown fields
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Loading data from JSON and adding SQLite statements to Transaction");
        int cloudPlayerCountryId = 0;
        try {
            playerCountry = mapper.readValue(cloudSaveJson.getString("playerCountry"), PlayerCountry.class);
            cloudPlayerCountryId = playerCountry.getId();
            mainResources = playerCountry.getMainResources();
            // The budget is read and written back unchanged. Any normalisation is left to the
            // MainResources setter.
            mainResources.setBudget(mainResources.getBudget());
            militaryResources = playerCountry.getMilitaryResources();
            domesticResources = playerCountry.getDomesticResources();
            fossilResources = playerCountry.getFossilResources();
            purchases = mapper.readValue(cloudSaveJson.getString("purchases"), InAppShopPurchases.class);
            gameTime = mapper.readValue(cloudSaveJson.getString("time"), GameTime.class);
            // The restored game always starts with the pause button selected, whatever state was
            // saved.
            gameTime.setCheckedButton(R.id.pauseButton);
            tmpResearch = mapper.readValue(cloudSaveJson.getString("research"), Research.class);
            playerCountryLaws = mapper.readValue(cloudSaveJson.getString("laws"), Laws.class);
            if (!cloudSaveJson.isNull("ideology")) {
                ideology = mapper.readValue(cloudSaveJson.getString("ideology"), Ideology.class);
            } else {
                // Saves without an ideology get the player country's default ideology, with zero
                // days left before it may change.
                ideology = new Ideology();
                ideology.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));
                ideology.setDaysToIdeologyChange(0);
            }

            events = mapper.readValue(cloudSaveJson.getString("events"), Events.class);
            if (!cloudSaveJson.isNull("religion")) {
                religion = mapper.readValue(cloudSaveJson.getString("religion"), Religion.class);
            } else {
                // Religion may stay null here. The "1.0.20" migration step dereferences it, so it
                // relies on saves of that age always carrying a religion.
                religion = null;
            }
            if (!cloudSaveJson.isNull("achievements")) {
                achievements = mapper.readValue(cloudSaveJson.getString("achievements"), Achievements.class);
            } else {
                // A null achievements value means no achievements row is inserted unless the
                // "1.0.15" step rebuilds it.
                achievements = null;
            }
            if (!cloudSaveJson.isNull("ministries")) {
                ministries = mapper.readValue(cloudSaveJson.getString("ministries"), Ministries.class);
            } else {
                // Without cloud ministries, the current local ministries for this country id are
                // used.
                ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
            }

            if (playerCountry.getMinistryStatistics() == null) {
                ministryStatistics = MinistriesController.getPlayerStatistics();
            } else {
                ministryStatistics = playerCountry.getMinistryStatistics();
            }

            SharedPreferences sharedPrefs = getShared();
            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
            // Ministry rate sliders default to 60 when the save lacks them.
            sharedEditor.putInt("PoliceRatePosition", !cloudSaveJson.isNull("PoliceRatePosition") ? cloudSaveJson.getInt("PoliceRatePosition") : 60);
            sharedEditor.putInt("SportRatePosition", !cloudSaveJson.isNull("SportRatePosition") ? cloudSaveJson.getInt("SportRatePosition") : 60);
            // This writes the key "HouseCommunalRatePositio", not the JSON field name. Readers of
            // this preference must use the same spelling.
            sharedEditor.putInt("HouseCommunalRatePositio", !cloudSaveJson.isNull("HouseCommunalRatePosition") ? cloudSaveJson.getInt("HouseCommunalRatePosition") : 60);
            sharedEditor.putInt("HealthRatePosition", !cloudSaveJson.isNull("HealthRatePosition") ? cloudSaveJson.getInt("HealthRatePosition") : 60);
            sharedEditor.putInt("ScienceRatePosition", !cloudSaveJson.isNull("ScienceRatePosition") ? cloudSaveJson.getInt("ScienceRatePosition") : 60);
            sharedEditor.putInt("EducationRatePosition", !cloudSaveJson.isNull("EducationRatePosition") ? cloudSaveJson.getInt("EducationRatePosition") : 60);
            sharedEditor.putBoolean("ReligionVictory", !cloudSaveJson.isNull("ReligionVictory") ? cloudSaveJson.getBoolean("ReligionVictory") : false);
            sharedEditor.putBoolean("MilitaryVictory", !cloudSaveJson.isNull("MilitaryVictory") ? cloudSaveJson.getBoolean("MilitaryVictory") : false);
            // Tutorial flags only move from false to true. A tutorial already finished on this
            // device is never reset by an older cloud save.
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
            if (!sharedPrefs.getBoolean("FirstLossWar", false)) {
                sharedEditor.putBoolean("FirstLossWar", !cloudSaveJson.isNull("FirstLossWar") ? cloudSaveJson.getBoolean("FirstLossWar") : false);
            }
            // The 3D tutorial flag follows the same rule: it is taken from the cloud only if the
            // local tutorial has not ended.
            if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
                UserSettingsController.getInstance().setSaveTutorialEnd(!cloudSaveJson.isNull("isEndTutorial") ? cloudSaveJson.getBoolean("isEndTutorial") : false);
            }
            // apply() writes asynchronously. The values are in memory at once for the sharedPrefs
            // reads further down.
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

            // These queues have no null check. A save missing any of them throws JSONException,
            // and the catch block skips every remaining insert.
            List<ResearchQueueItem> researchQueue = mapper.readValue(cloudSaveJson.getString("researchQueue"), new TypeReference<List<ResearchQueueItem>>() {});
            List<ArmyUnitQueueItem> draftQueue = mapper.readValue(cloudSaveJson.getString("draftQueue"), new TypeReference<List<ArmyUnitQueueItem>>() {});
            List<MilitaryQueueItem> militaryQueue = mapper.readValue(cloudSaveJson.getString("militaryQueue"), new TypeReference<List<MilitaryQueueItem>>() {});
            List<FossilBuildingQueueItem> fossilBuilidngQueue = mapper.readValue(cloudSaveJson.getString("fossilBuildingQueue"), new TypeReference<List<FossilBuildingQueueItem>>() {});
            List<DomesticBuildingQueueItem> domesticBuildingQueue = mapper.readValue(cloudSaveJson.getString("domesticBuildingQueue"), new TypeReference<List<DomesticBuildingQueueItem>>() {});
            // The ministry building queue is optional and defaults to an empty list.
            List<MinistryBuildingQueueItem> ministryBuildingQueue = new ArrayList<>();
            if (!cloudSaveJson.isNull("ministryBuildingQueue")) {
                ministryBuildingQueue = mapper.readValue(cloudSaveJson.getString("ministryBuildingQueue"), new TypeReference<List<MinistryBuildingQueueItem>>() {});
            }
            List<DrillLevelQueueItem> drillLevelQueue = mapper.readValue(cloudSaveJson.getString("drillLevelQueue"), new TypeReference<List<DrillLevelQueueItem>>() {});
            List<ArmyBuildingQueueItem> armyBuildingQueue = mapper.readValue(cloudSaveJson.getString("armyBuildingQueue"), new TypeReference<List<ArmyBuildingQueueItem>>() {});

            List<ArmyBuilding> playerCountryArmyBuildings = playerCountry.getArmyBuildings();
            List<ArmyUnit> playerCountryUnits = playerCountry.getArmyUnits();
            List<DomesticBuilding> playerCountryDomesticBuildings = playerCountry.getDomesticBuildings();
            List<MinistryBuilding> playerCountryMinistryBuildings = playerCountry.getMinistryBuildings();
            List<FossilBuilding> playerCountryFossilBuildings = playerCountry.getFossilBuildings();
            List<PopulationSegment> playerCountryPopulationSegments = playerCountry.getPopulationSegments();

            List<DiplomacyAssets> playerCountryDiplomacyAssets = new ArrayList<>();
            List<DiplomacyAssetsDecoder> playerCountryDiplomacyAssetsDecoders = new ArrayList<>();
            // Many collections come in two formats: a plain list, or a "...Decoder" list from
            // older saves. The plain form wins when both exist. Decoder entries are converted into
            // the plain list further down.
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

            // Map countries and colonies are both turned into CountryOnGdx entries further down.
            // Before insert they are split again by isThisColony.
            List<CountryOnMap> appCountriesOnMap = new ArrayList<>();
            List<CountryOnMapDecoder> appCountryOnMapDecoders = new ArrayList<>();
            if (!cloudSaveJson.isNull("mapCountries")) {
                appCountriesOnMap = mapper.readValue(cloudSaveJson.getString("mapCountries"), new TypeReference<List<CountryOnMap>>() {});
            } else if (!cloudSaveJson.isNull("mapCountriesDecoder")) {
                appCountryOnMapDecoders = mapper.readValue(cloudSaveJson.getString("mapCountriesDecoder"), new TypeReference<List<CountryOnMapDecoder>>() {});
            }

            List<CountryOnGdxDecoder> gdxCountriesDecoders = new ArrayList<>();
            List<CountryOnGdx> appGdxCountries = new ArrayList<>();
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

            // Big research state maps type to an integer. A value of -1 is read by the "1.0.17"
            // step as "researched".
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

            // Decoder conversions add to the plain lists. Since only one format is ever read, each
            // list ends up holding a single source.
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
                if (country.getTradeRates() != null) {
                    country.setTradeRatesNew(country.getTradeRates().getTrade());
                }
            }
            for (CountryOnGdxDecoder countryOnGdxDecoder : gdxCountriesDecoders) {
                appGdxCountries.add(new CountryOnGdx(countryOnGdxDecoder));
            }

            for (ColonyOnMap colonyOnMap : mapBotColonies) {
                // Map colonies become colony-flagged gdx entries that carry their colonizer as
                // annexedById, so they go to the colonies table.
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
                List<String> versionsList = Arrays.asList("1.0.15", "1.0.16", "1.0.17", "1.0.20", "1.0.23",
                        "1.0.24", "1.0.25", GameEngineController.versionName);

                int index = versionsList.indexOf(cloudVersionName);
                // For unlisted versions, the version string is assumed to look like "x.0.yy".
                // Versions 18 and 19 start at the 1.0.20 step, and 21 and 22 start at 1.0.23. Any
                // other version starts at the end, so no step runs.
                if (index <= -1) {
                    if(cloudVersionName.substring(2, 3).equals("0")) {
                        // substring(4) parses everything after "x.0.". A non-numeric suffix throws
                        // NumberFormatException, which neither catch block handles.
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

                // The loop runs on the raw index, so a save version equal to a listed entry starts
                // exactly at that entry's step.
                for (int i = index; i < versionsList.indexOf(GameEngineController.versionName); i++) {
                    switch (versionsList.get(i)) {

                        case "1.0.15":

                            // Achievements are rebuilt only for saves that had none. The check
                            // counts annexations by the player, gold amount and income, and a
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
                                // Any annexed country at all, whoever annexed it, counts as a
                                // first win. Otherwise a WAR_WIN message is needed.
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

                            // For each industry with research above level zero, the budget debt is
                            // charged with the sum of 50·k for k from 1 to n. Here n is the
                            // research level plus the number of queued items of that type with a
                            // positive amount. Example: level 2 with one queued item gives
                            // 50+100+150 = 300.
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

                        case "1.0.16":
                            // Ministry buildings are replaced by the factory defaults for the
                            // cloud player's id. The assignment happens further down.
                            List<MinistryBuilding> playerCountrytMinistryBuildings = MinistryBuildingFactory.createDefaultBuildings(cloudPlayerCountryId);

                            // Removal walks backwards so that the indices still to visit do not
                            // shift. Parties of THEATER or TOURNAMENT type, or with no type, are
                            // dropped.
                            for (int index2 = playerCountryPartys.size() - 1; index2 >= 0; index2--) {
                                if (playerCountryPartys.get(index2).getType() == PartyType.THEATER ||
                                        playerCountryPartys.get(index2).getType() == PartyType.TOURNAMENT ||
                                        playerCountryPartys.get(index2).getType() == null) {
                                    playerCountryPartys.remove(playerCountryPartys.get(index2));
                                }
                            }

                            // Each draft queue item is passed through cloudUpdateArmyUnit with the
                            // player country and meetings.
                            for (int index2 = draftQueue.size() - 1; index2 >= 0; index2--) {
                                QueueItem item = draftQueue.get(index2);
                                cloudUpdateArmyUnit(item, playerCountry, playerCountryMeetings);
                            }

                            // build speed coefficient of the building officer
                            BigDecimal drillUnitSpeed = BigDecimal.ONE;
                            // The last building officer found sets the speed coefficient. Without
                            // one, the coefficient stays 1 and times are left as they are.
                            for (Officer officer : playerCountryOfficers) {
                                if (officer.getOfficerType() == OfficerType.BUILDING_OFFICER) {
                                    drillUnitSpeed = OfficersFactory.getBuildSpeedCoeff(officer.getOfficerRank());
                                }
                            }

                            playerCountryMinistryBuildings = playerCountrytMinistryBuildings;

                            // recalculate days left of the army building queue
                            for (ArmyBuildingQueueItem item : armyBuildingQueue) {
                                ArmyBuildType type = item.getType();
                                BigDecimal amount = new BigDecimal(item.getAmount());

                                BigDecimal time = amount.multiply(new BigDecimal(ArmyBuildFactory.costBuild(type).getTime()));
                                // Days left equal time·(2 − coeff). Example: time 100 with coeff
                                // 1.2 gives 80. The result is floored at the item amount.
                                BigDecimal daysLeft = time.subtract(time.multiply(drillUnitSpeed.subtract(BigDecimal.ONE)));

                                if (daysLeft.toBigInteger().compareTo(item.getAmount()) <= 0) {
                                    item.setDaysLeft(item.getAmount());
                                } else {
                                    item.setDaysLeft(daysLeft.toBigInteger());
                                }
                            }

                            BigDecimal maintenanceArmyGoldCost = BigDecimal.ZERO;
                            for (int index2 = playerCountry.getArmyUnits().size() - 1; index2 >= 0; index2--) {
                                    ArmyUnit currentUnit = playerCountry.getArmyUnits().get(index2);
                                    // Spearmen before 1916 and horsemen before 1914 are left out
                                    // of the maintenance estimate.
                                    if (((currentUnit.getType() == ArmyUnitType.SPEARMAN) && (gameTime.getYear() < 1916)) || ((currentUnit.getType() == ArmyUnitType.HORSEMAN) && (gameTime.getYear() < 1914))) {
                                        continue;
                                    }
                                    // The cost is the unit's maintenance per day times 180, times
                                    // the amount of that type the player owns.
                                    maintenanceArmyGoldCost = maintenanceArmyGoldCost.add(
                                            new BigDecimal(ArmyUnitFactory.getMaintenanceCost(currentUnit.getType()) * 180.0).multiply(
                                                    new BigDecimal(playerCountry.getArmyUnitByType(currentUnit.getType()).getAmount())
                                            )
                                    );
                            }
                            // Maintenance is only ever lowered to the recomputed value, never
                            // raised.
                            if (playerCountry.getMaintenanceGoldCost().compareTo(maintenanceArmyGoldCost) > 0) {
                                playerCountry.setMaintenanceGoldCost(maintenanceArmyGoldCost);
                            }

                            for (int index2 = missions.size() - 1; index2 >= 0; index2--) {
                                // getObjectType() is compared with equals on a string literal, so
                                // missions with a null object type would throw here.
                                if (missions.get(index2).getObjectType().equals("WORSHIP")) {
                                    missions.remove(missions.get(index2));
                                }
                            }

                            break;

                        case "1.0.17":
                            // The caravan list is replaced with the cloud caravans before new
                            // caravans are sent. Otherwise sendCaravan would add to stale local
                            // state.
                            CaravanController cloudCaravanController = getInstance().getCaravanController();
                            cloudCaravanController.resetCaravanList(playerCountryCaravans);
                            // rewards for wins against bandits are delivered by caravan
                            for (WarWinMessage warWinMessage : messagesWarWinReward) {
                                // Rewards from bandit battles move from the message into a caravan
                                // bound to the message. The message then keeps empty resources and
                                // zero gold, so the reward is not paid twice, and the matching
                                // simple message gets the caravan id.
                                if (warWinMessage.isBattleAgainstBandits) {
                                    FossilResources fossils = new FossilResources();
                                    fossils.dropResources();
                                    Caravan caravanBandits = new Caravan();
                                    caravanBandits.setDaysLeft(-1);
                                    caravanBandits.setIsTrade(0);
                                    // This uses the current PlayerCountry instance's id, not the
                                    // cloud player's id.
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
                            // This assumes playerCountryStorages holds at least as many entries as
                            // StorageType has values, listed in enum order.
                            for (int index2 = StorageType.values().length - 1; index2 >= 0; index2 --) {
                                Storage storage = playerCountryStorages.get(index2);
                                int oldLevel = storage.getStorageLevel();
                                for (int ind2 = 1; ind2 <= oldLevel; ind2++) {
                                    // The refund for each storage is the sum of rate·k for k from
                                    // 1 to its level, with rate 30 for gold and 15 otherwise.
                                    // Example: a gold storage at level 3 refunds 30+60+90 = 180.
                                    dropAmount = dropAmount.add(
                                            new BigDecimal(storage.getStorageType().equals(StorageType.GOLD) ? 30 : 15).multiply(
                                                    new BigDecimal(ind2)
                                            )
                                    );
                                }
                                storage.setStorageLevel(0);
                                storage.setDaysToUpgrade(0);
                            }
                            // If ECONOMY_THREE_RENT_PAID is researched (-1), there is no refund.
                            // If only ECONOMY_TWO_WAREHOUSING is, the refund is 75%, rounded
                            // half-even to whole units.
                            if (bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) != null && bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID).intValue() == -1) {
                                dropAmount = BigDecimal.ZERO;
                            } else if (bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) != null && bigResearchTypeIntegerHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING).intValue() == -1) {
                                dropAmount = dropAmount.multiply(BigDecimal.valueOf(0.75)).setScale(0, RoundingMode.HALF_EVEN);
                            }
                            playerCountry.addResourcesByType(OtherResourceType.GOLD_PER_DAY, dropAmount);

                            // cap forges at 99 and compensate the surplus
                            long forges = 0;
                            long freeSlots = 0;
                            // Only the first FORGE entry found, scanning from the end, is capped
                            // at 99. The excess becomes freeSlots.
                            for (int index2 = playerCountryArmyBuildings.size() - 1; index2 >= 0 ; index2--) {
                                if (playerCountryArmyBuildings.get(index2).getType() == ArmyBuildType.FORGE) {
                                    forges = playerCountryArmyBuildings.get(index2).getAmount();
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
                                    // The FORGE queue item is cut so built plus queued forges
                                    // reach at most 99. Days left are scaled by the integer days
                                    // per forge: 10 days for 4 forges with 2 kept gives (10/4)·2 =
                                    // 4.
                                    if ((amout != 0L) && (forges + amout > 99)) {
                                        // If forges is already at 99, forgesForProject is 0 and
                                        // the whole queued amount is refunded.
                                        long forgesForProject = 99L - forges;
                                        freeSlots += amout - forgesForProject;

                                        item.setAmount(BigInteger.valueOf(forgesForProject));
                                        BigDecimal correctDays = new BigDecimal((item.getDaysLeft().longValue() / amout) * forgesForProject);
                                        item.setDaysLeft(correctDays.toBigInteger());
                                    }
                                    break;
                                }
                            }
                            // Each surplus forge is compensated with 16000 sawmill output and
                            // 12800 quarry output.
                            playerCountry.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal(16000L * freeSlots));
                            playerCountry.addResourcesByType(FossilBuildingType.QUARRY, new BigDecimal(12800L * freeSlots));

                            // Draft days are amount·unit time divided by the drill speed, with a
                            // floor of 0.01·amount and then of 1 day. Example: 100 units at 2 days
                            // with coeff 2 gives 100 days.
                            for (int index2 = draftQueue.size() - 1; index2 >= 0; index2--) {
                                BigDecimal minDays = new BigDecimal(draftQueue.get(index2).getAmount()).multiply(
                                        new BigDecimal(ArmyUnitFactory.costBuild(draftQueue.get(index2).getType()).getTime())
                                ).divide(playerCountry.getDrillUnitSpeedCoeff(), 2, RoundingMode.HALF_EVEN).setScale(2, 0);
                                // new BigDecimal(0.01) holds the binary double value, not exactly
                                // 0.01. The rounding to 2 places is what makes the comparison come
                                // out right.
                                if (minDays.compareTo(new BigDecimal(draftQueue.get(index2).getAmount()).multiply(new BigDecimal(0.01))) <= 0) {
                                    minDays = new BigDecimal(draftQueue.get(index2).getAmount()).multiply(new BigDecimal(0.01)).setScale(2, 0);
                                }
                                if (minDays.compareTo(BigDecimal.ONE) <= 0) {
                                    minDays = BigDecimal.ONE;
                                }
                                draftQueue.get(index2).setDaysLeft(minDays.toBigInteger());
                            }

                            for (int index2 = messagesSimple.size() - 1; index2 >= 0; index2 --){
                                // BUY_WAR message costs are recomputed in gems against the current
                                // target country.
                                if (messagesSimple.get(index2).type == MessageType.BUY_WAR){
                                    for (int ind2 = countriesList.size() - 1; ind2 >= 0; ind2 --){
                                        if (countriesList.get(ind2).getId() == messagesSimple.get(index2).targetCountryId){
                                            messagesSimple.get(index2).cost = new BigDecimal(EventController.getInstance().calculateGemsMessage(countriesList.get(ind2),
                                                    playerCountry));
                                        }
                                    }
                                }
                            }
                            BigDecimal populationCount = BigDecimal.ZERO;
                            // The main population is reset to the sum of all population segments.
                            for (int index2 = playerCountry.getPopulationSegments().size() - 1; index2 >= 0; index2--) {
                                populationCount = populationCount.add(playerCountry.getPopulationSegments().get(index2).getCount());
                            }
                            playerCountry.getMainResources().setPopulation(populationCount.toBigInteger());
                            break;

                        case "1.0.20":
                            // The player's religion joins the religion list only from this step
                            // on. Saves that start after it already carry it in religionList.
                            religion.setCountryId(playerCountry.getId());
                            tmpReligions.add(religion);
                            if (religion.getCurrentReligion() == null) {
                                // CountryConstants.religions is indexed by country id, and its
                                // value is an index into ReligionType.
                                religion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[playerCountry.getId()]]);
                            }
                            for (AnnexedCountry annexedCountry : playerCountryAnnexedCountries) {
                                ReligionType religionType = ReligionType.values()[CountryConstants.religions[annexedCountry.getCountryId()]];
                                annexedCountry.setReligionType(religionType);
                                annexedCountry.setPayingTribute(true);
                                // Annexed countries start at tension 10, halved to 5 when they
                                // share the player's religion. Integer division is exact here.
                                annexedCountry.setTensityLevel(10 / (religion.getCurrentReligion().equals(religionType) ? 2 : 1));
                            }
                            for (Colony colony : coloniesList) {
                                // Colonies get a random religion, with both ends of the range
                                // included.
                                colony.setReligionType(ReligionType.values()[RandomHelper.randomBetween(0, ReligionType.values().length - 1)]);
                            }
                            // countries at war with the player get zero relationship
                            for (Invasion invasion : playerCountryInvasions) {
                                // Every country at war with the player, as attacker or defender,
                                // has its relationship set to 0.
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

                        case "1.0.23":
                            for (AnnexedCountry annexedCountry : playerCountryAnnexedCountries) {
                                // Old diplomacy assets of annexed countries are replaced with
                                // fresh ones from DiplomacyController. The requested product
                                // amount doubles when tension is above 50.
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

                            // Without sea access, all naval content is removed: warships and siege
                            // weapons leave defence and return invasions and allied armies, units,
                            // queues and shipyards. Queued builds are refunded through their
                            // cancel cost.
                            if (!playerCountry.isSeaAccess()) {
                                for (int index4 = playerCountryInvasions.size() - 1; index4 >= 0; index4--) {
                                    Invasion invasion = playerCountryInvasions.get(index4);
                                    if ((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) || (invasion.getMilitaryAction() == MilitaryActionType.RETURN)) {
                                        invasion.setWarships(BigInteger.ZERO);
                                        if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
                                            // An invasion left with no troops is dropped. Removal
                                            // walks backwards so the loop indices stay valid.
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
                                // Maintenance is reduced by the removed units before their count
                                // is set to zero. The reverse order would subtract nothing.
                                playerCountry.updateAddMaintenanceArmy(ArmyUnitType.WARSHIP, new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()).negate());
                                playerCountry.setArmyUnitByType(ArmyUnitType.WARSHIP, BigDecimal.ZERO);

                                ResourceCostAdapter resourceAdapter = new ResourceCostAdapter(getContext());
                                BigDecimal warShipQueueAmount = BigDecimal.ZERO;
                                for (QueueItem warCheck : draftQueue) {
                                    if (((ArmyUnitQueueItem) warCheck).getType() == ArmyUnitType.WARSHIP) {
                                        // Only the last WARSHIP queue item's amount is kept for
                                        // the refund. Each refund is the cancel cost times the
                                        // queued amount, rounded down.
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
                                // getArmyBuildingByType is expected to return a building. A null
                                // shipyard would throw here.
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

                        case "1.0.24":
                            // From this version on, all four tutorials are marked finished on the
                            // device, and the select-country timer is reset.
                            sharedPrefs.edit().putBoolean("DiplomacyTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("AnnexedTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("AttackTutorialFinished", true).apply();
                            sharedPrefs.edit().putBoolean("MeetingsTutorialFinished", true).apply();
                            sharedPrefs.edit().putInt("SelectCountryTimer", 0).apply();
                            break;

                        case "1.0.25":

                            List<Mission> missionList = new ArrayList<>();

                            // The standard missions are added with mission value 0 and count 1.
                            // addMissionsToExternalList merges them into the cloud missions.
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

                            // The player's ideology joins the ideology list, falling back to the
                            // default if unset. Every country and annexed country gets its default
                            // ideology.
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
                            // Ids 0 to 999 are shuffled so spy and saboteur divisions get distinct
                            // ids, with saboteurs placed after spies. More than 1000 divisions in
                            // total would throw.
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

                            for (DiplomacyAssets itemAssets : playerCountryDiplomacyAssets) {
                                // A null ask-help date becomes an empty string.
                                if (itemAssets.getDateAskHelpFromBot() == null) {itemAssets.setDateAskHelpFromBot("");}
                            }

                            // read the old produce flags from the raw player country JSON
                            String stringPlayerCountry = cloudSaveJson.getString("playerCountry");
                            String initialString = "militaryResources";
                            String finalString = "seaAccess";
                            String substringMilitaryResources = stringPlayerCountry.substring(stringPlayerCountry.indexOf(initialString), stringPlayerCountry.indexOf(finalString) - 4);

                            String renewIdentifier = "isProduceShields";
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

                            // The old boolean flags are stored as produce statuses, 1 for true and
                            // 0 for false.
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

            // Non-consumable purchases and social flags are merged with OR, so a flag set either
            // locally or in the cloud stays set.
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

            purchases.setFirstPurchase(purchases.isFirstPurchase() || nonConsumablePurchases.isFirstPurchase());
            purchases.setFirstPurchaseGems(purchases.isFirstPurchaseGems() || nonConsumablePurchases.isFirstPurchaseGems());

            // Every insert below goes into the same transaction as the drops queued earlier.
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
            // With no achievements, no achievements row is inserted.
            if (achievements != null)
                databaseQueryHelper.addToInsertStatementList((new AchievementRepository()).createInsertStatement(achievements));
            for (Religion religion2 : tmpReligions) {
                databaseQueryHelper.addToInsertStatementList((new ReligionRepository()).createInsertStatement(religion2));
            }
            for (Ideology ideology2 : tmpIdeologyList) {
                databaseQueryHelper.addToInsertStatementList((new IdeologyRepository()).createInsertStatement(ideology2));
            }

            for (MinistriesType.Ministries type : MinistriesType.Ministries.values()) {
                // ministries must not be null here. Every ministry type is inserted as key and
                // value pairs.
                for (Map.Entry<String, Short> entry : ministries.getMinistry(type).entrySet()) {
                    databaseQueryHelper.addToInsertStatementList((new MinistriesRepository()).createInsertStatement(
                            type,
                            entry.getKey(),
                            entry.getValue()
                    ));
                }
            }
            // Only POLICE and SPORT statistics are stored, each tagged with the statistics' month
            // and year.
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

            for (MessageWithLosses messageWithLosses : messagesWithLosses) {
                // Player casualties are stored with side "1", country casualties with "0" and
                // allied casualties with "2".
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

                // Desertion messages have only player casualties, so country and allied casualties
                // are skipped for them.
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
            for (SpiesSucceedMessage spyMessage : messagesSpies) {
                for (SpyReportItem spyReportItem : spyMessage.report) {
                    databaseQueryHelper.addToInsertStatementList((new MessagesRepository()).createInsertStatement(spyMessage.messageId, spyReportItem));
                }
            }

            for (WarWinMessage warWinMessage : messagesWarWinReward) {
                databaseQueryHelper.addToInsertStatementList((new MessagesRepository()).createInsertStatement(warWinMessage));
            }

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
            for (Bandits bandit : banditsList) {
                databaseQueryHelper.addToInsertStatementList(banditsRepo.createInsertStatement(bandit));
                if (bandit.getArmyUnits() != null) {
                    // Bandit army units are copied into a new list before insert, and are inserted
                    // in reverse order.
                    List<ArmyUnit> banditsArmyUnits = new ArrayList<>(bandit.getArmyUnits());
                    for (int z = banditsArmyUnits.size() - 1; z >= 0; z--) {
                        databaseQueryHelper.addToInsertStatementList((new ArmyUnitRepository())
                                .createInsertStatement(banditsArmyUnits.get(z)));
                    }
                }
            }
            for (Map.Entry<BigResearchType, Integer> entry : bigResearchTypeIntegerHashMap.entrySet()) {
                databaseQueryHelper.addToInsertStatementList((new BigResearchRepository()).createInsertStatement(
                        entry.getKey(),
                        entry.getValue()
                ));
            }

            MissionsRepository missionsRepository = new MissionsRepository();

            // An active MISSION_DIPLOMACY mission is inserted as is while the diplomacy tutorial
            // is unfinished. Once the tutorial is finished, it is swapped for the completed
            // missions of the same type from MissionsController.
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

                // Countries are written with the new trade rates, which were copied from the old
                // ones above.
                TradeRates tradeRates = country.getTradeRatesNew();
                databaseQueryHelper.addToInsertStatementList(
                        new TradeRatesRepository().createInsertStatement(tradeRates));

                // Each country's resources, trade rates and units are inserted before the country
                // row itself.
                for (ArmyUnit unit : country.getArmyUnits()) {
                    databaseQueryHelper.addToInsertStatementList(
                            new ArmyUnitRepository().createInsertStatement(unit));
                }
                databaseQueryHelper.addToInsertStatementList(
                        countryRepository.createInsertStatement(country));
            }
        } catch (IOException e) {
            KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
            e.printStackTrace();
        }
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction list creation finished, executing transaction");
        // This runs even after a parse error. The drops are then committed with only part of the
        // inserts.
        databaseQueryHelper.loadGameStateInTransaction();
        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction executed!");

        (new InAppShopPurchasesRepository()).save(inAppShopController.getNonConsumablePurchases());

        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Reseting controllers");

        // Every controller resets after the transaction so it reloads its state from the new
        // database. The cached player country is dropped first.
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
        // InvasionController is built here first, then reset through its static method.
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

        // The navigation back stack is cleared, since its entries refer to the game state from
        // before the load.
        backstack.clear();

        KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Starting game");

        // The cloud player's id becomes current and is stored as the last played country. The
        // restart flag is cleared before the game starts again.
        playerCountryId = cloudPlayerCountryId;
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("LastPlayedCountryId", playerCountryId).apply();

        getInstance().setCloudRestartInProcess(false);

        startGame(currentLoadingListener, false, true);
    }

}
