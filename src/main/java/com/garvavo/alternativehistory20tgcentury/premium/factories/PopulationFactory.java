/*
 * Builds the starting population segments for a country and holds per-segment gold costs and
 * maximum tribute rates. createDefaultPopulation reads the country's total from
 * CountryConstants.populations and splits it into artisans, merchants and peasants by fixed
 * shares. It then adds saboteurs, spies and warriors at zero. The two lookup methods are instance
 * methods, so they need a PopulationFactory object even though they read only static constants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class PopulationFactory {

    /**
     * Shared zero starting counts; BigDecimal is immutable, so every new segment can hold the same
     * instance.
     */
    public static final BigDecimal SABOTEURS_COUNT = BigDecimal.valueOf(0);
    /**
     * Maximum tribute rates relative to peasants: artisans 2x, warriors 5x, merchants 24x, and
     * saboteurs and spies 30x. Spies reuse the saboteur rate and gold cost.
     */
    public static final Double SABOTEURS_MAX_TRIBUTE = 0.0009375;
    public static final Double SABOTEURS_GOLD_COST = 18d;

    public static final BigDecimal SPIES_COUNT = BigDecimal.valueOf(0);
    public static final Double SPIES_MAX_TRIBUTE = SABOTEURS_MAX_TRIBUTE;
    public static final Double SPIES_GOLD_COST = SABOTEURS_GOLD_COST;

    public static final BigDecimal WARRIORS_COUNT = BigDecimal.valueOf(0);
    public static final Double WARRIORS_MAX_TRIBUTE = 0.00015625;
    public static final Double WARRIORS_GOLD_COST = 3d;

    public static final Double MERCHANTS_MAX_TRIBUTE = 0.00075;
    public static final Double MERCHANTS_GOLD_COST = 3d;

    public static final Double PEASANTS_MAX_TRIBUTE = 0.00003125;
    public static final Double PEASANTS_GOLD_COST = 0.25d;

    public static final Double ARTISANS_MAX_TRIBUTE = 0.00006250;
    public static final Double ARTISANS_GOLD_COST = 0.50d;
    
    public static ArrayList<PopulationSegment> createDefaultPopulation(int id) {
        // id indexes the constants array directly, so an id outside its bounds throws
        // ArrayIndexOutOfBoundsException. The long cast selects the BigDecimal(long) constructor.
        BigDecimal population = new BigDecimal((long) CountryConstants.populations[id]);
        BigDecimal calculatedPopulation;

        ArrayList<PopulationSegment> populations = new ArrayList<>();

        PopulationSegment artisans = new PopulationSegment();
        artisans.setType(PopulationSegmentType.ARTISANS);
        // Shares are 25, 5 and 70 percent. new BigDecimal(double) keeps the exact binary value,
        // which is exact for 0.25 but not for 0.05 or 0.7, and each product is rounded to a whole
        // number with HALF_EVEN. The three rounded counts need not add up to the total: with a
        // population of 2, artisans 0.5 round to 0, merchants about 0.1 round to 0 and peasants
        // about 1.4 round to 1, giving 1.
        calculatedPopulation = new BigDecimal(0.25).multiply(population).setScale(0, RoundingMode.HALF_EVEN);
        artisans.setCount(calculatedPopulation);
        artisans.setCurrentTributeAmount(0);
        artisans.setCountryId(id);
        populations.add(artisans);

        PopulationSegment merchants = new PopulationSegment();
        merchants.setType(PopulationSegmentType.MERCHANTS);
        calculatedPopulation = new BigDecimal(0.05).multiply(population).setScale(0, RoundingMode.HALF_EVEN);
        merchants.setCount(calculatedPopulation);
        merchants.setCurrentTributeAmount(0);
        merchants.setCountryId(id);
        populations.add(merchants);

        PopulationSegment peasants = new PopulationSegment();
        peasants.setType(PopulationSegmentType.PEASANTS);
        calculatedPopulation = new BigDecimal(0.7).multiply(population).setScale(0, RoundingMode.HALF_EVEN);
        peasants.setCount(calculatedPopulation);
        peasants.setCurrentTributeAmount(0);
        peasants.setCountryId(id);
        populations.add(peasants);

        // The three special segments start from the shared zero constants rather than a share of
        // the population.
        PopulationSegment saboteurs = new PopulationSegment();
        saboteurs.setType(PopulationSegmentType.SABOTEURS);
        saboteurs.setCount(SABOTEURS_COUNT);
        saboteurs.setCurrentTributeAmount(0);
        saboteurs.setCountryId(id);
        populations.add(saboteurs);

        PopulationSegment spies = new PopulationSegment();
        spies.setType(PopulationSegmentType.SPIES);
        spies.setCount(SPIES_COUNT);
        spies.setCurrentTributeAmount(0);
        spies.setCountryId(id);
        populations.add(spies);

        PopulationSegment warriors = new PopulationSegment();
        warriors.setType(PopulationSegmentType.WARRIORS);
        warriors.setCount(WARRIORS_COUNT);
        warriors.setCurrentTributeAmount(0);
        warriors.setCountryId(id);
        populations.add(warriors);

        return populations;
    }

    /**
     * ARTISANS and any type without a case fall to the default; a null type throws
     * NullPointerException.
     */
    public Double getGoldCost(PopulationSegmentType type) {
        return switch (type) {
            case PEASANTS -> PEASANTS_GOLD_COST;
            case MERCHANTS -> MERCHANTS_GOLD_COST;
            case SABOTEURS -> SABOTEURS_GOLD_COST;
            case SPIES -> SPIES_GOLD_COST;
            case WARRIORS -> WARRIORS_GOLD_COST;
            default -> ARTISANS_GOLD_COST;
        };
    }

    /**
     * Same type mapping as getGoldCost, applied to the tribute rates.
     */
    public Double getMaxTribute(PopulationSegmentType type) {
        return switch (type) {
            case PEASANTS -> PEASANTS_MAX_TRIBUTE;
            case MERCHANTS -> MERCHANTS_MAX_TRIBUTE;
            case SABOTEURS -> SABOTEURS_MAX_TRIBUTE;
            case SPIES -> SPIES_MAX_TRIBUTE;
            case WARRIORS -> WARRIORS_MAX_TRIBUTE;
            default -> ARTISANS_MAX_TRIBUTE;
        };
    }
}
