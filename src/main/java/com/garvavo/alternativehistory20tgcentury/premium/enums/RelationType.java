/*
 * Lists ten relation levels, declared from HATE to HARMONY so ordinals follow that sequence.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum RelationType {
	HATE, HOSTILITY, TENSITY, DISLIKE, NEUTRAL, PEACE, AFFECTION, FRIENDSHIP, ALLY, HARMONY;
	
	
}
