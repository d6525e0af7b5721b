/*
 * Lowers the player's rating once per game day by an amount built from the total tribute of all
 * population segments. The amount is then adjusted by finished research, domestic resources,
 * culture spending and bandit influence. PlayerCountry's warnedRating value works as a latch: a
 * warning message is posted when a daily fall starts, and the latch resets once the daily change
 * is no longer a fall. The singleton is created on first use, and reset drops it so the next
 * getInstance builds a new one.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningRatingMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;

import java.math.BigDecimal;
import java.util.Date;

public class RatingController implements GameControllerObserver {

    private static RatingController ourInstance;

    public static RatingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new RatingController();
        }
        return ourInstance;
    }

    /**
     * Converts total tribute to rating points at 0.001 per unit using exact decimal math. For
     * example, 2500 gives 2.5, and negative tribute gives a negative fall.
     */
    private double ratingFall(int taxes) {
        BigDecimal gdpMultiplier = new BigDecimal("0.001");
        BigDecimal bigDecimalTaxes = new BigDecimal(taxes);

        BigDecimal result = gdpMultiplier.multiply(bigDecimalTaxes);

        return result.doubleValue();
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        int tThird = 0;
        for (int i = playerCountry.getPopulationSegments().size() - 1; i >= 0; i--) {
            tThird += playerCountry.getPopulationSegments().get(i).getCurrentTributeAmount();
        }
        double ratingFall = ratingFall(tThird);

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FIVE_TOLL_TOLERANCE)) {
            ratingFall *= 0.9;
        }

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_GOOD_RULER)) {
            ratingFall -= 0.01;
        }

        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FIVE_TAKING_BEAST)) {
            ratingFall -= 0.01;
        }

        ratingFall += GameEngineController.getInstance().getDomesticResourcesController().ratingFall();
        // The d suffix forces floating-point division, so 14500 gold gives 0.5 rather than being
        // truncated.
        double supportCultureFall = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.CULTURE) / 29000d;
        ratingFall -= supportCultureFall;
        if (BanditsController.getInstance().isPiratesHaveInfluence()) {
            ratingFall += 0.008;
        }
        if (BanditsController.getInstance().isRobbersHaveInfluence()) {
            ratingFall += 0.005;
        }

        // The new rating is not clamped here, so repeated falls can take it below any bound.
        double rating = playerCountry.getMainResources().getRating() - ratingFall;

        playerCountry.getMainResources().setRating(rating);

        // The warning fires only on the day the change turns into a fall, not on every falling
        // day.
        if ((ratingFall > 0) && playerCountry.getWarnedRating() == 0) {
            playerCountry.setWarnedRating(1);

            Message message = new WarningRatingMessage();
            message.category = MessageCategory.COMMON;
            message.type = MessageType.WARNING_RATING;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = PlayerCountry.getInstance().getId();
            message.countryName = PlayerCountry.getInstance().getName();
            message.decision = DecisionType.NONE;

            GameEngineController.getInstance().getMessagesController().addMessage(message);
        } else if (ratingFall <= 0 && playerCountry.getWarnedRating() == 1) {
            playerCountry.setWarnedRating(0);
        }
    }

    /**
     * Drops only the static reference; the next getInstance call builds a new controller.
     */
    public void reset() {
        ourInstance = null;
    }
}
