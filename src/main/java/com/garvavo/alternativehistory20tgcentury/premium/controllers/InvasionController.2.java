package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BanditsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvasionController implements GameControllerObserver {

    public InvasionRepository repository;

    public List<Invasion> invasions;

    private void resolveInvasionActions(final Invasion invasion) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // On the last day an arrival is settled: a returning army (isAttack 0) disbands home, and
        // an attack is resolved according to who is the player.
        if (invasion.getDaysLeft() <= 1) {
            if (invasion.getIsAttack() == 0) {
                endZeroReturnArmy(invasion);
            } else {
                if (invasion.getInvaderCountryId() == playerCountry.getId()) {
                    // The day is counted down before resolution, so the invasion reaches zero days
                    // when the battle logic sees it.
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
                    // Clicks stay disabled until the battle on the player finishes. enableClicks
                    // is called at the end of battle resolution.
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
            // Target ids of 1000 and above skip this block. Only attacks on ids below 1000 can get
            // a parley chance or a returnInvasion check.
            if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() < 1000) {
                if (invasion.getInvaderCountryId() == playerCountry.getId()) {
                    // A parley is offered once, on the day 90% of the total days remain, rounded
                    // down. Example: 20 total days gives day 18.
                    if (invasion.getDaysLeft() == (int) (invasion.getTotalDays() * 0.9) && invasion.getParleyWar() == ParleyWarType.NOTHING) {
                        // The allowed parley successes shrink as more invasions attack the player.
                        // With three or more, the limit is zero and no chance is offered.
                        if (EventController.getInstance().getEvents().getParleySuccess() < 3 - getInvasionAttackPlayer().size()) {
                            boolean alreadyFound = false;
                            for (Invasion invasionTemp : getEqualInvasionAttack(invasion)) {
                                if (invasionTemp.getParleyWar() == ParleyWarType.HAVE_CHANCE) {
                                    alreadyFound = true;
                                }
                            }
                            // Invasions grouped as equal share one parley state. If any of them
                            // already has a chance, the rest get it too, without a new roll.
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
                returnInvasion(invasion);
            }
            invasion.decDays();
            // Map movement is updated only for marches the player can see: their own, ones against
            // them, or ones against an ally.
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

    private void resolvePlayerAgainstBanditsBattle(final Invasion invasion) {
        KievanLog.log("Players attack comes to a bandits!");
        boolean returnInvasion = false; // true - some units survived and go home
        Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
        if (bandits != null) {
            PlayerCountry player = PlayerCountry.getInstance();
            CountryPotentialCalculator potentialCalculator = new CountryPotentialCalculator();
            List<ArmyUnit> defenseArmy = bandits.getArmyUnits();
            BigInteger invasionArmyMPInvasion = potentialCalculator.getMilitaryPotentialInvasion(invasion, true);
            BigInteger defenseArmyMPInvasion = potentialCalculator.getMilitaryPotential(defenseArmy, bandits.getBanditsId(), false, null, true);

            // Ties go to the invader: equal potentials (including both zero) count as a player
            // win, since compareTo returns 0 and 0 > -1.
            boolean playerWin = invasionArmyMPInvasion.compareTo(defenseArmyMPInvasion) > -1;
            if (playerWin) {// invader`s army won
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
            // With no defence weight nothing is lost; this also keeps the division below from
            // dividing by zero.
            if (defWeight.compareTo(BigDecimal.ZERO) == 0) {
                lostK = BigDecimal.ZERO;
            } else {
                // Despite the comment above, this is 0.4 divided by the rounded ratio
                // lostWeight/defWeight, so the result equals 0.4 * defWeight / lostWeight only up
                // to three-place rounding. Example: lostWeight 1000, defWeight 500 gives ratio
                // 2.000 and lostK 0.200.
                lostK = lostWeight.divide(defWeight, 3, RoundingMode.HALF_UP);
                // A ratio that rounds to 0.000 (invader below 0.0005 of the defence) would make
                // the next division throw ArithmeticException, so the loss factor becomes 1,
                // meaning total loss.
                if (lostK.compareTo(BigDecimal.ZERO) == 0) {
                    lostK = BigDecimal.ONE;
                } else {
                    lostK = BigDecimal.valueOf(0.4f).divide(lostK, 3, RoundingMode.HALF_UP);
                }
            }

            for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                // Only unit types that match the enemy are fought with: warships and siege weapons
                // against non-robber bandits, every other type against robbers.
                if ((!bandits.getType().equals(BanditType.ROBBERS) && (armyUnitType.equals(ArmyUnitType.WARSHIP) || armyUnitType.equals(ArmyUnitType.SIEGE_WEAPON)))
                        || (bandits.getType().equals(BanditType.ROBBERS) && !armyUnitType.equals(ArmyUnitType.WARSHIP) && !armyUnitType.equals(ArmyUnitType.SIEGE_WEAPON))) {
                    BigInteger amountBefore = invasion.getAmountByType(armyUnitType);
                    BigDecimal amount = new BigDecimal(amountBefore).multiply(lostK);
                    // Losses are capped at the units present. If any matching type keeps at least
                    // one unit, the invasion is marked as returning home.
                    if (amount.toBigInteger().compareTo(amountBefore) >= 0) {// loss capped at the units present
                        amount = new BigDecimal(invasion.getAmountByType(armyUnitType));
                    } else {
                        returnInvasion = true;
                    }

                    invasionArmyLost.put(armyUnitType, amount.toBigInteger());
                    // The loss is taken from the invasion here and from the player's totals in the
                    // next loop, so both counts stay in step.
                    invasion.setAmountByType(armyUnitType, invasion.getAmountByType(armyUnitType).subtract(amount.toBigInteger()));
                }
            }
            for (Map.Entry<ArmyUnitType, BigInteger> armyUnitType : invasionArmyLost.entrySet()) {// calculate remain army
                player.decArmyUnitByType(armyUnitType.getKey(), new BigDecimal(armyUnitType.getValue()));
            }

            HashMap<ArmyUnitType, BigInteger> defenseArmyLost = new HashMap<>();
            // lostK = 0.4 * lostWeight / defWeight
            BigDecimal defWeightAll = BigDecimal.ZERO;
            // This mirrors the invader loss factor with the roles swapped. Example: defWeight 500,
            // lostWeight 1000 gives ratio 0.500 and lostK 0.800.
            if (lostWeight.compareTo(BigDecimal.ZERO) == 0) {
                lostK = BigDecimal.ZERO;
            } else {
                defWeightAll = defWeight.divide(lostWeight, 3, RoundingMode.HALF_UP);
                if (defWeightAll.compareTo(BigDecimal.ZERO) == 0) {
                    lostK = BigDecimal.ONE;
                } else {
                    lostK = BigDecimal.valueOf(0.4).divide(defWeightAll, 3, RoundingMode.HALF_UP);
                }
            }
            // Against robbers every land type gets a zero entry, so the loss message lists each
            // type even when that type lost nothing.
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
                    // A win wipes out the whole bandit army. On a loss, bandits lose a share
                    // scaled by lostK, capped at what they have.
                    if (playerWin) {
                        unitAmount = unitAmountCurrent;
                    } else {
                        unitAmount = unitAmountCurrent.multiply(lostK);
                    }
                    if (unitAmount.compareTo(unitAmountCurrent) > 0) {
                        unitAmount = unitAmountCurrent;
                    }

                    defenseArmyLost.put(armyUnit.getType(), unitAmount.toBigInteger());
                    // The remainder is truncated toward zero, so a fractional loss always leaves
                    // the whole unit standing.
                    BigDecimal remain = new BigDecimal(armyUnit.getAmount()).subtract(unitAmount).setScale(0, RoundingMode.DOWN);
                    armyUnit.setAmount(String.valueOf(remain));
                }
            }
            // Player casualties are recorded on the bandits. The loot below is valued from the
            // total of that record, not from this battle alone.
            bandits.addArmyUnitsPlayerCasualties(invasionArmyLost);
            String banditsName = BanditsController.getInstance().getBanditsNameByType(bandits.getType());
            MessageWithLosses message = playerWin ? new WarWinMessage(bandits.getBanditsId(), banditsName, invasionArmyLost, defenseArmyLost) : new WarLoseMessage(bandits.getBanditsId(), banditsName, invasionArmyLost, defenseArmyLost);

            message.banditsType = bandits.getType();
            if (playerWin) {

                TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();

                MilitaryResources militaryResources = new MilitaryResources();
                FossilResources fossilResources = new FossilResources();
                fossilResources.dropResources();
                DomesticResources domesticResources = new DomesticResources();

                BigDecimal goldResources = BigDecimal.ZERO;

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
                        // Only the helmet part of each defeated unit's build cost is counted as
                        // loot.
                        totalCostBuild.setHelmets(costBuild.getCost(MilitaryBuildingType.HELMET).multiply(amount));
                        militaryResources.addResources(totalCostBuild);
                    }

                    // Between 5% and 20% of the helmet cost comes back, rounded to two places, for
                    // example 0.13. The horses start from a new DomesticResources, so their amount
                    // is whatever that constructor gives.
                    BigDecimal retake = RandomHelper.randomBetween(new BigDecimal(5), new BigDecimal(20));
                    retake = retake.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

                    militaryResources.setHelmets((militaryResources.getHelmets().multiply(retake)).setScale(0, BigDecimal.ROUND_HALF_UP));
                    domesticResources.setHorses((domesticResources.getHorses().multiply(retake)).setScale(0, BigDecimal.ROUND_HALF_UP));

                    // Only the four listed unit types add mercenary gold. Any other casualty type
                    // is ignored.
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
                    // This uses get on a Map of Long. The BigDecimal constructor here is given a
                    // Long, so both keys must be present in the casualty map.
                    BigDecimal countWarships = new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.WARSHIP));
                    countWarships = countWarships.add(new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SIEGE_WEAPON)));
                    // At least one ship's cost is always paid, even with no recorded naval
                    // casualties.
                    if (countWarships.compareTo(BigDecimal.ONE) < 0) {
                        countWarships = BigDecimal.ONE;
                    }
                    // Example: warship cost 100, two casualties and total costs 300 give (200 +
                    // 300) * 1.25 = 625 gold.
                    goldResources = new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.WARSHIP)).multiply(countWarships)
                            .add(new BigDecimal(bandits.getTotalCosts()))
                            .multiply(new BigDecimal(1.25));
                    goldResources = goldResources.setScale(0, BigDecimal.ROUND_HALF_UP);
                    if (bandits.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                        // The fraternity gets a further 15%, so 625 becomes 719 after rounding.
                        goldResources = goldResources.add(goldResources.multiply(new BigDecimal(0.15))).setScale(0, BigDecimal.ROUND_HALF_UP);
                    }
                }
                int gemResources = 0;
                boolean luck = false;
                if (bandits.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                    // add base amount of gem
                    gemResources = RandomHelper.randomBetween(50, 200);
                    int luckChance = RandomHelper.randomBetween(1, 100);
                    // A roll of 1 to 9 counts as luck, about 9% if both bounds are inclusive, and
                    // it doubles both gold and gems.
                    luck = luckChance < 10;
                    if (luck) {
                        goldResources = goldResources.multiply(BigDecimal.valueOf(2));
                        gemResources = gemResources * 2;
                    }
                } else {
                    int goldChance = RandomHelper.randomBetween(1, 100);
                    // Other bandits give gems only on rolls of 1 to 80. Robbers get a lower
                    // minimum than pirates.
                    if (goldChance < 81) {
                        if (bandits.getType().equals(BanditType.ROBBERS)) {
                            gemResources = RandomHelper.randomBetween(10, 50);
                        } else {
                            gemResources = RandomHelper.randomBetween(15, 50);
                        }
                    }
                }

                // Once the bandits are defeated, every other invasion aimed at the same bandits is
                // turned back. The current invasion is skipped, since it is settled at the end of
                // this method.
                BanditsController.getInstance().defeatBandits(bandits.getBanditsId());
                for (Invasion invasionTemp : invasions) {
                    if (invasionTemp.getTargetCountryId() == bandits.getBanditsId() && invasionTemp.getInvasionId() != invasion.getInvasionId()) {
                        InvasionController.getInstance().returnInvasionOnBandits(invasionTemp);
                    }
                }

                Caravan caravan = new Caravan();
                // The caravan takes one day more than the outbound trip to arrive, and is tied to
                // this invasion's id.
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
                // This cast holds because the message is always a WarWinMessage when playerWin is
                // true. The caravan id is stored only after sendCaravan, which presumably assigns
                // it.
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
                // On a loss only the bandits' reduced army and casualty record are saved. The loss
                // message is still added below.
                BanditsRepository banditsRepository = new BanditsRepository();
                banditsRepository.update(bandits);
            }

            GameEngineController.getInstance().getMessagesController().addMessage(message);

        }

        // A missing bandit group also sends the army home. It returns for the same number of days
        // it marched out.
        if (returnInvasion || bandits == null) {
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);
            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
            InvasionRepository invasionRepository = new InvasionRepository();
            invasionRepository.update(invasion);
        } else {
            // With no survivors the invasion is removed from both storage and the in-memory list.
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
        }
        AchievementController.getInstance().countPlayerBattle();
        UpdatesListener.update(MilitaryActionsUpdated.class);
        // This re-enables clicks that were disabled before the battle started.
        GameEngineController.enableClicks();
        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
    }

}
