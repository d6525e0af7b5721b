/*
 * Counts the army buildings of one type that one country owns and writes that count back to the
 * COUNTRY_BUILDING row keyed by country and type. Adding buildings also reports progress to the
 * missions controller.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class ArmyBuilding implements Savable {

    private int countryId;
    private long amount;
    private ArmyBuildType type;

    public ArmyBuilding() {}

    public ArmyBuilding(int countryId, ArmyBuildType type, long amount) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
    }

    /**
     * Besides raising the amount, this reports the added count for this building type to the BUILD
     * mission. A negative count lowers the amount and is reported as given.
     */
    public void addBuildings(long buildingsCount) {
        amount += buildingsCount;
        MissionsController.getInstance().updateMission(MissionType.BUILD, type.toString(), buildingsCount);
    }

    public long getAmount() {
        return amount;
    }

    public int getCountryId() {
        return countryId;
    }

    /**
     * Each building allows 100 people, so 7 buildings give 700. The scale of 0 only fixes the form
     * of an already whole result.
     */
    public BigDecimal getMaxPeopleForBuild() {
        return new BigDecimal(amount).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP);
    }

    public ArmyBuildType getType() {
        return type;
    }

    /**
     * Only AMOUNT is updated; the country id and type select the row.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE COUNTRY_BUILDING SET " +
                " AMOUNT = %d" +
                " WHERE COUNTRY_ID = %d" +
                " AND TYPE = '%s'",
                amount, countryId, type);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setType(ArmyBuildType type) {
        this.type = type;
    }
}
