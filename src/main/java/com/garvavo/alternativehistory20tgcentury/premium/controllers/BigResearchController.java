/*
 * Tracks the player's progress on each big research as a day counter in a map, advances the
 * current research once per game day, and applies one-time effects when a research completes. The
 * constructor loads the counters from the repository, or seeds them at 0 when nothing is stored.
 * In each counter, 0 or more is days spent and -1 means finished. dayChangedEvent raises the
 * current research's counter and, once it reaches the total, hands off to endZeroDay, which clears
 * the current research, persists it, runs oneTimeComplite, posts news and checks missions. The
 * lazily built singleton also holds the bitmaps that show the current research.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.graphics.Bitmap;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.NotResourceDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BigResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BigResearchController implements GameControllerObserver {

    /**
     * Built by getInstance on first use and cleared by reset, so the next access reloads the
     * counters from storage.
     */
    private static BigResearchController ourInstance;

    private Bitmap bitmapResearch;
    private List<Bitmap> bitmapFrameList;

    /**
     * Maps each research type to its elapsed days, or to -1 once finished. Day increments live
     * only here until updateBigResearch writes them.
     */
    private HashMap<BigResearchType, Integer> researchHashMap;
    /**
     * Set to 30 while DIPLOMACY_FOUR_TRUST_BASED_RELATIONS is finished, otherwise 0. It is exposed
     * through getMinRelative.
     */
    private int minRelative;

    private BigResearchController() {
        BigResearchRepository repository = new BigResearchRepository();
        researchHashMap = repository.listAllHashMap();

        // A null result means nothing is stored yet. Every type except RESEARCH_NOTHING and the
        // eight group types listed below then gets a 0 counter, both in memory and in the
        // repository.
        if (researchHashMap == null) {
            researchHashMap = new HashMap<>();
            for (int i = 0; i < BigResearchType.values().length; i++) {
                BigResearchType object = BigResearchType.values()[i];
                if (object != BigResearchType.RESEARCH_NOTHING &&
                        object != BigResearchType.ALL_TWO_LEVEL &&
                        object != BigResearchType.ALL_THREE_LEVEL &&
                        object != BigResearchType.ANY_THREE_LEVEL &&
                        object != BigResearchType.ALL_FOUR_LEVEL &&
                        object != BigResearchType.SPECIFIC_FIVE_LEVEL &&
                        object != BigResearchType.ALL_FIVE_LEVEL &&
                        object != BigResearchType.ALL_ONE_LEVEL &&
                        object != BigResearchType.SPECIFIC_THREE_LEVEL
                ) {
                    researchHashMap.put(object, 0);
                    repository.save(object, 0);
                }
            }
        }

        // Restores the trust-based value on load, because oneTimeComplite sets it only at the
        // moment of completion.
        minRelative = isFinish(BigResearchType.DIPLOMACY_FOUR_TRUST_BASED_RELATIONS) ? 30 : 0;
        // The research bitmap is built only when a research is running. Otherwise it stays null
        // until setCurrentResearch supplies one.
        if (PlayerCountry.getInstance().getCurrentResearch() != BigResearchType.RESEARCH_NOTHING) {
            bitmapResearch = BigResearchFactory.getPartResearch(
                    PlayerCountry.getInstance().getCurrentResearch(),
                    BigResearchFactory.getFrame(
                            BigResearchFactory.getResearchGdx(
                                    PlayerCountry.getInstance().getCurrentResearch())));
        }
    }

    public static BigResearchController getInstance() {
        if (ourInstance == null) {
            ourInstance = new BigResearchController();
        }
        return ourInstance;
    }

    public void clearBitmapFrame() {
        // Empties the list in place, so any caller still holding the same list sees it emptied.
        if (bitmapFrameList != null && bitmapFrameList.size() > 0) {
            bitmapFrameList.clear();
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date oldDate) {
        BigResearchType bigResearchType = PlayerCountry.getInstance().getCurrentResearch();
        // A type with no entry, such as RESEARCH_NOTHING in a freshly seeded map, leaves the day
        // change with no effect.
        Integer day = researchHashMap.get(bigResearchType);
        if (day != null) {
            day = day + 1;
            // The check runs on the already incremented value. For a 10-day research, a counter of
            // 9 becomes 10, which meets the total, so the research finishes on the tenth day
            // change instead of storing 10.
            if (day >= BigResearchFactory.getTotalDays(bigResearchType)) {
                endZeroDay(bigResearchType);
            } else {
                researchHashMap.put(bigResearchType, day);
            }
        }
    }

    public void endZeroDay(BigResearchType type) {
        // Clears the current research only if the finished type is the running one, so a type
        // finished another way leaves it alone.
        if (type == PlayerCountry.getInstance().getCurrentResearch()) {
            PlayerCountry.getInstance().setCurrentResearch(BigResearchType.RESEARCH_NOTHING);
            new PlayerCountryRepository().update(PlayerCountry.getInstance());
        }
        // -1 marks a finished research
        researchHashMap.put(type, -1);
        // Persists the -1 before the effects run. This keeps the stored counter consistent with
        // the map that oneTimeComplite and listeners read.
        updateBigResearch(type);
        oneTimeComplite(type);

        UpdatesListener.update(BigResearchUpdated.class, type);
        NewsController.getInstance().addNews("[img src=ic_news_research/] " +
                        GameEngineController.getString(BigResearchFactory.getTitleText(type)),
                Constants.NEWS_PRIORITY_BIG_RESEARCH);

        MissionsController.getInstance().checkMissionForCompletion(MissionType.RESEARCH, type.toString(), 1);
    }

    public List<BigResearchType> getAvailableResearches() {
        List<BigResearchType> array = new ArrayList<>();
        for (Map.Entry<BigResearchType, Integer> entry : researchHashMap.entrySet()) {
            // Keeps types that are not finished (counter 0 or more) and whose requirements the
            // factory does not disable. The order follows HashMap iteration.
            if (!BigResearchFactory.isRequirementsDisable(entry.getKey()) && entry.getValue() >= 0) {
                array.add(entry.getKey());
            }
        }
        // Removes the running research by value. If it is not in the list, nothing changes.
        array.remove(PlayerCountry.getInstance().getCurrentResearch());
        return array;
    }

    public List<Bitmap> getBitmapFrame() {
        // Created lazily, so callers always get a non-null list they can fill.
        if (bitmapFrameList == null) {
            bitmapFrameList = new ArrayList<>();
        }
        return bitmapFrameList;
    }

    public Bitmap getBitmapResearch() {
        return bitmapResearch;
    }

    public int getCountFinish(BigResearchGdxType researchGdx) {
        int countFinish = 0;
        for (int i = 0; i < BigResearchType.values().length; i++) {
            BigResearchType research = BigResearchType.values()[i];
            Integer day = researchHashMap.get(research);
            // Counts finished types, which have counter -1, whose graphics group matches the
            // argument. Types with no map entry are skipped.
            if (day != null && day == -1 && BigResearchFactory.getResearchGdx(research) == researchGdx) {
                countFinish++;
            }
        }
        return countFinish;
    }

    public int getDays(BigResearchType type) {
        Integer day = researchHashMap.get(type);
        return day != null ? day : 0;
    }

    public int getLeftDays(BigResearchType type) {
        int totalDays = BigResearchFactory.getTotalDays(type);
        int currentDay = BigResearchController.getInstance().getDays(type);
        // A finished research counts as fully spent, so for a total of 20 the result is 0. An
        // unfinished one at day 5 gives 20 - 5 = 15.
        if(currentDay == -1){
            currentDay=totalDays;
        }

        return totalDays - currentDay;
    }

    public int getMinRelative() {
        return minRelative;
    }

    public int getProcentProgress(BigResearchType type) {
        int totalDays = BigResearchFactory.getTotalDays(type);
        int currentDay = BigResearchController.getInstance().getDays(type);
        // As in getLeftDays, finished maps to 100. Integer division truncates: day 7 of 30 gives
        // 700 / 30 = 23.
        if (currentDay == -1) {
            currentDay = totalDays;
        }
        return ((currentDay) * 100 / totalDays);
    }

    /**
     * Returns the live map, so changes by callers affect this controller directly.
     */
    public HashMap<BigResearchType, Integer> getResearchHashMap() {
        return researchHashMap;
    }

    public boolean isFinish(BigResearchType type) {
        Integer day = researchHashMap.get(type);
        return day != null && day == -1;
    }

    /**
     * Applies the effect of a research once, at completion. Each military pair raises one unit
     * type's research level by one. The diplomacy and economy cases adjust gold, relations, votes
     * or fossil building days. Types with no case only reach the final dialog close.
     */
    public void oneTimeComplite(BigResearchType type) {
        PlayerCountry player = PlayerCountry.getInstance();
        switch (type) {
            case MILITARY_TWO_FENCING:
            case MILITARY_THREE_WALL_SHIELDS:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.SWORDSMAN));
                break;
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_THREE_STAKES_FRONT:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.SPEARMAN));
                break;
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_THREE_ROW_SPEARS:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.ARCHER));
                break;
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_THREE_MANEUVER_TACTICS:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.HORSEMAN));
                break;
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_THREE_INCREASED_FIRING:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON));
                break;
            case MILITARY_TWO_BOARDING:
            case MILITARY_THREE_RAMMING:
                upgradeArmyUnit(player.getArmyUnitByType(ArmyUnitType.WARSHIP));
                break;
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                player.addResourcesByType(OtherResourceType.GOLD_PER_DAY,
                        DiplomacyController.getInstance().calculateTotalEmbassyMaintainCost(2).setScale(0, RoundingMode.HALF_EVEN));
                break;
            case DIPLOMACY_THREE_FOREIGN_POLICY:
                player.addResourcesByType(OtherResourceType.GOLD_PER_DAY,
                        DiplomacyController.getInstance().calculateTotalEmbassyMaintainCost(8).setScale(0, RoundingMode.HALF_EVEN));
                break;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                // Passes -30 to decRelationAllCountries for every country.
                CountriesController.getInstance().decRelationAllCountries(-30);
                break;
            case DIPLOMACY_TWO_FORM_MAJORITY:
                player.setVotes(player.getVotes() + 20);
                new PlayerCountryRepository().update(player);
                break;
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
                player.setVotes(player.getVotes() + 100);
                new PlayerCountryRepository().update(player);
                break;
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                minRelative = 30;
                // Runs after minRelative is raised to 30, so the relation pass can apply the new
                // value.
                CountriesController.getInstance().decRelationAllCountries(0);
                break;
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_WOOD_PRODUCTION:
                GameEngineController.getInstance().getFossilBuildingController().changeDaysLeft(BigDecimal.ONE);
                break;
            case MILITARY_TWO_PROCUREMENT_MANAGER:
                // Applies only while army maintenance days remain. With no days left there is
                // nothing to adjust.
                int days = player.getMaintenanceDaysLeftArmy();
                if (days > 0) {
                    List<ArmyUnit> armyUnits = player.getArmyUnits();
                    BigDecimal additionalCosts = BigDecimal.ZERO;
                    // For each unit, the extra cost is (cost with flag true - cost with flag
                    // false) × days left × amount. For example, costs 3 and 2, 5 days and 10 units
                    // give (15 - 10) × 10 = 50 added.
                    for (int n = armyUnits.size() - 1; n >= 0; n--) {
                        ArmyUnit unit = armyUnits.get(n);
                        additionalCosts = additionalCosts.add(new BigDecimal(
                                ArmyUnitFactory.getMaintenanceCost(unit.getType(), true) *
                                        days).multiply(new BigDecimal(unit.getAmount())));
                        additionalCosts = additionalCosts.subtract(new BigDecimal(
                                ArmyUnitFactory.getMaintenanceCost(unit.getType(), false) *
                                        days).multiply(new BigDecimal(unit.getAmount())));
                    }
                    // The difference is added to the existing maintenance cost and kept at four
                    // decimal places.
                    player.setMaintenanceGoldCost(additionalCosts
                            .add(player.getMaintenanceGoldCost())
                            .setScale(4, RoundingMode.HALF_EVEN));
                    new PlayerCountryRepository().update(player);
                    UpdatesListener.update(ArmyUnitUpdated.class);
                }
                break;
        }
        // Runs for every type, whether or not a case matched.
        UpdatesListener.close(NotResourceDialog.class);
    }

    public void reset() {
        // Only drops the static reference. Counters not yet written by updateBigResearch are lost
        // when the next instance reloads them from storage.
        ourInstance = null;
    }

    public void setBitmapFrame(List<Bitmap> bitmapFrameList) {
        // Empties the previous list in place before replacing it.
        clearBitmapFrame();
        this.bitmapFrameList = bitmapFrameList;
    }

    public void setCurrentResearch(Bitmap bitmapResearch) {
        this.bitmapResearch = bitmapResearch;
    }

    public void setCurrentResearch(BigResearchType type) {
        BigResearchType bigResearchType = PlayerCountry.getInstance().getCurrentResearch();
        // Saves the outgoing research's in-memory day count before switching. Without this,
        // progress since the last write would not survive a reload.
        updateBigResearch(bigResearchType);
        PlayerCountry.getInstance().setCurrentResearch(type);
        new PlayerCountryRepository().update(PlayerCountry.getInstance());
        // A non-nothing research gets a fresh bitmap. Switching to nothing leaves the previous
        // bitmap in place.
        if (type != BigResearchType.RESEARCH_NOTHING) {
            setCurrentResearch(BigResearchFactory.getPartResearch(type));
        }
        // Listeners are always notified with RESEARCH_NOTHING here, unlike endZeroDay, which
        // passes the finished type.
        UpdatesListener.update(BigResearchUpdated.class, BigResearchType.RESEARCH_NOTHING);
    }

    public void updateBigResearch(BigResearchType bigResearchType) {
        // Writes the map's current counter for the type into the DAYS_RESEARCH column of the row
        // matching the type's enum name. Locale.US keeps the number in plain digits.
        String query = String.format(Locale.US, "UPDATE BIG_RESEARCH SET  DAYS_RESEARCH = %d WHERE BIG_RESEARCH_TYPE = '%s'",
                this.researchHashMap.get(bigResearchType), String.valueOf(bigResearchType));
        DatabaseHelper.update(query);
    }

    public void upgradeArmyUnit(ArmyUnit armyUnit) {
        // Raises the unit's research level by one and persists it. oneTimeComplite passes the unit
        // found by type on the player.
        int level = armyUnit.getResearchLevel();
        armyUnit.setResearchLevel(level + 1);
        new ArmyUnitRepository().update(armyUnit);
    }
}
