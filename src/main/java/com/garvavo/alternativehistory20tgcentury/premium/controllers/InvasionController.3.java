package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import android.os.Bundle;

import com.badlogic.gdx.math.MathUtils;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapToGson;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarAlreadyAnnexedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InvasionController implements GameControllerObserver {
	public List<Invasion> invasions;
	private boolean isFirstLossWar;

	private final HashMap<Integer, WarEndDialogItem> notGL30Battle = new HashMap<>();

	public InvasionRepository repository;
	private HashSet<String> invasionCount;

	private WarEndDialogItem currentWarEnd;

	// set when the defending army is almost entirely lost in a player attack
	public boolean isArmyLeft = false;

	private void resolvePlayersBattle(Invasion invasion, List<ArmyUnit> defArmy,
									  List<ArmyUnit> secondaryArmy, List<ArmyUnit> enemyRetreating) {
		Country targetCountry = GameEngineController.getInstance().getCountriesController().getCountryById(invasion.getTargetCountryId());
		// set when part of the attacking army survives the battle
		boolean armyLeft = false;
		if (targetCountry != null) {
			double defenderLostPopulationPercentage;
			double attackerLostPopulationPercentage;
			PlayerCountry playerCountry = PlayerCountry.getInstance();
			CountriesController.getInstance().updateCountryResources(targetCountry);
			CountriesController.getInstance().updateCountryArmy(targetCountry);
			boolean defenderAccessToSea = targetCountry.isSeaAccess() || playerCountry.isSeaAccess();
			if (defArmy == null) {
				defArmy = getDefendingArmyForCountry(invasion.getTargetCountryId());
			}
			CalendarController calendarController = CalendarController.getInstance();
			CountryPotentialCalculator cpc = new CountryPotentialCalculator();
			for (ArmyUnit armyUnit : defArmy) {
				// Once tanks or bombers are available, spearmen and horsemen of the defender are
				// zeroed before the potential is computed, so they add no strength. The loss loop
				// zeroes them again so they are never charged as casualties.
				if ((calendarController.openTanksTime() && armyUnit.getType() == ArmyUnitType.SPEARMAN) ||
						(calendarController.openBombersTime() && armyUnit.getType() == ArmyUnitType.HORSEMAN)) {
					armyUnit.setAmount("0");
				}
			}

			BigDecimal defenceArmy = new BigDecimal(
							cpc.getMilitaryPotential(defArmy, targetCountry.getId(),
									false, null, defenderAccessToSea));
			BigDecimal attackArmy = new BigDecimal(cpc.getMilitaryPotentialInvasion(invasion, defenderAccessToSea)).multiply(ReligionController.getInstance().getAttackArmy());

			if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_THREE_FORTIFICATION)) {
				// The fortification research multiplies the attack by 1.2 after the religion
				// modifier, so both bonuses stack.
				attackArmy = attackArmy.multiply(new BigDecimal(1.2));
			}
			boolean isPlayerWon;
			// A tie counts as a player win. The winner loses 0.1 to 1.0 percent of population and
			// the loser 1 to 3 percent, assuming decreasingCountryPopulation reads these values as
			// percentages.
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
			BigDecimal attValue = new BigDecimal(playerCountry.getMilitaryTotalPotential());
			int gemsReward = getGemsReward(attValue, defValue);

			decreasingCountryPopulation(playerCountry.getPopulationSegments(), attackerLostPopulationPercentage);
			decreasingCountryPopulation(targetCountry, defenderLostPopulationPercentage);

			HashMap<ArmyUnitType, BigInteger> defLost = new HashMap<>();
			BigDecimal ratio;

			// A zero defence gives a zero factor, so the invaders lose nothing and the division by
			// zero is avoided.
			if (defenceArmy.compareTo(BigDecimal.ZERO) == 0) {
				ratio = BigDecimal.ZERO;
			} else {
				ratio = attackArmy.divide(defenceArmy, 3, RoundingMode.HALF_UP);
				if (ratio.compareTo(BigDecimal.ZERO) == 0) {
					ratio = BigDecimal.ONE;
				} else {
					// Losses for the invading side use 0.4 divided by the attack/defence ratio, so
					// a stronger attacker loses a smaller share. Example: attack 200, defence 100
					// gives ratio 2.000, and 0.4 / 2.000 = 0.200, so 20% of each invading unit
					// type is lost. A ratio that rounds to zero at three decimals is treated as
					// total loss (factor 1).
					ratio = BigDecimal.valueOf(0.4f).divide(ratio, 3, RoundingMode.HALF_UP);
				}
			}
			for (ArmyUnitType type : ArmyUnitType.values()) {
				BigDecimal newAmount = new BigDecimal(invasion.getAmountByType(type))
								.multiply(ratio)
								.setScale(0, RoundingMode.HALF_UP);
				BigDecimal secondaryAmount = BigDecimal.ZERO;

				// The loss factor is not clamped here, so a weak attacker can get a factor above
				// 1; capping at the unit's own amount keeps the invasion from going negative.
				// armyLeft is set only when some unit type keeps survivors, and it decides later
				// whether the invasion is deleted or sent home.
				if (newAmount.toBigInteger().compareTo(invasion.getAmountByType(type)) >= 0) {
					newAmount = new BigDecimal(invasion.getAmountByType(type));
				} else {
					armyLeft = true;
				}
				if (secondaryArmy != null) {
					for (ArmyUnit armyUnit : secondaryArmy) {
						if (armyUnit.getType() == type) {
							BigDecimal amPlayer = new BigDecimal(armyUnit.getAmount());
							BigDecimal amInv = new BigDecimal(invasion.getAmountByType(type));
							// With a secondary army, its amount beyond the invasion's own amount
							// of this type is added to the recorded losses, while only newAmount
							// is taken from the player and the invasion.
							secondaryAmount = amPlayer.subtract(amInv);
						}
					}
				}
				defLost.put(type, newAmount.toBigInteger().add(secondaryAmount.toBigInteger()));
				playerCountry.decArmyUnitByType(type, newAmount);
				invasion.setAmountByType(type, invasion.getAmountByType(type).subtract(newAmount.toBigInteger()));
			}

			/* defending forces */
			HashMap<ArmyUnitType, BigInteger> attLost = new HashMap<>();
			if (attackArmy.compareTo(BigDecimal.ZERO) == 0) {
				ratio = BigDecimal.ZERO;
			} else {
				ratio = defenceArmy.divide(attackArmy, 3, RoundingMode.HALF_UP);//calculating ratio
				if (ratio.compareTo(BigDecimal.ZERO) == 0) {
					ratio = BigDecimal.ONE;
				} else {
					// Same 0.4 rule mirrored for the defender. Example: defence 100, attack 200
					// gives ratio 0.500, and 0.4 / 0.500 = 0.800, so 80% of each defending type is
					// lost.
					ratio = BigDecimal.valueOf(0.4).divide(ratio, 3, RoundingMode.HALF_UP); //0.4 coefficient
				}
			}
			// Clamped at 1 so the defender never loses more than it has; any factor above 0.99
			// counts as the defender being nearly wiped out.
			if (ratio.compareTo(BigDecimal.ONE) > 0) {
				ratio = BigDecimal.ONE;
			}

			if (ratio.compareTo(new BigDecimal("0.99")) > 0) {
				isArmyLeft = true;
			}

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

			ArrayList<ArmyUnit> cas1 = new ArrayList<>();
			ArrayList<ArmyUnit> bef1 = new ArrayList<>();
			ArrayList<ArmyUnit> cas2 = new ArrayList<>();
			ArrayList<ArmyUnit> bef2 = new ArrayList<>();

			// The enum is walked in reverse so the dialog lists unit types from last to first. The
			// ids 10000 to 10003 tag each list (player casualties, player before, enemy
			// casualties, enemy before) and are reused when secondary or retreating armies replace
			// the default lists below.
			for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
				ArmyUnitType type = ArmyUnitType.values()[i];
				cas1.add(new ArmyUnit(10000, type, String.valueOf(defLost.get(type)), 0.0));
				cas2.add(new ArmyUnit(10002, type, String.valueOf(attLost.get(type)), 0.0));
				// The invasion amounts were already reduced above, so adding defLost back rebuilds
				// the size before the battle.
				bef1.add(new ArmyUnit(10001, type, String.valueOf(invasion.getAmountByType(type).add(defLost.get(type))), 0.0));
				for (ArmyUnit armyUnit : defArmy) {
					if (armyUnit.getType() == type) {
						bef2.add(new ArmyUnit(10003, type, armyUnit.getAmount(), 0.0));
						break;
					}
				}
			}

			if (secondaryArmy != null) {
				for (ArmyUnit armyUnit : secondaryArmy) {
					armyUnit.setCountryId(10001);
				}
				// The cast expects the callers to pass ArrayList instances; any other List type
				// throws ClassCastException here.
				bef1 = (ArrayList<ArmyUnit>) secondaryArmy;
			}
			if (enemyRetreating != null) {
				for (ArmyUnit armyUnit : enemyRetreating) {
					armyUnit.setCountryId(10003);
				}
				bef2 = (ArrayList<ArmyUnit>) enemyRetreating;
			}
			endDialog.setWarId(generateUniqueWarId());
			endDialog.setDaysReturn(invasion.getTotalDays());
			endDialog.setCountryId(targetCountry.getId());
			endDialog.setInvasionId(invasion.getInvasionId());
			endDialog.setCasualtiesPlayer(cas1);
			endDialog.setBeforePlayer(bef1);
			endDialog.setBeforeEnemy(bef2);
			endDialog.setCasualtiesEnemy(cas2);
			endDialog.setMessageId(msg.getMessageId());

			if (isPlayerWon) {
				giveGemsRewardAfterBattle(targetCountry, endDialog, gemsReward);
			}

			currentWarEnd = endDialog;

			new WarEndDialogRepository().save(endDialog);

			endDialog.updateUnit();

			UpdatesListener.update(MilitaryActionsUpdated.class);
			UpdatesListener.update(InvasionFinishUpdated.class, invasion);

			if (isPlayerWon) {
				if (GameController.ourInstance() != null) {
					GameController.ourInstance().isPlayerWin = true;
				}
				if (!(GameEngineController.getContext() instanceof Map3DActivity) && !GameEngineController.getInstance().isStartDialog) {
					// The start-dialog flag is set only on GL30 devices. Without GL30 the dialog
					// item is kept in notGL30Battle under the invasion id and that id is sent with
					// the event, so the result can be shown without the 3D battle.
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
				// The volunteers message is sent only on the player's first lost war.
				if (!isFirstLossWar()) {
					setFirstLossWar(true);
					GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
				}
				if (!(GameEngineController.getContext() instanceof Map3DActivity) && !GameEngineController.getInstance().isStartDialog) {
					GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
					GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
				}
			}

			DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(targetCountry.getId());
			assets.setAngryCountry(true);
			// A war makes the target angry, and talks cannot begin until 360 days from now.
			assets.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
		}

		// A full loss of the invading army deletes the invasion and its map movement. If the
		// target no longer exists, the invasion is turned back home without a battle. Survivors
		// restart the full trip home with the attack flag cleared.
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
		// Relationship is reset to a value from 5 to 15 once the player is no longer at war with
		// the target.
		if (targetCountry != null && !isPlayerInWarWithCountry(invasion.getTargetCountryId())) {
			targetCountry.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
		}
		AchievementController.getInstance().countPlayerBattle();
		CalendarController.getInstance().updateMovementOnMapDialog();
		WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(), invasion.getTargetCountryId());
		((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
	}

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
	 * If every returned amount is zero, the invasion is deleted after the update and no return
	 * movement is added. The update still runs first, so the saved record matches before the
	 * delete.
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

	public void backArmy(HashMap<ArmyUnitType, BigInteger> returned, int id) {
		BigDecimal percent = BigDecimal.valueOf(100);

		int randomChance = MathUtils.random(0, 100);

		HashMap<ArmyUnitType, String> invasionArmy = new HashMap<>();
		Invasion invasion = getInvasionById(id);

		for (Map.Entry<ArmyUnitType, BigInteger> type: returned.entrySet()) {
			invasionArmy.put(type.getKey(), String.valueOf(type.getValue()));
		}

		EnumMap<ArmyUnitType, String> lost = new EnumMap<>(ArmyUnitType.class);

		// MathUtils.random(0, 100) is inclusive, so 8 of the 101 outcomes (about 7.9%) cause
		// losses on the way home.
		if (randomChance < 8) { // chance to lose units on return
			for (Map.Entry<ArmyUnitType, String> aUnit: invasionArmy.entrySet()) {
				int randomLostPerc = MathUtils.random(1, 10);
				// Loss is 1 to 10 percent, rounded down. Example: 250 units at 4% gives 250 / 100
				// * 4 = 10. When the result is 0 or 1, exactly one unit is lost instead, so a type
				// with zero units would drop to -1.
				BigDecimal amount = new BigDecimal(aUnit.getValue())
						.divide(percent)
						.multiply(BigDecimal.valueOf(randomLostPerc))
						.setScale(0, RoundingMode.DOWN);

				if (amount.compareTo(BigDecimal.ONE) > 0) {
					aUnit.setValue(String.valueOf(new BigDecimal(aUnit.getValue()).subtract(amount)));
					lost.put(aUnit.getKey(), String.valueOf(amount));

					invasion.setAmountByType(aUnit.getKey(), invasion.getAmountByType(aUnit.getKey()).subtract(amount.toBigInteger()));
					PlayerCountry.getInstance().decArmyUnitByType(aUnit.getKey(), amount);
				} else {
					aUnit.setValue(String.valueOf(new BigDecimal(aUnit.getValue()).subtract(BigDecimal.ONE)));
					lost.put(aUnit.getKey(), String.valueOf(BigInteger.ONE));

					invasion.setAmountByType(aUnit.getKey(), invasion.getAmountByType(aUnit.getKey()).subtract(BigInteger.ONE));
					PlayerCountry.getInstance().decArmyUnitByType(aUnit.getKey(), BigDecimal.ONE);
				}
			}
			// The losses dialog is shown only when at least one unit type was returned.
			if (invasionArmy.size() > 0) {
				startReturnArmy(invasionArmy, id);
				Bundle bundle = new Bundle();
				bundle.putString("losses", EnumMapToGson.outInstance().getGson().toJson(lost));
				GameEngineController.onEvent(EventType.LOSSES_DIALOG, bundle);
			}
		} else {
			// The game resumes and clicks are re-enabled only when at most one invasion is being
			// counted, so other pending results keep the game paused.
			if (invasionCount.size() <= 1) {
				CalendarController.getInstance().resumeGame();
				GameEngineController.enableClicks();
			}
			startReturnArmy(invasionArmy, id);
			InvasionController.getInstance().getNextSaveDialogTimeWar(true);
		}
	}
}
