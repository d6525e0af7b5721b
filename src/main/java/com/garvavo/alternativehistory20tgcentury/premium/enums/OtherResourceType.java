/*
 * Names extra resource kinds and parses them from strings.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum OtherResourceType {

	GOLD, GOLD_PER_DAY, POPULATION, EXPERIENCE;

	/**
	 * Returns null instead of throwing for an unknown name.
	 */
	public static OtherResourceType fromString(String name) {
		try {
			return OtherResourceType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
}
