/*
 * Tracks one officer type and its rank, which starts at 0 when built from a type, and produces the
 * SQL that saves the rank.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Officer implements Savable {

    private OfficerType officerType;
    private int officerRank;

    public Officer() { }

    public Officer(OfficerType officerType) {
        this.officerType = officerType;
        this.officerRank = 0;
    }

    public int getOfficerRank() {
        return officerRank;
    }

    public OfficerType getOfficerType() {
        return officerType;
    }

    @Override
    public String getUpdateString() {
        // The row is picked only by the officer type's string form, with no country key, so every
        // row of that type gets the same rank.
        return String.format(Locale.US, "UPDATE OFFICERS SET  OFFICER_RANK = %d WHERE OFFICER_TYPE = '%s'",
                getOfficerRank(),
                getOfficerType());
    }

    public void setOfficerRank(int officerRank) {
        this.officerRank = officerRank;
    }

    public void setOfficerType(OfficerType officerType) {
        this.officerType = officerType;
    }
}
