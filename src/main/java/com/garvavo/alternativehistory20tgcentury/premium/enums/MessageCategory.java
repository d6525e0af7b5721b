/*
 * Three message categories, with a null-returning lookup by constant name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MessageCategory {
    COMMON,
    ACTION,
    MILITARY;

    public static MessageCategory fromString(String typeName) {
        try {
            return MessageCategory.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            // An unknown name such as "Military" ends here as null, because only the upper-case
            // "MILITARY" matches.
            return null;
        }
    }
}
