/*
 * Two version markers, One and Two, declared in that order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Version {
    One, Two
}
