/*
 * Holds one mercenary or insurrection operation against a target country, with its total and
 * remaining days, and exposes it as a Savable whose update statement persists only the
 * remaining-day count.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Mercenaries implements Savable {

    /**
     * Codes stored in type; setType accepts any int, so these two are the only codes defined here.
     */
    public static final int MERCENARIES = 0;
    public static final int INSURRECTION = 1;

    private int type;
    private int totalDays;
    private int daysLeft;
    private int mercenariesId;
    private int targetCountryId;

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getMercenariesId() {
        return mercenariesId;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getType() {
        return type;
    }

    /**
     * Writes just DAYS_LEFT for the row matching mercenariesId, so changes made through the
     * setters to type, totalDays or targetCountryId are not persisted by this statement.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE MERCENARIES SET DAYS_LEFT = %d WHERE MERCENARIES_ID = %d",
                daysLeft,
                mercenariesId
        );
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setMercenariesId(int mercenariesId) {
        this.mercenariesId = mercenariesId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setType(int type) {
        this.type = type;
    }
}
