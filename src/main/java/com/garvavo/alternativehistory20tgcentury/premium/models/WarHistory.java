/*
 * Records one war as the invading and target country ids, with a date kept as text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class WarHistory {

	private String date;

	private int invaderId;

	private int targetId;

	public WarHistory() {
	}

	/**
	 * Sets all three values at once; the no-argument constructor leaves date null and both ids 0.
	 */
	public WarHistory(int invaderId, int targetId, String date) {
		this.invaderId = invaderId;
		this.targetId = targetId;
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public int getInvaderId() {
		return invaderId;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setInvaderId(int invaderId) {
		this.invaderId = invaderId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

}
