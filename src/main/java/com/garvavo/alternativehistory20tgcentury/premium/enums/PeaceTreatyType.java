/*
 * Lists peace treaty lengths, declared from shortest to longest so ordinal order follows duration.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum PeaceTreatyType {
	ONE_MONTH, TWO_MONTH, SIX_MONTH, NINE_MONTH, ONE_YEAR, TWO_YEARS, THREE_YEARS;
}
