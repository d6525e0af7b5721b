/*
 * Tracks the player's spy divisions in a lazily created singleton and carries each one from
 * dispatch, through a daily countdown, to success, failure or return. sendDivision sets the days
 * and an id, saves the division, adds it to the in-memory list and puts an espionage movement on
 * the map. dayChangedEvent then counts days down, rolls checkMissionSuccess when a check falls
 * due, and on success calls endZeroDay to build a report on a country or an invasion. Returning
 * divisions that reach zero days are removed by endZeroDayReturn. The spyDivisions list is the
 * shared state and is kept in step with the DivisionRepository and the map movements; ids are
 * drawn so they clash with neither spy nor saboteur divisions.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesFailedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.SpyReportItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SpiesController implements GameControllerObserver {

    /**
     * Created on the first getInstance call and cleared by reset; because the constructor loads
     * stored spy divisions, a reset makes the next getInstance reload them from the repository.
     */
    private static SpiesController ourInstance;
    private DivisionRepository repository = new DivisionRepository();
    /**
     * The divisions this controller works on, both outgoing and returning; getSpyDivisions hands
     * out this same list, not a copy.
     */
    private List<Division> spyDivisions;

    private SpiesController() {
        // listAll may yield null, so an empty list is used instead and later loops need no null
        // checks.
        spyDivisions = repository.listAll(DivisionType.SPY);
        if (spyDivisions == null) {
            spyDivisions = new ArrayList<>();
        }
    }

    /**
     * The id is set before saving so the stored row, the list entry and the map movement all share
     * it; createMilitaryAction returns null when the target is neither a live nor an annexed
     * country.
     */
    private void addDivision(Division division) {
        division.setId(generateUniqueId());
        repository.save(division);
        spyDivisions.add(division);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.ESPIONAGE));
    }

    // Once enough data is gathered, other active spy divisions on the same country are recalled
    private void checkIfReceivedFullData(Division selectedDivision, long amount) {
        // amount comes from getAvailableFields, so small divisions rarely reach 6: 4 spies give at
        // most 4 * 0.5 * 1 + 1 = 3, and at least 10 spies are needed before 6 is possible.
        if (amount >= 6L) {
            for (Division division : spyDivisions) {
                // Skips the division that just reported and any inactive ones, which are already
                // heading home; cancelMilitaryAction matches on the uniqueId that
                // createMilitaryAction copies from the division id.
                if (division.getId() != selectedDivision.getId() && (division.getTargetCountryId() == selectedDivision.getTargetCountryId()) && (division.getIsActive() == 1)) {
                    cancelMilitaryAction(createMilitaryAction(division, MilitaryActionType.ESPIONAGE));
                }
            }
        }
    }

    /**
     * Builds a map action from the division's current state; the name comes from the live country
     * through ResByName or, failing that, from the annexed record, and null is returned when
     * neither exists.
     */
    private MilitaryAction createMilitaryAction(Division division, MilitaryActionType type) {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(division.getTargetCountryId());
        AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(division.getTargetCountryId());
        if (country == null && annexedCountry == null) {
            return null;
        }
        MilitaryAction action = new MilitaryAction();
        action.setType(type);
        // When country is null here, annexedCountry cannot be, because of the check above.
        action.setCountryName(country != null ? ResByName.stringById(country.getId()) : annexedCountry.getName());
        action.setCountryId(division.getTargetCountryId());
        action.setInvasionId(division.getTargetInvasionId());
        // The finish date is derived from daysLeft, so the action reflects the remaining time at
        // the moment it is built.
        action.setFinishDate(CalendarController.getInstance().getFormatTime(division.getDaysLeft()));
        action.setUniqueId(division.getId());
        action.setDaysLeft(division.getDaysLeft());
        action.setTotalDays(division.getTotalDays());
        return action;
    }

    /**
     * Keeps drawing from RandomHelper.randomBetween(1, 1000) until idNotUnique reports the value
     * is used by neither a spy nor a saboteur division.
     */
    public static int generateUniqueId() {
        int uniqueId;
        do {
            uniqueId = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(uniqueId));
        return uniqueId;
    }

    // Random share (up to half of the spy count) plus one
    private long getAvailableFields(BigInteger spies) {
        BigDecimal result;
        // Goes through double, so very large counts are approximated; Math.abs makes a negative
        // count produce the same value as its positive.
        BigDecimal spyCount = BigDecimal.valueOf(Math.abs(spies.doubleValue()));
        BigDecimal success = spyCount.multiply(BigDecimal.valueOf(0.5));
        double random = RandomHelper.randomBetween(0, 500);
        BigDecimal randomBD = BigDecimal.valueOf(random / 500);
        result = success.multiply(randomBD).add(BigDecimal.ONE);
        // toBigInteger truncates, and since the product is never negative and one is added, the
        // result is at least 1.
        return result.toBigInteger().longValue();
    }

    public static SpiesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SpiesController();
        }
        return ourInstance;
    }

    /**
     * Returns true when the id belongs to any spy division or any saboteur division; both lists
     * are copied first so the scan works on a snapshot.
     */
    public static boolean idNotUnique(int checkedId) {
        boolean spies = false;
        boolean saboteurs = false;

        ArrayList<Division> arrayListOfSpies = new ArrayList<>(SpiesController.getInstance().getSpyDivisions());
        ArrayList<Division> arrayListOfSaboteurs = new ArrayList<>(
                SaboteurController.getInstance().getSaboteurDivisions());

        for (int i = 0; i < arrayListOfSpies.size(); i++) {
            if (checkedId == arrayListOfSpies.get(i).getId()) {
                spies = true;
                break;
            }
        }

        for (int i = 0; i < arrayListOfSaboteurs.size(); i++) {
            if (checkedId == arrayListOfSaboteurs.get(i).getId()) {
                saboteurs = true;
                break;
            }
        }

        return spies == true || saboteurs == true;
    }

    /**
     * Only active divisions are turned back; the espionage movement is swapped for a return
     * movement and the change is stored before listeners are told.
     */
    private void returnSpies(Division selectedDivision) {
        if (selectedDivision.getIsActive() == 1) {
            selectedDivision.setIsActive(0);
            // The way home takes as long as the time already travelled: total 10 with 4 left gives
            // a 6-day return.
            selectedDivision.setDaysLeft(selectedDivision.getTotalDays() - selectedDivision.getDaysLeft());
            selectedDivision.setTotalDays(selectedDivision.getTotalDays());
            new DivisionRepository().update(selectedDivision);
            GameEngineController.getInstance().getMapController().deleteMovement(selectedDivision.getId(), MilitaryActionType.ESPIONAGE);
            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(selectedDivision, MilitaryActionType.ESPIONAGE_RETURN));
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }

    }


    /**
     * Shows the player a BASE_INFO notice that the spies are on their way.
     */
    private void showSpiesSentDialog() {
        GameEngineController.onEvent(
                EventType.BASE_INFO,
                new BundleUtil().mes(R.string.dialog_spies_dispatched_wait_result).get()
        );
    }



    /**
     * Finds the division whose id equals the action's uniqueId and turns it back; returnSpies
     * ignores divisions already returning.
     */
    public void cancelMilitaryAction(MilitaryAction action) {
        for (int i = 0; i < spyDivisions.size(); i++) {
            if (spyDivisions.get(i).getId() == action.getUniqueId()) {
                returnSpies(spyDivisions.get(i));
            }
        }
    }

    /**
     * Turns back every active division aimed at the given country, for example when that country
     * stops being a valid target.
     */
    public void cancelSpiesCampaigns(int countryId) {
        for (int i = 0; i < spyDivisions.size(); i++) {
            if (spyDivisions.get(i).getTargetCountryId() == countryId) {
                returnSpies(spyDivisions.get(i));
            }
        }
    }

    /**
     * Rolls for discovery and returns true only when the mission survives. On a failed roll it
     * removes the espionage movement, lowers the target's relationship, kills part of the
     * division, posts a SpiesFailedMessage and either deletes the division or sends the survivors
     * home. If the target country is gone after a failed roll, only the movement is removed and
     * false is returned.
     */
    public boolean checkMissionSuccess(Division division) {
        if (division == null) {
            return false;
        }
        // Out of randomBetween(0, 1000) the fail threshold is 200, about a 20% chance; the
        // research lowers it to 200 * 4 / 5 = 160 in integer arithmetic.
        int threshold = BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_ESPIONAGE_SUCCESS) ? 200 * 4 / 5 : 200;
        if (RandomHelper.randomBetween(0, 1000) < threshold) {
            GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.ESPIONAGE);
            Country country = GameEngineController.getInstance().getCountriesController().getCountryById(division.getTargetCountryId());
            if (country == null) {
                return false;
            }
            // A failed mission cuts the relationship by 5%, e.g. 60 becomes 57.
            country.setRelationship((country.getRelationship() * 0.95));

            // Dead is drawn between 1 and the division size and rounded to a whole number: 10
            // spies and a draw of 3.6 give 4 dead and 6 saved; the player's SPIES segment drops by
            // the dead count.
            BigDecimal dead = RandomHelper.randomBetween(BigDecimal.ONE, new BigDecimal(division.getAmount())).setScale(0, RoundingMode.HALF_UP);
            BigInteger saved = new BigDecimal(division.getAmount()).subtract(dead).toBigInteger();
            KievanLog.main("SpiesController -> Spies failed, dead = " + dead);
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            playerCountry.decResourcesByType(PopulationSegmentType.SPIES, dead);
            Message message = new SpiesFailedMessage();
            message.category = MessageCategory.ACTION;
            message.type = MessageType.SPIES_FAILED;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = country.getId();
            message.countryName = country.getName();
            message.decision = DecisionType.NONE;
            message.dead = dead.toBigInteger();
            message.saved = saved;
            message.invasionId = division.getTargetInvasionId();
            GameEngineController.getInstance().getMessagesController().addMessage(message);

            division.setAmount(saved.toString());
            // When nobody survives the division is deleted from the repository and the list;
            // otherwise the survivors start a return trip of the full totalDays.
            if (division.getAmount().equalsIgnoreCase("0")) {
                repository.delete(division.getId());
                spyDivisions.remove(division);
            } else {
                division.setIsActive(0);
                division.setDaysLeft(division.getTotalDays());
                division.setTotalDays(division.getTotalDays());
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.ESPIONAGE_RETURN));
            }
            // The player's resources, the target country and the division are all written back
            // after the failure.
            new MainResourcesRepository().update(playerCountry.getMainResources());
            new CountryRepository().update(country);
            new DivisionRepository().update(division);
            return false;
        }
        return true;
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        boolean isNeedToUpdate = false;
        // Iterates backwards over a copy because the day's handling can remove divisions from the
        // list, through a return, the total loss of its spies or the end of a targeted invasion.
        List<Division> snapshot = new ArrayList<>(spyDivisions);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            // Skips divisions removed earlier in this pass, for example by deleteSpyOnArmy called
            // from endZeroDay.
            if (!spyDivisions.contains(snapshot.get(i))) {
                continue;
            }
            Division division = snapshot.get(i);
            // An active division whose target country no longer exists is turned back without a
            // mission roll.
            if (GameEngineController.getInstance().getCountriesController().getCountryById(division.getTargetCountryId()) == null && division.getIsActive() == 1) {
                GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.ESPIONAGE);
                division.setIsActive(0);
                // daysLeft is changed first, so totalDays is computed from the new value: total 10
                // with 4 left gives daysLeft 6 and totalDays 4.
                division.setDaysLeft(division.getTotalDays() - division.getDaysLeft());
                division.setTotalDays(division.getTotalDays() - division.getDaysLeft());
                isNeedToUpdate = true;
            } else if (division.getIsActive() == 0 && division.getDaysLeft() <= 0) {
                endZeroDayReturn(division);
                isNeedToUpdate = true;
            } else {
                if (division.getIsActive() == 1) {
                    // The roll happens on the last day (daysLeft 1 or less) or when the separate
                    // check countdown reaches 0; a surviving mission is finished through
                    // endZeroDay.
                    if (division.getDaysLeft() <= 1 || division.getDaysLeftToCheck() == 0) {
                        if (checkMissionSuccess(division)) {
                            endZeroDay(division);
                        }
                        isNeedToUpdate = true;
                    }
                }
                // Runs even right after endZeroDay or a failed roll, both of which mark the
                // division inactive with daysLeft set to totalDays, so the return countdown loses
                // its first day in the same pass and the return movement is updated.
                if (division.getDaysLeft() >= 0) {
                    division.daysDec();
                    if (division.getIsActive() == 1) {
                        GameEngineController.getInstance().getMapController().updateMovement(division.getId(), MilitaryActionType.ESPIONAGE, division.getDaysLeft());
                    } else {
                        GameEngineController.getInstance().getMapController().updateMovement(division.getId(), MilitaryActionType.ESPIONAGE_RETURN, division.getDaysLeft());
                    }
                }
                // The check countdown only decrements while it is 0 or more, so it settles at -1;
                // this class never raises it again, so the ==0 trigger fires on one day only.
                if(division.getDaysLeftToCheck() >= 0){
                    division.daysLeftToCheckDec();
                }
            }
        }
        // Listeners are notified at most once per day, however many divisions changed.
        if(isNeedToUpdate){
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }
    }

    /**
     * Drops from the in-memory list every division watching the given invasion; 0 means a country
     * target and is ignored. Walking backwards keeps indices valid while removing by index.
     */
    public void deleteSpyOnArmy(int invasionId) {
        if (invasionId == 0) {
            return;
        }
        boolean isNeedToUpdate = false;
        for (int i = spyDivisions.size() - 1; i >= 0; i--) {
            if (spyDivisions.get(i).getTargetInvasionId() == invasionId) {
                spyDivisions.remove(i);
                isNeedToUpdate = true;
            }
        }
        if (isNeedToUpdate) {
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }
    }

    /**
     * Handles a successful mission. For a country target it refreshes the country, reports its
     * army, buildings, resources and budget, and starts the return trip if spies remain. For an
     * invasion target it reports the invading units, may recall other spies on the same target,
     * and drops the divisions of an invasion that no longer exists.
     */
    public void endZeroDay(Division division) {
        if (division == null) {
            return;
        }
        GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.ESPIONAGE);
        // A target invasion id of 0 marks a mission against a country rather than an army.
        if (division.getTargetInvasionId() == 0) {
            KievanLog.main("SpiesController -> Spies succeed");
            division.setIsActive(0);
            // Success sets the return trip to the full totalDays, unlike a recall, which uses the
            // time already travelled.
            division.setDaysLeft(division.getTotalDays());
            new DivisionRepository().update(division);

            Country country = CountriesController.getInstance().getCountryById(division.getTargetCountryId());
            if (country != null) {
                // Country resources and army are refreshed before being read, so the report shows
                // current figures.
                CountriesController.getInstance().updateCountryResources(country);
                CountriesController.getInstance().updateCountryArmy(country);
                SpiesSucceedMessage message = new SpiesSucceedMessage();
                // The amount drawn here is only stored on the message; the report below lists
                // every item regardless.
                long amount = getAvailableFields(new BigInteger(division.getAmount()));
                message.category = MessageCategory.ACTION;
                message.type = MessageType.SPIES_SUCCEED;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = country.getId();
                message.countryName = country.getName();
                message.decision = DecisionType.AGREED;
                message.amount = new BigDecimal(amount);
                message.report = new ArrayList<>();

                // Report order is army units with strength and count, then building counts, then
                // military, fossil and domestic stock, then gold; within each group entries follow
                // the enum order.
                for (int i = 0; i < ArmyUnitType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    item.type = String.valueOf(ArmyUnitType.values()[i]);
                    item.power = (int) country.getArmyUnitByType(ArmyUnitType.values()[i]).getStrengthWithLevel();
                    item.amount = new BigDecimal(country.getArmyUnitByType(ArmyUnitType.values()[i]).getAmount());
                    message.report.add(item);
                }

                for (int i = 0; i < FossilBuildingType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    // The "-FACTORY" suffix keeps building counts apart from the same-named
                    // resource entries added later.
                    item.type = FossilBuildingType.values()[i] + "-FACTORY";
                    item.amount = new BigDecimal(country.getFossilBuildingsByType(FossilBuildingType.values()[i]));
                    message.report.add(item);
                }
                for (int i = 0; i < DomesticBuildingType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    item.type = DomesticBuildingType.values()[i] + "-FACTORY";
                    item.amount = new BigDecimal(country.getDomesticBuildingsByType(DomesticBuildingType.values()[i]));
                    message.report.add(item);
                }
                for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    item.type = String.valueOf(MilitaryBuildingType.values()[i]);
                    item.amount = country.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]);
                    message.report.add(item);
                }
                for (int i = 0; i < FossilBuildingType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    item.type = String.valueOf(FossilBuildingType.values()[i]);
                    item.amount = country.getFossilResources().getAmountByType(FossilBuildingType.values()[i]);
                    message.report.add(item);
                }
                for (int i = 0; i < DomesticBuildingType.values().length; i++) {
                    SpyReportItem item = new SpyReportItem();
                    item.type = String.valueOf(DomesticBuildingType.values()[i]);
                    item.amount = country.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]);
                    message.report.add(item);
                }
                SpyReportItem item = new SpyReportItem();
                item.type = String.valueOf(OtherResourceType.GOLD);
                // The budget passes through String.valueOf so the BigDecimal is built from its
                // decimal text.
                item.amount = new BigDecimal(String.valueOf(country.getMainResources().getBudget()));
                message.report.add(item);
                GameEngineController.getInstance().getMessagesController().addMessage(message);

                // A return movement is drawn only when the division still holds spies.
                if (!division.getAmount().equalsIgnoreCase("0")) {
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.ESPIONAGE_RETURN));
                }
                // Counts one espionage toward mission progress and posts a news item.
                MissionsController.getInstance().checkMissionForCompletion(MissionType.PERFORM_ESPIONAGE, MissionType.PERFORM_ESPIONAGE.toString(), 1);
                GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext().getString(R.string.news_spies_completed_task), Constants.NEWS_PRIORITY_ESPIONAGE_COMPLETE);
            }
        } else {
            // The invasion path stores the division as returning before drawing the amount, so the
            // full-data check sees it as inactive and does not recall it.
            division.setIsActive(0);
            division.setDaysLeft(division.getTotalDays());
            new DivisionRepository().update(division);
            long amount = getAvailableFields(new BigInteger(division.getAmount()));
            checkIfReceivedFullData(division, amount);
            Invasion invasion = GameEngineController.getInstance().getInvasionController().getInvasionById(division.getTargetInvasionId());
            if(invasion != null) {
                Country country = GameEngineController.getInstance().getCountriesController().getCountryById(division.getTargetCountryId());
                if(country != null){
                    SpiesSucceedMessage message = new SpiesSucceedMessage();
                    message.category = MessageCategory.ACTION;
                    message.type = MessageType.SPIES_SUCCEED;
                    message.date = CalendarController.getInstance().getCurrentDate().getTime();
                    message.countryId = country.getId();
                    message.countryName = country.getName();
                    message.decision = DecisionType.DISAGREED;
                    message.amount = new BigDecimal(amount);
                    message.report = new ArrayList<>();
                    message.invasionId = division.getTargetInvasionId();

                    for (int i = 0; i < ArmyUnitType.values().length; i++) {
                        SpyReportItem item = new SpyReportItem();
                        item.type = String.valueOf(ArmyUnitType.values()[i]);
                        item.power = (int) country.getArmyUnitByType(ArmyUnitType.values()[i]).getStrengthWithLevel();
                        // Unit counts come from the invasion, while unit strength still comes from
                        // the target country.
                        item.amount = new BigDecimal(invasion.getAmountByType(ArmyUnitType.values()[i]));
                        message.report.add(item);
                    }
                    GameEngineController.getInstance().getMessagesController().addMessage(message);
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.ESPIONAGE_RETURN));
                }
            } else {
                // The invasion has ended, so every division tied to it is dropped from the list.
                deleteSpyOnArmy(division.getTargetInvasionId());
            }
        }
        // Refreshes the map movement dialog after either path.
        CalendarController.getInstance().updateMovementOnMapDialog();
    }

    /**
     * Called when returning spies arrive home: deletes the division from the repository, the list
     * and the map, then posts a news item.
     */
    public void endZeroDayReturn(Division division) {
        if (division != null) {
            repository.delete(division.getId());
            spyDivisions.remove(division);
            GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.ESPIONAGE_RETURN);
            GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext().getString(R.string.news_spies_are_back), Constants.NEWS_PRIORITY_SPIES_RETURNED);
        }
    }

    /**
     * Produces one map action per division holding more than zero spies, using a return action for
     * inactive divisions; divisions whose target cannot be resolved produce none.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> result = new ArrayList<>();
        for (int i = spyDivisions.size() - 1; i >= 0; i--) {
            Division division = spyDivisions.get(i);
            MilitaryAction action = null;
            if (division.getIsActive() == 0 && new BigDecimal(division.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                action = createMilitaryAction(division, MilitaryActionType.ESPIONAGE_RETURN);
            } else if (new BigDecimal(division.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                action = createMilitaryAction(division, MilitaryActionType.ESPIONAGE);
            }
            if (action != null) {
                result.add(action);
            }
        }
        // The list was filled back to front, so reversing restores the divisions' order.
        Collections.reverse(result);
        return result;
    }

    /**
     * Cost is the level divided by 12 to four places, reduced by a quarter after the research:
     * level 3 gives 0.2500, or 2.25 / 12 = 0.1875 with it.
     */
    public BigDecimal getCostPerSpy(int spiesLvl) {
        BigDecimal cost = new BigDecimal(String.valueOf(spiesLvl));
        if(BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_ESPIONAGE_COSTS)) {
            cost = cost.multiply(new BigDecimal(0.75));
        }
        cost = cost.divide(new BigDecimal("12"), 4, RoundingMode.HALF_UP);
        return cost;
    }

    /**
     * Matches on the target invasion id, not the division id, and returns the first match or null.
     */
    public Division getDefenceById(int id) {
        for (int i = 0; i < spyDivisions.size(); i++) {
            if (spyDivisions.get(i).getTargetInvasionId() == id) {
                return spyDivisions.get(i);
            }
        }
        return null;
    }

    /**
     * For DEFENCE the action's uniqueId is treated as an invasion id; for both espionage types it
     * is a division id; any other type yields null.
     */
    public Division getDivision(MilitaryAction action) {
        if (action.getType(false) == MilitaryActionType.DEFENCE) {
            return getDefenceById(action.getUniqueId());
        } else if (action.getType(false) == MilitaryActionType.ESPIONAGE ||
                action.getType(false) == MilitaryActionType.ESPIONAGE_RETURN) {
            return getDivisionById(action.getUniqueId());
        }
        return null;
    }

    public Division getDivisionById(int id) {
        for (int i = 0; i < spyDivisions.size(); i++) {
            if (spyDivisions.get(i).getId() == id) {
                return spyDivisions.get(i);
            }
        }
        return null;
    }

    /**
     * Free spies are the SPIES segment count minus every spy in a division, whether outgoing or
     * returning.
     */
    public BigDecimal getMaxSpies() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        return playerCountry.getSegmentByType(PopulationSegmentType.SPIES).getCount().subtract(getWorkingSpies());
    }

    /**
     * Report time is the player's distance to the country scaled by 1/6; 0 when the id is not a
     * live country.
     */
    public int getReportTime(int countryId) {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if(country != null) {
            return CountryDistances.getDistancePlayer(country.getId(), 1.0 / 6);
        } else {
            return 0;
        }
    }

    /**
     * Returns the live list, so changes made by callers alter the controller's state.
     */
    public List<Division> getSpyDivisions() {
        return spyDivisions;
    }

    /**
     * Adds the spies of every division, outgoing or returning, from their string amounts and
     * rounds to a whole number with HALF_EVEN.
     */
    public BigDecimal getWorkingSpies() {
        BigDecimal result = BigDecimal.ZERO;
        for (Division division : spyDivisions) {
            result = result.add(new BigDecimal(division.getAmount()));
        }
        return result.setScale(0, RoundingMode.HALF_EVEN);
    }

    /**
     * Clears the singleton; the next getInstance builds a new controller and reloads stored
     * divisions.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * For an invasion target the spies get half the invasion's remaining days; otherwise the
     * caller's daysLeft also becomes totalDays. If no invasion matches the target id, nothing is
     * sent and no message is shown.
     */
    public void sendDivision(Division selectedDivision) {
        if (selectedDivision.getTargetInvasionId() != 0) {
            for (Invasion invasion : GameEngineController.getInstance().getInvasionController().getInvasions()) {
                if (invasion.getInvasionId() == selectedDivision.getTargetInvasionId()) {
                    // The invasion needs at least 10 days left and must be an attack; 15 days left
                    // gives (int) 7.5 = 7 days for the spies.
                    if (invasion.getDaysLeft() >= 10 && invasion.getIsAttack() != 0) {
                        selectedDivision.setDaysLeft((int) (invasion.getDaysLeft() / 2.));
                        selectedDivision.setTotalDays((int) (invasion.getDaysLeft() / 2.));
                        selectedDivision.setType(DivisionType.SPY);
                        selectedDivision.setIsActive(1);
                        addDivision(selectedDivision);
                        showSpiesSentDialog();
                    } else {
                        GameEngineController.onEvent(
                                EventType.BASE_INFO,
                                new BundleUtil().mes(R.string.espionage_not_enough_days_left).get()
                        );
                    }
                    // Stops after the first matching invasion, whether the spies were sent or
                    // refused.
                    return;
                }
            }
        } else {
            selectedDivision.setType(DivisionType.SPY);
            selectedDivision.setTotalDays(selectedDivision.getDaysLeft());
            addDivision(selectedDivision);
            showSpiesSentDialog();
        }
    }
}
