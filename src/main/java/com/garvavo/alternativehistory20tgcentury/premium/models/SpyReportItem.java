/*
 * Public-field holder for a type label, an amount and a power.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigDecimal;

public class SpyReportItem {

	public String type;
	public BigDecimal amount;
	public int power;

}
