/*
 * Represents a queued military building order for one country, extending QueueItem with a
 * MilitaryBuildingType and an update statement that writes the amount and remaining days back.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.math.BigInteger;
import java.util.Locale;

public class MilitaryQueueItem extends QueueItem {

    private MilitaryBuildingType type;

    public MilitaryQueueItem() {

    }

    /**
     * Stores amount and daysLeft as their decimal string forms in the inherited fields; for
     * example, BigInteger 150 becomes "150".
     */
    public MilitaryQueueItem(MilitaryBuildingType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public MilitaryBuildingType getType() {
        return type;
    }

    /**
     * Rows are matched by country and building type with TYPE fixed to MILITARY, and amount and
     * days are written as quoted strings.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE QUEUE_ITEM " +
                        "SET  AMOUNT = '%s', DAYS_LEFT = '%s'  " +
                        "WHERE " +
                        "TYPE = 'MILITARY'  " +
                        "AND COUNTRY_ID = %d  " +
                        "AND INNER_TYPE = '%s'",
                amount,
                daysLeft,
                countryId,
                type
        );
    }

    public void setType(MilitaryBuildingType type) {
        this.type = type;
    }
}
