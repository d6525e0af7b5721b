/*
 * Names the two vertical directions, up and down, with no behaviour.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Direction {

    UP,
    DOWN

}
