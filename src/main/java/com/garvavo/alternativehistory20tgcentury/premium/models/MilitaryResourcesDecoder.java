/*
 * Holds a country id and six equipment amounts, each starting at zero, and maps
 * MilitaryBuildingType values onto those fields for reading and writing. MilitaryResources extends
 * it with production statuses. Each of the two classes has a constructor that copies the country
 * id and amounts from the other.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.math.BigDecimal;

public class MilitaryResourcesDecoder {
    protected int countryId;

    /**
     * The zero defaults mean getAmountByType on a new instance returns ZERO rather than null, so
     * addAmountByType can add to it directly.
     */
    protected BigDecimal shields = BigDecimal.ZERO;
    protected BigDecimal helmets = BigDecimal.ZERO;
    protected BigDecimal ships = BigDecimal.ZERO;
    protected BigDecimal bows = BigDecimal.ZERO;
    protected BigDecimal spears = BigDecimal.ZERO;
    protected BigDecimal swords = BigDecimal.ZERO;

    public MilitaryResourcesDecoder() {
    }

    /**
     * Shares the amount references with realResources. BigDecimal is immutable, so a later change
     * to either object replaces a field rather than altering the other's values. Production
     * statuses are not carried over.
     */
    public MilitaryResourcesDecoder(MilitaryResources realResources) {
        this.countryId = realResources.getCountryId();
        this.shields = realResources.getShields();
        this.helmets = realResources.getHelmets();
        this.ships = realResources.getShips();
        this.bows = realResources.getBows();
        this.spears = realResources.getSpears();
        this.swords = realResources.getSwords();
    }

    /**
     * Selects the field matching type; the trailing return is reached only for a value outside the
     * six cases.
     */
    public BigDecimal getAmountByType(MilitaryBuildingType type) {
        switch (type) {
            case SHIELD:    return getShields();
            case HELMET:    return getHelmets();
            case SWORD:     return getSwords();
            case SPEAR:     return getSpears();
            case SHIP:      return getShips();
            case BOW:       return getBows();
        }
        return getShields();
    }

    public BigDecimal getBows() {
        return bows;
    }

    public int getCountryId() {
        return countryId;
    }

    public BigDecimal getHelmets() {
        return helmets;
    }

    public BigDecimal getShields() {
        return shields;
    }

    public BigDecimal getShips() {
        return ships;
    }

    public BigDecimal getSpears() {
        return spears;
    }

    public BigDecimal getSwords() {
        return swords;
    }

    /**
     * Replaces the matching amount with value; a type outside the six cases changes nothing.
     */
    public void setAmountByType(MilitaryBuildingType type, BigDecimal value) {
        switch (type) {
            case SHIELD:    setShields(value);  break;
            case HELMET:    setHelmets(value);  break;
            case SWORD:     setSwords(value);   break;
            case SPEAR:     setSpears(value);   break;
            case SHIP:      setShips(value);    break;
            case BOW:       setBows(value);     break;
        }
    }

    public void setBows(BigDecimal bows) {
        this.bows = bows;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setHelmets(BigDecimal helmets) {
        this.helmets = helmets;
    }

    public void setShields(BigDecimal shields) {
        this.shields = shields;
    }

    public void setShips(BigDecimal ships) {
        this.ships = ships;
    }

    public void setSpears(BigDecimal spears) {
        this.spears = spears;
    }

    public void setSwords(BigDecimal swords) {
        this.swords = swords;
    }
}
