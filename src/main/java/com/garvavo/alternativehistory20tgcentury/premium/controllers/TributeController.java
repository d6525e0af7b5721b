/*
 * Computes the player's daily budget growth and stores it on the player's main resources, once at
 * construction and again on every day change. The value is the base income for the player's
 * country id, plus the in-app shop's daily income, plus the tribute of every population segment. A
 * segment's tribute scales its maximum per-person tribute by the population that actually pays, by
 * the chosen tribute level, and by officer, ideology, research and religion multipliers. Tribute
 * levels are also mapped to an opinion band from 0 to 2.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PopulationFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class TributeController implements GameControllerObserver {

    // Singleton
    private static TributeController ourInstance;

    public static TributeController getInstance() {
        if (ourInstance == null) {
            ourInstance = new TributeController();
        }
        return ourInstance;
    }

    /**
     * The constructor is public, so each direct construction also rewrites the budget growth, just
     * as getInstance's first call does.
     */
    public TributeController() {
        updateBudgetGrowth();
    }

    public void reset() {
        ourInstance = null;
    }

    public void updateBudgetGrowth() {
        PlayerCountry.getInstance().getMainResources().setBudgetGrowth(calculateBudgetGrowth());
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        updateBudgetGrowth();
    }

    /**
     * The three parts are summed as BigDecimal and rounded half-up to a whole number before
     * conversion to Double. The shop income goes through toString, so its decimal text is kept
     * rather than a binary double.
     */
    public Double calculateBudgetGrowth() {
        return new BigDecimal(CountryConstants.incomes[PlayerCountry.getInstance().getId()])
                .add(new BigDecimal(GameEngineController.getInstance().getInAppShopController()
                .getDailyIncome().toString())).add(calculateTributeIncome())
                .setScale(0, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Subtracts, for each annexed country that does not pay tribute, its population share for the
     * segment: 70% for peasants, 25% for artisans and 5% for merchants. Other segment types pass
     * through unchanged. For example, 10000 peasants and one non-paying country of 2000 give 10000
     * − 1400 = 8600.
     */
    private BigDecimal getPayingSegmentAmount(PopulationSegmentType type, BigDecimal amount) {
        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedCountries();
        for (int i = 0; i < annexedCountries.size(); ++i) {
            if (!annexedCountries.get(i).isPayingTribute()) {
                BigDecimal amountPopCountry = AnnexationController.getInstance()
                        .getCountryPopulationById(annexedCountries.get(i).getCountryId());
                switch (type) {
                    case PEASANTS:
                        amount = amount.subtract(amountPopCountry.multiply(new BigDecimal(0.70)));
                        break;
                    case ARTISANS:
                        amount = amount.subtract(amountPopCountry.multiply(new BigDecimal(0.25)));
                        break;
                    case MERCHANTS:
                        amount = amount.subtract(amountPopCountry.multiply(new BigDecimal(0.05)));
                        break;
                }
            }
        }
        return amount;
    }

    /**
     * Each segment's daily tribute is rounded half-up to a whole number before summing, so a
     * fractional 0.4 adds nothing and 0.6 adds 1.
     */
    public BigDecimal calculateTributeIncome() {
        BigDecimal tribute = BigDecimal.ZERO;
        List<PopulationSegment> segments = PlayerCountry.getInstance().getPopulationSegments();
        for (PopulationSegment segment : segments) {
            tribute = tribute.add(calculateTributePerDay(segment.getType(),
                    segment.getCurrentTributeAmount()).setScale(0, BigDecimal.ROUND_HALF_UP));
        }
        return tribute;
    }

    /**
     * Levels up to 10 give 0, 11–20 give 1, and anything higher gives 2; for example, 15 gives 1.
     * The player's level map must contain the type, because the Integer is unboxed.
     */
    public Integer calculateTributeOpinion(PopulationSegmentType type) {
        int opinion;
        int tributeLevel = PlayerCountry.getInstance().getTributesLevel().get(type);
        if (tributeLevel <= 10) {
            opinion = 0;
        } else if (tributeLevel <= 20) {
            opinion = 1;
        } else {
            opinion = 2;
        }
        KievanLog.log("Statistics TributeController calculateTributeOpinion(): "
                + type + ", opinion level: " + opinion);
        return opinion;
    }

    /**
     * The base is maxTribute × paying population / 50, then × the tribute level. For example, max
     * 0.5, 10000 payers and level 10 give 0.5 × 10000 / 50 = 100, then 1000 before the
     * multipliers.
     */
    public BigDecimal calculateTributePerDay(PopulationSegmentType type, int currentTributeLevel) {
        BigDecimal tribute;
        PopulationFactory populationFactory = new PopulationFactory();
        BigDecimal maxTribute = new BigDecimal(populationFactory.getMaxTribute(type).doubleValue());

        // maxTribute is held at scale 9 and the population is rounded to a whole number, so the
        // product has scale 9. divide with only a rounding mode keeps that scale.
        BigDecimal tributeMaxMinusAnnexed = maxTribute.setScale(9, BigDecimal.ROUND_HALF_UP)
                .multiply(getPayingSegmentAmount(type, PlayerCountry.getInstance().getSegmentByType(type)
                        .getCount()).setScale(0, BigDecimal.ROUND_HALF_UP))
                .divide(BigDecimal.valueOf(50), BigDecimal.ROUND_HALF_UP);

        tribute = tributeMaxMinusAnnexed.multiply(BigDecimal.valueOf(currentTributeLevel));

        tribute = tribute.multiply(OfficersController.getInstance().geTributeIncomeCoeff());

        tribute = tribute.multiply(BigDecimal.valueOf(IdeologyController.getInstance().getTributeCoef()));

        // Only the most advanced finished research applies, checked from mint downwards: ×1.3,
        // ×1.2 or ×1.1, never combined.
        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_MINT)) {
            tribute = tribute.multiply(new BigDecimal(1.3));
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION)) {
            tribute = tribute.multiply(new BigDecimal(1.2));
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_ONE_TREASURY)) {
            tribute = tribute.multiply(new BigDecimal(1.1));
        }

        tribute = tribute.multiply(ReligionController.getInstance().getTaxProfit());

        tribute = tribute.setScale(4, BigDecimal.ROUND_HALF_UP);

        // Results strictly between 0 and 1 keep four decimals (0.37 stays 0.3700) so small
        // segments are not rounded to nothing here. Everything else is rounded half-up to a whole
        // number, so 12.6 becomes 13.
        if (tribute.compareTo(BigDecimal.ONE) < 0 && tribute.compareTo(BigDecimal.ZERO) > 0) {
            return tribute;
        }
        return tribute.setScale(0, BigDecimal.ROUND_HALF_UP);
    }

}
