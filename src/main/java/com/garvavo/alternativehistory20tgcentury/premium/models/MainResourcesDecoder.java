/*
 * Carries the four core values of a MainResources, and MainResources has a constructor that
 * rebuilds from it. Copying from MainResources takes getBudgetGrowth, the net figure after gold
 * mine, subscription and bandit deductions, not the raw stored growth.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigInteger;

public class MainResourcesDecoder {

    private int countryId;
    private Double budget;
    private Double budgetGrowth;
    private BigInteger population;

    public MainResourcesDecoder() {
    }

    public MainResourcesDecoder(MainResources mainResources) {
        this.countryId = mainResources.getCountryId();
        this.budget = mainResources.getBudget();
        this.budgetGrowth = mainResources.getBudgetGrowth();
        this.population = mainResources.getPopulation();
    }

    public Double getBudget() {
        return budget;
    }

    public Double getBudgetGrowth() {
        return budgetGrowth;
    }

    public int getCountryId() {
        return countryId;
    }

    public BigInteger getPopulation() {
        return population;
    }
}
