/*
 * Holds one voting option's name, vote count and id in public mutable fields.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class VotingResults {
	public String name;

	public int votes;

	public int id;

	public VotingResults(String name, int votes, int id) {
		super();
		this.name = name;
		this.votes = votes;
		this.id = id;
	}

}
