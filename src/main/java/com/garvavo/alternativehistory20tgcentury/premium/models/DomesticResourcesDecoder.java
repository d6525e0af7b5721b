/*
 * Plain holder of a country's twelve domestic resource amounts, with getters and setters plus a
 * pair of switch-based accessors that map a DomesticBuildingType to the matching field. Every
 * amount starts at BigDecimal.ZERO, so a fresh instance reads as an empty stock rather than as
 * nulls. DomesticResources extends this class and builds its additive and persistence logic on
 * getAmountByType and setAmountByType, and each class has a constructor that copies the other.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;

import java.math.BigDecimal;

public class DomesticResourcesDecoder {

    /**
     * Protected so that the DomesticResources copy constructor can read and assign these fields
     * directly.
     */
    protected BigDecimal salt = BigDecimal.ZERO;
    protected BigDecimal clothes = BigDecimal.ZERO;
    protected BigDecimal hats = BigDecimal.ZERO;
    protected BigDecimal fur = BigDecimal.ZERO;
    protected BigDecimal bread = BigDecimal.ZERO;
    protected BigDecimal meat = BigDecimal.ZERO;
    protected BigDecimal wheat = BigDecimal.ZERO;
    protected BigDecimal horses = BigDecimal.ZERO;
    protected BigDecimal cows = BigDecimal.ZERO;
    protected BigDecimal incense = BigDecimal.ZERO;
    protected BigDecimal sheeps = BigDecimal.ZERO;
    protected BigDecimal flour = BigDecimal.ZERO;
    /**
     * Stays 0 until set; the update statement in DomesticResources uses it to pick the row.
     */
    protected int countryId;

    public DomesticResourcesDecoder() {
    }

    /**
     * Copies the country id and every amount from a DomesticResources through its getters. The
     * BigDecimal values are shared, which is enough because they are immutable.
     */
    public DomesticResourcesDecoder(DomesticResources domesticResources) {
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

    /**
     * Reading and writing a type go through the same twelve cases, so a read after
     * setAmountByType(SALT, x) returns x. A null type throws NullPointerException when the switch
     * evaluates it.
     */
    public BigDecimal getAmountByType(DomesticBuildingType type) {
        switch (type) {
            case SALT:
                return salt;
            case CLOTHES:
                return clothes;
            case HATS:
                return hats;
            case FUR:
                return fur;
            case BREAD:
                return bread;
            case MEAT:
                return meat;
            case WHEAT:
                return wheat;
            case HORSES:
                return horses;
            case COWS:
                return cows;
            case INCENSE:
                return incense;
            // The SHEEP constant maps to the field named sheeps.
            case SHEEP:
                return sheeps;
            case FLOUR:
                return flour;
            default:
                // Any type without a case reads as zero instead of failing.
                return BigDecimal.ZERO;
        }
    }

    public BigDecimal getBread() {
        return bread;
    }

    public BigDecimal getClothes() {
        return clothes;
    }

    public int getCountryId() {
        return countryId;
    }

    public BigDecimal getCows() {
        return cows;
    }

    public BigDecimal getFlour() {
        return flour;
    }

    public BigDecimal getFur() {
        return fur;
    }

    public BigDecimal getHats() {
        return hats;
    }

    public BigDecimal getHorses() {
        return horses;
    }

    public BigDecimal getIncense() {
        return incense;
    }

    public BigDecimal getMeat() {
        return meat;
    }

    public BigDecimal getSalt() {
        return salt;
    }

    public BigDecimal getSheeps() {
        return sheeps;
    }

    public BigDecimal getWheat() {
        return wheat;
    }

    /**
     * There is no default branch, so a type without a case changes no field. The COWS and INCENSE
     * cases come in a different order from getAmountByType but map to the same fields.
     */
    public void setAmountByType(DomesticBuildingType type, BigDecimal amount) {
        switch (type) {
            case SALT:
                salt = amount;
                break;
            case CLOTHES:
                clothes = amount;
                break;
            case HATS:
                hats = amount;
                break;
            case FUR:
                fur = amount;
                break;
            case BREAD:
                bread = amount;
                break;
            case MEAT:
                meat = amount;
                break;
            case WHEAT:
                wheat = amount;
                break;
            case HORSES:
                horses = amount;
                break;
            case INCENSE:
                incense = amount;
                break;
            case COWS:
                cows = amount;
                break;
            case SHEEP:
                sheeps = amount;
                break;
            case FLOUR:
                flour = amount;
                break;
        }
    }

    /**
     * The setters store the value as given, with no check. DomesticResources calls add on these
     * values, so they are expected to be non-null.
     */
    public void setBread(BigDecimal bread) {
        this.bread = bread;
    }

    public void setClothes(BigDecimal clothes) {
        this.clothes = clothes;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCows(BigDecimal cows) {
        this.cows = cows;
    }

    public void setFlour(BigDecimal flour) {
        this.flour = flour;
    }

    public void setFur(BigDecimal fur) {
        this.fur = fur;
    }

    public void setHats(BigDecimal hats) {
        this.hats = hats;
    }

    public void setHorses(BigDecimal horses) {
        this.horses = horses;
    }

    public void setIncense(BigDecimal incense) {
        this.incense = incense;
    }

    public void setMeat(BigDecimal meat) {
        this.meat = meat;
    }

    public void setSalt(BigDecimal salt) {
        this.salt = salt;
    }

    public void setSheeps(BigDecimal sheeps) {
        this.sheeps = sheeps;
    }

    public void setWheat(BigDecimal wheat) {
        this.wheat = wheat;
    }

}
