/*
 * Names parley dialog states, which fromString parses from text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ParleyDialogType {

	ALREADY, NEGOTIATIONS_DENIED, AUDIENCE_DENIED, CLEAR_DIALOG, 
	BE_WAR, HAVE_AGREED, WE_DEMAND, WE_OFFER, OTHER_DEMAND, OTHER_OFFER;
	
	/**
	 * An unknown name gives null, but a null name still throws NullPointerException from valueOf.
	 */
	public static ParleyDialogType fromString(String name) {
		try {
			return ParleyDialogType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
	
}
