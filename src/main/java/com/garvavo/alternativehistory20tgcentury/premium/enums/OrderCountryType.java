/*
 * Lists the seven order kinds, from ATTACK_COUNTRY to IDEOLOGY, as plain constants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum OrderCountryType {

	ATTACK_COUNTRY, ESPIONAGE, SABOTAGE, DIPLOMACY, FREE_COUNTRY, RELIGION, IDEOLOGY;
	
}
