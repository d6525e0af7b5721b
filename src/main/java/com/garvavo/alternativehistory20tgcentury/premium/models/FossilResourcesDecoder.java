/*
 * Holds one country's stock of eight fossil resources as BigDecimal fields and gives both named
 * and type-keyed access to them. getAmountByType and setAmountByType map each producing building
 * type to its resource field, and FossilResources builds its add and subtract logic on that
 * mapping. The fields are protected so the subclass can copy and reset them directly.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;

import java.math.BigDecimal;

public class FossilResourcesDecoder {

    /**
     * Every amount starts as null until a setter or constructor fills it, so the type-keyed getter
     * returns null for a mapped type on a fresh object.
     */
    protected int countryId;
    protected BigDecimal iron;
    protected BigDecimal copper;
    protected BigDecimal plumbum;
    protected BigDecimal wood;
    protected BigDecimal stone;
    protected BigDecimal oil;
    protected BigDecimal aluminum;
    protected BigDecimal rubber;


    public FossilResourcesDecoder() {

    }
    /**
     * Copies the values from a FossilResources through its getters. This lets the data move
     * between the subclass and this plain holder in either direction.
     */
    public FossilResourcesDecoder(FossilResources resources) {
        countryId = resources.getCountryId();
        iron = resources.getIron();
        copper = resources.getCopper();
        plumbum = resources.getPlumbum();
        wood = resources.getWood();
        stone = resources.getStone();
        oil = resources.getOil();
        aluminum = resources.getAluminum();
        rubber = resources.getRubber();
    }

    public BigDecimal getAluminum() {
        return aluminum;
    }

    /**
     * The mapping goes by the building that produces each resource. SAWMILL returns wood and
     * QUARRY returns stone, and the mine types return the metal, oil or rubber of the same name.
     */
    public BigDecimal getAmountByType(FossilBuildingType type) {
        switch (type) {
            case IRON_MINE: {
                return iron;
            }
            case COPPER_MINE: {
                return copper;
            }
            case PLUMBUM_MINE: {
                return plumbum;
            }
            case SAWMILL: {
                return wood;
            }
            case QUARRY: {
                return stone;
            }
            case OIL_MINE: {
                return oil;
            }
            case ALUMINUM_MINE:{
                return aluminum;
            }
            case RUBBER_MINE: {
                return rubber;
            }
            // An unmapped building type returns BigDecimal.ZERO, so callers that add to it get a
            // valid number. The eight mapped types can still give null.
            default:
                return BigDecimal.ZERO;
        }
    }

    public BigDecimal getCopper() {
        return copper;
    }

    public int getCountryId() {
        return countryId;
    }

    public BigDecimal getIron() {
        return iron;
    }

    public BigDecimal getOil() {
        return oil;
    }

    public BigDecimal getPlumbum() {
        return plumbum;
    }

    public BigDecimal getRubber() {
        return rubber;
    }

    public BigDecimal getStone() {
        return stone;
    }

    public BigDecimal getWood() {
        return wood;
    }

    public void setAluminum(BigDecimal aluminum) {
        this.aluminum = aluminum;
    }

    /**
     * Uses the same type-to-field mapping as getAmountByType. A type outside the eight cases is
     * silently ignored, so a value set for it is lost and reads back as ZERO.
     */
    public void setAmountByType(FossilBuildingType type, BigDecimal amount) {
        switch (type) {
            case IRON_MINE:
                iron = amount;
                break;
            case COPPER_MINE:
                copper = amount;
                break;
            case PLUMBUM_MINE:
                plumbum = amount;
                break;
            case SAWMILL:
                wood = amount;
                break;
            case QUARRY:
                stone = amount;
                break;
            case OIL_MINE:
                oil = amount;
                break;
            case ALUMINUM_MINE:
                aluminum = amount;
                break;
            case RUBBER_MINE:
                rubber = amount;
                break;
        }
    }

    public void setCopper(BigDecimal copper) {
        this.copper = copper;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setIron(BigDecimal iron) {
        this.iron = iron;
    }

    public void setOil(BigDecimal oil) {
        this.oil = oil;
    }

    public void setPlumbum(BigDecimal plumbum) {
        this.plumbum = plumbum;
    }

    public void setRubber(BigDecimal rubber) {
        this.rubber = rubber;
    }

    public void setStone(BigDecimal stone) {
        this.stone = stone;
    }

    public void setWood(BigDecimal wood) {
        this.wood = wood;
    }
}
