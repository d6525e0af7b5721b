/*
 * Keeps the game's list of annexed countries as a singleton and carries out annexing, freeing,
 * tension changes and robbery of those provinces. The list is loaded from AnnexationRepository the
 * first time getInstance runs, and each record names the held country and the country holding it.
 * annex() and annexCountry() add records and move holdings up to the conqueror, and freeCountry()
 * removes a record and undoes its gains. Most other methods look records up by id, change them and
 * save them. dayChangedEvent moves tension and the help timer of each record every day, and
 * resetDataForYear clears the yearly counters that gate robbing, promises and intimidation.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MilitaryInfoDialogWithCasualties;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Observer of game days. On each day event it changes the tension of the held provinces, and other
 * controllers call it to annex, free, rob or calm provinces.
 */
public class AnnexationController implements GameControllerObserver {

    /**
     * Stays null until getInstance first runs, and becomes null again after reset(), so the next
     * getInstance reloads the records from the repository.
     */
    private static AnnexationController ourInstance;

    /**
     * Shared records of all annexed countries, whoever holds them. The annexedById of each record
     * decides which ones belong to the player, and lookups scan this list rather than the
     * database.
     */
    private List<AnnexedCountry> annexedCountries;

    /**
     * Holds the last tension drop worked out by decreaseTensity, capped at the rounded level
     * before the drop. The intimidation choices overwrite it with -1 after their own decrease.
     */
    public int tensityChangeGlobal = 0;

    private AnnexationController() {
        // A non-null result from the repository is used as loaded. Only when it returns null does
        // the controller start with an empty synchronized list.
        List<AnnexedCountry> loadedCountries = new AnnexationRepository().load();
        if (loadedCountries != null) {
            annexedCountries = loadedCountries;
        } else {
            annexedCountries = Collections.synchronizedList(new ArrayList<>());
        }

        // Reports how many countries the player holds as a Crashlytics custom key.
        // getAnnexedByCountryId reads annexedCountries, so this has to run after the list is set.
        FirebaseCrashlytics.getInstance().setCustomKey("Захвачено игроком стран", getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size());
    }

    /**
     * Creates the instance lazily without locking, so the first call pays for the repository load
     * in the constructor.
     */
    public static AnnexationController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AnnexationController();
        }
        return ourInstance;
    }

    /**
     * True before the first getInstance call and after reset(), which lets callers check the state
     * without starting a load.
     */
    public static boolean isNotLoadedFirstGame() {
        return ourInstance == null;
    }

    /**
     * Creates and stores one annexation record. The two maps are the buildings taken from the
     * country; addFactories, createRobbedResources and removeAnnexedFactories read them back from
     * the record later.
     */
    public void addAnnexedCountry(int countryId, int annexedById, String name, HashMap<FossilBuildingType, Integer> fossilBuildings,
                                  HashMap<DomesticBuildingType, Integer> domesticBuildings) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        AnnexedCountry annexedCountry = new AnnexedCountry(countryId, annexedById, name, fossilBuildings, domesticBuildings);
        // Starting tension comes from getTensity: 5 when the country shares the player's current
        // religion, 10 otherwise.
        annexedCountry.setTensityLevel(getTensity(country));
        annexedCountry.setReligionType(country.getReligion());
        annexedCountry.setIdeologyType(country.getIdeologyType());
        // A new province starts out paying tribute with a 30-day help timer, the same value
        // dayChangedEvent resets the timer to.
        annexedCountry.setPayingTribute(true);
        annexedCountry.setDaysToHelp(30);

        // Added to the in-memory list before saving, so lookups by id find the record from here
        // on.
        annexedCountries.add(annexedCountry);

        DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(countryId);

        AnnexationRepository annexationRepository = new AnnexationRepository();
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() saving to DB");
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexedCountry ID = " + annexedCountry.getCountryId());
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexedCountry annexed by ID = " + annexedCountry.getAnnexedById());
        annexationRepository.save(annexedCountry);
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexation saved");
        // Writes the country's map object to the database after the record has been saved.
        new DatabaseRepositoryImpl().update(GameEngineController.getInstance().getMapController().getCountryOnMapById(countryId));
    }

    /**
     * Halves a base of 10 when the country follows the player's current religion: 10/2 gives 5,
     * and 10/1 gives 10 otherwise.
     */
    private double getTensity(Country country) {
        if (ReligionController.getInstance().getReligion().getCurrentReligion().equals(country.getReligion())) {
            return (double) 10 / 2;
        }
        return (double) 10 / 1;
    }

    /**
     * Sets the localized name and the holder id on the map object of each given record and
     * refreshes that country on MapController. It then sends one CountryAnnexed update that
     * carries those objects plus the extra ones, which are the captured colonies when annex()
     * calls it.
     */
    private void annexCountryOnMap(List<AnnexedCountry> annexedCountries, List<CountryOnGdx> extraCountries, int annexedBy) {
        Context context = GameEngineController.getContext();
        List<CountryOnGdx> annexedOnMap = new ArrayList<>();
        for (AnnexedCountry annexedCountry:annexedCountries) {
            int annexedCountryId = annexedCountry.getCountryId();
            // The record's country name is used as a string resource name and looked up in this
            // app's package to get the name shown on the map.
            String annexedCountryName = ResByName.stringByName(annexedCountry.getCountryName(), context.getPackageName(), context);
            CountryOnGdx countryOnMap = GameEngineController.getInstance().getMapController().getCountryOnMapById(annexedCountryId);
            countryOnMap.setFullName(annexedCountryName);
            countryOnMap.setAnnexedById(annexedBy);

            annexedOnMap.add(countryOnMap);
            MapController.getInstance().update(annexedCountryId);
        }
        annexedOnMap.addAll(extraCountries);
        UpdatesListener.update(CountryAnnexed.class, annexedOnMap);
    }

    /**
     * Pairs a record's list index with its name, so getAnnexedByCountryId can sort by name and
     * then fetch the records by index.
     */
    private class CountryWithName {
        String name;
        int index;

        private CountryWithName(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    /*
     * id of country which will becames annexed
     * id of country which will annexed
     * name of annexed country
     * @return list with HashMaps of fossil and domestic production values
     * key = FossilBuildingType.
     * value = amount of these factories;
     */
    public List<HashMap> annex(int countryId, int annexedById, String countryName) {
        KievanLog.main("AnnexationController -> annex() STARTED");
        KievanLog.main("AnnexationController -> annex() country ID = " + countryId + ", annexed by ID = " + annexedById + ", country name = " + countryName);
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        CountriesController.getInstance().updateCountryResources(country);
        // The budget is a random gold amount from 500 to 2000. Buildings are taken from the
        // country until their summed gold cost would pass it, so a larger budget takes more
        // buildings.
        int budget = RandomHelper.randomBetween(500, 2000);

        // Index 0 of the result is the fossil map and index 1 is the domestic map. annexCountry
        // and addFactories read them by those indexes.
        List<HashMap> buildingList = new ArrayList<>();

        HashMap<FossilBuildingType, Integer> fossilBuildings = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domesticBuildings = new HashMap<>();

        buildingList.add(fossilBuildings);
        buildingList.add(domesticBuildings);

        // Working copies of all building types. A type is removed once it can no longer be taken,
        // and the loop ends when both lists are empty or the price reaches the budget.
        List<FossilBuildingType> fossilList = new ArrayList<>(Arrays.asList(FossilBuildingType.values()));
        List<DomesticBuildingType> domesticList = new ArrayList<>(Arrays.asList(DomesticBuildingType.values()));

        int price = 0;
        // Each turn picks fossil or domestic by a coin flip. If the chosen list is already empty
        // the turn is skipped and the coin is flipped again, so the loop runs on until the other
        // list empties too.
        while (price < budget && (domesticList.size() != 0 || fossilList.size() != 0)) {
            if (RandomHelper.randomBetween(1, 2) == 1) {
                if (fossilList.size() == 0)
                    continue;
                int index = RandomHelper.randomBetween(0, fossilList.size() - 1);
                FossilBuildingType type = fossilList.get(index);
                // Gold cost of one building of this type. Math.abs below makes the budget check
                // work whatever the sign of the stored cost.
                int pricePerBuild = FossilBuildFactory.costBuild(type).getCost(OtherResourceType.GOLD).intValue();
                // The candidate count is one more than already taken for this type, so it starts
                // at 1.
                Integer buildingNumber = fossilBuildings.get(type);
                if (buildingNumber == null) {
                    buildingNumber = 1;
                } else {
                    buildingNumber++;
                }

                // A type is dropped for good when the country owns fewer of it than the candidate
                // count, or when one more would overshoot the budget. Example with budget 1000 and
                // cost 300: counts 1, 2 and 3 bring the price to 300, 600 and 900. A fourth would
                // make 1200, so the type is removed and stays at 3.
                if (country.getFossilBuildingsByType(type) < buildingNumber || (price + Math.abs(pricePerBuild) > budget)) {
                    fossilList.remove(index);
                    continue;
                } else {
                    price += Math.abs(pricePerBuild);
                }

                // Stored only after both checks pass, so the map never holds more of a type than
                // the country owns.
                fossilBuildings.put(type, buildingNumber);
            } else {
                if (domesticList.size() == 0)
                    continue;
                int index = RandomHelper.randomBetween(0, domesticList.size() - 1);
                DomesticBuildingType type = domesticList.get(index);
                // Same selection as the fossil branch, except that the domestic gold cost is
                // truncated to an integer through toBigInteger.
                int pricePerBuild = DomesticBuildFactory.costBuild(type).getCost(OtherResourceType.GOLD).toBigInteger().intValue();
                Integer buildingNumber = domesticBuildings.get(type);
                if (buildingNumber == null) {
                    buildingNumber = 1;
                } else {
                    buildingNumber++;
                }
                if (country.getDomesticBuildingsByType(type) < buildingNumber || (price + Math.abs(pricePerBuild) > budget)) {
                    domesticList.remove(index);
                    continue;
                } else {
                    price += Math.abs(pricePerBuild);
                }

                domesticBuildings.put(type, buildingNumber);
            }
        }

        KievanLog.main("AnnexationController -> annex() SAVING ANNEXATION, annexed Country ID = " + countryId + ", annexed by ID = " + annexedById + ", country name = " + countryName);
        // The record is saved before the cleanup steps, so the loop below that gathers records for
        // the map includes the new one.
        addAnnexedCountry(countryId, annexedById, countryName, fossilBuildings, domesticBuildings);

        // Clears the invasions tied to the annexed country before meetings, news, spy, saboteur
        // and military campaigns for the same id are dealt with.
        InvasionController.getInstance().clearAllAnnexInvasion(countryId);

        GameEngineController.getInstance().getMeetingsController().changeMeetingsOfAnnexedCountry(countryId);

        // Removes news entries that contain the country's name string, which is found from its id.
        GameEngineController.getInstance().getNewsController().removeNewsWithString(ResByName.stringById(country.getId()));

        NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
        // Adds a war-annexation newspaper item that names the annexed country and its new holder.
        // The remaining fields stay zero, null or empty.
        NewspaperNews newspaperNews = new NewspaperNews(
                newspaperController.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_ANNEX,
                0, countryId, annexedById, null, null, null, "",
                0, null, null
        );
        newspaperController.addNewspaperNews(newspaperNews);

        SpiesController.getInstance().cancelSpiesCampaigns(countryId);

        SaboteurController.getInstance().cancelSaboteursCampaigns(countryId);

        DiplomacyController.getInstance().cancelMilitaryActionsForCountry(countryId);

        List<AnnexedCountry> countriesToMap = new ArrayList<>();
        AnnexedCountry annexedCountry;

        // Collects the new record plus any records the annexed country held itself. This must
        // happen before updateAnnexedById below changes their holder id.
        for (int i = 0; i < annexedCountries.size(); i++) {
            annexedCountry = annexedCountries.get(i);
            if (annexedCountry.getCountryId() == countryId || annexedCountry.getAnnexedById() == countryId)
                countriesToMap.add(annexedCountry);
        }

        ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
        // The annexed country's colonies pass to the new holder, and their map objects go out in
        // the same map update.
        List<Colony> colonies = coloniesController.getColoniesByColonizerId(countryId);
        List<CountryOnGdx> coloniesUpdates = new ArrayList<>();
        for (Colony colony:colonies) {
            coloniesController.captureColonyFromAnotherCountry(colony.getId(), annexedById);
            coloniesUpdates.add(GameEngineController.getInstance().getMapController().getColonyOnMapById(colony.getId()));
        }
        // Each record in countriesToMap, including the provinces the annexed country held, is
        // marked on the map with the new holder.
        annexCountryOnMap(countriesToMap, coloniesUpdates, annexedById);

        // Records held by the annexed country now belong to its conqueror, so holdings pass up the
        // chain.
        updateAnnexedById(countryId, annexedById);

        // The achievement check gets the player's current province count, which already includes
        // this annexation when the player is the conqueror.
        AchievementController.getInstance().checkAchievementsAnnexation(getAnnexedByPlayerAmount());

        ((BaseActivity) GameEngineController.getContext()).checkOnMilitaryVictory();
        ((BaseActivity) GameEngineController.getContext()).checkOnReligionVictory();
        ((BaseActivity) GameEngineController.getContext()).checkOnIdeologyVictory();

        BanditsController.getInstance().checkIfBanditsHaveInfluence();

        // The second argument tells AlliedArmyController whether the player is the conqueror.
        AlliedArmyController.getInstance().cancelAllActionsWithCountry(countryId, annexedById == PlayerCountry.getInstance().getId());

        deleteMovementsToAnnexedCountry(countryId);

        KievanLog.main("AnnexationController -> annex() FINISHED");

        // The returned maps hold only what was taken from this country. addFactories adds the
        // buildings of the provinces it held.
        return buildingList;
    }

    /**
     * Unboxes a map value and treats a missing key, which comes back as null, as zero.
     */
    private int noNulls(Object value) {
        return value == null ? 0 : (int) value;
    }

    /*
     * This method is used for addition annexed country elements
     * when we annex some country.
     *
     * Add general info about counties
     *
     * @return list of 2 HashMaps:
     * first - fossil buildings numbers
     * second - domestic buildings numbers
     */
    public List<HashMap> addFactories(int countryId, List<HashMap> buildingList) {

        // Builds new maps, so the input list is left unchanged. Each type written here gets a key
        // even at zero, and the (int) get calls in the loop below rely on that.
        List<HashMap> buildings = new ArrayList<>();

        HashMap<FossilBuildingType, Integer> fossilBuildings = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domesticBuildings = new HashMap<>();

        fossilBuildings.put(FossilBuildingType.IRON_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.IRON_MINE)));
        fossilBuildings.put(FossilBuildingType.COPPER_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.COPPER_MINE)));
        fossilBuildings.put(FossilBuildingType.PLUMBUM_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.PLUMBUM_MINE)));
        fossilBuildings.put(FossilBuildingType.GOLD_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.GOLD_MINE)));
        fossilBuildings.put(FossilBuildingType.SAWMILL, noNulls(buildingList.get(0).get(FossilBuildingType.SAWMILL)));
        fossilBuildings.put(FossilBuildingType.QUARRY, noNulls(buildingList.get(0).get(FossilBuildingType.QUARRY)));
        fossilBuildings.put(FossilBuildingType.OIL_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.OIL_MINE)));
        fossilBuildings.put(FossilBuildingType.ALUMINUM_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.ALUMINUM_MINE)));
        fossilBuildings.put(FossilBuildingType.RUBBER_MINE, noNulls(buildingList.get(0).get(FossilBuildingType.RUBBER_MINE)));
        fossilBuildings.put(FossilBuildingType.POWER_PLANT, noNulls(buildingList.get(0).get(FossilBuildingType.POWER_PLANT)));

        domesticBuildings.put(DomesticBuildingType.BREAD, noNulls(buildingList.get(1).get(DomesticBuildingType.BREAD)));
        domesticBuildings.put(DomesticBuildingType.CLOTHES, noNulls(buildingList.get(1).get(DomesticBuildingType.CLOTHES)));
        domesticBuildings.put(DomesticBuildingType.COWS, noNulls(buildingList.get(1).get(DomesticBuildingType.COWS)));
        domesticBuildings.put(DomesticBuildingType.FLOUR, noNulls(buildingList.get(1).get(DomesticBuildingType.FLOUR)));
        domesticBuildings.put(DomesticBuildingType.FUR, noNulls(buildingList.get(1).get(DomesticBuildingType.FUR)));
        domesticBuildings.put(DomesticBuildingType.HATS, noNulls(buildingList.get(1).get(DomesticBuildingType.HATS)));
        domesticBuildings.put(DomesticBuildingType.HORSES, noNulls(buildingList.get(1).get(DomesticBuildingType.HORSES)));
        domesticBuildings.put(DomesticBuildingType.INCENSE, noNulls(buildingList.get(1).get(DomesticBuildingType.INCENSE)));
        domesticBuildings.put(DomesticBuildingType.MEAT, noNulls(buildingList.get(1).get(DomesticBuildingType.MEAT)));
        domesticBuildings.put(DomesticBuildingType.SALT, noNulls(buildingList.get(1).get(DomesticBuildingType.SALT)));
        domesticBuildings.put(DomesticBuildingType.SHEEP, noNulls(buildingList.get(1).get(DomesticBuildingType.SHEEP)));
        domesticBuildings.put(DomesticBuildingType.WHEAT, noNulls(buildingList.get(1).get(DomesticBuildingType.WHEAT)));

        // Reads the provinces held by countryId. annexCountry points them back at the defeated
        // country just before this call, so their buildings are counted.
        List<AnnexedCountry> countryList = getAnnexedByCountryId(countryId);

        for (AnnexedCountry anc : countryList) {
            // A type missing from a held country's maps counts as zero buildings.
            fossilBuildings.put(FossilBuildingType.IRON_MINE, (int) fossilBuildings.get(FossilBuildingType.IRON_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.IRON_MINE)));
            fossilBuildings.put(FossilBuildingType.COPPER_MINE, (int) fossilBuildings.get(FossilBuildingType.COPPER_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.COPPER_MINE)));
            fossilBuildings.put(FossilBuildingType.PLUMBUM_MINE, (int) fossilBuildings.get(FossilBuildingType.PLUMBUM_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.PLUMBUM_MINE)));
            fossilBuildings.put(FossilBuildingType.GOLD_MINE, (int) fossilBuildings.get(FossilBuildingType.GOLD_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.GOLD_MINE)));
            fossilBuildings.put(FossilBuildingType.SAWMILL, (int) fossilBuildings.get(FossilBuildingType.SAWMILL) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.SAWMILL)));
            fossilBuildings.put(FossilBuildingType.QUARRY, (int) fossilBuildings.get(FossilBuildingType.QUARRY) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.QUARRY)));
            fossilBuildings.put(FossilBuildingType.OIL_MINE, (int) fossilBuildings.get(FossilBuildingType.OIL_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.OIL_MINE)));
            fossilBuildings.put(FossilBuildingType.ALUMINUM_MINE, (int) fossilBuildings.get(FossilBuildingType.ALUMINUM_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.ALUMINUM_MINE)));
            fossilBuildings.put(FossilBuildingType.RUBBER_MINE, (int) fossilBuildings.get(FossilBuildingType.RUBBER_MINE) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.RUBBER_MINE)));
            fossilBuildings.put(FossilBuildingType.POWER_PLANT, (int) fossilBuildings.get(FossilBuildingType.POWER_PLANT) + noNulls(anc.getFossilBuildings().get(FossilBuildingType.POWER_PLANT)));

            domesticBuildings.put(DomesticBuildingType.BREAD, (int) domesticBuildings.get(DomesticBuildingType.BREAD) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.BREAD)));
            domesticBuildings.put(DomesticBuildingType.CLOTHES, (int) domesticBuildings.get(DomesticBuildingType.CLOTHES) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.CLOTHES)));
            domesticBuildings.put(DomesticBuildingType.COWS, (int) domesticBuildings.get(DomesticBuildingType.COWS) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.COWS)));
            domesticBuildings.put(DomesticBuildingType.FLOUR, (int) domesticBuildings.get(DomesticBuildingType.FLOUR) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.FLOUR)));
            domesticBuildings.put(DomesticBuildingType.FUR, (int) domesticBuildings.get(DomesticBuildingType.FUR) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.FUR)));
            domesticBuildings.put(DomesticBuildingType.HATS, (int) domesticBuildings.get(DomesticBuildingType.HATS) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.HATS)));
            domesticBuildings.put(DomesticBuildingType.HORSES, (int) domesticBuildings.get(DomesticBuildingType.HORSES) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.HORSES)));
            domesticBuildings.put(DomesticBuildingType.INCENSE, (int) domesticBuildings.get(DomesticBuildingType.INCENSE) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.INCENSE)));
            domesticBuildings.put(DomesticBuildingType.MEAT, (int) domesticBuildings.get(DomesticBuildingType.MEAT) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.MEAT)));
            domesticBuildings.put(DomesticBuildingType.SALT, (int) domesticBuildings.get(DomesticBuildingType.SALT) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.SALT)));
            domesticBuildings.put(DomesticBuildingType.SHEEP, (int) domesticBuildings.get(DomesticBuildingType.SHEEP) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.SHEEP)));
            domesticBuildings.put(DomesticBuildingType.WHEAT, (int) domesticBuildings.get(DomesticBuildingType.WHEAT) + noNulls(anc.getDomesticBuildings().get(DomesticBuildingType.WHEAT)));
        }

        // Example: taking 2 iron mines directly and holding a province that has 3 gives IRON_MINE
        // = 5 in the result.
        buildings.add(fossilBuildings);
        buildings.add(domesticBuildings);

        return buildings;
    }

    /*
     * Annexes a defeated country to the player: closes related dialogs and invasions,
     * transfers its buildings, gold and population, and sends the trophy caravan
     * if a war message is given.
     */
    public void annexCountry(Country guestCountry, int countId, int messageId) {
        // Starts at -1, so with n matching WarEndDialogs the game is resumed n-1 times below. One
        // dialog gives no resume and two give one.
        int closeDialogs = -1;
        List<Fragment> fragments = ((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager().getFragments();
        for (Fragment f: fragments) {
            // Each open WarEndDialog for the defeated country removes its invasion annex.
            if (f instanceof WarEndDialog) {
                WarEndDialog d = (WarEndDialog) f;
                if (d.getCountryId() == guestCountry.getId()) {
                    KievanLog.main("AnnexationController -> annexCountry() - close WarEndDialog dialog");
                    closeDialogs++;
                    d.removeInvasionAnnex();
                }
            }
        }

        // The resume loop runs only when GameEngineController.isGL30 is false.
        if (!GameEngineController.isGL30) {
            for (int i = 0; i < closeDialogs; i++) {
                CalendarController.getInstance().resumeGame();
            }
        }

        // countId is added to the invasion count before the matching invasions are deleted. It is
        // removed again afterwards, together with the ids of the removed invasions.
        InvasionController.getInstance().getInvasionCount().add(String.valueOf(countId));

        Invasion invasion;
        List<String> removedInvasions = new ArrayList<>();
        // Walks backwards so remove() does not shift the invasions still to be visited. Any
        // invasion with the defeated country as invader or target is deleted from the database,
        // the list and the map.
        for (int i = InvasionController.getInstance().getInvasions().size() - 1; i >= 0; i--) {
            invasion = InvasionController.getInstance().getInvasions().get(i);
            if (invasion.getInvaderCountryId() == guestCountry.getId() || invasion.getTargetCountryId() == guestCountry.getId()) {
                new InvasionRepository().deleteInTransaction(invasion);
                InvasionController.getInstance().getInvasions().remove(invasion);
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                removedInvasions.add(String.valueOf(invasion.getInvasionId()));
            }
        }

        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(countId));
        // updateHashSet runs only when at least one invasion was removed.
        if (removedInvasions.size() > 0) {
            InvasionController.getInstance().getInvasionCount().removeAll(removedInvasions);
            InvasionController.getInstance().updateHashSet();
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);

        PlayerCountry player = PlayerCountry.getInstance();
        MainResources mainResources = player.getMainResources();
        // The player's rating drops by a random 2 to 6 points for the annexation.
        int amount = RandomHelper.randomBetween(2, 6);
        mainResources.setRating(mainResources.getRating() - amount);

        // When this research is finished, relations with all countries fall by 0.5 instead of 1.0.
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED)) {
            CountriesController.getInstance().decRelationAllCountries(0.5);
        } else {
            CountriesController.getInstance().decRelationAllCountries(1.0);
        }

        // Population is taken first: a third of the defeated country's population, split among
        // peasants, artisans and merchants.
        long populationAmount = capturePopulation(guestCountry.getId());
        // Records held by the defeated country are saved before annex(), because annex() reassigns
        // them to the player through updateAnnexedById.
        List<AnnexedCountry> heldCountries = getAnnexedByCountryId(guestCountry.getId());
        List<HashMap> stringHashMap2 = annex(guestCountry.getId(), PlayerCountry.getInstance().getId(), GameEngineController.getInstance().getCountriesController().getCountryById(guestCountry.getId()).getName());
        // Points the held records back at the defeated country so that addFactories with its id
        // adds their buildings to the total. updateAnnexedById then hands them to the player
        // again.
        for (AnnexedCountry held : heldCountries) {
            held.setAnnexedById(guestCountry.getId());
        }
        List<HashMap> factoriesList = addFactories(guestCountry.getId(), stringHashMap2);
        updateAnnexedById(guestCountry.getId(), PlayerCountry.getInstance().getId());
        // The combined building counts go to the player's fossil and domestic building
        // controllers.
        GameEngineController.getInstance().getFossilBuildingController().addFossilBuildings(factoriesList.get(0));
        GameEngineController.getInstance().getDomesticBuildingController().addDomesticBuildings(factoriesList.get(1));

        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(guestCountry.getId());

        // Votes and area are added together, and sea access is kept if either side had it.
        player.setVotes(country.getVotes() + player.getVotes());
        player.setArea(player.getArea().add(country.getArea()));
        player.setSeaAccess(player.isSeaAccess() || country.isSeaAccess());

        // All of the defeated country's gold goes to the player and the country's gold becomes
        // zero. The same amount is reported in the caravan and in the trophy event.
        BigDecimal goldCaravan = country.getResourcesByType(OtherResourceType.GOLD);
        player.addResourcesByType(OtherResourceType.GOLD, goldCaravan);
        country.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

        AnnexedCountry annexedCountry;

        // Any record that still lists the defeated country as holder is moved to the player.
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            annexedCountry = annexedCountries.get(i);
            if (annexedCountry.getAnnexedById() == country.getId())
                annexedCountry.setAnnexedById(PlayerCountry.getInstance().getId());
        }

        // Saves the player and its main resources after the changes to population, gold, votes,
        // area and rating.
        PlayerCountryRepository playerCountryRepository = new PlayerCountryRepository();
        playerCountryRepository.update(player);
        MainResourcesRepository rep = new MainResourcesRepository();
        rep.update(player.getMainResources());

        // A messageId of -1 means there is no war message. Only otherwise is a trophy caravan
        // built and tied to the message.
        if (messageId != -1) {
            Caravan caravan = new Caravan();
            FossilResources fossilResources = new FossilResources();
            for (Iterator<Map.Entry<FossilBuildingType, Integer>> it = factoriesList.get(0).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<FossilBuildingType, Integer> entry = it.next();
                // The GOLD_MINE count goes into the caravan's price field and the POWER_PLANT
                // count into its gems field as text. Other fossil counts become fossil resource
                // amounts.
                if (entry.getKey() == FossilBuildingType.GOLD_MINE) {
                    caravan.setPriceForType(entry.getValue());
                } else if (entry.getKey() == FossilBuildingType.POWER_PLANT) {
                    caravan.setGems(String.valueOf(entry.getValue()));
                } else {
                    fossilResources.setAmountByType(entry.getKey(), new BigDecimal(entry.getValue()));
                }
            }
            DomesticResources domesticResources = new DomesticResources();
            for (Iterator<Map.Entry<DomesticBuildingType, Integer>> it = factoriesList.get(1).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<DomesticBuildingType, Integer> entry = it.next();
                domesticResources.setAmountByType(entry.getKey(), new BigDecimal(entry.getValue()));
            }
            MilitaryResources militaryResources = new MilitaryResources();
            // The caravan gets -1 days left, is marked as not a trade, is bound to the message and
            // gets attack type -1.
            caravan.setDaysLeft(-1);
            caravan.setIsTrade(0);
            caravan.setGoldResources(goldCaravan.toString());
            caravan.setFossilResources(fossilResources);
            caravan.setDomesticResources(domesticResources);
            caravan.setMilitaryResources(militaryResources);
            caravan.setBindToMessage(true);
            caravan.setAttackType(-1);
            GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);
            Message message = MessagesController.getInstance().getMessageById(messageId);
            // Only a WarWinMessage is updated. It gets the caravan id, the annexation flag and the
            // formatted captured population, and is written through both DatabaseHelper and
            // MessagesRepository.
            if (message instanceof WarWinMessage) {
                WarWinMessage warWinMessage = (WarWinMessage)message;
                warWinMessage.caravanId = caravan.getCaravanId();
                warWinMessage.isAnnexation = true;
                warWinMessage.populationAmountString = NumberHelp.get(populationAmount);
                DatabaseHelper.update(warWinMessage.getUpdateWarWin());
                MessagesRepository messagesRepository = new MessagesRepository();
                messagesRepository.update(warWinMessage);
            }
        }

        // The trophy event bundle carries the country id, the gold as a double, the captured
        // population and the two building maps.
        Bundle bundle = new BundleUtil().id(country.getId()).get();
        bundle.putBoolean("annexation", true);
        bundle.putDouble("gold", goldCaravan.doubleValue());
        bundle.putLong("capturedPopulation", populationAmount);
        bundle.putSerializable("fossil", factoriesList.get(0));
        bundle.putSerializable("domestic", factoriesList.get(1));
        GameEngineController.onEvent(EventType.TROPHY, bundle);

        MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);
        AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();

        // When the unsorted country list holds only this country, each low-relations warning
        // message is marked obsolete and saved.
        if (CountriesController.getInstance().getCountryNonSort().size() == 1 &&
           CountriesController.getInstance().getCountryNonSort().get(0).getId() == country.getId()) {
            for (Message message:MessagesController.getInstance().getAllMessages()) {
                if (message.getType() == MessageType.WARNING_LOW_RELATIONS) {
                    message.obsolete = true;
                    DatabaseHelper.update(message.getUpdateString());
                }
            }
        }

        MissionsController.getInstance().checkMissionForCompletion(MissionType.ANNEX_COUNTRY, MissionType.ANNEX_COUNTRY.toString(), 2);

        // Refreshes the Crashlytics custom keys: the player's province count, sea access,
        // population, available resources, area, votes and the number of countries.
        FirebaseCrashlytics.getInstance().setCustomKey("Захвачено игроком стран", getAnnexedByCountryId(player.getId()).size());
        FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", player.isSeaAccess());
        FirebaseCrashlytics.getInstance().setCustomKey("Население страны", PlayerCountry.getInstance().getMainResources().getPopulation().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", CountriesController.getInstance().getAvailableFossilString(player.getId()));
        FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", player.getArea().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("Голоса на собрании", player.getVotes());
        FirebaseCrashlytics.getInstance().setCustomKey("Число стран", CountriesController.getInstance().getCountryNonSort().size());
    }


    /**
     * Expects countryId to be held, since the lookup returns null otherwise. Saves the record and
     * notifies AnnexedCountryUpdated listeners.
     */
    public void updateIdeology(IdeologyType ideologyType, int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setIdeologyType(ideologyType);
        new AnnexationRepository().update(annexedCountry);

        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Same steps as updateIdeology, for the province's religion. freeCountry later gives this
     * religion back to the restored country.
     */
    public void updateReligion(ReligionType religionType, int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setReligionType(religionType);
        new AnnexationRepository().update(annexedCountry);

        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Reads the rounded level before subtracting, so tensityChangeGlobal reports at most that
     * much. Example: a rounded level of 3 and a drop of 5 store 3, while a level of 8 and a drop
     * of 5 store 5.
     */
    public void decreaseTensity(int countryId, int tensity) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        int roundedTensityLevel = annexedCountry.getRoundedTensityLevel();
        annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() - tensity);
        tensityChangeGlobal = Math.min(tensity, roundedTensityLevel);

        AnnexationRepository repository = new AnnexationRepository();
        repository.update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class, countryId);
    }

    /**
     * Raises tension with no cap here. The record is saved and listeners receive the country id.
     */
    public void increaseTensity(int countryId, int tensity) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() + tensity);

        AnnexationRepository repository = new AnnexationRepository();
        repository.update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class, countryId);
    }

    /**
     * A change in tribute obligation changes income, so TributeController recomputes budget growth
     * and base-budget listeners are notified.
     */
    public void updateTributeObligation(int countryId, boolean paying) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setPayingTribute(paying);

        AnnexationRepository repository = new AnnexationRepository();
        repository.update(annexedCountry);

        TributeController.getInstance().updateBudgetGrowth();
        UpdatesListener.baseBudgetUpdated();
    }

    /**
     * Counts a promise for the year, which isCountriesForHopeAvailable checks. Tension falls by a
     * random 1 to 3 plus 1, that is 2 to 4, and the drop is returned.
     */
    public int giveHope(int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setPromisesPerYear(annexedCountry.getPromisesPerYear() + 1);
        int tensity = RandomHelper.randomBetween(1, 3) + 1;
        decreaseTensity(countryId, tensity);
        return tensity;
    }

    /**
     * A random value from 0 to 100 below 25 lets the player choose the fate of the intimidated and
     * counts toward the mission. Otherwise tension rises by 1 to 3 and rebels kill part of the
     * player's land army.
     */
    public void intimidateCountry(AnnexedCountry annexedCountry) {
        int decision = RandomHelper.randomBetween(0, 100);
        if (decision < 25) {
            chooseIntimidationMethod(annexedCountry);
            MissionsController.getInstance().checkMissionForCompletion(MissionType.INTIMIDATE_PROVINCE, MissionType.INTIMIDATE_PROVINCE.toString(), 1);
        } else {
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            int valueAdd = RandomHelper.randomBetween(1, 3);
            getInstance().increaseTensity(annexedCountry.getCountryId(), valueAdd);

            final List<ArmyUnitType> units = new ArrayList<>();
            // Only land unit types the player has outside invasions can take losses. With none,
            // the tension rise stands but no losses or dialog follow.
            for (ArmyUnitType unit : ArmyUnitType.land()) {
                if (playerCountry.getArmyByTypeWithoutInv(unit).compareTo(BigDecimal.ZERO) > 0) {
                    units.add(unit);
                }
            }

            if (units.isEmpty()) {
                return;
            }

            ArmyUnitType currentUnit = units.get(RandomHelper.randomBetween(0, units.size() - 1));
            // One tenth of the chosen unit's count, rounded up, is the upper bound for losses, so
            // a loss of 1 is always possible. Example: 37 units give a bound of 4 and losses from
            // 1 to 4.
            BigDecimal tenPercent = playerCountry.getArmyByTypeWithoutInv(currentUnit).divide(BigDecimal.TEN, 0, BigDecimal.ROUND_UP);
            BigDecimal casualties = RandomHelper.randomBetween(BigDecimal.ONE, tenPercent).setScale(0, RoundingMode.HALF_EVEN);

            playerCountry.decArmyUnitByType(currentUnit, casualties);

            // The casualty dialog gets the unit type name and the loss count.
            BundleUtil bundleUtil = new BundleUtil().mes(R.string.description_rebels_killed_our_military);
            Bundle bundle = bundleUtil.get();
            bundle.putString("unitType", currentUnit.toString());
            bundle.putLong("amount", casualties.longValue());
            MilitaryInfoDialogWithCasualties dialog = new MilitaryInfoDialogWithCasualties();
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager(),"dialog-military-info");
        }
    }

    /* lets the player decide the fate of the intimidated; both choices lower the tensity */
    private void chooseIntimidationMethod(AnnexedCountry annexedCountry) {
        Bundle bundle = new BundleUtil()
                .mes(R.string.description_intimidation_result)
                .no(R.string.war_end_dialog_btn_title_liberate)
                .yes(R.string.title_commit_to_prison)
                .isCancelable(false)
                .confirm(StorageListener.put(() -> {
                    // The prison choice lowers tension by a random 10 to 30.
                    int tension = RandomHelper.randomBetween(10, 30);
                    decreaseTensity(annexedCountry.getCountryId(), tension);
                    // Set after decreaseTensity, so the amount that call stored is replaced by -1.
                    AnnexationController.getInstance().tensityChangeGlobal = -1;
                }))
                .negate(StorageListener.put(() -> {
                    // The liberate choice lowers tension by a smaller random 5 to 15.
                    int tension = RandomHelper.randomBetween(5, 15);
                    decreaseTensity(annexedCountry.getCountryId(), tension);
                    AnnexationController.getInstance().tensityChangeGlobal = -1;
                })).get();

        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        // The yearly intimidation count rises as soon as the dialog is requested, before the
        // player answers.
        annexedCountry.setIntimidatePerYear(annexedCountry.getIntimidatePerYear() + 1);
    }

    /*
     * id of annexed country
     * applying decrease to tensity level of annexed country
     */
    public void applySendHelpEffect(int countryId, String resourceType, BigDecimal amount) {
        // Help becomes a tension drop: buy price times amount, divided by 1000 and rounded down,
        // with a minimum of 1. Example: price 5 and 300 units give 1500/1000 = 1, and price 2 with
        // 100 units gives 0, which is raised to 1.
        BigDecimal countryPrice = new TradeRatesFactory().getBuyPriceForType(resourceType);
        BigDecimal total = countryPrice.multiply(amount).divide(new BigDecimal(1000), 0, BigDecimal.ROUND_DOWN);

        if (total.compareTo(BigDecimal.ONE) < 0) {
            total = BigDecimal.ONE;
        }

        decreaseTensity(countryId, total.intValue());
        MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_PROVINCE, MissionType.HELP_PROVINCE.toString(), 1);
    }

    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        boolean updateListenerNeeded = false;
        int oldRoundedValue;
        // paying is true when tribute income is positive. A province rises by 0.02 a day if there
        // is no income or it pays tribute itself. Only a province exempt from tribute falls by
        // 0.02, and only while income exists, so fifty days move it by 1.0 either way.
        boolean paying = TributeController.getInstance().calculateTributeIncome().compareTo(BigDecimal.ZERO) > 0;
        AnnexedCountry annexedCountry;
        for (int i = 0; i < annexedCountries.size(); i++) {
            annexedCountry = annexedCountries.get(i);

            oldRoundedValue = annexedCountry.getRoundedTensityLevel();
            if (!paying || annexedCountry.isPayingTribute()) {
                annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() + 0.02d);
            } else {
                annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() - 0.02d);
            }

            // Compares rounded levels so that listeners are notified once after the loop, and only
            // when some displayed level changed.
            if (oldRoundedValue != annexedCountry.getRoundedTensityLevel()) {
                updateListenerNeeded = true;
            }

            // The help timer counts down one per day. At zero the diplomacy asset for the province
            // is reset, the timer restarts at 30 and the province dialog refreshes.
            if (annexedCountry.getDaysToHelp() > 0) {
                annexedCountry.setDaysToHelp(annexedCountry.getDaysToHelp() - 1);
            } else {
                DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(annexedCountry.getCountryId());
                annexedCountry.setDaysToHelp(30);
                UpdatesListener.updateFrag(AnnexedCountryDialog.class);
            }

            // Queues each record for a batched database write instead of saving it here.
            GameEngineController.addUpdateToDB(annexedCountry);
        }
        if (updateListenerNeeded) {
            UpdatesListener.update(AnnexedCountryUpdated.class, false);
        }
    }

    /**
     * Cancels the missionary and ideology campaigns kept for the country when they exist, and all
     * of its mercenary campaigns.
     */
    public void deleteMovementsToAnnexedCountry(int countryId) {
        Religion religion = ReligionController.getInstance().getReligionByCountryId(countryId);
        Ideology ideology = IdeologyController.getInstance().getIdeologyByCountryId(countryId);

        if (religion != null) {
            ReligionController.getInstance().deleteMissionaryCampaign(religion);
        }

        if (ideology != null) {
            IdeologyController.getInstance().deleteIdeologyCampaign(ideology);
        }

        MercenariesController.getInstance().deleteAllMercenariesCampaign(countryId);
    }

    public void freeCountry(int countryId, boolean relationsDrop) {
        // Snapshot of the fossil types the player can build before the province leaves. It is
        // compared with the state after the removal below.
        EnumMap<FossilBuildingType, Boolean> availableFossilResourcesBefore = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(
                PlayerCountry.getInstance().getId(),
                false
        );
        List<String> objUpdates = new ArrayList<>();

        AnnexedCountry anc = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(countryId);
        // Does nothing if the country is not held.
        if (anc == null) {
            return;
        }

        // Population is taken back only if the record says the country was annexed after a
        // population update.
        if (anc.isAnnexedAfterPopulationUpdate()) {
            getInstance().removePopulation(countryId);
        }

        // Factories are removed while the record still exists. The record is then deleted and the
        // country restored, so the later snapshot reflects the loss.
        getInstance().removeAnnexedFactories(anc);
        getInstance().deleteAnnexedCountry(countryId);
        CountriesController.getInstance().restoreCountry(countryId);

        PlayerCountry player = PlayerCountry.getInstance();

        EnumMap<FossilBuildingType, Boolean> availableFossilResourcesAfter = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(
                PlayerCountry.getInstance().getId(),
                false
        );
        // select changed elements
        for (FossilBuildingType i : availableFossilResourcesAfter.keySet())
            if (availableFossilResourcesBefore.get(i) && !availableFossilResourcesAfter.get(i)) {
                // we have lost possibility to build a production
                FossilBuildingController.getInstance().decElectricity(i, PlayerCountry.getInstance().getFossilBuildingByType(i).getAmount());
                // For a fossil type that was available before and is not now, the player's
                // buildings of that type are zeroed after their electricity is released, and any
                // queued buildings of that type are removed.
                PlayerCountry.getInstance().getFossilBuildingByType(i).setAmount(0);
                BigInteger deletedProductions = FossilBuildingController.getInstance().getFossilBuildingQueueItemsByType(i);
                if (!deletedProductions.equals(BigInteger.ZERO))
                    FossilBuildingController.getInstance().removeBuildingsFromQueue(i, deletedProductions);
            }


        Country country = CountriesController.getInstance().getCountryById(countryId);

        DiplomacyAssets diplomacy = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

        // Freeing without a relations drop sets relations to 75, and with a drop to 25.
        if (!relationsDrop) {
            country.setRelationship(75.0);
        } else {
            country.setRelationship(25.0);
        }

        // Embassy and trade agreement are cleared, and the diplomacy update string is queued in
        // objUpdates.
        diplomacy.setHasEmbassy(0);
        diplomacy.setEmbassyBuildDays(0);

        diplomacy.setHasTradeAgreement(0);
        diplomacy.setTradeAgreementRequestDays(0);

        objUpdates.add(diplomacy.getUpdateString());

        // The restored country takes the religion the province had while it was held.
        country.setReligion(anc.getReligionType());

        boolean seaAccess = player.isSeaAccess();
        player.setVotes(player.getVotes() - country.getVotes());
        // decrease player area
        player.setArea(player.getArea().subtract(new BigInteger(String.valueOf(CountryConstants.areas[country.getId()]))));
        // Sea access is checked again without the country. When it goes from true to false,
        // warships, siege weapons and shipyards are removed.
        player.setSeaAccess(PlayerCountryController.getInstance().checkSeaAccess(country.getId(), -1));
        if (!player.isSeaAccess() && seaAccess)
            removeWarshipWithLossSea();

        // Collects the update strings for the country, the player, main resources, each building,
        // each population segment and each fossil queue item, and writes them in one
        // DatabaseHelper.update call.
        objUpdates.add(country.getUpdateString());
        objUpdates.add(player.getUpdateString());
        objUpdates.add(player.getMainResources().getUpdateString());

        for (int i = player.getFossilBuildings().size() - 1; i >= 0; i--)
            objUpdates.add(player.getFossilBuildings().get(i).getUpdateString());
        for (int i = player.getDomesticBuildings().size() - 1; i >= 0; i--)
            objUpdates.add(player.getDomesticBuildings().get(i).getUpdateString());
        for (int i = player.getPopulationSegments().size() - 1; i >= 0; i--)
            objUpdates.add(player.getPopulationSegments().get(i).getUpdateString());
        for (int i = GameEngineController.getInstance().getFossilBuildingController().getFossilBuildingQueueItems().size() - 1; i >= 0; i--)
            objUpdates.add(GameEngineController.getInstance().getFossilBuildingController().getFossilBuildingQueueItems().get(i).getUpdateString());

        DatabaseHelper.update(objUpdates);

        deleteMovementsToAnnexedCountry(countryId);

        UpdatesListener.update(CountryDeleted.class, countryId);
        UpdatesListener.update(ParleyWarUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);

        MapController.getInstance().update(countryId);

        // achievement check
        if (!relationsDrop) {
            // Only a peaceful release applies the independence achievement, and only if it has not
            // been earned yet. It also counts toward the free-country mission.
            AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
            if (achievementController.getLocalAchievements().getMilitaryIndependence() == 0) {
                achievementController.applyAchievement(AchievementType.MILITARY_INDEPENDENCE);
            }

            MissionsController.getInstance().checkMissionForCompletion(MissionType.FREE_COUNTRY, MissionType.FREE_COUNTRY.toString(), 2);
        }

        MissionsController.getInstance().updateAllMissionsAvailability(null);

        CountriesController countriesController = CountriesController.getInstance();

        if (!relationsDrop) {
            // Lost fossil resources come from the player's availability with and without this
            // country. An empty list gives a plain message. Otherwise the names are joined and the
            // trailing ", " is cut by substring, so two names A and B become "A, B".
            List<FossilBuildingType> lost = countriesController.getLostFossilResources(
                    countriesController.getAvailableFossilResources(PlayerCountry.getInstance().getId(), false),
                    countriesController.getAvailableFossilResourcesWithoutCountry(PlayerCountry.getInstance().getId(), countryId, false)
            );
            if (lost.isEmpty()) {
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.diplomacy_right_decision)
                                .get());
            } else {
                StringBuilder sb = new StringBuilder();
                for (FossilBuildingType t:lost) {
                    sb.append(GameEngineController.getContext().getString(StringsFactory.getProduction(String.valueOf(t))));
                    sb.append(", ");
                }
                String str = sb.substring(0, sb.length() - 2);
                String mes = GameEngineController.getString(R.string.diplomacy_right_decision) + "\n\n" + GameEngineController.getString(R.string.resources_have_been_lost, str);
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().res(R.drawable.bg_diplomat).mes(mes)
                                .get());
            }
        }

        // Flushes the queued database writes, such as records added through addUpdateToDB.
        GameEngineController.executeUpdateToDB();

        FirebaseCrashlytics.getInstance().setCustomKey("Захвачено игроком стран", getAnnexedByCountryId(player.getId()).size());
        FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", player.isSeaAccess());
        FirebaseCrashlytics.getInstance().setCustomKey("Население страны", player.getMainResources().getPopulation().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", countriesController.getAvailableFossilString(player.getId()));
        FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", player.getArea().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("Голоса на собрании", player.getVotes());
        FirebaseCrashlytics.getInstance().setCustomKey("Число стран", CountriesController.getInstance().getCountryNonSort().size());
    }

    /**
     * Yearly reset of the riot, promise, robbery and intimidation counters, which gate giveHope,
     * robbing and intimidation. Records are queued for the batched write.
     */
    public void resetDataForYear() {
        for (int i = 0; i < annexedCountries.size(); i++) {
            AnnexedCountry annexedCountry = annexedCountries.get(i);
            annexedCountry.setRiotsPerYear(0);
            annexedCountry.setPromisesPerYear(0);
            annexedCountry.setRobberiesPerYear(0);
            annexedCountry.setIntimidatePerYear(0);
            GameEngineController.addUpdateToDB(annexedCountry);
        }
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Robs each player-held province not yet robbed this year. Each gets its own message-bound
     * caravan, while caravanSend gathers all of their goods and its id is returned. Military
     * resources are dropped, and the same object is set on all these caravans.
     */
    public int robAnnexedCountriesResources() {
        Caravan caravanSend = new Caravan();
        caravanSend.setIsTrade(0);
        caravanSend.setCountryId(PlayerCountry.getInstance().getId());
        caravanSend.setBindToMessage(false);
        caravanSend.setDaysLeft(-1);
        MilitaryResources militaryResources = new MilitaryResources();
        militaryResources.dropResources();
        caravanSend.setMilitaryResources(militaryResources);

        List<String> updates = new ArrayList<>();

        for (AnnexedCountry annexedCountry : getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
            // Provinces robbed this year are skipped.
            if (annexedCountry.getRobberiesPerYear() > 0)
                continue;
            // Loads the country's resources, which createRobbedResources then overwrites with
            // generated amounts.
            Country country = CountriesController.getInstance().loadCountry(annexedCountry.getCountryId());
            DomesticResources domesticResources = country.getDomesticResources();
            FossilResources fossilResources = country.getFossilResources();

            createRobbedResources(country, domesticResources, fossilResources);

            Caravan caravan = new Caravan();
            caravan.setIsTrade(0);
            caravan.setCountryId(PlayerCountry.getInstance().getId());
            caravan.setBindToMessage(true);
            caravan.setMilitaryResources(militaryResources);
            caravan.setDomesticResources(domesticResources);
            caravan.setFossilResources(fossilResources);

            // New objects built from the province's resources are added to the aggregate caravan.
            caravanSend.addDomesticResources(new DomesticResources(domesticResources));
            caravanSend.addFossilResources(new FossilResources(fossilResources));

            CaravanController.getInstance().sendCaravan(caravan);

            // Tension rises by 25 to 45 for each robbed province.
            int randomTensity = RandomHelper.randomBetween(0, 20) + 25;
            increaseTensity(annexedCountry.getCountryId(), randomTensity);

            annexedCountry.setRobberiesPerYear(annexedCountry.getRobberiesPerYear() + 1);

            updates.add(annexedCountry.getUpdateString());

            WarWinMessage message = new WarWinMessage();
            message.category = MessageCategory.MILITARY;
            message.type = MessageType.ROB_RESOURCES;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = country.getId();
            message.countryName = annexedCountry.getNonLocaleName();
            message.caravanId = caravan.getCaravanId();
            message.playerCasualties = new HashMap<>();
            message.countryCasualties = new HashMap<>();
            message.alliedArmyCasualties = new HashMap<>();

            GameEngineController.getInstance().getMessagesController().addMessage(message);
        }

        // The mission check runs once per call, even when no province was robbed.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1);

        CaravanController.getInstance().sendCaravan(caravanSend);

        // Saves the updated robbery counters in one batch.
        DatabaseHelper.update(updates);

        return caravanSend.getCaravanId();
    }

    /**
     * Fills each domestic type, and each fossil type except gold and power plant, with a generated
     * amount, replacing what the passed objects held. The country must be held, because the record
     * lookup is dereferenced.
     */
    private void createRobbedResources(Country country, DomesticResources domesticResources, FossilResources fossilResources) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(country.getId());
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            BigDecimal amount = BigDecimal.ZERO;
            if (annexedCountry.getDomesticBuildings().containsKey(type) &&
                    annexedCountry.getDomesticBuildings().get(type) > 0) {
                // For a type the province holds, n comes from the constant table. The robbed
                // building count is drawn from max(n/2, 5) to max(3n, 30) and multiplied by the
                // per-day output and by 20 to 50. Example: n=4 allows 5 to 30 buildings, and 10
                // buildings at 2 per day with 30 give 600.
                int amountBuildings = CountryConstants.domesticBuildings[country.getId()][type.ordinal()];
                BigDecimal countBuildings = RandomHelper.randomBetween(new BigDecimal(Math.max(amountBuildings/2, 5)), new BigDecimal(Math.max(amountBuildings*3, 30)));
                BigDecimal cost = new BigDecimal(DomesticBuildFactory.costBuild(type).getPerDay());
                BigDecimal percent = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                amount = countBuildings.multiply(cost).multiply(percent);
            }
            domesticResources.setAmountByType(type, amount.setScale(0, BigDecimal.ROUND_HALF_UP));
        }

        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            if (type.equals(FossilBuildingType.POWER_PLANT))
                continue;
            BigDecimal amount = BigDecimal.ZERO;
            if (annexedCountry.getFossilBuildings().containsKey(type) &&
                    annexedCountry.getFossilBuildings().get(type) > 0) {
                short amountBuildings = CountryConstants.fossilBuildings[country.getId()][type.ordinal()];
                BigDecimal countBuildings = RandomHelper.randomBetween(new BigDecimal(Math.max(amountBuildings/2, 5)), new BigDecimal(Math.max(amountBuildings*3, 30)));
                BigDecimal cost = new BigDecimal(FossilBuildFactory.costBuild(type).getPerDay());
                BigDecimal percent = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                amount = countBuildings.multiply(cost).multiply(percent);
            } else if (CountryConstants.getAvailableById(type, country.getId())) {
                BigDecimal countBuildings = new BigDecimal(RandomHelper.randomBetween(3, 20));
                BigDecimal cost = new BigDecimal(FossilBuildFactory.costBuild(type).getPerDay());
                BigDecimal percent = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                amount = countBuildings.multiply(cost).multiply(percent);
            }
            fossilResources.setAmountByType(type, amount.setScale(0, BigDecimal.ROUND_HALF_UP));
        }
    }

    /**
     * Robs one province at once, with no per-year check and no tension change here. The caravan is
     * ended on day zero so the goods arrive right away, and the message is added together with the
     * caravan.
     */
    public int robAnnexedCountryResources(int countryId) {
        Country country = CountriesController.getInstance().loadCountry(countryId);
        AnnexedCountry annexedCountry = getAnnexedCountryById(country.getId());

        DomesticResources domesticResources = country.getDomesticResources();
        FossilResources fossilResources = country.getFossilResources();
        MilitaryResources militaryResources = country.getMilitaryResources();
        militaryResources.dropResources();

        createRobbedResources(country, domesticResources, fossilResources);

        Caravan caravan = new Caravan();
        caravan.setIsTrade(0);
        caravan.setCountryId(PlayerCountry.getInstance().getId());
        caravan.setDomesticResources(domesticResources);
        caravan.setFossilResources(fossilResources);
        caravan.setMilitaryResources(militaryResources);

        caravan.setBindToMessage(true);
        caravan.setAttackType(-1);

        CaravanController.getInstance().sendCaravan(caravan);
        // end immediately
        CaravanController.getInstance().endZeroDay(caravan);

        WarWinMessage message = new WarWinMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.ROB_RESOURCES;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = country.getId();
        message.countryName = annexedCountry.getNonLocaleName();
        message.caravanId = caravan.getCaravanId();
        message.playerCasualties = new HashMap<>();
        message.countryCasualties = new HashMap<>();
        message.alliedArmyCasualties = new HashMap<>();

        GameEngineController.getInstance().getMessagesController()
                .addRobResourcesMessage(message, caravan);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1);

        return caravan.getCaravanId();
    }

    /**
     * Reassigns each record held by oldAnnexedById. Only memory changes here, and no repository
     * call is made.
     */
    public void updateAnnexedById(int oldAnnexedById, int newAnnexedById) {
        KievanLog.main("AnnexationController -> annex() -> updateAnnexedById() updating IDs");
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == oldAnnexedById) {
                KievanLog.main("AnnexationController -> annex() -> updateAnnexedById() country " +
                        annexedCountries.get(i).getCountryId() + "updating ID from " + oldAnnexedById + " to " + newAnnexedById);
                annexedCountries.get(i).setAnnexedById(newAnnexedById);
            }
        }
    }

    /**
     * Removes all records for the country from memory and the repository, then raises
     * GdxMap.isAnnexedCountriesUpdated.
     */
    public void deleteAnnexedCountry(int countryId) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getCountryId() == countryId) {
                annexedCountries.remove(i);
                AnnexationRepository rep = new AnnexationRepository();
                rep.delete(countryId);
            }
        }
        GdxMap.isAnnexedCountriesUpdated = true;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect the controller.
     */
    public List<AnnexedCountry> getAnnexedCountries() {
        return annexedCountries;
    }

    /**
     * Returns a new list of the records held by countryId, sorted by name ignoring case. The
     * indexes taken in the first pass are used in the second, so the shared list must not change
     * between the two passes.
     */
    public List<AnnexedCountry> getAnnexedByCountryId(int countryId) {
        List<CountryWithName> localCountryWithName = new ArrayList<>();
        AnnexedCountry anc;
        // collecting a list
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            anc = annexedCountries.get(i);
            if (anc.getAnnexedById() == countryId)
                localCountryWithName.add(new CountryWithName(i, annexedCountries.get(i).getName()));
        }
        // sort by name
        Collections.sort(localCountryWithName, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        List<AnnexedCountry> annexedCountries1 = new ArrayList<>();
        for (int q = 0; q < localCountryWithName.size(); q++)
            annexedCountries1.add(annexedCountries.get(localCountryWithName.get(q).index));
        // return sorted
        return annexedCountries1;
    }

    /**
     * Counts the records whose holder is the player.
     */
    public int getAnnexedByPlayerAmount () {
        int i = 0;
        for (int i2 = 0; i2 < annexedCountries.size(); i2++)
            if (annexedCountries.get(i2).getAnnexedById() == PlayerCountry.getInstance().getId())
                i++;
        return i;
    }

    /**
     * Returns the matching record, or null when the country is not held.
     */
    public AnnexedCountry getAnnexedCountryById(int countryId) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getCountryId() == countryId)
                return annexedCountries.get(i);
        }
        return null;
    }

    /**
     * Estimate: the player's merchants, artisans and peasants times the country's area over the
     * total area, times 0.7, rounded down. The total is the player's area, plus the country's area
     * when the country is found. Example: 1000 people, country area 200 and player area 800 give
     * 1000*200/1000 = 200, then 140.
     */
    public BigDecimal getCountryPopulationById(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal population = player.getSegmentByType(PopulationSegmentType.MERCHANTS).getCount().
                add(player.getSegmentByType(PopulationSegmentType.ARTISANS).getCount()).
                add(player.getSegmentByType(PopulationSegmentType.PEASANTS).getCount());
        BigInteger countryArea = BigInteger.valueOf(CountryConstants.areas[countryId]);
        BigInteger allArea = PlayerCountry.getInstance().getArea();
        if (country != null) {
            allArea = allArea.add(countryArea);
        }
        // The BigInteger division truncates before the 0.7 factor. new BigDecimal(0.7), rounded up
        // to one decimal, is exactly 0.7.
        BigDecimal percentage = new BigDecimal(population.toBigInteger().multiply(countryArea).divide(allArea)).multiply(new BigDecimal(0.7).setScale(1, BigDecimal.ROUND_UP)).setScale(0, BigDecimal.ROUND_DOWN);
        return percentage;
    }

    /**
     * Adds a third of the defeated country's population to the player: 70% peasants, 25% artisans
     * and 5% merchants. Example: 9000 gives 3000, split into 2100, 750 and 150. The whole part is
     * returned.
     */
    private long capturePopulation(int countryId) {
        KievanLog.main("AnnexationController -> capturePopulation()");
        BigDecimal capturedPop = getCapturedPopulationAmount(countryId);

        PlayerCountry player = PlayerCountry.getInstance();
        player.addResourcesByType(PopulationSegmentType.PEASANTS, capturedPop.multiply(new BigDecimal(0.7)));
        player.addResourcesByType(PopulationSegmentType.ARTISANS, capturedPop.multiply(new BigDecimal(0.25)));
        player.addResourcesByType(PopulationSegmentType.MERCHANTS, capturedPop.multiply(new BigDecimal(0.05)));

        UpdatesListener.update(PopulationUpdated.class);

        return capturedPop.longValue();
    }

    /**
     * Takes back the amount from getRemovedPopulationAmount in the same 70/25/5 split. Nothing is
     * taken when the amount is zero or less, and merchants are kept at no fewer than 1.
     */
    public void removePopulation(int countryId) {
        KievanLog.main("AnnexationController -> removePopulation()");
        BigDecimal removedPop = getRemovedPopulationAmount(countryId);

        if (removedPop.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        PlayerCountry player = PlayerCountry.getInstance();
        for (PopulationSegment segment:player.getPopulationSegments()) {
            if (segment.getType() == PopulationSegmentType.PEASANTS) {
                player.decResourcesByType(segment.getType(), removedPop.multiply(new BigDecimal(0.7)));
            } else if (segment.getType() == PopulationSegmentType.ARTISANS) {
                player.decResourcesByType(segment.getType(), removedPop.multiply(new BigDecimal(0.25)));
            } else if (segment.getType() == PopulationSegmentType.MERCHANTS) {
                player.decResourcesByType(segment.getType(), removedPop.multiply(new BigDecimal(0.05)));
                if (!player.getHaveResourcesByType(segment.getType(), BigDecimal.ONE)) {
                    player.setResourcesByType(segment.getType(), BigDecimal.ONE);
                }
            }
        }

        UpdatesListener.update(PopulationUpdated.class);
    }

    /**
     * The floor is the player's constant starting population divided by 10, to 2 decimals. Below
     * the floor nothing is removed. If removal would go below the floor, it is limited to current
     * minus floor. Example: floor 100, current 150 and estimate 80 leave 70, so only 50 is
     * removed.
     */
    public BigDecimal getRemovedPopulationAmount(int countryId) {
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();

        BigDecimal doRemove = new BigDecimal(String.valueOf(CountryConstants.populations[PlayerCountry.getInstance().getId()]))
                .divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP);

        BigDecimal remove = getCountryPopulationById(countryId);
        BigDecimal currentPop = BigDecimal.valueOf(mainResources.getPopulation().doubleValue());
        BigDecimal result = currentPop.subtract(remove);

        if (currentPop.compareTo(doRemove) < 0 ) { // don't remove
            remove = BigDecimal.ZERO;
        } else if (result.compareTo(doRemove) < 0) { // need to scale
            remove = currentPop.subtract(doRemove);
        }

        return remove;
    }

    /**
     * The country's population divided by 3, rounded down to 4 decimals.
     */
    private BigDecimal getCapturedPopulationAmount(int countryId) {
        return ((new BigDecimal(CountriesController.getInstance().getCountryById(countryId).getMainResources().getPopulation()))
                .divide(new BigDecimal(3), 4, BigDecimal.ROUND_DOWN)).setScale(4, BigDecimal.ROUND_DOWN);
    }

    /**
     * True if any record is held by countryId.
     */
    public boolean ifHasAnnexedCounties(int countryId) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == countryId)
                return true;
        }
        return false;
    }

    /**
     * Runs when the player loses sea access. Invasions in RETURN or INVASION have their warships
     * zeroed. Allied armies lose warships and siege weapons, and an army with no land units left
     * is removed.
     */
    public void removeWarshipWithLossSea() {
        List<Invasion> invasions = InvasionController.getInstance().getInvasions();
        Invasion inv;
        for (int i = invasions.size() - 1; i >= 0; i--) {
            inv = invasions.get(i);
            if (inv.getMilitaryAction() == MilitaryActionType.RETURN || inv.getMilitaryAction() == MilitaryActionType.INVASION) {
                InvasionController.getInstance().setZeroWarship(inv);
            }
        }
        List<AlliedArmy> alliedArmies = AlliedArmyController.getInstance().getAlliedArmies();
        AlliedArmy alliedArmy;
        for (int i = alliedArmies.size() - 1; i >= 0; i--) {
            alliedArmy = alliedArmies.get(i);
            alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.ZERO);
            alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, BigInteger.ZERO);
            if (alliedArmy.getSwordsmen().add(alliedArmy.getSpearmen()).add(alliedArmy.getArchers()).add(alliedArmy.getHorsemen()).compareTo(BigInteger.ZERO) <= 0) {
                AlliedArmyController.getInstance().removeDestroyedArmy(alliedArmy);
            } else {
                GameEngineController.addUpdateToDB(alliedArmy);
            }
        }

        // The player loses all warships outside invasions. When warships are queued, the unit cost
        // and the queued count go to a ResourceCostAdapter before the queue is cleared.
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.WARSHIP, PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.WARSHIP));
        ResourceCostAdapter countWarshipAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        BigDecimal warshipInQueue = new BigDecimal(DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.WARSHIP));
        if (warshipInQueue.compareTo(BigDecimal.ZERO) > 0) {
            countWarshipAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.WARSHIP));
            countWarshipAdapter.setCount(warshipInQueue);
            countWarshipAdapter.addAllResource();
            DraftController.getInstance().removeFromQueue(ArmyUnitType.WARSHIP);
        }
        // Siege weapons go through the same steps, except that the queue handling runs whether or
        // not any are queued.
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.SIEGE_WEAPON));
        ResourceCostAdapter countSiegeAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        BigDecimal siegeInQueue = new BigDecimal(DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SIEGE_WEAPON));
        countSiegeAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.SIEGE_WEAPON));
        countSiegeAdapter.setCount(siegeInQueue);
        countSiegeAdapter.addAllResource();
        DraftController.getInstance().removeFromQueue(ArmyUnitType.SIEGE_WEAPON);
        UpdatesListener.update(ArmyUnitUpdated.class);

        // Shipyards are set to zero and saved, and queued shipyards are handled the same way as
        // queued warships.
        PlayerCountry.getInstance().getArmyBuildingByType(ArmyBuildType.SHIPYARD).setAmount(0);
        new ArmyBuildingRepository().update(PlayerCountry.getInstance().getArmyBuildingByType(ArmyBuildType.SHIPYARD));
        ResourceCostAdapter countShipyardAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        BigDecimal shipYardInQueue = new BigDecimal(ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(ArmyBuildType.SHIPYARD));
        if (shipYardInQueue.compareTo(BigDecimal.ZERO) > 0) {
            countShipyardAdapter.addResourceCancel(ArmyBuildFactory.costBuild(ArmyBuildType.SHIPYARD));
            countShipyardAdapter.setCount(shipYardInQueue);
            countShipyardAdapter.addAllResource();
            ArmyBuildingController.getInstance().removeAllFromQueue(ArmyBuildType.SHIPYARD);
        }
        UpdatesListener.updateFrag(DraftBuildFragment.class);
    }

    /**
     * The player's records whose rounded tension is at least TENSITY_MEDIUM.
     */
    public List<AnnexedCountry> getTenseCountries() {
        AnnexedCountry annexedCountry;
        List<AnnexedCountry> tensedCountries = new ArrayList<>();
        for (int i = 0; i < annexedCountries.size(); i++) {
            annexedCountry = annexedCountries.get(i);
            if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()) {
                if (annexedCountry.getRoundedTensityLevel() >= Constants.TENSITY_MEDIUM) {
                    tensedCountries.add(annexedCountry);
                }
            }
        }
        return tensedCountries;
    }

    /**
     * True if any player province has not been robbed this year, the same condition
     * robAnnexedCountriesResources uses to skip.
     */
    public boolean isCountriesForRobberyAvailable() {
        List<AnnexedCountry> list = getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry a:list) {
            if (a.getRobberiesPerYear() <= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any player province has had no promise this year.
     */
    public boolean isCountriesForHopeAvailable() {
        List<AnnexedCountry> list = getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry a:list) {
            if (a.getPromisesPerYear() <= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops the singleton. The next getInstance reloads the records from the repository and sets
     * the Crashlytics key again.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Subtracts each building count in the record from the player's count, with a floor of 0.
     * Electricity falls by the record's count for each type present. Returns early if either map
     * is null.
     */
    public void removeAnnexedFactories(AnnexedCountry anc) {
        if (anc.getFossilBuildings() == null || anc.getDomesticBuildings() == null)
            return;
        int f = FossilBuildingType.values().length;
        for (int i = f - 1; i >= 0; i--) {
            FossilBuildingType bFossil = FossilBuildingType.values()[i];
            if (anc.getFossilBuildings().get(FossilBuildingType.values()[i]) != null) {
                PlayerCountry.getInstance().getFossilBuildingByType(bFossil).setAmount(Math.max(PlayerCountry.getInstance().getFossilBuildingByType(bFossil).getAmount() - anc.getFossilBuildings().get(bFossil), 0));
                FossilBuildingController.getInstance().decElectricity(bFossil, anc.getFossilBuildings().get(bFossil));
            }
        }
        f = DomesticBuildingType.values().length;
        for (int i = f - 1; i >= 0; i--) {
            DomesticBuildingType bDomestic = DomesticBuildingType.values()[i];
            if (anc.getDomesticBuildings().get(DomesticBuildingType.values()[i]) != null) {
                PlayerCountry.getInstance().getDomesticBuildingByType(bDomestic).setAmount(Math.max(PlayerCountry.getInstance().getDomesticBuildingByType(bDomestic).getAmount() - anc.getDomesticBuildings().get(bDomestic), 0));
                DomesticBuildingController.getInstance().decElectricity(bDomestic, anc.getDomesticBuildings().get(bDomestic));
            }
        }
    }
}
