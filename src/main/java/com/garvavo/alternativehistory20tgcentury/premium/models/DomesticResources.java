/*
 * Mutable stock of a country's twelve domestic resources, built on the fields and per-type
 * accessors of DomesticResourcesDecoder. addAmountByType adds to one type and reports each nonzero
 * addition to the missions controller as production. addResources applies that to all twelve types
 * of another instance, dropResources zeroes every amount without reporting, and getUpdateString
 * writes the twelve amounts to DOMESTIC_RESOURCES for the country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class DomesticResources extends DomesticResourcesDecoder implements Savable {

    public DomesticResources() {
        super();
    }

    /**
     * Copies references to the BigDecimal amounts. BigDecimal is immutable and every change here
     * assigns a new value, so the copy and the source do not affect each other afterwards.
     */
    public DomesticResources(DomesticResources domesticResources) {
        this.countryId = domesticResources.countryId;
        this.salt = domesticResources.salt;
        this.clothes = domesticResources.clothes;
        this.hats = domesticResources.hats;
        this.fur = domesticResources.fur;
        this.bread = domesticResources.bread;
        this.meat = domesticResources.meat;
        this.wheat = domesticResources.wheat;
        this.horses = domesticResources.horses;
        this.cows = domesticResources.cows;
        this.incense = domesticResources.incense;
        this.sheeps = domesticResources.sheeps;
        this.flour = domesticResources.flour;
    }

    /**
     * Same copy as above, but through the getters, so it also accepts a plain decoder.
     */
    public DomesticResources(DomesticResourcesDecoder domesticResources) {
        this.countryId = domesticResources.getCountryId();
        this.salt = domesticResources.getSalt();
        this.clothes = domesticResources.getClothes();
        this.hats = domesticResources.getHats();
        this.fur = domesticResources.getFur();
        this.bread = domesticResources.getBread();
        this.meat = domesticResources.getMeat();
        this.wheat = domesticResources.getWheat();
        this.horses = domesticResources.getHorses();
        this.cows = domesticResources.getCows();
        this.incense = domesticResources.getIncense();
        this.sheeps = domesticResources.getSheeps();
        this.flour = domesticResources.getFlour();
    }

    public void addAmountByType(DomesticBuildingType type, BigDecimal value) {
        // Uses compareTo rather than equals, so zero at any scale, such as 0.00, also skips the
        // update and the mission report.
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        setAmountByType(type, getAmountByType(type).add(value));
        // The mission gets only the added value, cut to a long by dropping the fraction: adding
        // 2.7 bread reports 2, and a negative value is reported as negative.
        MissionsController.getInstance().updateMission(MissionType.PRODUCE, type.toString(), value.longValue());
    }

    /**
     * Types whose incoming amount is zero are skipped by addAmountByType, so they send no mission
     * report.
     */
    public void addResources(DomesticResources newResources) {
        addAmountByType(DomesticBuildingType.SALT, newResources.getSalt());
        addAmountByType(DomesticBuildingType.CLOTHES, newResources.getClothes());
        addAmountByType(DomesticBuildingType.HATS, newResources.getHats());
        addAmountByType(DomesticBuildingType.FUR, newResources.getFur());
        addAmountByType(DomesticBuildingType.BREAD, newResources.getBread());
        addAmountByType(DomesticBuildingType.MEAT, newResources.getMeat());
        addAmountByType(DomesticBuildingType.WHEAT, newResources.getWheat());
        addAmountByType(DomesticBuildingType.HORSES, newResources.getHorses());
        addAmountByType(DomesticBuildingType.COWS, newResources.getCows());
        addAmountByType(DomesticBuildingType.INCENSE, newResources.getIncense());
        addAmountByType(DomesticBuildingType.SHEEP, newResources.getSheeps());
        addAmountByType(DomesticBuildingType.FLOUR, newResources.getFlour());
    }

    /**
     * Sets the amounts directly, so nothing is reported to missions.
     */
    public void dropResources() {
        setSalt(BigDecimal.ZERO);
        setClothes(BigDecimal.ZERO);
        setHats(BigDecimal.ZERO);
        setFur(BigDecimal.ZERO);
        setBread(BigDecimal.ZERO);
        setMeat(BigDecimal.ZERO);
        setWheat(BigDecimal.ZERO);
        setHorses(BigDecimal.ZERO);
        setCows(BigDecimal.ZERO);
        setIncense(BigDecimal.ZERO);
        setSheeps(BigDecimal.ZERO);
        setFlour(BigDecimal.ZERO);
    }

    @Override
    public String getUpdateString() {
        // Each BigDecimal goes in quoted, in its toString form; countryId selects the row.
        return String.format(
                Locale.US,
                "UPDATE DOMESTIC_RESOURCES SET " +
                        " SALT = '%s', CLOTHES = '%s', HATS = '%s', FUR = '%s', BREAD = '%s', " +
                        "MEAT = '%s', WHEAT = '%s', HORSES = '%s', COWS = '%s', INCENSE = '%s', SHEEPS = '%s'," +
                        " FLOUR = '%s'" +
                        " WHERE COUNTRY_ID = %d",
                salt, clothes, hats, fur, bread, meat, wheat, horses, cows, incense, sheeps, flour, countryId);
    }
}
