/*
 * Names the chance states of a war parley and parses them, returning null for an unknown name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ParleyWarType {

	NOTHING, HAVE_CHANCE, SUCCESS, FAIL;
	
	public static ParleyWarType fromString(String name) {
		try {
			return ParleyWarType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
}
