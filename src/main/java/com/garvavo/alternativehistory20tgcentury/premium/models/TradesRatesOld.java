/*
 * Stores one country's rates as 26 text fields, one per resource, and converts them into a
 * TradeRates through getTrade. The fields are filled with setters. getTrade then parses each
 * string into a BigDecimal and copies it into the matching military, fossil or domestic group of a
 * new TradeRates.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigDecimal;

public class TradesRatesOld {

	/**
	 * Every rate field holds a number as text. getTrade parses each one, so every field must hold
	 * a decimal string before that call.
	 */
	private String aliminium;

	private String bows;

	private String bread;

	private String clothes;

	private String copper;

	/**
	 * getTrade copies this into the TradeRates it builds.
	 */
	private int countryId;

	private String cows;

	private String flour;

	private String fur;

	private String hats;

	private String helmets;

	private String horses;

	/**
	 * getTrade does not copy this; TradeRates has no matching field.
	 */
	private int id;

	private String incense;

	private String iron;

	private String meat;

	private String oil;

	private String plumbum;

	private String rubber;

	private String salt;

	private String sheeps;

	private String shields;

	private String ships;

	private String spears;

	private String stone;

	private String swords;

	private String wheat;

	private String wood;

	/**
	 * Leaves every rate null, so getTrade fails until all 26 rate setters have been called.
	 */
	public TradesRatesOld() {
	}

	public String getAliminium() {
		return aliminium;
	}

	public String getBows() {
		return bows;
	}

	public String getBread() {
		return bread;
	}

	public String getClothes() {
		return clothes;
	}

	public String getCopper() {
		return copper;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getCows() {
		return cows;
	}

	public String getFlour() {
		return flour;
	}

	public String getFur() {
		return fur;
	}

	public String getHats() {
		return hats;
	}

	public String getHelmets() {
		return helmets;
	}

	public String getHorses() {
		return horses;
	}

	public int getId() {
		return id;
	}

	public String getIncense() {
		return incense;
	}

	public String getIron() {
		return iron;
	}

	public String getMeat() {
		return meat;
	}

	public String getOil() {
		return oil;
	}

	public String getPlumbum() {
		return plumbum;
	}

	public String getRubber() {
		return rubber;
	}

	public String getSalt() {
		return salt;
	}

	public String getSheeps() {
		return sheeps;
	}

	public String getShields() {
		return shields;
	}

	public String getShips() {
		return ships;
	}

	public String getSpears() {
		return spears;
	}

	public String getStone() {
		return stone;
	}

	public String getSwords() {
		return swords;
	}

	/**
	 * Builds a fresh TradeRates on every call and fills six military, eight fossil and twelve
	 * domestic rates. Each value goes through new BigDecimal(String), which keeps the text's
	 * scale, so "12.50" becomes 12.50 with scale 2, not 12.5. A null field throws
	 * NullPointerException, and text such as "12,5" throws NumberFormatException, which abandons
	 * the whole conversion. The nested groups keep the countryId of -1 set by the TradeRates
	 * constructor; only the top-level countryId is copied.
	 */
	public TradeRates getTrade() {
		TradeRates tr = new TradeRates();
		tr.setCountryId(countryId);
		tr.getMilitary().setBows(new BigDecimal(getBows()));
		tr.getMilitary().setHelmets(new BigDecimal(getHelmets()));
		tr.getMilitary().setShields(new BigDecimal(getShields()));
		tr.getMilitary().setShips(new BigDecimal(getShips()));
		tr.getMilitary().setSpears(new BigDecimal(getSpears()));
		tr.getMilitary().setSwords(new BigDecimal(getSwords()));
		tr.getFossil().setCopper(new BigDecimal(getCopper()));
		tr.getFossil().setIron(new BigDecimal(getIron()));
		tr.getFossil().setPlumbum(new BigDecimal(getPlumbum()));
		tr.getFossil().setStone(new BigDecimal(getStone()));
		tr.getFossil().setWood(new BigDecimal(getWood()));
		tr.getFossil().setOil(new BigDecimal(getOil()));
		// The field spelled aliminium feeds setAluminum, so renaming either side must keep this
		// pairing.
		tr.getFossil().setAluminum(new BigDecimal(getAliminium()));
		tr.getFossil().setRubber(new BigDecimal(getRubber()));

		tr.getDomestic().setBread(new BigDecimal(getBread()));
		tr.getDomestic().setClothes(new BigDecimal(getClothes()));
		tr.getDomestic().setCows(new BigDecimal(getCows()));
		tr.getDomestic().setFlour(new BigDecimal(getFlour()));
		tr.getDomestic().setFur(new BigDecimal(getFur()));
		tr.getDomestic().setHats(new BigDecimal(getHats()));
		tr.getDomestic().setHorses(new BigDecimal(getHorses()));
		tr.getDomestic().setIncense(new BigDecimal(getIncense()));
		tr.getDomestic().setMeat(new BigDecimal(getMeat()));
		tr.getDomestic().setSalt(new BigDecimal(getSalt()));
		tr.getDomestic().setSheeps(new BigDecimal(getSheeps()));
		tr.getDomestic().setWheat(new BigDecimal(getWheat()));
		return tr;
	}

	public String getWheat() {
		return wheat;
	}

	public String getWood() {
		return wood;
	}

	/**
	 * Accepts any string; nothing is checked until getTrade parses it.
	 */
	public void setAliminium(String aliminium) {
		this.aliminium = aliminium;
	}

	public void setBows(String bows) {
		this.bows = bows;
	}

	public void setBread(String bread) {
		this.bread = bread;
	}

	public void setClothes(String clothes) {
		this.clothes = clothes;
	}

	public void setCopper(String copper) {
		this.copper = copper;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setCows(String cows) {
		this.cows = cows;
	}

	public void setFlour(String flour) {
		this.flour = flour;
	}

	public void setFur(String fur) {
		this.fur = fur;
	}

	public void setHats(String hats) {
		this.hats = hats;
	}

	public void setHelmets(String helmets) {
		this.helmets = helmets;
	}

	public void setHorses(String horses) {
		this.horses = horses;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIncense(String incense) {
		this.incense = incense;
	}

	public void setIron(String iron) {
		this.iron = iron;
	}

	public void setMeat(String meat) {
		this.meat = meat;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public void setPlumbum(String plumbum) {
		this.plumbum = plumbum;
	}

	public void setRubber(String rubber) {
		this.rubber = rubber;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setSheeps(String sheeps) {
		this.sheeps = sheeps;
	}

	public void setShields(String shields) {
		this.shields = shields;
	}

	public void setShips(String ships) {
		this.ships = ships;
	}

	public void setSpears(String spears) {
		this.spears = spears;
	}

	public void setStone(String stone) {
		this.stone = stone;
	}

	public void setSwords(String swords) {
		this.swords = swords;
	}

	public void setWheat(String wheat) {
		this.wheat = wheat;
	}

	public void setWood(String wood) {
		this.wood = wood;
	}

}
