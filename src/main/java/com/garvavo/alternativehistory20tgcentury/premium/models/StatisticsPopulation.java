/*
 * Carries per-building food amounts and deficits and per-segment tribute opinion as maps that are
 * set from outside.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;

import java.math.BigDecimal;
import java.util.HashMap;

public class StatisticsPopulation {

    private HashMap<DomesticBuildingType, BigDecimal> foodAmount;
    private HashMap<DomesticBuildingType, BigDecimal> foodDeficit;
    private HashMap<PopulationSegmentType, Integer> tributeOpinion;

    public HashMap<DomesticBuildingType, BigDecimal> getFoodAmount() {
        // When unset, returns a new empty map on each call, so entries put into it are not kept;
        // set a map first to collect values.
        if (foodAmount == null) {
            return new HashMap<>();
        }
        return foodAmount;
    }

    public HashMap<DomesticBuildingType, BigDecimal> getFoodDeficit() {
        if (foodDeficit == null) {
            return new HashMap<>();
        }

        return foodDeficit;
    }

    /**
     * Unlike the food getters, this returns null until setTributeOpinion is called.
     */
    public HashMap<PopulationSegmentType, Integer> getTributeOpinion() {
        return tributeOpinion;
    }

    /**
     * Stores the caller's map itself, so later changes to that map are seen here.
     */
    public void setFoodAmount(HashMap<DomesticBuildingType, BigDecimal> foodAmount) {
        this.foodAmount = foodAmount;
    }

    public void setFoodDeficit(HashMap<DomesticBuildingType, BigDecimal> foodDeficit) {
        this.foodDeficit = foodDeficit;
    }

    public void setTributeOpinion(HashMap<PopulationSegmentType, Integer> tributeOpinion) {
        this.tributeOpinion = tributeOpinion;
    }
}
