/*
 * Holds the in-memory roster of every non-player country and applies the game's rules to it:
 * loading, elapsed-time growth of armies and resources, diplomacy actions, sorting for lists, and
 * map state. getInstance builds the roster once. It loads from the repositories when they hold
 * usable data and otherwise builds from the constant tables, then attaches each country's
 * resources, army and trade rates by id. Depending on the method, changes to a Country are saved
 * at once through CountryRepository, queued with GameEngineController.addUpdateToDB, or batched as
 * update strings through DatabaseHelper. Army and resource updates read the calendar against each
 * country's stored dates, so they run before potentials or stocks are compared or taken, as
 * getCountriesWithSmallerPotential and removeAllCountryRes do.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstantsTwo;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MilitaryBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelRelationMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeRates;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeRatesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CountriesController {

  /**
   * The shared instance. getInstance creates it on first use, and reset drops it, after which the
   * next getInstance reloads everything from the repositories.
   */
  private static CountriesController ourInstance;

  /**
   * The live roster of every country still in play, excluding the player's own. getCountryNonSort
   * hands out this same list, and deleteCountry and restoreCountry change it in place, so callers
   * see removals at once. Indexes kept in CountryWithName point at positions in it only until it
   * changes.
   */
  private List<Country> countries;

  /**
   * Sort helper that pairs an index with either a display name or a numeric weight. Which field is
   * filled depends on the constructor used, and each comparator reads only that field. In the
   * getCountries variants the index is a list position, but in getAllWithAnnexationCountries it is
   * a country id.
   */
  private class CountryWithName {
    int index;
    String name;
    BigDecimal weight;

    private CountryWithName(int index, String name) {
      this.index = index;
      this.name = name;
    }

    private CountryWithName(int index, BigDecimal weight) {
      this.index = index;
      this.weight = weight;
    }
  }

  private CountriesController() {
    // Saved rows are read first, and the checks below decide whether they are usable or the roster
    // must be built from the constant tables.
    countries = (List<Country>) new CountryRepository().listAll();

    List<AnnexedCountry> countriesAnnexed = new AnnexationRepository().load();
    boolean loadFromConstant = false;
    // The database counts as valid when it holds at least one row per table entry minus the
    // player, or when annexation data loaded at all, because annexed countries reduce the row
    // count. Otherwise every country is built from the tables and saved.
    if ((countries != null && countries.size() >= CountryConstants.names.length - 1) || countriesAnnexed != null) {

    } else {
      KievanLog.main("CountriesController -> database empty, loading countries from CountryConstants");
      countries = loadCountries(true);
      loadFromConstant = true;
    }
    // Reached when annexation data exists but no country rows do. An empty list stands in for null
    // so the rest of the class can iterate it.
    if (countries == null && countriesAnnexed != null) {
      KievanLog.main("CountriesController -> all countries annexed, creating empty list");
      countries = new ArrayList<>();
    }
    // Countries built from the tables skip this block, so only database-loaded countries get their
    // resources attached here. Each resource list is loaded once and matched to countries by id,
    // and when no row matches, the field is set to null.
    if (countries.size() > 0 && !loadFromConstant) {
      TradeRatesRepository tradeRatesRepository = new TradeRatesRepository();
      List<MainResources> mainResourcesList = new MainResourcesRepository().listAll();
      List<MilitaryResources> militaryResourcesList = new MilitaryResourcesRepository().listAll();
      List<FossilResources> fossilResourcesList = new FossilResourcesRepository().listAll();
      List<DomesticResources> domesticResourcesList = new DomesticResourcesRepository().listAll();

      Map<Integer, List<ArmyUnit>> armyUnitsMap = new ArmyUnitRepository().loadAll();
      List<TradeRates> tradeRatesList = tradeRatesRepository.loadAll();

      for (Country country : countries) {
        country.setMainResources(getMainResources(mainResourcesList, country.getId()));
        country.setMilitaryResources(getMilitaryResources(militaryResourcesList, country.getId()));
        country.setFossilResources(getFossilResources(fossilResourcesList, country.getId()));
        country.setDomesticResources(getDomesticResources(domesticResourcesList, country.getId()));

        // An absent or empty army list is repaired through errorWhileLoadingResources rather than
        // kept empty.
        List<ArmyUnit> armyUnits = armyUnitsMap.get(country.getId());
        if (armyUnits != null && armyUnits.size() != 0) {
          country.setArmyUnits(armyUnits);
        } else {
          errorWhileLoadingResources(country, "ARMY UNITS");
        }

        TradeRates tradeRates = getTradeRates(tradeRatesList, country.getId());
        // A country with no saved trade rates gets a freshly created set, saved right away so the
        // next load finds it.
        if (tradeRates == null) {
          tradeRates = new TradeRatesFactory().createTradeRates();
          tradeRatesRepository.save(tradeRates);
        }
        country.setTradeRatesNew(tradeRates);
      }
    }
    // Records the final roster size as a Crashlytics custom key, so crash reports show how many
    // countries were loaded.
    FirebaseCrashlytics.getInstance().setCustomKey("Число стран", countries.size());
  }

  /**
   * Fills the two empty resource holders with loot taken from countryDef and subtracts the same
   * amounts from its stock. playersPotentialUp is the player-to-country potential ratio that
   * robResources passes in.
   */
  private void createRobbedResources(
    Country countryDef,
    DomesticResources domesticResources,
    FossilResources fossilResources,
    BigDecimal playersPotentialUp
  ) {
    // Clamps the ratio to 0.5 through 10, so a weak player still takes something and a very strong
    // one cannot take unbounded amounts.
    if (playersPotentialUp.compareTo(new BigDecimal(0.5)) < 0) playersPotentialUp = new BigDecimal(0.5);
    if (playersPotentialUp.compareTo(new BigDecimal(10)) > 0) playersPotentialUp = new BigDecimal(10);

    for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
      BigDecimal countBuild = BigDecimal.ZERO;
      int domesticCount = countryDef.getDomesticBuildingsByType(domesticBuildingType);
      if (domesticCount > 0) {
        // Each type's loot is a random count between the building count and twice that, times one
        // building's daily output, times the ratio, times 5, rounded half up. Example: 3
        // buildings, a random 5, perDay 2 and ratio 2 give 5 × 2 × 2 × 5 = 100.
        BigDecimal randomCount = new BigDecimal(
                RandomHelper.randomBetween(domesticCount, domesticCount * 2
                ));
        randomCount = randomCount.multiply(
                new BigDecimal(DomesticBuildFactory.costBuild(domesticBuildingType).getPerDay()));
        countBuild = randomCount.multiply(playersPotentialUp).multiply(new BigDecimal(5))
                .setScale(0, RoundingMode.HALF_UP);
      }
      // Types with no buildings still get an explicit zero, and decResourcesByType runs for every
      // type, so the holder and the country's stock stay in step.
      domesticResources.setAmountByType(domesticBuildingType, countBuild);
      countryDef.decResourcesByType(domesticBuildingType, countBuild);
    }
    // getResButGold leaves gold out and POWER_PLANT is skipped below, so neither is ever taken.
    // Every other fossil type uses the same formula as the domestic loop.
    for (FossilBuildingType fossilBuildingType : FossilBuildingType.getResButGold()) {
      if (!fossilBuildingType.equals(FossilBuildingType.POWER_PLANT)) {
        BigDecimal countBuild = BigDecimal.ZERO;
        int fossilCount = countryDef.getFossilBuildingsByType(fossilBuildingType);
        if (fossilCount > 0) {
          BigDecimal randomCount = new BigDecimal(
                  RandomHelper.randomBetween(fossilCount, fossilCount * 2
                  ));
          randomCount = randomCount.multiply(
                  new BigDecimal(FossilBuildFactory.costBuild(fossilBuildingType).getPerDay()));
          countBuild = randomCount.multiply(playersPotentialUp).multiply(new BigDecimal(5))
                  .setScale(0, RoundingMode.HALF_UP);
        }
        fossilResources.setAmountByType(fossilBuildingType, countBuild);
        countryDef.decResourcesByType(fossilBuildingType, countBuild);
      }
    }
  }

  /**
   * Recovery path for a country loaded without a required part. On a brand-new game start it only
   * raises the start-error flag. Later in a game it rebuilds the country from the tables, copies
   * that part across and saves it. Only "ARMY UNITS" is handled; any other type string is just
   * logged.
   */
  private void errorWhileLoadingResources(Country country, String type) {
    if (GameEngineController.getInstance().isNewStart()) {
      KievanLog.main("CountriesController -> Constructor -> error while loading resources" +
        ", type: " + type);
      GameNewStartErrorController.getInstance().setNewGameStartError(true);
    } else {
      KievanLog.main("CountriesController -> Constructor -> error while loading resources" +
        ", type: " + type + " NOT first start, add resource to Country and save");
      // loadCountry builds from the constant tables, so the restored units carry starting amounts,
      // not the amounts that were lost.
      Country newCountry = loadCountry(country.getId());
      if (newCountry != null) {
        switch (type) {
          case "ARMY UNITS":
            country.setArmyUnits(newCountry.getArmyUnits());
            new ArmyUnitRepository().saveAll(country.getArmyUnits());
            break;
        }
      } else {
        KievanLog.main("CountriesController -> Constructor -> error while loading resources" +
          ", type: " + type + " ERROR, cant restore Country!");
      }
    }
  }

  /**
   * Linear search by country id that returns the first match, or null when the country has no
   * saved row. The fossil, main, military and trade-rate lookups below work the same way.
   */
  private DomesticResources getDomesticResources(List<DomesticResources> domesticResources, int countryId) {
    for (DomesticResources domesticResource : domesticResources) {
      if (domesticResource.getCountryId() == countryId) {
        return domesticResource;
      }
    }
    return null;
  }

  private FossilResources getFossilResources(List<FossilResources> fossilResources, int countryId) {
    for (FossilResources fossilResource : fossilResources) {
      if (fossilResource.getCountryId() == countryId) {
        return fossilResource;
      }
    }
    return null;
  }

  /**
   * Maps a unit type to its column in CountryConstants.armies, the same columns loadCountry reads
   * (0, 2, 4 and 5). Any type not listed falls back to column 0.
   */
  private int getIndexOfStartingArmyByType(ArmyUnitType armyUnitType) {
    int index = 0;

    switch (armyUnitType) {
      case SWORDSMAN:
        index = 0;
        break;
      case SPEARMAN:
        index = 1;
        break;
      case ARCHER:
        index = 2;
        break;
      case HORSEMAN:
        index = 3;
        break;
      case WARSHIP:
        index = 4;
        break;
      case SIEGE_WEAPON:
        index = 5;
        break;
    }

    return index;
  }

  /**
   * The first call runs the constructor, which does the full database load or table seeding.
   */
  public static CountriesController getInstance() {
    if (ourInstance == null) {
      ourInstance = new CountriesController();
    }
    return ourInstance;
  }

  private MainResources getMainResources(List<MainResources> mainResources, int countryId) {
    for (MainResources mainResource : mainResources) {
      if (mainResource.getCountryId() == countryId) {
        return mainResource;
      }
    }
    return null;
  }

  private MilitaryResources getMilitaryResources(List<MilitaryResources> militaryResources, int countryId) {
    for (MilitaryResources militaryResource : militaryResources) {
      if (militaryResource.getCountryId() == countryId) {
        return militaryResource;
      }
    }
    return null;
  }

  /**
   * Collects the country's unit amounts by type and lets InvasionController turn them into a
   * travel-time multiplier. If a type appears twice, the later unit's amount wins.
   */
  private double getMilitaryTravelCoefficient(Country country) {
    InvasionController invasionController = InvasionController.getInstance();
    Map<ArmyUnitType, String> units = new HashMap<>();
    for (ArmyUnit armyUnit : country.getArmyUnits()) {
      units.put(armyUnit.getType(), armyUnit.getAmount());
    }
    return invasionController.calculateInvasionTravelTimeCoefficient(units);
  }

  private TradeRates getTradeRates(List<TradeRates> tradeRates, int countryId) {
    for (TradeRates tradeRate : tradeRates) {
      if (tradeRate.getCountryId() == countryId) {
        return tradeRate;
      }
    }
    return null;
  }

  /**
   * Queues an attack on the player only if none already links the two countries. In the parley
   * case, an attack the player already has against this country blocks it. In every case, an
   * invasion this country already has against the player blocks it.
   */
  private void initAttackOnPlayer(Country country, boolean isParley, double invasionScale) {
    boolean attack = true;
    if (isParley) {
      List<Invasion> invasions = InvasionController.getInstance().getPlayersAttacks();
      for (Invasion invasion : invasions) {
        if (invasion.getTargetCountryId() == country.getId()) {
          attack = false;
          break;
        }
      }
    }

    List<Invasion> invasions = InvasionController.getInstance().getPlayersDefences();
    for (Invasion invasion : invasions) {
      if (invasion.getInvaderCountryId() == country.getId()) {
        attack = false;
        break;
      }
    }

    if (attack) {
      InvasionController.getInstance().createAttackAgainstPlayer(country.getId(), invasionScale);
    }
  }

  /**
   * Grows each unit from its current amount toward a cap over dayCount days. Growth runs in blocks
   * of 50 days (sumCount of them) followed by one step for the leftover days. Amounts change only
   * in memory; the zeroed sea units are the only ones queued for the database here.
   */
  private void updateArmyUnits(
          Country country, int dayCount, int sumCount, List<AnnexedCountry> countriesAnnexed) {
    BigDecimal calcPerYear;
    for (int j = country.getArmyUnits().size() - 1; j >= 0; j--) {
      ArmyUnit unit = country.getArmyUnits().get(j);

      // A landlocked country keeps no warships or siege weapons, so the amount is zeroed and
      // queued for saving before any growth runs.
      if ((unit.getType() == ArmyUnitType.WARSHIP || unit.getType() == ArmyUnitType.SIEGE_WEAPON)
              && !country.isSeaAccess()) {
        unit.setAmount(String.valueOf(0));
        GameEngineController.addUpdateToDB(unit);
        continue;
      }

      // Once the tanks or bombers era is open, spearmen or horsemen get no growth here.
      if (unit.getType() == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime()
              || unit.getType() == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
        continue;
      }

      // When more days have passed than since the bombers opening date, the span is cut to those
      // whole days and the block count is recomputed. Spearmen get the same treatment with the
      // tanks date below. Dividing milliseconds by 24 × 60 × 60 × 1000 gives whole days.
      if (unit.getType() == ArmyUnitType.HORSEMAN && dayCount > (int) ((
              CalendarController.getInstance().getCurrentDateTime().getTime() - CalendarController.getInstance().getOpenBombersDate().getTime()
                      .getTime())
              / (24 * 60 * 60 * 1000))) {
        dayCount = (int) ((CalendarController.getInstance().getCurrentDateTime().getTime() - CalendarController.getInstance().getOpenBombersDate().getTime()
                .getTime()) / (24 * 60 * 60 * 1000));
        sumCount = dayCount / 50;
      }

      if (unit.getType() == ArmyUnitType.SPEARMAN && dayCount > (int) ((
              CalendarController.getInstance().getCurrentDateTime().getTime() - CalendarController.getInstance().getOpenTanksDate().getTime()
                      .getTime())
              / (24 * 60 * 60 * 1000))) {
        dayCount = (int) ((CalendarController.getInstance().getCurrentDateTime().getTime() - CalendarController.getInstance().getOpenTanksDate().getTime()
                .getTime()) / (24 * 60 * 60 * 1000));
        sumCount = dayCount / 50;
      }

      BigDecimal newCount = new BigDecimal(unit.getAmount());
      BigDecimal startCount = getStartCountArmyAfterWar(country, unit.getType());
      // The floor is 10% of the starting army, rounded half up: a start of 245 gives 24.5, which
      // becomes 25. An amount below the floor is lifted to it before growth.
      BigDecimal minCount = getStartCountArmyAfterWar(country, unit.getType()).multiply(new BigDecimal("0.1")).setScale(0, RoundingMode.HALF_UP);
      KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " unit amount: " + newCount);
      if (newCount.compareTo(minCount) < 0) {
        newCount = minCount;
      }

      // A starting count under 10 would give a tiny cap, so it is raised to the current amount but
      // no higher than 10. Example: start 3 with 40 units on hand gives startCount 10.
      if (startCount.compareTo(BigDecimal.TEN) < 0 && newCount.compareTo(BigDecimal.ZERO) > 0) {
        startCount = newCount.compareTo(BigDecimal.TEN) > 0 ? BigDecimal.TEN : newCount;
      }

      // The cap comes from getMaxAmountUnit. For example, a startCount of 10 swordsmen gives a
      // peak of 100.
      BigDecimal peak = getMaxAmountUnit(unit, startCount);
      boolean isBreak = false;

      // Each 50-day block adds amount × coeff × 50, rounded to three decimals. The coefficient is
      // read again for the new amount each time. Passing the peak stops the loop, and the amount
      // is then set to the peak.
      for (int i = 0; i < sumCount; i++) {
        BigDecimal coeff = ArmyUnitFactory.getCoeffGrowthUnit(unit.getType(), newCount);
        KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " coeff: " + coeff);
        calcPerYear = newCount.multiply(coeff).multiply(BigDecimal.valueOf(50));
        calcPerYear = calcPerYear.setScale(3, RoundingMode.HALF_UP);
        newCount = newCount.add(calcPerYear);

        if (newCount.compareTo(peak) > 0) {
          isBreak = true;
          break;
        }
      }

      // The leftover days (dayCount − 50 × sumCount) get one more step at the current rate. For
      // example, 130 days run two blocks of 50 and then this step with 30. The result is again
      // capped at the peak.
      if (!isBreak) {
        BigDecimal coeffDays = ArmyUnitFactory.getCoeffGrowthUnit(unit.getType(), newCount);
        KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " coeff: " + coeffDays);
        calcPerYear = newCount.multiply(coeffDays).multiply(BigDecimal.valueOf(dayCount - 50 * sumCount));
        calcPerYear = calcPerYear.setScale(3, RoundingMode.HALF_UP);
        newCount = newCount.add(calcPerYear);

        if (newCount.compareTo(peak) > 0) {
          newCount = peak;
        }
      } else {
        newCount = peak;
      }

      unit.setAmount(String.valueOf(newCount));

      KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " new amount: " + newCount);
    }
  }

  // Inserts each name of tempList before the first sorted name that compares greater than current
  public void addBadSymbols(List<CountryWithName> sortedList, List<CountryWithName> tempList, String current) {
    // An empty sortedList, or one with no name greater than the anchor, takes the item at its end.
    // The anchor stays fixed for the whole call, so items are placed relative to it, not to each
    // other.
    for (int i = 0; i < tempList.size(); i++) {
      if (sortedList.size() != 0) {
        for (int j = 0; j < sortedList.size(); j++) {
          if (sortedList.get(j).name.compareToIgnoreCase(current) > 0) {
            sortedList.add(j, tempList.get(i));
            break;
          }
          if (j == sortedList.size() - 1) {
            sortedList.add(sortedList.size(), tempList.get(i));
            break;
          }
        }
      } else {
        sortedList.add(sortedList.size(), tempList.get(i));
      }
    }
  }

  /**
   * The relationship gain is the gift's buy value divided by 1500, kept to two decimals and
   * rounded down. Example: price 3 and amount 1000 give 3000 / 1500 = 2.00 points. The country is
   * saved at once.
   */
  public void applySendHelpEffect(int countryId, String resourceType, BigDecimal resourcesAmount) {
    BigDecimal relationPlus = new TradeRatesFactory().getBuyPriceForType(resourceType)
      .multiply(resourcesAmount).divide(new BigDecimal(1500), 2, BigDecimal.ROUND_DOWN);

    Country country = getCountryById(countryId);
    country.setRelationship(country.getRelationship() + relationPlus.doubleValue());
    new CountryRepository().update(country);
  }

  /**
   * Turns a value into relationship gain. Part one is 2 − 0.015 × relationship; the military part
   * is the country's potential over the player's. Example: relationship 50 gives 2 − 0.75 = 1.25;
   * potentials 800 and 1000 give 0.80; a value of 5000 then gives 5000 / (1.25 × 0.80 × 1000) =
   * 5.00.
   */
  public double calculateGrowthOfRelation(BigInteger value, long id) {
    BigDecimal relationDeterminant = BigDecimal.valueOf(getInstance().getCountryById(id).getRelationship());
    BigDecimal relationPartOne = BigDecimal.valueOf(2)
      .subtract(BigDecimal.valueOf(0.015).multiply(relationDeterminant));
    // Clamping part one to 0.5 through 2 only takes effect for relationships below 0 or above 100.
    if (relationPartOne.compareTo(BigDecimal.valueOf(2)) > 0) {
      relationPartOne = BigDecimal.valueOf(2);
    }

    if (relationPartOne.compareTo(BigDecimal.valueOf(0.5)) < 0) {
      relationPartOne = BigDecimal.valueOf(0.5);
    }

    BigDecimal potentialMili = new BigDecimal(getInstance().getCountryById(id).getMilitaryTotalPotential());
    BigDecimal potentialMilii = new BigDecimal(PlayerCountry.getInstance().getMilitaryTotalPotential());
    // The potential ratio is kept to two decimals and clamped to 0.5 through 1. A player potential
    // of zero makes divide throw ArithmeticException.
    BigDecimal milPot = potentialMili.divide(potentialMilii, 2, BigDecimal.ROUND_HALF_UP);

    if (milPot.compareTo(BigDecimal.valueOf(1)) > 0) {
      milPot = BigDecimal.valueOf(1);
    }
    if (milPot.compareTo(BigDecimal.valueOf(0.5)) < 0) {
      milPot = BigDecimal.valueOf(0.5);
    }

    BigDecimal valueB = new BigDecimal(value);

    BigDecimal relations = valueB
      .divide(relationPartOne.multiply(milPot).multiply(BigDecimal.valueOf(1000)), 2, RoundingMode.HALF_UP);
    return relations.doubleValue();
  }

  /**
   * Delegates to the background overload with exception −1. loadCountries numbers ids from 0, so
   * no country is excluded.
   */
  public void decRelationAllCountries(double relations) {
    decRelationAllCountries(relations, -1);
  }

  /**
   * Applies one relationship tick to every country except the one with id exception. With
   * globalMap false it subtracts relations from each country and writes the rows as one batch.
   * With globalMap true it is the map's periodic drift: mult scales the religion and ideology
   * penalty and relations is not read. RelationsUpdated listeners are notified in both modes. The
   * method is synchronized on the same instance lock as removeCountryRes and
   * updateCountryResources.
   */
  public synchronized void decRelationAllCountries(
          double relations, double mult, boolean globalMap, int exception) {
    List<Country> countryList = getCountryNonSort();
    List<String> list = new ArrayList<>();
    for (int i = countryList.size() - 1; i >= 0; i--) {
      Country country = countryList.get(i);
      if (country.getId() == exception) {
        continue;
      }
      // In global mode a positive cooldown absorbs the whole tick: the cooldown drops by one and
      // the relationship stays unchanged.
      if (globalMap && country.getRelationshipCooldown() > 0) {
        country.setRelationshipCooldown(country.getRelationshipCooldown() - 1);
        list.add(country.getUpdateString());
      } else if (globalMap && AlliedArmyController.getInstance().getAlliedArmyToCountry(country.getId(), false) != null) {
        BigDecimal originPotentialOfCountry = new BigDecimal(country.getMilitaryPotential());
        List<ArmyUnit> alliedArmy = AlliedArmyController.getInstance()
          .getAlliedArmyUnitsToCountry(country.getId(), false,false);
        BigDecimal armyPotential = new BigDecimal(new CountryPotentialCalculator()
          .getMilitaryPotential(alliedArmy, PlayerCountry.getInstance().getId(), true, null,true));
        BigDecimal diff = armyPotential.divide(originPotentialOfCountry, 4, RoundingMode.HALF_UP);
        if (diff.compareTo(new BigDecimal(0.03)) > 0) {
          diff = new BigDecimal(0.03).setScale(2, RoundingMode.HALF_EVEN);
        }
        country.setRelationship(country.getRelationship() + diff.doubleValue(), false);
        list.add(country.getUpdateRelationshipString());
      } else if (globalMap) {
        // Differing from the player in both religion and ideology costs 0.012 × mult, differing in
        // exactly one costs 0.006 × mult, and matching both costs nothing.
        if (!country.getReligion().equals(
                ReligionController.getInstance().getReligion().getCurrentReligion())
                && !country.getIdeologyType().equals(
                IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
          country.setRelationship(country.getRelationship() - 0.012 * mult, false);
        } else if (!country.getReligion().equals(
                ReligionController.getInstance().getReligion().getCurrentReligion())
                || !country.getIdeologyType().equals(
                IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
          country.setRelationship(country.getRelationship() - 0.006 * mult, false);
        }
      } else {
        country.setRelationship(country.getRelationship() - relations, false);
        list.add(country.getUpdateRelationshipString());
      }
    }
    // Only the non-global path flushes the collected update strings to the database here.
    if (!globalMap) {
      DatabaseHelper.update(list);
    }
    UpdatesListener.update(RelationsUpdated.class);
  }

  /**
   * Runs the non-global tick on a new single-thread executor so the caller does not wait. shutdown
   * lets the submitted task finish and then ends the thread. mult is passed as 0 because the
   * non-global branch never reads it.
   */
  public void decRelationAllCountries(double relations, int exception) {
    ExecutorService service = Executors.newSingleThreadExecutor();
    service.submit((Runnable) () ->
            decRelationAllCountries(relations, 0, false, exception));
    service.shutdown();
  }

  /**
   * Each country loses its own random amount between the two bounds, floored at 0. The draw and
   * the subtraction happen on the calling thread, and only setRelationship runs on the executor.
   * Nothing here saves the change.
   */
  public void decRelationAllCountriesRandom(double relationsFrom, double relationsTo) {
    ExecutorService service = Executors.newSingleThreadExecutor();
    List<Country> countryList = getCountryNonSort();
    for (int i = 0; i < countryList.size(); i++) {
      Country country = countryList.get(i);
      double relationship = RandomHelper.randomBetween(relationsFrom, relationsTo);
      double relations = country.getRelationship() - relationship;
      if (relations <= 0) {
        service.submit((Runnable) () -> country.setRelationship(0));
      } else {
        service.submit((Runnable) () -> country.setRelationship(relations));
      }
    }
    service.shutdown();
  }

  /**
   * Removes a country for good; an unknown id returns at once. Otherwise its rows go from eight
   * repositories and it leaves the roster. Then the trade, deletion and war listeners fire, and
   * the victory checks run against the smaller roster before queued updates are flushed. The
   * context must be a BaseActivity, or the cast throws.
   */
  public void deleteCountry(final int countryId) {
    KievanLog.main("CountriesController -> deleting country, id = " + countryId);
    Country country = getCountryById(countryId);
    if (country == null) {
      return;
    }

    new CountryRepository().delete(countryId);
    new MainResourcesRepository().delete(countryId);
    new DomesticResourcesRepository().delete(countryId);
    new FossilResourcesRepository().delete(countryId);
    new DomesticBuildingRepository().delete(countryId);
    new FossilBuildingRepository().delete(countryId);
    new TradeRatesRepository().delete(countryId);
    new ArmyUnitRepository().delete(countryId);

    countries.remove(country);

    UpdatesListener.update(TradeDealsUpdated.class);
    UpdatesListener.update(CountryDeleted.class, countryId);
    UpdatesListener.update(ParleyWarUpdated.class);

    BaseActivity activity = ((BaseActivity) GameEngineController.getContext());
    activity.checkOnMilitaryVictory();
    activity.checkOnIdeologyVictory();
    GameEngineController.executeUpdateToDB();
  }

  /**
   * A demand to join. An id not in the roster, for example one already annexed, only shows an info
   * event. Each demand increments the country's counter, which resetDataPerYear clears. Only a
   * player more than twice as strong can succeed, and then only by chance; otherwise the country
   * takes offence and may attack.
   */
  public void demandSurrender(int countryId) {
    if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
      GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
              .mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
    } else {
      PlayerCountry player = PlayerCountry.getInstance();
      BigInteger playerPotential = player.getMilitaryTotalPotential();
      Country country = getCountryById(countryId);
      BigInteger countryPotential = country.getMilitaryTotalPotential();
      country.setSurrenderDemandsAmount(country.getSurrenderDemandsAmount() + 1);
      if (playerPotential.compareTo(countryPotential.multiply(BigInteger.valueOf(2))) > 0) {
        boolean isReligion = country.getReligion().equals(ReligionController.getInstance().getReligion().getCurrentReligion());
        // The divider is the player's potential over the country's in whole numbers, clamped to 1
        // through 50. It lowers relationAdd only when the religions match.
        int dividerJoin = player.getMilitaryTotalPotential().divide(country.getMilitaryTotalPotential())
                .min(BigInteger.valueOf(50)).max(BigInteger.ONE).intValue();
        // Example: potentials 1000 and 100 give a divider of 10, and a shared religion makes
        // relationAdd 2000 / 10 = 200. A relationship of 60 then gives chance = 200 × 40 = 8000.
        // Success needs randomBetween(0, chance) to return exactly 8, so a smaller chance means
        // better odds. A relationship of 90 or more leaves chance at relationAdd.
        int relationAdd = 2000 / (isReligion ? dividerJoin : 1);
        int chance = relationAdd;
        if (country.getRelationship() < 90) {
          chance *= (100 - (int) country.getRelationship());
        }

        if (RandomHelper.randomBetween(0, chance) == 8) {
          // On success the country is annexed and then removed from the roster through
          // deleteCountry, before the success dialog is shown.
          AnnexationController.getInstance().annexCountry(country, -1, -1);
          GameEngineController.getInstance().getCountriesController().deleteCountry(countryId);
          GameEngineController.onEvent(
                  EventType.BASE_INFO,
                  new BundleUtil()
                          .res(R.drawable.bg_diplomat)
                          .mes(R.string.description_require_to_join_us_completed)
                          .get());
        } else {
          country.setRelationship(country.getRelationship() - 3, true);
          GameEngineController.onEvent(
                  EventType.COUNTRY_MESSAGE,
                  new BundleUtil()
                          .id(countryId)
                          .mes(R.string.description_require_to_join_us_refused)
                          .get());
        }
      } else {
        // A refusal from a country that is not outmatched costs 5 relationship points, with one of
        // two rejection texts picked at even odds.
        country.setRelationship(country.getRelationship() - 5, true);
        String message;
        if (RandomHelper.randomBetween(0, 100) < 50) {
          message = GameEngineController.getString(R.string.require_to_join_rejection_1);
        } else {
          message = GameEngineController.getString(R.string.require_to_join_rejection_2);
        }
        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(message).get());

        // compareTo < 1 means the player is not stronger than the country. An attack also needs
        // attacks enabled in the shop, no meeting-imposed ban on wars, and a relationship below 1
        // after the penalty.
        if (playerPotential.compareTo(countryPotential) < 1 && !InAppShopController.getInstance().getAttacksDisabled()) {
          if (country.getRelationship() < 1 && !GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            initAttackOnPlayer(country, true, 1);
          }
        }
      }
      new CountryRepository().update(country);
    }
  }

  /**
   * Picks one of four abuse replies; any value outside 2 through 4 falls through to the first.
   */
  public int getAbuseAnswer() {
    int random = RandomHelper.randomBetween(1, 4);
    switch (random) {
      case 1:
      default:
        return R.string.abuse_answer_1;
      case 2:
        return R.string.abuse_answer_2;
      case 3:
        return R.string.abuse_answer_3;
      case 4:
        return R.string.abuse_answer_4;
    }
  }

  /**
   * Returns the ids of all living countries plus those annexed countries whose votes entry is
   * nonzero, ordered by localized name from A to Z. The list is read out in reverse and then
   * reversed again, which keeps the sort order.
   */
  public List<Integer> getAllWithAnnexationCountries() {
    List<CountryWithName> countryWithNameList = new ArrayList<>();
    for (int i = countries.size() - 1; i >= 0; i--) {
      countryWithNameList.add(new CountryWithName(
              countries.get(i).getId(),
              ResByName.stringById(countries.get(i).getId())));
    }

    List<AnnexedCountry> annexedCountries;
    annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();
    for (int i = annexedCountries.size() - 1; i >= 0; i--) {

      if (CountryConstants.votes[annexedCountries.get(i).getCountryId()] != 0) {
        countryWithNameList.add(new CountryWithName(
                annexedCountries.get(i).getCountryId(),
                ResByName.stringById(annexedCountries.get(i).getCountryId())));
      }
    }
    Collections.sort(
            countryWithNameList, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

    List<Integer> result = new ArrayList<>();
    for (int i = countryWithNameList.size() - 1; i >= 0; i--) {
      result.add(countryWithNameList.get(i).index);
    }
    Collections.reverse(result);
    return result;
  }

  /**
   * Merges the fossil resources a country can extract from its own table row, from its annexed
   * countries and from its colonies. It returns as soon as all nine extractable types are true.
   * POWER_PLANT is set when ifHasPowerPlant is true, or when an annexed country's table entry
   * reports it.
   */
  public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResources(
          int countryId, List<AnnexedCountry> countriesAnnexed,
          List<Colony> colonies, boolean ifHasPowerPlant) {
    // The country table's columns run GOLD_MINE, IRON_MINE, COPPER_MINE, PLUMBUM_MINE, OIL_MINE,
    // ALUMINUM_MINE, RUBBER_MINE, SAWMILL, QUARRY.
    boolean[] masFound = CountryConstantsTwo.availableFossilResources[countryId];
    EnumMap<FossilBuildingType, Boolean> enumFound = new EnumMap<>(FossilBuildingType.class);
    enumFound.put(FossilBuildingType.GOLD_MINE, masFound[0]);
    enumFound.put(FossilBuildingType.IRON_MINE, masFound[1]);
    enumFound.put(FossilBuildingType.COPPER_MINE, masFound[2]);
    enumFound.put(FossilBuildingType.PLUMBUM_MINE, masFound[3]);
    enumFound.put(FossilBuildingType.OIL_MINE, masFound[4]);
    enumFound.put(FossilBuildingType.ALUMINUM_MINE, masFound[5]);
    enumFound.put(FossilBuildingType.RUBBER_MINE, masFound[6]);
    enumFound.put(FossilBuildingType.SAWMILL, masFound[7]);
    enumFound.put(FossilBuildingType.QUARRY, masFound[8]);
    if (ifHasPowerPlant) enumFound.put(FossilBuildingType.POWER_PLANT, true);

    // An annexed country can only add types, never remove them, so the early return is safe once
    // all nine are true.
    for (AnnexedCountry country : countriesAnnexed) {
      for (FossilBuildingType fossilBuildingType : FossilBuildingType.values()) {
        if (CountryConstants.getAvailableById(fossilBuildingType, country.getCountryId())) {
          enumFound.put(fossilBuildingType, true);
        }
      }
      if (ifHasPowerPlant) enumFound.put(FossilBuildingType.POWER_PLANT, true);
      if (enumFound.get(FossilBuildingType.GOLD_MINE)
              && enumFound.get(FossilBuildingType.IRON_MINE)
              && enumFound.get(FossilBuildingType.COPPER_MINE)
              && enumFound.get(FossilBuildingType.PLUMBUM_MINE)
              && enumFound.get(FossilBuildingType.SAWMILL)
              && enumFound.get(FossilBuildingType.QUARRY)
              && enumFound.get(FossilBuildingType.OIL_MINE)
              && enumFound.get(FossilBuildingType.ALUMINUM_MINE)
              && enumFound.get(FossilBuildingType.RUBBER_MINE)) {
        return enumFound;
      }
    }

    for (Colony colony : colonies) {
      // The colony table uses a different column order from the country table: columns 4 to 6 hold
      // SAWMILL, QUARRY and OIL_MINE here.
      if (ColonyConstants.availableFossilResources[colony.getId()][0]) {
        enumFound.put(FossilBuildingType.GOLD_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][1]) {
        enumFound.put(FossilBuildingType.IRON_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][2]) {
        enumFound.put(FossilBuildingType.COPPER_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][3]) {
        enumFound.put(FossilBuildingType.PLUMBUM_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][4]) {
        enumFound.put(FossilBuildingType.SAWMILL, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][5]) {
        enumFound.put(FossilBuildingType.QUARRY, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][6]) {
        enumFound.put(FossilBuildingType.OIL_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][7]) {
        enumFound.put(FossilBuildingType.ALUMINUM_MINE, true);
      }
      if (ColonyConstants.availableFossilResources[colony.getId()][8]) {
        enumFound.put(FossilBuildingType.RUBBER_MINE, true);
      }

      if (enumFound.get(FossilBuildingType.GOLD_MINE)
              && enumFound.get(FossilBuildingType.IRON_MINE)
              && enumFound.get(FossilBuildingType.COPPER_MINE)
              && enumFound.get(FossilBuildingType.PLUMBUM_MINE)
              && enumFound.get(FossilBuildingType.SAWMILL)
              && enumFound.get(FossilBuildingType.QUARRY)
              && enumFound.get(FossilBuildingType.OIL_MINE)
              && enumFound.get(FossilBuildingType.ALUMINUM_MINE)
              && enumFound.get(FossilBuildingType.RUBBER_MINE)) {
        return enumFound;
      }
    }
    return enumFound;
  }

  /**
   * Convenience overload that looks up the country's annexed countries and colonies itself.
   */
  public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResources(int countryId, boolean ifHasPowerPlant) {
    AnnexationController annexationController = AnnexationController.getInstance();
    List<AnnexedCountry> countriesAnnexed = annexationController.getAnnexedByCountryId(countryId);

    ColoniesController coloniesController = ColoniesController.getInstance();
    List<Colony> colonies = coloniesController.getColoniesByColonizerId(countryId);

    return getAvailableFossilResources(countryId, countriesAnnexed, colonies, ifHasPowerPlant);
  }

  /**
   * Does the same merge with one annexed country left out. Passing this result and the full one to
   * getLostFossilResources shows what losing that country would cost.
   */
  public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResourcesWithoutCountry(
          int countryId, int countryExceptId, boolean ifHasPowerPlant) {
    AnnexationController annexationController = AnnexationController.getInstance();
    List<AnnexedCountry> countriesAnnexed = annexationController.getAnnexedByCountryId(countryId);

    ColoniesController coloniesController = ColoniesController.getInstance();
    List<Colony> colonies = coloniesController.getColoniesByColonizerId(countryId);

    List<AnnexedCountry> except = new ArrayList<>();
    for (AnnexedCountry annexedCountry : countriesAnnexed) {
      if (annexedCountry.getCountryId() != countryExceptId) {
        except.add(annexedCountry);
      }
    }
    return getAvailableFossilResources(countryId, except, colonies, ifHasPowerPlant);
  }

  /**
   * Joins the enum names of the available types with " | ", keeping a trailing separator, and
   * returns an empty string when none are available.
   */
  public String getAvailableFossilString(int countryId) {
    EnumMap<FossilBuildingType, Boolean> enumFound = getAvailableFossilResources(countryId, false);
    StringBuilder stringBuilder = new StringBuilder();
    for (Map.Entry<FossilBuildingType, Boolean> entry : enumFound.entrySet()) {
      if (entry.getValue()) {
        stringBuilder.append(entry.getKey().name()).append(" | ");
      }
    }
    return stringBuilder.toString();
  }

  /**
   * NAME_DOWN is the default; it yields names from A to Z because only NAME_UP is reversed in the
   * sorting overload.
   */
  public List<Country> getCountries() {
    return getCountries(SortCountyType.NAME_DOWN);
  }

  /**
   * Returns a new list of roster countries ordered by total potential, relationship or localized
   * name. Sorting is ascending, and NAME_UP, POWER_DOWN, RELATION_DOWN and VOTES_DOWN then reverse
   * the result. The vote types have no branch here, so they sort by name.
   */
  public List<Country> getCountries(SortCountyType sortCountyType) {
    List<CountryWithName> countrySortWithName = new ArrayList<>();

    switch (sortCountyType) {
      case POWER_UP:
      case POWER_DOWN:
        for (int i = countries.size() - 1; i >= 0; i--) {
          countrySortWithName.add(
                  new CountryWithName(
                          i, new BigDecimal(countries.get(i).getMilitaryTotalPotential())));
        }
        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.weight.compareTo(o2.weight));
        break;
      case RELATION_UP:
      case RELATION_DOWN:
        for (int i = countries.size() - 1; i >= 0; i--) {
          countrySortWithName.add(
                  new CountryWithName(
                          i, new BigDecimal(countries.get(i).getRelationship())));
        }
        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.weight.compareTo(o2.weight));
        break;
      default:
        String languageCode = Locale.getDefault().getLanguage();
        List<CountryWithName> listI = new ArrayList<>();
        List<CountryWithName> listG = new ArrayList<>();
        List<CountryWithName> listYe = new ArrayList<>();
        List<CountryWithName> listE = new ArrayList<>();
        // For Ukrainian and French locales, names starting with І, Ґ, Є or É are set aside.
        // compareToIgnoreCase orders by char value and would not place them among their alphabet
        // neighbours. addBadSymbols then inserts each sorted group before the first name that is
        // greater than its anchor letter.
        if (languageCode.equals("uk") || languageCode.equals("fr")) {
          for (int i = countries.size() - 1; i >= 0; i--) {
            CountryWithName cName = new CountryWithName(
                    i, ResByName.stringById(countries.get(i).getId()));
            if (cName.name.indexOf("І") == 0) {
              listI.add(cName);
            } else if (cName.name.indexOf("Ґ") == 0) {
              listG.add(cName);
            } else if (cName.name.indexOf("Є") == 0) {
              listYe.add(cName);
            } else if (cName.name.indexOf("É") == 0) {
              listE.add(cName);
            } else {
              countrySortWithName.add(cName);
            }
          }
        } else {
          for (int i = countries.size() - 1; i >= 0; i--) {
            countrySortWithName.add(
                    new CountryWithName(
                            i, ResByName.stringById(countries.get(i).getId())));
          }
        }

        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(countrySortWithName, listI, "И");
        addBadSymbols(countrySortWithName, listYe, "Ж");
        addBadSymbols(countrySortWithName, listG, "Д");
        addBadSymbols(countrySortWithName, listE, "E");
        break;
    }

    List<Country> result = new ArrayList<>();
    for (int i = 0; i < countrySortWithName.size(); i++) {
      int index = countrySortWithName.get(i).index;
      // The index guard drops any entry that points past the end of the roster.
      Country temp = index < countries.size() ? countries.get(index) : null;
      if (temp != null) {
        result.add(temp);
      }
    }

    if (sortCountyType == SortCountyType.NAME_UP
            || sortCountyType == SortCountyType.POWER_DOWN
            || sortCountyType == SortCountyType.RELATION_DOWN
            || sortCountyType == SortCountyType.VOTES_DOWN) {
      Collections.reverse(result);
    }

    return result;
  }

  /**
   * The DiplomacyAssets variant always sorts by name whatever the type. Names come from the
   * country found by each asset's id, and assets whose country no longer exists are dropped.
   * Indexes point into listCountries.
   */
  public List<DiplomacyAssets> getCountries(
          ArrayList<DiplomacyAssets> listCountries, SortCountyType sortCountyType) {
    List<CountryWithName> countrySortWithName = new ArrayList<>();

    switch (sortCountyType) {
      default:
        String languageCode = Locale.getDefault().getLanguage();
        List<CountryWithName> listI = new ArrayList<>();
        List<CountryWithName> listG = new ArrayList<>();
        List<CountryWithName> listYe = new ArrayList<>();
        List<CountryWithName> listE = new ArrayList<>();
        if (languageCode.equals("uk") || languageCode.equals("fr")) {
          for (int i = listCountries.size() - 1; i >= 0; i--) {
            Country countryName = GameEngineController.getInstance()
                    .getCountriesController()
                    .getCountryById(listCountries.get(i).getCountryId());
            if (countryName != null) {
              CountryWithName cName = new CountryWithName(
                      i, ResByName.stringById(countryName.getId()));
              if (cName.name.indexOf("І") == 0) {
                listI.add(cName);
              } else if (cName.name.indexOf("Ґ") == 0) {
                listG.add(cName);
              } else if (cName.name.indexOf("Є") == 0) {
                listYe.add(cName);
              } else if (cName.name.indexOf("É") == 0) {
                listE.add(cName);
              } else {
                countrySortWithName.add(cName);
              }
            }
          }
        } else {
          for (int i = listCountries.size() - 1; i >= 0; i--) {
            Country countryName = GameEngineController.getInstance()
                    .getCountriesController()
                    .getCountryById(listCountries.get(i).getCountryId());
            if (countryName != null) {
              countrySortWithName.add(
                      new CountryWithName(
                              i, ResByName.stringById(countryName.getId())));
            }
          }
        }

        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(countrySortWithName, listI, "И");
        addBadSymbols(countrySortWithName, listYe, "Ж");
        addBadSymbols(countrySortWithName, listG, "Д");
        addBadSymbols(countrySortWithName, listE, "E");
        break;
    }

    List<DiplomacyAssets> result = new ArrayList<>();
    for (int i = 0; i < countrySortWithName.size(); i++) {
      int index = countrySortWithName.get(i).index;
      DiplomacyAssets temp = index < listCountries.size() ? listCountries.get(index) : null;
      if (temp != null) {
        result.add(temp);
      }
    }

    if (sortCountyType == SortCountyType.NAME_UP
            || sortCountyType == SortCountyType.POWER_DOWN
            || sortCountyType == SortCountyType.RELATION_DOWN) {
      Collections.reverse(result);
    }
    return result;
  }

  /**
   * Same ordering as getCountries(SortCountyType), but over a caller-supplied list and with a
   * votes branch. VOTES_UP stays ascending, and VOTES_DOWN is reversed at the end.
   */
  public List<Country> getCountries(List<Country> listCountries, SortCountyType sortCountyType) {
    List<CountryWithName> countrySortWithName = new ArrayList<>();

    switch (sortCountyType) {
      case POWER_UP:
      case POWER_DOWN:
        for (int i = listCountries.size() - 1; i >= 0; i--) {
          countrySortWithName.add(
                  new CountryWithName(
                          i, new BigDecimal(listCountries.get(i).getMilitaryTotalPotential())));
        }
        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.weight.compareTo(o2.weight));
        break;
      case RELATION_UP:
      case RELATION_DOWN:
        for (int i = listCountries.size() - 1; i >= 0; i--) {
          countrySortWithName.add(
                  new CountryWithName(
                          i, new BigDecimal(listCountries.get(i).getRelationship())));
        }
        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.weight.compareTo(o2.weight));
        break;
      case VOTES_DOWN:
      case VOTES_UP:
        for (int i = listCountries.size() - 1; i >= 0; i--) {
          countrySortWithName.add(
                  new CountryWithName(
                          i, new BigDecimal(listCountries.get(i).getVotes())));
        }
        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.weight.compareTo(o2.weight));
        break;
      default:
        String languageCode = Locale.getDefault().getLanguage();
        List<CountryWithName> listI = new ArrayList<>();
        List<CountryWithName> listG = new ArrayList<>();
        List<CountryWithName> listYe = new ArrayList<>();
        List<CountryWithName> listE = new ArrayList<>();
        if (languageCode.equals("uk") || languageCode.equals("fr")) {
          for (int i = listCountries.size() - 1; i >= 0; i--) {
            CountryWithName cName = new CountryWithName(
                    i, ResByName.stringById(listCountries.get(i).getId()));
            if (cName.name.indexOf("І") == 0) {
              listI.add(cName);
            } else if (cName.name.indexOf("Ґ") == 0) {
              listG.add(cName);
            } else if (cName.name.indexOf("Є") == 0) {
              listYe.add(cName);
            } else if (cName.name.indexOf("É") == 0) {
              listE.add(cName);
            } else {
              countrySortWithName.add(cName);
            }
          }
        } else {
          for (int i = listCountries.size() - 1; i >= 0; i--) {
            countrySortWithName.add(
                    new CountryWithName(
                            i, ResByName.stringById(listCountries.get(i).getId())));
          }
        }

        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(countrySortWithName, listI, "И");
        addBadSymbols(countrySortWithName, listYe, "Ж");
        addBadSymbols(countrySortWithName, listG, "Д");
        addBadSymbols(countrySortWithName, listE, "E");
        break;
    }

    List<Country> result = new ArrayList<>();
    for (int i = 0; i < countrySortWithName.size(); i++) {
      int index = countrySortWithName.get(i).index;
      Country temp = listCountries.size() > index ? listCountries.get(index) : null;
      if (temp != null) {
        result.add(temp);
      }
    }

    if (sortCountyType == SortCountyType.NAME_UP
            || sortCountyType == SortCountyType.POWER_DOWN
            || sortCountyType == SortCountyType.RELATION_DOWN
            || sortCountyType == SortCountyType.VOTES_DOWN) {
      Collections.reverse(result);
    }

    return result;
  }

  /**
   * The annexed-country variant sorts by each entry's stored name rather than by the localized
   * resource string, and always by name.
   */
  public List<AnnexedCountry> getCountriesAnnexed(
          List<AnnexedCountry> listCountriesAnnexed, SortCountyType sortCountyType) {
    List<CountryWithName> countrySortWithName = new ArrayList<>();

    switch (sortCountyType) {
      default:
        String languageCode = Locale.getDefault().getLanguage();
        List<CountryWithName> listI = new ArrayList<>();
        List<CountryWithName> listG = new ArrayList<>();
        List<CountryWithName> listYe = new ArrayList<>();
        List<CountryWithName> listE = new ArrayList<>();
        if (languageCode.equals("uk") || languageCode.equals("fr")) {
          for (int i = listCountriesAnnexed.size() - 1; i >= 0; i--) {
            CountryWithName cName =
                    new CountryWithName(i, listCountriesAnnexed.get(i).getName());
            if (cName.name.indexOf("І") == 0) {
              listI.add(cName);
            } else if (cName.name.indexOf("Ґ") == 0) {
              listG.add(cName);
            } else if (cName.name.indexOf("Є") == 0) {
              listYe.add(cName);
            } else if (cName.name.indexOf("É") == 0) {
              listE.add(cName);
            } else {
              countrySortWithName.add(cName);
            }
          }
        } else {
          for (int i = listCountriesAnnexed.size() - 1; i >= 0; i--) {
            countrySortWithName.add(new CountryWithName(i, listCountriesAnnexed.get(i).getName()));
          }
        }

        Collections.sort(
                countrySortWithName, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(listE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(countrySortWithName, listI, "И");
        addBadSymbols(countrySortWithName, listYe, "Ж");
        addBadSymbols(countrySortWithName, listG, "Д");
        addBadSymbols(countrySortWithName, listE, "E");
        break;
    }

    List<AnnexedCountry> result = new ArrayList<>();
    for (int i = 0; i < countrySortWithName.size(); i++) {
      int index = countrySortWithName.get(i).index;
      AnnexedCountry temp = listCountriesAnnexed.size() > index ? listCountriesAnnexed.get(index) : null;
      if (temp != null) {
        result.add(temp);
      }
    }

    if (sortCountyType == SortCountyType.NAME_UP
            || sortCountyType == SortCountyType.POWER_DOWN
            || sortCountyType == SortCountyType.RELATION_DOWN) {
      Collections.reverse(result);
    }
    return result;
  }

  /**
   * Wraps each roster country in a CountryDecoder, keeping roster order.
   */
  public List<CountryDecoder> getCountriesDecoders() {
    List<CountryDecoder> list = new ArrayList<>();
    for (Country country : countries) {
      list.add(new CountryDecoder(country));
    }
    return list;
  }

  /**
   * Returns a new list of the roster minus one id; an id not in the roster yields a copy of the
   * whole roster.
   */
  public List<Country> getCountriesExceptOne(int idCountry) {
    List<Country> listCountries = new ArrayList<>();
    for (Country country : getCountryNonSort()) {
      if (country.getId() == idCountry) {
        continue;
      }
      listCountries.add(country);
    }
    return listCountries;
  }

  /**
   * Builds the map state keyed by map id. The player comes first, then every roster country marked
   * as not annexed, then the annexed countries labelled with their annexer. Entries come from
   * MapController and are changed in place.
   */
  public HashMap<String, CountryOnGdx> getCountriesOnMap() {
    HashMap<String, CountryOnGdx> countriesOnMap = new HashMap<>();
    MapController mapController = GameEngineController.getInstance().getMapController();
    PlayerCountry player = PlayerCountry.getInstance();

    String fullName = player.getResByNameCountry();
    CountryOnGdx countryOnMap = mapController.getCountryOnMapById(player.getId());
    countryOnMap.setFullName(fullName);
    countryOnMap.setAnnexedById(-1);
    boolean hasAnnexedCountries = AnnexationController.getInstance()
            .ifHasAnnexedCounties(player.getId());
    boolean hasAnnexedColonies = ColoniesController.getInstance()
            .ifHasAnnexedColonies(player.getId());
    // A country counts as holding annexations if it owns annexed countries or annexed colonies.
    countryOnMap.setHasAnnexedCountries(hasAnnexedCountries || hasAnnexedColonies);
    countriesOnMap.put(countryOnMap.getMapId(), countryOnMap);

    for (Country country : countries) {
      int target = country.getId();
      fullName = ResByName.stringByName(country.getName());
      countryOnMap = mapController.getCountryOnMapById(target);
      countryOnMap.setFullName(fullName);
      countryOnMap.setAnnexedById(-1);
      hasAnnexedCountries = AnnexationController.getInstance().ifHasAnnexedCounties(target);
      hasAnnexedColonies = ColoniesController.getInstance().ifHasAnnexedColonies(target);
      countryOnMap.setHasAnnexedCountries(hasAnnexedCountries || hasAnnexedColonies);
      countriesOnMap.put(countryOnMap.getMapId(), countryOnMap);
    }

    List<AnnexedCountry> annexedCountries;

    annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();
    AnnexationController annexationController = GameEngineController.getInstance().getAnnexationController();

    for (int i = 0; i < annexedCountries.size(); i++) {
      AnnexedCountry annexedCountry = annexedCountries.get(i);
      if (annexedCountry != null) {
        int target = annexedCountry.getCountryId();
        countryOnMap = mapController.getCountryOnMapById(target);
        countryOnMap.setFullName(GameEngineController.getString(
                CountryConstants.namesId[annexedCountry.getCountryId()]));
        countryOnMap.setAnnexedById(annexedCountry.getAnnexedById());

        // When the recorded annexer is neither the player nor a living country, ownership moves
        // one step up the chain. It goes to the player if the player annexed the annexer, or to
        // the annexer's own annexer if that country still lives. Otherwise it goes to a random
        // living country, or to the player when none remain. Example: A held by B, with B held by
        // living C, shows A as C's. The entry changes only in memory.
        if (annexedCountry.getAnnexedById() != PlayerCountry.getInstance().getId() &&
                getCountryById(annexedCountry.getAnnexedById()) == null) {
          if (annexationController.getAnnexedCountryById(annexedCountry.getAnnexedById()) != null&&
                  annexationController.getAnnexedCountryById(annexedCountry.getAnnexedById())
            .getAnnexedById() == PlayerCountry.getInstance().getId()) {
            annexedCountry.setAnnexedById(PlayerCountry.getInstance().getId());
          } else  if (annexationController.getAnnexedCountryById(annexedCountry.getAnnexedById()) != null&&
                  getCountryById(annexationController.getAnnexedCountryById(annexedCountry
                    .getAnnexedById()).getAnnexedById()) != null) {
            annexedCountry.setAnnexedById(annexationController.getAnnexedCountryById(annexedCountry
                    .getAnnexedById()).getAnnexedById());
          } else {
            if (getCountryNonSort().size() == 0) {
              annexedCountry.setAnnexedById(PlayerCountry.getInstance().getId());
            }else {
              annexedCountry.setAnnexedById(getCountryNonSort()
                      .get(RandomHelper.randomBetween(0, getCountryNonSort().size() - 1)).getId());
            }
          }
        }
        countryOnMap.setAnnexedById(annexedCountry.getAnnexedById());

        countriesOnMap.put(countryOnMap.getMapId(), countryOnMap);
      }
    }

    return countriesOnMap;
  }

  /**
   * Countries at least as strong as the player, with potentials compared as int values.
   */
  public List<Country> getCountriesWithBiggerPotential() {
    List<Country> countryList = new ArrayList<>();
    int potentialPlayer = PlayerCountry.getInstance().getMilitaryTotalPotential().intValue();
    for (int i = countries.size() - 1; i >= 0; i--) {
      Country country = countries.get(i);
      if (country.getMilitaryTotalPotential().intValue() >= potentialPlayer) {
        countryList.add(country);
      }
    }
    return countryList;
  }

  /**
   * Every army is brought up to date first so that potentials reflect the elapsed days. The result
   * holds the countries no stronger than the player that the player is not at war with, collected
   * from a copy of the roster.
   */
  public List<Country> getCountriesWithSmallerPotential() {
    getInstance().updateAllCountryArmy();
    List<Country> countryList = new ArrayList<>();
    long potentialPlayer = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();
    List<Country> copy = new ArrayList<>(countries);
    for (int i = copy.size() - 1; i >= 0; i--) {
      Country country = copy.get(i);
      if (country.getMilitaryTotalPotential().longValue() <= potentialPlayer
        && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
        countryList.add(country);
      }
    }
    return countryList;
  }

  /**
   * Linear scan by id that returns null when the country is gone; demandSurrender relies on that
   * null to treat the country as no longer present.
   */
  public Country getCountryById(long id) {
    for (int i = 0; i < countries.size(); i++) {
      if (countries.get(i).getId() == id) {
        return countries.get(i);
      }
    }
    return null;
  }

  /**
   * Returns the live roster itself, not a copy, so a caller's changes alter the controller's
   * state.
   */
  public List<Country> getCountryNonSort() {
    return countries;
  }

  /**
   * The cost is total potential divided by the shield buy price, rounded half up, with a minimum
   * of 10. Example: 5000 at price 40 costs 125, while 300 at price 40 gives 8, which is raised to
   * 10.
   */
  public BigDecimal getCoupDetatCost(Country country) {
    BigDecimal shieldGold = new TradeRatesFactory().getBuyPriceForType(MilitaryBuildingType.SHIELD.toString());
    BigDecimal cost = new BigDecimal(country.getMilitaryTotalPotential()).divide(shieldGold, 0, RoundingMode.HALF_UP);
    if (cost.compareTo(new BigDecimal(10)) < 0) {
      cost = new BigDecimal(10);
    }
    return cost;
  }

  /**
   * Countries with a relationship of 75 or more, in reverse order of the input list.
   */
  public List<Country> getFriendlyCountries(List<Country> countries) {
    List<Country> countryList = new ArrayList<>();
    for (int i = countries.size() - 1; i >= 0; i--) {
      Country country = countries.get(i);
      if (country.getRelationship() >= 75) {
        countryList.add(country);
      }
    }
    return countryList;
  }

  /**
   * Lists the types true in original but false in current. current needs every key that is true in
   * original, because a key absent from it unboxes null.
   */
  public List<FossilBuildingType> getLostFossilResources(
          EnumMap<FossilBuildingType, Boolean> original,
          EnumMap<FossilBuildingType, Boolean> current) {
    List<FossilBuildingType> listLost = new ArrayList<>();
    for (Map.Entry<FossilBuildingType, Boolean> entry : original.entrySet()) {
      if (entry.getValue() && !current.get(entry.getKey())) listLost.add(entry.getKey());
    }
    return listLost;
  }

  /**
   * Cap multipliers: warships 25×, siege weapons 20×, swordsmen 10×, and every other type 15× the
   * start count.
   */
  BigDecimal getMaxAmountUnit(ArmyUnit unit, BigDecimal startCount) {
    BigDecimal maxCount = BigDecimal.ZERO;
    if (unit.getType() == ArmyUnitType.WARSHIP) {
      maxCount = startCount.multiply(BigDecimal.valueOf(25));
    } else if (unit.getType() == ArmyUnitType.SIEGE_WEAPON) {
      maxCount = startCount.multiply(BigDecimal.valueOf(20));
    } else if (unit.getType() == ArmyUnitType.SWORDSMAN) {
      maxCount = startCount.multiply(BigDecimal.valueOf(10));
    } else {
      maxCount = startCount.multiply(BigDecimal.valueOf(15));
    }
    return maxCount;
  }

  /**
   * Travel days are scaled by the army's coefficient and truncated; for example, 20 days × 1.37
   * gives 27.
   */
  public int getMilitaryTravelingDays(int countryId) {
    Country country = getCountryById(countryId);
    int days = (int) (country.getTravellingDays() * getMilitaryTravelCoefficient(country));
    return days;
  }

  /**
   * Applies the same scaling to the distance table entry between the country's id and the colony
   * id.
   */
  public int getMilitaryTravelingDays(int countryId, int colonyId) {
    Country country = getCountryById(countryId);
    int colonyIntTravelingDays = CountryDistances.distances[countryId][colonyId];
    int daysOfColonyTravelingDays = (int) (colonyIntTravelingDays *
            getMilitaryTravelCoefficient(country));
    return daysOfColonyTravelingDays;
  }

  public List<Country> getNonWarCountries() {
    return getNonWarCountries(SortCountyType.NAME_DOWN);
  }

  /**
   * Removes the countries at war with the player from the sorted list. Walking backwards means
   * each removal does not shift entries not yet checked.
   */
  public List<Country> getNonWarCountries(SortCountyType sortCountyType) {
    List<Country> listCountries = getCountries(sortCountyType);

    for (int i = listCountries.size() - 1; i >= 0; i--) {
      if (InvasionController.getInstance().isPlayerInWarWithCountry(
              listCountries.get(i).getId())) {
        listCountries.remove(listCountries.get(i));
      }
    }
    return listCountries;
  }

  public int getNonWarCountriesAmount() {
    int count = 0;

    for (int i = 0; i < countries.size(); i++) {
      if (!InvasionController.getInstance().isPlayerInWarWithCountry(
              countries.get(i).getId())) {
        count += 1;
      }
    }

    return count;
  }

  /**
   * The starting army for one unit type is the country's own table entry plus the entries of every
   * country it has annexed. Spearmen and horsemen count as zero once their tanks or bombers era is
   * open. Example: own 100 swordsmen plus annexed 40 and 60 gives 200. This value is the baseline
   * for the army floors and caps.
   */
  public BigDecimal getStartCountArmyAfterWar(Country country, ArmyUnitType unitType) {
    if (!AnnexationController.getInstance().ifHasAnnexedCounties(country.getId())) {
      if (unitType == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime() ||
              unitType == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
        return BigDecimal.ZERO;
      }
      return new BigDecimal(CountryConstants.armies[country.getId()]
              [getIndexOfStartingArmyByType(unitType)]);
    }

    List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().
            getAnnexedByCountryId(country.getId());

    BigDecimal newCount = BigDecimal.ZERO;
    for (AnnexedCountry annexedCountry : annexedCountries) {
      if (unitType == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime() ||
              unitType == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
        newCount = BigDecimal.ZERO;
        continue;
      }

      newCount = newCount.add(new BigDecimal(CountryConstants.armies[annexedCountry.getCountryId()]
              [getIndexOfStartingArmyByType(unitType)]));
    }

    if ((unitType == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime() ||
            unitType == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime())) {
      return BigDecimal.ZERO;
    }

    newCount = newCount.add(
            new BigDecimal(CountryConstants.armies[country.getId()][getIndexOfStartingArmyByType(unitType)])
    );

    return newCount;
  }

  /**
   * Builds a fresh Country for every table id except the player's, in id order. With store true it
   * also saves each one's trade rates, army units and country row.
   */
  public List<Country> loadCountries(boolean store) {
    List<Country> countries = new ArrayList<>();

    for (int i = 0; i < CountryConstants.names.length; i++) {
      if (i != GameEngineController.playerCountryId) {
        countries.add(loadCountry(i));
      }
    }

    if (store) {
      for (int i = countries.size() - 1; i >= 0; i--) {
        Country country = countries.get(i);

        if (country.getTradeRatesNew() != null) {
          new TradeRatesRepository().save(country.getTradeRatesNew());
        }

        if (country.getArmyUnits() != null) {
          new ArmyUnitRepository().saveAll(country.getArmyUnits());
        }

        new CountryRepository().save(country);
      }
    }

    return countries;
  }

  /**
   * Creates a country purely from the constant tables and the calendar date, without reading the
   * database. Spearmen and horsemen start at 0 whatever the table holds, and the ideology table is
   * 1-based, hence the minus one.
   */
  public Country loadCountry(int countryId) {
    Country country = new Country();
    int playerCountryId = GameEngineController.playerCountryId;

    country.setId(countryId);
    country.updateNameTrans();
    country.setName(CountryConstants.names[countryId]);
    country.setArea(new BigInteger(String.valueOf(CountryConstants.areas[countryId])));
    // Travel days are the distance from the player's country, so playerCountryId has to be set
    // before countries are built.
    country.setTravellingDays(CountryDistances.distances[playerCountryId][countryId]);
    country.setPopulationGrowth(RandomHelper.randomBetween(50, 300));
    country.setVotes(CountryConstants.votes[countryId]);
    country.setSeaAccess(CountryConstants.sea[countryId] == 1);
    country.setLastUpdateDateResources(DateFormatHelper
            .formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
    country.setLastUpdateDateArmy(DateFormatHelper
            .formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
    country.setLastRewardGemsDate(DateFormatHelper
            .formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
    country.setReligion(ReligionType.values()[CountryConstants.religions[countryId]]);
    country.setIdeologyType(IdeologyType.values()[CountryConstantsTwo.ideologies[countryId] - 1]);

    // The starting relationship comes from the attitude table: 25 for −1, 75 for 1, and 50
    // otherwise.
    if (CountryConstants.attitudes[playerCountryId][countryId] == -1) {
      country.setRelationshipDB(25);
    } else if (CountryConstants.attitudes[playerCountryId][countryId] == 1) {
      country.setRelationshipDB(75);
    } else {
      country.setRelationshipDB(50);
    }

    TradeRates tradeRates = new TradeRatesFactory().createTradeRates();
    tradeRates.setCountryId(countryId);
    country.setTradeRatesNew(tradeRates);

    List<ArmyUnit> armyUnits = new ArrayList<>();

    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.SWORDSMAN,
            String.valueOf(CountryConstants.armies[countryId][0]),
            ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN)));
    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.SPEARMAN,
            String.valueOf(0), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SPEARMAN)));
    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.ARCHER,
            String.valueOf(CountryConstants.armies[countryId][2]),
            ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.ARCHER)));
    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.HORSEMAN,
            String.valueOf(0), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.HORSEMAN)));
    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.WARSHIP,
            String.valueOf(CountryConstants.armies[countryId][4]),
            ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP)));
    armyUnits.add(new ArmyUnit(countryId, ArmyUnitType.SIEGE_WEAPON,
            String.valueOf(CountryConstants.armies[countryId][5]),
            ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON)));

    country.setArmyUnits(armyUnits);

    return country;
  }

  /**
   * An insult subtracts 5 plus randomBetween(0, 10), saves the country and shows a random abuse
   * reply. Falling below 29 can end the embassy and the non-aggression pact. It can also start an
   * attack when the country's potential exceeds three times the player's and wars are allowed. The
   * offend mission advances every time.
   */
  public void offendCountry(Country country) {
    int relation = RandomHelper.randomBetween(0, 10) + 5;

    country.setRelationship(country.getRelationship() - relation);
    CountryRepository countryRepository = new CountryRepository();
    countryRepository.update(country);
    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
            new BundleUtil().id(country.getId()).mes(getAbuseAnswer()).get());

    if (country.getRelationship() < 29) {
      if (DiplomacyController.getInstance().embassyDestroy(country.getId())) {
        // Cancel non Aggression Pact...
        GameEngineController.getInstance().getMessagesController()
                .addMessage(new NonaggressionCancelRelationMessage(country));
      }
      if (!GameEngineController.getInstance().getMeetingsController().getNoWars() && !InAppShopController.getInstance().getAttacksDisabled()) {
        if (country.getMilitaryPotential().compareTo(PlayerCountry.getInstance()
          .getMilitaryPotential(null).multiply(BigInteger.valueOf(3))) > 0) {
          initAttackOnPlayer(country, false, 0.5);
        }
      }
    }

    MissionsController.getInstance().checkMissionForCompletion(
            MissionType.OFFEND_STATE, MissionType.OFFEND_STATE.toString(), 1);
  }

  /**
   * Resources are brought up to date before the penalty, so it applies to the accrued totals.
   */
  public void removeAllCountryRes() {
    for (int i = countries.size() - 1; i >= 0; i--) {
      Country country = countries.get(i);
      updateCountryResources(country);
      removeCountryRes(country);
    }
  }

  /**
   * One random factor between 0 and 0.5 per call multiplies every stock, truncated toward zero, so
   * the country keeps at most half of each. Example: 1000 gold with a factor of 0.3 leaves 300.
   * Changes stay in memory.
   */
  public synchronized void removeCountryRes(Country country) {
    double randPenaltyDouble = RandomHelper.randomBetween(0.0, 0.5);
    BigDecimal randPenalty = new BigDecimal(randPenaltyDouble);

    for (FossilBuildingType fossilBuildingType : FossilBuildingType.getResButGold()) {
      BigDecimal decreasedValue = country.getResourcesByType(fossilBuildingType)
              .multiply(randPenalty).setScale(0, RoundingMode.DOWN);
      country.setResourcesByType(fossilBuildingType, decreasedValue);
    }

    for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
      BigDecimal decreasedValue = country.getResourcesByType(domesticBuildingType)
              .multiply(randPenalty).setScale(0, RoundingMode.DOWN);
      country.setResourcesByType(domesticBuildingType, decreasedValue);
    }

    for (MilitaryBuildingType militaryBuildingType : MilitaryBuildingType.values()) {
      BigDecimal decreasedValue = country.getResourcesByType(militaryBuildingType)
              .multiply(randPenalty).setScale(0, RoundingMode.DOWN);
      country.setResourcesByType(militaryBuildingType, decreasedValue);
    }

    BigDecimal decreasedValue = country.getResourcesByType(OtherResourceType.GOLD)
            .multiply(randPenalty).setScale(0, RoundingMode.DOWN);
    country.setResourcesByType(OtherResourceType.GOLD, decreasedValue);
  }

  /**
   * Only clears the singleton, so the next getInstance reloads from the database.
   */
  public void reset() {
    ourInstance = null;
  }

  /**
   * Yearly reset of the per-year counters. Countries with all four counters at zero are skipped,
   * so only changed countries are queued for saving.
   */
  public void resetDataPerYear() {
    for (int i = 0; i < countries.size(); i++) {
      Country country = countries.get(i);
      if (country.getSurrenderDemandsAmount() > 0 || country.getRobberiesPerYear() > 0
              || country.getUpholdSovereigntyAmount() > 0 || country.getSendAttackPerYear() > 0) {
        country.setSurrenderDemandsAmount(0);
      } else {
        continue;
      }
      country.setRobberiesPerYear(0);
      country.setUpholdSovereigntyAmount(0);
      country.setSendAttackPerYear(0);
      GameEngineController.addUpdateToDB(country);
    }
    UpdatesListener.updateFrag(CountryInfoAllDialog.class);
  }

  /**
   * Brings a country back with starting stats from the tables, saves it and appends it to the
   * roster. It then clears the map annexer mark and saves that map entry, and redraws the entry if
   * the context supports map updates. Finally it removes bandits from the country and re-checks
   * their influence.
   */
  public void restoreCountry(int countryId) {
    Country country = loadCountry(countryId);

    new TradeRatesRepository().save(country.getTradeRatesNew());
    new ArmyUnitRepository().saveAll(country.getArmyUnits());
    new CountryRepository().save(country);
    countries.add(country);

    CountryOnGdx countryOnMap = GameEngineController.getInstance().getMapController()
      .getCountryOnMapById(countryId);
    countryOnMap.setAnnexedById(-1);
    new DatabaseRepositoryImpl().update(countryOnMap);

    Context context = GameEngineController.getContext();
    if (context instanceof CountryMapUpdate) {
      KievanLog.main("CountriesController restoreCountry CountryOnMap id "
        + countryOnMap.getCountryId() + " name " + countryOnMap.getFullName());
      ((CountryMapUpdate) context).countryMapUpdate(countryOnMap);
    }

    BanditsController.getInstance().removeRobbersOnRestoredCountry(countryId);
    BanditsController.getInstance().checkIfBanditsHaveInfluence();

    context = GameEngineController.getContext();
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).checkBanditsInfluence();
    }
  }

  /**
   * A demand for resources. The chance in percent is the player's potential over the country's as
   * a whole number, capped at 25; for example, 1000 against 100 gives 10. Success sends a caravan
   * of loot back, and failure only shows a refusal. Both outcomes cost 5 relationship points and
   * save the country.
   */
  public void robResources(Country country) {
    BigInteger potentialCountry = country.getMilitaryPotential();
    // A zero potential is treated as 1 so that the divisions below do not fail.
    if (potentialCountry.compareTo(BigInteger.ZERO) == 0) {
      potentialCountry = BigInteger.ONE;
    }

    BigInteger potentialPlayer = PlayerCountry.getInstance().getMilitaryPotential(null);
    int multiRelationship = potentialPlayer.divide(potentialCountry).intValue();
    if (multiRelationship > 25) {
      multiRelationship = 25;
    }
    int chanceRobbery = multiRelationship;

    if (RandomHelper.randomBetween(0, 100) < chanceRobbery) {
      DomesticResources domesticResources = new DomesticResources();
      FossilResources fossilResources = new FossilResources();
      createRobbedResources(country, domesticResources, fossilResources,
              BigDecimal.valueOf(potentialPlayer.doubleValue() / potentialCountry.doubleValue()));

      // The loot travels a third of the country's travel time, at least one day, and the cast
      // truncates fractional days.
      double days = country.getTravellingDays();
      days /= 3.0;
      if (days < 1) {
        days = 1;
      }

      Caravan caravan = new Caravan();
      caravan.setIsTrade(3);
      caravan.setCountryId(country.getId());
      caravan.setDomesticResources(domesticResources);
      caravan.setFossilResources(fossilResources);
      caravan.setMilitaryResources(new MilitaryResources());
      caravan.setDaysLeft((int) days);
      caravan.setTotalDays((int) days);
      caravan.setDaysLeftToCheck(-1);
      caravan.setAttackType(-1);
      CaravanController.getInstance().sendCaravan(caravan);

      Bundle bundle = new Bundle();
      bundle.putInt("countryId", country.getId());
      bundle.putInt("caravanId", caravan.getCaravanId());
      GameEngineController.onEvent(EventType.DEMAND_RESOURCES, bundle);
      // Marks the yearly robbery counter, which resetDataPerYear clears.
      country.setRobberiesPerYear(1);

      UpdatesListener.update(MilitaryActionsUpdated.class);
    } else {
      GameEngineController.onEvent(
              EventType.COUNTRY_MESSAGE,
              new BundleUtil()
                      .id(country.getId())
                      .mes(R.string.dialog_demand_resources_refused)
                      .get());
    }

    country.setRelationship(country.getRelationship() - 5);
    new CountryRepository().update(country);
  }

  /**
   * Ensures each unit type holds at least 10% of its starting army at home, rounded up. Warships
   * are zeroed for landlocked countries. Units away on invasions are kept on top, so the
   * difference between the total and the home count is added to the floor. Example: a start of 250
   * gives a floor of 25, and 10 at home out of 40 total gives 25 + 30 = 55. With save true, every
   * unit's update string is written in one batch.
   */
  public void setMinArmy(Country country, boolean save) {
    for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
      if (armyUnitType.equals(ArmyUnitType.WARSHIP)
              && !country.isSeaAccess()) {
        country.setArmyUnitByType(armyUnitType, BigDecimal.ZERO);
        continue;
      }

      BigDecimal currentWithoutInv = country.getArmyByTypeWithoutInv(armyUnitType);
      BigDecimal perTenPercent = getStartCountArmyAfterWar(country, armyUnitType)
              .multiply(new BigDecimal("0.1")).setScale(0, RoundingMode.UP);
      if (currentWithoutInv.compareTo(perTenPercent) < 0) {
        BigDecimal current = new BigDecimal(country.getArmyUnitByType(armyUnitType).getAmount());
        if (current.compareTo(currentWithoutInv) > 0) {
          country.setArmyUnitByType(
                  armyUnitType,
                  perTenPercent.add(current.subtract(currentWithoutInv)));
        } else {
          country.setArmyUnitByType(armyUnitType, perTenPercent);
        }
      }
    }

    if (save) {
      ArrayList<String> list = new ArrayList<>();
      for (int j = country.getArmyUnits().size() - 1; j >= 0; j--) {
        list.add(country.getArmyUnits().get(j).getUpdateStringForCountry());
      }
      DatabaseHelper.update(list);
    }
  }

  /**
   * Runs updateCountryArmy for every roster country.
   */
  public void updateAllCountryArmy() {
    for (Country country : countries) {
      updateCountryArmy(country);
    }
  }

  public void updateAllCountryNameTrans() {
    for (Country c : countries) {
      c.updateNameTrans();
    }
  }

  /**
   * Advances armies by whole days since the last army update. An unparseable date or a gap of zero
   * or fewer days returns without touching the stored date, so the days keep accumulating. Days
   * are split into 50-day blocks: 130 days make 2 blocks plus 30 leftover days.
   */
  public void updateCountryArmy(Country country) {
    Date armyUpdate = CalendarController.getInstance().getCurrentDateTime();
    Date countryUpdate = DateFormatHelper
            .parseDateCountryUpdate(country.getLastUpdateDateArmy());
    if (countryUpdate == null) {
      return;
    }

    int difDays = (int) ((armyUpdate.getTime() - countryUpdate.getTime()) / (24 * 60 * 60 * 1000));

    if (difDays <= 0) {
      return;
    }

    int difMonth = difDays / 50;

    List<AnnexedCountry> countriesAnnexed = AnnexationController.getInstance()
            .getAnnexedByCountryId(country.getId());

    updateArmyUnits(country, difDays, difMonth, countriesAnnexed);

    country.setLastUpdateDateArmy(DateFormatHelper.formatDateCountryUpdate(armyUpdate));
    // Marks the date change and queues the country for saving.
    country.setUpateLastDateArmy(true);
    GameEngineController.addUpdateToDB(country);
  }

  /**
   * Advances resources by whole days since the last update, under the instance lock shared with
   * the synchronized methods. Gold, population, and fossil and domestic production accrue at daily
   * rates, and military goods are then made from those stocks. A country without main resources or
   * a budget returns with its date untouched.
   */
  public void updateCountryResources(Country country) {

    synchronized (this) {
      Date currentDate = CalendarController.getInstance().getCurrentDateTime();
      Date countryUpdate = DateFormatHelper
              .parseDateCountryUpdate(country.getLastUpdateDateResources());
      if (countryUpdate == null) {
        return;
      }
      int difDays = (int) ((currentDate.getTime() - countryUpdate.getTime()) / (24 * 60 * 60 *
              1000));

      if (difDays <= 0) {
        return;
      }

      MainResources mainResources = country.getMainResources();
      if (mainResources == null || mainResources.getBudget() == null) return;

      country.addResourcesByType(
              OtherResourceType.GOLD, new BigDecimal(mainResources.getBudgetGrowth() * difDays));

      country.addResourcesByType(
              OtherResourceType.POPULATION,
              new BigDecimal(country.getPopulationGrowth() * difDays));

      for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
        FossilBuildingType fossilBuildingType = FossilBuildingType.values()[i];
        // A type restricted by a meeting produces nothing for the whole span.
        if (!GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(fossilBuildingType))) {
          double addResource = country.getFossilBuildingsByType(fossilBuildingType) *
                  FossilBuildFactory.costBuild(fossilBuildingType).getPerDay() * difDays;

          country.addResourcesByType(fossilBuildingType, BigDecimal.valueOf(addResource));
        }
      }

      for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
        DomesticBuildingType domesticBuildingType = DomesticBuildingType.values()[i];
        if (!GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(domesticBuildingType))) {
          double addResource = country.getDomesticBuildingsByType(domesticBuildingType) *
                  DomesticBuildFactory.costBuild(domesticBuildingType).getPerDay() * difDays;

          country.addResourcesByType(domesticBuildingType, BigDecimal.valueOf(addResource));
        }
      }

      List<MilitaryBuildingType> types =
              Arrays.asList(MilitaryBuildingType.values());

      ArrayList<MilitaryBuildingType> randomMilitaryBuilding = new ArrayList<>(types);

      // Shuffling means no military type always gets first claim on shared inputs.
      Collections.shuffle(randomMilitaryBuilding);

      for (MilitaryBuildingType militaryBuildingType : randomMilitaryBuilding) {
        int productionLimitAll;
        ArrayList<Integer> limitsByResource = new ArrayList<>();
        Map<? extends Enum, BigDecimal> cost = MilitaryBuildFactory.costBuild(militaryBuildingType).getCostBuild();

        for (Map.Entry<? extends Enum, BigDecimal> pair : cost.entrySet()) {
          // Each cost entry limits output to stock divided by unit cost in whole numbers. The
          // lowest limit applies, capped at one unit per elapsed day. Example: iron 23 / 5 = 4 and
          // wood 100 / 2 = 50 over 10 days make 4 units, using 20 iron and 8 wood.
          limitsByResource.add(country.getResourcesByType((Enum) pair.getKey()).intValue() / pair.getValue().intValue());
        }

        Collections.sort(limitsByResource);
        productionLimitAll = limitsByResource.get(0) < difDays ? limitsByResource.get(0) : difDays;
        if (productionLimitAll > 0) {
          for (Map.Entry<? extends Enum, BigDecimal> pair : cost.entrySet()) {
            country.decResourcesByType((Enum) pair.getKey(), pair.getValue().multiply(new BigDecimal(productionLimitAll)));
          }

          country.addResourcesByType(militaryBuildingType, new BigDecimal(productionLimitAll));
        }
      }

      // The date moves only after all production is done, so an early return leaves those days to
      // be counted next time.
      country.setLastUpdateDateResources(
              DateFormatHelper.formatDateCountryUpdate(currentDate));

      GameEngineController.addUpdateToDB(country);
    }
  }

  /**
   * The country adopts the player's current ideology and is saved at once.
   */
  public void updateIdeology(int id) {
    Country country = getCountryById(id);
    country.setIdeologyType(IdeologyController.getInstance().getIdeology().getCurrentIdeology());
    new CountryRepository().update(country);
  }

  /**
   * The country adopts the player's current religion and is saved at once.
   */
  public void updateReligion(int id) {
    Country country = getCountryById(id);
    country.setReligion(ReligionController.getInstance().getReligion().getCurrentReligion());
    new CountryRepository().update(country);
  }

  /**
   * Resets every unit's strength to its type default across all roster countries; nothing is saved
   * here.
   */
  public void updateStrengthArmyUnit() {
    List<Country> countries = getCountries();
    for (int j = countries.size() - 1; j >= 0; j--) {
      ArmyUnitFactory factory = new ArmyUnitFactory();
      for (int i = countries.get(j).getArmyUnits().size() - 1; i >= 0; i--) {
        countries.get(j).getArmyUnits().get(i).setStrength(
                factory.getDefaultStrengthForType(
                        countries.get(j).getArmyUnits().get(i).getType()));
      }
    }
  }

  /**
   * A support gesture adds 2 relationship points and sets the yearly counter to 1, which
   * resetDataPerYear clears. The country is then saved and a thank-you message is shown.
   */
  public void upholdSovereignty(Country country) {
    country.setRelationship(country.getRelationship() + 2);

    country.setUpholdSovereigntyAmount(1);
    new CountryRepository().update(country);
    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
      new BundleUtil().id(country.getId()).mes(R.string.diplomacy_we_appreciate_your_support).get());
  }

}
