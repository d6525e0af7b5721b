/*
 * Three map kinds, EUROPE, WINTER and DESERT, with no string lookup.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MapType {
    EUROPE,
    WINTER,
    DESERT;
}
