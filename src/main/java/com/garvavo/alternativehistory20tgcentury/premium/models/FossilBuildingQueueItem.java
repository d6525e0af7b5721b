/*
 * Holds one queued fossil-building entry for a country and turns it into an SQL UPDATE for its
 * QUEUE_ITEM row. The amount and days-left values arrive as BigInteger and are kept in the
 * inherited fields as decimal strings.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;

import java.math.BigInteger;
import java.util.Locale;

public class FossilBuildingQueueItem extends QueueItem {

    private FossilBuildingType type;

    public FossilBuildingQueueItem() {
    }

    public FossilBuildingQueueItem(FossilBuildingType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        // String.valueOf on a null BigInteger stores the text "null" rather than failing.
        this.amount = String.valueOf(amount);
        this.daysLeft = String.valueOf(daysLeft);
        this.countryId = countryId;
    }

    @Override
    public FossilBuildingType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // The row is matched by the fixed outer type FOSSIL_BUILDING, the country id and the
        // enum's string form. For example, IRON_MINE in country 3 targets INNER_TYPE 'IRON_MINE'
        // with COUNTRY_ID 3.
        return String.format(Locale.US,"UPDATE QUEUE_ITEM SET  AMOUNT = '%s', DAYS_LEFT = '%s' " +
                 " WHERE TYPE = 'FOSSIL_BUILDING' " +
                " AND COUNTRY_ID = %d " +
                " AND INNER_TYPE = '%s'", amount, daysLeft, countryId, type);
    }

    @Override
    public void setDaysLeft(BigInteger daysLeft) {
        this.daysLeft = String.valueOf(daysLeft);
    }

    public void setType(FossilBuildingType type) {
        this.type = type;
    }
}
