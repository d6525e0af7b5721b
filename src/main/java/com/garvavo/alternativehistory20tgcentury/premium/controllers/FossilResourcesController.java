/*
 * Computes daily output of the player's fossil buildings and the country's electricity balance.
 * Output is base per-day production times a multiplier from calculateBonus. When power plants
 * produce no more than all controllers consume, every building except the power plant is scaled by
 * the clamped production/consumption ratio. The bonus and coef fields are rebuilt from research,
 * laws, religion, ministries and ideology each time a new calendar date arrives. On that day
 * change, gold mine income is stored in the budget, each unrestricted resource building adds its
 * output to the country's fossil resources, and a shortage warning is posted.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class FossilResourcesController implements GameControllerObserver {

    private static FossilResourcesController ourInstance;

    /**
     * Additive bonus built by recalculateBonus; it is added to 1 plus the artisans bonus before
     * multiplying by coef.
     */
    private BigDecimal bonus = BigDecimal.ZERO;
    /**
     * Overall multiplier from ministries and ideology; it starts at zero but the constructor fills
     * it, since calculateBonus multiplies by it.
     */
    private BigDecimal coef = BigDecimal.ZERO;

    /**
     * Last date seen; null until the first day event, which only records the date and produces
     * nothing.
     */
    private Date currentDate;

    private FossilResourcesController() {
        recalculateBonus();
    }

    public static FossilResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new FossilResourcesController();
        }
        return ourInstance;
    }

    /**
     * Multiplier = (1 + artisans bonus + bonus + 0.05 if the matching research is finished) ×
     * coef. Example: artisans 0.1, bonus 0.2, research done and coef 1.0 give 1.35. Types without
     * a case, such as POWER_PLANT, get no research step.
     */
    public BigDecimal calculateBonus(FossilBuildingType fossilBuildingType) {
        BigDecimal bd = PlayerCountry.getInstance().getArtisansBonus().add(BigDecimal.ONE).add(bonus);
        BigDecimal amountToMove = new BigDecimal("0.05");
        switch (fossilBuildingType) {
            case SAWMILL:
            case QUARRY:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_ONE_FOCUS_PRODUCT)) {
                    bd = bd.add(amountToMove);
                }
                break;
            case GOLD_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_GOLD_REFINING)) {
                    bd = bd.add(amountToMove);
                }
                break;
            case IRON_MINE:
            case COPPER_MINE:
            case PLUMBUM_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_ADVANCED_METAL)) {
                    bd = bd.add(amountToMove);
                }
                break;
            default:
                break;
        }
        return bd.multiply(coef);
    }

    /**
     * With true, every gold mine counts. With false, the table value
     * CountryConstants.fossilBuildings[countryId][3] is subtracted from the owned count first. The
     * result is then scaled by the bonus and, during a shortage, by the electricity percent, and
     * rounded half-even to two decimals.
     */
    public BigDecimal calculateGoldMinesIncome(boolean correctByNumberMin) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        FossilBuilding goldBuilding = playerCountry.getFossilBuildingByType(FossilBuildingType.GOLD_MINE);
        if (goldBuilding == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal goldDailyGain;

        if (correctByNumberMin) {
            goldDailyGain = new BigDecimal(
                    FossilBuildFactory.costBuild(FossilBuildingType.GOLD_MINE).getPerDay()
                            * (goldBuilding.getAmount())
            );
        } else {
            goldDailyGain = new BigDecimal(
                    FossilBuildFactory.costBuild(FossilBuildingType.GOLD_MINE).getPerDay()
                            * (goldBuilding.getAmount() - CountryConstants.fossilBuildings[playerCountry.getId()][3])
            );
        }
        goldDailyGain = goldDailyGain.multiply(calculateBonus(goldBuilding.getType()));
        if (!isElectricityEnough()) {
            goldDailyGain = goldDailyGain.multiply(getElectricityPercent());
        }

        return goldDailyGain.setScale(2, RoundingMode.HALF_EVEN);
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {

        // The formatted date comparison makes repeated events for the same day do nothing.
        if (currentDate != null && !DateFormatHelper.formatDate(currentDate).equals(DateFormatHelper.formatDate(date))) {

            recalculateBonus();
            PlayerCountry country = PlayerCountry.getInstance();
            List<FossilBuilding> buildings = country.getFossilBuildings();
            if (!isElectricityEnough()) {
                getElectricityPercent();
            }
            // The daily budget gets the gold income computed with the table entry subtracted.
            country.getMainResources().setBudgetGoldMine(calculateGoldMinesIncome(false).doubleValue());

            FossilResources fossilResources = country.getFossilResources();

            for (int i = buildings.size() - 1; i >= 0; i--) {
                FossilBuilding building = buildings.get(i);
                // Buildings under a meeting production restriction produce nothing; power plants
                // are skipped because their output is electricity, counted in
                // getElectricityProduction.
                if (!MeetingsController.getInstance().getProductionRestricted(String.valueOf(building.getType()))
                        && !building.getType().equals(FossilBuildingType.POWER_PLANT)) {
                    fossilResources.addAmountByType(building.getType(), getFossilResourceDailyProduction(building.getType()));
                }
            }

            if (!isElectricityEnough()) {
                Context context = GameEngineController.getContext();
                // The warning shows the missing share in whole percent from
                // getElectricityPercentLess.
                String news = context.getString(R.string.production_low_electricity_warning_little, getElectricityPercentLess());
                NewsController.getInstance().addNews(news, Constants.NEWS_PRIORITY_LACK_OF_ELECTRICITY);
            }
        }

        currentDate = date;
    }

    /**
     * Output of one building for one day. Callers can pass a precomputed electricity ratio; null
     * makes it compute one. Power plants are never scaled by the shortage.
     */
    public BigDecimal getBuildingProductionPerDay(FossilBuilding fossilBuilding, BigDecimal electricity) {
        FossilBuildingType type = fossilBuilding.getType();
        BigDecimal production = new BigDecimal(FossilBuildFactory.costBuild(type).getPerDay());
        production = production.multiply(calculateBonus(type));

        if (!isElectricityEnough() && !fossilBuilding.getType().equals(FossilBuildingType.POWER_PLANT)) {
            if (electricity == null) {
                electricity = getElectricityPercent();
            }
            production = production.multiply(electricity);
        }
        production = production.setScale(2, BigDecimal.ROUND_HALF_UP);
        return production;
    }


    /**
     * Adds the double consumption totals of the four building and ministry controllers, then
     * rounds up to two decimals so a tiny shortfall is not hidden.
     */
    public BigDecimal getElectricityConsumption() {
        double result = 0;

        FossilBuildingController fossilBuildingController;
        fossilBuildingController = FossilBuildingController.getInstance();
        result += fossilBuildingController.getElectricityConsumption();

        result += ArmyBuildingController.getInstance().getElectricityConsumption();

        DomesticBuildingController domesticBuildingController;
        domesticBuildingController = DomesticBuildingController.getInstance();
        result += domesticBuildingController.getElectricityConsumption();

        result += MinistryProductionController.getInstance().getElectricityConsumption();

        BigDecimal resultBig = new BigDecimal(result);
        resultBig = resultBig.setScale(2, BigDecimal.ROUND_UP);
        return resultBig;
    }

    public BigDecimal getElectricityDifference() {
        return getElectricityProduction().subtract(getElectricityConsumption());
    }

    /**
     * Production divided by consumption at two decimals, clamped to [0.01, 0.99]. For example, 30
     * / 40 gives 0.75. The upper clamp keeps a near-equal ratio such as 0.996 from rounding to
     * full output during a shortage.
     */
    public BigDecimal getElectricityPercent() {
        BigDecimal result;
        BigDecimal min = new BigDecimal("0.01");
        BigDecimal max = new BigDecimal("0.99");
        result = getElectricityProduction().divide(getElectricityConsumption(), 2, BigDecimal.ROUND_HALF_UP);
        if (result.compareTo(min) < 0) {
            result = min;
        } else if (result.compareTo(max) > 0) {
            result = max;
        }

        return result;
    }

    /**
     * Missing share in whole percent, e.g. 0.75 gives 100 - 75 = 25.
     */
    public int getElectricityPercentLess() {
        BigDecimal max = new BigDecimal(100);
        return max.subtract(getElectricityPercent().multiply(max).setScale(0, RoundingMode.HALF_UP)).intValue();
    }

    /**
     * Power plant per-day output times the plant count times the power plant bonus; the country
     * must hold a POWER_PLANT record.
     */
    public BigDecimal getElectricityProduction() {
        double professionProduction = 0;
        professionProduction += FossilBuildFactory.costBuild(FossilBuildingType.POWER_PLANT).getPerDay() *
                PlayerCountry.getInstance().getFossilBuildingByType(FossilBuildingType.POWER_PLANT).getAmount();

        return BigDecimal.valueOf(professionProduction).multiply(calculateBonus(FossilBuildingType.POWER_PLANT));
    }

    /**
     * Per-building production times the owned count of that type.
     */
    public BigDecimal getFossilResourceDailyProduction(FossilBuildingType type) {
        return getBuildingProductionPerDay(
                PlayerCountry.getInstance().getFossilBuildingByType(type),
                null
        ).multiply(new BigDecimal(PlayerCountry.getInstance().getFossilBuildingByType(type).getAmount()));
    }

    /**
     * Surplus or deficit divided by twice the power plant bonus, rounded away from zero and made
     * positive. For example, -7 with bonus 1.0 gives -3.5, then -4, then 4.
     */
    public int getPowerPlantsNeeded() {
        BigDecimal two = new BigDecimal(2);
        BigDecimal amount = getElectricityDifference().divide(calculateBonus(FossilBuildingType.POWER_PLANT).multiply(two), 0, BigDecimal.ROUND_UP);
        return amount.abs().intValue();
    }

    public int getPowerPlantsNeeded(BigDecimal difference) {
        BigDecimal two = new BigDecimal(2);
        BigDecimal amount = difference.divide(calculateBonus(FossilBuildingType.POWER_PLANT).multiply(two), 0, BigDecimal.ROUND_UP);
        return amount.abs().intValue();
    }

    /**
     * A zero surplus counts as not enough, which turns on scaling by the electricity percent.
     */
    public boolean isElectricityEnough() {
        return getElectricityDifference().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Research and law coefficients add their excess over one, while the two religion values are
     * added as they are. Ministry spending adds spending / 121 / 100 for education and / 120 / 100
     * for science, e.g. 1210 gold gives 0.1. coef is the product of both ministry production
     * coefficients and the ideology coefficient.
     */
    public void recalculateBonus() {
        bonus = ResearchController.getInstance().getFossilCoeff().subtract(BigDecimal.ONE);
        bonus = bonus.add(
                LawsController.getInstance().getCivilianProductionAmountCoeff().subtract(BigDecimal.ONE)
        );
        bonus = bonus.add(
                LawsController.getInstance().getCivilianProductionSpeedCoeff().subtract(BigDecimal.ONE)
        );
        ReligionController rc = ReligionController.getInstance();
        bonus = bonus.add(rc.getProductionSpeedCoeff()).add(rc.getFoodAndResourcesSpeed());

        double coefMin = (MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.EDUCATION) / 121.0) / 100.0;
        bonus = bonus.add(new BigDecimal(coefMin));
        coefMin = (MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.SCIENCE) / 120.0) / 100.0;
        bonus = bonus.add(new BigDecimal(coefMin));

        double result = MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.EDUCATION)
                * 1.0 * MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.SCIENCE)
                * IdeologyController.getInstance().getProductionCof();

        coef = new BigDecimal(result);
    }

    public void reset() {
        ourInstance = null;
    }

}
