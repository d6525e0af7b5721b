/*
 * Holds a queued amount and its remaining days for one country as text, and builds the UPDATE that
 * writes both back to QUEUE_ITEM, matching the row by country id and by the type's string form.
 * Setters turn BigInteger into text and getters parse it back on every call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

public class QueueItem implements Savable {

	protected String amount;
	protected String daysLeft;
	protected int countryId;
	protected Enum type;

	public BigInteger getAmount() {
		// The text may carry a fraction, and ROUND_DOWN truncates toward zero, so "12.9" gives 12.
		return new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toBigInteger();
	}

	public int getCountryId() {
		return countryId;
	}

	public BigInteger getDaysLeft() {
		return new BigInteger(daysLeft);
	}

	public Enum getType() {
		return type;
	}

	@Override
	public String getUpdateString() {
		return String.format(Locale.US, "UPDATE QUEUE_ITEM SET " +
				" AMOUNT = '%s', DAYS_LEFT = '%s' " +
				" WHERE COUNTRY_ID = %d AND TYPE = '%s'",
				amount, daysLeft, countryId, String.valueOf(type));
	}

	public void setAmount(BigInteger amount) {
		this.amount = String.valueOf(amount);
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setDaysLeft(BigInteger daysLeft) {
		this.daysLeft = String.valueOf(daysLeft);
	}

	public void setType(Enum type) {
		this.type = type;
	}
}
