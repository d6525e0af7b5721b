/*
 * Tracks how many buildings of one domestic type a country owns. It raises that count and reports
 * each increase to the missions controller, and it writes the count back to COUNTRY_BUILDING for
 * the country and type pair.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class DomesticBuilding implements Savable {
    private long amount;
    private int countryId;
    private DomesticBuildingType type;

    public DomesticBuilding() {
    }

    public DomesticBuilding(int countryId, DomesticBuildingType type, long amount) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
    }

    /**
     * The mission update gets the added amount, not the new total, so adding 3 to 10 reports 3
     * under the BUILD mission for this type's name.
     */
    public void addBuildings(long amount) {
        this.amount += amount;

        MissionsController.getInstance().updateMission(MissionType.BUILD, type.toString(), amount);
    }

    public long getAmount() {
        return amount;
    }

    public int getCountryId() {
        return countryId;
    }

    public DomesticBuildingType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {

        // Locale.US keeps the numbers as plain digits; the row is matched by both country and
        // type.
        return String.format(Locale.US,
                "UPDATE COUNTRY_BUILDING SET " +
                        " AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'" ,
                amount, countryId, type);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setType(DomesticBuildingType type) {
        this.type = type;
    }
}
