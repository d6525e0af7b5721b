/*
 * Specializes the queue item for research: it keys the item by an IndustryType and writes its
 * UPDATE with TYPE fixed to 'RESEARCH' and the industry in INNER_TYPE.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;

import java.math.BigInteger;
import java.util.Locale;

public class ResearchQueueItem extends QueueItem {

	/**
	 * The industry that getType returns and that fills INNER_TYPE; setType(IndustryType) writes
	 * it.
	 */
	private IndustryType type;
    
    public ResearchQueueItem() {}

	/**
	 * Stores amount and days as text, the same way the parent's setters do.
	 */
	public ResearchQueueItem(IndustryType type, BigInteger amount, BigInteger daysLeft, int countryId) {
		this.type = type;
		this.amount = String.valueOf(amount);
		this.daysLeft = String.valueOf(daysLeft);
		this.countryId = countryId;
	}

	@Override
	public IndustryType getType() {
		return type;
	}
    
    @Override
	public String getUpdateString() {
		return String.format(Locale.US, "UPDATE QUEUE_ITEM SET " +
						" AMOUNT = '%s', DAYS_LEFT = '%s' " +
						" WHERE TYPE = 'RESEARCH'  AND COUNTRY_ID = %d " +
						" AND INNER_TYPE = '%s'",
				amount, daysLeft, countryId, String.valueOf(type));
	}

	public void setType(IndustryType type) {
		this.type = type;
	}
}
