/*
 * Lists country parameters, from population and area to capital and ideology.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum CountryParametersType {
    POPULATION,
    SQUARE,
    MILITARY_POTENTIAL,
    VOTES,
    INCOME,
    RELIGION,
    CAPITAL,
    IDEOLOGY;
}
