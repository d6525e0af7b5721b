/*
 * Four plain effect constants, one of them NONE, with no behaviour.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Effect {
    SPY,
    POWER,
    ATTACK,
    NONE
}
