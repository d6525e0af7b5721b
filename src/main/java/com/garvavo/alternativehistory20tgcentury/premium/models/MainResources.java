/*
 * Tracks a country's treasury, income, population and rating, and reacts to changes: the budget
 * and rating setters fire achievement checks, UI update notifications and game events through
 * controller singletons. Net income starts from getTotalBudgetGrowth, which getBudgetGrowth then
 * reduces by the robber and pirate deductions decided by BanditsController. Whether a change
 * concerns the player is decided by comparing countryId with PlayerCountry, so countryId must be
 * set before the other setters for those reactions to happen. Persistence goes through
 * getUpdateString, or at once through MainResourcesRepository when addBudgetBonus is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigInteger;
import java.util.Locale;

public class MainResources implements Savable {

    private int countryId;
    private Double budget;
    private Double budgetGrowth;
    private Double budgetGoldMine;
    private BigInteger population;
    private double rating;
    /**
     * Added as-is into the total growth, so its sign decides whether it raises or lowers income.
     */
    private long budgetMinus;
    private long budgetBonus;

    public MainResources() {
        budget = 0D;
        budgetGrowth = 0D;
        budgetGoldMine = 0D;
        population = BigInteger.ZERO;
    }

    /**
     * Starts budgetGoldMine at zero until setBudgetGoldMine is called.
     */
    public MainResources(MainResourcesDecoder mainResourcesDecoder) {
        this.countryId = mainResourcesDecoder.getCountryId();
        this.budget = mainResourcesDecoder.getBudget();
        this.budgetGrowth = mainResourcesDecoder.getBudgetGrowth();
        this.budgetGoldMine = 0D;
        this.population = mainResourcesDecoder.getPopulation();
    }

    /**
     * Sums base growth, budgetMinus and gold mine income, plus a flat 3000 while the gold gems
     * subscription is active; for example 500 + (-200) + 100 gives 400, or 3400 with the
     * subscription.
     */
    private double getTotalBudgetGrowth() {
        return (budgetGrowth + budgetMinus + budgetGoldMine) + (InAppShopController.getInstance().isGoldGemsSubscriptionAndTime() ? 3000 : 0);
    }

    /**
     * Unlike the other setters this adds to the running total and saves the whole object
     * immediately through a new MainResourcesRepository.
     */
    public void addBudgetBonus(long budgetBonus) {
        this.budgetBonus += budgetBonus;
        MainResourcesRepository mainResourcesRepository = new MainResourcesRepository();
        mainResourcesRepository.update(this);
    }

    public Double getBudget() {
        return budget;
    }

    public long getBudgetBonus() {
        return budgetBonus;
    }

    public Double getBudgetGoldMine() {
        return budgetGoldMine;
    }

    /**
     * Continuing the 3400 example with both bandit groups active: 3400 - 340 - 27.2 = 3032.8.
     */
    public Double getBudgetGrowth() {
        return getTotalBudgetGrowth() - getRobbersBudgetMinus() - getPiratesBudgetMinus();
    }

    public long getBudgetMinus() {
        return budgetMinus;
    }

    public int getCountryId() {
        return countryId;
    }

    /**
     * Raw stored growth, without budgetMinus, gold mine, subscription or bandit deductions.
     */
    public Double getOnlyBudgetGrowth() {
        return budgetGrowth;
    }

    /**
     * Pirates take 0.8% of the absolute total growth while they have influence, otherwise 0; abs
     * keeps the deduction positive even when income is negative, so -1000 also gives 8.
     */
    public double getPiratesBudgetMinus() {
        double perc = 0;

        if (BanditsController.getInstance().isPiratesHaveInfluence()) {
            perc = 0.008;
        }

        return Math.abs(getTotalBudgetGrowth()) * perc;
    }

    public BigInteger getPopulation() {
        return population;
    }

    public double getRating() {
        return rating;
    }

    /**
     * Same rule as the pirates at 10%: a total of 3400 gives 340.
     */
    public double getRobbersBudgetMinus() {
        double perc = 0;

        if (BanditsController.getInstance().isRobbersHaveInfluence()) {
            perc = 0.1;
        }

        return Math.abs(getTotalBudgetGrowth()) * perc;
    }

    /**
     * Locale.US keeps the decimal separator a dot for %f, which prints six decimals; population is
     * written quoted as text.
     */
    public String getUpdateString() {
        return String.format(
            Locale.US,
            "UPDATE MAIN_RESOURCES SET  BUDGET = %f, BUDGET_GROWTH = %f, BUDGET_GOLD_MINE = %f, BUDGET_MINUS = %d, BUDGET_BONUS = %d, POPULATION = '%s', RATING = %f WHERE COUNTRY_ID = %d",
                budget,
                budgetGrowth,
                budgetGoldMine,
                budgetMinus,
                budgetBonus,
                population,
                rating,
                countryId
        );
    }

    /**
     * Narrower statement that writes only budget and population for the row of countryId.
     */
    public String getUpdateStringForCountry() {
        return String.format(
            Locale.US,
            "UPDATE MAIN_RESOURCES SET  BUDGET = %f, POPULATION = '%s' WHERE COUNTRY_ID = %d",
            budget,
            population,
            countryId
        );
    }

    public void setBudget(Double newBudget) {
        setBudget(newBudget, true);
    }

    /**
     * The achievement check sees the unclamped newBudget and runs only for the player's country
     * when the budget rises; the stored budget is then floored at 0, so -50 becomes 0.0. Passing
     * isUpdate false skips the UI notification.
     */
    public void setBudget(Double newBudget, boolean isUpdate) {
        if (countryId == PlayerCountry.getInstance().getId()
                && AchievementController.getController() != null
                && newBudget > budget) {
            AchievementController.getController().checkAchievementsGoldAmount(newBudget);
        }

        if (newBudget < 0) {
            budget = 0.0;
        } else {
            budget = newBudget;
        }
        if (isUpdate && (countryId == PlayerCountry.getInstance().getId())) {
            UpdatesListener.baseBudgetUpdated();
        }
    }

    public void setBudgetBonus(long budgetBonus) {
        this.budgetBonus = budgetBonus;
    }

    /**
     * Re-runs the income achievement check against the new total, except while a restart is in
     * progress.
     */
    public void setBudgetGoldMine(Double budgetGoldMine) {
        this.budgetGoldMine = budgetGoldMine;

        if (AchievementController.getController() != null
                && !GameEngineController.isRestartInProcess()) {
            AchievementController.getController().checkAchievementsGoldIncome(getTotalBudgetGrowth());
        }
    }

    /**
     * Same achievement rule as setBudgetGoldMine, applied after the base growth changes.
     */
    public void setBudgetGrowth(Double budgetGrowth) {
        this.budgetGrowth = budgetGrowth;

        if (AchievementController.getController() != null
                && !GameEngineController.isRestartInProcess()) {
            AchievementController.getController().checkAchievementsGoldIncome(getTotalBudgetGrowth());
        }
    }

    public void setBudgetMinus(long budgetMinus) {
        this.budgetMinus = budgetMinus;
        if (countryId == PlayerCountry.getInstance().getId()) {
            UpdatesListener.baseBudgetUpdated();
        }
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setPopulation(BigInteger population) {
        this.population = population;
    }

    /**
     * The low-rating event fires only for the player when the stored rating was above 10 and the
     * new value is below 10, so it triggers on a downward crossing and not at exactly 10. The
     * value is then clamped to 0..100: 150 stores 100 and -3 stores 0. Game over tests the
     * unclamped argument below 1 and also needs no restart in progress and the pause button as the
     * checked calendar button.
     */
    public void setRating(double rating) {
        if (countryId == PlayerCountry.getInstance().getId() &&
                rating < 10 && this.rating > 10) {
            GameEngineController.onEvent(
                EventType.BASE_INFO,
                new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.game_over_dialog_message_rating)
                    .get()
            );
        }
        if (rating >= 0 && rating <= 100) {
            this.rating = rating;
        } else if (rating > 100) {
            this.rating = 100;
        } else if (rating <= 0) {
            this.rating = 0;
        }
        if (!GameEngineController.isRestartInProcess() &&
                !GameEngineController.getInstance().isCloudRestartInProcess() &&
                countryId == PlayerCountry.getInstance().id &&
                rating < 1 &&
                CalendarController.getInstance().getCheckedButton() == R.id.pauseButton) {
            GameEngineController.getInstance().gameOverByRating();
        }
    }

    /**
     * A win adds randomBetween(1, 10) / 10, so 7 gives +0.7; a loss subtracts randomBetween(5, 20)
     * / 10, so 12 gives -1.2; both go through setRating, so clamping and the game-over checks
     * apply.
     */
    public void setRatingAfterWar(boolean isWin) {
        double rate;
        if (isWin) {
            rate = RandomHelper.randomBetween(1, 10) / 10.;
        } else {
            rate = -(RandomHelper.randomBetween(5, 20) / 10.);
        }
        setRating(getRating() + rate);
    }
}
