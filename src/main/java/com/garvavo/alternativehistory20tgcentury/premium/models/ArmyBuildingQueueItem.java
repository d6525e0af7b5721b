/*
 * A queue entry for army buildings of one type in progress for a country. Its amount and remaining
 * days are inherited from QueueItem as text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;

import java.math.BigInteger;
import java.util.Locale;

public class ArmyBuildingQueueItem extends QueueItem {

    private ArmyBuildType type;

    public ArmyBuildingQueueItem() {}

    /**
     * The BigInteger values are stored as their decimal strings, so amounts beyond the long range
     * survive. The update writes them as quoted text.
     */
    public ArmyBuildingQueueItem(ArmyBuildType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public ArmyBuildType getType() {
        return type;
    }

    /**
     * TYPE 'ARMY_BUILDING' sets these rows apart from other queue rows, and the building type goes
     * into INNER_TYPE.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE QUEUE_ITEM SET " +
                " AMOUNT = '%s'," +
                " DAYS_LEFT = '%s' " +
                " WHERE TYPE = 'ARMY_BUILDING' " +
                " AND COUNTRY_ID = %d " +
                " AND INNER_TYPE = '%s'",
                amount, daysLeft, countryId, type);
    }

    public void setType(ArmyBuildType type) {
        this.type = type;
    }
}
