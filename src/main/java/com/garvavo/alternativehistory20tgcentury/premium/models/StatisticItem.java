/*
 * Pairs an enum type with a BigDecimal value and orders items by value, ascending, so sorting a
 * list puts the smallest value first.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigDecimal;

public class StatisticItem implements Comparable<StatisticItem>{

    private Enum type;
    private BigDecimal value;

    /**
     * The value starts at BigDecimal.ZERO, so a new item compares equal to any other zero-valued
     * item.
     */
    public StatisticItem(Enum type) {
        this.type = type;
        this.value = BigDecimal.ZERO;
    }

    @Override
    public int compareTo(StatisticItem item) {
        return getValue().compareTo(item.getValue());
    }

	public Enum getType() {
		return type;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}
}
