/*
 * Declares two restart kinds, UNKNOWN and FIX_ARTISANS, with no string lookup of its own.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum LastRestartType {

    UNKNOWN,
    FIX_ARTISANS;
}
