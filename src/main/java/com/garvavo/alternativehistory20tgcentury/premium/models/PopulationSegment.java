/*
 * Holds one population segment of a country: its type, head count as a BigDecimal, and current
 * tribute amount. The fields are filled through setters and saved by getUpdateString.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class PopulationSegment implements Savable {

    private PopulationSegmentType type;
    /**
     * Null until setCount is called, since no constructor sets it.
     */
    private BigDecimal count;
    private int currentTributeAmount;
    private int countryId;

    public BigDecimal getCount() {
        return count;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getCurrentTributeAmount() {
        return currentTributeAmount;
    }

    public PopulationSegmentType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Count is written in quotes through its string form, so the BigDecimal keeps its
        // precision. The row is matched by country id and the type's string form.
        return String.format(Locale.US,
                "UPDATE POPULATION_SEGMENT SET  COUNT = '%s', CURRENT_TRIBUTE_AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                count,
                currentTributeAmount,
                countryId,
                String.valueOf(type));
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCurrentTributeAmount(int currentTributeAmount) {
        this.currentTributeAmount = currentTributeAmount;
    }

    public void setType(PopulationSegmentType type) {
        this.type = type;
    }
}
