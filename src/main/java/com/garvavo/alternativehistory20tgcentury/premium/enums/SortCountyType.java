/*
 * Sort keys name, power, relation and votes, each in an UP and a DOWN direction.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum SortCountyType {
    NAME_UP,
    NAME_DOWN,
    POWER_UP,
    POWER_DOWN,
    RELATION_UP,
    RELATION_DOWN,
    VOTES_UP,
    VOTES_DOWN
}
