/*
 * Lists the four popup kinds as plain constants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum PopupType {
	DRAFT, DRAFT_MERCENARIES, ARMY_BUILD, MINISTRY;
}
