/*
 * Bundles a class reference, given at construction, with a set of optional parameters held as
 * plain fields. Beyond getters and setters there is no logic: each field is written and read on
 * its own, and nothing checks which fields go together.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;

public class StackElement {

	/**
	 * The seven int fields start at -2, not 0, so any of them reads -2 until its setter runs; a
	 * caller comparing against -2 can tell an untouched field from one set to 0.
	 */
	private int type = -2;
	private int tabId = -2;
	private int countryId = -2;
	private int invasionId = -2;
	private int actionId = -2;
	private int lastSpeed = -2;
	private int flag = -2;
	/**
	 * The object fields start null and the two booleans start false until they are set.
	 */
	private String banditsType;
	private String mission;
	private ParleyDialogType dialogType;
	private String actionType;
	private boolean isBanditsInfluence;
	private boolean createCaravan;
	private String resourcesOffer;
	private String coefTrade;
	private String ministryType;
	private BigResearchGdxType bigResearchGdxType;
	private OrderCountryType countryType;
	/**
	 * The raw Class type accepts any class.
	 */
	private Class name;

	/**
	 * The class is the only required value; every other field keeps its default until a setter
	 * writes it.
	 */
	public StackElement(Class name) {
		this.name = name;
	}

	public int getActionId() {
		return actionId;
	}

	public String getActionType() {
		return actionType;
	}

	public String getBanditsType() {
		return banditsType;
	}

	public BigResearchGdxType getBigResearchGdxType() {
		return bigResearchGdxType;
	}

	public String getCoefTrade() {
		return coefTrade;
	}

	public int getCountryId() {
		return countryId;
	}

	public OrderCountryType getCountryType() {
		return countryType;
	}

	public ParleyDialogType getDialogType() {
		return dialogType;
	}

	/**
	 * Returns -2 if setFlag has never been called.
	 */
	public int getFlag() {
		return flag;
	}

	public int getInvasionId() {
		return invasionId;
	}

	public int getLastSpeed() {
		return lastSpeed;
	}

	public String getMinistryType() {
		return ministryType;
	}

	public String getMission() {
		return mission;
	}

	/**
	 * Returns the class given to the constructor, or the one last passed to setName.
	 */
	public Class getName() {
		return name;
	}

	public String getResourcesOffer() {
		return resourcesOffer;
	}

	public int getTabId() {
		return tabId;
	}

	public int getType() {
		return type;
	}

	public boolean isBanditsInfluence() {
		return isBanditsInfluence;
	}

	public boolean isCreateCaravan() {
		return createCaravan;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setBanditsInfluence(boolean banditsInfluence) {
		isBanditsInfluence = banditsInfluence;
	}

	public void setBanditsType(String banditsType) {
		this.banditsType = banditsType;
	}

	public void setBigResearchGdxType(BigResearchGdxType bigResearchGdxType) {
		this.bigResearchGdxType = bigResearchGdxType;
	}

	public void setCoefTrade(String coefTrade) {
		this.coefTrade = coefTrade;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setCountryType(OrderCountryType countryType) {
		this.countryType = countryType;
	}

	public void setCreateCaravan(boolean createCaravan) {
		this.createCaravan = createCaravan;
	}

	public void setDialogType(ParleyDialogType dialogType) {
		this.dialogType = dialogType;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setInvasionId(int invasionId) {
		this.invasionId = invasionId;
	}

	public void setLastSpeed(int lastSpeed) {
		this.lastSpeed = lastSpeed;
	}

	public void setMinistryType(String ministryType) {
		this.ministryType = ministryType;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	/**
	 * Replaces the class set in the constructor; null is stored as given.
	 */
	public void setName(Class name) {
		this.name = name;
	}

	public void setResourcesOffer(String resourcesOffer) {
		this.resourcesOffer = resourcesOffer;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	/**
	 * Plain assignment with no range check; any int, including -2, is stored.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
