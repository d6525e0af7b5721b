/*
 * Names population segments. fromString returns null for an unknown name, while a null name throws
 * NullPointerException.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum PopulationSegmentType {

	WARRIORS, MERCHANTS, ARTISANS, PEASANTS, SPIES, SABOTEURS;
	
	public static PopulationSegmentType fromString(String name) {
		try {
			return PopulationSegmentType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
	
}
