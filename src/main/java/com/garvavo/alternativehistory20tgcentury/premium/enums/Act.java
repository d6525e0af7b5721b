/*
 * Lists the actions or states a unit can have.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Act {
    MOVE,
    ATTACK,
    MOVE_AND_ATTACK,
    WAIT,
    DEAD,
    LIVE,
    TEST;
}
