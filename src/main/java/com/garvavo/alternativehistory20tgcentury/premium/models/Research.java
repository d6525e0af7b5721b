/*
 * Holds research levels for three industries and renders them as one UPDATE of RESEARCH;
 * getLevelForType lets callers pick a level by IndustryType.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Research implements Savable {

	private int foodLevel;
	private int fossilLevel;
	private int militaryLevel;

	public int getFoodLevel() {
		return foodLevel;
	}

	public int getFossilLevel() {
		return fossilLevel;
	}

	/**
	 * A type outside FOSSIL, FOOD and MILITARY falls through to 0, and a null type throws
	 * NullPointerException at the switch.
	 */
	public int getLevelForType(IndustryType type) {
		switch (type) {
			case FOSSIL:
				return fossilLevel;
			case FOOD:
				return foodLevel;
			case MILITARY:
				return militaryLevel;
		}
		return 0;
	}

	public int getMilitaryLevel() {
		return militaryLevel;
	}

	/**
	 * The statement has no WHERE clause, so it sets all three columns on every RESEARCH row.
	 */
	@Override
	public String getUpdateString() {
		return String.format(Locale.US, "UPDATE RESEARCH SET " +
						" FOOD = %d, FOSSIL = %d, MILITARY = %d",
				getFoodLevel(), getFossilLevel(), getMilitaryLevel());
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setFossilLevel(int fossilLevel) {
		this.fossilLevel = fossilLevel;
	}

	public void setMilitaryLevel(int militaryLevel) {
		this.militaryLevel = militaryLevel;
	}
}
