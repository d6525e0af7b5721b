/*
 * Holds production and consumption figures for three building families, domestic, fossil and
 * military, each as a map from building type to a BigDecimal amount. Every map comes from a setter
 * and is handed back by its getter unchanged.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.math.BigDecimal;
import java.util.HashMap;

public class StatisticsProduction {

    /**
     * No map is created here, so each getter returns null until its setter runs, unlike the food
     * getters of StatisticsPopulation, which fall back to an empty map.
     */
    private HashMap<DomesticBuildingType, BigDecimal> domesticResourcesProduction;
    private HashMap<DomesticBuildingType, BigDecimal> domesticResourcesConsumption;

    /**
     * The fossil and military pairs follow the same rules: production and consumption are separate
     * maps, and nothing keeps their key sets aligned.
     */
    private HashMap<FossilBuildingType, BigDecimal> fossilResourcesProduction;
    private HashMap<FossilBuildingType, BigDecimal> fossilResourcesConsumption;

    private HashMap<MilitaryBuildingType, BigDecimal> militaryResourcesProduction;
    private HashMap<MilitaryBuildingType, BigDecimal> militaryResourcesConsumption;

    /**
     * Returns the stored map itself, so a caller that edits it changes this object's data.
     */
    public HashMap<DomesticBuildingType, BigDecimal> getDomesticResourcesConsumption() {
        return domesticResourcesConsumption;
    }

    public HashMap<DomesticBuildingType, BigDecimal> getDomesticResourcesProduction() {
        return domesticResourcesProduction;
    }

    public HashMap<FossilBuildingType, BigDecimal> getFossilResourcesConsumption() {
        return fossilResourcesConsumption;
    }

    public HashMap<FossilBuildingType, BigDecimal> getFossilResourcesProduction() {
        return fossilResourcesProduction;
    }

    public HashMap<MilitaryBuildingType, BigDecimal> getMilitaryResourcesConsumption() {
        return militaryResourcesConsumption;
    }

    public HashMap<MilitaryBuildingType, BigDecimal> getMilitaryResourcesProduction() {
        return militaryResourcesProduction;
    }

    /**
     * Each setter keeps the reference it is given; a map the caller changes later changes here
     * too, and passing null sets the figures back to null.
     */
    public void setDomesticResourcesConsumption(HashMap<DomesticBuildingType, BigDecimal> domesticResourcesConsumption) {
        this.domesticResourcesConsumption = domesticResourcesConsumption;
    }

    public void setDomesticResourcesProduction(HashMap<DomesticBuildingType, BigDecimal> domesticResourcesProduction) {
        this.domesticResourcesProduction = domesticResourcesProduction;
    }

    public void setFossilResourcesConsumption(HashMap<FossilBuildingType, BigDecimal> fossilResourcesConsumption) {
        this.fossilResourcesConsumption = fossilResourcesConsumption;
    }

    public void setFossilResourcesProduction(HashMap<FossilBuildingType, BigDecimal> fossilResourcesProduction) {
        this.fossilResourcesProduction = fossilResourcesProduction;
    }

    public void setMilitaryResourcesConsumption(HashMap<MilitaryBuildingType, BigDecimal> militaryResourcesConsumption) {
        this.militaryResourcesConsumption = militaryResourcesConsumption;
    }

    public void setMilitaryResourcesProduction(HashMap<MilitaryBuildingType, BigDecimal> militaryResourcesProduction) {
        this.militaryResourcesProduction = militaryResourcesProduction;
    }
}
