/*
 * Tracks two kinds of allied army: troops the player sends to help another country
 * (playerTakesHelp false, targetCountryId is the helped country) and troops allies send to the
 * player (playerTakesHelp true, allyCountryId is the player and targetCountryId is the sending
 * ally). Each army moves from TRAVELING to STAYING to RETURNING and is then removed.
 * dayChangedEvent drives these stages by counting down daysLeft. Every change is mirrored into the
 * in-memory list, the repository and a MapController movement whose type is picked by
 * getActionType. Battle code applies losses through the decrease methods, and help-query messages
 * move relations by 5 when the player agrees, breaks off or lets a query lapse.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY_BOT;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY_CAME;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY_CAME_BOT;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY_RETURN;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.ALLIED_ARMY_RETURN_BOT;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType.INVASION_BOT;

import android.util.Pair;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AlliedArmyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlliedArmyController implements GameControllerObserver {

    /**
     * Lazily created singleton; reset() clears it so the next getInstance() reloads armies from
     * the repository.
     */
    private static AlliedArmyController ourInstance = null;
    /**
     * Live list of all armies in every stage; additions, updates and removals are also written to
     * AlliedArmyRepository so the list and storage stay in step.
     */
    private List<AlliedArmy> alliedArmies;

    /**
     * Movement stages; dayChangedEvent and returnAllAlliedBotArmies compare against the literal
     * values 0, 1 and 2, so these numbers must not change.
     */
    public static final int TRAVELING = 0;
    public static final int STAYING = 1;
    public static final int RETURNING = 2;

    private AlliedArmyController() {
        // The repository may return null, so an empty list is substituted to let every loop run
        // without null checks.
        alliedArmies = new AlliedArmyRepository().listAll();
        if (alliedArmies == null) {
            alliedArmies = new ArrayList<>();
        }
    }

    /**
     * Builds the map entry for an army; for a help army that is already returning it returns null,
     * so getActions leaves such armies off the map.
     */
    private MilitaryAction createMilitaryAction(AlliedArmy army) {
        MilitaryActionType action = getActionType(army.getMovementStage(), army.isPlayerTakesHelp());
        String allyCountryName;
        String timeLeft;
        if (action.equals(ALLIED_ARMY_RETURN_BOT))
            return null;

        allyCountryName = ResByName.stringById(army.getTargetCountryId());
        // A staying army has daysLeft -1 (set by endZeroDay), so a dash is shown instead of a
        // formatted time.
        if (army.getMovementStage() == STAYING) {
            timeLeft = "—";
        } else {
            timeLeft = CalendarController.getInstance().getFormatTime(army.getDaysLeft());
        }

        MilitaryAction militaryAction = new MilitaryAction();
        militaryAction.setType(action);
        militaryAction.setCountryName(allyCountryName);
        militaryAction.setCountryId(army.getTargetCountryId());
        militaryAction.setFinishDate(timeLeft);
        // The army id doubles as the movement id, which is how updateMovement and deleteMovement
        // find this entry later.
        militaryAction.setUniqueId(army.getAlliedArmyId());
        militaryAction.setDaysLeft(army.getDaysLeft());
        militaryAction.setTotalDays(army.getTotalDays());
        return militaryAction;
    }

    /**
     * Draws random ids in 1..1000 via RandomHelper and retries until no army in the list holds the
     * same id.
     */
    private int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));

        return id;
    }

    /**
     * Maps a stage and direction to a movement type, using the _BOT variant for armies that come
     * to the player; an unknown stage falls back to the traveling type.
     */
    private MilitaryActionType getActionType(int stage, boolean player) {
        switch (stage) {
            case TRAVELING:
                return (player) ? ALLIED_ARMY_BOT : ALLIED_ARMY;
            case STAYING:
                return (player) ? ALLIED_ARMY_CAME_BOT : ALLIED_ARMY_CAME;
            case RETURNING:
                return (player) ? ALLIED_ARMY_RETURN_BOT : ALLIED_ARMY_RETURN;
            default:
                return (player) ? ALLIED_ARMY_BOT : ALLIED_ARMY;
        }
    }

    /**
     * Converts a player-side type into the _BOT variant when the player takes help; any type other
     * than CAME or RETURN becomes ALLIED_ARMY_BOT in that case, otherwise the type is returned
     * unchanged.
     */
    private MilitaryActionType getActionType(MilitaryActionType type, boolean player) {
        switch (type) {
            case ALLIED_ARMY_CAME:
                return (player) ? ALLIED_ARMY_CAME_BOT : type;
            case ALLIED_ARMY_RETURN:
                return (player) ? ALLIED_ARMY_RETURN_BOT : type;
            default:
                return (player) ? ALLIED_ARMY_BOT : type;
        }
    }

    /**
     * Adds getSentUnitsByType over every unit type, so for the player's id it counts the player's
     * troops abroad, and for any other id it counts that ally's troops sent to the player.
     */
    private long getAlliedArmyCount(int countryId) {
        long count = 0;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            count += getSentUnitsByType(type, countryId).longValue();
        }
        return count;
    }

    /**
     * Keeps allies that exist, pass both time and army-size checks, and have no help army already
     * traveling or staying; returning armies do not block a new call.
     */
    private List<Integer> getCountriesAvailableToCallToArms(int playerDefencesMaxDays) {
        List<Integer> allies = DiplomacyController.getInstance().getAllAlliedCountries();
        List<Integer> countriesId = new ArrayList<>();

        for (Integer countryId : allies) {
            Country country = CountriesController.getInstance().getCountryById(countryId);
            // The first argument is handed to the two-argument isArmyHaveEnoughTime, which looks
            // it up with getInvasionById.
            if (country == null
                    || !isArmyHaveEnoughTime(playerDefencesMaxDays, countryId)
                    || !isCountryHaveEnoughArmy(countryId)
                    || getAlliedArmyFromCountry(countryId, TRAVELING) != null
                    || getAlliedArmyFromCountry(countryId, STAYING) != null) {
                continue;
            }
            countriesId.add(countryId);
        }
        return countriesId;
    }

    public static AlliedArmyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AlliedArmyController();
        }
        return ourInstance;
    }

    /**
     * Linear scan over the list; used only by generateUniqueId.
     */
    private boolean idNotUnique(int id) {
        for (int i = alliedArmies.size() - 1; i >= 0; i--) {
            if (id == alliedArmies.get(i).getAlliedArmyId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any help query from the country is neither obsolete nor agreed; sendAlliedArmy uses
     * it to decide whether sending troops answers an open request.
     */
    private boolean isThereActiveHelpQuery(int countryId) {
        boolean activeQuery = false;
        List<Message> messageList = MessagesController.getInstance().getAllyHelpQueryMessages();
        for (Message message : messageList) {
            if (message.countryId == countryId && !message.obsolete
                    && message.decision != DecisionType.AGREED) {
                activeQuery = true;
            }
        }
        return activeQuery;
    }

    /**
     * True if any help query from the country was agreed, obsolete or not; cancelMilitaryAction
     * uses it to punish withdrawing promised help.
     */
    private boolean isThereAgreedHelpQuery(int countryId) {
        boolean agreed = false;
        List<Message> messageList = MessagesController.getInstance().getAllyHelpQueryMessages();
        for (Message message : messageList) {
            if (message.countryId == countryId && message.decision == DecisionType.AGREED) {
                agreed = true;
            }
        }
        return agreed;
    }

    /**
     * Removes from the list and deletes the stored row; the map movement is removed separately by
     * the callers.
     */
    private void removeAlliedArmy(AlliedArmy alliedArmy) {
        alliedArmies.remove(alliedArmy);
        new AlliedArmyRepository().deleteInTransaction(alliedArmy);
    }

    private void updateInterface() {
        UpdatesListener.update(MilitaryActionsUpdated.class);
        UpdatesListener.update(RelationsUpdated.class);
    }

    /**
     * Sets the decision on every help-query message from the country, stores each one, and pushes
     * it to the current screen if that screen implements MessagesUpdated.
     */
    private void updateQueryMessage(int countryId, DecisionType disagreed) {
        List<Message> messageList = MessagesController.getInstance().getAllyHelpQueryMessages();
        for (Message message : messageList) {
            if (message.countryId == countryId) {
                message.decision = disagreed;
                new MessagesRepository().update(message);
                if (GameEngineController.getContext() instanceof MessagesUpdated) {
                    ((MessagesUpdated) GameEngineController.getContext()).messageUpdated(message);
                }
            }
        }
    }

    /**
     * Asks an ally to send part of its army to the player; the country must exist, as it is used
     * without a null check.
     */
    public void callToArms(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);

        Map<ArmyUnitType, BigInteger> alliedUnits = new HashMap<>();

        // Ships and other sea units are requested only if both the ally and the player have sea
        // access; otherwise only the land types are put into the map.
        ArmyUnitType[] units = country.isSeaAccess() && PlayerCountry.getInstance().isSeaAccess()
                ? ArmyUnitType.values() : ArmyUnitType.land();

        for (ArmyUnitType unit: units) {
            // Each unit type gets its own random share between 0.3 and 0.8 of the units not
            // committed to invasions, truncated to a whole number. Example: 25 archers at rate 0.5
            // give 12.
            BigDecimal rate = new BigDecimal(RandomHelper.randomBetween(0.3, 0.8));
            BigDecimal rendered = new BigDecimal(country.getArmyByTypeWithoutInv(unit).multiply(rate).toBigInteger());

            // Any type the ally has at all contributes at least one unit. Example: 1 warship at
            // rate 0.3 truncates to 0, then is raised to 1.
            if (rendered.compareTo(BigDecimal.ONE) < 0 && country.getArmyByTypeWithoutInv(unit).compareTo(BigDecimal.ZERO) > 0) {
                rendered = BigDecimal.ONE;
            }
            alliedUnits.put(unit, rendered.toBigInteger());
        }
        int days = CountriesController.getInstance().getMilitaryTravelingDays(country.getId());
        // The player's id is passed as the sender and the ally as the target, with takesPartInWar
        // true, which marks the army as help coming to the player.
        sendAlliedArmy(alliedUnits, PlayerCountry.getInstance().getId(), countryId, days, true);

        // Hands the ally to InvasionController.updateCountryArmy after the army is registered.
        InvasionController.getInstance().updateCountryArmy(country);
    }

    /**
     * Calls every eligible ally independently; each one gets its own random share and travel time.
     */
    public void callToArmsAllAllies(int playerDefencesMaxDays) {
        List<Integer> allies = getCountriesAvailableToCallToArms(playerDefencesMaxDays);

        for (Integer countryId : allies) {
            callToArms(countryId);
        }
    }

    /**
     * Ends all military activity involving a country: removes map entries of bot invasions on it,
     * then sends home every allied army targeting it.
     */
    public void cancelAllActionsWithCountry(int countryId, boolean makeBattle) {
        List<Invasion> invasions = InvasionController.getInstance().getInvasionsOnCountry(countryId);
        for (int i = 0; i < invasions.size(); i++) {
            MapController.getInstance().deleteMovement(invasions.get(i).getInvasionId(), INVASION_BOT);
        }

        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);
            // Matches armies of both directions, since targetCountryId is the helped country for
            // player armies and the sender for help armies.
            if (alliedArmy.getTargetCountryId() != countryId) {
                continue;
            }
            // Armies that are already returning are left unchanged by cancelMilitaryAction but are
            // still removed below when makeBattle is set.
            cancelMilitaryAction(alliedArmy);
            if (makeBattle) {
                endZeroDayReturn(alliedArmy);
                // endZeroDayReturn removes the army from alliedArmies, so the index steps back to
                // avoid skipping the next army.
                i--;
            }
        }
    }

    public void cancelMilitaryAction(int alliedArmyId) {
        cancelMilitaryAction(getAlliedArmyById(alliedArmyId));
    }

    /**
     * Turns a traveling or staying army around; an army that is already returning is left as it
     * is.
     */
    public void cancelMilitaryAction(AlliedArmy alliedArmy) {
        if (alliedArmy.getMovementStage() == RETURNING) {
            return;
        }
        MilitaryActionType type;
        if (alliedArmy.getMovementStage() == STAYING) {
            type = getActionType(ALLIED_ARMY_CAME, alliedArmy.isPlayerTakesHelp());
        } else {
            type = getActionType(ALLIED_ARMY, alliedArmy.isPlayerTakesHelp());
        }
        // A staying army walks the full route back; a traveling one goes back only as far as it
        // came. Example: totalDays 10 with 4 days left gives a return of 6 days.
        alliedArmy.setDaysLeft(alliedArmy.getMovementStage() == STAYING ?
                alliedArmy.getTotalDays() : alliedArmy.getTotalDays() - alliedArmy.getDaysLeft());

        alliedArmy.setMovementStage(RETURNING);
        new AlliedArmyRepository().update(alliedArmy);

        // Only when the player withdraws troops it agreed to send: relations with the helped
        // country drop by 5 and the query is marked disagreed.
        if (!alliedArmy.isPlayerTakesHelp() && isThereAgreedHelpQuery(alliedArmy.getTargetCountryId())) {
            Country country = CountriesController.getInstance().getCountryById(alliedArmy.getTargetCountryId());

            country.setRelationship(country.getRelationship() - 5);

            updateQueryMessage(alliedArmy.getTargetCountryId(), DecisionType.DISAGREED);
        }

        // The old movement is found by its previous type, so the type must be computed before the
        // stage changes to RETURNING.
        GameEngineController.getInstance().getMapController().deleteMovement(alliedArmy.getAlliedArmyId(), type);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(alliedArmy));

        UpdatesListener.update(MilitaryActionsUpdated.class);
        updateInterface();
    }

    /**
     * Run after the defence picture changes: once no player defence remains or the allies add no
     * strength, help armies are sent home; then remaining traveling helpers that can no longer
     * arrive in time are recalled.
     */
    public void checkInvasionsAndReturnAllies() {
        // With armyListNeeded true the target filter in getSentArmies is skipped, so this sums
        // every non-returning help army.
        List<ArmyUnit> units = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(PlayerCountry.getInstance().getId(), true, false);

        CountryPotentialCalculator calculator = new CountryPotentialCalculator();

        BigDecimal militaryAlliesDefense = new BigDecimal(calculator.getMilitaryPotential(units, 1001, false, null, true));

        boolean hasActiveWars = InvasionController.getInstance().getPlayersDefences().size() != 0;

        // returnAllAlliedBotArmies runs only when the first part holds, and the message is posted
        // only if at least one army was actually sent back.
        if ((!hasActiveWars || militaryAlliesDefense.compareTo(BigDecimal.ZERO) == 0) && returnAllAlliedBotArmies()) {
            Message message = new InfoMessage();
            message.category = MessageCategory.MILITARY;
            message.type = MessageType.ALLIED_ARMIES_DONE;
            message.countryId = 61;
            message.countryName = "title_allies";
            message.resType = InfoMessageType.ALLIES_DONE_DUTY.toString();

            GameEngineController.getInstance().getMessagesController().addMessage(message);
        }

        // Any army recalled in the block above is already returning and is not picked up here.
        List<AlliedArmy> alliedArmies = getAllAlliedArmyTravelingToPlayer();

        for (AlliedArmy alliedArmy : alliedArmies) {
            // Uses the one-argument check: the ally's travel days must be shorter than the longest
            // remaining player defence.
            if (!isArmyHaveEnoughTime(alliedArmy.getTargetCountryId())) {
                cancelMilitaryAction(alliedArmy);
            }
        }
    }

    /**
     * Daily tick: counts down moving armies, handles arrivals and returns, then expires help
     * queries the player can no longer answer in time.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);

            boolean needUpdate = false;
            // Staying armies hold -1 and are skipped, so only traveling and returning armies count
            // down and update their map progress.
            if (alliedArmy.getDaysLeft() > 0) {
                alliedArmy.decDays();
                needUpdate = true;

                if (alliedArmy.getMovementStage() == TRAVELING) {
                    GameEngineController.getInstance().getMapController().updateMovement(alliedArmy.getAlliedArmyId(),
                            getActionType(ALLIED_ARMY, alliedArmy.isPlayerTakesHelp()), alliedArmy.getDaysLeft());
                } else if (alliedArmy.getMovementStage() == RETURNING) {
                    GameEngineController.getInstance().getMapController().updateMovement(alliedArmy.getAlliedArmyId(),
                            getActionType(ALLIED_ARMY_RETURN, alliedArmy.isPlayerTakesHelp()), alliedArmy.getDaysLeft());
                }
            }

            // An army that reaches 0 days arrives at its target (stage 0) or is removed after
            // getting home (stage 2).
            if (alliedArmy.getDaysLeft() == 0) {
                if (alliedArmy.getMovementStage() == 0) {
                    endZeroDay(alliedArmy);
                } else if (alliedArmy.getMovementStage() == 2) {
                    endZeroDayReturn(alliedArmy);
                    // The returned army was removed from alliedArmies, so the index steps back to
                    // reach the army that moved into this slot.
                    i--;
                }
            }
            // An army removed on this tick is still queued for the database update.
            if (needUpdate) {
                GameEngineController.addUpdateToDB(alliedArmy);
            }
        }
        List<Message> messageList = MessagesController.getInstance().getAllyHelpQueryMessages();

        for (Message message : messageList) {
            // A query lapses once the player cannot reach the sender before its invasion ends;
            // ignoring it costs 5 relation points, while answered queries only become obsolete.
            if (!message.obsolete && !isPlayerHaveEnoughTime(message.countryId, message.invasionId)) {
                if (message.decision == DecisionType.NONE) {
                    Country country = CountriesController.getInstance().getCountryById(message.countryId);
                    country.setRelationship(country.getRelationship() - 5);
                    message.decision = DecisionType.DISAGREED;
                }

                message.obsolete = true;
                GameEngineController.addUpdateToDB(message);
                if (GameEngineController.getContext() instanceof MessagesUpdated) {
                    ((MessagesUpdated) GameEngineController.getContext()).messageUpdated(message);
                }
            }
        }
    }

    /**
     * Applies battle losses to every non-returning help army. alliedArmyDeadUnits gives a loss
     * fraction per type and must hold every type; results go into the two output collections.
     */
    public void decreaseAlliedArmies(HashMap<ArmyUnitType, BigInteger> alliedArmyDead,
                                     HashMap<ArmyUnitType, BigDecimal> alliedArmyDeadUnits,
                                     List<HashMap<ArmyUnitType, BigInteger>> alliedArmyUnitsDead) {
        List<AlliedArmy> alliedArmies = getSentArmies(-1, true);
        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);

            Country country = CountriesController.getInstance().getCountryById(alliedArmy.getTargetCountryId());

            HashMap<ArmyUnitType, BigInteger> alliedArmyUnitsDeadByCountry = new HashMap<>();

            // An army whose country no longer exists is removed without adding an entry to
            // alliedArmyUnitsDead.
            if (country == null) {
                removeDestroyedArmy(alliedArmy);
                continue;
            }
            boolean destroyed = true;
            for (ArmyUnitType type: ArmyUnitType.values()) {
                BigDecimal amountByType = new BigDecimal(alliedArmy.getAmountByType(type));

                // HALF_DOWN rounding: 7 units at fraction 0.5 give 3.5, so 3 die.
                BigDecimal toSubtract = amountByType.multiply(alliedArmyDeadUnits.get(type)).setScale(0, RoundingMode.HALF_DOWN);

                // Losses are capped at what the army has; the army counts as destroyed only if
                // every type is wiped out, and types with zero units count as wiped out.
                if (toSubtract.compareTo(amountByType) >= 0) {
                    toSubtract = amountByType;
                } else {
                    destroyed = false;
                }

                alliedArmyUnitsDeadByCountry.put(type, toSubtract.toBigInteger());

                alliedArmy.setAmountByType(type, amountByType.subtract(toSubtract).toBigInteger());
                // Units a country sent are still part of its army, so losses are also subtracted
                // from the sending country.
                country.decArmyUnitByType(type, toSubtract);

                // Accumulates totals per type across all helping countries, adding to whatever the
                // caller already put in the map.
                if (alliedArmyDead.containsKey(type)) {
                    alliedArmyDead.put(type, alliedArmyDead.get(type).add(toSubtract.toBigInteger()));
                } else {
                    alliedArmyDead.put(type, toSubtract.toBigInteger());
                }
            }

            // One map per processed army, in the order returned by getSentArmies.
            alliedArmyUnitsDead.add(alliedArmyUnitsDeadByCountry);

            if (destroyed) {
                removeDestroyedArmy(alliedArmy);
            }

            new CountryRepository().update(country);
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Applies losses to the player's troops helping countryId and returns true if that army is
     * wiped out; false if no such army exists.
     */
    public boolean decreasePlayerAlliedArmy(HashMap<ArmyUnitType, BigInteger> armyDead, int countryId, BigDecimal killValue) {
        AlliedArmy alliedArmy = getAlliedArmyToCountry(countryId, false);

        if (alliedArmy == null) {
            return false;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        boolean lost = true;

        for (ArmyUnitType unit: ArmyUnitType.values()) {
            BigDecimal toSubstract = new BigDecimal(alliedArmy.getAmountByType(unit));

            // Rounding down: 9 units at killValue 0.5 give 4.5, so 4 die.
            BigDecimal dead = toSubstract.multiply(killValue).setScale(0, RoundingMode.DOWN);

            if (dead.compareTo(toSubstract) >= 0) {
                dead = toSubstract;
            } else {
                lost = false;
            }

            alliedArmy.setAmountByType(unit, toSubstract.subtract(dead).toBigInteger());
            // The player's sent troops are still counted in its own army, so the losses are also
            // subtracted from PlayerCountry.
            playerCountry.decArmyUnitByType(unit, dead);

            // Overwrites rather than adds, so the map holds this army's losses only.
            armyDead.put(unit, dead.toBigInteger());
        }
        if (lost) {
            removeDestroyedArmy(alliedArmy);
        }
        new PlayerCountryRepository().update(playerCountry);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        return lost;
    }

    public void endZeroDay(int alliedArmyId) {
        endZeroDay(getAlliedArmyById(alliedArmyId));
    }

    /**
     * Arrival: daysLeft becomes -1 so dayChangedEvent neither counts down nor handles this army
     * again until it is cancelled.
     */
    public void endZeroDay(AlliedArmy alliedArmy) {
        alliedArmy.setMovementStage(STAYING);
        alliedArmy.setDaysLeft(-1);

        new AlliedArmyRepository().update(alliedArmy);

        // The traveling movement is replaced by a staying one created after the stage change.
        GameEngineController.getInstance().getMapController().deleteMovement(alliedArmy.getAlliedArmyId(),
                getActionType(ALLIED_ARMY, alliedArmy.isPlayerTakesHelp()));
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(alliedArmy));
        updateInterface();
        if (alliedArmy.isPlayerTakesHelp()) {
            NewsController.getInstance().addNews(GameEngineController.getString(R.string.diplomacy_allied_army_arrived_and_preparing_for_battle), Constants.NEWS_PRIORITY_ALIED_COMES);
        }
    }

    public void endZeroDayReturn(int alliedArmyId) {
        endZeroDayReturn(getAlliedArmyById(alliedArmyId));
    }

    /**
     * Final removal after the trip home; it also removes the army from alliedArmies, which callers
     * looping by index must allow for.
     */
    public void endZeroDayReturn(AlliedArmy alliedArmy) {
        removeAlliedArmy(alliedArmy);

        MapController.getInstance().deleteMovement(alliedArmy.getAlliedArmyId(),
                getActionType(ALLIED_ARMY_RETURN, alliedArmy.isPlayerTakesHelp()));
        updateInterface();
    }

    /**
     * Walks the list from the end, so the most recently added armies come first; returning help
     * armies are skipped because createMilitaryAction gives null for them.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> list = new ArrayList<>();
        for (int i = alliedArmies.size() - 1; i >= 0; i--) {
            MilitaryAction action = createMilitaryAction(alliedArmies.get(i));
            if (action != null) {
                list.add(action);
            }
        }
        return list;
    }

    /**
     * Help armies record the player as allyCountryId, which is what selects armies heading to the
     * player here.
     */
    public List<AlliedArmy> getAllAlliedArmyTravelingToPlayer() {
        List<AlliedArmy> alliedArmyTravelingToPlayer = new ArrayList<>();
        for (int i = 0; i < alliedArmies.size(); i++) {
            if (alliedArmies.get(i).getAllyCountryId() == PlayerCountry.getInstance().getId()
                    && alliedArmies.get(i).getMovementStage() == TRAVELING
                    && alliedArmies.get(i).isPlayerTakesHelp()) {
                alliedArmyTravelingToPlayer.add(alliedArmies.get(i));
            }
        }
        return alliedArmyTravelingToPlayer;
    }

    /**
     * Returns the live list, so changes by callers affect this controller.
     */
    public List<AlliedArmy> getAlliedArmies() {
        return alliedArmies;
    }

    public AlliedArmy getAlliedArmyById(int alliedArmyId) {
        for (int i = 0; i < alliedArmies.size(); i++) {
            if (alliedArmies.get(i).getAlliedArmyId() == alliedArmyId) {
                return alliedArmies.get(i);
            }
        }
        return null;
    }

    /**
     * Finds a help army sent by the ally countryId in the given stage; returns the first match or
     * null.
     */
    public AlliedArmy getAlliedArmyFromCountry(int countryId, int travelStage) {
        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);
            if (alliedArmy.isPlayerTakesHelp()
                    && alliedArmy.getTargetCountryId() == countryId
                    && alliedArmy.getMovementStage() == travelStage) {
                return alliedArmy;
            }
        }
        return null;
    }

    /**
     * Finds the player's army sent to countryId; needReturning true also accepts an army already
     * heading home. Returns the first match or null.
     */
    public AlliedArmy getAlliedArmyToCountry(int countryId, boolean needReturning) {
        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);
            if (!alliedArmy.isPlayerTakesHelp()
                    && alliedArmy.getTargetCountryId() == countryId
                    && (needReturning || alliedArmy.getMovementStage() != RETURNING)) {
                return alliedArmy;
            }
        }
        return null;
    }

    /**
     * Builds unit entries carrying the summed allied amounts: with armyListNeeded false, the
     * player's troops at myPlayerDefence using the player's units as templates; with true, all
     * help armies using the first army's sender country as templates.
     */
    public List<ArmyUnit> getAlliedArmyUnitsToCountry(int myPlayerDefence, boolean armyListNeeded, boolean justArrived) {
        List<ArmyUnit> emptyArmyUnitList = new ArrayList<>();
        List<AlliedArmy> alliedArmyList = getSentArmies(myPlayerDefence, armyListNeeded);

        if (alliedArmyList.size() == 0) {
            return emptyArmyUnitList;
        }

        boolean hasStaying = false;
        for (AlliedArmy alliedArmy : alliedArmyList) {
            if (alliedArmy.getMovementStage() == STAYING) {
                hasStaying = true;
                break;
            }
        }

        boolean hasTraveling = false;
        for (AlliedArmy alliedArmy : alliedArmyList) {
            if (alliedArmy.getMovementStage() == TRAVELING) {
                hasTraveling = true;
                break;
            }
        }

        // Returns empty when nothing has arrived and, in addition, nothing is on the way or only
        // arrived troops are wanted.
        if (!hasStaying && (!hasTraveling || justArrived)) {
            return emptyArmyUnitList;
        }

        List<ArmyUnit> armyUnitList;

        if (!armyListNeeded) {
            armyUnitList = PlayerCountry.getInstance().getArmyUnits();
        } else {
            int targetCountryId = alliedArmyList.get(0).getTargetCountryId();
            Country country = CountriesController.getInstance().getCountryById(targetCountryId);
            if (country == null) {
                return emptyArmyUnitList;
            }
            armyUnitList = country.getArmyUnits();
        }

        Map<ArmyUnitType, Long> alliesCanFightMap = new HashMap<>();

        // With justArrived only staying armies are summed; otherwise traveling ones count too. At
        // least one army is always counted here, so every type gets a key.
        for (AlliedArmy alliedArmy : alliedArmyList) {

            if (justArrived && alliedArmy.getMovementStage() != STAYING) {
                continue;
            }

            for (ArmyUnitType type : ArmyUnitType.values()) {
                if (alliesCanFightMap.containsKey(type)) {
                    alliesCanFightMap.put(type,
                            alliesCanFightMap.get(type) + alliedArmy.getAmountByType(type).longValue());
                } else {
                    alliesCanFightMap.put(type, alliedArmy.getAmountByType(type).longValue());
                }
            }

        }

        for (ArmyUnit armyUnit : armyUnitList) {
            // Clones the template so the amount can be overwritten without changing the country's
            // own units.
            ArmyUnit alliedUnit = armyUnit.clone();
            alliedUnit.setAmount(String.valueOf(alliesCanFightMap.get(armyUnit.getType())));
            emptyArmyUnitList.add(alliedUnit);
        }

        return emptyArmyUnitList;
    }

    /**
     * Formats the days until the fight around countryId resolves: if its troops outnumber the
     * largest invasion by that country, the days left of its returning help army; otherwise that
     * invasion's days left.
     */
    public String getArmyReturnDate(int countryId) {
        long ournArmySize = getAlliedArmyCount(countryId);
        List<Invasion> invasions = InvasionController.getInstance().getInvasionsByCountry(countryId);

        Pair<Invasion, Long> biggestInvasion = new Pair<>(null, 0L);
        for (Invasion invasion : invasions) {
            long armySize = 0;
            armySize += invasion.getSwordsmen().longValue();
            armySize += invasion.getSpearmen().longValue();
            armySize += invasion.getArchers().longValue();
            armySize += invasion.getHorsemen().longValue();
            armySize += invasion.getWarships().longValue();
            armySize += invasion.getSiegeWeapon().longValue();
            if (armySize > biggestInvasion.second) {
                biggestInvasion = new Pair<>(invasion, armySize);
            }
        }

        int days;
        if (ournArmySize > biggestInvasion.second) {
            AlliedArmy alliedArmy = getAlliedArmyFromCountry(countryId, RETURNING);
            days = alliedArmy.getDaysLeft();
        } else {
            days = biggestInvasion.first.getDaysLeft();
        }
        return CalendarController.getInstance().getFormatTime(days);
    }

    // Non-returning armies whose help direction matches "other"; the target filter applies only when "other" is false
    public List<AlliedArmy> getSentArmies(int sentTo, boolean other) {
        List<AlliedArmy> alliedArmyList = new ArrayList<>();

        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy alliedArmy = alliedArmies.get(i);

            if (alliedArmy.isPlayerTakesHelp() != other) continue;

            if (alliedArmy.getTargetCountryId() != sentTo && !other) continue;

            if (alliedArmy.getMovementStage() == RETURNING) continue;

            alliedArmyList.add(alliedArmy);
        }
        return alliedArmyList;
    }

    /**
     * For the player's id, sums the player's troops sent abroad; for any other id, sums help
     * armies that country sent to the player. Returning armies are included.
     */
    public BigInteger getSentUnitsByType(ArmyUnitType type, int countryId) {
        BigInteger count = BigInteger.ZERO;
        if (alliedArmies != null) {
            for (int i = alliedArmies.size() - 1; i >= 0; i--) {
                AlliedArmy alliedArmy = alliedArmies.get(i);
                if (countryId == PlayerCountry.getInstance().getId() && !alliedArmy.isPlayerTakesHelp()){
                    count = count.add(alliedArmy.getAmountByType(type));
                }else if (alliedArmy.getTargetCountryId() == countryId && alliedArmy.isPlayerTakesHelp()) {
                    count = count.add(alliedArmy.getAmountByType(type));
                }
            }
        }
        return count;
    }

    /**
     * True only while the player has defences and the longest one outlasts the ally's travel time.
     * Example: defences with 5 and 12 days and travel of 10 give true.
     */
    public boolean isArmyHaveEnoughTime(int countryId) {
        int daysToCall = CountriesController.getInstance().getMilitaryTravelingDays(countryId);

        List<Invasion> playerInvasions = new ArrayList<>(InvasionController.getInstance().getPlayersDefences());

        if (playerInvasions.size() > 0) {
            int playerDaysLeft = playerInvasions.get(0).getDaysLeft();
            for (Invasion invasion : playerInvasions) {
                if (invasion.getDaysLeft() > playerDaysLeft) {
                    playerDaysLeft = invasion.getDaysLeft();
                }
            }
            return playerDaysLeft > daysToCall;
        }
        return false;
    }

    /**
     * Strict comparison: an ally whose travel equals the invasion's remaining days is rejected.
     */
    public boolean isArmyHaveEnoughTime(int invasionId, int countryId) {
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        int days = CountriesController.getInstance().getMilitaryTravelingDays(countryId);
        return invasion != null && days < invasion.getDaysLeft();
    }

    /**
     * The army outside invasions must be at least half the total, rounded half up, and at least 1.
     * Example: a total of 7 needs 4 at home.
     */
    public boolean isCountryHaveEnoughArmy(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        return country.getArmyCountWithoutInv().compareTo(country.getArmyCount().divide(new BigDecimal(2), 0, RoundingMode.HALF_UP)) >= 0
                && country.getArmyCountWithoutInv().compareTo(BigDecimal.ONE) >= 0;
    }

    /**
     * Player travel time uses a coefficient from the player's unit mix, multiplied by 0.8 once the
     * military research is finished.
     */
    public boolean isPlayerHaveEnoughTime(int senderId, int invasionId) {
        Country country = CountriesController.getInstance().getCountryById(senderId);
        if(country == null) {
            return false;
        }

        Map<ArmyUnitType, String> armyUnitMap = new HashMap<>();
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
        for (ArmyUnit armyUnit : armyUnits) {
            armyUnitMap.put(armyUnit.getType(), armyUnit.getAmount());
        }

        double coeff = InvasionController.getInstance().calculateInvasionTravelTimeCoefficient(armyUnitMap);

        double researchCoeff = BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME) ? 0.8 : 1.0;

        int days = CountryDistances.getDistancePlayer(country.getId(), researchCoeff * coeff);

        if (invasionId == -1) {
            // Enough time if any invasion on the sender lasts longer than the player's travel time
            List<Invasion> invasions = InvasionController.getInstance().getInvasionsOnCountry(senderId);
            for (Invasion invasion : invasions) {
                if (invasion.getDaysLeft() > days) {
                    return true;
                }
            }
            return false;
        } else {
            Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
            // A specific invasion must still exist and outlast the player's travel time.
            if (invasion == null || invasion.getDaysLeft() <= days) {
                return false;
            }
        }

        return true;
    }

    public boolean isPossibleCallToArms(int maxDays) {
        return getCountriesAvailableToCallToArms(maxDays).size() > 0;
    }

    /**
     * Removes an army lost in battle and its staying movement from the map.
     */
    public void removeDestroyedArmy(AlliedArmy alliedArmy) {
        removeAlliedArmy(alliedArmy);

        MapController.getInstance().deleteMovement(alliedArmy.getAlliedArmyId(),
                getActionType(ALLIED_ARMY_CAME, alliedArmy.isPlayerTakesHelp()));
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * Sends home every help army that is traveling or staying. cancelMilitaryAction does not
     * remove armies, so the forward loop sees each one once.
     */
    public boolean returnAllAlliedBotArmies() {
        boolean hasReturned = false;

        for (int i = 0; i < alliedArmies.size(); i++) {
            AlliedArmy army = alliedArmies.get(i);

            if (army.isPlayerTakesHelp() && (army.getMovementStage() == 1 || army.getMovementStage() == 0)) {
                cancelMilitaryAction(army);
                hasReturned = true;
            }
        }
        return hasReturned;
    }


    /**
     * Registers a new army at stage 0 with daysLeft equal to totalDays and saves it before any
     * messages, map or mission updates.
     */
    public void sendAlliedArmy(Map<ArmyUnitType, BigInteger> alliedUnits, int fromCountryId,
                                   int toCountryId, int daysToTarget, boolean takesPartInWar) {
        AlliedArmy alliedArmy = new AlliedArmy();
        alliedArmy.setAlliedArmyId(generateUniqueId());
        alliedArmy.setAllyCountryId(fromCountryId);
        alliedArmy.setTargetCountryId(toCountryId);

        alliedArmy.setDaysLeft(daysToTarget);
        alliedArmy.setTotalDays(daysToTarget);
        alliedArmy.setMovementStage(0);

        alliedArmy.setPlayerTakesHelp(takesPartInWar);

        alliedArmy.setAmountByType(ArmyUnitType.SWORDSMAN, alliedUnits.get(ArmyUnitType.SWORDSMAN));
        alliedArmy.setAmountByType(ArmyUnitType.SPEARMAN, alliedUnits.get(ArmyUnitType.SPEARMAN));
        alliedArmy.setAmountByType(ArmyUnitType.ARCHER, alliedUnits.get(ArmyUnitType.ARCHER));
        alliedArmy.setAmountByType(ArmyUnitType.HORSEMAN, alliedUnits.get(ArmyUnitType.HORSEMAN));
        alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, alliedUnits.get(ArmyUnitType.WARSHIP));
        alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, alliedUnits.get(ArmyUnitType.SIEGE_WEAPON));

        alliedArmies.add(alliedArmy);
        new AlliedArmyRepository().save(alliedArmy);

        // When the player sends troops to a country with an open help query, relations rise by 5
        // and the query is marked agreed.
        if (!takesPartInWar && isThereActiveHelpQuery(toCountryId)) {
            Country country = CountriesController.getInstance().getCountryById(toCountryId);

            country.setRelationship(country.getRelationship() + 5);

            updateQueryMessage(toCountryId, DecisionType.AGREED);
        }

        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(alliedArmy));

        // Each sent army adds one step towards the SEND_ALLIED_ARMY mission, including armies
        // called to the player.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.SEND_ALLIED_ARMY,
                MissionType.SEND_ALLIED_ARMY.toString(), 1);

        updateInterface();
    }
}
