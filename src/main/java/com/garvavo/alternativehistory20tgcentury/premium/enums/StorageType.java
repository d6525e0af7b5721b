/*
 * Storage categories, three named like building groups plus gold, with lenient parsing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum StorageType {
    FOSSIL, DOMESTIC, MILITARY, GOLD;

    public static StorageType fromString(String storageType) {
        try {
            return StorageType.valueOf(storageType);
        } catch (IllegalArgumentException e) {
            // An unknown name gives null instead of an exception; a null argument still makes
            // valueOf throw NullPointerException.
            return null;
        }
    }

}
