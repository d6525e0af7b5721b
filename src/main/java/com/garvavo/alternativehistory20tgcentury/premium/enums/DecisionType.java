/*
 * Holds a decision outcome. fromString returns null for an unknown name, but a null key still
 * throws NullPointerException from valueOf.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum DecisionType {
    NONE,
    AGREED,
    DISAGREED;

    public static DecisionType fromString(String key) {
        try {
            return DecisionType.valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
