/*
 * Holds a country's current and previous ideology and the days left until a change. It renders
 * them as an SQL UPDATE on the IDEOLOGY row for that country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Ideology implements Savable {

    private int countryId;
    private IdeologyType currentIdeology;
    private IdeologyType prevIdeology;
    /**
     * Persisted under the column CHANGE_DAYS_LEFT, not under a name matching the field.
     */
    private int daysToIdeologyChange;

    public int getCountryId() {
        return countryId;
    }

    public IdeologyType getCurrentIdeology() {
        return currentIdeology;
    }

    public int getDaysToIdeologyChange() {
        return daysToIdeologyChange;
    }

    public IdeologyType getPrevIdeology() {
        return prevIdeology;
    }

    @Override
    public String getUpdateString() {
        // The ideologies are written through the enum's string form in quotes. A null ideology
        // becomes the text 'null', because %s formats null that way.
        return String.format(Locale.US, "UPDATE IDEOLOGY SET " +
                " CURRENT_IDEOLOGY = '%s', PREV_IDEOLOGY = '%s', " +
                " CHANGE_DAYS_LEFT = %d" +
                " WHERE COUNTRY_ID = %d", getCurrentIdeology(), getPrevIdeology(), getDaysToIdeologyChange(), countryId);
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCurrentIdeology(IdeologyType currentIdeology) {
        this.currentIdeology = currentIdeology;
    }

    public void setDaysToIdeologyChange(int daysToIdeologyChange) {
        this.daysToIdeologyChange = daysToIdeologyChange;
    }

    public void setPrevIdeology(IdeologyType prevIdeology) {
        this.prevIdeology = prevIdeology;
    }
}
