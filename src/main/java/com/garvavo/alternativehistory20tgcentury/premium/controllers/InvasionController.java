package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton that owns the in-memory list of invasions, the pending war-end dialog state and the
 * set of invasion ids already flagged for the 3D dialog. Obtain it through getInstance; reset
 * drops it so the next call reloads everything from the repositories.
 */
public class InvasionController implements GameControllerObserver {

    public List<Invasion> invasions;
    public InvasionRepository repository;
    public boolean alreadyVisibly;
    private static InvasionController ourInstance;
    private boolean isFirstLossWar;
    public boolean isArmyLeft = false;
    private WarEndDialogItem currentWarEnd;
    private HashMap<Integer, WarEndDialogItem> warEndHashMap;
    private final HashMap<Integer, WarEndDialogItem> notGL30Battle = new HashMap<>();
    private HashSet<String> invasionCount;

    /**
     * Loads invasions from the repository, falling back to an empty list so callers never see
     * null.
     */
    private InvasionController() {
        repository = new InvasionRepository();
        invasions = repository.listAll();
        if (invasions == null) {
            invasions = new ArrayList<>();
        }

        warEndHashMap = new HashMap<>();
        WarEndDialogRepository warEndDialogRepository = new WarEndDialogRepository();
        // The war-end dialog is stored as a single row with id 1. If none exists, an empty one is
        // created and saved. If it exists and is not closed, it becomes the current dialog and the
        // dialog is marked as already shown.
        WarEndDialogItem item = warEndDialogRepository.findById(1);

        if (item == null) {
            item = new WarEndDialogItem();
            item.createEmpty();
            new WarEndDialogRepository().save(item);
        } else if (!item.isClose()) {
            currentWarEnd = item;
            alreadyVisibly = true;
            item.loadUnit();
        }
        // Any empty casualty or before-battle list is reinitialised, so later code can index all
        // four lists.
        if (item.casualtiesPlayer.size() == 0 || item.beforePlayer.size() == 0
                || item.casualtiesEnemy.size() == 0 || item.beforeEnemy.size() == 0) {
            item.createEmpty();
        }
        Gson gson = new Gson();

        // The set of invasion ids is persisted as JSON in shared preferences. A missing or
        // unparsable value leaves it null, and the next check replaces that with an empty set.
        invasionCount = gson.fromJson(GameEngineController.getShared().getString("InvasionHashSetArray", ""), new TypeToken<HashSet<String>>() {
        }.getType());

        if (invasionCount == null) {
            invasionCount = new HashSet<>();
        }

    }

    // The invader keeps between 10% and 50% of the defender's resources
    private BigDecimal calculatingResourcesPlunderByBot(BigDecimal plunder) {
        double x = plunder.doubleValue();
        // Example: i = 70 leaves 30%, so a plunder of 1000 becomes 300.
        int i = RandomHelper.randomBetween(50, 90);
        return BigDecimal.valueOf(x * (100 - i) / 100.0);
    }

    public static InvasionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new InvasionController();
        }
        return ourInstance;
    }

    /**
     * Scans from the end of the list and stops at the first invasion with this id.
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
     * Only the currently open war-end dialog is checked; with no open dialog every id counts as
     * unique.
     */
    private boolean idWarNotUnique(int id) {
        if (currentWarEnd == null) {
            return false;
        }

        return id == currentWarEnd.getWarId();
    }

    public static void reset() {
        ourInstance = null;
    }

    private void call3DDialog(Invasion invasion) {
        // Records the id as a string, matching the element type of the persisted JSON set.
        invasionCount.add(String.valueOf(invasion.getInvasionId()));
    }

    /**
     * Removes map movements of bot actions whose unique id equals this invasion's id. Invasion ids
     * and military-action ids therefore share one id space.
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
     * Marks still-active ally help requests for this invasion as obsolete and persists each one.
     * Already obsolete messages are skipped, so repeated calls do not re-save them.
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
     * Resolves an invasion between two non-player countries. It applies population and army
     * losses, then either plunder or annexation on a win. Finally it either deletes the invasion
     * or resets its countdown. If either country no longer exists, combat is skipped but the
     * cleanup below still runs.
     */
    private void resolveEnemyBattle(Invasion invasion) {
        CountriesController countriesController = CountriesController.getInstance();
        Country defender = countriesController.getCountryById(invasion.getTargetCountryId());
        Country invader = countriesController.getCountryById(invasion.getInvaderCountryId());

        // 0 means the invader lost. It is later overwritten with 1 (plunder) or 2 (annexation),
        // and only 2 removes the invasion.
        int enemyOutcome = 0;

        if (invader != null && defender != null) {
            // Resources and armies are refreshed for both sides before potentials are computed, so
            // the battle uses current values.
            CountriesController.getInstance().updateCountryResources(defender);
            CountriesController.getInstance().updateCountryResources(invader);
            CountriesController.getInstance().updateCountryArmy(defender);
            CountriesController.getInstance().updateCountryArmy(invader);

            // Sea units count if either side has sea access.
            boolean seaAccess = false;
            if (invader.isSeaAccess() || defender.isSeaAccess()) {
                seaAccess = true;
            }
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();
            List<ArmyUnit> defendingArmy = getDefendingArmyForCountry(invasion.getTargetCountryId());
            BigInteger myMilitaryPotential = calculator.getMilitaryPotential(defendingArmy, invasion.getTargetCountryId(), false, null, seaAccess);
            List<ArmyUnit> alliedUnitsToCountry = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(
                    invasion.getTargetCountryId(), false, true);
            // Allied units sent to the target are valued as the player's, and their potential is
            // added to the defender's own.
            BigInteger alliedPotential = calculator.getMilitaryPotential(alliedUnitsToCountry, PlayerCountry.getInstance().getId(), true, null, seaAccess);
            BigInteger countryPotential = myMilitaryPotential.add(alliedPotential);
            BigInteger enemyMilitaryPotential = calculator.getMilitaryPotentialInvasion(invasion, seaAccess);
            Context cxt = GameEngineController.getContext();
            String defenderName = ResByName.stringById(invasion.getTargetCountryId());
            String invaderName = ResByName.stringById(invasion.getInvaderCountryId());
            double deathInvaderPercentage;
            double deathDefenderPercentage;

            // compareTo > -1 means the enemy potential is at least the defenders', so a tie goes
            // to the invader.
            if (enemyMilitaryPotential.compareTo(countryPotential) > -1) {
                enemyOutcome = 1;

                // The winner loses 0.1 to 1.0 percent of its population and the loser loses 1 to 3
                // percent.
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
            // Potentials go through double before becoming BigDecimal, so very large values lose
            // precision here.
            BigDecimal bidEnemyMilitaryPotential = BigDecimal.valueOf(enemyMilitaryPotential.doubleValue());
            BigDecimal bidCountryPotential = BigDecimal.valueOf(countryPotential.doubleValue());
            BigDecimal portionOfVictory;
            // Invader loss fraction is 0.4 divided by the enemy-to-defender ratio. Example: enemy
            // 200, defenders 100 gives a ratio of 2.000, so 0.2, and each invading type loses 20%.
            // If the defenders have zero potential, the invader loses nothing. If the ratio rounds
            // to 0.000 at three decimals, the fraction is 1.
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

            for (ArmyUnit armyUnit : invader.getArmyUnits()) {
                ArmyUnitType type = armyUnit.getType();

                // Losses are capped at the invading amount of that type, so an invasion count
                // cannot go negative. The same amount is also subtracted from the invader's home
                // army.
                BigDecimal count = new BigDecimal(invasion.getAmountByType(type)).multiply(portionOfVictory);
                if (count.toBigInteger().compareTo(invasion.getAmountByType(type)) >= 0) {
                    count = new BigDecimal(invasion.getAmountByType(type));
                }
                invasion.setAmountByType(type, invasion.getAmountByType(type).subtract(count.toBigInteger()));
                armyUnit.setAmount(String.valueOf(new BigDecimal(armyUnit.getAmount())
                        .subtract(count)));

                // Per-type casualties are recorded only when allied forces took part, because only
                // then is a loss message sent.
                if (alliedPotential.compareTo(BigInteger.ZERO) > 0) {
                    countryCasualties.put(type, count.toBigInteger());
                }
            }

            // Mirror of the invader calculation, using the defender-to-enemy ratio. Example:
            // defenders 100, enemy 200 gives 0.500, so a fraction of 0.8.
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

            for (ArmyUnit armyUnit : getDefendingArmyForCountry(defender.getId())) {
                BigDecimal count = new BigDecimal(armyUnit.getAmount());
                BigDecimal div = count.multiply(portionOfDefeat);
                // A fraction above 1 would remove more than exists, so the loss is kept at the
                // full amount instead.
                if (div.compareTo(count) <= 0) {
                    count = div;
                }
                // Losses are truncated to whole units and never negative before being subtracted
                // from the defender's stored unit.
                defender.getArmyUnitByType(armyUnit.getType())
                        .setAmount(new BigDecimal(defender.getArmyUnitByType(armyUnit.getType()).getAmount())
                                .subtract(count.setScale(0, BigDecimal.ROUND_DOWN).max(BigDecimal.ZERO))
                                .toString());

                if (alliedPotential.compareTo(BigInteger.ZERO) > 0) {
                    alliedArmyCasualties.put(armyUnit.getType(), count.toBigInteger());
                }
            }
            updateCountryArmy(defender);
            // The allied army is reduced by the same defeat fraction. The message decision records
            // whether that reduction reported success.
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

                // When the no-annexation setting is on, the range is 1..1, so plunder is forced.
                // Otherwise plunder and annexation are equally likely.
                int noAnnexation = RandomHelper.randomBetween(1, GameEngineController
                        .getInstance().getMeetingsController().getNoAnnexations() ? 1 : 2);
                // 1 = plunder, 2 = annexation
                enemyOutcome = noAnnexation;

                NewspaperController newspaperController =
                        GameEngineController.getInstance().getNewspaperController();

                switch (noAnnexation) {
                    case 1:

                        // For each resource group the invader gains 10 to 50 percent of the
                        // defender's stock, then the defender's stock is cleared. The gain must be
                        // read before dropResources runs.
                        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                            MilitaryBuildingType militaryBuildingType = MilitaryBuildingType.values()[i];
                            BigDecimal x = defender.getMilitaryResources().getAmountByType(militaryBuildingType);
                            invader.getMilitaryResources().addAmountByType(militaryBuildingType, calculatingResourcesPlunderByBot(x));
                        }

                        defender.getMilitaryResources().dropResources();

                        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                            DomesticBuildingType domesticBuildingType = DomesticBuildingType.values()[i];
                            BigDecimal x = defender.getDomesticResources().getAmountByType(domesticBuildingType);
                            invader.getDomesticResources().addAmountByType(domesticBuildingType, calculatingResourcesPlunderByBot(x));
                        }

                        defender.getDomesticResources().dropResources();

                        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                            FossilBuildingType fossilBuildingType = FossilBuildingType.values()[i];
                            BigDecimal x = defender.getFossilResources().getAmountByType(fossilBuildingType);
                            invader.getFossilResources().addAmountByType(fossilBuildingType, calculatingResourcesPlunderByBot(x));

                        }

                        defender.getFossilResources().dropResources();

                        BigDecimal gold = defender.getResourcesByType(OtherResourceType.GOLD);

                        invader.addResourcesByType(OtherResourceType.GOLD, calculatingResourcesPlunderByBot(gold));

                        defender.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

                        GameEngineController
                                .getInstance()
                                .getNewsController()
                                .addNews(cxt.getString(R.string.news_countries_peace, invaderName, defenderName), 40);


                        // Both countries and all three resource groups are persisted, since each
                        // was changed above.
                        DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                        databaseRepository.update(invader);
                        databaseRepository.update(defender);

                        databaseRepository.update(invader.getMilitaryResources());
                        databaseRepository.update(defender.getMilitaryResources());

                        databaseRepository.update(invader.getDomesticResources());
                        databaseRepository.update(defender.getDomesticResources());

                        databaseRepository.update(invader.getFossilResources());
                        databaseRepository.update(defender.getFossilResources());


                        // One of two newspaper stories is chosen at random. The losing-side story
                        // carries -1 as the second country.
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

                    case 2:
                        // Annexation transfers votes, area, sea access and population to the
                        // invader before the defender is deleted. These values must be read first.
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
                                .addNews(cxt.getString(R.string.news_annexation, defenderName), 120);

                        // Mission availability depends on which countries exist, so it is
                        // recomputed after the deletion.
                        MissionsController.getInstance().updateAllMissionsAvailability(null);

                        break;
                }

                KievanLog.main("InvasionController -> Foreign battle resolved, invader won, AI decision = " + noAnnexation);
            } else {

                GameEngineController
                        .getInstance()
                        .getNewsController()
                        .addNews(cxt.getString(R.string.news_countries_peace, invaderName, defenderName), 40);

                KievanLog.main("InvasionController -> Foreign battle resolved, invader lost");
            }

        }
        // Movements are removed from the map only when the target is an ally, presumably because
        // only those are drawn.
        if (isAlly(invasion.getTargetCountryId())) {
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        }
        CalendarController.getInstance().updateMovementOnMapDialog();

        // An annexed target ends the invasion, and allied armies sent to it can return. In every
        // other case the invasion restarts its full countdown and leaves attack mode.
        if (enemyOutcome == 2) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);

            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();

        } else {
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);
        }


        // Every resolved battle is written to war history and the game is saved, whatever the
        // outcome.
        WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(),
                invasion.getTargetCountryId());

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);


    }

}
