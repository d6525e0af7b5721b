/*
 * Represents one pending buy or sell deal with a country: resource, amount, price, receipt date
 * and a day countdown. The countdown is the only field its SQL UPDATE statement writes back.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class TradeDeal implements Savable {

	private BigDecimal amount;

	/**
	 * Holds TRADE_BUY (1) or TRADE_SELL (0), though the constructor and setter accept any int.
	 */
	private int buySell;

	private int caravanId;

	private int countryId;

	private String dateOfReceipt;

	private int daysLeft;

	private int dealId;

	private BigDecimal price;

	private String resType;

	public static final int TRADE_BUY = 1;

	public static final int TRADE_SELL = 0;

	public TradeDeal() {
	}

	/**
	 * Starts every new deal at 180 days left. dealId stays 0 here and must be set with setDealId
	 * before getUpdateString points at the right row.
	 */
	public TradeDeal(int buySell, int countryId, String resType,
			BigDecimal amount, BigDecimal price, String dateOfReceipt, int caravanId) {
		this.buySell = buySell;
		this.countryId = countryId;
		this.caravanId = caravanId;
		this.resType = resType;
		this.amount = amount;
		this.price = price;
		this.dateOfReceipt = dateOfReceipt;
		this.daysLeft = 180;
	}

	/**
	 * Lowers the countdown by one with no lower bound. A deal made with the constructor reads 177
	 * after three calls and goes below zero after more than 180.
	 */
	public void decDays() {
		daysLeft--;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public int getBuySell() {
		return buySell;
	}

	public int getCaravanId() {
		return caravanId;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getDateOfReceipt() {
		return dateOfReceipt;
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	public int getDealId() {
		return dealId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getResType() {
		return resType;
	}

	/**
	 * Writes only DAYS_LEFT, keyed by dealId; the other fields are never updated through this
	 * statement.
	 */
	public String getUpdateString() {
		return String
				.format(Locale.US,
						"UPDATE TRADE_DEALS SET  DAYS_LEFT = %d WHERE DEAL_ID = %d",
						daysLeft, dealId);
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setBuySell(int buySell) {
		this.buySell = buySell;
	}

	public void setCaravanId(int caravanId) {
		this.caravanId = caravanId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setDateOfReceipt(String dateOfReceipt) {
		this.dateOfReceipt = dateOfReceipt;
	}

	public void setDaysLeft(int daysLeft) {
		this.daysLeft = daysLeft;
	}

	public void setDealId(int dealId) {
		this.dealId = dealId;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

}
