package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SeparatismMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves invasions that reach the player and separatism battles. It also keeps the list of
 * active invasions and the war end dialog of the last resolved battle.
 */
public class InvasionController implements GameControllerObserver {
    public InvasionRepository repository;

    public List<Invasion> invasions;

    private boolean isFirstLossWar;

    private WarEndDialogItem currentWarEnd;

    /**
     * Settles one battle against the player. It applies population loss, casualties on both sides,
     * allied losses and plunder, then posts the result message and stores or deletes the invasion.
     * When onPlayerDefense is true, country is the separatist side. The before lists, if given,
     * hold the unit counts from before a fought 3D battle, so losses already taken there are not
     * removed twice.
     */
    public void resolveOnPlayerBattle(Invasion invasion, boolean onPlayerDefense, Country country,
                                      List<ArmyUnit> playerArmy, List<ArmyUnit> playerArmyBefore,
                                      List<ArmyUnit> enemyArmyBefore) {
        // Everything runs under the controller lock, so two battles never edit the invasion list
        // or the player's army at the same time.
        synchronized (this) {
            Country enemyCountry;
            // In a separatism battle the opposing country is passed in. Its army and resources are
            // not refreshed or reduced further down.
            if (onPlayerDefense) {
                enemyCountry = country;
            } else {
                enemyCountry = GameEngineController.getInstance().getCountriesController().getCountryById(invasion.getInvaderCountryId());
                // The enemy's resources and army are brought up to date first, because plunder and
                // casualties below are written into these values.
                CountriesController.getInstance().updateCountryResources(enemyCountry);
                CountriesController.getInstance().updateCountryArmy(enemyCountry);
            }

            boolean invasionExist = false;
            boolean isAlliedBattle = false;
            if (enemyCountry != null) {
                PlayerCountry playerCountry = PlayerCountry.getInstance();
                CountryPotentialCalculator potentialCalculator = new CountryPotentialCalculator();
                // The battle counts as naval if either side has sea access. Warship losses are
                // applied only when it is naval.
                boolean isNaval = enemyCountry.isSeaAccess() || playerCountry.isSeaAccess();
                BigDecimal myPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(playerArmy,
                        PlayerCountry.getInstance().getId(),
                        true,
                        null,
                        isNaval));
                // The religion army defense factor only scales the player's own potential.
                myPotential = myPotential.multiply(ReligionController.getInstance().getArmyDefense());
                List<ArmyUnit> alliedAfterBattle = AlliedArmyController.getInstance()
                        .getAlliedArmyUnitsToCountry(invasion.getTargetCountryId(), true, true);

                // When allies help in a defense, the potential is rebuilt from the full defending
                // army. This replaces the value from line 86, so the religion factor is dropped in
                // that case.
                if (onPlayerDefense && alliedAfterBattle != null && alliedAfterBattle.size() > 0) {
                    myPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(getDefendingArmyForCountry(playerCountry.getId()),
                            PlayerCountry.getInstance().getId(),
                            true,
                            null,
                            isNaval));
                }

                BigDecimal alliedPotential = new BigDecimal(potentialCalculator.getMilitaryPotential(alliedAfterBattle,
                        1001,
                        false,
                        null,
                        isNaval));
                BigInteger aiPotential = potentialCalculator.getMilitaryPotentialInvasion(invasion, isNaval);

                double killContry;
                double defeat;
                boolean playerLose;
                // Ties go to the player, because the player loses only when the AI potential is
                // strictly greater.
                if (aiPotential.compareTo(myPotential.toBigInteger()) > 0) {
                    // The loser's population factor is 1..3 and the winner's is 0.1..1.0. The
                    // enemy's population is reduced only outside separatism battles.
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
                if (!onPlayerDefense) {
                    decreasingCountryPopulation(enemyCountry, killContry);
                }

                HashMap<ArmyUnitType, BigInteger> armyCasualties = new HashMap<>();
                BigDecimal enemyPotential = BigDecimal.valueOf(aiPotential.doubleValue());
                BigDecimal playerPotential = BigDecimal.valueOf(myPotential.doubleValue());
                BigDecimal percentForAI;

                // The AI's loss share is 0.4 divided by (enemy / player), capped at 1. For
                // example, enemy 200 and player 100 give a ratio of 2 and a share of 0.2. Enemy
                // 100 and player 400 give a ratio of 0.25, and the share of 1.6 is capped to 1. A
                // player potential of zero means the AI loses nothing.
                if (playerPotential.compareTo(BigDecimal.ZERO) == 0) {
                    percentForAI = BigDecimal.ZERO;
                } else {
                    BigDecimal ratio = enemyPotential.divide(playerPotential, 3, RoundingMode.HALF_UP);
                    // A ratio that rounds to 0.000 at three decimals would make the division fail,
                    // so it is treated as total loss.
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
                    // Casualties of a type are the invasion amount times the share, plus what was
                    // already lost in the 3D battle (the before amount minus the current amount),
                    // capped at the before amount. For example, before 100, current 80 and a share
                    // of 0.5 give 40 + 20 = 60.
                    BigDecimal army = new BigDecimal(invasion.getAmountByType(armyUnitType)).multiply(percentForAI);
                    army = army.setScale(0, RoundingMode.HALF_UP);
                    BigDecimal fullArmy;
                    BigDecimal remainingArmy = BigDecimal.ZERO;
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
                    if (!onPlayerDefense) {
                        // Only the newly computed part is removed from the enemy country, because
                        // the battle loss was already taken.
                        enemyCountry.decArmyUnitByType(armyUnitType, army.subtract(remainingArmy));
                    }
                }

                HashMap<ArmyUnitType, BigInteger> playerCasualties = new HashMap<>();
                HashMap<ArmyUnitType, BigInteger> alliedCasualties = new HashMap<>();
                ArrayList<HashMap<ArmyUnitType, BigInteger>> fullDamage = new ArrayList<>();
                HashMap<ArmyUnitType, BigDecimal> percentForUnits = new HashMap<>();

                HashMap<ArmyUnitType, BigDecimal> myCasualties = new HashMap<>();
                HashMap<ArmyUnitType, BigDecimal> remainingCasualties = new HashMap<>();

                // This mirrors percentForAI with the roles swapped, so the weaker side loses the
                // larger share, at most everything.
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

                for (ArmyUnit playerArmyUnit : playerArmy) {
                    BigDecimal warriors = new BigDecimal(playerArmyUnit.getAmount());
                    BigDecimal totalLoss = new BigDecimal(playerArmyUnit.getAmount());
                    // Since the share is never above 1, the expected loss never exceeds the unit
                    // amount.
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

                                // This records the loss already taken in the battle, so the final
                                // decrement subtracts only the extra loss.
                                remainingCasualties.put(playerArmyUnit.getType(), battleLoss);

                                // part of the loss that falls on the allied units of this type
                                for (ArmyUnit alliedArmy : alliedAfterBattle) {
                                    if (alliedArmy.getType() == playerArmyUnit.getType()) {
                                        warriors = new BigDecimal(armyUnitB.getAmount()).subtract(new BigDecimal(alliedArmy.getAmount()));
                                        // The allied share starts at 1 and is used as-is when no
                                        // own units of this type remain.
                                        BigDecimal empty = BigDecimal.ONE;
                                        if (warriors.compareTo(BigDecimal.ZERO) > 0) {
                                            empty = new BigDecimal(alliedArmy.getAmount()).divide(warriors, 3, RoundingMode.HALF_UP);
                                        }
                                        // If there are fewer allied units than own units, the
                                        // allied part of the battle loss is rounded up. Otherwise
                                        // it is scaled by allied / before. When the whole type was
                                        // wiped out, all allied units of the type are lost.
                                        if (empty.compareTo(BigDecimal.ONE) < 0) {
                                            myAlliedLoss = battleLoss.multiply(empty);
                                            myAlliedLoss = myAlliedLoss.setScale(0, RoundingMode.UP);
                                        } else {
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
                        // Without before counts, the own part (amount minus allied) carries the
                        // loss. It is recorded only in defense, and warships only in a naval
                        // battle.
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

                    if (!onPlayerDefense) {
                        // In an attack, a type's casualties are the computed loss plus the loss
                        // already taken in the battle.
                        BigDecimal noAlliedCasualties = totalLoss.add(battleLoss);
                        playerCasualties.put(playerArmyUnit.getType(), noAlliedCasualties.toBigInteger());
                    }

                    if (myAlliedLoss.compareTo(BigDecimal.ZERO) > 0) {
                        for (ArmyUnit alliedArmy : alliedAfterBattle) {
                            ArmyUnitType alliedType = alliedArmy.getType();
                            if (alliedType == playerArmyUnit.getType()) {
                                // This stores the fraction of allied units of the type that are
                                // lost, kept to 10 decimals.
                                percentForUnits.put(alliedType, myAlliedLoss.divide(new BigDecimal(alliedArmy.getAmount()), 10, RoundingMode.HALF_UP));
                            }
                        }
                    } else {
                        percentForUnits.put(playerArmyUnit.getType(), BigDecimal.ZERO);
                    }

                    // The own unit count for the type; later steps test it for null or zero to
                    // decide whether the type took part.
                    myCasualties.put(playerArmyUnit.getType(), warriors);

                    if (onPlayerDefense) {
                        myCasualties.put(playerArmyUnit.getType(), warriors);
                        BigDecimal defenceLoss = myCasualties.get(playerArmyUnit.getType()).multiply(percentForPlayer).setScale(0, RoundingMode.HALF_UP);
                        // Warships take no defense losses in a battle that is not naval.
                        if (playerArmyUnit.getType() == ArmyUnitType.WARSHIP && !isNaval) {
                            continue;
                        }
                        playerCasualties.put(playerArmyUnit.getType(), defenceLoss.toBigInteger());
                    }
                }

                // decreaseAlliedArmies is called twice with the same result maps: first with the
                // per-type allied shares, then with the player's share for every type.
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
                            // The player's count becomes the current amount minus (player
                            // casualties minus allied casualties).
                            playerCountry.setArmyUnitByType(type,
                                    new BigDecimal(playerCountry.getArmyUnitByType(type).getAmount())
                                            .subtract(new BigDecimal(playerCasualties.get(type))
                                                    .subtract(new BigDecimal(alliedCasualties.get(type))))
                            );
                        } else {
                            // A type the player did not field reports only the allied casualties.
                            if (new BigDecimal(alliedCasualties.get(type)).compareTo(BigDecimal.ZERO) > 0) {
                                playerCasualties.put(type, alliedCasualties.get(type));
                            }
                        }
                    }
                    isAlliedBattle = true;
                } else {
                    for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                        ArmyUnitType type = ArmyUnitType.values()[i];
                        // Without allies, the loss already taken in the battle is deducted from
                        // the casualties before they are removed from the army.
                        if (myCasualties.get(type) != null && (isNaval || type != ArmyUnitType.WARSHIP) && playerCasualties.get(type) != null) {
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
                // Fossil availability is captured before any change, so the separatism message can
                // list the fossil sources that were lost.
                EnumMap<FossilBuildingType, Boolean> fossilsBeforeWar = GameEngineController.getInstance()
                        .getCountriesController()
                        .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

                BigDecimal remainingSeparatist = BigDecimal.ZERO;
                if (onPlayerDefense) {
                    // The tension level is read before freeCountry, which may release the annexed
                    // country.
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
                                BigDecimal remainingResources;
                                StorageController storageController = GameEngineController.getInstance().getStorageController();
                                MilitaryResources militaryResources = playerCountry.getMilitaryResources();
                                BigDecimal countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.MILITARY);

                                MilitaryBuildingType[] militaryBuildings = MilitaryBuildingType.values();
                                for (int i = militaryBuildings.length - 1; i >= 0; i--) {
                                    MilitaryBuildingType militaryBuildingType = militaryBuildings[i];
                                    BigDecimal resource = militaryResources.getAmountByType(militaryBuildingType);
                                    // Only stock above storage capacity is lost. The player keeps
                                    // the capacity, and the enemy gains 10..50% of the excess. For
                                    // example, stock 1000 and capacity 600 give an excess of 400.
                                    // With a roll of 70 the enemy gains 120. When capacity is
                                    // zero, the player loses all of it and the enemy gains the
                                    // full amount.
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

                                MainResources mainResources = playerCountry.getMainResources();
                                countStoragesResources = storageController.getMaxResourcesInStorages(StorageType.GOLD);
                                // The budget follows the same rule, except that with zero capacity
                                // the enemy gains only 10..50% of it.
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

                                // Both sides' military, fossil and domestic stocks are persisted
                                // after plundering.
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
                        // Winning raises relations with all countries, twice as much once the
                        // diplomacy research is done.
                        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT)) {
                            CountriesController.getInstance().decRelationAllCountries(-2.0);
                        } else {
                            CountriesController.getInstance().decRelationAllCountries(-1.0);
                        }
                        MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFEND_COUNTRY,
                                MissionType.DEFEND_COUNTRY.toString(), 2);
                    }
                }
                // The invasion's movement is removed from the map whether it survives or not.
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());

                // the country ids 10000..10003 mark the rows of the war end dialog
                WarEndDialogItem warEnd = new WarEndDialogItem();
                ArrayList<ArmyUnit> casualtiesPlayer = new ArrayList<>();
                ArrayList<ArmyUnit> beforePlayer = new ArrayList<>();
                ArrayList<ArmyUnit> casualtiesEnemy = new ArrayList<>();
                ArrayList<ArmyUnit> beforeEnemy = new ArrayList<>();
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    ArmyUnitType type = ArmyUnitType.values()[i];
                    if (!playerCasualties.containsKey(type)) {
                        playerCasualties.put(type, BigInteger.ZERO);
                    }
                    if (!armyCasualties.containsKey(type)) {
                        armyCasualties.put(type, BigInteger.ZERO);
                    }

                    // These rows are built before the allied adjustment below, so the dialog shows
                    // the combined player casualties.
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

                // For the message, the player's own casualties are the total minus the allied
                // casualties, clamped between zero and the own unit count.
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

                // A loss is sent as DISAGREED and a win as AGREED.
                messageWithLosses.decision = playerLose ? DecisionType.DISAGREED : DecisionType.AGREED;
                messageWithLosses.targetCountryId = enemyCountry.getId();
                messageWithLosses.alliedArmyCasualties = alliedCasualties;

                GameEngineController.getInstance().getMessagesController().addMessage(messageWithLosses);

                // The volunteers message is sent only on the first lost war; the same flag is
                // checked in the attack branch.
                if (!this.isFirstLossWar() && onPlayerDefense && playerLose) {
                    this.setFirstLossWar(true);
                    GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
                }

                for (ArmyUnitType unitType : ArmyUnitType.values()) {
                    BigInteger army2 = invasion.getAmountByType(unitType);
                    BigInteger warCasualties = armyCasualties.get(unitType);
                    // The remaining invasion size is clamped at zero. The invasion survives if any
                    // type is left.
                    BigInteger remaining = army2.subtract(warCasualties).max(BigInteger.ZERO);
                    invasion.setAmountByType(unitType, remaining);

                    if (invasion.getAmountByType(unitType).compareTo(BigInteger.ZERO) > 0) {
                        invasionExist = true;
                    }
                }

                if (playerArmyBefore != null) {
                    // The cast needs ArrayList inputs. Relabeling the country ids changes the
                    // caller's own list objects.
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

                if (!onPlayerDefense) {
                    // The war end dialog is stored only for battles that are not separatism.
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

                    // The start dialog flag follows the OpenGL ES 3.0 flag.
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

                        // The lose event is not fired while the 3D map is showing.
                        if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                            GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                        }
                    }
                }

                if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                    GameEngineController.enableClicks();
                }
            }

            // A surviving invasion restarts its full day count and leaves attack mode. An emptied
            // one is deleted from storage and from the list.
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
                // Once the war is over, the relationship is reset to a value in 5..15.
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
}
