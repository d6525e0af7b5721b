/*
 * Holds the persisted state of a country on the map: its id, an annexed flag, the annexing
 * country's id, and updated and annexor-name-visible flags. CountryOnMap is built from one of
 * these through the copy constructor and overrides the id setters to keep its derived string ids
 * in step.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

public class CountryOnMapDecoder {
    protected int countryId;
    /**
     * Stored apart from annexedById, and nothing here ties this flag to that id's value.
     */
    protected boolean annexed;
    protected int annexedById;
    protected boolean updated;
    protected boolean annexorNameVisible;

    public CountryOnMapDecoder() {
    }

    /**
     * Copies every field one by one. Because CountryOnMap overrides setAnnexedById, its
     * constructor calls that override afterwards to derive its own fields.
     */
    public CountryOnMapDecoder(CountryOnMapDecoder decoder) {
        countryId = decoder.countryId;
        annexed = decoder.annexed;
        annexedById = decoder.annexedById;
        annexorNameVisible = decoder.annexorNameVisible;
        updated = decoder.updated;
    }

    public int getAnnexedById() {
        return annexedById;
    }

    public int getCountryId() {
        return countryId;
    }

    public boolean isAnnexed() {
        return annexed;
    }

    public boolean isAnnexorNameVisible() {
        return annexorNameVisible;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setAnnexed(boolean annexed) {
        this.annexed = annexed;
    }

    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
    }

    public void setAnnexorNameVisible(boolean annexorNameVisible) {
        this.annexorNameVisible = annexorNameVisible;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
