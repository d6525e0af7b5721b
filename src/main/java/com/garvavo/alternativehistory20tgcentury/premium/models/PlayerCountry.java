/*
 * Holds the player's country as one lazily built shared instance: scalar state such as gems,
 * experience, names, warnings and army upkeep, plus lists of buildings, population segments, army
 * units, ministries and statistics. getInstance reads the row stored under key 1 and then each
 * related table by the country id. If that row is missing, or a required part fails to load, it
 * discards the partial object and rebuilds a default country through restartCountry, which fills
 * every part from CountryConstants and the factories and saves it. The remaining methods derive
 * game values (unit caps, artisan bonus, tribute, upkeep gold) from the loaded lists and
 * controllers. getUpdateString turns the scalar fields into the SQL used to save this row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MilitaryResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TributeController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DesertionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LastRestartType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MilitaryBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PopulationFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.DatabaseRepository;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryStatisticRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PopulationSegmentRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields such as id, votes, seaAccess, area, armyUnits and the four resource holders are inherited
 * from BaseCountry and are assigned directly here. Resource types this class does not handle
 * itself are passed on to BaseCountry's versions of getResourcesByType and setResourcesByType.
 */
public class PlayerCountry extends BaseCountry implements Savable {

    protected List<DomesticBuilding> domesticBuildings;
    protected List<FossilBuilding> fossilBuildings;
    /**
     * Gem balance, saved in the GEMS column; a restart sets it to 300, or 600 when the
     * GoogleSignInTried preference is true.
     */
    private long gems;
    /**
     * Boxed value written with %f into the update string; a restart sets it to -0.02.
     */
    private Double populationGrowth;
    /**
     * Not saved by getUpdateString; getInstance and restartCountry both reset it from
     * CountryConstants.names, indexed by the country id.
     */
    private String name = "country_name_kievrus";
    /**
     * An empty string means no custom name is set; getInstance turns a loaded null into "", so the
     * replace call in getUpdateString always has a string to work on.
     */
    private String capitalName = "";
    private String countryName = "";

    protected List<ArmyBuilding> armyBuildings;
    protected List<PopulationSegment> populationSegments;
    private Statistics ministryStatistics;
    private List<MinistryBuilding> ministryBuildings;
    /**
     * Warning counters, saved with the row and reset to 0 by restartCountry.
     */
    private int warnedFood;
    private int warnedTaxes;
    private int warnedRating;
    private int meetingsCooldown;
    /**
     * Read by isRestartType, which getArtisansBonus uses to choose between its two formulas; a
     * restart always sets FIX_ARTISANS.
     */
    private LastRestartType lastRestart;
    private Ministries ministries;
    private BigResearchType currentResearch;
    /**
     * Shared instance returned by getInstance; dropPlayerCountry clears it so that the next call
     * reloads from the database.
     */
    private static PlayerCountry ourInstance;
    /**
     * Set to 180 by updateMaintenanceArmy and multiplied into every unit's upkeep cost;
     * payMaintenanceArmy only charges once this is zero or below.
     */
    private int maintenanceDaysLeftArmy;
    /**
     * Gold owed for the current upkeep period, summed over the units by updateMaintenanceArmy and
     * raised by updateAddMaintenanceArmy as units are added.
     */
    private BigDecimal maintenanceGoldCost = BigDecimal.ZERO;
    /**
     * Cached text for maintenanceDaysLeftArmy; updateMaintenanceText must be called after the days
     * change, or this goes stale.
     */
    private String maintenanceDateText = "";
    private int experience;

    /**
     * Synchronized so that two first calls cannot both load or both restart the country. All work
     * below, including the Crashlytics keys, runs only while no instance is cached; later calls
     * simply return the cached object.
     */
    public static synchronized PlayerCountry getInstance() {
        // Holds a different repository at different points of the load; the final update call goes
        // to whichever one it holds at that time.
        DatabaseRepository repository;
        if (ourInstance == null) {
            KievanLog.main("PlayerCountry -> getInstance() - ourInstance == null");
            boolean error = false;
            // Fetched before anything else; it is needed at the end to read the locale string for
            // the crash-report keys.
            Context context = GameEngineController.getContext();
            repository = new PlayerCountryRepository();

            // The player row is fetched by key 1. The id of the loaded object then indexes
            // CountryConstants and serves as COUNTRY_ID for every related table below.
            ourInstance = (PlayerCountry) repository.findById(1);
            if (ourInstance != null) {
                KievanLog.log("PlayerCountry -> getInstance() -> ourInstance != null, loading data...");
                // The name is not stored in the row, so it is taken again from the constants table
                // on each load.
                ourInstance.name = CountryConstants.names[ourInstance.getId()];
                if (ourInstance.capitalName == null) {
                    ourInstance.capitalName = "";
                }

                if (ourInstance.countryName == null) {
                    ourInstance.countryName = "";
                }
                // Rebuilds the cached date text from the loaded days-left value, because that text
                // is not saved.
                ourInstance.updateMaintenanceText();
                // Each resource holder is looked up by country id. A missing one sets error, which
                // throws away the whole loaded object and triggers a full restart below.
                MainResources resources = new MainResourcesRepository().findById(ourInstance.id);
                if (resources != null) {
                    ourInstance.setMainResources(resources);
                } else {
                    error = true;
                }

                MilitaryResources militaryResources = new MilitaryResourcesRepository().findById(ourInstance.id);
                if (militaryResources != null) {
                    ourInstance.setMilitaryResources(militaryResources);
                } else {
                    error = true;
                }


                FossilResources fossilResources = new FossilResourcesRepository().findById(ourInstance.id);
                if (fossilResources != null) {
                    ourInstance.setFossilResources(fossilResources);
                } else {
                    error = true;
                }

                DomesticResources domesticResources = new DomesticResourcesRepository().findById(ourInstance.id);
                if (domesticResources != null) {
                    ourInstance.setDomesticResources(domesticResources);
                } else {
                    error = true;
                }

                // A null list counts as a load failure; an empty building list is accepted.
                List<ArmyBuilding> armyBuildings = new ArmyBuildingRepository().listAll("COUNTRY_ID", ourInstance.id);
                if (armyBuildings != null) {
                    ourInstance.setArmyBuildings(armyBuildings);
                } else {
                    error = true;
                }
                List<FossilBuilding> fossilBuildings = new FossilBuildingRepository().listAll("COUNTRY_ID", ourInstance.id);
                if (fossilBuildings != null) {
                    ourInstance.setFossilBuildings(fossilBuildings);
                } else {
                    error = true;
                }
                List<DomesticBuilding> domesticBuildings = new DomesticBuildingRepository().listAll("COUNTRY_ID", ourInstance.id);
                if (domesticBuildings != null) {
                    ourInstance.setDomesticBuildings(domesticBuildings);
                } else {
                    error = true;
                }
                // Missing ministry buildings do not set error; the field keeps its previous value
                // instead.
                List<MinistryBuilding> ministryBuildings = new MinistryBuildingRepository().listAll("COUNTRY_ID", ourInstance.id);
                if (ministryBuildings != null) {
                    ourInstance.setMinistryBuildings(ministryBuildings);
                }

                List<PopulationSegment> populationSegments = new PopulationSegmentRepository().listAll("COUNTRY_ID", ourInstance.id);
                if (populationSegments != null) {
                    ourInstance.setPopulationSegments(populationSegments);
                } else {
                    error = true;
                }
                List<ArmyUnit> armyUnits = new ArmyUnitRepository().listAll("COUNTRY_ID", ourInstance.id);
                // Army units are stricter than the other lists: an empty list also sets error, so
                // a save with no units at all is restarted.
                if (armyUnits != null && armyUnits.size() != 0) {
                    ourInstance.setArmyUnits(armyUnits);
                } else {
                    error = true;
                }

                // Unlike the parts above, missing ministries do not trigger a restart. Defaults
                // are taken from MinistriesController and saved at once, so the next load finds
                // them.
                repository = new MinistriesRepository();
                Ministries ministries = ((MinistriesRepository) repository).loadAll();
                if (ministries != null) {
                    ourInstance.setMinistries(ministries);
                } else {
                    ourInstance.setMinistries(MinistriesController.getPlayerCountryMinistries(String.valueOf(ourInstance.id)));
                    ((MinistriesRepository) repository).saveAll(ourInstance.getMinistries());
                }

                repository = new MinistryStatisticRepository();
                // Same fallback as for ministries: default statistics are created and saved when
                // none are stored.
                Statistics statistics = ((MinistryStatisticRepository) repository).loadAll();
                if (statistics != null) {
                    ourInstance.setMinistryStatistics(statistics);
                } else {
                    ourInstance.setMinistryStatistics(MinistriesController.getPlayerStatistics());
                    ((MinistryStatisticRepository) repository).saveAll(ourInstance.getMinistryStatistics(), 1, 0);
                }
            }

            // Covers both a first launch (no saved row) and a partial load. In either case a fresh
            // object is built and everything is written again.
            if (ourInstance == null || error) {
                KievanLog.log("PlayerCountry -> getInstance() -> ourInstance == " + (ourInstance == null ? "null" : "not null") + ", errorWhileLoading = " + error + " init new data");
                // Must be assigned before restartCountry runs, because restartCountry writes
                // through the static ourInstance and not through this.
                ourInstance = new PlayerCountry();
                ourInstance.restartCountry(GameEngineController.playerCountryId);
                KievanLog.main("PlayerCountry -> restarted country, saved. quarry - " + ourInstance.getResourcesByType(FossilBuildingType.QUARRY));

                // restartCountry saves the related tables but not the country row itself, so the
                // row is saved here and then updated with the final field values.
                new PlayerCountryRepository().save(ourInstance);

                repository.update(ourInstance);
            }

            // Runs on both the load and the restart path, so the calendar view reflects the
            // current date once the country exists.
            UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());

            // Tags crash reports with a snapshot of the player's state. The key labels are kept
            // exactly as written, and each value is converted to a string or passed as a
            // primitive.
            FirebaseCrashlytics.getInstance().setCustomKey("Страна игрока", ourInstance.getName());
            FirebaseCrashlytics.getInstance().setCustomKey("Имена страны/столицы", ourInstance.getCountryName() + "/" + ourInstance.getCapitalName());
            FirebaseCrashlytics.getInstance().setCustomKey("Локализация", context.getString(R.string.curent_locale));
            FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", ourInstance.isSeaAccess());
            FirebaseCrashlytics.getInstance().setCustomKey("Население страны", ourInstance.getMainResources().getPopulation().toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Количество кристаллов", ourInstance.getGems());
            FirebaseCrashlytics.getInstance().setCustomKey("Рейтинг правителя", ourInstance.getMainResources().getRating());
            FirebaseCrashlytics.getInstance().setCustomKey("Количество опыта", ourInstance.getExperience());
            FirebaseCrashlytics.getInstance().setCustomKey("Военный потенциал", ourInstance.getMilitaryTotalPotential().toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", ourInstance.getArea().toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Голоса на собрании", ourInstance.getVotes());
        }

        return ourInstance;
    }

    /**
     * Spreads a daily amount over the build time of the item, rounding down to 4 decimals. For
     * example, a multiplier of 1.25 with a time of 5 gives 0.2500, and 1 with a time of 3 gives
     * 0.3333. A build time of 0 makes divide throw ArithmeticException.
     */
    @SuppressWarnings("WeakerAccess")
    private BigDecimal applyBuildingSpeed(MilitaryBuildingType type, BigDecimal currentResourceIncreasePerDay) {
        return currentResourceIncreasePerDay.divide(new BigDecimal(MilitaryBuildFactory.costBuild(type).getTime()), 4, RoundingMode.DOWN);
    }

    /**
     * Clears the cached instance; the next getInstance call reloads everything from the database
     * or restarts the country.
     */
    @SuppressWarnings("unused")
    public static void dropPlayerCountry() {
        ourInstance = null;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Grants exactly the QUARRY, SAWMILL and GOLD cost of one SALT building, ten ARCHER units'
     * worth of BOW, SWORD and WARRIORS, one BARRACKS' QUARRY and SAWMILL cost, and 100 extra
     * SAWMILL. It writes through ourInstance, which is this object when restartCountry calls it.
     */
    public void addResForTutorial() {
        ourInstance.addResourcesByType(FossilBuildingType.QUARRY, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(FossilBuildingType.QUARRY));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(FossilBuildingType.SAWMILL));
        ourInstance.addResourcesByType(OtherResourceType.GOLD, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(OtherResourceType.GOLD));
        KievanLog.main("PlayerCountry -> restartCountry() - added res for tutorial. quarry - " + ourInstance.getResourcesByType(FossilBuildingType.QUARRY));
        ourInstance.addResourcesByType(MilitaryBuildingType.BOW, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER).getCost(MilitaryBuildingType.BOW).multiply(BigDecimal.TEN));
        ourInstance.addResourcesByType(MilitaryBuildingType.SWORD, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER).getCost(MilitaryBuildingType.SWORD).multiply(BigDecimal.TEN));
        ourInstance.addResourcesByType(PopulationSegmentType.WARRIORS, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER).getCost(PopulationSegmentType.WARRIORS).multiply(BigDecimal.TEN));

        ourInstance.addResourcesByType(FossilBuildingType.QUARRY, ArmyBuildFactory.costBuild(ArmyBuildType.BARRACKS).getCost(FossilBuildingType.QUARRY));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, ArmyBuildFactory.costBuild(ArmyBuildType.BARRACKS).getCost(FossilBuildingType.SAWMILL));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal("100"));
    }

    /**
     * Adds (1 + military production bonus) divided by the item's build time to the matching stock.
     * For example, a bonus of 0.2 and a time of 4 add 1.2 / 4 = 0.3. Any type not listed in the
     * switch leaves the stocks unchanged, but its mission progress is still reported.
     */
    public void addMilitaryResource(MilitaryBuildingType type) {
        PlayerCountry country = getInstance();
        MilitaryResources militaryResources = country.getMilitaryResources();

        // The bonus is a fraction on top of the base rate, so 1 is added to turn it into a
        // multiplier.
        BigDecimal multplr = MilitaryResourcesController.getInstance() //
                .getMilitaryBonusResourceProduction() //
                .add(BigDecimal.ONE);

        switch (type) {
            case BOW:
                militaryResources.setBows(militaryResources.getBows().add(applyBuildingSpeed(type, multplr)));
                break;
            case SWORD:
                militaryResources.setSwords(militaryResources.getSwords().add(applyBuildingSpeed(type, multplr)));
                break;
            case SPEAR:
                militaryResources.setSpears(militaryResources.getSpears().add(applyBuildingSpeed(type, multplr)));
                break;
            case HELMET:
                militaryResources.setHelmets(militaryResources.getHelmets().add(applyBuildingSpeed(type, multplr)));
                break;
            case SHIELD:
                militaryResources.setShields(militaryResources.getShields().add(applyBuildingSpeed(type, multplr)));
                break;
            case SHIP:
                militaryResources.setShips(militaryResources.getShips().add(applyBuildingSpeed(type, multplr)));
                break;
        }

        // Recomputes the same amount that was just added, so the PRODUCE mission counts exactly
        // what reached the stock.
        MissionsController.getInstance().updateMission(MissionType.PRODUCE, type.toString(), applyBuildingSpeed(type, multplr).doubleValue());
    }

    @SuppressWarnings("unused")
    public ArmyBuilding getArmyBuildingByType(ArmyBuildType type) {
        for (int i = armyBuildings.size() - 1; i >= 0; i--) {
            ArmyBuilding armyBuilding = armyBuildings.get(i);
            if (armyBuilding.getType().equals(type)) {
                return armyBuilding;
            }
        }

        return null;
    }

    public List<ArmyBuilding> getArmyBuildings() {
        return armyBuildings;
    }

    /**
     * The cost is the per-unit daily upkeep times the days left in the period times the number of
     * units. For example, 0.5 × 180 × 10 = 900. When no days are left the cost is 0.
     */
    public BigDecimal getArmyUnitMaintenanceCost(ArmyUnitType type, BigDecimal amount) {
        double mantime = ArmyUnitFactory.getMaintenanceCost(type);
        double v = getMaintenanceDaysLeftArmy();
        return BigDecimal.valueOf(v * mantime).multiply(amount);
    }

    /**
     * Capacity is 100 units per building of the type tied to each unit, minus the units that exist
     * and those queued. For example, 3 buildings give 300; with 120 units and 30 queued the result
     * is 150. Any unit type without a case returns 0. Each mapped building must exist, since a
     * null from getArmyBuildingByType would throw here.
     */
    public BigInteger getArmyUnitMaxAllowedByType(ArmyUnitType type, boolean includeWounded) {
        DraftController draftController = GameEngineController.getInstance().getDraftController();
        BigInteger max = BigInteger.ZERO;
        BigInteger unitsQueue = BigInteger.ZERO;
        BigInteger amount = BigInteger.ZERO;
        switch (type) {
            case ARCHER:
                // The building count times 100 is done in long arithmetic, then cut to a whole
                // BigInteger; the same pattern is used in every case.
                max = new BigDecimal(String.valueOf(getArmyBuildingByType(ArmyBuildType.WORKSHOP).getAmount() * 100L)).setScale(0, RoundingMode.DOWN).toBigInteger();
                amount = new BigDecimal(getArmyUnitByType(ArmyUnitType.ARCHER).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                unitsQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.ARCHER);
                break;
            // WARSHIP and SIEGE_WEAPON share the one building's capacity, so both the existing and
            // the queued units of each kind are subtracted whichever of the two is asked for.
            case SIEGE_WEAPON:
            case WARSHIP:
                max = new BigDecimal(String.valueOf(getArmyBuildingByType(ArmyBuildType.SHIPYARD).getAmount() * 100L)).setScale(0, RoundingMode.DOWN).toBigInteger();
                amount = new BigDecimal(getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                unitsQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.WARSHIP);
                BigInteger siegeWeaponAmount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                BigInteger siegeWeaponsInQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.SIEGE_WEAPON);
                // Existing siege weapons are added to the queue total rather than to amount; both
                // are subtracted the same way below.
                unitsQueue = unitsQueue.add(siegeWeaponAmount).add(siegeWeaponsInQueue);

                break;
            case HORSEMAN:
                max = new BigDecimal(String.valueOf(getArmyBuildingByType(ArmyBuildType.AERODROME).getAmount() * 100L)).setScale(0, RoundingMode.DOWN).toBigInteger();
                amount = new BigDecimal(getArmyUnitByType(ArmyUnitType.HORSEMAN).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                unitsQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.HORSEMAN);
                break;
            case SPEARMAN:
                max = new BigDecimal(String.valueOf(getArmyBuildingByType(ArmyBuildType.STABLE).getAmount() * 100L)).setScale(0, RoundingMode.DOWN).toBigInteger();
                amount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                unitsQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.SPEARMAN);
                break;
            case SWORDSMAN:
                max = new BigDecimal(String.valueOf(getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount() * 100L)).setScale(0, RoundingMode.DOWN).toBigInteger();
                amount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                unitsQueue = draftController.getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN);
                break;
        }

        max = max.subtract(amount).subtract(unitsQueue);

        // A full or over-full cap becomes 0 unless includeWounded is true. In that case a zero or
        // negative value is returned as it is.
        if (max.compareTo(BigInteger.ZERO) <= 0 && !includeWounded) {
            max = BigInteger.ZERO;
        }

        return max;
    }

    /**
     * Returns a fraction between 0 and 1. Whole points are found by integer division of the
     * artisan count, then divided by 100. For example, 3,500,000 artisans give 17 points (0.17)
     * under FIX_ARTISANS and 35 points (0.35) otherwise. This throws if there is no ARTISANS
     * segment.
     */
    public BigDecimal getArtisansBonus() {
        BigInteger artisans = getSegmentByType(PopulationSegmentType.ARTISANS).getCount().toBigInteger();
        BigDecimal artisansBonus = null;
        boolean fixArtisans = isRestartType(LastRestartType.FIX_ARTISANS);
        if (fixArtisans) {
            BigInteger fixDivider = new BigInteger("200000");
            BigInteger limit = new BigInteger("100");
            // The old formula doubles the divisor and caps the points at 100, so its result can
            // never go above 1.
            artisansBonus = BigDecimal.valueOf(artisans.divide(fixDivider).min(limit).doubleValue());
        } else {
            BigInteger divider = new BigInteger("100000");
            artisansBonus = BigDecimal.valueOf(artisans.divide(divider).doubleValue());
        }
        artisansBonus = artisansBonus.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP);
        // Caps the other formula, which has no point limit; for example, 15,000,000 artisans would
        // give 150 points, which is cut to 1.
        if (artisansBonus.compareTo(BigDecimal.ONE) > 0) {
            artisansBonus = BigDecimal.ONE;
        }
        return artisansBonus;
    }

    public String getCapitalName() {
        return capitalName;
    }

    public String getCountryName() {
        return countryName;
    }

    public BigResearchType getCurrentResearch() {
        return currentResearch;
    }

    public DomesticBuilding getDomesticBuildingByType(DomesticBuildingType type) {
        // Like the army lookup, this scans backwards, so the last matching entry wins, and it
        // returns null when none matches.
        for (int i = domesticBuildings.size() - 1; i >= 0; i--) {
            DomesticBuilding domesticBuilding = domesticBuildings.get(i);
            if (domesticBuilding.getType().equals(type)) {
                return domesticBuilding;
            }
        }

        return null;
    }

    public List<DomesticBuilding> getDomesticBuildings() {
        return domesticBuildings;
    }

    /**
     * Starts at 1 and adds 1% for each forge above the country's value in
     * CountryConstants.militaryBuildings, or takes 1% off for each one below. For example, 5 extra
     * forges give about 1.05. The term is built from a double, so it carries that double's binary
     * expansion rather than an exact 0.01 step.
     */
    public BigDecimal getDrillUnitSpeedCoeff() {
        PlayerCountry country = PlayerCountry.getInstance();
        BigDecimal unitSpeedCoeff = BigDecimal.ONE;
        int diff;
        diff = (int) getArmyBuildingByType(ArmyBuildType.FORGE).getAmount() - CountryConstants.militaryBuildings[country.getId()][3];
        if (diff != 0) {
            unitSpeedCoeff = unitSpeedCoeff.add(new BigDecimal(diff * 0.01));
        }
        KievanLog.log("getDrillUnitSpeedCoeff: " + unitSpeedCoeff);

        return unitSpeedCoeff;
    }

    public int getExperience() {
        return experience;
    }

    /**
     * Scans forward, so the first matching entry wins; returns null when the type is absent.
     */
    public FossilBuilding getFossilBuildingByType(FossilBuildingType type) {
        for (FossilBuilding fossilBuilding : fossilBuildings) {
            if (fossilBuilding.getType().equals(type)) {
                return fossilBuilding;
            }
        }

        return null;
    }

    public List<FossilBuilding> getFossilBuildings() {
        return fossilBuildings;
    }

    public long getGems() {
        return gems;
    }

    public LastRestartType getLastRestart() {
        return lastRestart;
    }

    public String getMaintenanceDateText() {
        return maintenanceDateText;
    }

    public int getMaintenanceDaysLeftArmy() {
        return maintenanceDaysLeftArmy;
    }

    public BigDecimal getMaintenanceGoldCost() {
        return maintenanceGoldCost;
    }

    /**
     * Limits the total forges, built plus queued, to 99, and never returns less than 0. For
     * example, 90 built and 4 queued leave 5. The queue size is made positive first, so a negative
     * count still reduces the limit.
     */
    public int getMaxAvailableForgesAmount() {
        int forgesInQueue = ArmyBuildingController.getInstance().getQueueSize(ArmyBuildType.FORGE).intValue();
        forgesInQueue = Math.abs(forgesInQueue);
        int totalForges = (int) getArmyBuildingByType(ArmyBuildType.FORGE).getAmount();
        return Math.max(99 - totalForges - forgesInQueue, 0);
    }

    public int getMeetingsCooldown() {
        return meetingsCooldown;
    }

    /**
     * Works out the potential from this country's units and id, with the given bandit type passed
     * through to the calculator.
     */
    public BigInteger getMilitaryPotential(BanditType bandit) {
        return new CountryPotentialCalculator().getMilitaryPotential(armyUnits, id,
                true, bandit, true);
    }

    public BigInteger getMilitaryTotalPotential() {
        return new CountryPotentialCalculator().getMilitaryTotalPotential(armyUnits,
                armyBuildings, id, true);
    }

    /**
     * Uses the unit list given by the caller with this country's own buildings, so it can price a
     * different set of units against the same buildings.
     */
    public BigInteger getMilitaryTotalPotential(List<ArmyUnit> armyUnits) {
        return new CountryPotentialCalculator().getMilitaryTotalPotential(armyUnits,
                armyBuildings, id, true);
    }

    public Ministries getMinistries() {
        return ministries;
    }

    /**
     * Takes any enum. Since equals on enum constants is an identity check, only the exact constant
     * matches, and the first match is returned.
     */
    public MinistryBuilding getMinistryBuildingByType(Enum type) {
        for (MinistryBuilding ministryBuilding : ministryBuildings) {
            if (ministryBuilding.getType().equals(type)) {
                return ministryBuilding;
            }
        }

        return null;
    }

    public List<MinistryBuilding> getMinistryBuildings() {
        return ministryBuildings;
    }

    public Statistics getMinistryStatistics() {
        return ministryStatistics;
    }

    public String getName() {
        return name;
    }

    public Double getPopulationGrowth() {
        return populationGrowth;
    }

    /**
     * Keeps overwriting on each match, so it ends with the last one, the same result as
     * getSegmentByType. It returns null when the type is absent.
     */
    public PopulationSegment getPopulationSegmentByType(PopulationSegmentType type) {
        PopulationSegment populationSegment = null;
        for (PopulationSegment segment : populationSegments) {
            if (segment.getType().equals(type)) {
                populationSegment = segment;
            }
        }

        return populationSegment;
    }

    public List<PopulationSegment> getPopulationSegments() {
        return populationSegments;
    }

    /**
     * Uses the player's custom country name when one is set, otherwise the resource string for
     * this country id.
     */
    public String getResByNameCountry() {
        return isCountryName() ? getCountryName() : ResByName.stringById(id);
    }

    /**
     * Population types are read from their segment, while gems and experience are turned into
     * BigDecimal values. Everything else is read by BaseCountry.
     */
    @Override
    public BigDecimal getResourcesByType(String type) {
        IndustryType industryType = IndustryType.getInd(type);
        switch (industryType) {
            case POPULATION:
                return getPopulationSegmentByType(IndustryType.getPopulation(type)).getCount();
            case GEMS:
                return new BigDecimal(getGems());
            case EXPERIENCE:
                return new BigDecimal(experience);
            default:
                return super.getResourcesByType(type);
        }
    }

    public PopulationSegment getSegmentByType(PopulationSegmentType type) {
        for (int i = populationSegments.size() - 1; i >= 0; i--) {
            PopulationSegment populationSegment = populationSegments.get(i);
            if (populationSegment.getType().equals(type)) {
                return populationSegment;
            }
        }

        return null;
    }

    /**
     * Maps each segment's type to its current tribute level; if two segments share a type, the
     * later one wins.
     */
    public Map<PopulationSegmentType, Integer> getTributesLevel() {
        Map<PopulationSegmentType, Integer> tributes = new HashMap<>();

        for (PopulationSegment segment : populationSegments) {
            tributes.put(segment.getType(), segment.getCurrentTributeAmount());
        }

        return tributes;
    }

    /**
     * Goes through every PopulationSegmentType rather than only the segments that exist. A type
     * with no segment passes a null level to calculateTributePerDay.
     */
    public Map<PopulationSegmentType, BigDecimal> getTributesPerDay() {
        Map<PopulationSegmentType, BigDecimal> result = new HashMap<>();
        TributeController tributeController = GameEngineController.getInstance().getTributeController();
        Map<PopulationSegmentType, Integer> tributesLevel = getTributesLevel();
        for (int i = 0; i < PopulationSegmentType.values().length; i++) {
            PopulationSegmentType curentType = PopulationSegmentType.values()[i];
            BigDecimal tribute = tributeController.calculateTributePerDay(curentType, tributesLevel.get(curentType));
            result.put(curentType, tribute);
        }
        return result;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the decimal point in %f whatever the device locale is. Single quotes in
        // the two names are replaced by '*' so they cannot close the quoted SQL literal, which
        // means such names are saved with '*'. A null lastRestart or currentResearch is written as
        // the text "null". The row key is always 1, matching the key getInstance loads.
        return String.format(Locale.US, "UPDATE PLAYER_COUNTRY SET " +
                        " COUNTRY_NAME = '%s', " +
                        "CAPITAL_NAME = '%s', " +
                        "POPULATION_GROWTH = %f, " +
                        "VOTES = %d, " +
                        "SEA = %d, " +
                        "AREA = %s, " +
                        "WARNED_FOOD = %d, " +
                        "WARNED_TAXES = %d, " +
                        "WARNED_RATING = %d, " +
                        "MEETINGS_COOLDOWN = %d, " +
                        "LAST_RESTART_TYPE = '%s', " +
                        "MAINTENANCE_DAYS_LEFT_ARMY = %d, " +
                        "MAINTENANCE_GOLD_COST = '%s', " +
                        "GEMS = %d, " +
                        "CURRENT_BIG_RESEARCH = '%s', " +
                        "EXPERIENCE = %d " +
                        "WHERE ID = %d",
                countryName.replace("'", "*"),
                capitalName.replace("'", "*"),
                populationGrowth,
                votes,
                seaAccess ? 1 : 0,
                String.valueOf(area),
                warnedFood,
                warnedTaxes,
                warnedRating,
                meetingsCooldown,
                String.valueOf(lastRestart),
                maintenanceDaysLeftArmy,
                String.valueOf(maintenanceGoldCost),
                gems,
                currentResearch, experience,
                1
        );
    }

    public int getWarnedFood() {
        return warnedFood;
    }

    public int getWarnedRating() {
        return warnedRating;
    }

    public int getWarnedTaxes() {
        return warnedTaxes;
    }

    /**
     * Only changes the field; the caller must save the row. Large values wrap around because this
     * is int addition.
     */
    public void increaseExperience(int experience) {
        this.experience = this.experience + experience;
    }

    public boolean isCapitalName() {
        // Comparing with "" while ignoring case is the same as an emptiness check, so a name made
        // only of spaces still counts as set.
        return capitalName != null && !capitalName.equalsIgnoreCase("");
    }

    public boolean isCountryName() {
        return countryName != null && !countryName.equalsIgnoreCase("");
    }

    /**
     * Used by getArtisansBonus to choose its formula; a type without a case here returns false.
     */
    public boolean isRestartType(LastRestartType type) {
        switch (type) {
            case UNKNOWN:
                if (lastRestart == LastRestartType.UNKNOWN) {
                    return true;
                }
            case FIX_ARTISANS:
                if (lastRestart == LastRestartType.FIX_ARTISANS) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Acts only once the upkeep days have run out. It charges the saved gold cost, but at least 1
     * gold, through a gem purchase.
     */
    public void payMaintenanceArmy() {
        if (getMaintenanceDaysLeftArmy() <= 0) {
            ResourceCostAdapter resources = new ResourceCostAdapter(1);
            resources.addResource(OtherResourceType.GOLD, maintenanceGoldCost.max(BigDecimal.ONE));
            // The callback starts a new 180-day period and recomputes the cost, saves the row,
            // refreshes the army and main views, closes the desertion dialog and updates the
            // desertion messages.
            GemsInstantController.getInstance().buyResourceOnGems(resources, () -> {
                updateMaintenanceArmy();
                new PlayerCountryRepository().update(ourInstance);
                UpdatesListener.update(ArmyUnitUpdated.class);
                UpdatesListener.updateFrag(MainActivity.class);
                UpdatesListener.close(DesertionDialog.class);
                MessagesController.getInstance().updateDesertionMessages();
            });
        }
    }

    /**
     * Writes through the static ourInstance, so that field must already be set; getInstance
     * assigns it just before calling this.
     */
    public synchronized void restartCountry(int countryId) {
        SharedPreferences prefs = GameEngineController.getShared();
        UserSettingsController.init();
        // The tutorial step is 1 only when this preference is set and the tutorial is due to
        // launch. Otherwise it is 0, and the start-easy timer is set only in the branch where the
        // preference is set.
        if(prefs.getBoolean("FirstLoadGameSelectCountry", false)) {
            if(UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
                SellOutInfoController.getInstance().setStartEasyTime();
            }
        } else {
            InteractiveController.getInstance().setStep(0);
        }

        // Set for the length of the restart and cleared at the end, so if the process stops
        // partway through, the flag is left true.
        prefs.edit().putBoolean("PlayerRestartLoadingStatus", true).apply();
        ourInstance.id = countryId;
        ourInstance.name = CountryConstants.names[countryId];
        ourInstance.lastRestart = LastRestartType.FIX_ARTISANS;
        ourInstance.currentResearch = BigResearchType.RESEARCH_NOTHING;
        ourInstance.setPopulationGrowth(-0.02);
        ourInstance.warnedFood = 0;
        ourInstance.warnedTaxes = 0;
        ourInstance.warnedRating = 0;
        ourInstance.votes = CountryConstants.votes[countryId];
        ourInstance.seaAccess = CountryConstants.sea[countryId] == 1;
        ourInstance.area = new BigInteger(String.valueOf(CountryConstants.areas[countryId]));
        // Gives 600 gems when the GoogleSignInTried preference is true, and 300 otherwise.
        ourInstance.setGems(GameEngineController.getShared().getBoolean("GoogleSignInTried", false) ? 600L : 300L);
        ourInstance.setExperience(0);
        ourInstance.mainResources = new MainResources();
        ourInstance.mainResources.setBudgetGoldMine(0.0);
        ourInstance.mainResources.setBudgetGrowth(0.0);
        // Starting budget is 5000 and the starting rating is 50.
        ourInstance.mainResources.setBudget(5000.0);
        ourInstance.mainResources.setBudgetMinus(0L);
        ourInstance.mainResources.setRating(50.0);
        ourInstance.mainResources.setCountryId(countryId);

        ourInstance.populationSegments = PopulationFactory.createDefaultPopulation(countryId);
        // Adds each default segment's count to the POPULATION total, keeping the total equal to
        // the sum of the segments.
        for (int i = ourInstance.populationSegments.size() - 1; i >= 0; i--) {
            ourInstance.addResourcesByType(OtherResourceType.POPULATION, ourInstance.populationSegments.get(i).getCount());
        }

        ourInstance.militaryResources = new MilitaryResources();
        // Sets every stock to zero first, so any type not set later is never left empty.
        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.militaryResources.setAmountByType(MilitaryBuildingType.values()[i], BigDecimal.valueOf(0));
        }
        ourInstance.militaryResources.setCountryId(countryId);

        ourInstance.fossilResources = new FossilResources();
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.fossilResources.setAmountByType(FossilBuildingType.values()[i], BigDecimal.valueOf(0));
        }

        // Replaces the zeroed stone and wood with this country's starting values from
        // CountryConstants.
        ourInstance.fossilResources.setStone(BigDecimal.valueOf(CountryConstants.stone[countryId]));
        ourInstance.fossilResources.setWood(BigDecimal.valueOf(CountryConstants.wood[countryId]));
        ourInstance.fossilResources.setCountryId(countryId);

        ourInstance.domesticResources = new DomesticResources();
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.domesticResources.setAmountByType(DomesticBuildingType.values()[i], BigDecimal.valueOf(0));
        }
        ourInstance.domesticResources.setCountryId(countryId);

        ourInstance.armyBuildings = ArmyBuildFactory.createDefaultBuildings(countryId);
        ourInstance.fossilBuildings = FossilBuildFactory.createDefaultBuildings(countryId);
        ourInstance.domesticBuildings = DomesticBuildFactory.createDefaultBuildings(countryId);
        ourInstance.ministryBuildings = MinistryBuildingFactory.createDefaultBuildings(countryId);

        // Ministry buildings are saved here, while the other building lists are saved at the end.
        new MinistryBuildingRepository().saveAll(ourInstance.ministryBuildings);

        ourInstance.armyUnits = ArmyUnitFactory.createDefaultUnits(countryId);
        // Must run after the units are created, because the upkeep cost is summed over them.
        ourInstance.updateMaintenanceArmy();
        ourInstance.ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(countryId));
        new MinistriesRepository().saveAll(ministries);
        ourInstance.setMinistryStatistics(MinistriesController.getPlayerStatistics());
        new MinistryStatisticRepository().saveAll(ourInstance.getMinistryStatistics(), 1, 0);

        // Runs before the saves below, so the tutorial resources are stored with the resource
        // holders.
        addResForTutorial();
        // Saves every related table. The country row itself is not saved here; getInstance saves
        // it after this returns.
        new PopulationSegmentRepository().saveAll(populationSegments);
        new MainResourcesRepository().save(mainResources);
        new MilitaryResourcesRepository().save(militaryResources);
        new FossilResourcesRepository().save(fossilResources);
        new DomesticResourcesRepository().save(domesticResources);

        new ArmyBuildingRepository().saveAll(armyBuildings);
        new FossilBuildingRepository().saveAll(fossilBuildings);
        new DomesticBuildingRepository().saveAll(domesticBuildings);
        new ArmyUnitRepository().saveAll(armyUnits);
        prefs.edit().putBoolean("PlayerRestartLoadingStatus", false).apply();
    }

    public void setArmyBuildings(List<ArmyBuilding> armyBuildings) {
        this.armyBuildings = armyBuildings;
    }

    public void setCapitalName(String capitalName) {
        this.capitalName = capitalName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrentResearch(BigResearchType currentResearch) {
        this.currentResearch = currentResearch;
    }

    public void setDomesticBuildings(List<DomesticBuilding> domesticBuildings) {
        this.domesticBuildings = domesticBuildings;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setFossilBuildings(List<FossilBuilding> fossilBuildings) {
        this.fossilBuildings = fossilBuildings;
    }

    public void setGems(long gems) {
        this.gems = gems;
    }

    public void setLastRestart(LastRestartType lastRestart) {
        this.lastRestart = lastRestart;
    }

    public void setMaintenanceDaysLeftArmy(int maintenanceDaysLeftArmy) {
        this.maintenanceDaysLeftArmy = maintenanceDaysLeftArmy;
    }

    public void setMaintenanceGoldCost(BigDecimal maintenanceGoldCost) {
        this.maintenanceGoldCost = maintenanceGoldCost;
    }

    public void setMeetingsCooldown(int meetingsCooldown) {
        this.meetingsCooldown = meetingsCooldown;
    }

    public void setMinistries(Ministries ministries) {
        this.ministries = ministries;
    }

    public void setMinistryBuildings(List<MinistryBuilding> ministryBuildings) {
        this.ministryBuildings = ministryBuildings;
    }

    public void setMinistryStatistics(Statistics ministryStatistics) {
        this.ministryStatistics = ministryStatistics;
    }

    public void setPopulationGrowth(Double populationGrowth) {
        this.populationGrowth = populationGrowth;
    }

    public void setPopulationSegments(List<PopulationSegment> populationSegments) {
        this.populationSegments = populationSegments;
    }

    @Override
    public void setResourcesByType(String resourceType, BigDecimal toSet) {
        IndustryType industryType = IndustryType.getInd(resourceType);
        switch (industryType) {
            case POPULATION:
                boolean allow = false;
                if (resourceType.equals("ARTISANS") || resourceType.equals("PEASANTS")) {
                    allow = true;
                }

                toSet = allow ? toSet.max(BigDecimal.ONE) : toSet;
                toSet = toSet.setScale(0, RoundingMode.HALF_EVEN);

                // Keeps the POPULATION total in step with the segment. For example, peasants at
                // 1000 set to 1200.4 become 1200; the difference is -200, and decreasing by -200
                // raises the total by 200.
                BigDecimal diff = getResourcesByType(resourceType).subtract(toSet);
                decResourcesByType(OtherResourceType.POPULATION, diff);

                PopulationSegment populationSegment = getPopulationSegmentByType(IndustryType.getPopulation(resourceType));
                populationSegment.setCount(toSet);
                // The segment row is saved at once, but the total changed above is not saved here.
                new PopulationSegmentRepository().update(populationSegment);

                break;
            case GEMS:
                setGems(toSet.longValue());
                new PlayerCountryRepository().update(this);
                ((BaseActivity) GameEngineController.getContext()).updateGemsUI();
                break;
            case EXPERIENCE:
                setExperience(toSet.intValue());
                new PlayerCountryRepository().update(this);
                break;
            default:
                super.setResourcesByType(resourceType, toSet);
                break;
        }
    }

    public void setWarnedFood(int warnedFood) {
        this.warnedFood = warnedFood;
    }

    public void setWarnedRating(int warnedRating) {
        this.warnedRating = warnedRating;
    }

    public void setWarnedTaxes(int warnedTaxes) {
        this.warnedTaxes = warnedTaxes;
    }

    /**
     * Adds the upkeep of newly added units for the days left in the current period. Once the
     * period has run out, nothing is added, because paying starts a new period and recomputes the
     * full cost.
     */
    public void updateAddMaintenanceArmy(ArmyUnitType type, BigDecimal amount) {
        if (getMaintenanceDaysLeftArmy() > 0) {
            BigDecimal max = getArmyUnitMaintenanceCost(type, amount);
            setMaintenanceGoldCost(maintenanceGoldCost.add(max));
        }
    }

    /**
     * The days are reset before the sum is made, because getArmyUnitMaintenanceCost multiplies by
     * them. For example, 100 units costing 0.1 a day add 0.1 × 180 × 100 = 1800.
     */
    public void updateMaintenanceArmy() {
        setMaintenanceDaysLeftArmy(180);
        BigDecimal army = BigDecimal.ZERO;
        CalendarController calendar = CalendarController.getInstance();
        for (int i = getArmyUnits().size() - 1; i >= 0; i--) {
            ArmyUnit armyUnit = getArmyUnits().get(i);
            // SPEARMAN units are left out of the sum once openTanksTime is true, and HORSEMAN
            // units once openBombersTime is true; every other unit is counted.
            if (armyUnit.getType() == ArmyUnitType.SPEARMAN && calendar.openTanksTime()) {
            } else {
                if (armyUnit.getType() == ArmyUnitType.HORSEMAN && calendar.openBombersTime()) {
                } else {
                    BigDecimal maintenanceCost = getArmyUnitMaintenanceCost(armyUnit.getType(), new BigDecimal(armyUnit.getAmount()));
                    army = army.add(maintenanceCost);
                }
            }
        }
        setMaintenanceGoldCost(army);
        updateMaintenanceText();
    }

    /**
     * Formats the days left as calendar text; it is called after every change to the days.
     */
    public void updateMaintenanceText() {
        maintenanceDateText = CalendarController.getInstance().getFormatTime(maintenanceDaysLeftArmy);
    }

    /**
     * Sets each unit's strength back to the factory default for its type, replacing whatever
     * strength it had before.
     */
    public void updateStrengthArmyUnit() {
        new ArmyUnitFactory();
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            armyUnits.get(i).setStrength(ArmyUnitFactory.getDefaultStrengthForType(armyUnits.get(i).getType()));
        }
    }
}
