/*
 * Lists the kinds of item that can wait in a queue, as plain constants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum QueueItemType {

	ARMY_BUILDING, ARMY_UNIT, COUNTRY_MILITARY, DOMESTIC_BUILDING, 
	DRILL_LEVEL, FOSSIL_BUILDING, MILITARY, RESEARCH, MINISTRY_PRODUCTION, 
	
}
