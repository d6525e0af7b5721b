/*
 * Computes the daily change of the player's population segments and applies population losses from
 * epidemics and riots. Once per day, dayChangedEvent runs calculateDailyPopulationGrowth, but only
 * at interactive step 0. That method asks calculatePopulationGrowthDifference for each civilian
 * segment's change and clips the changes against a shared daily budget, borderPopulationGrowth.
 * The budget is recomputed after each day from the new total, so each day uses the value set the
 * day before. dayChangedEvent also checks the average tribute level and raises or clears a
 * one-time warning. State stays in the singleton between days until reset drops it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningFoodMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class PopulationController implements GameControllerObserver {

    private static PopulationController ourInstance;

    /**
     * Cap on the daily growth rate of each segment, and also the rate used to size the daily
     * budget, both as a fraction of people.
     */
    private BigDecimal coefficient = new BigDecimal(0.0001);
    /**
     * Total number of people that all segments together may gain or lose in one day; never below
     * 1.
     */
    private BigDecimal borderPopulationGrowth;
    private BigDecimal dailyPopulationGrowth = BigDecimal.ZERO;
    /**
     * Sum of the adjusted tribute growth terms of all segments handled in the latest daily
     * calculation.
     */
    private double taxesGrowth;

    private BigDecimal calculatePopulationGrowthDifference(PopulationSegment segment) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        // Only SPIES and SABOTEURS have unavailable people, so for other types this subtracts
        // zero; the result is floored at zero.
        BigDecimal unavailablePeople = getUnavailablePeople(segment.getType());
        BigDecimal realPeople = segment.getCount().subtract(unavailablePeople);
        if (realPeople.compareTo(BigDecimal.ZERO) < 0) {
            realPeople = BigDecimal.ZERO;
        }
        Double tributesGrowth = calculatePopulationTributeGrowth(segment.getCurrentTributeAmount());
        // A bonus above 1 raises positive growth and softens negative growth, since negative
        // values are divided by it.
        if (tributesGrowth > 0) {
            tributesGrowth = tributesGrowth * IdeologyController.getInstance().getPopulationBonus();
        } else {
            tributesGrowth = tributesGrowth / IdeologyController.getInstance().getPopulationBonus();
        }
        taxesGrowth += tributesGrowth;

        // Turns a percent into a fraction: with tribute level 0 the tribute term is 0.02, so with
        // a base growth of 0 the speed is 0.0002 before the bonuses.
        Double segmentPopulationSpeed = (tributesGrowth + playerCountry.getPopulationGrowth()) / 100;

        BigDecimal populationSpeed = BigDecimal.valueOf(segmentPopulationSpeed);

        populationSpeed = ReligionController.getInstance().getFertilityBonus(populationSpeed);

        // Each finished research raises a positive speed by 5% and makes a negative speed 5%
        // smaller in size.
        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_FAVOURABLE_CONDITIONS)) {
            if (populationSpeed.compareTo(BigDecimal.ZERO) > 0) {
                populationSpeed = populationSpeed.multiply(new BigDecimal(1.05));
            } else {
                populationSpeed = populationSpeed.multiply(new BigDecimal(0.95));
            }
        }
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FIVE_TAKING_BEAST)) {
            if (populationSpeed.compareTo(BigDecimal.ZERO) > 0) {
                populationSpeed = populationSpeed.multiply(new BigDecimal(1.05));
            } else {
                populationSpeed = populationSpeed.multiply(new BigDecimal(0.95));
            }
        }
        // Clamped to ±coefficient, so a segment changes by at most about 0.01% per day. Example:
        // 1,000,000 real people at the cap give a change of 100.
        if (populationSpeed.compareTo(coefficient) > 0) {
            populationSpeed = coefficient;
        } else if (populationSpeed.compareTo(coefficient.negate()) < 0) {
            populationSpeed = coefficient.negate();
        }

        return realPeople.multiply(populationSpeed).setScale(0, RoundingMode.HALF_EVEN);
    }

    public static PopulationController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PopulationController();

            PlayerCountry playerCountry = PlayerCountry.getInstance();
            BigDecimal totalPopulation = playerCountry.getResourcesByType(OtherResourceType.POPULATION);
            // Initial budget from the current total: 2,000,000 people × 0.0001 = 200, and small
            // populations get at least 1.
            ourInstance.borderPopulationGrowth = totalPopulation.multiply(ourInstance.coefficient).setScale(0, RoundingMode.HALF_EVEN).max(BigDecimal.ONE);
        }
        return ourInstance;
    }

    public void calculateDailyPopulationGrowth() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Reset here and refilled by calculatePopulationGrowthDifference for each segment handled
        // below.
        taxesGrowth = 0;

        List<PopulationSegment> segments = playerCountry.getPopulationSegments();
        BigDecimal popTotalBefore = playerCountry.getResourcesByType(OtherResourceType.POPULATION);

        BigDecimal border = borderPopulationGrowth;

        for (int i = 0; i < segments.size(); i++) {
            PopulationSegment segment = segments.get(i);
            // Spies, saboteurs and warriors get no natural growth or loss.
            if (segment.getType().equals(PopulationSegmentType.SPIES)) {
                continue;
            }
            if (segment.getType().equals(PopulationSegmentType.SABOTEURS)) {
                continue;
            }
            if (segment.getType().equals(PopulationSegmentType.WARRIORS)) {
                continue;
            }
            BigDecimal dailyChange = calculatePopulationGrowthDifference(segment);
            // Growth and loss use up the same budget, and a change of 0 leaves it alone. Example:
            // with border 200, a segment at +150 leaves 50, a next one at −80 is clipped to −50
            // and leaves 0, and every later segment stays unchanged. The order of segments
            // therefore decides which one is clipped.
            if (border.compareTo(BigDecimal.ZERO) > 0 && dailyChange.compareTo(BigDecimal.ZERO) != 0) {
                if (dailyChange.compareTo(BigDecimal.ZERO) > 0) {
                    if (dailyChange.compareTo(border) > 0) {
                        dailyChange = border;
                    }
                    border = border.subtract(dailyChange);
                } else {
                    if (dailyChange.compareTo(border.negate()) < 0) {
                        dailyChange = border.negate();
                    }
                    border = border.add(dailyChange);
                }

                playerCountry.addResourcesByType(segment.getType(), dailyChange);
            }
        }

        // Measured as the actual change in the total, so it includes the clipping.
        dailyPopulationGrowth = playerCountry.getResourcesByType(OtherResourceType.POPULATION).subtract(popTotalBefore).setScale(0, RoundingMode.HALF_EVEN);
    }

    public Double calculatePopulationTributeGrowth(int tributeLevel) {
        // Falls linearly with the tribute level: level 0 gives 0.02, level 25 gives 0.004, level
        // 31 still gives 0.00016, and level 32 turns negative at −0.00048.
        return 0.02d - 0.00064 * tributeLevel;
    }

    @Override
    public synchronized void dayChangedEvent(Date todayDate) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Growth is applied only at interactive step 0; the budget below is refreshed every day
        // regardless.
        if (InteractiveController.getInstance().getStep() == 0) {
            calculateDailyPopulationGrowth();
        }
        BigDecimal totalPopulation = playerCountry.getResourcesByType(OtherResourceType.POPULATION);
        // Sized from the population after today's change, so it limits tomorrow's growth.
        borderPopulationGrowth = totalPopulation.multiply(coefficient).setScale(0, RoundingMode.HALF_EVEN).max(BigDecimal.ONE);

        int summ = 0;
        for (Integer tribute : playerCountry.getTributesLevel().values()) {
            summ = summ + tribute;
        }
        // Integer division truncates: levels 24 and 27 sum to 51 and average to 25, which triggers
        // the warning.
        int avgLvlTribute = summ / playerCountry.getTributesLevel().size();
        if (avgLvlTribute >= 25) {
            // warnedTaxes makes the WarningFoodMessage appear once each time the average reaches
            // 25; dropping below 25 clears it so the next rise warns again.
            if (playerCountry.getWarnedTaxes() == 0) {
                playerCountry.setWarnedTaxes(1);
                GameEngineController.getInstance().getMessagesController().addMessage(new WarningFoodMessage(null));
            }
        } else {
            if (playerCountry.getWarnedTaxes() == 1) {
                playerCountry.setWarnedTaxes(0);
            }
        }
    }

    /**
     * Artisans lose 30% and peasants 70% of the given amount, each rounded half-up to 5 decimals,
     * and other segments are untouched. The return value sums only the whole parts: 1001 removes
     * 300.3 and 700.7 but reports 1000.
     */
    public BigInteger epidemyDecrease(BigDecimal balancePopulationLost) {
        BigInteger people = BigInteger.ZERO;
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        List<PopulationSegment> segments = playerCountry.getPopulationSegments();
        for (int i = 0; i < segments.size(); i++) {
            PopulationSegment segment = segments.get(i);
            if (segment.getType().equals(PopulationSegmentType.ARTISANS)) {
                BigDecimal fresult = balancePopulationLost.multiply(BigDecimal.valueOf(0.3)).setScale(5, RoundingMode.HALF_UP);
                playerCountry.decResourcesByType(segment.getType(), fresult);
                people = people.add(fresult.toBigInteger());
            }
            if (segment.getType().equals(PopulationSegmentType.PEASANTS)) {
                BigDecimal last70 = balancePopulationLost.multiply(BigDecimal.valueOf(0.7)).setScale(5, RoundingMode.HALF_UP);
                playerCountry.decResourcesByType(segment.getType(), last70);
                people = people.add(last70.toBigInteger());
            }
        }
        return people;
    }

    public BigDecimal getBorderPopulationGrowth() {
        return borderPopulationGrowth;
    }

    public BigDecimal getDailyPopulationGrowth() {
        return dailyPopulationGrowth;
    }

    /**
     * Total people held in spy and saboteur divisions.
     */
    public BigDecimal getUnavailablePeople() {
        return getUnavailablePeople(PopulationSegmentType.SPIES).add(getUnavailablePeople(PopulationSegmentType.SABOTEURS));
    }

    /**
     * Sums the division amounts for SPIES or SABOTEURS; any other type returns zero.
     */
    public BigDecimal getUnavailablePeople(PopulationSegmentType segmentType) {
        BigDecimal people = BigDecimal.ZERO;

        if (segmentType.equals(PopulationSegmentType.SPIES)) {
            List<Division> spies = GameEngineController.getInstance().getSpiesController().getSpyDivisions();
            for (int i = 0; i < spies.size(); i++) {
                Division spy = spies.get(i);
                people = people.add(new BigDecimal(spy.getAmount()));
            }
        } else if (segmentType.equals(PopulationSegmentType.SABOTEURS)) {
            List<Division> saboteurs = GameEngineController.getInstance().getSaboteurController().getSaboteurDivisions();
            for (int i = 0; i < saboteurs.size(); i++) {
                Division saboteur = saboteurs.get(i);
                people = people.add(new BigDecimal(saboteur.getAmount()));
            }
        }

        return people;
    }

    public void reset() {
        ourInstance = null;
    }

    public BigInteger riotDecrease() {
        // The value from RandomHelper.randomBetween(1.0, 10.0), divided by 1000, is the share of
        // people lost; for example 5.0 gives 0.005.
        double ammount = RandomHelper.randomBetween(1.0, 10.0);
        BigDecimal dammount = new BigDecimal(ammount / 1000);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal totalPopulation = playerCountry.getResourcesByType(OtherResourceType.POPULATION);
        // The reported count is the total population times that share, truncated: 1,000,000 people
        // at 0.005 reports 5000.
        BigInteger people = totalPopulation.multiply(dammount).toBigInteger();

        // Every segment in the list, including spies, saboteurs and warriors, loses the same share
        // of its own amount.
        for (int i = playerCountry.getPopulationSegments().size() - 1; i >= 0; i--) {
            PopulationSegment segment = playerCountry.getPopulationSegments().get(i);

            BigDecimal resourceType = playerCountry.getResourcesByType(segment.getType());
            playerCountry.decResourcesByType(segment.getType(), resourceType.multiply(dammount));
        }
        return people;
    }
}
