package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.WarHistoryController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    /**
     * Per 3D unit type, index 0 holds the player's side and index 1 the enemy's, as both branches
     * below read them. A type missing from this map is skipped when losses are counted.
     */
    public EnumMap<TypeObjects, BigInteger[]> armyPotentials;

    public boolean isPlayerWin = false;

    public CopyOnWriteArrayList<Detachment> playerList;

    /**
     * Settles a finished 3D battle for the given invasion and returns the saved end-of-war dialog
     * item. It works out losses for both sides, charges allied armies when the player defends,
     * posts the win or lose message, then either ends the invasion or re-arms it. isAngryMonarch
     * only matters when the player defends and loses, where it turns the message into a plunder
     * loss.
     */
    private WarEndDialogItem generateDialogAndMessage(Invasion invasion, boolean isAngryMonarch) {
        HashMap<ArmyUnitType, BigInteger> playerLosses = new HashMap<>();
        HashMap<ArmyUnitType, BigInteger> enemyLosses = new HashMap<>();
        ArrayList<ArmyUnit> armyUnits = new ArrayList<>();
        ArrayList<ArmyUnit> enemyCasualties = new ArrayList<>();
        ArrayList<ArmyUnit> armyUnitsPlayer = new ArrayList<>();
        ArrayList<ArmyUnit> armyUnitsEnemy = new ArrayList<>();
        List<ArmyUnit> startPlayerArmy = Map3DActivity.instance.getStartStateArmy("player");
        List<ArmyUnit> startEnemyArmy = Map3DActivity.instance.getStartStateArmy("enemy");

        Country country = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ?
                invasion.getTargetCountryId() : invasion.getInvaderCountryId());
        WarEndDialogItem warEndDialogItem = new WarEndDialogItem();
        if (isPlayerWin) {
            EnumMap<TypeObjects, BigInteger> dataCountResources = calculateArmy(Side.PLAYER);
            for (Map.Entry<TypeObjects, BigInteger> objectPair : dataCountResources.entrySet()) {
                if (!armyPotentials.containsKey(objectPair.getKey()))
                    continue;

                // On a player win every enemy unit counts as lost. The loss starts as the enemy
                // potential and is replaced by the start-state amount when a unit of the same type
                // exists there.
                enemyLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), armyPotentials.get(objectPair.getKey())[1]);
                if (startEnemyArmy != null) {
                    for (ArmyUnit armyUnit : startEnemyArmy) {
                        if (ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            enemyLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), new BigDecimal(armyUnit.getAmount()).toBigInteger());
                        }
                    }
                }

                // Player losses are the potential minus the survivors from calculateArmy, floored
                // at zero. For example, a potential of 100 with 30 survivors gives 70.
                BigInteger countUnits = armyPotentials.get(objectPair.getKey())[0].subtract(objectPair.getValue());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                if (startPlayerArmy != null) {
                    for (ArmyUnit armyUnit : startPlayerArmy) {
                        // When the start-state amount exceeds the battle potential, the excess
                        // also counts as lost. For example, a start of 120, a potential of 100 and
                        // 30 survivors give 70 + 20 = 90.
                        if (new BigDecimal(armyUnit.getAmount()).compareTo(new BigDecimal(armyPotentials.get(objectPair.getKey())[0])) > 0
                                && ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            countUnits = countUnits.add(new BigDecimal(armyUnit.getAmount()).toBigInteger().subtract(armyPotentials.get(objectPair.getKey())[0]));
                        }
                    }
                }

                ArmyUnitType armyUnitType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey());
                // Floors the total at zero again, since the excess step adds to a value that was
                // already floored.
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                playerLosses.put(armyUnitType, countUnits);
            }
        } else {
            // This branch mirrors the one above with the sides swapped: all player units are lost,
            // and enemy losses are the enemy potential minus its survivors.
            EnumMap<TypeObjects, BigInteger> dataCountResources = calculateArmy(Side.BOT);
            for (Map.Entry<TypeObjects, BigInteger> objectPair : dataCountResources.entrySet()) {
                if (!armyPotentials.containsKey(objectPair.getKey()))
                    continue;

                playerLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), armyPotentials.get(objectPair.getKey())[0]);
                if (startPlayerArmy != null) {
                    for (ArmyUnit armyUnit : startPlayerArmy) {
                        if (ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            playerLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), new BigDecimal(armyUnit.getAmount()).toBigInteger());
                        }
                    }
                }

                BigInteger countUnits = armyPotentials.get(objectPair.getKey())[1].subtract(objectPair.getValue());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                if (startEnemyArmy != null) {
                    for (ArmyUnit armyUnit : startEnemyArmy) {
                        // The enemy start amount above the potential is added to the losses, as on
                        // the player side.
                        if (new BigDecimal(armyUnit.getAmount()).compareTo(new BigDecimal(armyPotentials.get(objectPair.getKey())[1])) > 0
                                && ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            countUnits = countUnits.add(new BigDecimal(armyUnit.getAmount()).toBigInteger().subtract(armyPotentials.get(objectPair.getKey())[1]));
                        }
                    }
                }

                ArmyUnitType armyUnitType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                enemyLosses.put(armyUnitType, countUnits);
            }
        }

        // The start lists are used as the "before" rows and their units are retagged in place. If
        // either list is null, both lists stay empty, and only the rows appended further down fill
        // them. The cast requires getStartStateArmy to hand back an ArrayList.
        if (startPlayerArmy != null && startEnemyArmy != null) {
            armyUnitsPlayer = (ArrayList<ArmyUnit>) startPlayerArmy;
            for (ArmyUnit armyUnit : armyUnitsPlayer) {
                armyUnit.setCountryId(10001);
            }
            armyUnitsEnemy = (ArrayList<ArmyUnit>) startEnemyArmy;
            for (ArmyUnit armyUnit : armyUnitsEnemy) {
                armyUnit.setCountryId(10003);
            }
        }

        boolean alliesParticipated = false;
        HashMap<ArmyUnitType, BigInteger> alliedArmyCasualties = new HashMap<>();
        BigDecimal totalDamageOfAllies = BigDecimal.ZERO;
        // Allied armies are charged only when the player is the defender.
        if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();

            List<ArmyUnit> alliedArmyUnits = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(invasion.getTargetCountryId(), true, true);
            totalDamageOfAllies = new BigDecimal(calculator.getMilitaryPotential(alliedArmyUnits, 1001, false, null, true));
            ArrayList<HashMap<ArmyUnitType, BigInteger>> amountOfEquipment = new ArrayList<>();
            if (totalDamageOfAllies.compareTo(BigDecimal.ZERO) > 0) {
                HashMap<ArmyUnitType, BigDecimal> percentageSpentValuesPerUnit = new HashMap<>();

                // Per unit type, the share of the player's start amount that was lost, kept to 10
                // decimal places. For example, 25 lost out of 100 gives 0.25. On a defeat the
                // share is forced to 1, so the allies lose that whole type.
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        if (unit.getType() == ArmyUnitType.values()[i]) {
                            if (new BigDecimal(unit.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                                BigDecimal d = new BigDecimal(playerLosses.get(unit.getType()));
                                BigDecimal am = new BigDecimal(unit.getAmount());
                                BigDecimal percentageSpentValues = d.divide(am, 10, RoundingMode.HALF_UP);
                                if (!isPlayerWin) {
                                    percentageSpentValues = BigDecimal.ONE;
                                }
                                percentageSpentValuesPerUnit.put(ArmyUnitType.values()[i], percentageSpentValues);
                            } else {
                                percentageSpentValuesPerUnit.put(ArmyUnitType.values()[i], BigDecimal.ZERO);
                            }
                        }
                    }
                }
                // Fills alliedArmyCasualties with what the allies lost per type, using the shares
                // computed above.
                AlliedArmyController.getInstance().decreaseAlliedArmies(alliedArmyCasualties, percentageSpentValuesPerUnit, amountOfEquipment);
                alliesParticipated = true;

                if (isPlayerWin) {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        boolean foundInAllies = false;
                        for (ArmyUnit alliedUnit : alliedArmyUnits) {
                            if (unit.getType() == alliedUnit.getType()) {
                                if (alliedArmyCasualties.get(unit.getType()) != null
                                        && GameEngineController.getInstance().isAlliedArmies) {
                                    foundInAllies = true;

                                    // The start amount minus the allied amount is the player's own
                                    // part of this unit type. The player is never charged more
                                    // than that part, and anything above it is booked as an allied
                                    // casualty instead.
                                    BigDecimal countPlayerInvaderResourcesDiff = new BigDecimal(unit.getAmount()).subtract(new BigDecimal(alliedUnit.getAmount()));
                                    BigInteger warResultsEnemyLosses = playerLosses.get(unit.getType()).subtract(alliedArmyCasualties.get(unit.getType()));

                                    if (countPlayerInvaderResourcesDiff.toBigInteger().compareTo(warResultsEnemyLosses) < 0) {
                                        warResultsEnemyLosses = countPlayerInvaderResourcesDiff.toBigInteger();
                                        if (alliedUnit.getType() == unit.getType()) {
                                            alliedArmyCasualties.put(unit.getType(), new BigDecimal(playerLosses.get(unit.getType())).toBigInteger().subtract(warResultsEnemyLosses));
                                        }
                                        // Adds one unit back to the first sent allied army of this
                                        // type that still has at least one. Armies whose target
                                        // country no longer exists are removed along the way.
                                        for (AlliedArmy army : AlliedArmyController.getInstance().getSentArmies(-1, true)) {
                                            if (CountriesController.getInstance().getCountryById(army.getTargetCountryId()) == null) {
                                                AlliedArmyController.getInstance().removeDestroyedArmy(army);
                                            } else {
                                                if (army.getAmountByType(unit.getType()).compareTo(BigInteger.ONE) >= 0) {
                                                    BigDecimal tempResult = new BigDecimal(army.getAmountByType(unit.getType())).add(BigDecimal.ONE);
                                                    army.setAmountByType(unit.getType(), tempResult.toBigInteger());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Charges the player's own stock only with the losses left
                                    // after the allied share.
                                    BigDecimal countPlayerResources = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount())
                                            .subtract(new BigDecimal(warResultsEnemyLosses));
                                    PlayerCountry.getInstance().setArmyUnitByType(unit.getType(), countPlayerResources);
                                }
                            }
                        }
                        // A type with no allied counterpart is charged in full from the player's
                        // stock.
                        if (!foundInAllies) {
                            PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), new BigDecimal(playerLosses.get(unit.getType())));
                        }
                    }
                } else {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        boolean foundInAllies = false;
                        for (ArmyUnit alliedUnit : alliedArmyUnits) {
                            // On a defeat, when the allies lost units of this type, only the
                            // player's own part (start minus allied) is removed from the player's
                            // stock.
                            if (unit.getType() == alliedUnit.getType()) {
                                if (alliedArmyCasualties.get(unit.getType()) != null
                                        && alliedArmyCasualties.get(unit.getType()).compareTo(BigInteger.ZERO) > 0) {
                                    foundInAllies = true;

                                    BigDecimal countPlayerInvaderResourcesDiff = new BigDecimal(unit.getAmount()).subtract(new BigDecimal(alliedUnit.getAmount()));
                                    PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), countPlayerInvaderResourcesDiff);
                                }
                            }
                        }
                        // Without allied losses of this type, the whole start amount is removed.
                        if (!foundInAllies) {
                            PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), new BigDecimal(unit.getAmount()));
                        }
                    }
                }
            }
        }

        // Builds the dialog rows in reverse enum order. Casualty rows use the loss maps, and
        // "before" rows are appended to the start lists from the potentials. A type missing from a
        // loss map becomes the string "null", which is why only the casualty lists are passed to
        // checkForNull.
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            armyUnits.add(new ArmyUnit(10000, ArmyUnitType.values()[i], String.valueOf(playerLosses.get(ArmyUnitType.values()[i])), 0.0));
            enemyCasualties.add(new ArmyUnit(10002, ArmyUnitType.values()[i], String.valueOf(enemyLosses.get(ArmyUnitType.values()[i])), 0.0));
            armyUnitsPlayer.add(new ArmyUnit(10001, ArmyUnitType.values()[i], String.valueOf(armyPotentials.get(ArmyUnitFactory.get3DUnitTypeByUnits(ArmyUnitType.values()[i]))[0]), 0.0));
            armyUnitsEnemy.add(new ArmyUnit(10003, ArmyUnitType.values()[i], String.valueOf(armyPotentials.get(ArmyUnitFactory.get3DUnitTypeByUnits(ArmyUnitType.values()[i]))[1]), 0.0));
        }
        checkForNull(armyUnits);
        checkForNull(enemyCasualties);

        // The message reports player losses with the allied casualties taken out, floored at zero.
        // This runs after the dialog rows are built, so the dialog still shows the full losses.
        if (totalDamageOfAllies.compareTo(BigDecimal.ZERO) > 0) {
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                if (alliedArmyCasualties.get(ArmyUnitType.values()[i]) != null
                        && alliedArmyCasualties.get(ArmyUnitType.values()[i]).compareTo(BigInteger.ZERO) > 0) {
                    BigInteger temp = playerLosses.get(ArmyUnitType.values()[i]).subtract(alliedArmyCasualties.get(ArmyUnitType.values()[i]));
                    if (temp.compareTo(BigInteger.ZERO) < 0) {
                        temp = BigInteger.ZERO;
                    }
                    playerLosses.put(ArmyUnitType.values()[i], temp);
                }
            }
        }

        // On a win, an enemy loss is raised to the largest "before" amount of that type, so it is
        // never below what the enemy brought.
        if (isPlayerWin) {
            for (ArmyUnit unit : armyUnitsEnemy) {
                if (enemyLosses.get(unit.getType()) != null
                        && new BigDecimal(unit.getAmount()).toBigInteger().compareTo(enemyLosses.get(unit.getType())) > 0) {
                    enemyLosses.put(unit.getType(), new BigDecimal(unit.getAmount()).toBigInteger());
                }
            }
        }
        MessageWithLosses msg;
        if (isPlayerWin) {
            msg = new WarWinMessage(country.getId(), country.getName(), playerLosses, enemyLosses);
        } else {
            msg = new WarLoseMessage(country.getId(), country.getName(), playerLosses, enemyLosses);
        }
        // The player defended: the message targets the invader and carries the allied casualties.
        if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
            Country invaderCountry = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
            if (isPlayerWin) {
                msg.type = MessageType.WAR_WIN_DEFENCE;
            } else {
                msg.type = isAngryMonarch ? MessageType.WAR_LOSE_PLUNDER : MessageType.WAR_LOSE_DEFENCE;
            }
            msg.decision = !isPlayerWin ? DecisionType.DISAGREED : DecisionType.AGREED;
            msg.targetCountryId = invaderCountry.getId();
            msg.alliedArmyCasualties = alliedArmyCasualties;
        } else {
            // The player attacked: the target country turns angry, and its parley end is set 30 *
            // 12 ahead through getAfterCurrentTime.
            DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(invasion.getTargetCountryId());
            asset.setAngryCountry(true);
            asset.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(30 * 12));
        }
        GameEngineController.getInstance().getMessagesController().addMessage(msg);

        // The dialog links to the message, so the message has to be added first to have an id.
        warEndDialogItem.setWarId(InvasionController.getInstance().generateUniqueWarId());
        warEndDialogItem.setDaysReturn(invasion.getTotalDays());
        warEndDialogItem.setCountryId(country.getId());
        warEndDialogItem.setInvasionId(invasion.getInvasionId());
        warEndDialogItem.setCasualtiesPlayer(armyUnits);
        warEndDialogItem.setBeforePlayer(armyUnitsPlayer);
        warEndDialogItem.setBeforeEnemy(armyUnitsEnemy);
        warEndDialogItem.setCasualtiesEnemy(enemyCasualties);
        warEndDialogItem.setMessageId(msg.getMessageId());
        InvasionController.getInstance().setWarEnd(warEndDialogItem);

        // A winning attacker keeps its army and updates the conquered country's army. A losing
        // attacker has every unit type of the invasion zeroed, and the volunteers message is sent
        // only on the player's first such loss.
        if (isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            InvasionController.getInstance().isArmyLeft = true;
            InvasionController.getInstance().updateCountryArmy(country);
        } else if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            if (!InvasionController.getInstance().isFirstLossWar()) {
                InvasionController.getInstance().setFirstLossWar(true);
                GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
            }
            // the invading army is lost
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                invasion.setAmountByType(ArmyUnitType.values()[i], BigInteger.ZERO);
            }
        }

        // Saves the dialog before the battle state below is cleared.
        new WarEndDialogRepository().save(warEndDialogItem);
        warEndDialogItem.updateUnit();

        deleteDetachmentDate();

        // Clears the stored battle state: the side strings and, for each player detachment, its
        // counters keyed by the detachment index and by index + "totalDead".
        GameEngineController.getShared().edit().putString("player", "").apply();
        GameEngineController.getShared().edit().putString("enemy", "").apply();
        GameEngineController.getShared().edit().putString("defending", "").apply();
        for (Detachment detachment : playerList) {
            GameEngineController.getShared().edit().putInt(String.valueOf(detachment.getCellDetachment().getIndexDetachment()) + "totalDead", 0).apply();
            GameEngineController.getShared().edit().putInt(String.valueOf(detachment.getCellDetachment().getIndexDetachment()), 0).apply();
        }

        // The invasion ends when the defender wins, that is, the player defended and won or
        // attacked and lost. Note that && binds tighter than || in both conditions.
        if (isPlayerWin && invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                || !isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            InvasionController.getInstance().repository.deleteInTransaction(invasion);
            InvasionController.getInstance().invasions.remove(invasion);

            MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFEND_COUNTRY, MissionType.DEFEND_COUNTRY.toString(), 2);
        } else if (!isPlayerWin && invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                || isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            // In the other two outcomes the invasion is reset to its full duration and stays on
            // record. A winning player attack is also put back on the map as a movement.
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);

            if (isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(InvasionController.getInstance().createMilitaryAction(invasion));
            }
            MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

            InvasionRepository repository = new InvasionRepository();
            repository.update(invasion);
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);
        CalendarController.getInstance().updateMovementOnMapDialog();
        WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(), invasion.getTargetCountryId());

        // Allies are sent home only after the invasion list has been updated above.
        if (alliesParticipated) {
            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
        }

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
        return warEndDialogItem;
    }

}
