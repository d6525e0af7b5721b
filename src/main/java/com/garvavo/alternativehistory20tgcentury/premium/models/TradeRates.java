/*
 * Groups one country's rates into domestic, fossil and military resource objects, each created at
 * construction with its own countryId set to -1.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class TradeRates {

	private DomesticResources domestic;

	private FossilResources fossil = new FossilResources();

	private MilitaryResourcesDecoder military;

	private int countryId;

	/**
	 * setCountryId changes only this object's countryId, which defaults to 0; the nested objects
	 * keep -1.
	 */
	public TradeRates() {
		fossil.setCountryId(-1);

		domestic = new DomesticResources();
		domestic.setCountryId(-1);

		military = new MilitaryResourcesDecoder();
		military.setCountryId(-1);
	}

	public int getCountryId() {
		return countryId;
	}

	public DomesticResources getDomestic() {
		return domestic;
	}

	public FossilResources getFossil() {
		return fossil;
	}

	public MilitaryResourcesDecoder getMilitary() {
		return military;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

}
