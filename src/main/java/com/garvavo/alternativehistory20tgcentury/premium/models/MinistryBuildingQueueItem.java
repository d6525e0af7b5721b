/*
 * Queue entry for a ministry building being produced for a country. It keeps the amount and days
 * left as decimal strings taken from BigIntegers and produces the SQL that saves them.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;

import java.math.BigInteger;
import java.util.Locale;

public class MinistryBuildingQueueItem extends QueueItem {

    private Enum type;

    public MinistryBuildingQueueItem() {
    }

    public MinistryBuildingQueueItem(Enum type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public Enum getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // The row is matched by the fixed outer type MINISTRY_PRODUCTION, the country id, and the
        // ministry type's string form as INNER_TYPE; amount and days left are written as quoted
        // strings.
        return String.format(Locale.US,
                "UPDATE QUEUE_ITEM SET  AMOUNT = '%s', DAYS_LEFT = '%s'  WHERE TYPE = 'MINISTRY_PRODUCTION'  AND COUNTRY_ID = %d  AND INNER_TYPE = '%s'",
                amount,
                daysLeft,
                countryId,
                type);
    }

    @Override
    public void setType(Enum type) {
        this.type = type;
    }

    public void setType(String typeStr) {
        type = MinistriesType.buildFromString(typeStr);
    }
}
