/*
 * Lists six officer kinds as plain constants with no data or behaviour.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum OfficerType {

	NAVY_OFFICER, MILITARY_OFFICER, GENERAL_OFFICER, TRIBUTE_OFFICER, TRADE_OFFICER, BUILDING_OFFICER;

}
