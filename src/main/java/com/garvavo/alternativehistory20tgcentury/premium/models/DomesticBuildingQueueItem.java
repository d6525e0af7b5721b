/*
 * Queue entry for building one domestic building type in a country. It stores the amount and days
 * left as decimal strings and writes them back to QUEUE_ITEM rows of type DOMESTIC_BUILDING.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;

import java.math.BigInteger;
import java.util.Locale;

public class DomesticBuildingQueueItem extends QueueItem {

    private DomesticBuildingType type;

    public DomesticBuildingQueueItem() {
    }

    public DomesticBuildingQueueItem(DomesticBuildingType type,
                                     BigInteger amount,
                                     BigInteger daysLeft, int countryId) {
        this.type = type;
        // String.valueOf keeps every BigInteger digit, so 12345678901234567890 stays exact; a null
        // argument becomes the text null.
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public DomesticBuildingType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // The statement updates every row that matches the literal queue type, the country and the
        // building type name.
        return String.format(
                Locale.US,
                "UPDATE QUEUE_ITEM SET " +
                        " AMOUNT = '%s', DAYS_LEFT = '%s' " +
                        " WHERE TYPE = 'DOMESTIC_BUILDING' " +
                        " AND COUNTRY_ID = %d " +
                        " AND INNER_TYPE = '%s'",
                amount, daysLeft,
                countryId, type);
    }

    public void setType(DomesticBuildingType type) {
        this.type = type;
    }
}
