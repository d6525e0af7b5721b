/*
 * Classifies a military action into a movement kind. Returning trips and caravans are RETURN,
 * defence and bot arrivals are DEFENCES, and all other actions are ACTIVE; neither method ever
 * returns NOTHING.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MovementType {
	ACTIVE, RETURN, DEFENCES, NOTHING;
	
	public static MovementType getType(MilitaryActionType actionType) {
		switch (actionType) {
		case RETURN:
		case PARLEY_CARAVAN:
		case CARAVAN:
		case SABOTEUR_RETURN:
		case ESPIONAGE_RETURN:
		case ALLIED_ARMY_RETURN:
		case ROBBERY_CARAVAN:
		case HELP_CARAVAN:
			return MovementType.RETURN;
        case DEFENCE:
        case ALLIED_ARMY_BOT:
        case ALLIED_ARMY_CAME_BOT:
        case INVASION_BOT:
        	return MovementType.DEFENCES;
        default:
        	return MovementType.ACTIVE;
		}
	}
	
	/**
	 * Only INVASION_BOT depends on isHuman: it gives DEFENCES for a human and ACTIVE otherwise.
	 * Every other action defers to the one-argument getType.
	 */
	public static MovementType getType(MilitaryActionType actionType, boolean isHuman) {
        if (isHuman) {
            switch (actionType) {
                case INVASION_BOT:
                    return MovementType.DEFENCES;
                default:
                    return getType(actionType);
            }
        } else {
            switch (actionType) {
                case INVASION_BOT:
                    return MovementType.ACTIVE;
                default:
                    return getType(actionType);
            }
        }
	}
}
