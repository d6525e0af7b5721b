/*
 * Names placements: four sides, NOT, and four each of diagonal, vertical and horizontal variants.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Position {
	LEFT, RIGHT, TOP, DOWN, NOT, 
	DIAGONAL_TOP_RIGHT, DIAGONAL_TOP_LEFT, DIAGONAL_DOWN_RIGHT, DIAGONAL_DOWN_LEFT,
	VERTICAL_RIGHT, VERTICAL_LEFT, HORIZONTAL_TOP, HORIZONTAL_DOWN;
}
