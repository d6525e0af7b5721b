/*
 * Carries a country's current religion and the days until it changes, and renders the UPDATE for
 * its RELIGION row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Religion implements Savable {

	private int countryId;
	private ReligionType currentReligion;
	private int daysToReligionChange;
	/**
	 * When true, getUpdateString matches row id countryId + 300, so country 12 as a colony updates
	 * COUNTRY_ID 312, while getCountryId still returns 12.
	 */
	private boolean isColony;

	public int getCountryId() {
		return countryId;
	}

	public ReligionType getCurrentReligion() {
		return currentReligion;
	}

	public int getDaysToReligionChange() {
		return daysToReligionChange;
	}

	/**
	 * Locale.US keeps %d in ASCII digits; the religion is written quoted, using its enum toString,
	 * and the days as a bare number.
	 */
	@Override
	public String getUpdateString() {
		// colonies are stored with their id shifted by 300
		return String.format(Locale.US, "UPDATE RELIGION SET" +
				" CURRENT_RELIGION = '%s', CHANGE_DAYS_LEFT = %d" +
				" WHERE COUNTRY_ID = %d",
				currentReligion, daysToReligionChange,
				countryId + (isColony ? 300 : 0));
	}

	public boolean isColony() {
		return isColony;
	}

	public void setColony(boolean colony) {
		isColony = colony;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setCurrentReligion(ReligionType currentReligion) {
		this.currentReligion = currentReligion;
	}

	public void setDaysToReligionChange(int daysToReligionChange) {
		this.daysToReligionChange = daysToReligionChange;
	}
}
