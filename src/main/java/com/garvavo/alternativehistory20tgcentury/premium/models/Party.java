/*
 * Holds a party type and its remaining days, and builds the SQL that saves the days for that type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Party implements Savable {

    private PartyType type;
    private int daysleft;

    public Party() {
    }

    public Party(PartyType type, int daysleft) {
        this.type = type;
        this.daysleft = daysleft;
    }

    public int getDaysleft() {
        return daysleft;
    }

    public PartyType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Matches rows only by the party type's string form; the days value is written as given,
        // including zero or negative values.
        return String.format(Locale.US, "UPDATE PARTY SET  DAYS_LEFT = %d WHERE TYPE = '%s'",
                getDaysleft(),
                getType());
    }

    public void setDaysleft(int daysleft) {
        this.daysleft = daysleft;
    }

    public void setType(PartyType type) {
        this.type = type;
    }
}
