/*
 * Names religions and parses them from text. fromString returns null instead of throwing when the
 * name matches no constant.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ReligionType {

	PROTESTANTISM, CATHOLICS, ORTHODOXY, JUDAISM, ISLAM, HINDUISM,
	BUDDHISM, SCIENTIFIC_ATHEISM, DAOISM, CONFUCIANISM, SHINTOISM;

	public static ReligionType fromString(String name) {
		try {
			return ReligionType.valueOf(name);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}
}
