/*
 * Keeps the count of one building type owned by one country and lets game code add to it while
 * reporting progress to the missions controller. It also renders the count as an SQL UPDATE on the
 * COUNTRY_BUILDING row keyed by country id and type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class FossilBuilding implements Savable {

    private long amount;
    private int countryId;
    private FossilBuildingType type;

    /**
     * Leaves type null, so addBuildings needs an instance built with the other constructor,
     * because it calls type.toString().
     */
    public FossilBuilding() {}

    public FossilBuilding(int countryId, FossilBuildingType type, long amount) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
    }

    /**
     * Adds to amount first, then reports the same number as BUILD progress; a POWER_PLANT addition
     * also runs a PRODUCE completion check with 1, whatever count was added.
     */
    public void addBuildings(long buildings) {
        this.amount += buildings;
        MissionsController.getInstance().updateMission(MissionType.BUILD, type.toString(), buildings);
        if (this.type.equals(FossilBuildingType.POWER_PLANT)) {
            MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE, type.toString(), 1);
        }
    }

    public long getAmount() {
        return amount;
    }

    public int getCountryId() {
        return countryId;
    }

    public FossilBuildingType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // type goes in quoted as its toString text.
        return String.format(Locale.US,
                "UPDATE COUNTRY_BUILDING SET  AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

}
