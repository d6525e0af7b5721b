/*
 * Holds the rate-prompt settings and renders the UPDATE for the single SETTINGS row with ID 1.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Settings implements Savable {

    private int showRate;
    private String lastRateTime;

    public Settings() {}

    public Settings(int showRate, String lastRateTime) {
        this.showRate = showRate;
        this.lastRateTime = lastRateTime;
    }

    public String getLastRateTime() {
        return lastRateTime;
    }

    public int getShowRate() {
        return showRate;
    }

    /**
     * A null lastRateTime is formatted as the text null inside the quotes; showRate goes in as a
     * bare number.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE SETTINGS SET " +
                        " SHOW_RATE = %d, LAST_RATE_TIME = '%s' WHERE ID = %d",
                getShowRate(), getLastRateTime(), 1);
    }
}
