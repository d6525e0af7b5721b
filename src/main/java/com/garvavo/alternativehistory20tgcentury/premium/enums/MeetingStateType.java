/*
 * Three meeting states, PENDING, ACTIVE and HISTORY, with no string lookup.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MeetingStateType {
    PENDING,
    ACTIVE,
    HISTORY;
}
