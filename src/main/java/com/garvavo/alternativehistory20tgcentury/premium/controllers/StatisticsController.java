/*
 * Builds snapshot objects for the statistics screens: population (food split into available and
 * deficit amounts, and tribute opinion per population segment), production (daily output and use
 * per military, fossil and domestic type) and trade (buy and sell prices per type). Each getter
 * walks the enum values and fills fresh HashMaps, so each call returns a new snapshot that later
 * game changes do not alter through these maps. The controller is a lazily created singleton. Its
 * only state is the deficit list passed in through setProductsDeficit, and only
 * getPopulationStatistics reads it, so that list should be set before population statistics are
 * requested.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsPopulation;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsProduction;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsTrade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsController {

    /**
     * Created on the first getInstance call and cleared by reset; no locking, so first access is
     * expected from one thread.
     */
    private static StatisticsController ourInstance;
    /**
     * Food types that another part of the game has marked as in deficit; may stay null until
     * setProductsDeficit is called.
     */
    private ArrayList<DomesticBuildingType> productsDeficit;

    public static StatisticsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new StatisticsController();
        }
        return ourInstance;
    }

    /**
     * Every DomesticBuildingType lands in exactly one of the two food maps, and every
     * PopulationSegmentType gets a tribute opinion entry.
     */
    public StatisticsPopulation getPopulationStatistics() {
        StatisticsPopulation statisticsPopulation = new StatisticsPopulation();
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        HashMap<DomesticBuildingType, BigDecimal> foodAmounts = new HashMap<>();
        HashMap<DomesticBuildingType, BigDecimal> foodDeficits = new HashMap<>();

        // A type counts as a deficit when it is in productsDeficit or its amount is zero;
        // otherwise it is an available amount. Example: a type listed as deficit with amount 12
        // goes to foodDeficits with 12, while an unlisted type with 0.00 also goes to foodDeficits
        // with 0.00.
        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            DomesticBuildingType type = DomesticBuildingType.values()[i];

            // The null check makes the deficit list optional: before setProductsDeficit is called,
            // only zero stock is treated as a deficit.
            if (productsDeficit != null && productsDeficit.contains(type)) {
                foodDeficits.put(type, playerCountry.getDomesticResources().getAmountByType(type));
            } else {
                // compareTo rather than equals, so zero at any scale (0, 0.00) counts as empty.
                if (playerCountry.getDomesticResources().getAmountByType(type).compareTo(BigDecimal.ZERO) == 0) {
                    foodDeficits.put(type, playerCountry.getDomesticResources().getAmountByType(type));
                } else {
                    foodAmounts.put(type, playerCountry.getDomesticResources().getAmountByType(type));
                }
            }
        }

        statisticsPopulation.setFoodAmount(foodAmounts);
        statisticsPopulation.setFoodDeficit(foodDeficits);

        HashMap<PopulationSegmentType, Integer> tributeOpinions = new HashMap<>();

        for (int i = 0; i < PopulationSegmentType.values().length; i++) {
            PopulationSegmentType populationSegmentType = PopulationSegmentType.values()[i];
            PopulationSegment populationSegment = PlayerCountry.getInstance().getPopulationSegmentByType(populationSegmentType);

            // Segments that are absent or have a zero count get opinion 0 without calling
            // TributeController, so the tribute calculation only runs for populated segments.
            if (populationSegment != null && populationSegment.getCount().compareTo(BigDecimal.ZERO) != 0) {
                tributeOpinions.put(populationSegmentType,
                        TributeController.getInstance().calculateTributeOpinion(populationSegmentType));
            } else {
                tributeOpinions.put(populationSegmentType, 0);
            }
        }

        statisticsPopulation.setTributeOpinion(tributeOpinions);

        return statisticsPopulation;
    }

    public StatisticsProduction getProductionStatistics() {
        StatisticsProduction statisticsProduction = new StatisticsProduction();

        MilitaryResourcesController militaryResourcesController = GameEngineController.getInstance().getMilitaryResourcesController();
        FossilResourcesController fossilResourcesController = GameEngineController.getInstance().getFossilResourcesController();
        DomesticResourcesController domesticResourcesController = GameEngineController.getInstance().getDomesticResourcesController();

        HashMap<MilitaryBuildingType, BigDecimal> militaryProduction = new HashMap<>();
        HashMap<MilitaryBuildingType, BigDecimal> militaryConsumption = new HashMap<>();

        for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
            MilitaryBuildingType type = MilitaryBuildingType.values()[i];

            // Production per day is the reciprocal of the build time, rounded to two decimals with
            // HALF_EVEN. Example: build time 3 gives 0.33, build time 8 gives 0.125 which rounds
            // to 0.12. A zero build time makes BigDecimal.divide throw ArithmeticException.
            BigDecimal buildCount = BigDecimal.ONE
                    .divide(MilitaryResourcesController.getInstance().getBuildTime(type), 2, RoundingMode.HALF_EVEN);
            militaryProduction.put(type, buildCount);

            militaryConsumption.put(type, militaryResourcesController.getMilitaryResourceDailyConsumption(type));
        }

        statisticsProduction.setMilitaryResourcesProduction(militaryProduction);
        statisticsProduction.setMilitaryResourcesConsumption(militaryConsumption);

        HashMap<FossilBuildingType, BigDecimal> fossilProduction = new HashMap<>();
        for (int i = 0; i < FossilBuildingType.values().length; i++) {
            FossilBuildingType type = FossilBuildingType.values()[i];
            fossilProduction.put(type,
                    fossilResourcesController.getFossilResourceDailyProduction(type));
        }

        statisticsProduction.setFossilResourcesProduction(fossilProduction);
        // Fossil consumption comes as one ready-made map from the military controller, since
        // fossil resources are consumed there, rather than being built per type here.
        statisticsProduction.setFossilResourcesConsumption(
                MilitaryResourcesController.getInstance().getFossilResourcesConsumption());

        HashMap<DomesticBuildingType, BigDecimal> domesticProduction = new HashMap<>();
        HashMap<DomesticBuildingType, BigDecimal> domesticConsumption = new HashMap<>();
        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            DomesticBuildingType type = DomesticBuildingType.values()[i];
            // Domestic production is scaled to two decimals for display; consumption is stored
            // exactly as the controller returns it.
            domesticProduction.put(type,
                    domesticResourcesController.getDomesticResourceDailyProduction(type).setScale(2, RoundingMode.HALF_EVEN));

            domesticConsumption.put(type,
                    domesticResourcesController.getDomesticResourceDailyConsumption(type));
        }

        statisticsProduction.setDomesticResourcesProduction(domesticProduction);
        statisticsProduction.setDomesticResourcesConsumption(domesticConsumption);

        return statisticsProduction;
    }

    public StatisticsTrade getTradeStatistics() {
        StatisticsTrade statisticsTrade = new StatisticsTrade();

        // One rate factory serves all three loops. Prices are looked up by the enum constant's
        // string form, so military, fossil and domestic types share one key space in the factory.
        TradeRatesFactory ratesFactory = new TradeRatesFactory();

        HashMap<MilitaryBuildingType, BigDecimal> militarySellPrices = new HashMap<>();
        HashMap<MilitaryBuildingType, BigDecimal> militaryBuyPrices = new HashMap<>();

        for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
            MilitaryBuildingType type = MilitaryBuildingType.values()[i];
            militarySellPrices.put(type, ratesFactory.getSellPriceForType(
                    String.valueOf(type)));

            militaryBuyPrices.put(type, ratesFactory.getBuyPriceForType(
                    String.valueOf(type)));
        }

        statisticsTrade.setMilitaryGoodsSellPrices(militarySellPrices);
        statisticsTrade.setMilitaryGoodsBuyPrices(militaryBuyPrices);

        HashMap<FossilBuildingType, BigDecimal> fossilSellPrices = new HashMap<>();
        HashMap<FossilBuildingType, BigDecimal> fossilBuyPrices = new HashMap<>();

        for (int i = 0; i < FossilBuildingType.values().length; i++) {
            FossilBuildingType type = FossilBuildingType.values()[i];
            fossilSellPrices.put(type, ratesFactory.getSellPriceForType(
                    String.valueOf(type)));

            fossilBuyPrices.put(type, ratesFactory.getBuyPriceForType(
                    String.valueOf(type)));
        }

        statisticsTrade.setFossilGoodsSellPrices(fossilSellPrices);
        statisticsTrade.setFossilGoodsBuyPrices(fossilBuyPrices);

        HashMap<DomesticBuildingType, BigDecimal> domesticSellPrices = new HashMap<>();
        HashMap<DomesticBuildingType, BigDecimal> domesticBuyPrices = new HashMap<>();

        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            DomesticBuildingType type = DomesticBuildingType.values()[i];
            domesticSellPrices.put(type, ratesFactory.getSellPriceForType(
                    String.valueOf(type)));

            domesticBuyPrices.put(type, ratesFactory.getBuyPriceForType(
                    String.valueOf(type)));
        }

        statisticsTrade.setDomesticGoodsSellPrices(domesticSellPrices);
        statisticsTrade.setDomesticGoodsBuyPrices(domesticBuyPrices);

        return statisticsTrade;
    }

    /**
     * Only drops the static reference; the next getInstance builds a new controller with no
     * deficit list, while holders of this object keep its state.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the next
     * population snapshot.
     */
    public void setProductsDeficit(ArrayList<DomesticBuildingType> productsDeficit) {
        this.productsDeficit = productsDeficit;
    }
}
