/*
 * Tracks a country's stock of six kinds of military equipment, together with a production status
 * for each kind, and renders both as one update statement keyed by country id. The amounts live in
 * the inherited decoder fields. addAmountByType and addResources grow them and report each nonzero
 * gain to the PRODUCE mission in MissionsController. The status fields are changed through
 * startProduction, stopProduce and the setters, and read back through isProduce and
 * isNotEnoughResourceToProduce, which test for the codes 1 and 2.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class MilitaryResources extends MilitaryResourcesDecoder implements Savable {
    /**
     * 0 - stopped 1 - activated  2-no resources
     */
    private int produceStatusShields;
    /**
     * The remaining status fields use the same codes as produceStatusShields.
     */
    private int produceStatusHelmets;
    private int produceStatusShips;
    private int produceStatusBows;
    private int produceStatusSpears;
    private int produceStatusSwords;

    public MilitaryResources() {

    }

    /**
     * Copies the country id and the six amounts from a decoder; every produce status stays at 0,
     * the stopped code.
     */
    public MilitaryResources(MilitaryResourcesDecoder decoder) {
        this.countryId = decoder.getCountryId();
        this.shields = decoder.getShields();
        this.helmets = decoder.getHelmets();
        this.ships = decoder.getShips();
        this.bows = decoder.getBows();
        this.spears = decoder.getSpears();
        this.swords = decoder.getSwords();
    }

    /**
     * The zero test uses compareTo, so 0.00 also returns early and neither the stock nor mission
     * progress changes. Otherwise the amount is added to the current value and the mission
     * advances by the amount truncated to a long; for example, adding 2.7 bows raises the stock by
     * 2.7 but reports 2.
     */
    public void addAmountByType(MilitaryBuildingType type, BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        this.setAmountByType(type, getAmountByType(type).add(amount));

        MissionsController.getInstance().updateMission(MissionType.PRODUCE, type.toString(), amount.longValue());
    }

    /**
     * Adds each of temp's six amounts through addAmountByType, so every nonzero kind updates the
     * stock and the mission separately; temp itself is not changed.
     */
    public void addResources(MilitaryResources temp) {
        addAmountByType(MilitaryBuildingType.SHIELD, temp.getShields());
        addAmountByType(MilitaryBuildingType.HELMET, temp.getHelmets());
        addAmountByType(MilitaryBuildingType.SHIP, temp.getShips());
        addAmountByType(MilitaryBuildingType.BOW, temp.getBows());
        addAmountByType(MilitaryBuildingType.SPEAR, temp.getSpears());
        addAmountByType(MilitaryBuildingType.SWORD, temp.getSwords());
    }

    /**
     * Zeroes all six amounts but leaves every produce status as it was.
     */
    public void dropResources() {
        shields = BigDecimal.ZERO;
        helmets = BigDecimal.ZERO;
        ships = BigDecimal.ZERO;
        bows = BigDecimal.ZERO;
        spears = BigDecimal.ZERO;
        swords = BigDecimal.ZERO;
    }

    public int getProduceStatusBows() {
        return produceStatusBows;
    }

    public int getProduceStatusHelmets() {
        return produceStatusHelmets;
    }

    public int getProduceStatusShields() {
        return produceStatusShields;
    }

    public int getProduceStatusShips() {
        return produceStatusShips;
    }

    public int getProduceStatusSpears() {
        return produceStatusSpears;
    }

    public int getProduceStatusSwords() {
        return produceStatusSwords;
    }

    /**
     * Amounts are written as quoted strings from BigDecimal's toString and statuses as plain
     * integers, in the order shields, helmets, ships, bows, spears, swords to match the
     * placeholders.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE MILITARY_RESOURCES " +
                        "SET  SHIELDS = '%s', IS_PRODUCE_SHIELDS = %d, " +
                        "HELMETS = '%s', IS_PRODUCE_HELMETS = %d, " +
                        "SHIPS = '%s',  IS_PRODUCE_SHIPS = %d,  " +
                        "BOWS = '%s', IS_PRODUCE_BOWS = %d,  " +
                        "SPEARS = '%s',  IS_PRODUCE_SPEARS = %d,  " +
                        "SWORDS = '%s',  IS_PRODUCE_SWORDS = %d  " +
                        "WHERE COUNTRY_ID = %d",
                shields, produceStatusShields,
                helmets, produceStatusHelmets,
                ships, produceStatusShips,
                bows, produceStatusBows,
                spears, produceStatusSpears,
                swords, produceStatusSwords,
                countryId
        );
    }

    /**
     * True only when the status for the given kind is 2, the no-resources code; a type outside the
     * six cases falls through to false.
     */
    public boolean isNotEnoughResourceToProduce(MilitaryBuildingType type) {
        switch (type) {
            case SHIELD:
                return produceStatusShields == 2;
            case HELMET:
                return produceStatusHelmets == 2;
            case SWORD:
                return produceStatusSwords == 2;
            case SPEAR:
                return produceStatusSpears == 2;
            case BOW:
                return produceStatusBows == 2;
            case SHIP:
                return produceStatusShips == 2;
        }
        return false;
    }

    /**
     * True only when the status for the given kind is 1, the activated code.
     */
    public boolean isProduce(MilitaryBuildingType type) {
        switch (type) {
            case SHIELD:
                return produceStatusShields == 1;
            case HELMET:
                return produceStatusHelmets == 1;
            case SWORD:
                return produceStatusSwords == 1;
            case SPEAR:
                return produceStatusSpears == 1;
            case BOW:
                return produceStatusBows == 1;
            case SHIP:
                return produceStatusShips == 1;
        }
        return false;
    }

    public void setProduceStatusBows(int produceStatusBows) {
        this.produceStatusBows = produceStatusBows;
    }

    public void setProduceStatusHelmets(int produceStatusHelmets) {
        this.produceStatusHelmets = produceStatusHelmets;
    }

    public void setProduceStatusShields(int produceStatusShields) {
        this.produceStatusShields = produceStatusShields;
    }

    public void setProduceStatusShips(int produceStatusShips) {
        this.produceStatusShips = produceStatusShips;
    }

    public void setProduceStatusSpears(int produceStatusSpears) {
        this.produceStatusSpears = produceStatusSpears;
    }

    public void setProduceStatusSwords(int produceStatusSwords) {
        this.produceStatusSwords = produceStatusSwords;
    }

    /**
     * Sets the matching status to 1; a type outside the six cases leaves every status unchanged.
     */
    public void startProduction(MilitaryBuildingType type) {
        switch (type) {
            case SHIELD:
                produceStatusShields = 1;
                break;
            case HELMET:
                produceStatusHelmets = 1;
                break;
            case SWORD:
                produceStatusSwords = 1;
                break;
            case SPEAR:
                produceStatusSpears = 1;
                break;
            case BOW:
                produceStatusBows = 1;
                break;
            case SHIP:
                produceStatusShips = 1;
                break;
        }
    }

    /**
     * Writes status as given without checking it against 0, 1 or 2; for example, passing 2 makes
     * isNotEnoughResourceToProduce true and isProduce false for that type.
     */
    public void stopProduce(MilitaryBuildingType type, int status) {
        switch (type) {
            case SHIELD:
                produceStatusShields = status;
                break;
            case HELMET:
                produceStatusHelmets = status;
                break;
            case SWORD:
                produceStatusSwords = status;
                break;
            case SPEAR:
                produceStatusSpears = status;
                break;
            case BOW:
                produceStatusBows = status;
                break;
            case SHIP:
                produceStatusShips = status;
                break;
        }
    }
}
