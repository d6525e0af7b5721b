/*
 * Lists desertion dialog kinds, from upkeep to mass desertion.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum DesertionDialogType {
    MAINTENANCE,
    DESERTION,
    MASSIVE_DESERTION;
}
