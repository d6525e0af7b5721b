/*
 * Tracks every army on the march between countries, bandit camps and the player, moves each one a
 * day at a time and settles its battle when it arrives. dayChangedEvent drives the flow. It hands
 * the player's own invasions, then all others, to resolveInvasionActions, which counts days down,
 * offers parley chances and, on arrival, calls resolveEnemyBattle, resolvePlayersBattle,
 * resolveOnPlayerBattle or resolvePlayerAgainstBanditsBattle; under GL30 it instead queues the
 * invasion id in invasionCount for the 3D battle. The invasions list mirrors InvasionRepository,
 * so every removal from the list also goes through deleteInTransaction, and invasionCount is
 * stored in shared preferences as JSON. Battle losses follow one rule: a side loses 0.4 times the
 * opposing potential divided by its own, capped at the units it has, and an invasion with
 * survivors becomes a return trip whose days restart at its total.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.os.Bundle;
import com.badlogic.gdx.math.MathUtils;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TravellingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapToGson;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.AttackMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SeparatismMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarAlreadyAnnexedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.BaseCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BanditsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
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
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that owns the in-memory list of invasions, the pending war-end dialog state and the
 * set of invasion ids already flagged for the 3D dialog. Obtain it through getInstance; reset
 * drops it so the next call reloads everything from the repositories.
 *
 * Resolves invasions that reach the player and separatism battles. It also keeps the list of
 * active invasions and the war end dialog of the last resolved battle.
 */
public class InvasionController implements GameControllerObserver {

    /**
     * Live list of every army on the move, loaded from InvasionRepository. Resolving one entry can
     * remove it or others from the list, so the daily and cancel loops walk it backwards and
     * recheck the index against the current size before each access.
     */
    public List<Invasion> invasions;
    /**
     * Shared repository for deletes and saves; several methods create a fresh InvasionRepository
     * just for a single update.
     */
    public InvasionRepository repository;
    /**
     * Set by the constructor when a saved war end dialog was left open. isShowEventFirstStart
     * shows that dialog again and clears the flag once it is shown.
     */
    public boolean alreadyVisibly;
    private static InvasionController ourInstance;
    /**
     * Cached copy of the "FirstLossWar" shared-preference flag. isFirstLossWar rereads the
     * preference on every call and overwrites this field, so the preference is the real source.
     */
    private boolean isFirstLossWar;
    /**
     * This class only ever sets this to true, in resolvePlayersBattle, when the defender's loss
     * ratio after capping exceeds 0.99, meaning the defending side was almost wiped out.
     */
    public boolean isArmyLeft = false;
    /**
     * War end dialog of the last resolved player battle. It also gives generateUniqueWarId the one
     * war id that must not be reused. removeWarEndDialog closes and clears it.
     */
    private WarEndDialogItem currentWarEnd;
    /**
     * Maps a country id to the dialog item that already received a gems reward during the current
     * day. dayChangedEvent replaces it with an empty map each day, so a second win against the
     * same country on one day only pays the difference in gems.
     */
    private HashMap<Integer, WarEndDialogItem> warEndHashMap;
    /**
     * Dialog items for wins resolved without GL30, keyed by invasion id. The same id is passed in
     * the WAR_END event bundle so the receiver can find its item through getNotGL30Battle.
     */
    private final HashMap<Integer, WarEndDialogItem> notGL30Battle = new HashMap<>();
    /**
     * Ids, stored as strings, of invasions waiting for their 3D battle. It is filled by
     * call3DDialog, read by getNextSaveWar and getNextSaveDialogTimeWar, and kept across restarts
     * through updateHashSet.
     */
    private HashSet<String> invasionCount;

    /**
     * Restores all state from storage: the invasion list, the single war end dialog row and the
     * queued 3D battle ids. Only getInstance calls it, so the data is reloaded only after reset.
     */
    private InvasionController() {
        repository = new InvasionRepository();
        invasions = repository.listAll();
        // The repository may return null when no invasions are stored; every later method assumes
        // a non-null list.
        if (invasions == null) {
            invasions = new ArrayList<>();
        }

        warEndHashMap = new HashMap<>();
        WarEndDialogRepository warEndDialogRepository = new WarEndDialogRepository();
        // The war end dialog lives in one row with id 1, which later saves overwrite.
        WarEndDialogItem item = warEndDialogRepository.findById(1);

        // On first launch the row is created empty and saved at once, so later loads always find
        // it.
        if (item == null) {
            item = new WarEndDialogItem();
            item.createEmpty();
            new WarEndDialogRepository().save(item);
        } else if (!item.isClose()) {
            currentWarEnd = item;
            alreadyVisibly = true;
            item.loadUnit();
        }
        // When any of the four unit lists is empty, the item is reset with createEmpty. This also
        // applies to an item that was just restored as currentWarEnd.
        if (item.casualtiesPlayer.size() == 0 || item.beforePlayer.size() == 0
                || item.casualtiesEnemy.size() == 0 || item.beforeEnemy.size() == 0) {
            item.createEmpty();
        }
        Gson gson = new Gson();

        // Reads the queued 3D battle ids that updateHashSet wrote as a JSON array of strings.
        invasionCount = gson.fromJson(GameEngineController.getShared().getString("InvasionHashSetArray", ""), new TypeToken<HashSet<String>>() {
        }.getType());

        // Gson returns null when no set can be parsed, so the queue falls back to an empty set.
        if (invasionCount == null) {
            invasionCount = new HashSet<>();
        }

    }

    // The invader keeps between 10% and 50% of the defender's resources
    private BigDecimal calculatingResourcesPlunderByBot(BigDecimal plunder) {
        // The share goes through a double, so very large stocks lose precision. Example: plunder
        // 1000 and a roll of 70 give 1000 × (100 − 70) / 100 = 300 for the invader.
        double x = plunder.doubleValue();
        int i = RandomHelper.randomBetween(50, 90);
        return BigDecimal.valueOf(x * (100 - i) / 100.0);
    }

    /**
     * Lazily creates the single instance on first use, which triggers the full reload in the
     * constructor; after reset the next call builds a new one from storage.
     */
    public static InvasionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new InvasionController();
        }
        return ourInstance;
    }

    /**
     * Linear scan of the live invasion list; used by generateUniqueId to retry random ids until
     * one is free.
     */
    private boolean idNotUnique(int id) {
        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (id == invasions.get(i).getInvasionId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the id of the current war end dialog, so ids of older, closed dialogs can come
     * up again.
     */
    private boolean idWarNotUnique(int id) {
        if (currentWarEnd == null) {
            return false;
        }

        return id == currentWarEnd.getWarId();
    }

    /**
     * Drops the instance. Nothing is saved here, so anything not yet written to the repositories
     * is lost when the next getInstance reloads.
     */
    public static void reset() {
        ourInstance = null;
    }

    /**
     * Only queues the invasion id. The 3D battle itself starts at the end of dayChangedEvent,
     * which persists the queue and raises START_WAR3D when it is not empty.
     */
    private void call3DDialog(Invasion invasion) {
        invasionCount.add(String.valueOf(invasion.getInvasionId()));
    }

    /**
     * getBotActions builds one action per attack on a player ally, with the invasion id as its
     * unique id. The matching one is removed from the map, so a cancelled attack on an ally stops
     * being drawn.
     */
    private void deleteBotMovement(Invasion invasion) {
        for (MilitaryAction military : getBotActions()) {
            int enemyMilitaryAction = military.getUniqueId();
            int playerMilitaryAction = invasion.getInvasionId();
            if (enemyMilitaryAction == playerMilitaryAction) {
                GameEngineController
                        .getInstance()
                        .getMapController()
                        .deleteMovement(military.getUniqueId(), military.getType(false));
            }
        }

    }

    /**
     * Marks every still-active ally help request tied to this invasion as obsolete, saves it and
     * notifies the current context when it listens for message updates. Already obsolete messages
     * are skipped, so repeated calls do no extra writes.
     */
    private void disableQueryHelpMessages(Invasion invasion) {
        for (Message message : MessagesController.getInstance().getAllyHelpQueryMessages()) {
            if (message.invasionId == invasion.getInvasionId() && !message.obsolete) {
                message.obsolete = true;
                new MessagesRepository().update(message);
                if (GameEngineController.getContext() instanceof MessagesUpdated) {
                    ((MessagesUpdated) GameEngineController.getContext()).messageUpdated(message);
                }
            }
        }
    }


    /**
     * Settles a battle between two computer countries. Both sides are refreshed, potentials are
     * compared, population and units are reduced on both sides, and a winning invader either
     * plunders or annexes the defender. Whatever the result, the invasion then either disappears
     * (after an annexation) or turns back home, and the game is saved.
     */
    private void resolveEnemyBattle(Invasion invasion) {
        CountriesController countriesController = CountriesController.getInstance();
        Country defender = countriesController.getCountryById(invasion.getTargetCountryId());
        Country invader = countriesController.getCountryById(invasion.getInvaderCountryId());

        // Starts at 0 for a lost battle or a missing country. It becomes 1 when the invader wins,
        // and is then replaced by the chosen result: 1 plunder, 2 annexation. Only 2 deletes the
        // invasion at the end.
        int enemyOutcome = 0;

        // If either country no longer exists, the battle is skipped, but the tail below still
        // sends the invasion home and records war history.
        if (invader != null && defender != null) {
            CountriesController.getInstance().updateCountryResources(defender);
            CountriesController.getInstance().updateCountryResources(invader);
            CountriesController.getInstance().updateCountryArmy(defender);
            CountriesController.getInstance().updateCountryArmy(invader);

            // Sea units count for both sides as soon as either side has sea access.
            boolean seaAccess = false;
            if (invader.isSeaAccess() || defender.isSeaAccess()) {
                seaAccess = true;
            }
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();
            List<ArmyUnit> defendingArmy = getDefendingArmyForCountry(invasion.getTargetCountryId());
            // The defender's strength is its home army, not counting units away on its own
            // invasions or the first allied army sent to it, plus the allied units sent to it. The
            // allied units are rated with the player's id as their owner.
            BigInteger myMilitaryPotential = calculator.getMilitaryPotential(defendingArmy, invasion.getTargetCountryId(), false, null, seaAccess);
            List<ArmyUnit> alliedUnitsToCountry = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(
                    invasion.getTargetCountryId(), false, true);
            BigInteger alliedPotential = calculator.getMilitaryPotential(alliedUnitsToCountry, PlayerCountry.getInstance().getId(), true, null, seaAccess);
            BigInteger countryPotential = myMilitaryPotential.add(alliedPotential);
            BigInteger enemyMilitaryPotential = calculator.getMilitaryPotentialInvasion(invasion, seaAccess);
            Context cxt = GameEngineController.getContext();
            String defenderName = ResByName.stringById(invasion.getTargetCountryId());
            String invaderName = ResByName.stringById(invasion.getInvaderCountryId());
            double deathInvaderPercentage;
            double deathDefenderPercentage;

            // compareTo greater than -1 means the invader wins ties.
            if (enemyMilitaryPotential.compareTo(countryPotential) > -1) {
                enemyOutcome = 1;

                // The winner loses 0.1 to 1.0 percent of its population and the loser 1 to 3
                // percent; decreasingCountryPopulation divides these values by 100.
                deathInvaderPercentage = RandomHelper.randomBetween(1, 10) / 10.0;
                deathDefenderPercentage = RandomHelper.randomBetween(1, 3);


            } else {
                deathInvaderPercentage = RandomHelper.randomBetween(1, 3);
                deathDefenderPercentage = RandomHelper.randomBetween(1, 10) / 10.0;


            }
            decreasingCountryPopulation(defender, deathDefenderPercentage);
            decreasingCountryPopulation(invader, deathInvaderPercentage);

            HashMap<ArmyUnitType, BigInteger> alliedArmyCasualties = new HashMap<>();

            HashMap<ArmyUnitType, BigInteger> countryCasualties = new HashMap<>();
            HashMap<ArmyUnitType, BigInteger> playerCasualties = new HashMap<>();
            BigDecimal bidEnemyMilitaryPotential = BigDecimal.valueOf(enemyMilitaryPotential.doubleValue());
            BigDecimal bidCountryPotential = BigDecimal.valueOf(countryPotential.doubleValue());
            BigDecimal portionOfVictory;
            // portionOfVictory is the share of the invading army lost: 0.4 × defender / invader. A
            // defender with no strength costs nothing. A ratio that rounds to 0.000 costs the
            // whole army. Example: invader 2000, defender 1000 gives a ratio of 2.000 and a
            // portion of 0.200, so 20 percent of each type is lost.
            if (bidCountryPotential.compareTo(BigDecimal.ZERO) == 0) {
                portionOfVictory = BigDecimal.ZERO;
            } else {
                BigDecimal div = bidEnemyMilitaryPotential.divide(bidCountryPotential, 3, RoundingMode.HALF_UP);
                if (div.compareTo(BigDecimal.ZERO) == 0) {
                    portionOfVictory = BigDecimal.ONE;
                } else {
                    portionOfVictory = BigDecimal.valueOf(0.4).divide(div, 3, RoundingMode.HALF_UP);
                }
            }

            // Walks the invader's unit types but reads the amounts carried by the invasion. Each
            // loss is taken from both the invasion and the invader's total units, and is only
            // recorded for the message when allies fought.
            for (ArmyUnit armyUnit : invader.getArmyUnits()) {
                ArmyUnitType type = armyUnit.getType();

                BigDecimal count = new BigDecimal(invasion.getAmountByType(type)).multiply(portionOfVictory);
                // Caps the loss at the units present, which matters when the portion is above 1
                // because the invader was the weaker side.
                if (count.toBigInteger().compareTo(invasion.getAmountByType(type)) >= 0) {
                    count = new BigDecimal(invasion.getAmountByType(type));
                }
                invasion.setAmountByType(type, invasion.getAmountByType(type).subtract(count.toBigInteger()));
                armyUnit.setAmount(String.valueOf(new BigDecimal(armyUnit.getAmount())
                        .subtract(count)));

                if (alliedPotential.compareTo(BigInteger.ZERO) > 0) {
                    countryCasualties.put(type, count.toBigInteger());
                }
            }

            // portionOfDefeat is the defender's share lost: 0.4 × invader / defender. Example:
            // invader 2000, defender 1000 gives a ratio of 0.500 and a portion of 0.800, so the
            // defender loses 80 percent.
            BigDecimal portionOfDefeat;
            if (bidEnemyMilitaryPotential.compareTo(BigDecimal.ZERO) == 0) {
                portionOfDefeat = BigDecimal.ZERO;
            } else {
                BigDecimal div = bidCountryPotential.divide(bidEnemyMilitaryPotential, 3, RoundingMode.HALF_UP);
                if (div.compareTo(BigDecimal.ZERO) == 0) {
                    portionOfDefeat = BigDecimal.ONE;
                } else {
                    portionOfDefeat = BigDecimal.valueOf(0.4).divide(div, 3, RoundingMode.HALF_UP);
                }
            }

            // The list holds copies, so each loss, taken as the smaller of the amount and amount ×
            // portion and rounded down, is applied to the defender's real unit fetched by type.
            // max(ZERO) keeps a negative value from adding units.
            for (ArmyUnit armyUnit : getDefendingArmyForCountry(defender.getId())) {
                BigDecimal count = new BigDecimal(armyUnit.getAmount());
                BigDecimal div = count.multiply(portionOfDefeat);
                if (div.compareTo(count) <= 0) {
                    count = div;
                }
                defender.getArmyUnitByType(armyUnit.getType())
                        .setAmount(new BigDecimal(defender.getArmyUnitByType(armyUnit.getType()).getAmount())
                                .subtract(count.setScale(0, BigDecimal.ROUND_DOWN).max(BigDecimal.ZERO))
                                .toString());

                if (alliedPotential.compareTo(BigInteger.ZERO) > 0) {
                    alliedArmyCasualties.put(armyUnit.getType(), count.toBigInteger());
                }
            }
            // Runs this class's updateCountryArmy, which ends by passing the defender to
            // setMinArmy.
            updateCountryArmy(defender);
            // When allies fought, the player's allied army takes the same defeat portion.
            // decreasePlayerAlliedArmy fills playerCasualties, and its boolean result sets the
            // message decision to AGREED or DISAGREED.
            if (alliedPotential.compareTo(BigInteger.ZERO) > 0) {
                boolean decreasePlayerAlliedArmy = AlliedArmyController.getInstance()
                        .decreasePlayerAlliedArmy(playerCasualties, invasion.getTargetCountryId(), portionOfDefeat);
                MessageWithLosses message = new MessageWithLosses();
                message.category = MessageCategory.MILITARY;
                message.type = MessageType.ALLIED_ARMY;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = defender.getId();
                message.countryName = defender.getName();
                message.targetCountryId = invader.getId();
                message.allyCountryId = defender.getId();
                message.decision = decreasePlayerAlliedArmy ? DecisionType.AGREED : DecisionType.DISAGREED;
                message.playerCasualties = playerCasualties;
                message.countryCasualties = countryCasualties;
                message.alliedArmyCasualties = alliedArmyCasualties;
                GameEngineController.getInstance().getMessagesController().addMessage(message);
            }

            if (enemyOutcome != 0) {

                // While a meeting forbids annexations, the roll range is 1 to 1, so only plunder
                // is possible.
                int noAnnexation = RandomHelper.randomBetween(1, GameEngineController
                        .getInstance().getMeetingsController().getNoAnnexations() ? 1 : 2);
                // 1 = plunder, 2 = annexation
                enemyOutcome = noAnnexation;

                NewspaperController newspaperController =
                        GameEngineController.getInstance().getNewspaperController();

                switch (noAnnexation) {
                    case 1:

                        // For each military resource type the invader receives 10 to 50 percent of
                        // the defender's stock through calculatingResourcesPlunderByBot.
                        // dropResources is called on the defender only after every type has been
                        // read.
                        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                            MilitaryBuildingType militaryBuildingType = MilitaryBuildingType.values()[i];
                            BigDecimal x = defender.getMilitaryResources().getAmountByType(militaryBuildingType);
                            invader.getMilitaryResources().addAmountByType(militaryBuildingType, calculatingResourcesPlunderByBot(x));
                        }

                        defender.getMilitaryResources().dropResources();

                        // Same transfer for domestic resources.
                        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                            DomesticBuildingType domesticBuildingType = DomesticBuildingType.values()[i];
                            BigDecimal x = defender.getDomesticResources().getAmountByType(domesticBuildingType);
                            invader.getDomesticResources().addAmountByType(domesticBuildingType, calculatingResourcesPlunderByBot(x));
                        }

                        defender.getDomesticResources().dropResources();

                        // Same transfer for fossil resources.
                        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                            FossilBuildingType fossilBuildingType = FossilBuildingType.values()[i];
                            BigDecimal x = defender.getFossilResources().getAmountByType(fossilBuildingType);
                            invader.getFossilResources().addAmountByType(fossilBuildingType, calculatingResourcesPlunderByBot(x));

                        }

                        defender.getFossilResources().dropResources();

                        // Gold follows the same share, and the defender's gold is then set to zero
                        // explicitly.
                        BigDecimal gold = defender.getResourcesByType(OtherResourceType.GOLD);

                        invader.addResourcesByType(OtherResourceType.GOLD, calculatingResourcesPlunderByBot(gold));

                        defender.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

                        GameEngineController
                                .getInstance()
                                .getNewsController()
                                .addNews(cxt.getString(R.string.news_countries_peace, invaderName, defenderName), Constants.NEWS_PRIORITY_COUNTRIES_PEACE);


                        // Both countries and their three resource objects are written to the
                        // database, because the plunder changed all of them.
                        DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                        databaseRepository.update(invader);
                        databaseRepository.update(defender);

                        databaseRepository.update(invader.getMilitaryResources());
                        databaseRepository.update(defender.getMilitaryResources());

                        databaseRepository.update(invader.getDomesticResources());
                        databaseRepository.update(defender.getDomesticResources());

                        databaseRepository.update(invader.getFossilResources());
                        databaseRepository.update(defender.getFossilResources());


                        // A coin flip picks the newspaper story: a plunder win naming the invader
                        // and the defender, or a plunder loss naming only the defender with -1 as
                        // the second id.
                        int nextInt = RandomHelper.randomBetween(1, 2);

                        if (nextInt == 1) {

                            NewspaperNews newNewspapersNews = new NewspaperNews(
                                    newspaperController.generateNewNewsId(),
                                    0,
                                    0,
                                    NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER,
                                    0,
                                    invader.getId(),
                                    defender.getId(),
                                    null,
                                    null,
                                    null,
                                    "",
                                    0,
                                    null,
                                    null
                            );

                            newspaperController.addNewspaperNews(newNewspapersNews);

                        } else if (nextInt == 2) {
                            NewspaperNews newNewspapersNews = new NewspaperNews(
                                    newspaperController.generateNewNewsId(),
                                    0,
                                    0,
                                    NewspaperNewsType.MILITARY_WAR_LOOSE_PLUNDER,
                                    0,
                                    defender.getId(),
                                    -1,
                                    null,
                                    null,
                                    null,
                                    "",
                                    0,
                                    null,
                                    null
                            );

                            newspaperController.addNewspaperNews(newNewspapersNews);

                        }

                        break;

                    // The defender's votes, area, sea access and population are read before
                    // deleteCountry removes it. Sea access becomes true if either side had it.
                    case 2:
                        AnnexationController instance = AnnexationController.getInstance();
                        instance.annex(defender.getId(), invader.getId(), defender.getName());
                        instance.updateAnnexedById(defender.getId(), invader.getId());
                        invader.setVotes(invader.getVotes() + defender.getVotes());
                        invader.setArea(invader.getArea().add(defender.getArea()));
                        invader.setSeaAccess(invader.isSeaAccess() || defender.isSeaAccess());
                        invader.addResourcesByType(String.valueOf(OtherResourceType.POPULATION),
                                defender.getResourcesByType(String.valueOf(OtherResourceType.POPULATION)));

                        GameEngineController.getInstance().getCountriesController().deleteCountry(defender.getId());
                        GameEngineController
                                .getInstance()
                                .getNewsController()
                                .addNews(cxt.getString(R.string.news_annexation, defenderName), Constants.NEWS_PRIORITY_ANNEXATION);

                        // Refreshes mission availability, since a country has disappeared from the
                        // map.
                        MissionsController.getInstance().updateAllMissionsAvailability(null);

                        break;
                }

                KievanLog.main("InvasionController -> Foreign battle resolved, invader won, AI decision = " + noAnnexation);
            } else {

                GameEngineController
                        .getInstance()
                        .getNewsController()
                        .addNews(cxt.getString(R.string.news_countries_peace, invaderName, defenderName), Constants.NEWS_PRIORITY_COUNTRIES_PEACE);

                KievanLog.main("InvasionController -> Foreign battle resolved, invader lost");
            }

        }
        // Attacks on player allies are drawn on the map, so their movement is removed once the
        // battle is over.
        if (isAlly(invasion.getTargetCountryId())) {
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        }
        CalendarController.getInstance().updateMovementOnMapDialog();

        // After an annexation the invasion is deleted and allied armies are checked for a return
        // home. In every other case it becomes a return trip of its full length, which
        // resolveInvasionActions removes through endZeroReturnArmy when the days run out.
        if (enemyOutcome == 2) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);

            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();

        } else {
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);
        }


        WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(),
                invasion.getTargetCountryId());

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);


    }

    /**
     * Daily step for one invasion. With at most one day left it resolves the arrival. Otherwise it
     * may grant a parley chance, sends the army back if its target was annexed, counts one day
     * down and refreshes the map for movements involving the player or an ally.
     */
    private void resolveInvasionActions(final Invasion invasion) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        if (invasion.getDaysLeft() <= 1) {
            // A returning army has arrived home and is deleted.
            if (invasion.getIsAttack() == 0) {
                endZeroReturnArmy(invasion);
            } else {
                // The player's attack has arrived. The target is refreshed first so the battle
                // uses its current army and resources.
                if (invasion.getInvaderCountryId() == playerCountry.getId()) {
                    invasion.decDays();
                    Country country = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
                    if (country != null) {
                        CountriesController.getInstance().updateCountryArmy(country);
                        CountriesController.getInstance().updateCountryResources(country);
                    }
                    endZeroInvasionArmy(invasion);
                } else if (invasion.getTargetCountryId() == playerCountry.getId()) {
                    KievanLog.main("InvasionController -> resolving Players defence, id = " + invasion.getInvasionId());
                    invasion.decDays();
                    GameEngineController.disableClicks();
                    Country country = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
                    if (country != null) {
                        CountriesController.getInstance().updateCountryArmy(country);
                        CountriesController.getInstance().updateCountryResources(country);
                    }
                    if (!GameEngineController.isGL30) {
                        startBattleOnPlayer(invasion.getInvasionId());
                    } else {
                        call3DDialog(invasion);
                    }
                } else {
                    KievanLog.main("InvasionController -> resolving Foreign Battle, id = " + invasion.getInvasionId());
                    resolveEnemyBattle(invasion);
                }
            }
        } else {
            // Only attacks on real countries are checked; ids of 1000 and above belong to bandits.
            if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() < 1000) {
                if (invasion.getInvaderCountryId() == playerCountry.getId()) {
                    // The check happens on the exact day when daysLeft equals 90 percent of the
                    // total, truncated, before today's decrement. Example: a 30-day march is
                    // checked when 27 days are left; a 5-day march when 4 are left.
                    if (invasion.getDaysLeft() == (int) (invasion.getTotalDays() * 0.9) && invasion.getParleyWar() == ParleyWarType.NOTHING) {
                        // Parley chances are limited: past successes must stay below 3 minus the
                        // number of target countries that already have an open chance.
                        if (EventController.getInstance().getEvents().getParleySuccess() < 3 - getInvasionAttackPlayer().size()) {
                            boolean alreadyFound = false;
                            for (Invasion invasionTemp : getEqualInvasionAttack(invasion)) {
                                if (invasionTemp.getParleyWar() == ParleyWarType.HAVE_CHANCE) {
                                    alreadyFound = true;
                                }
                            }
                            // Once one attack on a target has a chance, every sibling attack with
                            // the same invader and target gets it too, without a new roll.
                            if (alreadyFound || getLuckyChance(invasion)) {
                                invasion.setParleyWar(ParleyWarType.HAVE_CHANCE);
                                for (Invasion invasionTemp : getEqualInvasionAttack(invasion)) {
                                    if (invasionTemp.getParleyWar() != ParleyWarType.HAVE_CHANCE) {
                                        invasionTemp.setParleyWar(ParleyWarType.HAVE_CHANCE);
                                    }
                                }
                                UpdatesListener.update(ParleyWarUpdated.class);
                            }
                        }
                    }
                }
                // Runs for every attack still en route, not only the player's; returnInvasion
                // turns the army back when its target has been annexed in the meantime.
                returnInvasion(invasion);
            }
            invasion.decDays();
            if (invasion.getInvaderCountryId() == playerCountry.getId()
                    || invasion.getTargetCountryId() == playerCountry.getId()
                    || isAlly(invasion.getTargetCountryId())) {
                GameEngineController.getInstance().getMapController().updateMovement(
                        invasion.getInvasionId(),
                        invasion.getMilitaryAction(),
                        invasion.getDaysLeft()
                );
            }
        }
    }

    /**
     * Settles the player's attack on a bandit camp. Losses depend on the ratio of potentials, and
     * only the unit types that fight that kind of bandit take losses. A win sends a caravan of
     * loot home and removes the bandits. The invasion returns when some units survived or the
     * bandits were gone, and is deleted otherwise.
     */
    private void resolvePlayerAgainstBanditsBattle(final Invasion invasion) {
        KievanLog.log("Players attack comes to a bandits!");
        boolean returnInvasion = false; // true - some units survived and go home
        Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
        if (bandits != null) {
            PlayerCountry player = PlayerCountry.getInstance();
            CountryPotentialCalculator potentialCalculator = new CountryPotentialCalculator();
            List<ArmyUnit> defenseArmy = bandits.getArmyUnits();
            BigInteger invasionArmyMPInvasion = potentialCalculator.getMilitaryPotentialInvasion(invasion, true);
            // Both sides are rated with sea access on, so warships count for both.
            BigInteger defenseArmyMPInvasion = potentialCalculator.getMilitaryPotential(defenseArmy, bandits.getBanditsId(), false, null, true);

            // The player wins ties.
            boolean playerWin = invasionArmyMPInvasion.compareTo(defenseArmyMPInvasion) > -1;
            if (playerWin) {// invader`s army won
                // Beating nearby pirates or robbers while they hold influence adds 3 to the
                // player's rating.
                if ((bandits.getType().equals(BanditType.PIRATES_NEAR) && BanditsController.getInstance().isPiratesHaveInfluence()) ||
                        (bandits.getType().equals(BanditType.ROBBERS) && BanditsController.getInstance().isRobbersHaveInfluence())) {
                    player.getMainResources().setRating(player.getMainResources().getRating() + 3);
                }
            }
            HashMap<ArmyUnitType, BigInteger> invasionArmyLost = new HashMap<>();
            BigDecimal lostWeight = BigDecimal.valueOf(invasionArmyMPInvasion.doubleValue());
            BigDecimal defWeight = BigDecimal.valueOf(defenseArmyMPInvasion.doubleValue());
            // lostK = 0.4 * defWeight / lostWeight
            BigDecimal lostK;
            // Example: player 3000, bandits 1000 give a ratio of 3.000 and lostK 0.133, so 300
            // swordsmen lose 39 after toBigInteger truncates 39.9. Bandits with no strength cost
            // nothing; a ratio that rounds to 0.000 costs every unit.
            if (defWeight.compareTo(BigDecimal.ZERO) == 0) {
                lostK = BigDecimal.ZERO;
            } else {
                lostK = lostWeight.divide(defWeight, 3, RoundingMode.HALF_UP);
                if (lostK.compareTo(BigDecimal.ZERO) == 0) {
                    lostK = BigDecimal.ONE;
                } else {
                    lostK = BigDecimal.valueOf(0.4f).divide(lostK, 3, RoundingMode.HALF_UP);
                }
            }

            for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                // Against robbers only land units take losses; against any other bandits only
                // warships and siege weapons do. Types outside that set keep their amounts and are
                // missing from invasionArmyLost.
                if ((!bandits.getType().equals(BanditType.ROBBERS) && (armyUnitType.equals(ArmyUnitType.WARSHIP) || armyUnitType.equals(ArmyUnitType.SIEGE_WEAPON)))
                        || (bandits.getType().equals(BanditType.ROBBERS) && !armyUnitType.equals(ArmyUnitType.WARSHIP) && !armyUnitType.equals(ArmyUnitType.SIEGE_WEAPON))) {
                    BigInteger amountBefore = invasion.getAmountByType(armyUnitType);
                    BigDecimal amount = new BigDecimal(amountBefore).multiply(lostK);
                    // A type with zero units counts as fully lost here, so returnInvasion becomes
                    // true only when a type actually had more units than its loss.
                    if (amount.toBigInteger().compareTo(amountBefore) >= 0) {// loss capped at the units present
                        amount = new BigDecimal(invasion.getAmountByType(armyUnitType));
                    } else {
                        returnInvasion = true;
                    }

                    invasionArmyLost.put(armyUnitType, amount.toBigInteger());
                    invasion.setAmountByType(armyUnitType, invasion.getAmountByType(armyUnitType).subtract(amount.toBigInteger()));
                }
            }
            for (Map.Entry<ArmyUnitType, BigInteger> armyUnitType : invasionArmyLost.entrySet()) {// calculate remain army
                player.decArmyUnitByType(armyUnitType.getKey(), new BigDecimal(armyUnitType.getValue()));
            }

            HashMap<ArmyUnitType, BigInteger> defenseArmyLost = new HashMap<>();
            // lostK = 0.4 * lostWeight / defWeight
            BigDecimal defWeightAll = BigDecimal.ZERO;
            if (lostWeight.compareTo(BigDecimal.ZERO) == 0) {
                lostK = BigDecimal.ZERO;
            } else {
                // Example: player 3000, bandits 1000 give defWeightAll 0.333 and lostK 1.201. If
                // the player lost, each bandit unit type loses its amount × 1.201, capped at what
                // it has, so it is wiped out.
                defWeightAll = defWeight.divide(lostWeight, 3, RoundingMode.HALF_UP);
                if (defWeightAll.compareTo(BigDecimal.ZERO) == 0) {
                    lostK = BigDecimal.ONE;
                } else {
                    lostK = BigDecimal.valueOf(0.4).divide(defWeightAll, 3, RoundingMode.HALF_UP);
                }
            }
            // Against robbers the land types are preset to zero, so the message lists them even
            // when the robbers had none of that type.
            if (bandits.getType().equals(BanditType.ROBBERS)) {
                for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                    if (!armyUnitType.equals(ArmyUnitType.WARSHIP) && !armyUnitType.equals(ArmyUnitType.SIEGE_WEAPON)) {
                        defenseArmyLost.put(armyUnitType, BigInteger.ZERO);
                    }
                }
            }
            for (ArmyUnit armyUnit : bandits.getArmyUnits()) {
                BigDecimal unitAmountCurrent = new BigDecimal(armyUnit.getAmount());
                if (unitAmountCurrent.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal unitAmount;
                    // A player win wipes out every bandit unit; a loss removes lostK of each,
                    // capped at the amount and rounded down.
                    if (playerWin) {
                        unitAmount = unitAmountCurrent;
                    } else {
                        unitAmount = unitAmountCurrent.multiply(lostK);
                    }
                    if (unitAmount.compareTo(unitAmountCurrent) > 0) {
                        unitAmount = unitAmountCurrent;
                    }

                    defenseArmyLost.put(armyUnit.getType(), unitAmount.toBigInteger());
                    BigDecimal remain = new BigDecimal(armyUnit.getAmount()).subtract(unitAmount).setScale(0, RoundingMode.DOWN);
                    armyUnit.setAmount(String.valueOf(remain));
                }
            }
            // Stores the player's losses on the bandits. The robber gold and the pirate warship
            // count below are read from this stored record.
            bandits.addArmyUnitsPlayerCasualties(invasionArmyLost);
            String banditsName = BanditsController.getInstance().getBanditsNameByType(bandits.getType());
            MessageWithLosses message = playerWin ? new WarWinMessage(bandits.getBanditsId(), banditsName, invasionArmyLost, defenseArmyLost) : new WarLoseMessage(bandits.getBanditsId(), banditsName, invasionArmyLost, defenseArmyLost);

            message.banditsType = bandits.getType();
            if (playerWin) {

                TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();

                // Loot is built in fresh resource objects that travel in the caravan, not added to
                // the player's stock directly.
                MilitaryResources militaryResources = new MilitaryResources();
                FossilResources fossilResources = new FossilResources();
                fossilResources.dropResources();
                DomesticResources domesticResources = new DomesticResources();

                BigDecimal goldResources = BigDecimal.ZERO;

                // Against robbers, loot is part of the helmets their fallen units would cost. Each
                // defeated type's helmet cost is multiplied by the number killed and summed, then
                // scaled by a random retake of 5 to 20 percent.
                if (bandits.getType().equals(BanditType.ROBBERS)) {
                    BigDecimal shieldRate = tradeRatesFactory.getBuyPriceForType("SHIELD");
                    BigDecimal helmetRate = tradeRatesFactory.getBuyPriceForType("HELMET");
                    BigDecimal bowRate = tradeRatesFactory.getBuyPriceForType("BOW");
                    BigDecimal spearRate = tradeRatesFactory.getBuyPriceForType("SPEAR");
                    BigDecimal swordRate = tradeRatesFactory.getBuyPriceForType("SWORD");
                    BigDecimal horseRate = tradeRatesFactory.getBuyPriceForType("HORSES");

                    BigDecimal costHorseman = shieldRate.add(helmetRate).add(swordRate);
                    BigDecimal costSpearman = shieldRate.add(helmetRate).add(spearRate);
                    BigDecimal costArcher = shieldRate.add(helmetRate).add(bowRate);

                    BigDecimal costMeleeUnit = costHorseman.add(horseRate);

                    for (Map.Entry<ArmyUnitType, BigInteger> entry : defenseArmyLost.entrySet()) {
                        BigDecimal amount = new BigDecimal(entry.getValue());
                        CostBuild costBuild = ArmyUnitFactory.costBuild(entry.getKey());
                        MilitaryResources totalCostBuild = new MilitaryResources();
                        totalCostBuild.setHelmets(costBuild.getCost(MilitaryBuildingType.HELMET).multiply(amount));
                        militaryResources.addResources(totalCostBuild);
                    }

                    // retake is kept to two decimals, so 7 becomes 0.07 before it scales the
                    // helmets and horses.
                    BigDecimal retake = RandomHelper.randomBetween(new BigDecimal(5), new BigDecimal(20));
                    retake = retake.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

                    militaryResources.setHelmets((militaryResources.getHelmets().multiply(retake)).setScale(0, BigDecimal.ROUND_HALF_UP));
                    domesticResources.setHorses((domesticResources.getHorses().multiply(retake)).setScale(0, BigDecimal.ROUND_HALF_UP));

                    // Gold from robbers is the mercenary gold cost of each land type times the
                    // casualties recorded on the bandits. Types other than these four add nothing.
                    for (Map.Entry<ArmyUnitType, Long> entry : bandits.getArmyUnitsPlayerCasualties().entrySet()) {
                        switch (entry.getKey()) {
                            case SWORDSMAN: {
                                goldResources = goldResources.add((new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.SWORDSMAN)))
                                        .multiply(new BigDecimal(entry.getValue())));
                                break;
                            }
                            case SPEARMAN: {
                                goldResources = goldResources.add((new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.SPEARMAN)))
                                        .multiply(new BigDecimal(entry.getValue())));
                                break;
                            }
                            case ARCHER: {
                                goldResources = goldResources.add((new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.ARCHER)))
                                        .multiply(new BigDecimal(entry.getValue())));
                                break;
                            }
                            case HORSEMAN: {
                                goldResources = goldResources.add((new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.HORSEMAN)))
                                        .multiply(new BigDecimal(entry.getValue())));
                                break;
                            }
                        }
                    }
                    goldResources = goldResources.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else {
                    // Against pirates, gold is (warship mercenary cost × warships and siege
                    // weapons lost, at least 1 + the bandits' total costs) × 1.25, rounded.
                    // Example: cost 100, 2 lost, total 300 gives 625. A fraternity adds 15
                    // percent, giving 719.
                    BigDecimal countWarships = new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.WARSHIP));
                    countWarships = countWarships.add(new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SIEGE_WEAPON)));
                    if (countWarships.compareTo(BigDecimal.ONE) < 0) {
                        countWarships = BigDecimal.ONE;
                    }
                    goldResources = new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.WARSHIP)).multiply(countWarships)
                            .add(new BigDecimal(bandits.getTotalCosts()))
                            .multiply(new BigDecimal(1.25));
                    goldResources = goldResources.setScale(0, BigDecimal.ROUND_HALF_UP);
                    if (bandits.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                        goldResources = goldResources.add(goldResources.multiply(new BigDecimal(0.15))).setScale(0, BigDecimal.ROUND_HALF_UP);
                    }
                }
                int gemResources = 0;
                boolean luck = false;
                // A pirate fraternity always yields 50 to 200 gems; a roll below 10 marks luck and
                // doubles both gold and gems.
                if (bandits.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                    // add base amount of gem
                    gemResources = RandomHelper.randomBetween(50, 200);
                    int luckChance = RandomHelper.randomBetween(1, 100);
                    luck = luckChance < 10;
                    if (luck) {
                        goldResources = goldResources.multiply(BigDecimal.valueOf(2));
                        gemResources = gemResources * 2;
                    }
                } else {
                    int goldChance = RandomHelper.randomBetween(1, 100);
                    // For other bandits, a roll below 81 yields gems: 10 to 50 from robbers, 15 to
                    // 50 from others; otherwise none.
                    if (goldChance < 81) {
                        if (bandits.getType().equals(BanditType.ROBBERS)) {
                            gemResources = RandomHelper.randomBetween(10, 50);
                        } else {
                            gemResources = RandomHelper.randomBetween(15, 50);
                        }
                    }
                }

                // Once the bandits are defeated, any other army still heading for them is turned
                // back through returnInvasionOnBandits.
                BanditsController.getInstance().defeatBandits(bandits.getBanditsId());
                for (Invasion invasionTemp : invasions) {
                    if (invasionTemp.getTargetCountryId() == bandits.getBanditsId() && invasionTemp.getInvasionId() != invasion.getInvasionId()) {
                        InvasionController.getInstance().returnInvasionOnBandits(invasionTemp);
                    }
                }

                Caravan caravan = new Caravan();
                // The caravan needs one day more than the march, carries the invasion id and is
                // bound to the win message.
                int dayStart = invasion.getTotalDays() + 1;
                caravan.setDaysLeft(dayStart);
                caravan.setTotalDays(dayStart);
                caravan.setIsTrade(0);
                caravan.setCountryId(PlayerCountry.getInstance().getId());
                caravan.setInvasionId(invasion.getInvasionId());
                caravan.setGoldResources(goldResources.toString());
                caravan.setGems(String.valueOf(gemResources));
                caravan.setMilitaryResources(militaryResources);
                caravan.setFossilResources(fossilResources);
                caravan.setDomesticResources(domesticResources);
                caravan.setLuck(luck);
                caravan.setBindToMessage(Boolean.TRUE);
                GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);
                // The cast holds because message was built as a WarWinMessage when playerWin is
                // true. The caravan id is written into the message before both updates.
                WarWinMessage war = (WarWinMessage) message;
                war.isBattleAgainstBandits = true;
                war.caravanId = caravan.getCaravanId();
                DatabaseHelper.update(war.getUpdateWarWin());
                MessagesRepository messagesRepository = new MessagesRepository();
                messagesRepository.update(message);

                Context context = GameEngineController.getContext();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).checkBanditsInfluence();
                }

                if (AchievementController.getInstance().getLocalAchievements().getMilitaryFirstWin() == 0) {
                    AchievementController.getInstance().applyAchievement(AchievementType.MILITARY_FIRST_WIN);
                }
                AchievementController.getInstance().countPlayerBattleWin();
            } else {
                // After a loss the bandits keep their reduced army, so it is saved.
                BanditsRepository banditsRepository = new BanditsRepository();
                banditsRepository.update(bandits);
            }

            GameEngineController.getInstance().getMessagesController().addMessage(message);

        }

        // The army comes home when some units survived or the bandits no longer existed; otherwise
        // it is deleted, even after a win. Either way, clicks are enabled and the game is saved.
        if (returnInvasion || bandits == null) {
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);
            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
            InvasionRepository invasionRepository = new InvasionRepository();
            invasionRepository.update(invasion);
        } else {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
        }
        AchievementController.getInstance().countPlayerBattle();
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.enableClicks();
        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
    }

	/**
	 * Settles the player's attack on a country. startBattleOnPlayer passes only the invasion;
	 * resolvePlayersBattleAfter3DMap passes its attackerArmy as defArmy, its defenceArmy as
	 * secondaryArmy and its reserveArmy as enemyRetreating. Losses follow the 0.4 ratio rule, the
	 * war end dialog item is built and saved, and the invasion is deleted, sent home or sent back
	 * as already annexed.
	 */
	private void resolvePlayersBattle(Invasion invasion, List<ArmyUnit> defArmy,
									  List<ArmyUnit> secondaryArmy, List<ArmyUnit> enemyRetreating) {
		Country targetCountry = GameEngineController.getInstance().getCountriesController().getCountryById(invasion.getTargetCountryId());
		// set when part of the attacking army survives the battle
		boolean armyLeft = false;
		// A missing target means it was annexed before the army arrived; that case skips the
		// battle and reaches the WarAlreadyAnnexedMessage branch below.
		if (targetCountry != null) {
			double defenderLostPopulationPercentage;
			double attackerLostPopulationPercentage;
			PlayerCountry playerCountry = PlayerCountry.getInstance();
			CountriesController.getInstance().updateCountryResources(targetCountry);
			CountriesController.getInstance().updateCountryArmy(targetCountry);
			boolean defenderAccessToSea = targetCountry.isSeaAccess() || playerCountry.isSeaAccess();
			// Without a list from the 3D battle, the target's copied home army is used, less the
			// units on its own invasions.
			if (defArmy == null) {
				defArmy = getDefendingArmyForCountry(invasion.getTargetCountryId());
			}
			CalendarController calendarController = CalendarController.getInstance();
			CountryPotentialCalculator cpc = new CountryPotentialCalculator();
			// Spearmen after tanks time and horsemen after bombers time are zeroed on the list
			// elements, which are the caller's own objects when a list was passed in.
			for (ArmyUnit armyUnit : defArmy) {
				if ((calendarController.openTanksTime() && armyUnit.getType() == ArmyUnitType.SPEARMAN) ||
						(calendarController.openBombersTime() && armyUnit.getType() == ArmyUnitType.HORSEMAN)) {
					armyUnit.setAmount("0");
				}
			}

			BigDecimal defenceArmy = new BigDecimal(
							cpc.getMilitaryPotential(defArmy, targetCountry.getId(),
									false, null, defenderAccessToSea));
			// The player's potential is scaled by the religion attack factor and by a further 1.2
			// once the fortification research is finished. Example: 1000 with factor 1.1 gives
			// 1100, then 1320.
			BigDecimal attackArmy = new BigDecimal(cpc.getMilitaryPotentialInvasion(invasion, defenderAccessToSea)).multiply(ReligionController.getInstance().getAttackArmy());

			if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_THREE_FORTIFICATION)) {
				attackArmy = attackArmy.multiply(new BigDecimal(1.2));
			}
			boolean isPlayerWon;
			// The player wins ties.
			if (attackArmy.compareTo(defenceArmy) > -1) {
				attackerLostPopulationPercentage = RandomHelper.randomBetween(1, 10) / 10d;
				defenderLostPopulationPercentage = RandomHelper.randomBetween(1, 3);
				isPlayerWon = true;
				playerCountry.getMainResources().setRatingAfterWar(true);
			} else {
				attackerLostPopulationPercentage = RandomHelper.randomBetween(1, 3);
				defenderLostPopulationPercentage = RandomHelper.randomBetween(1, 10) / 10d;
				isPlayerWon = false;
				playerCountry.getMainResources().setRatingAfterWar(false);
			}

			BigDecimal defValue = new BigDecimal(targetCountry.getMilitaryTotalPotential());
			// The player's total potential is passed as the first argument and the target's as the
			// second, so the reward drops as the player outweighs the target more.
			BigDecimal attValue = new BigDecimal(playerCountry.getMilitaryTotalPotential());
			int gemsReward = getGemsReward(attValue, defValue);

			// For the player only artisans and peasants lose population.
			decreasingCountryPopulation(playerCountry.getPopulationSegments(), attackerLostPopulationPercentage);
			decreasingCountryPopulation(targetCountry, defenderLostPopulationPercentage);

			HashMap<ArmyUnitType, BigInteger> defLost = new HashMap<>();
			BigDecimal ratio;

			// Player loss ratio: 0.4 × target / player. Example: attack 1200, defence 600 give a
			// ratio of 2.000 and a loss of 0.200, so 500 archers lose 100. No defence costs
			// nothing; a ratio that rounds to 0.000 costs everything.
			if (defenceArmy.compareTo(BigDecimal.ZERO) == 0) {
				ratio = BigDecimal.ZERO;
			} else {
				ratio = attackArmy.divide(defenceArmy, 3, RoundingMode.HALF_UP);
				if (ratio.compareTo(BigDecimal.ZERO) == 0) {
					ratio = BigDecimal.ONE;
				} else {
					ratio = BigDecimal.valueOf(0.4f).divide(ratio, 3, RoundingMode.HALF_UP);
				}
			}
			// Each type's loss is rounded and capped at what the invasion carries. armyLeft is set
			// only when some type had more units than its loss, so types with zero units never set
			// it.
			for (ArmyUnitType type : ArmyUnitType.values()) {
				BigDecimal newAmount = new BigDecimal(invasion.getAmountByType(type))
								.multiply(ratio)
								.setScale(0, RoundingMode.HALF_UP);
				BigDecimal secondaryAmount = BigDecimal.ZERO;

				if (newAmount.toBigInteger().compareTo(invasion.getAmountByType(type)) >= 0) {
					newAmount = new BigDecimal(invasion.getAmountByType(type));
				} else {
					armyLeft = true;
				}
				// With a 3D list, the reported loss also includes the 3D amount minus the invasion
				// amount for that type; the match found last wins.
				if (secondaryArmy != null) {
					for (ArmyUnit armyUnit : secondaryArmy) {
						if (armyUnit.getType() == type) {
							BigDecimal amPlayer = new BigDecimal(armyUnit.getAmount());
							BigDecimal amInv = new BigDecimal(invasion.getAmountByType(type));
							secondaryAmount = amPlayer.subtract(amInv);
						}
					}
				}
				defLost.put(type, newAmount.toBigInteger().add(secondaryAmount.toBigInteger()));
				// Only the ratio loss is taken from the player's units and the invasion; the 3D
				// part is added to the report only.
				playerCountry.decArmyUnitByType(type, newAmount);
				invasion.setAmountByType(type, invasion.getAmountByType(type).subtract(newAmount.toBigInteger()));
			}

			/* defending forces */
			HashMap<ArmyUnitType, BigInteger> attLost = new HashMap<>();
			// Target loss ratio: 0.4 × player / target, capped at 1. Example: attack 1200, defence
			// 600 give a ratio of 0.500 and a loss of 0.800.
			if (attackArmy.compareTo(BigDecimal.ZERO) == 0) {
				ratio = BigDecimal.ZERO;
			} else {
				ratio = defenceArmy.divide(attackArmy, 3, RoundingMode.HALF_UP);//calculating ratio
				if (ratio.compareTo(BigDecimal.ZERO) == 0) {
					ratio = BigDecimal.ONE;
				} else {
					ratio = BigDecimal.valueOf(0.4).divide(ratio, 3, RoundingMode.HALF_UP); //0.4 coefficient
				}
			}
			if (ratio.compareTo(BigDecimal.ONE) > 0) {
				ratio = BigDecimal.ONE;
			}

			if (ratio.compareTo(new BigDecimal("0.99")) > 0) {
				isArmyLeft = true;
			}

			// The loss is taken from the target's real units through decArmyUnitByType. Obsolete
			// types lose nothing. With a 3D list, the reported loss also includes the 3D amount
			// minus the home amount.
			for (ArmyUnit armyUnit : defArmy) {
				BigDecimal newAmount = new BigDecimal(armyUnit.getAmount())
								.multiply(ratio)
								.setScale(0, RoundingMode.HALF_UP);
				BigDecimal original = new BigDecimal(armyUnit.getAmount());
				if (newAmount.compareTo(original) > 0) {
					newAmount = original;
				}
				if ((calendarController.openTanksTime() && armyUnit.getType() == ArmyUnitType.SPEARMAN) ||
						(calendarController.openBombersTime() && armyUnit.getType() == ArmyUnitType.HORSEMAN)) {
					newAmount = BigDecimal.ZERO;
				}
				BigDecimal secondaryAmount = BigDecimal.ZERO;
				if (enemyRetreating != null) {
					for (ArmyUnit retreating : enemyRetreating) {
						if (retreating.getType() == armyUnit.getType()) {
							BigDecimal amPlayer = new BigDecimal(retreating.getAmount());
							BigDecimal amInv = new BigDecimal(armyUnit.getAmount());
							secondaryAmount = amPlayer.subtract(amInv);
						}
					}
				}
				attLost.put(armyUnit.getType(), newAmount.toBigInteger().add(secondaryAmount.toBigInteger()));
				targetCountry.decArmyUnitByType(armyUnit.getType(), newAmount);
			}

			updateCountryArmy(targetCountry);

			KievanLog.main("InvasionController -> Players attack resolved, won = "
					+ (isPlayerWon ? 1 : 0) + ", armyLeft = " + (armyLeft ? 1 : 0));

			/* add the result message */
			MessageWithLosses msg;
			if (isPlayerWon) {
				msg = new WarWinMessage(targetCountry.getId(), targetCountry.getName(), defLost, attLost);
			} else {
				msg = new WarLoseMessage(targetCountry.getId(), targetCountry.getName(), defLost, attLost);
			}
			GameEngineController.getInstance().getMessagesController().addMessage(msg);
			GameEngineController.disableClicks();

			/* add data to the db */
			WarEndDialogItem endDialog = new WarEndDialogItem();

			ArrayList<ArmyUnit> casualtiesPlayer = new ArrayList<>();
			ArrayList<ArmyUnit> beforePlayer = new ArrayList<>();
			ArrayList<ArmyUnit> casualtiesEnemy = new ArrayList<>();
			ArrayList<ArmyUnit> beforeEnemy = new ArrayList<>();

			// One row per unit type, in reverse enum order. The player's starting amount is
			// rebuilt as the units still on the invasion plus the reported loss. The enemy's
			// starting rows cover only types present in defArmy.
			for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
				ArmyUnitType type = ArmyUnitType.values()[i];
				casualtiesPlayer.add(new ArmyUnit(10000, type, String.valueOf(defLost.get(type)), 0.0));
				casualtiesEnemy.add(new ArmyUnit(10002, type, String.valueOf(attLost.get(type)), 0.0));
				beforePlayer.add(new ArmyUnit(10001, type, String.valueOf(invasion.getAmountByType(type).add(defLost.get(type))), 0.0));
				for (ArmyUnit armyUnit : defArmy) {
					if (armyUnit.getType() == type) {
						beforeEnemy.add(new ArmyUnit(10003, type, armyUnit.getAmount(), 0.0));
						break;
					}
				}
			}

			// Lists from the 3D battle replace the rebuilt starting rows. The casts require
			// callers to pass ArrayList instances, or a ClassCastException is thrown.
			if (secondaryArmy != null) {
				for (ArmyUnit armyUnit : secondaryArmy) {
					armyUnit.setCountryId(10001);
				}
				beforePlayer = (ArrayList<ArmyUnit>) secondaryArmy;
			}
			if (enemyRetreating != null) {
				for (ArmyUnit armyUnit : enemyRetreating) {
					armyUnit.setCountryId(10003);
				}
				beforeEnemy = (ArrayList<ArmyUnit>) enemyRetreating;
			}
			endDialog.setWarId(generateUniqueWarId());
			endDialog.setDaysReturn(invasion.getTotalDays());
			endDialog.setCountryId(targetCountry.getId());
			endDialog.setInvasionId(invasion.getInvasionId());
			endDialog.setCasualtiesPlayer(casualtiesPlayer);
			endDialog.setBeforePlayer(beforePlayer);
			endDialog.setBeforeEnemy(beforeEnemy);
			endDialog.setCasualtiesEnemy(casualtiesEnemy);
			endDialog.setMessageId(msg.getMessageId());

			// Gems are paid only for a win and at most once per country per week; see
			// giveGemsRewardAfterBattle.
			if (isPlayerWon) {
				giveGemsRewardAfterBattle(targetCountry, endDialog, gemsReward);
			}

			// The item becomes the current dialog before it is saved, so a restart before the
			// dialog closes restores it through the constructor.
			currentWarEnd = endDialog;

			new WarEndDialogRepository().save(endDialog);

			endDialog.updateUnit();

			UpdatesListener.update(MilitaryActionsUpdated.class);
			UpdatesListener.update(InvasionFinishUpdated.class, invasion);

			// The dialog event fires only outside Map3DActivity and when no dialog is already
			// starting. Without GL30 the invasion id is passed and the item is kept in
			// notGL30Battle for the receiver.
			if (isPlayerWon) {
				if (GameController.ourInstance() != null) {
					GameController.ourInstance().isPlayerWin = true;
				}
				if (!(GameEngineController.getContext() instanceof Map3DActivity) && !GameEngineController.getInstance().isStartDialog) {
					GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
					if (!GameEngineController.isGL30) {
						notGL30Battle.put(endDialog.getInvasionId(), endDialog);
						GameEngineController.onEvent(EventType.WAR_END, new BundleUtil().id(endDialog.getInvasionId()).get());
					} else {
						GameEngineController.onEvent(EventType.WAR_END, null);
					}
				}
			} else {
				if (GameController.ourInstance() != null) {
					GameController.ourInstance().isPlayerWin = false;
				}
				// The first lost war grants volunteers once; the flag is kept in shared
				// preferences.
				if (!isFirstLossWar()) {
					setFirstLossWar(true);
					GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
				}
				if (!(GameEngineController.getContext() instanceof Map3DActivity) && !GameEngineController.getInstance().isStartDialog) {
					GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
					GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
				}
			}

			// Any battle makes the target angry and blocks parley for 360 days from today.
			DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(targetCountry.getId());
			assets.setAngryCountry(true);
			assets.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
		}

		// With no survivors the invasion and its map movement are removed. If the target was gone,
		// the army turns back with a message. Survivors replace the attack movement with a return
		// movement and are saved.
		if (!armyLeft && targetCountry != null) {
			repository.deleteInTransaction(invasion);
			invasions.remove(invasion);
			GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
		} else if (targetCountry == null) {
			GameEngineController.getInstance().getMessagesController().addMessage(new WarAlreadyAnnexedMessage(invasion.getTargetCountryId(), getTargetCountryName(invasion.getTargetCountryId())));
			invasion.setDaysLeft(invasion.getTotalDays());
			invasion.setIsAttack(0);
			GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
			InvasionRepository rep = new InvasionRepository();
			rep.update(invasion);
		} else {
			GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
			invasion.setDaysLeft(invasion.getTotalDays());
			invasion.setIsAttack(0);
			GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
			InvasionRepository rep = new InvasionRepository();
			rep.update(invasion);
		}
		// The relationship is reset to 5 plus randomBetween(0, 10) only when no other attack or
		// defence still ties the player to this country.
		if (targetCountry != null && !isPlayerInWarWithCountry(invasion.getTargetCountryId())) {
			targetCountry.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
		}
		AchievementController.getInstance().countPlayerBattle();
		CalendarController.getInstance().updateMovementOnMapDialog();
		WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(), invasion.getTargetCountryId());
		((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
	}

	/**
	 * The invasion id on the message lets disableQueryHelpMessages find and retire the request
	 * when the attack is cancelled.
	 */
	private void sendAllyHelpQueryMessage(Country target, int id) {
		Message msg = new InfoMessage();
		msg.category = MessageCategory.MILITARY;
		msg.type = MessageType.DEFENSIVE_ALLIANCE;
		msg.countryId = target.getId();
		msg.countryName = target.getName();
		msg.invasionId = id;
		msg.resType = InfoMessageType.STATE_REQUEST_HELP.name();
		GameEngineController.getInstance().getMessagesController().addMessage(msg);
	}

	/**
	 * The invasion must still be in the list, or getInvasionById returns null and this throws. The
	 * army becomes a return trip of its full length, and a return movement is added only if some
	 * type in edited is above zero. A return with no units is saved and then deleted.
	 */
	private void startReturnArmy(HashMap<ArmyUnitType, String> edited, int id) {
		Invasion invasion = getInvasionById(id);

		MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
		invasion.setDaysLeft(invasion.getTotalDays());
		invasion.setIsAttack(0);

		boolean isEmpty = true;

		for (Map.Entry<ArmyUnitType, String> unit: edited.entrySet()) {
			if (new BigDecimal(unit.getValue()).compareTo(BigDecimal.ZERO) > 0) {
				isEmpty = false;

				GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
				break;
			}
		}

		InvasionRepository rep = new InvasionRepository();
		rep.update(invasion);

		if (isEmpty) {
			repository.deleteInTransaction(invasion);
			invasions.remove(invasion);
		}

		UpdatesListener.update(MilitaryActionsUpdated.class);
		CalendarController.getInstance().updateMovementOnMapDialog();
	}

	/**
	 * Sends an army home after a battle. MathUtils.random(0, 100) includes both ends, and a roll
	 * below 8 makes each unit type lose a share on the way, which is taken from both the invasion
	 * and the player's units and then shown in a losses dialog as JSON.
	 */
	public void backArmy(HashMap<ArmyUnitType, BigInteger> returned, int id) {
		BigDecimal percent = BigDecimal.valueOf(100);

		int randomChance = MathUtils.random(0, 100);

		HashMap<ArmyUnitType, String> invasionArmy = new HashMap<>();
		Invasion invasion = getInvasionById(id);

		for (Map.Entry<ArmyUnitType, BigInteger> type: returned.entrySet()) {
			invasionArmy.put(type.getKey(), String.valueOf(type.getValue()));
		}

		EnumMap<ArmyUnitType, String> lost = new EnumMap<>(ArmyUnitType.class);

		if (randomChance < 8) { // chance to lose units on return
			for (Map.Entry<ArmyUnitType, String> aUnit: invasionArmy.entrySet()) {
				int randomLostPerc = MathUtils.random(1, 10);
				// Loss is 1 to 10 percent, rounded down. Example: 250 units at 4% gives 250 / 100
				// * 4 = 10. When the result is 0 or 1, exactly one unit is lost instead, unless the
				// type has no units left.
				BigDecimal amount = new BigDecimal(aUnit.getValue())
						.divide(percent)
						.multiply(BigDecimal.valueOf(randomLostPerc))
						.setScale(0, RoundingMode.DOWN);

				// Example: 250 units at 4 percent lose 10. When the computed loss is 0 or 1,
				// exactly one unit is lost instead, if any remain.
				if (amount.compareTo(BigDecimal.ONE) > 0) {
					aUnit.setValue(String.valueOf(new BigDecimal(aUnit.getValue()).subtract(amount)));
					lost.put(aUnit.getKey(), String.valueOf(amount));

					invasion.setAmountByType(aUnit.getKey(), invasion.getAmountByType(aUnit.getKey()).subtract(amount.toBigInteger()));
					PlayerCountry.getInstance().decArmyUnitByType(aUnit.getKey(), amount);
				} else if (new BigDecimal(aUnit.getValue()).compareTo(BigDecimal.ZERO) > 0) {
					aUnit.setValue(String.valueOf(new BigDecimal(aUnit.getValue()).subtract(BigDecimal.ONE)));
					lost.put(aUnit.getKey(), String.valueOf(BigInteger.ONE));

					invasion.setAmountByType(aUnit.getKey(), invasion.getAmountByType(aUnit.getKey()).subtract(BigInteger.ONE));
					PlayerCountry.getInstance().decArmyUnitByType(aUnit.getKey(), BigDecimal.ONE);
				}
			}
			// The return and the losses dialog start only when at least one unit type was handed
			// in; the lost map may still be empty.
			if (invasionArmy.size() > 0) {
				startReturnArmy(invasionArmy, id);
				Bundle bundle = new Bundle();
				bundle.putString("losses", EnumMapToGson.outInstance().getGson().toJson(lost));
				GameEngineController.onEvent(EventType.LOSSES_DIALOG, bundle);
			}
		} else {
			// With no loss, the game resumes here only when at most one battle is queued.
			// getNextSaveDialogTimeWar then either starts the next queued battle or resumes the
			// game itself.
			if (invasionCount.size() <= 1) {
				CalendarController.getInstance().resumeGame();
				GameEngineController.enableClicks();
			}
			startReturnArmy(invasionArmy, id);
			InvasionController.getInstance().getNextSaveDialogTimeWar(true);
		}
	}

    /**
     * The result is the highest speed among the offered types with a non-zero amount, or 1 when
     * nothing is offered. offering must hold every unit type, or get returns null and equals
     * throws.
     */
    public double calculateInvasionTravelTimeCoefficient(Map<ArmyUnitType, String> offering) {
        double coefficient = 0;
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType key = ArmyUnitType.values()[i];
            if (!offering.get(key).equals("0")) {
                if (coefficient < ArmyUnitFactory.getArmyUnitSpeed(key)) {
                    coefficient = ArmyUnitFactory.getArmyUnitSpeed(key);
                }
            }
        }
        if (coefficient == 0){
            coefficient = 1;
        }
        return coefficient;
    }

    /**
     * Turns an invasion around without saving it; callers persist it. The return takes as many
     * days as were already marched. Example: a 20-day march with 5 days left returns in 15. The
     * enemy's relationship resets only when no other war with the player remains.
     */
    public void cancelInvasion(Invasion invasion){

        // The enemy is the invader for an attack on the player and the target for the player's own
        // attack; other action types leave it null.
        Country enemy = null;
        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            enemy = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
        }
        if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            enemy = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
        }
        deleteBotMovement(invasion);
        invasion.setIsAttack(0);
        invasion.setDaysLeft(invasion.getTotalDays() - invasion.getDaysLeft());
        disableQueryHelpMessages(invasion);

        if (enemy != null && !isPlayerInWarWithCountry(enemy.getId())){
            enemy.setRelationship(5 + RandomHelper.randomBetween(0,10));
        }

    }

    /**
     * Cancels every active attack on the player and refreshes the parley and army views. Nothing
     * is persisted here.
     */
    public void cancelInvasionOnPlayer() {
        List<Invasion> invasions = getPlayersDefences();

        for (Invasion invasion : invasions) {
            cancelInvasion(invasion);
        }
        UpdatesListener.update(ParleyWarUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Cancels the player's invasion matching the action, swaps its map movement for a return,
     * marks its parley as failed and saves it. If the player has no sea access, warships and siege
     * weapons are then dropped, which can delete the invasion.
     */
    public void cancelMilitaryAction(MilitaryAction action) {
        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (i < invasions.size()) {
                Invasion invasion = invasions.get(i);
                if (invasion.getInvasionId() == action.getUniqueId()) {
                    cancelInvasion(invasion);
                    new InvasionRepository().update(invasion);
                    GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), MilitaryActionType.INVASION);
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
                    invasion.setParleyWar(ParleyWarType.FAIL);
                    UpdatesListener.update(ParleyWarUpdated.class);
                    UpdatesListener.update(MilitaryActionsUpdated.class);
                    new InvasionRepository().update(invasion);

                    if (!PlayerCountry.getInstance().isSeaAccess()) {
                        InvasionController.getInstance().setZeroWarship(invasion);
                    }
                }
            }
        }
    }

    /**
     * Picks a target among the ten countries closest to currentCountryId, by the distance table. A
     * candidate sharing the relevant religion has its weight doubled, which pushes it down the
     * order. The result is drawn at random from the lighter half of the candidates, or -1 when
     * there are none.
     */
    public int chooseRandomCountryForAttack(int currentCountryId, List<Country> countryList, boolean playerVassal) {
        // only the nearest countries are considered
        int po = 10;
        List<CountryWithWeight> weightedCountries = new ArrayList<>();

        for (int i = countryList.size() - 1; i >= 0; i--) {
            Country country = countryList.get(i);
            weightedCountries.add(new CountryWithWeight(country, CountryDistances.distances[currentCountryId][country.getId()]));
        }

        // Sorted by distance, farthest first, so the nearest ten sit at the end.
        Collections.sort(weightedCountries, (o1, o2) -> o2.weight - o1.weight);

        List<CountryWithWeight> chosenCountryList = new ArrayList<>();

        for (int i = weightedCountries.size() - 1; i >= 0; i--) {
            // Walks up from the end and stops after ten entries. Example: 15 countries keep
            // indexes 14 down to 5 and stop at 4.
            if (weightedCountries.size() - po - 1 >= i) {
                break;
            }

            if (weightedCountries.get(i).country.getId() != currentCountryId) {
                chosenCountryList.add(weightedCountries.get(i));
            }
        }

        // In vassal mode the player's current religion counts; otherwise the attacker's own
        // religion, so currentCountryId must then be a known country.
        if (playerVassal) {
            ReligionController religionController = ReligionController.getInstance();
            for (CountryWithWeight countryWithWeight : chosenCountryList) {
                if (countryWithWeight.country.getReligion() == religionController.getReligion().getCurrentReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        } else {
            Country currentCountry = GameEngineController.getInstance().getCountriesController().getCountryById(currentCountryId);
            for (CountryWithWeight countryWithWeight : chosenCountryList) {
                if (countryWithWeight.country.getReligion() == currentCountry.getReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        }

        if (chosenCountryList.size() == 0) {
            return -1;
        }

        Collections.sort(chosenCountryList, (o1, o2) -> o1.weight - o2.weight);

        // Only the first half of the list, sorted lightest first, can be drawn, and at least one
        // entry. Example: 10 candidates allow indexes 0 to 4; a single candidate is always chosen.
        int m = chosenCountryList.size() / 2;

        if (m == 0) {
            m = 1;
        }

        CountryWithWeight countryWithWeight = chosenCountryList.get(RandomHelper.randomBetween (0, m - 1));

        return  countryWithWeight.country.getId();
    }

    /**
     * Called when countryId disappears. Its own invasions are deleted, taken out of the 3D queue
     * and off the map, and their help requests are retired. Every other invasion goes through
     * returnInvasion, which turns back those aimed at an annexed target. The queue is saved
     * afterwards.
     */
    public void clearAllAnnexInvasion(int countryId) {
        for (int j = invasions.size() - 1; j >= 0; j--) {
            Invasion invasion = invasions.get(j);
            if (invasion.getInvaderCountryId() == countryId) {
                repository.deleteInTransaction(invasion);
                invasions.remove(j);
                getInstance().getInvasionCount().remove(String.valueOf(invasion.getInvasionId()));
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                disableQueryHelpMessages(invasion);
            } else {
                returnInvasion(invasion);
            }
        }
        getInstance().updateHashSet();
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * The number of volunteers is barracks × 100 minus current swordsmen, clamped to 100..2000,
     * and is added as swordsmen. Example: 5 barracks and 200 swordsmen give 300; no barracks gives
     * 100. If several barracks entries exist, the last one counts.
     */
    public BigDecimal countNumberVolunteers() {
        BigDecimal warfare = BigDecimal.ZERO;

        for (ArmyBuilding item : PlayerCountry.getInstance().getArmyBuildings()) {
            if (item.getType().equals(ArmyBuildType.BARRACKS)) {
                warfare = BigDecimal.valueOf(item.getAmount());
            }
        }
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal playerSwords = new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        BigDecimal number;

        number = warfare.multiply(BigDecimal.valueOf(100))
                .subtract(playerSwords)
                .min(BigDecimal.valueOf(2000)).max(BigDecimal.valueOf(100));

        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, number);
        return number;
    }

    /**
     * A country attacks the player only if it exists and has units outside invasions, and either
     * has land units or both sides have sea access. lvlDif is passed on as the share of the army
     * to send, where 1 means a random 50 to 99 percent.
     */
    public boolean createAttackAgainstPlayer(int countryId, double lvlDif) {
        CountriesController instance = CountriesController.getInstance();
        Country country = instance.getCountryById(countryId);

        if (country == null) {
            return false;
        }

        instance.updateCountryArmy(country);
        if (country.getArmyCountWithoutInv().compareTo(BigDecimal.ZERO) > 0 &&
                (country.getArmyCountWithoutInvAndSea().compareTo(BigDecimal.ZERO) > 0 ||
                        (country.isSeaAccess() && PlayerCountry.getInstance().isSeaAccess()))) {

            boolean invasionGenerated = generationRandomArmyAndInvasion(
                    country, PlayerCountry.getInstance(), false, lvlDif, false);

            // A successful attack posts an attack message, may destroy the embassy, sets the
            // relationship to 0, raises the notification flag and refreshes the views and the
            // defend mission.
            if (invasionGenerated) {
                Message message = new AttackMessage();
                message.category = MessageCategory.MILITARY;
                message.type = MessageType.ATTACK;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = country.getId();
                message.countryName = country.getName();
                message.decision = DecisionType.NONE;

                GameEngineController.getInstance().getMessagesController().addMessage(message);

                if (BigResearchController.getInstance().getMinRelative() == 30) {
                    DiplomacyController.getInstance().embassyDestroy(countryId);
                }

                country.setRelationship(0);
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", true).apply();
                UpdatesListener.update(MilitaryActionsUpdated.class);
                UpdatesListener.update(ParleyWarUpdated.class);
                MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list or when no candidate is near enough; otherwise launches an
     * attack on the player from the chosen country using a random share of its army.
     */
    public boolean createAttackCountry(List<Country> countries) {

        if (countries.size() == 0) {
            return false;
        }
        int currentCountryId = PlayerCountry.getInstance().getId();

        int id = chooseRandomCountryForAttack(currentCountryId, countries, true);
        if (id == -1) {
            return false;
        }

        return createAttackAgainstPlayer(id, 1);
    }

    /**
     * Builds an unsaved invasion; startInvasion later assigns its id and stores it. offering must
     * hold every unit type as an integer string, or BigInteger parsing throws. Spearmen and
     * horsemen are forced to zero once their era has passed.
     */
    public Invasion createInvasion(Map<ArmyUnitType, String> offering, int currentCountryId, int targetCountryId, int maxTurn, boolean queried) {
        Invasion invasion = new Invasion();
        invasion.setTargetCountryId(targetCountryId);
        invasion.setInvaderCountryId(currentCountryId);
        invasion.setTotalDays(maxTurn);
        invasion.setDaysLeft(maxTurn);
        invasion.setIsAttack(1);
        invasion.setQueried(queried);
        invasion.setParleyWar(ParleyWarType.NOTHING);
        invasion.setSwordsmen(new BigInteger(offering.get(ArmyUnitType.SWORDSMAN)));
        if (!CalendarController.getInstance().openTanksTime()) {
            invasion.setSpearmen(new BigInteger(offering.get(ArmyUnitType.SPEARMAN)));
        } else {
            invasion.setSpearmen(BigInteger.ZERO);
        }
        invasion.setArchers(new BigInteger(offering.get(ArmyUnitType.ARCHER)));
        if (!CalendarController.getInstance().openBombersTime()) {
            invasion.setHorsemen(new BigInteger(offering.get(ArmyUnitType.HORSEMAN)));
        } else {
            invasion.setHorsemen(BigInteger.ZERO);
        }
        invasion.setWarships(new BigInteger(offering.get(ArmyUnitType.WARSHIP)));
        invasion.setSiegeWeapon(new BigInteger(offering.get(ArmyUnitType.SIEGE_WEAPON)));

        // For attacks on other countries, returnArmyForDefence looks at the target's own armies
        // abroad and can call them home.
        if (targetCountryId != PlayerCountry.getInstance().getId()) {
            returnArmyForDefence(currentCountryId, targetCountryId, invasion);
        }
        return invasion;
    }

    /**
     * Builds the map and list view of an invasion. For DEFENCE the other side is the invader; for
     * RETURN and INVASION it is the target, named by bandit type when its id is 1000 or more;
     * INVASION_BOT carries both ids and the target's name. The finish date is derived from
     * daysLeft.
     */
    public MilitaryAction createMilitaryAction(Invasion invasion) {
        MilitaryAction militaryAction = new MilitaryAction();
        militaryAction.setType(invasion.getMilitaryAction());

        if (militaryAction.getType(false) == MilitaryActionType.DEFENCE) {
            militaryAction.setCountryName(ResByName.stringById(invasion.getInvaderCountryId()));
            militaryAction.setCountryId(invasion.getInvaderCountryId());
            militaryAction.setInvasionId(invasion.getInvasionId());
        } else if(militaryAction.getType(false) == MilitaryActionType.RETURN) {
            if (invasion.getTargetCountryId() < 1000) {
                militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                if (bandits != null) {
                    militaryAction.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
                }
            }
            militaryAction.setCountryId(invasion.getTargetCountryId());
        } else if(militaryAction.getType(false) == MilitaryActionType.INVASION) {
            if (invasion.getTargetCountryId() < 1000) {
                militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                if (bandits != null) {
                    militaryAction.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
                }
            }
            militaryAction.setCountryId(invasion.getTargetCountryId());
        } else if (militaryAction.getType(false) == MilitaryActionType.INVASION_BOT) {
            militaryAction.setCountryId(invasion.getInvaderCountryId());
            militaryAction.setTargetCountryId(invasion.getTargetCountryId());
            militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
        }

        militaryAction.setDaysLeft(invasion.getDaysLeft());
        militaryAction.setTotalDays(invasion.getTotalDays());
        militaryAction.setFinishDate(CalendarController.getInstance().getFormatTime(invasion.getDaysLeft()));
        militaryAction.setUniqueId(invasion.getInvasionId());

        return militaryAction;
    }

    /**
     * Compares the two sides of a player war for parley odds. The enemy side sums all sibling
     * attacks with the same invader and target. The defending side adds returning armies that
     * arrive no later than the slowest sibling. Both values are raised to at least 1 so callers
     * can divide by them.
     */
    public PowerTwoCountry createPowerTwoCountry(Invasion invasion) {
        BigDecimal playerPower = BigDecimal.ZERO;
        BigDecimal countryPower = BigDecimal.ZERO;
        CountryPotentialCalculator panelCalculator = new CountryPotentialCalculator();

        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            Country invaderCountry = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
            CountriesController.getInstance().updateCountryArmy(invaderCountry);
            int max = 0;
            List<Invasion> equalAttacks = getEqualInvasionAttack(invasion);
            for (Invasion invasionAttack : equalAttacks) {
                countryPower = countryPower.add(new BigDecimal(
                        panelCalculator.getMilitaryPotentialInvasion(invasionAttack, true)
                ));
                if (invasionAttack.getDaysLeft() > max) {
                    max = invasionAttack.getDaysLeft();
                }
            }
            playerPower = new BigDecimal(
                    panelCalculator.getMilitaryPotential(getDefendingArmyForPlayerCountry(), PlayerCountry.getInstance().getId(), true, null, true)
            );

            // returning armies that arrive in time also defend
            for (Invasion inv : invasions) {
                // For an attack on the player, every invasion in RETURN state arriving in time is
                // added to the player's side.
                if (inv.getMilitaryAction() == MilitaryActionType.RETURN) {
                    if (max >= inv.getDaysLeft()) {
                        playerPower = playerPower.add(new BigDecimal(
                                panelCalculator.getMilitaryPotentialInvasion(inv, true))
                        );
                    }
                }
            }
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            int max = 0;
            List<Invasion> equalAttacks = getEqualInvasionAttack(invasion);
            for (Invasion invasionAttack : equalAttacks) {
                playerPower = playerPower.add(new BigDecimal(
                        panelCalculator.getMilitaryPotentialInvasion(invasionAttack, true)
                ));
                if (invasionAttack.getDaysLeft() > max) {
                    max = invasionAttack.getDaysLeft();
                }
            }
            Country targetCountry = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
            CountriesController.getInstance().updateCountryArmy(targetCountry);
            countryPower = new BigDecimal(
                    panelCalculator.getMilitaryPotential(getDefendingArmyForCountry(targetCountry.getId()), targetCountry.getId(), false, null, true)
            );

            // the target's own returning armies that arrive in time also defend
            for (Invasion inv : invasions) {
                // For the player's attack, the target's own armies on their way home that arrive
                // in time are added to the target's side.
                if (inv.getInvaderCountryId() == invasion.getTargetCountryId() && inv.getIsAttack() == 0) {
                    if (max >= inv.getDaysLeft()) {
                        countryPower = countryPower.add(new BigDecimal(
                                panelCalculator.getMilitaryPotentialInvasion(inv, true))
                        );
                    }
                }
            }
        }
        countryPower = countryPower.compareTo(BigDecimal.ZERO) > 0 ? countryPower : BigDecimal.ONE;
        playerPower = playerPower.compareTo(BigDecimal.ZERO) > 0 ? playerPower : BigDecimal.ONE;
        return new PowerTwoCountry(playerPower,countryPower);
    }

    /**
     * Daily driver. The player's invasions are processed first, then all others, and the list is
     * rechecked by index because resolving can remove several entries. The day ends by resetting
     * the gems record and, under GL30, starting the queued 3D battles or re-enabling clicks.
     */
    @Override
    public synchronized void dayChangedEvent(Date newDate) {

        int itemsAmount = invasions.size() - 1;
        for (int i = itemsAmount; i >= 0; i--) {
            if (i < invasions.size()) {
                if (invasions.get(i).getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    // A returning player army with one day or less left posts a campaign-completed
                    // news item and is deleted.
                    if (invasions.get(i).getIsAttack() == 0 && invasions.get(i).getDaysLeft() <= 1) {
                        GameEngineController.getInstance().getNewsController()
                                .addNews(GameEngineController.getContext().getString(R.string.news_campaign_completed), Constants.NEWS_PRIORITY_RETURN_COMPLETE);
                        endZeroReturnArmy(invasions.get(i));
                    } else {
                        resolveInvasionActions(invasions.get(i));
                    }
                }
            }
        }

        for (int i = invasions.size() - 1; i >= 0; i--) {

            if (i < invasions.size()) {
                if (invasions.get(i).getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                    resolveInvasionActions(invasions.get(i));
                }
            }
        }

        // A new day starts a new gems reward record, so the same-day top-up rule in
        // giveGemsRewardAfterBattle resets here.
        warEndHashMap = new HashMap<>();

        if (GameEngineController.isGL30) {
            // Queued battles are saved before the game stops and START_WAR3D fires, so the queue
            // survives a restart.
            if (invasionCount.size() > 0) {
                updateHashSet();
                CalendarController.getInstance().stopGame();
                GameEngineController.onEvent(EventType.START_WAR3D, null);
                ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
            } else {
                GameEngineController.enableClicks();
            }
        }
    }

    /**
     * Example: a population of 10,000 with decreasePercent 2 loses 200.
     */
    public void decreasingCountryPopulation(Country country, double decreasePercent) { // (value / 100) - it's to convert value to percent

        BigDecimal currentPopulation = country.getResourcesByType(OtherResourceType.POPULATION);
        country.decResourcesByType(
                OtherResourceType.POPULATION,
                currentPopulation.multiply(BigDecimal.valueOf(decreasePercent / 100))
        );
    }

    /**
     * Only artisans and peasants shrink, and amounts are read from and written to the player
     * country whatever list is passed. Example: 5,000 peasants with countValue 3 lose 150.
     */
    public void decreasingCountryPopulation(List<PopulationSegment> segments, double countValue) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        for (PopulationSegment key : segments) {
            if (key.getType().equals(PopulationSegmentType.ARTISANS) || key.getType().equals(PopulationSegmentType.PEASANTS)) {

                playerCountry.decResourcesByType(key.getType(),
                        playerCountry.getResourcesByType(key.getType()).multiply(new BigDecimal(countValue / 100)));
            }
        }
    }


    /**
     * Pairs a country with its distance weight; the weight is changed in place when religion
     * doubles it.
     */
    private class CountryWithWeight {
        private CountryWithWeight(Country country, int weight) {
            this.country = country;
            this.weight = weight;
        }

        Country country;
        int weight;
    }

    /**
     * Deletes a bandit camp whose status is 2 or 3 once no invasion still targets it.
     * endZeroReturnArmy removes the returning invasion from the list before calling this, so that
     * invasion is not counted.
     */
    public void deleteDefeatedBandits(Invasion invasion) {
        Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
        if (bandits == null) {
            return;
        }
        boolean noInvasionsLeft = true;
        for (Invasion otherInvasion : invasions) {
            if (otherInvasion.getTargetCountryId() == bandits.getBanditsId()) {
                noInvasionsLeft = false;
            }
        }
        if ((bandits.getStatus() == 2 || bandits.getStatus() == 3) && noInvasionsLeft) {
            BanditsController.getInstance().deleteBandits(invasion.getTargetCountryId());
        }
    }

    /**
     * Handles the arrival of the player's attack. Its map movement is removed and clicks are
     * disabled. Country targets go to the battle, or to the 3D queue under GL30; bandit targets
     * are resolved at once.
     */
    public void endZeroInvasionArmy(Invasion invasion) {
        if (invasion != null) {
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
            KievanLog.main("InvasionController -> resolving Players attack, id = " + invasion.getInvasionId());
            GameEngineController.disableClicks();
            // ids below 1000 are countries, the rest are bandits
            if (invasion.getTargetCountryId() < 1000) {
                if (!GameEngineController.isGL30) {
                    startBattleOnPlayer(invasion.getInvasionId());
                } else {
                    call3DDialog(invasion);
                }
            } else {
                resolvePlayerAgainstBanditsBattle(invasion);
            }
            CalendarController.getInstance().updateMovementOnMapDialog();
        }
    }

    /**
     * Finishes a completed return. Spies on the army are removed along with the invasion and its
     * movement, and the bandit camp it came from is deleted if it was defeated and nothing else
     * targets it.
     */
    public void endZeroReturnArmy(Invasion invasion) {
        if (invasion != null) {
            KievanLog.main("InvasionController -> invasion returned, deleting; id = " + invasion.getInvasionId());
            GameEngineController.getInstance().getSpiesController().deleteSpyOnArmy(invasion.getInvasionId());
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
            if (invasion.getTargetCountryId() > 1000) {
                deleteDefeatedBandits(invasion);
            }
        }
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Draws random ids from 1 to 1000 until one is not used by a live invasion.
     */
    public int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    /**
     * Draws random ids from 1 to 1000, rejecting only the current dialog's id.
     */
    public int generateUniqueWarId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idWarNotUnique(id));
        return id;
    }


    /**
     * Builds an army from invaderCountry and launches it at enemyCountry. Sea units go only when
     * both have sea access, and obsolete types are skipped. persent 1 takes a random 50 to 99
     * percent of each type; any other value takes that fraction, rounded down. Example: 400
     * swordsmen at 0.3 give 120. Returns whether any unit was sent.
     */
    public boolean generationRandomArmyAndInvasion(BaseCountry invaderCountry, final BaseCountry enemyCountry, boolean callAllies, double persent, boolean isAttack){
        boolean realArmyUnits;
        CalendarController calendarController = CalendarController.getInstance();
        final Map<ArmyUnitType, String> armyAmounts = ArmyUnitFactory.getArmyHashDefoult();
        for(int i = invaderCountry.getArmyUnits().size()-1; i >= 0; i--){
            ArmyUnit armyUnit = invaderCountry.getArmyUnits().get(i);
            if((armyUnit.getType() == ArmyUnitType.WARSHIP || armyUnit.getType() == ArmyUnitType.SIEGE_WEAPON)
                    && (!invaderCountry.isSeaAccess() || !enemyCountry.isSeaAccess())){
                continue;
            }
            if(calendarController.openTanksTime() && (armyUnit.getType() == ArmyUnitType.SPEARMAN)){
                continue;
            }
            if(calendarController.openBombersTime() && (armyUnit.getType() == ArmyUnitType.HORSEMAN)){
                continue;
            }

            BigDecimal armyAmount = new BigDecimal(armyUnit.getAmount());
            if(armyAmount.compareTo(BigDecimal.ZERO) > 0) {
                if (persent == 1){
                    armyAmounts.put(armyUnit.getType(),String.valueOf(RandomHelper.randomBetween(armyAmount.multiply(new BigDecimal(0.5)),armyAmount.multiply(new BigDecimal(0.99))).toBigInteger()));
                }else {
                    armyAmounts.put(armyUnit.getType(), String.valueOf(armyAmount.multiply(new BigDecimal(persent)).setScale(0, RoundingMode.DOWN)));
                }

            }

        }

        realArmyUnits = false;
        for(Map.Entry<ArmyUnitType, String> entry : armyAmounts.entrySet()){
            if(new BigDecimal(entry.getValue()).compareTo(BigDecimal.ZERO) > 0){
                realArmyUnits = true;
                break;
            }
        }

        if(realArmyUnits) {
            int daysLeft = CountriesController.getInstance().getMilitaryTravelingDays(invaderCountry.getId(), enemyCountry.getId());
            // The isAttack argument ends up as the invasion's queried flag.
            Invasion invasion = createInvasion(armyAmounts, invaderCountry.getId(), enemyCountry.getId(), daysLeft, isAttack);
            startInvasion(invasion);

            // When the target is a player ally, news is posted and the attack is drawn on the map.
            // If the player has time and has not already sent an army there, a help request is
            // sent.
            if (callAllies){
                if(isAlly(enemyCountry.getId())) {
                    NewsController.getInstance().addNews(GameEngineController.getContext().getString(R.string.dialog_enemies_attack_our_ally), Constants.NEWS_PRIORITY_ENEMY_ATTACKS_ALLY);


                        MilitaryAction militaryAction = createMilitaryAction(invasion);
                        GameEngineController.getInstance().getMapController().addMovement(militaryAction);


                    if (AlliedArmyController.getInstance().isPlayerHaveEnoughTime(enemyCountry.getId(), invasion.getInvasionId())) {
                        if (AlliedArmyController.getInstance().getAlliedArmyToCountry(enemyCountry.getId(), false) == null) {
                            sendAllyHelpQueryMessage((Country) enemyCountry, invasion.getInvasionId());
                        }
                    }
                }
            }

        }

        return realArmyUnits;
    }

    /**
     * Lists the actions for the player's military panel. A copy is iterated while membership is
     * rechecked in the live list. Returns of the player's attackers and attacks from countries
     * that no longer exist are left out. The reversal restores list order after the backward walk.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        List<Invasion> invasionsCopy = new ArrayList<>(invasions);
        int playerId = PlayerCountry.getInstance().getId();
        for (int i = invasionsCopy.size() - 1; i >= 0; i--) {
            Invasion invasion = invasionsCopy.get(i);
            if (invasions.contains(invasion) && invasion.getDaysLeft() >= 0) {
                CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
                if ((invasion.getTargetCountryId() == playerId || invasion.getInvaderCountryId() == playerId)
                        && (invasion.getTargetCountryId() != playerId || invasion.getIsAttack() != 0)
                        && (invasion.getTargetCountryId() != playerId
                        || countriesController.getCountryById(invasion.getInvaderCountryId()) != null)) {
                    actions.add(createMilitaryAction(invasion));
                }
            }
        }
        Collections.reverse(actions);
        return actions;
    }

    /**
     * Lists attacks on player allies as actions; deleteBotMovement uses it to find their map
     * movements.
     */
    public List<MilitaryAction> getBotActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        for (int i = 0; i < invasions.size(); i++) {
            Invasion invasion = invasions.get(i);
            if (invasion.getTargetCountryId() != PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 1
                    && isAlly(invasion.getTargetCountryId())) {
                actions.add(createMilitaryAction(invasion));
            }
        }
        return actions;
    }

    public WarEndDialogItem getCurrentWarEnd() {
        return currentWarEnd;
    }

    /**
     * Returns copies of a country's units that are available to defend, or null if the country is
     * unknown and is not the player. Units away on the country's invasions are subtracted. A
     * subtraction that would go below zero is skipped. Example: 500 swordsmen with invasions of
     * 200 and 400 leave 300.
     */
    public List<ArmyUnit> getDefendingArmyForCountry(int countryId) {
        CountriesController countriesController = CountriesController.getInstance();
        long id = countryId;
        if (countriesController.getCountryById(id) == null && PlayerCountry.getInstance().getId() != countryId) {
            return null;
        }
        new ArrayList<>();
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getId() == countryId
                ? PlayerCountry.getInstance().getArmyUnits()
                : CountriesController.getInstance().getCountryById(id).getArmyUnits();
        List<ArmyUnit> defendingArmy = new ArrayList<>();
        CalendarController calendarController = CalendarController.getInstance();
        for (ArmyUnit unit : armyUnits) {
            ArmyUnit unitCopy = unit.clone();
            if (unitCopy.getType() == ArmyUnitType.SPEARMAN && calendarController.openTanksTime()
                    || unitCopy.getType() == ArmyUnitType.HORSEMAN && calendarController.openBombersTime()) {
                unitCopy.setAmount("0");
            }
            defendingArmy.add(unitCopy);
        }
        // units away on invasions don't defend
        for (Invasion invasion : invasions) {
            if (invasion.getInvaderCountryId() != countryId) {
                continue;
            }
            for (ArmyUnit unit : defendingArmy) {
                // Amounts are rounded to whole units before subtracting.
                BigInteger rest = new BigDecimal(unit.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger()
                        .subtract(invasion.getAmountByType(unit.getType()));
                if (rest.compareTo(BigInteger.ZERO) >= 0) {
                    unit.setAmount(rest.toString());
                }
            }
        }
        if (AlliedArmyController.getInstance().getAlliedArmies().size() > 0) {
            Iterator<AlliedArmy> iterator = AlliedArmyController.getInstance().getAlliedArmies().iterator();
            AlliedArmy alliedArmy;
            // only the first allied army sent to this country is taken into account
            do {
                if (!iterator.hasNext()) {
                    return defendingArmy;
                }
                alliedArmy = iterator.next();
            } while (countryId != alliedArmy.getTargetCountryId());
            // The first allied army sent to this country is subtracted in the same way, a type at
            // a time.
            for (ArmyUnit unit : defendingArmy) {
                BigInteger rest = new BigDecimal(unit.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger()
                        .subtract(alliedArmy.getAmountByType(unit.getType()));
                if (rest.compareTo(BigInteger.ZERO) >= 0) {
                    unit.setAmount(rest.toString());
                }
            }
        }
        return defendingArmy;
    }

    /**
     * The player's defence is each unit type not on invasions, with obsolete types zeroed, plus
     * every allied army that has arrived, as listed in the campaign view. A type missing from the
     * player's list is added with its default strength. Amounts must be integer strings here.
     */
    public List<ArmyUnit> getDefendingArmyForPlayerCountry() {
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
        List<ArmyUnit> defendingArmy = new ArrayList<>();
        List<Map<ArmyUnitType, BigInteger>> alliedAmounts = new ArrayList<>();
        for (int i = 0; i < CampaignsViewController.getInstance().getActionList().size(); i++) {
            MilitaryAction action = CampaignsViewController.getInstance().getActionList().get(i);
            if (action.getType(true).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(action.getUniqueId());
                Map<ArmyUnitType, BigInteger> amounts = new HashMap<>();
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    amounts.put(type, alliedArmy.getAmountByType(type));
                }
                alliedAmounts.add(amounts);
            }
        }
        CalendarController calendarController = CalendarController.getInstance();
        for (ArmyUnit unit : armyUnits) {
            ArmyUnit unitCopy = unit.clone();
            if (unitCopy.getType() == ArmyUnitType.SPEARMAN && calendarController.openTanksTime()
                    || unitCopy.getType() == ArmyUnitType.HORSEMAN && calendarController.openBombersTime()) {
                unitCopy.setAmount("0");
            } else {
                unitCopy.setAmount(String.valueOf(PlayerCountry.getInstance().getArmyByTypeWithoutInv(unit.getType())));
            }
            defendingArmy.add(unitCopy);
        }
        if (alliedAmounts.size() > 0) {
            for (Map<ArmyUnitType, BigInteger> amounts : alliedAmounts) {
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    if (amounts.get(type) != null) {
                        boolean found = false;
                        for (int i = 0; i < defendingArmy.size(); i++) {
                            if (defendingArmy.get(i).getType().equals(type)) {
                                defendingArmy.get(i).setAmount(new BigInteger(defendingArmy.get(i).getAmount())
                                        .add(amounts.get(type)).toString());
                                found = true;
                            }
                        }
                        if (!found) {
                            defendingArmy.add(new ArmyUnit(PlayerCountry.getInstance().getId(), type,
                                    amounts.get(type).toString(), ArmyUnitFactory.getDefaultStrengthForType(type)));
                        }
                    }
                }
            }
        }
        return defendingArmy;
    }

    /**
     * Arguments are compared as enemyStrength against ownStrength. Examples with own strength 100:
     * enemy 100 or less gives 25, 110 gives 20, 130 gives 15, 150 gives 10, 200 or more gives 5.
     * Own strength 0 with a stronger enemy gives 5.
     */
    public int getGemsReward(BigDecimal enemyStrength, BigDecimal ownStrength) {
        int reward = 20;
        if (ownStrength.compareTo(enemyStrength) >= 0) {
            reward = 25;
        } else if (ownStrength.signum() == 0) {
            reward = 5;
        } else {
            // by how many percent the first value exceeds the second
            int excessPercent = enemyStrength.subtract(ownStrength).multiply(BigDecimal.valueOf(100L))
                    .divide(ownStrength, 0, RoundingMode.HALF_EVEN).intValue();
            if (excessPercent >= 100) {
                reward = 5;
            } else if (excessPercent >= 50) {
                reward = 10;
            } else if (excessPercent >= 20) {
                reward = 15;
            }
        }
        return reward;
    }

    /**
     * Only INVASION and RETURN actions map to an invasion; other types return null.
     */
    public Invasion getInvasion(MilitaryAction military){
        Invasion invasion = null;
        if((military.getType(false) == MilitaryActionType.INVASION)||(military.getType(false) == MilitaryActionType.RETURN) ){
            for(Invasion inv: invasions){
                if(inv.getInvasionId()==military.getUniqueId()){
                    invasion = inv;
                    break;
                }
            }
        }
        return invasion;
    }

    public Invasion getInvasionById(int invasionId) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvasionId() == invasionId) {
                return invasion;
            }
        }
        return null;
    }

    /**
     * Returns the live queue itself; callers that change it must call updateHashSet for the change
     * to persist.
     */
    public HashSet<String> getInvasionCount() {
        return invasionCount;
    }

    public List<Invasion> getInvasions() {
        return invasions;
    }

    public List<Invasion> getInvasionsOnCountry(int countryId){
        List<Invasion> listInvasions = new ArrayList<>();

        for (int i=0;i<invasions.size();i++){
            if (invasions.get(i).getTargetCountryId()==countryId){
                listInvasions.add(invasions.get(i));}
        }
        return listInvasions;
    }

    public List<Invasion> getInvasionsByCountry(int countryId){
        List<Invasion> listInvasions = new ArrayList<>();

        for (int i=0;i<invasions.size();i++){
            if (invasions.get(i).getInvaderCountryId()==countryId){listInvasions.add(invasions.get(i));}
        }
        return listInvasions;
    }

    /**
     * Attacks with an open parley chance, at most one per target country, the first one found in
     * list order. resolveInvasionActions uses the size of this list to limit new chances.
     */
    public ArrayList<Invasion> getInvasionAttackPlayer(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            if ((invasion.getMilitaryAction()==MilitaryActionType.INVASION)&&(invasion.getParleyWar()== ParleyWarType.HAVE_CHANCE)) {
                boolean haveAdd = true;

                for (Invasion invasion2 : listInvasion) {
                    if ((invasion.getMilitaryAction() == MilitaryActionType.INVASION) && (invasion.getParleyWar() == ParleyWarType.HAVE_CHANCE) && (invasion2.getTargetCountryId() == invasion.getTargetCountryId()) && (invasion2.getInvasionId() != invasion.getInvasionId())) {
                        haveAdd = false;
                    }
                }
                if (haveAdd) {
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    /**
     * Attacks on the player without any parley state, at most one per invading country.
     */
    public ArrayList<Invasion> getInvasionDefencePlayer(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            if ((invasion.getMilitaryAction()==MilitaryActionType.DEFENCE)&&(invasion.getParleyWar()== ParleyWarType.NOTHING)){
                boolean haveAdd = true;
                for (Invasion invasion2: listInvasion){
                    if ((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) && (invasion.getParleyWar() == ParleyWarType.NOTHING) && (invasion2.getInvaderCountryId() == invasion.getInvaderCountryId()) && (invasion2.getInvasionId() != invasion.getInvasionId())){
                        haveAdd = false;
                    }

                }
                if (haveAdd){
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    /**
     * A DEFENCE invasion without parley is added only while the list is still empty. An invasion
     * with a failed parley is added unless a listed one has the same target.
     */
    public ArrayList<Invasion> getInvasionDefencePlayers(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            if (((invasion.getMilitaryAction()==MilitaryActionType.DEFENCE)&&(invasion.getParleyWar() == ParleyWarType.NOTHING))||(invasion.getParleyWar()== ParleyWarType.FAIL)){
                boolean haveAdd = true;
                for (Invasion invasion2: listInvasion){
                    if (((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) && (invasion.getParleyWar() == ParleyWarType.NOTHING))||((invasion.getParleyWar()==ParleyWarType.FAIL)&&(invasion2.getTargetCountryId()==invasion.getTargetCountryId()))){
                        haveAdd = false;
                    }

                }
                if (haveAdd){
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    /**
     * Collects every active attack with the same invader and target, including the invasion passed
     * in when it is active.
     */
    public ArrayList<Invasion> getEqualInvasionAttack(Invasion invasion){

        ArrayList<Invasion> listEqual = new ArrayList<>();
        for (Invasion invasion2: invasions){
            if ((invasion2.getTargetCountryId()==invasion.getTargetCountryId())&&(invasion2.getInvaderCountryId() == invasion.getInvaderCountryId())&&(invasion2.getIsAttack()==1)){
                listEqual.add(invasion2);
            }
        }
        return listEqual;
    }

    /**
     * Sums one unit type across all invasions launched by the given country.
     */
    public BigInteger getInvadersByType(ArmyUnitType type, int country){
        BigInteger invadersArmy = BigInteger.ZERO;
        if(invasions != null){
            for(int i = invasions.size()-1; i >= 0; i--){
                Invasion invasion = invasions.get(i);
                if( invasion!= null && invasion.getInvaderCountryId() == country) {
                    invadersArmy = invadersArmy.add(invasion.getAmountByType(type));
                }
            }
        }
        return invadersArmy;
    }

    /**
     * Launches attacks on the player from up to three of the closest countries. Countries are
     * dropped if they are friendly above 19, more than 150 travel days away, equal to idCountry,
     * already attacking the player, or, while wars are banned, holding votes.
     */
    public void makeParleyRandomAttack(int idCountry) {
        boolean isNoWars = MeetingsController.getInstance().getNoWars();
        CountriesController controller = CountriesController.getInstance();
        List<Country> list = new ArrayList<>(controller.getCountries());
        for (int i = list.size() - 1; i >= 0; i--) {
            Country country = list.get(i);
            if (country.getRelationship() > 19.0 ||
                    country.getTravellingDays() > 150 ||
                    idCountry == country.getId() ||
                    // while wars are forbidden, countries with votes are not attacked
                    (isNoWars && country.getVotes() > 0)) {
                list.remove(country);
                continue;
            }

            for (int j = invasions.size() - 1; j >= 0; j--) {
                if (invasions.get(j).getTargetCountryId() == PlayerCountry.getInstance().getId() && invasions.get(j).getInvaderCountryId() == country.getId()) {
                    list.remove(country);
                    break;
                }
            }
        }

        if (list.size() > 3) {
            Collections.sort(list, (o1, o2) -> o1.getTravellingDays() - o2.getTravellingDays());

            List<Country> temp = new ArrayList<>();
            temp.add(list.get(0));
            temp.add(list.get(1));
            temp.add(list.get(2));

            list = temp;
        }

        for (Country country : list) {
            List<Country> countries = new ArrayList<>();
            countries.add(country);
            createAttackCountry(countries);
        }
    }

    /**
     * Starts one random attack on the player. Countries already attacking are removed first. The
     * rest must have no peace treaty term, a relationship below 2 (default AI) or 59, and no
     * defensive alliance with the player.
     */
    public boolean makeRandomAttack(boolean isDefaultAi) {
        CountriesController controller = GameEngineController.getInstance().getCountriesController();
        List<Country> list = new ArrayList<>(controller.getCountryNonSort());
        List<Country> admissibleList = new ArrayList<>();
        DiplomacyController diplomacyController = DiplomacyController.getInstance();
        List<Invasion> invasionsTemp = new ArrayList<>();
        invasionsTemp.addAll(getInvasionDefencePlayer());
        invasionsTemp.addAll(getInvasionDefencePlayers());
        if (invasionsTemp.size() > 0) {
            for (Invasion invasion : invasionsTemp) {
                list.remove(CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId()));
            }
        }
        invasionsTemp.clear();

        for (int i = list.size() - 1; i >= 0; i--) {
            Country country = list.get(i);

            boolean isUserAttack = false;

            if (!isDefaultAi) {
                for (Invasion invasion : InvasionController.getInstance().getPlayersDefences()) {
                    if (invasion.getInvaderCountryId() == country.getId()) {
                        isUserAttack = true;
                    }
                }
            }

            int relationsPoints = isDefaultAi ? 2 : 59;
            if ((diplomacyController.getDiplomacyAsset(country.getId())).getPeaceTreatyTerm() == 0 &&
                    list.get(i).getRelationship() < relationsPoints && !isUserAttack && !isAlly(country.getId())) {
                admissibleList.add(list.get(i));
            }

        }

        return createAttackCountry(admissibleList);
    }

    public boolean isAlly(int id) {
        return DiplomacyController.getInstance().getDiplomacyAsset(id).getHasDefensiveAlliance() == 1;
    }

    /**
     * Starts a war between two computer countries. The first is random; the second is drawn from
     * its ten nearest neighbours. A random 50 to 99 percent of the first one's army marches. News
     * is posted only when an invasion was actually created.
     */
    public boolean makeRandomForeignWar() {
        GameEngineController controller = GameEngineController.getInstance();

        List<Country> countries = new ArrayList<>(controller.getCountriesController().getCountries());
        if (countries.size() <= 1) {
            return false;
        }

        int idAttackFirst = countries.get(RandomHelper.randomBetween(0, countries.size() - 1)).getId();

        for (int i = countries.size() - 1; i >= 0; i--) {
            if (countries.get(i).getId() == idAttackFirst) {
                countries.remove(i);
                break;
            }
        }

        int idAttackSecond = chooseRandomCountryForAttack(idAttackFirst, countries, false);

        if (idAttackSecond == -1) {
            return false;
        }

        CountriesController countriesController = controller.getCountriesController();
        Country country = countriesController.getCountryById(idAttackFirst);
        Country country1 = countriesController.getCountryById(idAttackSecond);
        countriesController.updateCountryArmy(country);
        countriesController.updateCountryArmy(country1);

        if (generationRandomArmyAndInvasion(country, country1, true, 1, false)) {
            controller.getNewsController().addNews(GameEngineController.getString(R.string.news_countries_war, ResByName.stringById(country.getId()), ResByName.stringById(country1.getId())), Constants.NEWS_PRIORITY_COUNTRIES_WAR);
            return true;
        }
        return false;
    }

    /**
     * Continues the queue of player battles. Under GL30 the 3D battle starts again, with an exit
     * bundle when fast forward is on; otherwise the first id in HashSet iteration order is
     * resolved directly. An empty queue resumes the game.
     */
    public void getNextSaveDialogTimeWar(boolean isFastForward) {
        if (getInvasionCount().size() > 0) {
            if (GameEngineController.isGL30) {
                GameEngineController.onEvent(EventType.START_WAR3D, isFastForward ? new BundleUtil().exit().get() : null);
            } else {
                if (invasionCount.iterator().hasNext()) {
                    startBattleOnPlayer(Integer.parseInt(invasionCount.iterator().next()));
                }
            }
        } else {
            CalendarController.getInstance().resumeGame();
            GameEngineController.enableClicks();
            UpdatesListener.update(ParleyWarUpdated.class);
        }
    }

    /**
     * Chooses which queued battle is played first. The player's own attacks come before attacks on
     * the player. Among the player's attacks the longest travel wins, and ties go to the one
     * earlier in the list; among attacks on the player the longest travel wins. Stale ids are
     * skipped; if none are left, the queue is cleared and 0 is returned.
     */
    public int getNextSaveWar() {
        Invasion invasionAll = null;
        for (String id : invasionCount) {
            Invasion invasion = getInvasionById(Integer.parseInt(id));
            if (invasion == null) {
                continue;
            }

            if ((invasionAll == null) ||
                    (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()
                            ? invasionAll.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                            || (getTravelInvasion(invasionAll) < getTravelInvasion(invasion) ||
                            (getTravelInvasion(invasionAll) == getTravelInvasion(invasion)
                                    && invasions.indexOf(invasion) < invasions.indexOf(invasionAll)))
                            : invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ||
                            (invasionAll.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                                    && getTravelInvasion(invasionAll) < getTravelInvasion(invasion)))) {
                invasionAll = invasion;
            }
        }

        if (invasionAll == null) {
            invasionCount.clear();
            return 0;
        }

        return invasionAll.getInvasionId();
    }

    /**
     * Rates an invasion with the unit strengths of idCountry, which must exist; each strength is
     * truncated to int. Example: 100 swordsmen with strength 2.7 count as 200.
     */
    public BigInteger getMilitaryPotentialInvasion(Invasion invasion, int idCountry) {
        BigInteger amount = BigInteger.ZERO;
        Country country = CountriesController.getInstance().getCountryById(idCountry);
        for (ArmyUnitType unitType : ArmyUnitType.values()) {
            int strength = (int) country.getArmyUnitByType(unitType).getStrengthWithLevel();
            amount = amount.add(invasion.getAmountByType(unitType).multiply(BigInteger.valueOf(strength)));
        }
        return amount;
    }

    /**
     * Travel time scales with the highest speed of any unit type present, or 1 for an empty army.
     */
    public double getTravelInvasion(Invasion invasion) {
        double speed = 0;

        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType unitType = ArmyUnitType.values()[i];
            if (invasion.getAmountByType(unitType).compareTo(BigInteger.ZERO) > 0 && speed < ArmyUnitFactory.getArmyUnitSpeed(unitType)) {
                speed = ArmyUnitFactory.getArmyUnitSpeed(unitType);
            }
        }

        if (speed == 0) {
            speed = 1;
        }

        return speed * TravellingFactory.getTime(invasion.getInvaderCountryId(), invasion.getTargetCountryId());
    }

    public boolean isPlayerBattleToday() {
        return invasionCount.size() > 0;
    }

    /**
     * Rolls for a parley chance from the power gap in percent. Defending, the chance runs from 15
     * to 85 as the player's edge grows. Attacking, a clear edge gives 15 to 65, small gaps 5, a
     * deficit of 10 to 20 percent gives 3, and a larger one 0. The research adds 10 to each value.
     */
    public boolean getLuckyChance(Invasion invasion) {
        BigDecimal procent = getProcentPowerInvasion(invasion);

        int chance = 0;

        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            if (procent.compareTo(BigDecimal.ZERO) > 0) {
                // longValue truncates, so 9.99 percent falls in the lowest band and -10.5 counts
                // as -10.
                if (procent.longValue() < 10) {
                    chance = 55;
                } else if (procent.longValue() < 20) {
                    chance = 60;
                } else if (procent.longValue() < 40) {
                    chance = 65;
                } else if (procent.longValue() < 60) {
                    chance = 70;
                } else if (procent.longValue() < 80) {
                    chance = 75;
                } else if (procent.longValue() < 100) {
                    chance = 80;
                } else {
                    chance = 85;
                }
            } else {
                if (procent.longValue() >= -10) {
                    chance = 55;
                } else if (procent.longValue() >= -20) {
                    chance = 50;
                } else if (procent.longValue() >= -30) {
                    chance = 45;
                } else if (procent.longValue() >= -40) {
                    chance = 40;
                } else if (procent.longValue() >= -50) {
                    chance = 35;
                } else if (procent.longValue() >= -60) {
                    chance = 30;
                } else if (procent.longValue() >= -70) {
                    chance = 25;
                } else if (procent.longValue() >= -80) {
                    chance = 20;
                } else {
                    chance = 15;
                }
            }
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            if (procent.compareTo(BigDecimal.ZERO) > 0) {
                if (procent.longValue() >= 10) {
                    if (procent.longValue() < 20) {
                        chance = 15;
                    } else if (procent.longValue() < 40) {
                        chance = 25;
                    } else if (procent.longValue() < 60) {
                        chance = 35;
                    } else if (procent.longValue() < 80) {
                        chance = 45;
                    } else if (procent.longValue() < 100) {
                        chance = 55;
                    } else {
                        chance = 65;
                    }
                } else {
                    chance = 5;
                }
            } else {
                if (procent.longValue() < -10) {
                    if (procent.longValue() >= -20) {
                        chance = 3;
                    }
                } else {
                    chance = 5;
                }
            }
        }

        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_PERSUASION)) {
            chance = chance + 10;
        }

        int random = RandomHelper.randomBetween(0, 100);

        return random < chance;
    }

    /**
     * Pays gems at most once per country per seven days. A second win on the same day pays only
     * the extra when the new reward is higher. If the week has not passed and no reward was paid
     * today, nothing is paid.
     */
    public void giveGemsRewardAfterBattle(Country country, WarEndDialogItem item, int gems) {
        CalendarController calendar = CalendarController.getInstance();
        WarEndDialogItem temp = warEndHashMap.get(country.getId());
        if (calendar.getCurrentDateTime().after(DateFormatHelper.parseDateCountryUpdate(country.getLastRewardGemsDate())) && temp == null) {
            country.setLastRewardGemsDate(DateFormatHelper.formatDateCountryUpdate(calendar.getAfterCurrentTime(7)));
            new CountryRepository().update(country);
            item.setGemsReward(gems);
            PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gems));
            warEndHashMap.put(country.getId(), item);
        } else if (temp != null) {
            if (gems > temp.getGemsReward()) {
                item.setGemsReward(gems);
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gems - temp.getGemsReward()));
                temp.setGemsReward(gems);
                warEndHashMap.put(country.getId(), item);
            }
        }
    }

    /**
     * Marks the dialog closed and saves it, so the constructor will not restore it on the next
     * launch.
     */
    public void removeWarEndDialog() {
        if (currentWarEnd != null) {
            currentWarEnd.setClose(true);
            new WarEndDialogRepository().save(currentWarEnd);
            currentWarEnd = null;
        }
    }

    /**
     * Rereads the preference and caches it, so changes from elsewhere are picked up.
     */
    public boolean isFirstLossWar() {
        return isFirstLossWar = GameEngineController.getShared().getBoolean("FirstLossWar", false);
    }

    public boolean isPlayerInvasionOnCountry(List<Invasion> invasions) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For an attack on the player, when every defending type has the amount "0", the battle is
     * resolved at once with no defenders and true is returned.
     */
    public boolean playerNotHaveArmy(Invasion invasion) {
        boolean isPlayerInvasionOnCountry = invasion.getTargetCountryId() == PlayerCountry.getInstance().getId();
        if (isPlayerInvasionOnCountry) {
            boolean isPlayerNeverHaveArmy = true;
            for (ArmyUnit unit : getDefendingArmyForPlayerCountry()) {
                if (!unit.getAmount().equals("0")) {
                    isPlayerNeverHaveArmy = false;
                }
            }
            if (!isPlayerNeverHaveArmy) {
                return false;
            } else {
                resolveOnPlayerBattle(invasion, false, CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId()), getDefendingArmyForPlayerCountry(), null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: player 150 and country 100 give (150 − 100) / 100 = 0.50, times 100 = 50.00. The
     * country value is at least 1, so the division cannot fail.
     */
    public BigDecimal getProcentPowerInvasion(Invasion invasion) {
        PowerTwoCountry powerTwoCountry = createPowerTwoCountry(invasion);
        return powerTwoCountry.playerPower.subtract(powerTwoCountry.countryPower)
                .divide(powerTwoCountry.countryPower, 2, RoundingMode.HALF_EVEN)
                .multiply(new BigDecimal(100));
    }

    // signed power ratio, clamped to 1..100 and divided by 100
    public BigDecimal getRatioPowerProcent(Invasion invasion) {
        // Example: player 300 and country 100 give 0.0300; player 100 and country 400 give
        // -0.0400; equal powers give -0.0100, because a tie takes the negative branch.
        PowerTwoCountry powerTwoCountry = createPowerTwoCountry(invasion);
        BigDecimal procent;
        if (powerTwoCountry.playerPower.compareTo(powerTwoCountry.countryPower) > 0) {
            procent = powerTwoCountry.playerPower.divide(powerTwoCountry.countryPower, 4, BigDecimal.ROUND_HALF_EVEN);
        } else {
            procent = powerTwoCountry.countryPower.divide(powerTwoCountry.playerPower, 4, BigDecimal.ROUND_HALF_EVEN);
        }
        procent = procent.max(BigDecimal.ONE);
        procent = procent.min(BigDecimal.valueOf(100));
        procent = procent.divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_EVEN);
        if (powerTwoCountry.playerPower.compareTo(powerTwoCountry.countryPower) > 0) {
            return procent;
        } else {
            return procent.negate();
        }
    }

    /**
     * Resolves a name for the player, a live country or an annexed one. The id must be one of
     * these, or the annexed lookup returns null and this throws.
     */
    public String getTargetCountryName(int id) {
        Country targetCountry;
        String country;
        GameEngineController controller = GameEngineController.getInstance();
        if (id == PlayerCountry.getInstance().getId()) {
            country = PlayerCountry.getInstance().getName();
        } else {
            CountriesController countriesController = controller.getCountriesController();
            AnnexationController annexationController = controller.getAnnexationController();
            targetCountry = countriesController.getCountryById((long) id);
            if (targetCountry != null) {
                country = targetCountry.getName();
            } else {
                country = annexationController.getAnnexedCountryById(id).getCountryName();
            }
        }
        return country;
    }

    public void isShowEventFirstStart() {
        // The dialog shows when it was restored at launch, or when a dialog is starting and one
        // exists. The country it refers to must still exist, and getShowSell must allow it.
        // Whether the win or the loss dialog opens depends on the stored message type.
        if ((alreadyVisibly || GameEngineController.getInstance().isStartDialog && currentWarEnd != null) &&
                GameEngineController.getInstance().getCountriesController().getCountryById(currentWarEnd.getCountryId()) != null) {
            if (UpdatesListener.getShowSell()) {
                GameEngineController.disableClicks();
                CalendarController.getInstance().stopGame();
                if (GameEngineController.getInstance().getMessagesController().getMessageById(currentWarEnd.messageId) instanceof WarWinMessage) {
                    GameEngineController.onEvent(EventType.WAR_END, null);
                } else {
                    GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                }
                alreadyVisibly = false;
            }
        }
    }

    /**
     * The player is at war with a country while an active attack targets it or an active attack
     * comes from it.
     */
    public boolean isPlayerInWarWithCountry(int idCountry) {
        for (Invasion invasionAttack : getPlayersAttacks()) {
            if (invasionAttack.getTargetCountryId() == idCountry) {
                return true;
            }
        }
        for (Invasion invasionDefence : getPlayersDefences()) {
            if (invasionDefence.getInvaderCountryId() == idCountry) {
                return true;
            }
        }
        return false;
    }

    public List<Invasion> getPlayersDefences() {
        ArrayList<Invasion> list = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                list.add(invasion);
            }
        }

        return list;
    }

    public List<Invasion> getPlayersAttacks() {
        ArrayList<Invasion> list = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                list.add(invasion);
            }
        }

        return list;
    }

    public HashMap<Integer, WarEndDialogItem> getNotGL30Battle() {
        return notGL30Battle;
    }

    public boolean getPlayerUnderAttack() {
        for (Invasion invasion : invasions) {
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts unseen items in the deduplicated lists of attacks on the player and of player attacks
     * with an open parley chance.
     */
    public Integer getNotSeeInvasion() {
        Integer notSee = 0;
        ArrayList<Invasion> invasions = getInvasionDefencePlayer();
        for (Invasion invasion : invasions) {
            if (!invasion.isSeeInvasion()) {
                ++notSee;
            }
        }

        ArrayList<Invasion> invasionAttackPlayer = getInvasionAttackPlayer();
        for (Invasion invasion : invasionAttackPlayer) {
            if (!invasion.isSeeInvasion()) {
                ++notSee;
            }
        }
        return notSee;
    }

    /**
     * Holds both sides of createPowerTwoCountry; each value is at least 1 when built there.
     */
    public class PowerTwoCountry {
        private final BigDecimal playerPower;
        private final BigDecimal countryPower;

        PowerTwoCountry(BigDecimal playerPower, BigDecimal countryPower) {
            this.playerPower = playerPower;
            this.countryPower = countryPower;
        }
    }

    /**
     * Settles an attack on the player, or with onPlayerDefense a separatist uprising led by
     * country. playerArmy holds the defenders after any 3D fight; the two before lists come from
     * the 3D battle. Losses follow the ratio rule, allied armies share them, a loss may cost
     * stored resources, and the invasion returns or is deleted.
     */
    public void resolveOnPlayerBattle(Invasion invasion, boolean onPlayerDefense, Country country,
                                      List<ArmyUnit> playerArmy, List<ArmyUnit> playerArmyBefore,
                                      List<ArmyUnit> enemyArmyBefore) {
        // Locks on the same monitor as dayChangedEvent, so a battle from the UI cannot run during
        // a daily update.
        synchronized (this) {
            Country enemyCountry;
            if (onPlayerDefense) {
                enemyCountry = country;
            } else {
                enemyCountry = GameEngineController.getInstance().getCountriesController().getCountryById(invasion.getInvaderCountryId());
                CountriesController.getInstance().updateCountryResources(enemyCountry);
                CountriesController.getInstance().updateCountryArmy(enemyCountry);
            }

            boolean invasionExist = false;
            boolean isAlliedBattle = false;
            if (enemyCountry != null) {
                PlayerCountry playerCountry = PlayerCountry.getInstance();
                CountryPotentialCalculator potentialCalculator = new CountryPotentialCalculator();
                boolean isNaval = enemyCountry.isSeaAccess() || playerCountry.isSeaAccess();
                // The player's side is scaled by the religion defence factor. During separatism
                // with allies present it is recomputed from the player's defending army without
                // that factor.
                BigDecimal myPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(playerArmy,
                        PlayerCountry.getInstance().getId(),
                        true,
                        null,
                        isNaval));
                myPotential = myPotential.multiply(ReligionController.getInstance().getArmyDefense());
                List<ArmyUnit> alliedAfterBattle = AlliedArmyController.getInstance()
                        .getAlliedArmyUnitsToCountry(invasion.getTargetCountryId(), true, true);

                if (onPlayerDefense && alliedAfterBattle != null && alliedAfterBattle.size() > 0) {
                    myPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(getDefendingArmyForCountry(playerCountry.getId()),
                            PlayerCountry.getInstance().getId(),
                            true,
                            null,
                            isNaval));
                }

                // Allied units are rated under the id 1001.
                BigDecimal alliedPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(alliedAfterBattle,
                        1001,
                        false,
                        null,
                        isNaval));
                BigInteger aiPotential = potentialCalculator.getMilitaryPotentialInvasion(invasion, isNaval);

                double killContry;
                double defeat;
                boolean playerLose;
                // The enemy must be strictly stronger to win; ties go to the player.
                if (aiPotential.compareTo(myPotential.toBigInteger()) > 0) {
                    killContry = RandomHelper.randomBetween(1, 10) / 10.0;
                    defeat = RandomHelper.randomBetween(1, 3);
                    playerCountry.getMainResources().setRatingAfterWar(false);
                    playerLose = true;
                } else {
                    killContry = RandomHelper.randomBetween(1, 3);
                    defeat = RandomHelper.randomBetween(1, 10) / 10.0;
                    playerCountry.getMainResources().setRatingAfterWar(true);
                    playerLose = false;
                }

                decreasingCountryPopulation(playerCountry.getPopulationSegments(), defeat);
                // During separatism the rebel country's population is not reduced.
                if (!onPlayerDefense) {
                    decreasingCountryPopulation(enemyCountry, killContry);
                }

                HashMap<ArmyUnitType, BigInteger> armyCasualties = new HashMap<>();
                HashMap<ArmyUnitType, BigInteger> newArmyCasualties = new HashMap<>();
                BigDecimal enemyPotential = BigDecimal.valueOf(aiPotential.doubleValue());
                BigDecimal playerPotential = BigDecimal.valueOf(myPotential.doubleValue());
                BigDecimal percentForAI;

                // Enemy loss share: 0.4 × player / enemy, capped at 1. Example: player 800 and
                // enemy 1000 give a ratio of 1.250 and a share of 0.320.
                if (playerPotential.compareTo(BigDecimal.ZERO) == 0) {
                    percentForAI = BigDecimal.ZERO;
                } else {
                    BigDecimal ratio = enemyPotential.divide(playerPotential, 3, RoundingMode.HALF_UP);
                    if (ratio.compareTo(BigDecimal.ZERO) == 0) {
                        percentForAI = BigDecimal.ONE;
                    } else {
                        percentForAI = BigDecimal.valueOf(0.4).divide(ratio, 3, RoundingMode.HALF_UP);
                    }
                    if (percentForAI.compareTo(BigDecimal.ONE) > 0) {
                        percentForAI = BigDecimal.ONE;
                    }
                }

                for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                    BigDecimal army = new BigDecimal(invasion.getAmountByType(armyUnitType)).multiply(percentForAI);
                    army = army.setScale(0, RoundingMode.HALF_UP);
                    BigDecimal fullArmy;
                    BigDecimal remainingArmy = BigDecimal.ZERO;
                    // With a 3D list, the units the enemy lost in 3D (before minus current) are
                    // added, capped at the before amount. armyCasualties keeps the full loss and
                    // newArmyCasualties only the ratio part, which is also taken from the enemy
                    // country's units.
                    if (enemyArmyBefore != null) {
                        for (ArmyUnit armyUnit : enemyArmyBefore) {
                            if (armyUnit.getType() == armyUnitType) {
                                fullArmy = new BigDecimal(armyUnit.getAmount());
                                remainingArmy = fullArmy.subtract(new BigDecimal(invasion.getAmountByType(armyUnitType)));
                                army = army.add(remainingArmy);
                                if (army.compareTo(new BigDecimal(armyUnit.getAmount())) >= 0) {
                                    army = new BigDecimal(armyUnit.getAmount());
                                }
                            }
                        }
                    }
                    armyCasualties.put(armyUnitType, army.toBigInteger());
                    newArmyCasualties.put(armyUnitType, army.subtract(remainingArmy).toBigInteger());
                    if (!onPlayerDefense) {
                        enemyCountry.decArmyUnitByType(armyUnitType, army.subtract(remainingArmy));
                    }
                }

                HashMap<ArmyUnitType, BigInteger> playerCasualties = new HashMap<>();
                HashMap<ArmyUnitType, BigInteger> alliedCasualties = new HashMap<>();
                ArrayList<HashMap<ArmyUnitType, BigInteger>> fullDamage = new ArrayList<>();
                HashMap<ArmyUnitType, BigDecimal> percentForUnits = new HashMap<>();

                HashMap<ArmyUnitType, BigDecimal> myCasualties = new HashMap<>();
                HashMap<ArmyUnitType, BigDecimal> remainingCasualties = new HashMap<>();

                // Player loss share: 0.4 × enemy / player, capped at 1. Example: player 800 and
                // enemy 1000 give 0.500.
                BigDecimal percentForPlayer;
                if (enemyPotential.compareTo(BigDecimal.ZERO) == 0) {
                    percentForPlayer = BigDecimal.ZERO;
                } else {
                    BigDecimal ratio = playerPotential.divide(enemyPotential, 3, RoundingMode.HALF_UP);
                    if (ratio.compareTo(BigDecimal.ZERO) == 0) {
                        percentForPlayer = BigDecimal.ONE;
                    } else {
                        percentForPlayer = BigDecimal.valueOf(0.4).divide(ratio, 3, RoundingMode.HALF_UP);
                    }
                    if (percentForPlayer.compareTo(BigDecimal.ONE) > 0) {
                        percentForPlayer = BigDecimal.ONE;
                    }
                }

                // Per player unit type, the ratio loss is capped at the amount. With 3D lists,
                // battleLoss is before minus current and is kept in remainingCasualties.
                for (ArmyUnit playerArmyUnit : playerArmy) {
                    BigDecimal warriors = new BigDecimal(playerArmyUnit.getAmount());
                    BigDecimal totalLoss = new BigDecimal(playerArmyUnit.getAmount());
                    BigDecimal expectedLoss = totalLoss.multiply(percentForPlayer).setScale(0, RoundingMode.HALF_UP);
                    if (expectedLoss.compareTo(totalLoss) <= 0) {
                        totalLoss = expectedLoss;
                    }
                    BigDecimal battleLoss = BigDecimal.ZERO;
                    BigDecimal myAlliedLoss = BigDecimal.ZERO;
                    if (playerArmyBefore != null) {
                        for (ArmyUnit armyUnitB : playerArmyBefore) {
                            if (armyUnitB.getType() == playerArmyUnit.getType()) {
                                warriors = new BigDecimal(armyUnitB.getAmount());
                                battleLoss = warriors.subtract(new BigDecimal(playerArmyUnit.getAmount()));

                                remainingCasualties.put(playerArmyUnit.getType(), battleLoss);

                                // part of the loss that falls on the allied units of this type
                                for (ArmyUnit alliedArmy : alliedAfterBattle) {
                                    if (alliedArmy.getType() == playerArmyUnit.getType()) {
                                        warriors = new BigDecimal(armyUnitB.getAmount()).subtract(new BigDecimal(alliedArmy.getAmount()));
                                        BigDecimal empty = BigDecimal.ONE;
                                        if (warriors.compareTo(BigDecimal.ZERO) > 0) {
                                            empty = new BigDecimal(alliedArmy.getAmount()).divide(warriors, 3, RoundingMode.HALF_UP);
                                        }
                                        if (empty.compareTo(BigDecimal.ONE) < 0) {
                                            myAlliedLoss = battleLoss.multiply(empty);
                                            myAlliedLoss = myAlliedLoss.setScale(0, RoundingMode.UP);
                                        } else {
                                            // When allied units make up the whole type, the share
                                            // is allied / before, and a battle loss equal to the
                                            // whole type takes every allied unit.
                                            if (warriors.compareTo(BigDecimal.ZERO) == 0) {
                                                empty = BigDecimal.ONE;
                                            } else {
                                                empty = new BigDecimal(alliedArmy.getAmount())
                                                        .divide(new BigDecimal(armyUnitB.getAmount()), 3, RoundingMode.HALF_UP);
                                            }
                                            if (battleLoss.compareTo(new BigDecimal(armyUnitB.getAmount())) == 0) {
                                                myAlliedLoss = new BigDecimal(alliedArmy.getAmount());
                                            } else {
                                                myAlliedLoss = battleLoss.multiply(empty);
                                                myAlliedLoss = myAlliedLoss.setScale(0, RoundingMode.HALF_UP);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without 3D lists, the player's own part is the amount minus the allied
                        // units of that type. It is recorded as a loss only during separatism, and
                        // warships only with sea access.
                        for (ArmyUnit alliedArmy : alliedAfterBattle) {
                            if (alliedArmy.getType() == playerArmyUnit.getType()) {
                                warriors = new BigDecimal(playerArmyUnit.getAmount()).subtract(new BigDecimal(alliedArmy.getAmount()));
                                myCasualties.put(playerArmyUnit.getType(), warriors);
                                BigDecimal loss = myCasualties.get(playerArmyUnit.getType()).multiply(percentForPlayer).setScale(0, RoundingMode.HALF_UP);

                                if ((playerArmyUnit.getType() != ArmyUnitType.WARSHIP || isNaval) && onPlayerDefense) {
                                    playerCasualties.put(playerArmyUnit.getType(), loss.toBigInteger());
                                }
                            }
                        }
                    }

                    // In a normal attack the player's reported loss is the ratio loss plus the 3D
                    // loss.
                    if (!onPlayerDefense) {
                        BigDecimal noAlliedCasualties = totalLoss.add(battleLoss);
                        playerCasualties.put(playerArmyUnit.getType(), noAlliedCasualties.toBigInteger());
                    }

                    // Keeps each type's allied loss as a fraction of the allied units, or 0 when
                    // none fell.
                    if (myAlliedLoss.compareTo(BigDecimal.ZERO) > 0) {
                        for (ArmyUnit alliedArmy : alliedAfterBattle) {
                            ArmyUnitType alliedType = alliedArmy.getType();
                            if (alliedType == playerArmyUnit.getType()) {
                                percentForUnits.put(alliedType, myAlliedLoss.divide(new BigDecimal(alliedArmy.getAmount()), 10, RoundingMode.HALF_UP));
                            }
                        }
                    } else {
                        percentForUnits.put(playerArmyUnit.getType(), BigDecimal.ZERO);
                    }

                    myCasualties.put(playerArmyUnit.getType(), warriors);

                    // During separatism the loss is taken from the player's own part only;
                    // warships are skipped without sea access.
                    if (onPlayerDefense) {
                        myCasualties.put(playerArmyUnit.getType(), warriors);
                        BigDecimal defenceLoss = myCasualties.get(playerArmyUnit.getType()).multiply(percentForPlayer).setScale(0, RoundingMode.HALF_UP);
                        if (playerArmyUnit.getType() == ArmyUnitType.WARSHIP && !isNaval) {
                            continue;
                        }
                        playerCasualties.put(playerArmyUnit.getType(), defenceLoss.toBigInteger());
                    }
                }

                // Allied armies first lose their per-type 3D shares, then the uniform player
                // share. Player units drop by their casualties minus the allied part; types with
                // only allied losses report those as the player's.
                if (alliedPotential.compareTo(BigDecimal.ZERO) > 0 && !onPlayerDefense) {
                    AlliedArmyController.getInstance().decreaseAlliedArmies(alliedCasualties, percentForUnits, fullDamage);

                    HashMap<ArmyUnitType, BigDecimal> percentForAll = new HashMap<>();
                    for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                        percentForAll.put(ArmyUnitType.values()[i], percentForPlayer);
                    }
                    AlliedArmyController.getInstance().decreaseAlliedArmies(alliedCasualties, percentForAll, fullDamage);

                    for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                        ArmyUnitType type = ArmyUnitType.values()[i];
                        if (myCasualties.get(type) != null && myCasualties.get(type).compareTo(BigDecimal.ZERO) > 0) {
                            playerCountry.setArmyUnitByType(type,
                                    new BigDecimal(playerCountry.getArmyUnitByType(type).getAmount())
                                            .subtract(new BigDecimal(playerCasualties.get(type))
                                                    .subtract(new BigDecimal(alliedCasualties.get(type))))
                            );
                        } else {
                            if (new BigDecimal(alliedCasualties.get(type)).compareTo(BigDecimal.ZERO) > 0) {
                                playerCasualties.put(type, alliedCasualties.get(type));
                            }
                        }
                    }
                    isAlliedBattle = true;
                } else {
                    for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                        ArmyUnitType type = ArmyUnitType.values()[i];
                        if (myCasualties.get(type) != null && (isNaval || type != ArmyUnitType.WARSHIP) && playerCasualties.get(type) != null) {
                            // Without allies, the ratio loss is taken from the player's units,
                            // less the 3D difference in remainingCasualties.
                            if (remainingCasualties.get(type) != null) {
                                playerCountry.decArmyUnitByType(type,
                                        new BigDecimal(playerCasualties.get(type)).subtract(remainingCasualties.get(type)));
                            } else {
                                playerCountry.decArmyUnitByType(type, new BigDecimal(playerCasualties.get(type)));
                            }
                        }
                    }
                    isAlliedBattle = false;
                }

                String battleResult = "";
                // Fossil availability before the war, compared afterwards to report the sources
                // lost to separatists.
                EnumMap<FossilBuildingType, Boolean> fossilsBeforeWar = GameEngineController.getInstance()
                        .getCountriesController()
                        .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

                BigDecimal remainingSeparatist = BigDecimal.ZERO;
                // The separatist tension level is kept for the message; losing frees the rebel
                // country.
                if (onPlayerDefense) {
                    remainingSeparatist = new BigDecimal(AnnexationController.getInstance()
                            .getAnnexedCountryById(enemyCountry.getId()).getRoundedTensityLevel());
                    if (playerLose) {
                        battleResult = "SeparatismLose";
                        AnnexationController.getInstance().freeCountry(enemyCountry.getId(), true);
                    } else {
                        battleResult = "SeparatismWin";
                    }
                } else {
                    if (playerLose) {
                        int pPenaltyCase = RandomHelper.randomBetween(1, 1);
                        switch (pPenaltyCase) {
                            case 1:
                                // On a loss, only stock above storage capacity can be taken. Of
                                // that excess the enemy receives 10 to 50 percent. When capacity
                                // is zero, the enemy takes the whole stock and the player's stock
                                // drops to zero. Example: capacity 500 and stock 800 give an
                                // excess of 300; a roll of 70 gives the enemy 90.
                                BigDecimal remainingResources;
                                StorageController storageController = GameEngineController.getInstance().getStorageController();
                                MilitaryResources militaryResources = playerCountry.getMilitaryResources();
                                BigDecimal countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.MILITARY);

                                MilitaryBuildingType[] militaryBuildings = MilitaryBuildingType.values();
                                for (int i = militaryBuildings.length - 1; i >= 0; i--) {
                                    MilitaryBuildingType militaryBuildingType = militaryBuildings[i];
                                    BigDecimal resource = militaryResources.getAmountByType(militaryBuildingType);
                                    if (countStoragesResources.compareTo(resource) <= 0) {
                                        remainingResources = resource.subtract(countStoragesResources);
                                        playerCountry.getMilitaryResources().setAmountByType(militaryBuildingType, resource.subtract(remainingResources));
                                        BigDecimal militaryPlunder = BigDecimal.valueOf(remainingResources.doubleValue() *
                                                (100 - RandomHelper.randomBetween(50, 90)) / 100.0);
                                        enemyCountry.getMilitaryResources()
                                                .setAmountByType(militaryBuildingType,
                                                        enemyCountry.getMilitaryResources().getAmountByType(militaryBuildingType).add(militaryPlunder));
                                    } else {
                                        if (countStoragesResources.compareTo(BigDecimal.ZERO) == 0) {
                                            enemyCountry.getMilitaryResources()
                                                    .setAmountByType(militaryBuildingType,
                                                            enemyCountry.getMilitaryResources().getAmountByType(militaryBuildingType).add(resource));
                                            playerCountry.getMilitaryResources()
                                                    .setAmountByType(militaryBuildingType, BigDecimal.ZERO);
                                        }
                                    }
                                }

                                FossilResources fossilResources = playerCountry.getFossilResources();
                                countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.FOSSIL);
                                FossilBuildingType[] fossilBuildings = FossilBuildingType.values();

                                for (int i = fossilBuildings.length - 1; i >= 0; i--) {
                                    FossilBuildingType fossilBuildingType = fossilBuildings[i];
                                    BigDecimal resource = fossilResources.getAmountByType(fossilBuildingType);
                                    if (countStoragesResources.compareTo(resource) <= 0) {
                                        remainingResources = resource.subtract(countStoragesResources);
                                        playerCountry.getFossilResources().setAmountByType(fossilBuildingType, resource.subtract(remainingResources));
                                        BigDecimal militaryPlunder = BigDecimal.valueOf(remainingResources.doubleValue() *
                                                (100 - RandomHelper.randomBetween(50, 90)) / 100.0);
                                        enemyCountry.getFossilResources()
                                                .setAmountByType(fossilBuildingType,
                                                        enemyCountry.getFossilResources().getAmountByType(fossilBuildingType).add(militaryPlunder));
                                    } else {
                                        if (countStoragesResources.compareTo(BigDecimal.ZERO) == 0) {
                                            enemyCountry.getFossilResources()
                                                    .setAmountByType(fossilBuildingType,
                                                            enemyCountry.getFossilResources().getAmountByType(fossilBuildingType).add(resource));
                                            playerCountry.getFossilResources()
                                                    .setAmountByType(fossilBuildingType, BigDecimal.ZERO);
                                        }
                                    }
                                }

                                DomesticResources domesticResources = playerCountry.getDomesticResources();
                                countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.DOMESTIC);

                                DomesticBuildingType[] domesticBuildings = DomesticBuildingType.values();
                                for (int i = domesticBuildings.length - 1; i >= 0; i--) {
                                    DomesticBuildingType domesticBuildingType = domesticBuildings[i];
                                    BigDecimal resource = domesticResources.getAmountByType(domesticBuildingType);
                                    if (countStoragesResources.compareTo(resource) <= 0) {
                                        remainingResources = resource.subtract(countStoragesResources);
                                        playerCountry.getDomesticResources().setAmountByType(domesticBuildingType, resource.subtract(remainingResources));
                                        BigDecimal militaryPlunder = BigDecimal.valueOf(remainingResources.doubleValue() *
                                                (100 - RandomHelper.randomBetween(50, 90)) / 100.0);
                                        enemyCountry.getDomesticResources()
                                                .setAmountByType(domesticBuildingType,
                                                        enemyCountry.getDomesticResources().getAmountByType(domesticBuildingType).add(militaryPlunder));
                                    } else {
                                        if (countStoragesResources.compareTo(BigDecimal.ZERO) == 0) {
                                            enemyCountry.getDomesticResources()
                                                    .setAmountByType(domesticBuildingType,
                                                            enemyCountry.getDomesticResources().getAmountByType(domesticBuildingType).add(resource));
                                            playerCountry.getDomesticResources()
                                                    .setAmountByType(domesticBuildingType, BigDecimal.ZERO);
                                        }
                                    }
                                }

                                // Gold follows the same rule on the budget. With zero capacity the
                                // enemy gets 10 to 50 percent and the player's gold is set to
                                // zero.
                                MainResources mainResources = playerCountry.getMainResources();
                                countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.GOLD);
                                BigDecimal resource = new BigDecimal(mainResources.getBudget().doubleValue());
                                if (countStoragesResources.compareTo(resource) <= 0) {
                                    remainingResources = resource.subtract(countStoragesResources);
                                    playerCountry.decResourcesByType(OtherResourceType.GOLD, remainingResources);
                                    BigDecimal bigDecimal = BigDecimal.valueOf(remainingResources.doubleValue() *
                                            (100 - RandomHelper.randomBetween(50, 90)) / 100.0);
                                    enemyCountry.addResourcesByType(OtherResourceType.GOLD, bigDecimal);
                                } else {
                                    if (countStoragesResources.compareTo(BigDecimal.ZERO) == 0) {
                                        BigDecimal bigDecimal = BigDecimal.valueOf(resource.doubleValue() *
                                                (100 - RandomHelper.randomBetween(50, 90)) / 100.0);
                                        enemyCountry.addResourcesByType(OtherResourceType.GOLD, bigDecimal);
                                        playerCountry.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);
                                    }
                                }

                                new MilitaryResourcesRepository().update(playerCountry.getMilitaryResources());
                                new FossilResourcesRepository().update(playerCountry.getFossilResources());
                                new DomesticResourcesRepository().update(playerCountry.getDomesticResources());

                                new MilitaryResourcesRepository().update(enemyCountry.getMilitaryResources());
                                new FossilResourcesRepository().update(enemyCountry.getFossilResources());
                                new DomesticResourcesRepository().update(enemyCountry.getDomesticResources());

                                battleResult = "PlayerPlundered";
                                NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
                                newspaperController.addNewspaperNews(new NewspaperNews(newspaperController.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER,
                                        0, enemyCountry.getId(), PlayerCountry.getInstance().getId(),
                                        null, null, null, "", 0, null, null));
                                break;
                            case 2:
                                battleResult = "PlayerDefeated";
                                NewspaperController newspaperController2 = GameEngineController.getInstance().getNewspaperController();
                                newspaperController2.addNewspaperNews(new NewspaperNews(newspaperController2.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_WIN,
                                        0, enemyCountry.getId(), PlayerCountry.getInstance().getId(),
                                        null, null, null, "", 0, null, null));
                                break;
                        }
                    } else {
                        battleResult = "PlayerWon";
                        // A win calls decRelationAllCountries with -2.0 after the research,
                        // otherwise -1.0, and checks the defend-country mission.
                        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT)) {
                            CountriesController.getInstance().decRelationAllCountries(-2.0);
                        } else {
                            CountriesController.getInstance().decRelationAllCountries(-1.0);
                        }
                        MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFEND_COUNTRY,
                                MissionType.DEFEND_COUNTRY.toString(), 2);
                    }
                }
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());

                // the country ids 10000..10003 mark the rows of the war end dialog
                WarEndDialogItem warEnd = new WarEndDialogItem();
                ArrayList<ArmyUnit> casualtiesPlayer = new ArrayList<>();
                ArrayList<ArmyUnit> beforePlayer = new ArrayList<>();
                ArrayList<ArmyUnit> casualtiesEnemy = new ArrayList<>();
                ArrayList<ArmyUnit> beforeEnemy = new ArrayList<>();
                // Every type is given an entry, with zero when missing, so each dialog row and
                // message has a value.
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    ArmyUnitType type = ArmyUnitType.values()[i];
                    if (!playerCasualties.containsKey(type)) {
                        playerCasualties.put(type, BigInteger.ZERO);
                    }
                    if (!armyCasualties.containsKey(type)) {
                        armyCasualties.put(type, BigInteger.ZERO);
                    }

                    casualtiesPlayer.add(new ArmyUnit(10000, type, String.valueOf(playerCasualties.get(type)), 0.0));
                    casualtiesEnemy.add(new ArmyUnit(10002, type, String.valueOf(armyCasualties.get(type)), 0.0));
                    beforeEnemy.add(new ArmyUnit(10003, type, String.valueOf(invasion.getAmountByType(type)), 0.0));

                    for (ArmyUnit armyUnit : playerArmy) {
                        if (armyUnit.getType() == type) {
                            beforePlayer.add(new ArmyUnit(10001, type, armyUnit.getAmount(), 0.0));
                            break;
                        }
                    }
                }

                // With allies, the player's reported loss is the total minus the allied part,
                // floored at zero and capped at the player's own units of that type.
                if (alliedPotential.compareTo(BigDecimal.ZERO) > 0 && !onPlayerDefense) {
                    for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                        if (alliedCasualties.get(ArmyUnitType.values()[i]) != null
                                && alliedCasualties.get(ArmyUnitType.values()[i]).compareTo(BigInteger.ZERO) > 0) {
                            BigInteger ownCasualties = playerCasualties.get(ArmyUnitType.values()[i]).subtract(alliedCasualties.get(ArmyUnitType.values()[i]));
                            if (ownCasualties.compareTo(BigInteger.ZERO) < 0) {
                                ownCasualties = BigInteger.ZERO;
                            }
                            if (myCasualties.get(ArmyUnitType.values()[i]) != null) {
                                if (ownCasualties.compareTo(myCasualties.get(ArmyUnitType.values()[i]).toBigInteger()) > 0) {
                                    ownCasualties = myCasualties.get(ArmyUnitType.values()[i]).toBigInteger();
                                }
                            }
                            playerCasualties.put(ArmyUnitType.values()[i], ownCasualties);
                        }
                    }
                }

                MessageWithLosses messageWithLosses;
                // Separatism reports a SeparatismMessage with the lost fossil sources and the
                // tension level. Attacks report a defence win or loss, and a loss becomes
                // WAR_LOSE_PLUNDER when resources were taken.
                if (onPlayerDefense) {
                    messageWithLosses = new SeparatismMessage(enemyCountry, playerCasualties, armyCasualties);
                    EnumMap<FossilBuildingType, Boolean> fossilsAfterWar =
                            GameEngineController.getInstance()
                                    .getCountriesController()
                                    .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

                    ((SeparatismMessage) messageWithLosses).lostFossilResources =
                            GameEngineController.getInstance()
                                    .getCountriesController()
                                    .getLostFossilResources(fossilsBeforeWar, fossilsAfterWar);
                    messageWithLosses.amount = remainingSeparatist;
                } else {
                    messageWithLosses = !playerLose
                            ? new WarWinMessage(enemyCountry.getId(), enemyCountry.getName(), playerCasualties, armyCasualties)
                            : new WarLoseMessage(enemyCountry.getId(), enemyCountry.getName(), playerCasualties, armyCasualties);
                    if (!playerLose) {
                        messageWithLosses.type = MessageType.WAR_WIN_DEFENCE;
                    } else {
                        messageWithLosses.type = battleResult.equals("PlayerPlundered") ? MessageType.WAR_LOSE_PLUNDER : MessageType.WAR_LOSE_DEFENCE;
                    }
                }

                messageWithLosses.decision = playerLose ? DecisionType.DISAGREED : DecisionType.AGREED;
                messageWithLosses.targetCountryId = enemyCountry.getId();
                messageWithLosses.alliedArmyCasualties = alliedCasualties;

                GameEngineController.getInstance().getMessagesController().addMessage(messageWithLosses);

                if (!this.isFirstLossWar() && onPlayerDefense && playerLose) {
                    this.setFirstLossWar(true);
                    GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
                }

                // The invasion keeps only its ratio survivors, never below zero; any survivor
                // makes it return instead of being deleted.
                for (ArmyUnitType unitType : ArmyUnitType.values()) {
                    BigInteger army2 = invasion.getAmountByType(unitType);
                    BigInteger warCasualties = newArmyCasualties.get(unitType);
                    BigInteger remaining = army2.subtract(warCasualties).max(BigInteger.ZERO);
                    invasion.setAmountByType(unitType, remaining);

                    if (invasion.getAmountByType(unitType).compareTo(BigInteger.ZERO) > 0) {
                        invasionExist = true;
                    }
                }

                // 3D starting lists replace the rebuilt rows and are relabelled with the dialog
                // row ids.
                if (playerArmyBefore != null) {
                    beforePlayer = (ArrayList<ArmyUnit>) playerArmyBefore;
                    for (ArmyUnit armyUnit : beforePlayer) {
                        armyUnit.setCountryId(10001);
                    }
                }
                if (enemyArmyBefore != null) {
                    beforeEnemy = (ArrayList<ArmyUnit>) enemyArmyBefore;
                    for (ArmyUnit armyUnit : beforeEnemy) {
                        armyUnit.setCountryId(10003);
                    }
                }

                // Only attacks produce a saved war end dialog and the end-of-war event; separatism
                // ends with its message alone.
                if (!onPlayerDefense) {
                    warEnd.setWarId(generateUniqueWarId());
                    warEnd.setDaysReturn(invasion.getTotalDays());
                    warEnd.setCountryId(enemyCountry.getId());
                    warEnd.setInvasionId(invasion.getInvasionId());
                    warEnd.setCasualtiesPlayer(casualtiesPlayer);
                    warEnd.setBeforePlayer(beforePlayer);
                    warEnd.setBeforeEnemy(beforeEnemy);
                    warEnd.setCasualtiesEnemy(casualtiesEnemy);
                    warEnd.setMessageId(messageWithLosses.getMessageId());
                    warEnd.setResultWar(playerLose ? 0 : 1);

                    this.currentWarEnd = warEnd;

                    new WarEndDialogRepository().save(warEnd);
                    warEnd.updateUnit();

                    UpdatesListener.update(InvasionFinishUpdated.class, invasion);
                    UpdatesListener.update(MilitaryActionsUpdated.class);
                    AchievementController.getInstance().countPlayerBattle();

                    // isStartDialog is set to isGL30 before the event fires.
                    GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
                    if (!playerLose) {
                        if (GameController.ourInstance() != null) {
                            GameController.ourInstance().isPlayerWin = true;
                        }
                        GameEngineController.onEvent(EventType.WAR_END, null);
                    } else {
                        if (GameController.ourInstance() != null) {
                            GameController.ourInstance().isPlayerWin = false;
                        }

                        if (!this.isFirstLossWar()) {
                            this.setFirstLossWar(true);
                            GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
                        }

                        if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                            GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                        }
                    }
                }

                if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                    GameEngineController.enableClicks();
                }
            }

            // Survivors start a full-length return; otherwise the invasion is deleted.
            if (invasionExist) {
                invasion.setDaysLeft(invasion.getTotalDays());
                invasion.setIsAttack(0);
                new InvasionRepository().update(invasion);
            } else {
                repository.deleteInTransaction(invasion);
                invasions.remove(invasion);
            }
            MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());
            if (isAlliedBattle) {
                AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
            }
            if (enemyCountry != null) {
                // The relationship is reset only when no other war with the invader remains.
                if (!onPlayerDefense && !isPlayerInWarWithCountry(invasion.getInvaderCountryId())) {
                    enemyCountry.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
                }
            }
            WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(), invasion.getTargetCountryId());

            ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);

            if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                GameEngineController.enableClicks();
            }
        }
    }

    /**
     * Continues an attack after the 3D battle. The map movement is removed and clicks are disabled
     * before the three lists are passed to resolvePlayersBattle, as described there.
     */
    public void resolvePlayersBattleAfter3DMap(Invasion invasion,
                                               List<ArmyUnit> attackerArmy,
                                               List<ArmyUnit> defenceArmy,
                                               List<ArmyUnit> reserveArmy) {
        if (invasion != null) {
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                    invasion.getMilitaryAction());

            KievanLog.main("InvasionController -> resolving Players 3d attack, id = " + invasion.getInvasionId());

            GameEngineController.disableClicks();

            resolvePlayersBattle(invasion, attackerArmy, defenceArmy, reserveArmy);
        }
    }

    /**
     * createInvasion passes the attacker as defenderCountryId and the target as invasionCountryId.
     * The target's invasions that have marched no longer than the new attack's total days,
     * returning ones included, are summed with its home defence. If that beats the attacker's
     * potential, each one not aimed at the player and not at zero days turns back.
     */
    public void returnArmyForDefence(int defenderCountryId, int invasionCountryId, Invasion attackedInvasion) {
        int playerCountryId = PlayerCountry.getInstance().getId();
        BigInteger battalionsForReturn = BigInteger.ZERO;
        int attackedDays = attackedInvasion.getTotalDays();
        List<Invasion> invasions = getInvasionsByCountry(invasionCountryId);
        List<Invasion> forReturn = new ArrayList<>();

        for (Invasion invasion : invasions) {
            int invDays = invasion.getTotalDays() - invasion.getDaysLeft();
            if (attackedDays - invDays >= 0) {
                forReturn.add(invasion);
                battalionsForReturn = battalionsForReturn.add(getMilitaryPotentialInvasion(invasion, invasionCountryId));
            }
        }
        if (forReturn.size() > 0) {
            BigInteger defencePower = BigInteger.ZERO;
            List<ArmyUnit> defenceArmy = getDefendingArmyForCountry(invasionCountryId);
            for (ArmyUnit unit : defenceArmy) {
                defencePower = defencePower.add(BigInteger.valueOf((int) (Double.parseDouble(unit.getAmount()) * unit.getStrengthWithLevel())));
            }

            BigInteger power = defencePower.add(battalionsForReturn);
            BigInteger playerForce = defenderCountryId == playerCountryId ?
                    PlayerCountry.getInstance().getMilitaryPotential(null) : CountriesController.getInstance()
                    .getCountryById(defenderCountryId).getMilitaryPotential();

            if (power.compareTo(playerForce) > 0) {
                for (Invasion invasion : forReturn) {
                    if (invasion.getTargetCountryId() == playerCountryId || invasion.getDaysLeft() == 0) {
                        continue;
                    }
                    // The return takes the days already marched. Example: total 20 with 8 left
                    // becomes a 12-day return.
                    invasion.setTotalDays(invasion.getTotalDays() - invasion.getDaysLeft());
                    invasion.setDaysLeft(invasion.getTotalDays());
                    invasion.setIsAttack(0);
                    new InvasionRepository().update(invasion);
                }
            }
        }
    }

    /**
     * Acts only on active attacks on other countries whose target is now in the annexed list. The
     * army turns back, is saved and leaves the 3D queue; for the player a message is posted and
     * the movement is swapped for a return.
     */
    public void returnInvasion(Invasion invasion) {
        if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() != PlayerCountry.getInstance().getId()) {

            if (AnnexationController.getInstance().getAnnexedCountryById(invasion.getTargetCountryId()) != null) {

                if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    GameEngineController.getInstance().getMessagesController()
                            .addMessage(new WarAlreadyAnnexedMessage(invasion.getTargetCountryId(),
                                    getTargetCountryName(invasion.getTargetCountryId())));
                    GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                            invasion.getMilitaryAction());
                }

                cancelInvasion(invasion);
                new InvasionRepository().update(invasion);
                invasionCount.remove(String.valueOf(invasion.getInvasionId()));

                if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
                }
            }
        }
    }

    /**
     * Turns back an active army heading for bandits that were already defeated, swapping the
     * player's movement for a return.
     */
    public void returnInvasionOnBandits(Invasion invasion) {
        if (invasion.getIsAttack() == 1) {

            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                    invasion.getMilitaryAction());

            cancelInvasion(invasion);
            new InvasionRepository().update(invasion);

            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
            }
        }
    }

    /**
     * Marks every invasion with an open parley chance as seen, not only the deduplicated ones
     * counted by getNotSeeInvasion.
     */
    public void seeInvasionAttackPlayer() {
        for (Invasion invasion : invasions) {
            if (!invasion.isSeeInvasion() && invasion.getParleyWar() == ParleyWarType.HAVE_CHANCE) {
                invasion.setSeeInvasion(true);
            }
        }
    }

    public void seeInvasionDefencePlayer() {
        for (Invasion invasion : getInvasionDefencePlayer()) {
            if (!invasion.isSeeInvasion()) {
                invasion.setSeeInvasion(true);
            }
        }
    }

    /**
     * Writes only while the stored flag is false, so once set to true it cannot be cleared through
     * this method.
     */
    public void setFirstLossWar(boolean isFirstLossWar) {
        if (!isFirstLossWar()) {
            GameEngineController.getShared().edit().putBoolean("FirstLossWar", isFirstLossWar).apply();
            this.isFirstLossWar = isFirstLossWar;
        }
    }

    /**
     * Applies a parley result to the related invasions: for a defence, all from the same invader;
     * for an attack, all on the same target. Success turns active ones back, returns allies and
     * recalls spy divisions tracking the original invasion. For attacks, the success count, the
     * anger flag and a 360-day parley block are saved.
     */
    public void setResultParley(Invasion invasion, ParleyWarType result) {
        MilitaryActionType actionType = invasion.getMilitaryAction();
        for (Invasion inv : invasions) {
            if (actionType == MilitaryActionType.DEFENCE && invasion.getInvaderCountryId() == inv.getInvaderCountryId() ||
                    actionType == MilitaryActionType.INVASION && invasion.getTargetCountryId() == inv.getTargetCountryId()) {
                inv.setParleyWar(result);
                if (result == ParleyWarType.SUCCESS && inv.getIsAttack() == 1) {
                    cancelInvasion(inv);
                    AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();

                    for (Division division : SpiesController.getInstance().getSpyDivisions()) {
                        if (invasion.getInvasionId() == division.getTargetInvasionId()) {
                            division.setIsActive(0);
                            division.setDaysLeft(division.getTotalDays() - division.getDaysLeft());
                            new DivisionRepository().update(division);
                        }
                    }
                }
                new InvasionRepository().update(inv);
            }
        }

        if (actionType == MilitaryActionType.INVASION) {
            DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(invasion.getTargetCountryId());
            if (result == ParleyWarType.SUCCESS) {
                EventController.getInstance().getEvents()
                        .setParleySuccess(EventController.getInstance().getEvents().getParleySuccess() + 1);
                assets.setAngryCountry(false);
            } else {
                assets.setAngryCountry(true);
            }
            assets.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
            new DiplomacyRepository().update(assets);
        }

        MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * A null item is ignored, so the current dialog is kept.
     */
    public void setWarEnd(WarEndDialogItem event) {
        if (event != null) {
            currentWarEnd = event;
        }
    }

    /**
     * Removes warships and siege weapons from the invasion and from the player's totals. An army
     * left with no units is deleted along with its movement; otherwise the change is queued for
     * the database.
     */
    public void setZeroWarship(Invasion invasion) {
        BigDecimal bombers = new BigDecimal(invasion.getSiegeWeapon());
        BigDecimal warships = new BigDecimal(invasion.getWarships());
        invasion.setSiegeWeapon(BigInteger.ZERO);
        invasion.setWarships(BigInteger.ZERO);

        if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
            MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        } else {
            GameEngineController.addUpdateToDB(invasion);
        }

        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, bombers);
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.WARSHIP, warships);
    }

    /**
     * Without GL30, the calendar stops and the day update is blocked before resolving. The
     * invasion must still exist. The player's attacks and attacks on the player are routed to
     * different resolvers.
     */
    public void startBattleOnPlayer(int invasionId) {
        if (!GameEngineController.isGL30) {
            CalendarController.getInstance().workUpdateDay = false;
            CalendarController.getInstance().stopGame();
        }

        Invasion invasion = getInvasionById(invasionId);
        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            resolvePlayersBattle(invasion, null, null, null);
        } else {
            resolveOnPlayerBattle(invasion, false, null, getDefendingArmyForPlayerCountry(), null, null);
        }
    }

    /**
     * Assigns a free id, saves the invasion and adds it to the list. A war-start story is posted
     * unless the target is a bandit camp. A movement is drawn when the player is involved, except
     * for returns toward the player or attacks from countries that no longer exist. Caravans tied
     * to the other country are deleted.
     */
    public void startInvasion(Invasion invasion) {
        invasion.setInvasionId(generateUniqueId());
        repository.save(invasion);
        invasions.add(invasion);
        KievanLog.main("InvasionController -> startInvasion, id " + invasion.getInvasionId()
                + ", from " + invasion.getInvaderCountryId()
                +", to " + invasion.getTargetCountryId()
                +", daysLeft " + invasion.getDaysLeft());
        KievanLog.main("... archers=" + invasion.getArchers()
                + ", swordsman=" + invasion.getSwordsmen()
                + ", spearman=" + invasion.getSpearmen());
        KievanLog.main("... horseman=" + invasion.getHorsemen()
                + ", siege=" + invasion.getSiegeWeapon()
                + ", ships=" + invasion.getWarships());

        int targetId = invasion.getTargetCountryId();

        if (BanditsController.getInstance().getBanditsById(targetId) == null) {
            NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
            newspaperController.addNewspaperNews(new NewspaperNews(
                    newspaperController.generateNewNewsId(),
                    0, 0, NewspaperNewsType.MILITARY_WAR_START, 0, invasion.getInvaderCountryId(),
                    invasion.getTargetCountryId(), null, null, null, "", 0, null, null
            ));
        }

        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();

        if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                || invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {

            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 0) {
                return;
            }
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() &&
                    countriesController.getCountryById(invasion.getInvaderCountryId()) == null) {
                return;
            }
            MilitaryAction military = createMilitaryAction(invasion);
            GameEngineController.getInstance().getMapController().addMovement(military);

            int notificationCountryId = invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ?
                    invasion.getTargetCountryId() : invasion.getInvaderCountryId();
            CaravanController.getInstance().deleteCaravanFromAttackCountry(notificationCountryId);
        }
    }

    /**
     * Called after a battle changes a country's units; it ends by passing the country to
     * setMinArmy with true.
     */
    public void updateCountryArmy(Country country) {
        List<ArmyUnit> soldiers = getDefendingArmyForCountry(country.getId());

        for (ArmyUnit unit : soldiers) {
            BigDecimal amount = new BigDecimal(unit.getAmount());

            if (amount.compareTo(BigDecimal.ONE) >= 0
                    && !unit.getType().equals(ArmyUnitType.SIEGE_WEAPON)
                    && !unit.getType().equals(ArmyUnitType.WARSHIP)
                    && !PlayerCountry.getInstance().isSeaAccess()
                    || country.getId() != PlayerCountry.getInstance().getId()
                    && amount.compareTo(BigDecimal.ONE) >= 0) {
                break;
            }
        }
        CountriesController.getInstance().setMinArmy(country, true);
    }

    /**
     * Writes the battle queue as JSON under the key the constructor reads, so queued 3D battles
     * survive a restart.
     */
    public void updateHashSet() {
        String jsonInvasionCount = new Gson().toJson(invasionCount);
        GameEngineController.getShared().edit().putString("InvasionHashSetArray", jsonInvasionCount).apply();
    }

}
