/*
 * Extends the persisted country fields of CountryOnMapDecoder with a full name, a name position
 * and two derived string ids. The overridden setters keep mapId and mapAnnexedById in step with
 * countryId and annexedById, each by prefixing "0". getUpdateString writes the persisted fields to
 * MAP_COUNTRY.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class CountryOnMap extends CountryOnMapDecoder implements Savable {
    private String fullName;
    private String mapId;
    private String mapAnnexedById;
    private float nameX;
    private float nameY;

    public CountryOnMap() {
    }

    public CountryOnMap(CountryOnMapDecoder decoder) {
        // After the copy, mapId is derived from the copied country id, and setAnnexedById is run
        // again on the copied value so that mapAnnexedById is filled as well.
        super(decoder);
        mapId = "0" + String.valueOf(countryId);
        setAnnexedById(annexedById);
    }

    /**
     * Fields are set directly rather than through setters, so mapId is taken as given and
     * mapAnnexedById stays null until setAnnexedById is called.
     */
    public CountryOnMap(String mapId, String fullName, int countryId) {
        this.mapId = mapId;
        this.fullName = fullName;
        this.countryId = countryId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMapAnnexedById() {
        return mapAnnexedById;
    }

    public String getMapId() {
        return mapId;
    }

    public float getNameX() {
        return nameX;
    }

    public float getNameY() {
        return nameY;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the digits ASCII. Booleans are written as 1 or 0, and the row is matched
        // by the numeric country id.
        return String.format(Locale.US, "UPDATE MAP_COUNTRY SET  ANNEXED = %d, ANNEXED_BY_ID = %d, ANNEXOR_NAME_VISIBLE = %d, UPDATED = %d WHERE COUNTRY_ID = %d",
                annexed ? 1 : 0, annexedById, annexorNameVisible ? 1 : 0, updated ? 1 : 0, countryId);
    }

    @Override
    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
        // -1 means not annexed and maps to an empty string; any other id gets the "0" prefix, so 7
        // gives "07".
        if (annexedById != -1) {
            setMapAnnexedById("0" + String.valueOf(annexedById));
        } else {
            setMapAnnexedById("");
        }
    }

    @Override
    public void setCountryId(int countryId) {
        this.countryId = countryId;
        mapId = "0" + String.valueOf(countryId);
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMapAnnexedById(String mapAnnexedById) {
        this.mapAnnexedById = mapAnnexedById;
    }

    public void setNameX(float nameX) {
        this.nameX = nameX;
    }

    public void setNameY(float nameY) {
        this.nameY = nameY;
    }
}
