/*
 * A queue entry for army units of one type in progress for a country. It mirrors
 * ArmyBuildingQueueItem but holds an ArmyUnitType.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;

import java.math.BigInteger;
import java.util.Locale;

public class ArmyUnitQueueItem extends QueueItem {

    private ArmyUnitType type;

    public ArmyUnitQueueItem() {}

    /**
     * The amount and remaining days are kept as the decimal strings of the BigIntegers, so values
     * of any size are preserved.
     */
    public ArmyUnitQueueItem(ArmyUnitType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public ArmyUnitType getType() {
        return type;
    }

    /**
     * TYPE 'ARMY_UNIT' sets these rows apart from the building queue rows, and INNER_TYPE holds
     * the unit type.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE QUEUE_ITEM SET " +
                " AMOUNT = '%s'," +
                " DAYS_LEFT = '%s' " +
                " WHERE TYPE = 'ARMY_UNIT' " +
                " AND COUNTRY_ID = %d " +
                " AND INNER_TYPE = '%s'",
                amount, daysLeft, countryId, type);
    }

    public void setType(ArmyUnitType type) {
        this.type = type;
    }
}
