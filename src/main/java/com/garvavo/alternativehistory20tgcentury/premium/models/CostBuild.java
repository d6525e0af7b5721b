/*
 * Holds a build cost made of time, energy and per-day values fixed at construction. It also holds
 * amounts keyed by enum constants, added through chained put calls. Lookups of keys that were
 * never added return zero instead of null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigDecimal;
import java.util.HashMap;

public class CostBuild {

	private double time;
	private double energy;
	private double perDay;

	/**
	 * Any enum type can serve as a key; getCostBuild returns this live map, not a copy.
	 */
	private final HashMap<Enum , BigDecimal> costBuild = new HashMap<>();

	public CostBuild(double time) {
		this.time = time;
	}

	public CostBuild(double time, double energy) {
		this.time = time;
		this.energy = energy;
	}

	public CostBuild(double time, double energy, double perDay) {
		this.time = time;
		this.energy = energy;
		this.perDay = perDay;
	}

	public BigDecimal getCost(Enum key) {
		// A missing key yields BigDecimal.ZERO, so callers can add or compare amounts without null
		// checks.
		return costBuild.get(key) == null ? BigDecimal.ZERO : costBuild.get(key);
	}

	public HashMap<Enum, BigDecimal> getCostBuild() {
		return costBuild;
	}

	public double getEnergy() {
		return energy;
	}

	public double getPerDay() {
		return perDay;
	}

	public double getTime() {
		return time;
	}

	/**
	 * Returns this so costs chain, as in new CostBuild(5).put(a, 100).put(b, 20). Putting the same
	 * key again overwrites the earlier amount.
	 */
	public CostBuild put(Enum enumKey, int amount) {
		costBuild.put(enumKey, new BigDecimal(amount));
		return this;
	}
}
