/*
 * Runs the player's saboteur divisions: it sends them toward a target country, settles each
 * mission on the daily tick and brings the survivors home. The singleton loads SABOTEUR divisions
 * from DivisionRepository once and keeps them in an in-memory list that the other methods read and
 * change. Changes are saved back through the repositories, shown as map movement lines and
 * announced through UpdatesListener. dayChangedEvent drives the cycle: when an active division
 * arrives or its check counter reaches zero, it calls checkMissionSuccess, and on success
 * endZeroDay destroys part of one enemy unit type and sends the division home. A division is
 * deleted only once it is inactive, off cooldown and holds no saboteurs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SaboteursFailedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SaboteursSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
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

public class SaboteurController implements GameControllerObserver {

    /**
     * Created lazily by getInstance; reset clears it so the next call builds a new controller from
     * the repository.
     */
    private static SaboteurController ourInstance;

    private DivisionRepository repository;
    /**
     * Shared live list of saboteur divisions. Most loops walk it from the end, so removing the
     * current element in dayChangedEvent does not skip the next one.
     */
    private List<Division> saboteurDivisions;

    private SaboteurController() {
        repository = new DivisionRepository();
        // The repository result may be null, so an empty list is used instead; later code calls
        // size() and add() on it without a null check.
        saboteurDivisions = repository.listAll(DivisionType.SABOTEUR);
        if (saboteurDivisions == null) {
            saboteurDivisions = new ArrayList<>();
        }
    }

    public static SaboteurController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SaboteurController();
        }
        return ourInstance;
    }

    /**
     * Turns an active division around; inactive divisions are left alone. The return time is the
     * part of the trip already travelled: with 10 total days and 7 left, the return takes 3 days.
     */
    private void returnSaboteurs(Division division) {
        if (division.getIsActive() == 1) {
            division.setIsActive(0);
            division.setDaysLeft(division.getTotalDays() - division.getDaysLeft());
            division.setTotalDays(division.getTotalDays());
            new DivisionRepository().update(division);
            // The outbound line is deleted before the return line is added, so the map shows one
            // line for the division.
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(division.getId(), MilitaryActionType.SABOTEUR);
            GameEngineController.getInstance().getMapController()
                    .addMovement(createMilitaryAction(division, MilitaryActionType.SABOTEUR_RETURN));
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }
    }

    /**
     * Builds the display record for a division. The name comes from the string resources for a
     * live country or from the stored name of an annexed country. It returns null when the target
     * is neither, and getActions drops such results.
     */
    private MilitaryAction createMilitaryAction(Division division, MilitaryActionType type) {
        Country country = GameEngineController.getInstance().getCountriesController()
                .getCountryById(division.getTargetCountryId());

        AnnexedCountry annexedCountry = GameEngineController.getInstance()
                .getAnnexationController()
                .getAnnexedCountryById(division.getTargetCountryId());

        if (country == null && annexedCountry == null) {
            return null;
        }

        MilitaryAction militaryAction = new MilitaryAction();
        militaryAction.setType(type);
        militaryAction.setCountryName((country != null) ? ResByName.stringById(country.getId()) : annexedCountry.getName());
        militaryAction.setCountryId(division.getTargetCountryId());
        militaryAction.setFinishDate(CalendarController.getInstance().getFormatTime(division.getDaysLeft()));
        // The unique id is the division id, which is how getDivision and cancelMilitaryAction find
        // the division behind an action.
        militaryAction.setUniqueId(division.getId());
        militaryAction.setDaysLeft(division.getDaysLeft());
        militaryAction.setTotalDays(division.getTotalDays());

        return militaryAction;
    }

    /**
     * Every division whose id matches the action is returned, through returnSaboteurs.
     */
    public void cancelMilitaryAction(MilitaryAction action) {
        for (int i = saboteurDivisions.size() - 1; i >= 0; i--) {
            if (saboteurDivisions.get(i).getId() == action.getUniqueId()) {
                returnSaboteurs(saboteurDivisions.get(i));
            }
        }
    }


    /**
     * Recalls every division aimed at the country; those already inactive are skipped inside
     * returnSaboteurs.
     */
    public void cancelSaboteursCampaigns(int targetCountryId) {
        for (int i = saboteurDivisions.size() - 1; i >= 0; i--) {
            if (saboteurDivisions.get(i).getTargetCountryId() == targetCountryId) {
                returnSaboteurs(saboteurDivisions.get(i));
            }
        }
    }

    /**
     * True means the mission succeeded. A roll below 250 succeeds, or below 300 once the sabotage
     * research is finished. False covers a null division, a missing target, fewer than one
     * saboteur, and a failed roll. Only a failed roll applies the penalties below and sends the
     * division home.
     */
    public boolean checkMissionSuccess(final Division division) {
        if (division == null) {
            return false;
        }
        KievanLog.main("SaboteurController -> checking mission success...");

        Country targetCountry = GameEngineController.getInstance().getCountriesController()
                .getCountryById(division.getTargetCountryId());

        // The amount is stored as a string and parsed on each use. An empty division fails here
        // with no penalty and no state change.
        if (targetCountry == null || new BigDecimal(division.getAmount()).compareTo(BigDecimal.ONE) < 0) {
            return false;
        }

        int chanceSuccess = (BigResearchController.getInstance()
                .isFinish(BigResearchType.MILITARY_FIVE_SABOTAGE_SUCCESS)) ? 300 : 250;

        int missionSuccess = RandomHelper.randomBetween(0, 1000);

        if (missionSuccess >= chanceSuccess) {
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(division.getId(), MilitaryActionType.SABOTEUR);
            PlayerCountry playerCountry = PlayerCountry.getInstance();

            Message message = new SaboteursFailedMessage();
            message.category = MessageCategory.ACTION;
            message.type = MessageType.SABOTEURS_FAILED;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = targetCountry.getId();
            message.countryName = targetCountry.getName();
            message.decision = DecisionType.NONE;

            // At war, every sent saboteur is recorded as dead and removed from the population. The
            // message cost of -1 marks that no gold was paid.
            if (InvasionController.getInstance().isPlayerInWarWithCountry(targetCountry.getId())) {
                // at war the whole division is lost
                message.dead = new BigInteger(division.getAmount());
                message.cost = new BigDecimal(-1);

                playerCountry.decResourcesByType(PopulationSegmentType.SABOTEURS, new BigDecimal(division.getAmount()));

                // set zero only after message creation
                division.setAmount("0");

            } else {
                // relationship with the target drops
                targetCountry.setRelationship(targetCountry.getRelationship() * 0.95);

                // Between one and all sent saboteurs die, rounded to whole men; e.g. 40 sent and
                // 17 dead leaves 23 saved. The gold below is charged on all 40 sent (400 gold),
                // not on the dead.
                BigDecimal deadSaboteurs = RandomHelper.randomBetween(BigDecimal.ONE, new BigDecimal(division.getAmount()))
                        .setScale(0, RoundingMode.HALF_UP);

                // toBigInteger drops any fraction, so saved plus dead equals the sent amount for
                // whole-number amounts.
                BigInteger savedSaboteurs = new BigDecimal(division.getAmount()).subtract(deadSaboteurs).toBigInteger();

                KievanLog.main("SaboteurController -> Saboteurs failed, dead = " + deadSaboteurs);

                // gold paid to the target: 10 per sent saboteur
                BigDecimal cost = new BigDecimal(division.getAmount()).multiply(BigDecimal.valueOf(10));

                // The gold moves from the player to the target, so the two balances change by the
                // same amount.
                playerCountry.decResourcesByType(OtherResourceType.GOLD, cost);
                targetCountry.addResourcesByType(OtherResourceType.GOLD, cost);
                playerCountry.decResourcesByType(PopulationSegmentType.SABOTEURS, deadSaboteurs);

                division.setAmount(String.valueOf(savedSaboteurs));

                message.dead = deadSaboteurs.toBigInteger();
                message.saved = savedSaboteurs;
                message.cost = cost;

                // Only survivors get a return line; it runs for the full totalDays. With no
                // survivors, the division stays in the list with amount 0 until dayChangedEvent
                // removes it.
                if (savedSaboteurs.compareTo(BigInteger.ZERO) > 0) {
                    division.setDaysLeft(division.getTotalDays());
                    GameEngineController.getInstance().getMapController().addMovement(
                            createMilitaryAction(division, MilitaryActionType.SABOTEUR_RETURN)
                    );
                }
            }

            // Both failure branches leave the division inactive with the full trip length left,
            // which dayChangedEvent then counts down as the return.
            division.setIsActive(0);
            division.setDaysLeft(division.getTotalDays());

            GameEngineController.getInstance().getMessagesController().addMessage(message);
            // The target is saved because the relationship or gold changed above.
            new CountryRepository().update(targetCountry);
            new DivisionRepository().update(division);
            UpdatesListener.update(MilitaryActionsUpdated.class);

            // False tells dayChangedEvent not to call endZeroDay for this division.
            return false;
        } else {
            return true;
        }
    }


    @Override
    public synchronized void dayChangedEvent(Date date) {
        for (int i = saboteurDivisions.size() - 1; i >= 0; i--) {
            Division division = saboteurDivisions.get(i);
            Country country = GameEngineController.getInstance().getCountriesController().getCountryById(division.getTargetCountryId());

            boolean cancelUpdate = false;

            // If the target country disappears mid-trip, the division turns back. Both daysLeft
            // and totalDays become the days already spent: with total 10 and 4 left, both become
            // 6. continue skips this day's counters.
            if (country == null && division.getIsActive() == 1) {
                GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.SABOTEUR);
                division.setIsActive(0);
                int daysLeft = division.getDaysLeft();
                division.setDaysLeft(division.getTotalDays() - daysLeft);
                division.setTotalDays(division.getTotalDays() - daysLeft);
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.SABOTEUR_RETURN));
                continue;
            }

            // A check runs on the arrival day (one day or less left) or when the periodic check
            // counter reaches exactly zero.
            if (division.getIsActive() == 1 && (division.getDaysLeft() <= 1 || (division.getDaysLeftToCheck() == 0))) {

                if (checkMissionSuccess(division)) {
                    endZeroDay(division);
                }

                // Once resolved, the timer is not decremented on the same tick, so the return trip
                // set by the resolution starts at its full length.
                if (division.getIsActive() == 0 || division.getDaysLeft() <= 1) {
                    /* skip daysDec() once the mission has been resolved */
                    cancelUpdate = true;
                }
            }

            // One timer serves both directions; the line updated depends on whether the division
            // is still outbound.
            if (division.getDaysLeft() > 0 && !cancelUpdate) {
                division.daysDec();

                if (division.getIsActive() == 1) {
                    GameEngineController.getInstance().getMapController().updateMovement(division.getId(), MilitaryActionType.SABOTEUR, division.getDaysLeft());
                } else {
                    GameEngineController.getInstance().getMapController().updateMovement(division.getId(), MilitaryActionType.SABOTEUR_RETURN, division.getDaysLeft());
                }
            }

            // The countries screen is refreshed on the tick the cooldown reaches zero, so it shows
            // the change at once.
            if (division.getDaysCooldown() == 1) {
                division.daysCooldownDec();
                UpdatesListener.updateFrag(CountriesActivity.class);
            } else if (division.getDaysCooldown() > 0) {
                division.daysCooldownDec();
            }

            // The counter stops at -1, so the == 0 test above matches on only one tick after each
            // value it is given.
            if (division.getDaysLeftToCheck() >= 0) {
                division.daysLeftToCheckDec();
            }

            // A finished return zeroes the amount. getWorkingSaboteurs sums amounts, so the
            // survivors count as available again. The deletedMovementLine flag makes the line
            // delete run once.
            if (division.getIsActive() == 0 && division.getDaysLeft() <= 0) {
                if (new BigDecimal(division.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                    division.setAmount("0");
                    GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext().getString(R.string.news_saboteurs_are_back), Constants.NEWS_PRIORITY_SABOTEURS_RETURNED);
                    UpdatesListener.update(MilitaryActionsUpdated.class);
                }
                if (!division.isDeletedMovementLine()) {
                    GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.SABOTEUR_RETURN);
                    division.setDeletedMovementLine(true);
                }
            }

            // Removal waits for the cooldown to end, so getCooldownTime can still report it for
            // the target country.
            if (division.getIsActive() == 0 && division.getDaysCooldown() <= 0 && new BigDecimal(division.getAmount()).compareTo(BigDecimal.ZERO) <= 0) {
                repository.delete(division.getId());
                saboteurDivisions.remove(division);
            }
        }
    }

    /**
     * Applies a successful mission. With the target gone, the division turns back as in
     * dayChangedEvent. Otherwise the first shuffled defending unit type with a positive count
     * loses between one and amount / saboteurs-needed-per-unit units, at least one and no more
     * than it has. The division then returns over its full trip length.
     */
    public void endZeroDay(Division division) {
        if (division == null) {
            return;
        }
        KievanLog.main("SaboteurController -> Saboteurs succeed");

        GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), MilitaryActionType.SABOTEUR);

        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        Country country = countriesController.getCountryById(division.getTargetCountryId());

        if (country == null) {
            division.setIsActive(0);
            int daysLeft = division.getDaysLeft();
            division.setDaysLeft(division.getTotalDays() - daysLeft);
            division.setTotalDays(division.getTotalDays() - daysLeft);

        } else {
            // Refreshes the country's army first, so the defending units read below are current.
            countriesController.updateCountryArmy(country);

            // Stays 1 if no unit has a positive amount, and the success message then reports one
            // unit of the last type visited.
            BigDecimal destroyed = BigDecimal.ONE;

            final List<ArmyUnit> saboteurTargetUnits = GameEngineController.getInstance()
                    .getInvasionController()
                    .getDefendingArmyForCountry(country.getId());

            Collections.shuffle(saboteurTargetUnits);

            for (ArmyUnit target : saboteurTargetUnits) {
                division.setArmyUnitType(target.getType());

                BigDecimal currentArmyCount = new BigDecimal(target.getAmount());

                if (currentArmyCount.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                // Despite its name, this holds the division's saboteur count.
                BigDecimal targetUnitDayLimitPerSaboteur = new BigDecimal(division.getAmount());

                // Example: 50 saboteurs and 20 needed per unit gives 2.5, rounded half-even to 2,
                // so 1 or 2 units are destroyed.
                BigDecimal availableSaboteurSquadsLimit = targetUnitDayLimitPerSaboteur
                        .divide(
                                BigDecimal.valueOf(ArmyUnitFactory.getSabouterForDestroy(division.getArmyUnitType())),
                                0,
                                RoundingMode.HALF_EVEN
                        )
                        .max(BigDecimal.ONE);

                destroyed = RandomHelper.randomBetween(BigDecimal.ONE, availableSaboteurSquadsLimit);

                if (destroyed.compareTo(currentArmyCount) > 0) {
                    destroyed = new BigDecimal(currentArmyCount.toString());
                }

                country.decArmyUnitByType(division.getArmyUnitType(), destroyed);
                break;
            }

            InvasionController.getInstance().updateCountryArmy(country);

            GameEngineController.getInstance().getMessagesController().addMessage(
                    new SaboteursSucceedMessage(country, destroyed, division.getArmyUnitType())
            );

            division.setIsActive(0);
            division.setDaysLeft(division.getTotalDays());

            // Each success advances the sabotage mission by one.
            MissionsController.getInstance().checkMissionForCompletion(
                    MissionType.PERFORM_SABOTAGE,
                    MissionType.PERFORM_SABOTAGE.toString(),
                    1);

            GameEngineController.getInstance()
                    .getNewsController()
                    .addNews(GameEngineController.getContext().getString(R.string.news_saboteurs_completed_task), Constants.NEWS_PRIORITY_SABOTAGE_COMPLETE);
        }
        // Runs in both branches, so a return line always follows a success.
        GameEngineController.getInstance().getMapController().addMovement(
                createMilitaryAction(division, MilitaryActionType.SABOTEUR_RETURN)
        );
        new DivisionRepository().update(division);
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Copies the list first, so changes to saboteurDivisions during the loop do not affect it.
     * Returning divisions with saboteurs and active divisions become actions. The reverse restores
     * list order after the backward walk.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        List<Division> divisions = new ArrayList<Division>(saboteurDivisions);

        for (int i = divisions.size() - 1; i >= 0; i--) {
            Division division = divisions.get(i);
            MilitaryAction action = null;

            if (division.getIsActive() == 0 && new BigDecimal(division.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                action = createMilitaryAction(division, MilitaryActionType.SABOTEUR_RETURN);

            } else if (division.getIsActive() == 1) {
                action = createMilitaryAction(division, MilitaryActionType.SABOTEUR);
            }

            if (action != null) {
                actions.add(action);
            }
        }

        Collections.reverse(actions);
        return actions;
    }

    /**
     * Returns the cooldown of the last division in the list that targets the country and has
     * cooldown left, or 0 if none does.
     */
    public int getCooldownTime(int countryId) {
        for (int i = saboteurDivisions.size() - 1; i >= 0; i--) {
            Division division = saboteurDivisions.get(i);
            if (division.getTargetCountryId() == countryId && division.getDaysCooldown() > 0) {
                return division.getDaysCooldown();
            }
        }
        return 0;
    }

    /**
     * Cost is a tenth of the amount at one decimal place, with HALF_UP rounding and a minimum of
     * 1. Finished research first multiplies the amount by 0.8. Examples: 25 costs 2.5, with
     * research 2.0; 5 costs 0.5, which is raised to 1.
     */
    public BigDecimal getCostPerSaboteur(int saboteurAmount) {
        BigDecimal amount = new BigDecimal(String.valueOf(saboteurAmount));

        if (BigResearchController.getInstance()
                .isFinish(BigResearchType.MILITARY_FIVE_SABOTAGE_COSTS)) {
            amount = amount.multiply(new BigDecimal(0.8));
        }

        amount = amount.divide(new BigDecimal("10"), 1, RoundingMode.HALF_UP);
        if (amount.compareTo(BigDecimal.ONE) < 0) {
            amount = BigDecimal.ONE;
        }

        return amount;
    }


    public Division getDivision(MilitaryAction militaryAction) {
        // Only saboteur action types map to a division; other types return null without a lookup.
        if (militaryAction.getType(false) == MilitaryActionType.SABOTEUR || militaryAction.getType(false) == MilitaryActionType.SABOTEUR_RETURN) {
            return getDivisionById(militaryAction.getUniqueId());
        }
        return null;
    }


    public Division getDivisionById(int id) {
        for (int i = saboteurDivisions.size() - 1; i >= 0; i--) {
            if (saboteurDivisions.get(i).getId() == id) {
                return saboteurDivisions.get(i);
            }
        }
        return null;
    }

    /**
     * Available saboteurs are the population segment minus every amount still held by a division,
     * whether outbound or returning.
     */
    public BigDecimal getMaxSaboteurs() {
        return PlayerCountry.getInstance()
                .getSegmentByType(PopulationSegmentType.SABOTEURS)
                .getCount()
                .subtract(getWorkingSaboteurs());
    }


    public int getReportTime(int countryId) {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country != null) {
            // The report time is the player's distance to the country scaled by 1/6. An unknown
            // country gives 0.
            return CountryDistances.getDistancePlayer(country.getId(), 1 / 6.0);
        }
        return 0;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect the controller.
     */
    public List<Division> getSaboteurDivisions() {
        return saboteurDivisions;
    }

    public BigDecimal getWorkingSaboteurs() {
        BigDecimal returnedTroops = BigDecimal.ZERO;

        for (Division division : saboteurDivisions) {
            BigDecimal amount = new BigDecimal(division.getAmount());

            returnedTroops = returnedTroops.add(amount);
        }

        // Division amounts may carry fractions, so the sum is rounded to a whole count.
        return returnedTroops.setScale(0, RoundingMode.HALF_EVEN);
    }


    /**
     * Only the static reference is cleared; holders of the old instance keep its list.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Does nothing if the target country is unknown. Otherwise the division gets the saboteur type
     * and a fresh id before saving, so the repository row, the list entry and the map line share
     * that id.
     */
    public void sendDivision(Division division) {
        // exists check
        Country target = GameEngineController.getInstance().getCountriesController()
                .getCountryById(division.getTargetCountryId());

        if (target == null) {
            return;
        }

        division.setType(DivisionType.SABOTEUR);
        division.setId(SpiesController.generateUniqueId());
        repository.save(division);
        saboteurDivisions.add(division);

        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division, MilitaryActionType.SABOTEUR));
    }
}
