/*
 * Sorts military actions into three flagpole kinds by the action's position in MilitaryActionType.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum FlagpoleType {
    MILITARY,
    NOT_MILITARY,
    RETURN;

    public static FlagpoleType getFlagpoleTypeByActionType(MilitaryActionType type) {
        // Grouped by the ordinal of the military action type
        switch (type.ordinal()) {
            case 2:
            case 3:
            case 5:
                return MILITARY;

            case 4:
            case 12:
            case 11:
            case 25:
            case 28:
                return RETURN;

            default:
                return NOT_MILITARY;
        }
    }
}
