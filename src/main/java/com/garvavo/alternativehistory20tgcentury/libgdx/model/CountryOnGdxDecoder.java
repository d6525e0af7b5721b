/*
 * Holds the persisted fields shared by country and colony map entries: the map id and the
 * annexation state. CountryOnGdx uses the copy constructor to build a full object from one of
 * these.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

public class CountryOnGdxDecoder {
    protected String mapId;

    /**
     * CountryOnGdx treats -1 as not annexed; the default here is 0.
     */
    protected int annexedById;
    protected boolean annexorNameVisible;
    protected boolean stubUpdated;
    protected boolean updated;

    public CountryOnGdxDecoder() {
    }

    /**
     * Copies all five fields one by one, the mapId reference included.
     */
    public CountryOnGdxDecoder(CountryOnGdxDecoder decoder) {
        mapId = decoder.mapId;
        annexedById = decoder.annexedById;
        annexorNameVisible = decoder.annexorNameVisible;
        stubUpdated = decoder.stubUpdated;
        updated = decoder.updated;
    }

    public int getAnnexedById() {
        return annexedById;
    }

    public String getMapId() {
        return mapId;
    }

    public boolean isAnnexorNameVisible() {
        return annexorNameVisible;
    }

    public boolean isStubUpdated() {
        return stubUpdated;
    }

    // Colony map ids are prefixed with "!"
    public boolean isThisColony() {
        // A null id also counts as a colony, so getCountryId and getUpdateString take the colony
        // branch while mapId is unset.
        if (mapId != null) return mapId.contains("!");
        return true;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setStubUpdated(boolean stubUpdated) {
        this.stubUpdated = stubUpdated;
    }
}
