/*
 * Turns domestic buildings into daily stocks of consumer goods, derives population growth and
 * rating change from how supply compares with demand, and subtracts each day's consumption. A
 * single instance keeps two cached multipliers, bonus and coef, which recalculateBonus refreshes
 * at construction and at the start of every dayChangedEvent. calculateBonus combines them into the
 * factor applied to each building's base output. Each day runs production, then the growth check,
 * then consumption, so growth sees stock that already includes the day's output. Demand for every
 * type is population times its per-person daily need from DomesticBuildFactory.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ResourcesCountry;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningFoodMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("SameReturnValue")
public class DomesticResourcesController implements GameControllerObserver {

    /**
     * Product of the ministry and ideology production coefficients, set by recalculateBonus.
     */
    private BigDecimal coef;
    /**
     * Additive bonus from peasants, research, laws, religion and ministry spending, rounded to two
     * places.
     */
    private BigDecimal bonus;

    private static DomesticResourcesController ourInstance;

    private DomesticResourcesController() {
        coef = BigDecimal.ZERO;
        bonus = BigDecimal.ZERO;

        recalculateBonus();
    }

    public static DomesticResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DomesticResourcesController();
        }
        return ourInstance;
    }

    /**
     * Compares amount2 with amount1 times perManPerDay: 1 when amount2 exceeds demand, 0 when
     * equal, -1 when short.
     */
    private int compareAmounts(BigDecimal amount1, double perManPerDay, BigDecimal amount2) {
        BigDecimal comparePoint = amount1.multiply(BigDecimal.valueOf(perManPerDay));
        return amount2.compareTo(comparePoint);
    }

    /**
     * A surplus adds 0.0003 to growth, while equality or a shortfall subtracts 0.0025, so one
     * shortage outweighs up to eight surpluses.
     */
    private double getCoefficient(int compareResult) {
        return compareResult == 1 ? +0.0003 : -0.0025;
    }

    /**
     * Opposite sign to getCoefficient: a surplus lowers the rating fall by 0.005, and anything
     * else raises it by 0.005.
     */
    private double getFallCoefficient(int compareResult) {
        return compareResult == 1 ? -0.005 : 0.005;
    }

    /**
     * Output multiplier, (bonus + 1) times coef. Example: bonus 0.25 and coef 1.2 give 1.5.
     */
    public BigDecimal calculateBonus() {
        return bonus.add(BigDecimal.ONE).multiply(coef);
    }

    /**
     * Sums a growth coefficient over every resource type by comparing the stock held with one
     * day's demand, records the types not in surplus, and reports them as news and statistics. The
     * food warning is sent only on the first day growth turns negative; the warnedFood flag is
     * cleared once growth is non-negative again, re-arming it.
     */
    public double calculatePopulationGrowth() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal population = BigDecimal.valueOf(playerCountry.getMainResources().getPopulation().doubleValue());
        DomesticResources domesticResources = playerCountry.getDomesticResources();

        double coefficientGrowthPopulation = 0.0D;
        List<DomesticBuildingType> products = new ArrayList<>();
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            DomesticBuildingType type = DomesticBuildingType.values()[i];
            int compareResult = compareAmounts(population,
                DomesticBuildFactory.getPerManPerDay(type),
                domesticResources.getAmountByType(type));
            coefficientGrowthPopulation += getCoefficient(compareResult);
            // Types exactly at demand count as deficits too.
            if (compareResult < 1) {
                products.add(type);
            }
        }
        if (products.size() > 0) {
            // Types are listed in reverse enum order; the first name goes into the news template
            // and the rest are appended separated by commas.
            String message = GameEngineController.getString(R.string.news_domestic_resource_deficit,
                            GameEngineController.getString(StringsFactory.getProduction(String.valueOf(products.get(0)))));
            //noinspection ForLoopReplaceableByForEach
            for (int i = 1; i < products.size(); i++) {
                message = String.format("%s, %s", message, GameEngineController.getString(StringsFactory.getProduction(String.valueOf(products.get(i)))));
            }
            GameEngineController.getInstance().getNewsController().addNews(message, Constants.NEWS_PRIORITY_DOMESTIC_RESOURCE_DEFICIT);
        }
        // A copy is passed, and an empty list is set as well when nothing is short.
        StatisticsController.getInstance().setProductsDeficit(new ArrayList<>(products));

        if (coefficientGrowthPopulation < 0.0D && playerCountry.getWarnedFood() == 0) {
            playerCountry.setWarnedFood(1);
            StringBuilder item = new StringBuilder();
            // The payload is each deficit type's enum name followed by an underscore, including
            // after the last.
            for (int i = 0; i < products.size(); i++) {
                item.append(products.get(i).name()).append("_");
            }
            GameEngineController.getInstance().getMessagesController()
                    .addMessage(new WarningFoodMessage(item.toString()));
        } else if (coefficientGrowthPopulation >= 0.0D && playerCountry.getWarnedFood() == 1) {
            playerCountry.setWarnedFood(0);
        }

        // Rounded to 4 places, the precision of the per-resource coefficients.
        return(new BigDecimal(coefficientGrowthPopulation).setScale(4, RoundingMode.HALF_UP).doubleValue());
    }

    /**
     * Subtracts population times per-person need from the stock for every type; population comes
     * from the passed country, while the stock reduced is PlayerCountry's.
     */
    public void consumeResources(ResourcesCountry resourcesCountry) {
        BigDecimal population = new BigDecimal(resourcesCountry.getMainResources().getPopulation());
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            final DomesticBuildingType itemType = DomesticBuildingType.values()[i];
            PlayerCountry.getInstance().decResourcesByType(itemType,
                    population.multiply(new BigDecimal(DomesticBuildFactory.getPerManPerDay(itemType))));
        }
    }

    /**
     * Refreshes the multipliers first so production uses today's coefficients, adds each
     * unrestricted building type's output, and then sets growth before consumption is deducted.
     */
    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        recalculateBonus();

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        List<DomesticBuilding> buildings = playerCountry.getDomesticBuildings();

        if (!FossilResourcesController.getInstance().isElectricityEnough()) {
            FossilResourcesController.getInstance().getElectricityPercent();
        }
        DomesticResources domesticResources = playerCountry.getDomesticResources();
        for (int i = buildings.size() - 1; i >= 0; i--) {
            DomesticBuilding item = buildings.get(i);
            // Types restricted by MeetingsController produce nothing that day.
            if (!MeetingsController.getInstance().getProductionRestricted(String.valueOf(item.getType()))) {
                domesticResources.addAmountByType(item.getType(), getDomesticResourceDailyProduction(item.getType()));
            }
        }
        playerCountry.setPopulationGrowth(calculatePopulationGrowth());
        consumeResources(playerCountry);
    }

    /**
     * Per-building daily output is the base rate times calculateBonus, to two places. Example:
     * rate 10 with multiplier 1.5 gives 15.00.
     */
    public BigDecimal getBuildingProductionPerDay(DomesticBuildingType type) {
        return new BigDecimal(DomesticBuildFactory.costBuild(type).getPerDay())
                .multiply(calculateBonus()).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Demand here comes from the sum of all population segments, not the main population figure;
     * the per-person need keeps its exact double value until rounded half-even to two places.
     */
    public BigDecimal getDomesticResourceDailyConsumption(DomesticBuildingType type) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal sum = BigDecimal.ZERO;
        List<PopulationSegment> segments = playerCountry.getPopulationSegments();
        for (int i = 0; i < segments.size(); i++) {
            sum = sum.add(segments.get(i).getCount());
        }
        return new BigDecimal(DomesticBuildFactory.getPerManPerDay(type)).multiply(sum)
                .setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Total daily output of a type: per-building rate times the player's building count of that
     * type.
     */
    public BigDecimal getDomesticResourceDailyProduction(DomesticBuildingType type) {
        return getBuildingProductionPerDay(type).multiply(
                new BigDecimal(PlayerCountry.getInstance().getDomesticBuildingByType(type).getAmount()));
    }

    /**
     * Rating change summed over all types by comparing daily production, not stock, with daily
     * demand. Example with three types, two in surplus and one short: -0.005 - 0.005 + 0.005 =
     * -0.005.
     */
    public double ratingFall() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal population = BigDecimal.valueOf(playerCountry.getMainResources().getPopulation().doubleValue());
        double coef = 0.0D;
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            DomesticBuildingType itemType = DomesticBuildingType.values()[i];
            int compareResult = compareAmounts(population,
                    DomesticBuildFactory.getPerManPerDay(itemType), getDomesticResourceDailyProduction(itemType));
            coef += getFallCoefficient(compareResult);
        }
        return(coef);
    }

    /**
     * Rebuilds bonus and coef from current game state. Peasants are counted in whole units of
     * 100000, because integer division truncates, and then divided by 100: 2,350,000 peasants give
     * 23, then 0.23000.
     */
    public void recalculateBonus() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal population = BigDecimal.valueOf(playerCountry.getSegmentByType(PopulationSegmentType.PEASANTS).getCount().toBigInteger().divide(new BigInteger("100000")).doubleValue()); //TODO move literal outside
        bonus = population.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP); //TODO move literal outside

        // The research and both law coefficients are neutral at 1, so only their excess over 1 is
        // added.
        BigDecimal researchCoef = ResearchController.getInstance().getFoodCoeff().subtract(BigDecimal.ONE);
        bonus = bonus.add(researchCoef);

        researchCoef =  LawsController.getInstance().getCivilianProductionAmountCoeff().subtract(BigDecimal.ONE);
        bonus = bonus.add(researchCoef);

        researchCoef = LawsController.getInstance().getCivilianProductionSpeedCoeff().subtract(BigDecimal.ONE);
        bonus = bonus.add(researchCoef);

        // Religion values are added as they are, without subtracting 1.
        researchCoef = ReligionController.getInstance().getProductionSpeedCoeff();
        bonus = bonus.add(researchCoef);

        researchCoef = ReligionController.getInstance().getFoodAndResourcesSpeed();
        bonus = bonus.add(researchCoef);

        // Ministry gold spending adds spending / 121 / 100 for education and spending / 120 / 100
        // for science, so 242 spent on education adds 0.02.
        double percent = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.EDUCATION) / 121.0 / 100.0;
        bonus = bonus.add(new BigDecimal(percent));
        percent = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.SCIENCE) / 120.0 / 100.0;
        bonus = bonus.add(new BigDecimal(percent));
        // Rounded only after every term has been summed.
        bonus = bonus.setScale(2, RoundingMode.HALF_UP);

        // The multiplicative part is kept apart from the additive bonus and combined with it in
        // calculateBonus.
        coef = new BigDecimal(
                1 * MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.EDUCATION)
                * MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.SCIENCE)
                * IdeologyController.getInstance().getProductionCof());
    }

    /**
     * Drops the singleton; the next getInstance recalculates bonus and coef.
     */
    public void reset() {
        ourInstance = null;
    }
}
