/*
 * Two division kinds, spy and saboteur, as plain constants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum DivisionType {
    SPY,
    SABOTEUR
}
