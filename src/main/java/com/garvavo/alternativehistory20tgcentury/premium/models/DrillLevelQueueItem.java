/*
 * Queue entry for one army unit type in a country, filed under the queue type DRILL_LEVEL. It
 * keeps the amount and days left as decimal strings and writes them to the matching QUEUE_ITEM
 * rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;

import java.math.BigInteger;
import java.util.Locale;

public class DrillLevelQueueItem extends QueueItem {

    private ArmyUnitType type;

    public DrillLevelQueueItem() {
    }

    public DrillLevelQueueItem(ArmyUnitType type,
                               BigInteger amount,
                               BigInteger daysLeft,
                               int countryId) {
        this.type = type;
        // BigInteger values become their full decimal text, so large counts keep every digit.
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public ArmyUnitType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // The statement updates every row that matches the DRILL_LEVEL literal, the country and
        // the unit type name.
        return String.format(
                Locale.US,
                "UPDATE QUEUE_ITEM SET " +
                        " AMOUNT = '%s', DAYS_LEFT = '%s' " +
                        " WHERE TYPE = 'DRILL_LEVEL' " +
                        " AND COUNTRY_ID = %d " +
                        " AND INNER_TYPE = '%s'",
                amount, daysLeft,
                countryId, type);
    }

    public void setType(ArmyUnitType type) {
        this.type = type;
    }
}
