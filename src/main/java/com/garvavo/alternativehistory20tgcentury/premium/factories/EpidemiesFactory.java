/*
 * Supplies epidemic figures: string resource ids for epidemic and measure names, the randomized
 * size of an outbreak, the gold cost of each countermeasure, and the random rating change a
 * measure brings. getInfected is the only method that reads live game state. It pulls health
 * spending from MinistriesController, the player's id and current population from PlayerCountry,
 * and a health production coefficient from MinistryProductionController. The other methods are
 * lookups on the measure or epidemic type, except getRatingChange, which draws a random value
 * between the per-measure floor and ceiling.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyMeasureType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EpidemiesFactory {

    private static final double INFECTED_MIN_PLAGUE = 0.00005;
    private static final double INFECTED_MAX_PLAGUE = 0.01;

    private static final double INFECTED_MIN_CAMP_FEVER = 0.00005;
    private static final double INFECTED_MAX_CAMP_FEVER = 0.001;

    private static final double INFECTED_MIN_TUBERCULOSIS = 0.00005;
    private static final double INFECTED_MAX_TUBERCULOSIS = 0.0025;

    private static final double INFECTED_MIN_MALARIA = 0.00005;
    private static final double INFECTED_MAX_MALARIA = 0.01;

    private static final double INFECTED_MIN_UNKNOWN = 0.00005;
    private static final double INFECTED_MAX_UNKNOWN = 0.005;

    /**
     * Returned by getMeasureRate; public RATE_SKIP is not read in this class.
     */
    private static final double RATE_HELP = 0.2;
    private static final double RATE_ISOLATION = 0.25;
    private static final double RATE_DOCTORS = 0.15;
    private static final double RATE_RELOCATION = 0.2;
    public static final double RATE_SKIP = 0.4;

    /**
     * Floor and ceiling of the random rating change. The isolation and doctors floors equal
     * RATING_MIN_HELP, which getMinHelp returns for both.
     */
    private static final double RATING_MIN_HELP = 0.05;
    private static final double RATING_MAX_HELP = 0.3;

    private static final double RATING_MIN_ISOLATION = 0.05;
    private static final double RATING_MAX_ISOLATION = 0.4;

    private static final double RATING_MIN_DOCTORS = 0.05;
    private static final double RATING_MAX_DOCTORS = 0.2;

    private static final double RATING_MIN_RELOCATION = 0.1;
    private static final double RATING_MAX_RELOCATION = 0.5;


    /**
     * Returns an Android string resource id for the measure's display name. RELOCATION and any
     * unmatched measure get the relocation string.
     */
    public static int getEpidemyMeasure(EpidemyMeasureType measureType) {

        switch (measureType) {
            case HELP:
                return R.string.epidemy_measure_help;
            case ISOLATION:
                return R.string.epidemy_measure_isolation;
            case DOCTORS:
                return R.string.epidemy_measure_doctors;
            default:
                return R.string.epidemy_measure_relocation;
        }
    }

    /**
     * Any type without a case gets the unknown-epidemic string.
     */
    public static int getEpidemyType(EpidemyType epidemyType) {

        switch (epidemyType) {
            case TUBERCULOSIS:
                return R.string.epidemy_type_tuberculosis;
            case CAMP_FEVER:
                return R.string.epidemy_type_camp_fever;
            case MALARIA:
                return R.string.epidemy_type_malaria;
            case PLAGUE:
                return R.string.epidemy_type_plague;
            default:
                return R.string.epidemy_type_unknown;
        }
    }

    /**
     * Draws the number of newly infected people between a floor tied to the country's base
     * population and a ceiling that health spending and the health production coefficient bring
     * down.
     */
    public static BigDecimal getInfected(EpidemyType epidemyType) {

        // p is 1 plus health gold spending divided by 4800, rounded half-up to two decimals.
        // Spending 4800 gives p = 2.00, and spending 0 gives p = 1.
        BigDecimal p = new BigDecimal(MinistriesController.getInstance()
                .getGoldSpendingForMinistry(MinistriesType.Ministries.HEALTH))
                .divide(new BigDecimal(4800), 2, BigDecimal.ROUND_HALF_UP)
                .add(BigDecimal.ONE);

        // The floor scales the type's minimum share by the country's population from
        // CountryConstants, not its current population, and rounds up to a whole number.
        BigDecimal min = BigDecimal
                .valueOf(getInfectedMin(epidemyType)
                        * CountryConstants.populations[PlayerCountry.getInstance().getId()])
                .setScale(0, RoundingMode.UP);
        // The ceiling divides the max share times current population by p + 1, then by p, rounds
        // up to a whole number and divides by the coefficient. Example: PLAGUE share 0.01,
        // population 1,000,000, p = 2 and coefficient 1 give 10,000 / 3 = 3,333.34, then / 2 =
        // 1,666.67, rounded up to 1,667.
        BigDecimal value = BigDecimal
                .valueOf(getInfectedMax(epidemyType))
                .multiply(new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation()))
                .divide(p.add(BigDecimal.ONE), RoundingMode.UP)
                .divide(p, 2, BigDecimal.ROUND_HALF_UP)
                .setScale(0, RoundingMode.UP)
                .divide(BigDecimal.valueOf(MinistryProductionController.getInstance()
                        .getCoefForMinistry(MinistriesType.Ministries.HEALTH)), RoundingMode.UP);

        BigDecimal result = RandomHelper.randomBetween(min, value);

        // Caps the draw so the returned value always fits in an int.
        if (result.compareTo(new BigDecimal(Integer.MAX_VALUE)) >= 0) {
            return new BigDecimal(Integer.MAX_VALUE);
        }

        return result;
    }

    public static double getInfectedMax(EpidemyType epidemyType) {

        switch (epidemyType) {
            case PLAGUE:
                return INFECTED_MAX_PLAGUE;
            case CAMP_FEVER:
                return INFECTED_MAX_CAMP_FEVER;
            case TUBERCULOSIS:
                return INFECTED_MAX_TUBERCULOSIS;
            case MALARIA:
                return INFECTED_MAX_MALARIA;
            default:
                return INFECTED_MAX_UNKNOWN;
        }
    }

    public static double getInfectedMin(EpidemyType epidemyType) {

        // All epidemy types share the same minimum
        return INFECTED_MIN_PLAGUE;
    }

    public static double getMaxHelp(EpidemyMeasureType measureType) {

        switch (measureType) {
            case HELP:
                return RATING_MAX_HELP;
            case ISOLATION:
                return RATING_MAX_ISOLATION;
            case DOCTORS:
                return RATING_MAX_DOCTORS;
            default:
                return RATING_MAX_RELOCATION;
        }
    }

    /**
     * Cost is population / 100 (two decimals, half-up), times a per-measure factor, times 0.125.
     * The factor is 80 for HELP and RELOCATION, 75 for ISOLATION and 85 for DOCTORS. Example:
     * 1,000,000 people give 10,000 × 80 × 0.125 = 100,000 for HELP. new BigDecimal(0.125) is exact
     * because 0.125 is a power of two.
     */
    public static BigDecimal getMeasureCost(EpidemyMeasureType measureType, BigDecimal population) {
        BigDecimal hundred = new BigDecimal(100);
        BigDecimal factor = new BigDecimal(0.125);

        switch (measureType) {
            case RELOCATION:
            case HELP:
                return population
                        .divide(hundred, 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(new BigDecimal(80))
                        .multiply(factor);
            case ISOLATION:
                return population
                        .divide(hundred, 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(new BigDecimal(75))
                        .multiply(factor);
            case DOCTORS:
                return population
                        .divide(hundred, 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(new BigDecimal(85))
                        .multiply(factor);
            default: return BigDecimal.ZERO;
        }
    }

    /**
     * RELOCATION and any other unlisted type fall to the default and get RATE_HELP, 0.2.
     */
    public static double getMeasureRate(EpidemyMeasureType measureType) {
        switch (measureType) {
            case ISOLATION:
                return RATE_ISOLATION;
            case DOCTORS:
                return RATE_DOCTORS;
            default:
                return RATE_HELP;
        }
    }

    /**
     * DOCTORS and ISOLATION share the HELP floor of 0.05, while RELOCATION and anything unmatched
     * get 0.1.
     */
    public static double getMinHelp(EpidemyMeasureType measureType) {

        switch (measureType) {
            case DOCTORS:
            case ISOLATION:
            case HELP:
                return RATING_MIN_HELP;
            case RELOCATION:
            default:
                return RATING_MIN_RELOCATION;
        }
    }

    /**
     * Draws between the measure's floor and ceiling. For example, ISOLATION draws between 0.05 and
     * 0.4, and RELOCATION between 0.1 and 0.5.
     */
    public static double getRatingChange(EpidemyMeasureType measureType) {

        double max = getMaxHelp(measureType);
        double min = getMinHelp(measureType);

        return RandomHelper.randomBetween(min, max);
    }
}
