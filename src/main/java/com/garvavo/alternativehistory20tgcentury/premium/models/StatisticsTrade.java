/*
 * Holds buy and sell price tables for three categories of goods, each a map from a building-type
 * enum to a BigDecimal price. Every map starts null and is filled only through its setter; the
 * class builds no map of its own.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.math.BigDecimal;
import java.util.HashMap;

public class StatisticsTrade {

    /**
     * Buy and sell tables are separate maps, so a type present in one need not be present in the
     * other, and looking it up in the other returns null.
     */
    private HashMap<DomesticBuildingType, BigDecimal> domesticGoodsBuyPrices;

    private HashMap<DomesticBuildingType, BigDecimal> domesticGoodsSellPrices;

    private HashMap<FossilBuildingType, BigDecimal> fossilGoodsBuyPrices;

    private HashMap<FossilBuildingType, BigDecimal> fossilGoodsSellPrices;

    private HashMap<MilitaryBuildingType, BigDecimal> militaryGoodsBuyPrices;

    private HashMap<MilitaryBuildingType, BigDecimal> militaryGoodsSellPrices;

    /**
     * Leaves all six maps null, so a getter called before its setter returns null rather than an
     * empty map.
     */
    public StatisticsTrade() {
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by everyone else
     * holding this object.
     */
    public HashMap<DomesticBuildingType, BigDecimal> getDomesticGoodsBuyPrices() {
        return domesticGoodsBuyPrices;
    }

    public HashMap<DomesticBuildingType, BigDecimal> getDomesticGoodsSellPrices() {
        return domesticGoodsSellPrices;
    }

    public HashMap<FossilBuildingType, BigDecimal> getFossilGoodsBuyPrices() {
        return fossilGoodsBuyPrices;
    }

    public HashMap<FossilBuildingType, BigDecimal> getFossilGoodsSellPrices() {
        return fossilGoodsSellPrices;
    }

    public HashMap<MilitaryBuildingType, BigDecimal> getMilitaryGoodsBuyPrices() {
        return militaryGoodsBuyPrices;
    }

    public HashMap<MilitaryBuildingType, BigDecimal> getMilitaryGoodsSellPrices() {
        return militaryGoodsSellPrices;
    }

    /**
     * Stores the given reference without copying, so later edits to the caller's map change these
     * prices too. Passing null puts the table back into the unset state.
     */
    public void setDomesticGoodsBuyPrices(HashMap<DomesticBuildingType, BigDecimal> domesticGoodsBuyPrices) {
        this.domesticGoodsBuyPrices = domesticGoodsBuyPrices;
    }

    public void setDomesticGoodsSellPrices(HashMap<DomesticBuildingType, BigDecimal> domesticGoodsSellPrices) {
        this.domesticGoodsSellPrices = domesticGoodsSellPrices;
    }

    public void setFossilGoodsBuyPrices(HashMap<FossilBuildingType, BigDecimal> fossilGoodsBuyPrices) {
        this.fossilGoodsBuyPrices = fossilGoodsBuyPrices;
    }

    public void setFossilGoodsSellPrices(HashMap<FossilBuildingType, BigDecimal> fossilGoodsSellPrices) {
        this.fossilGoodsSellPrices = fossilGoodsSellPrices;
    }

    public void setMilitaryGoodsBuyPrices(HashMap<MilitaryBuildingType, BigDecimal> militaryGoodsBuyPrices) {
        this.militaryGoodsBuyPrices = militaryGoodsBuyPrices;
    }

    public void setMilitaryGoodsSellPrices(HashMap<MilitaryBuildingType, BigDecimal> militaryGoodsSellPrices) {
        this.militaryGoodsSellPrices = militaryGoodsSellPrices;
    }
}
