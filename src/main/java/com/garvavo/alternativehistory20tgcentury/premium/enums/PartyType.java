/*
 * Names the five party kinds; fromString gives null for unknown text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum PartyType {

	THEATER, TOURNAMENT, FEAST, CARNIVAL, FAIR;

	public static PartyType fromString(String name) {
		try {
			return PartyType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
}
