package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game's run-state flags and builds the cloud-save snapshot. The restart flags and
 * versionName are static, so every instance shares them, while the map, back-press and fossil
 * fields belong to each instance.
 */
public class GameEngineController {

    private static String versionName;

    private static boolean restartInProcess = false;

    private static boolean cloudRestartInProcess;
    private static boolean controllersRestarted = false;

    private boolean mapLoading;
    private boolean mapActive;
    private boolean backPressedActive;

    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;

    /**
     * Builds one JSON object holding the whole game state and returns it as text. Each section is
     * stored as a JSON string made by Jackson rather than as a nested object, so a reader has to
     * parse every value a second time. Keys must stay as they are, because a loader matching these
     * names would otherwise find nothing.
     */
    public String saveGameToCloud() {
        KievanLog.main("GameEngineController -> saveGameToCloud() started");

        // The start time is only used for the elapsed-time log at the end and has no effect on the
        // saved data.
        long startTime = System.currentTimeMillis();
        JSONObject returnObject = new JSONObject();
        ObjectMapper objectMapper = new ObjectMapper();
        // The pretty printer adds line breaks and indentation inside every section. Those
        // characters are counted in the logged sizes and end up in the save.
        ObjectWriter objectWriter = objectMapper.writer().withDefaultPrettyPrinter();
        try {
            // If versionName was never set it is null, and JSONObject.put with a null value
            // removes the key instead of storing it. In that case the save has no "versionName"
            // entry.
            returnObject.put("versionName", versionName);
            // The player country is written first, and its size alone is logged from afterString.
            // The length is a count of UTF-16 characters, not bytes, despite the variable name.
            String objectString = objectWriter.writeValueAsString(PlayerCountry.getInstance());
            returnObject.put("playerCountry", objectString);
            String afterString = returnObject.toString();
            int byteSize = afterString.length();
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to PlayerCountry : " + byteSize + " symbols");


            // The values from here on are measured together. The next log subtracts afterString's
            // length from the new total, so the figure covers only these nine keys plus their
            // commas and quotes.
            returnObject.put("isEndTutorial", objectWriter.writeValueAsString(UserSettingsController.getInstance().is3DTutorialEnd()));
            returnObject.put("purchases", objectWriter.writeValueAsString(InAppShopController.getInstance().getPurchases()));
            returnObject.put("time", objectWriter.writeValueAsString(CalendarController.getInstance().getGameTime()));
            returnObject.put("research", objectWriter.writeValueAsString(ResearchController.getInstance().getResearch()));
            returnObject.put("laws", objectWriter.writeValueAsString(LawsController.getInstance().getLaws()));
            returnObject.put("ideology", objectWriter.writeValueAsString(IdeologyController.getInstance().getIdeology()));
            returnObject.put("events", objectWriter.writeValueAsString(EventController.getInstance().getEvents()));
            returnObject.put("socialVisited", objectWriter.writeValueAsString(InAppShopController.getInstance().getSocialVisited()));
            returnObject.put("achievements", objectWriter.writeValueAsString(AchievementController.getInstance().getLocalAchievements()));


            // The label lists religion and settings, but the keys actually added above are
            // isEndTutorial, purchases, time, research, laws, ideology, events, socialVisited and
            // achievements.
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to Other models purchases, time, research, " +
                    "laws, religion, ideology, settings, events, socialVisited : " + (String.valueOf(returnObject).length() - afterString.length()) + " symbols");

            // Each section below follows the same pattern. The object is serialised into
            // prevString, the section is put, and the log reports the growth in length. This makes
            // each save serialise the whole object once per section, so the cost grows with the
            // number of sections times the total size.
            String prevString = String.valueOf(returnObject);

            // religionList is kept apart from "ideology" and "ideologyList". A loader has to
            // restore it from this exact key.
            returnObject.put("religionList", objectWriter.writeValueAsString(ReligionController.getInstance().getReligionList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON religionList: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");

            prevString = String.valueOf(returnObject);

            returnObject.put("ideologyList", objectWriter.writeValueAsString(IdeologyController.getInstance().getIdeologyList()));
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON ideologyList: " + (String.valueOf(returnObject).length() - prevString.length()) + " symbols");


            prevString = String.valueOf(returnObject);

            // The draft and military queues share one size log. The label names them in the
            // reverse order from the order they are written.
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

            // This snapshot is taken before the map section. The two map decoders that follow are
            // measured as one block.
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

            // The "after all" total is logged before the ministry rates and preference flags below
            // are added. The final returned string is longer than this figure.
            KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> size to JSON to after all : " + String.valueOf(returnObject).length() + " symbols");


            // A rate position is stored for each of these six ministries only. Any other
            // MinistriesType value is not saved here.
            returnObject.put("SportRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SPORT)));
            returnObject.put("PoliceRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.POLICE)));
            returnObject.put("HouseCommunalRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HOUSE_COMMUNAL)));
            returnObject.put("HealthRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HEALTH)));
            returnObject.put("ScienceRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SCIENCE)));
            returnObject.put("EducationRatePosition", objectWriter.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.EDUCATION)));

            // These flags are read from the "SharedPrefs" private preferences file, not from a
            // controller. A missing key falls back to false and is still written, so the save
            // always holds all seven flags, even if the player never set them. getContext() must
            // return a usable Context here, or the call fails with an exception that neither catch
            // clause handles.
            SharedPreferences preferences = getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

            // Booleans passed through the writer become the strings "true" or "false" inside the
            // JSON, not JSON booleans.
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


        // The elapsed time is taken as whole milliseconds into a double, so dividing by 1000.0
        // gives seconds with a fractional part. For example, 1534 ms is logged as 1.534 seconds.
        double elapsedTime = (System.currentTimeMillis() - startTime);
        KievanLog.google("GoogleCloudSave " + "GameEngineController -> saveGameToCloud() -> game saved. Elapsed time : " + elapsedTime / 1000.0 + " seconds");
        // This always returns a string, even after an exception. The smallest possible result is
        // "{}" if the very first put fails.
        return String.valueOf(returnObject);
    }

    public void setBackPressedActive(boolean value) {
        backPressedActive = value;
    }

    /**
     * This writes a static field, so the value applies to every instance of the class, not only
     * this one.
     */
    public void setControllerRestarted(boolean value) {
        controllersRestarted = value;
    }

    /**
     * This assigns through the class name because the parameter shadows the static field. It
     * changes the shared flag for all instances.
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

    /**
     * Like the cloud flag above, this writes the shared static field through the class name
     * because the parameter has the same name as the field.
     */
    public void setRestartInProcess(boolean restartInProcess) {
        GameEngineController.restartInProcess = restartInProcess;
    }

    /**
     * The map is stored by reference and not copied. Later changes made by the caller to the same
     * map are seen through this field, and passing null clears it.
     */
    public void setUnavailableFossilResourcesAfterUpdate(EnumMap<FossilBuildingType, Boolean> unavailableFossilResources) {
        this.unavailableFossilResources = unavailableFossilResources;
    }

}
