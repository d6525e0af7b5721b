/*
 * Selects which player name is being changed: the country's or its capital's.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ChangePlayerCountryNameType {
    COUNTRY_NAME,
    CAPITAL_NAME
}
