/*
 * One item offered in a trade: a type name with a BigDecimal amount, which getCurrentGold values
 * in gold.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;

import java.math.BigDecimal;

public class ParleyTradeItem {

    private BigDecimal ammount;
    private String nameType;

    /**
     * An empty name and a zero amount, so getCurrentGold has non-null values to work with.
     */
    public ParleyTradeItem() {
        this.nameType = "";
        this.ammount = BigDecimal.ZERO;
    }

    public ParleyTradeItem(String nameType, BigDecimal ammount) {
        this.nameType = nameType;
        this.ammount = ammount;
    }

    public BigDecimal getAmmount() {
        return ammount;
    }

    /**
     * The name is mapped to an IndustryType. GOLD items count at face value; military, food and
     * fossil items are valued at the buy price from a new TradeRatesFactory times the amount;
     * anything else counts as zero. For example, GOLD with amount 40 returns 40.
     */
    public BigDecimal getCurrentGold() {
        switch (IndustryType.getInd(this.nameType)) {
            case NOTHING:
                return BigDecimal.ZERO;
            case GOLD:
                return this.ammount;
            case MILITARY:
            case FOOD:
            case FOSSIL:
            {
               return new TradeRatesFactory().getBuyPriceForType(String.valueOf(this.nameType)).multiply(ammount);
            }
            default:
                return BigDecimal.ZERO;
        }
    }

    public String getNameType() {
        return nameType;
    }

    public void setAmmount(BigDecimal ammount) {
        this.ammount = ammount;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

}
