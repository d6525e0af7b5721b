/*
 * Tracks a colonization expedition: hired mercenaries, target colony, current stage and a day
 * countdown. getTotalDaysLeft estimates the days remaining by adding the phases after the current
 * one, reading the exploration time from ColoniesController and the distance from ColonyConstants.
 * getUpdateString writes the state to the row keyed by colonizationId.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ColonizationStage;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Colonization implements Savable {

    private long mercenariesQuantity;
    private int colonizationId;
    private int daysLeft;
    private int totalDays;

    private ColonizationStage stage;
    private int targetColonyId;

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    /**
     * Has no lower bound, so daysLeft can go below zero.
     */
    public void decDays() {
        this.daysLeft--;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    /**
     * Adds the phases still ahead of the current stage. When ON_WAY with 3 days left and an
     * exploration time of 5, the result is 8. In EXPLORATION it is just daysLeft. Any other stage
     * also adds the distance from the player's country to the target colony. The stage must be
     * non-null, since switching on null throws.
     */
    public int getTotalDaysLeft() {
        int days = 0;
        switch (stage) {
            case ON_WAY:
                days = daysLeft + ColoniesController.getInstance().getColonyById(targetColonyId).getExplorationTime();
                break;
            case EXPLORATION:
                days = daysLeft;
                break;
            default:
                days = daysLeft +
                        ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), targetColonyId) +
                        ColoniesController.getInstance().getColonyById(targetColonyId).getExplorationTime();
        }

        return days;
    }

    public long getMercenariesQuantity() {
        return mercenariesQuantity;
    }

    public void setMercenariesQuantity(long mercenariesQuantity) {
        this.mercenariesQuantity = mercenariesQuantity;
    }

    public int getColonizationId() {
        return colonizationId;
    }

    public void setColonizationId(int colonizationId) {
        this.colonizationId = colonizationId;
    }

    public ColonizationStage getStage() {
        return stage;
    }

    public void setStage(ColonizationStage stage) {
        this.stage = stage;
    }

    public int getTargetColonyId() {
        return targetColonyId;
    }

    public void setTargetColonyId(int targetColonyId) {
        this.targetColonyId = targetColonyId;
    }

    @Override
    public String getUpdateString() {
        // The stage is stored as its toString inside quotes, and Locale.US fixes how the numbers
        // are formatted. A null stage makes this throw.
        return String.format(Locale.US, "UPDATE COLONIZATION SET " +
                        " MERCENARIES_QUANTITY = %d," +
                        " DAYS_LEFT = %d," +
                        " TOTAL_DAYS = %d," +
                        " STAGE = '%s'," +
                        " TARGET_COLONY_ID = %d" +
                        " WHERE COLONIZATION_ID = %d",
                mercenariesQuantity,
                daysLeft,
                totalDays,
                stage.toString(),
                targetColonyId,
                colonizationId);
    }

}
