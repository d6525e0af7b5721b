/*
 * Extends the persisted country fields of CountryOnGdxDecoder with map positions, a full name and
 * an annexed-countries flag. A single map id string also tells a colony from a country: colony ids
 * take the prefix "!0" and country ids take "0", and getCountryId strips that prefix back off.
 * getUpdateString picks the MAP_COLONY or MAP_COUNTRY table by the same test, and an annexedById
 * of -1 means not annexed.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class CountryOnGdx extends CountryOnGdxDecoder implements Savable {
    private float x;
    private float y;
    private float colonyX;
    private float colonyY;
    private String fullName;
    private boolean hasAnnexedCountries;

    public CountryOnGdx() {
    }

    /**
     * Only this constructor sets annexedById to -1. The no-argument one leaves it at 0, which
     * isAnnexed and isColonized treat as annexed.
     */
    public CountryOnGdx(int countryId, boolean isColony) {
        if (isColony) {
            setMapId("!0" + String.valueOf(countryId));
        } else {
            setMapId("0" + String.valueOf(countryId));
        }
        setAnnexedById(-1);
    }

    public CountryOnGdx(CountryOnGdxDecoder decoder) {
        super(decoder);
    }

    public float getColonyX() {
        return colonyX;
    }

    public float getColonyY() {
        return colonyY;
    }

    public int getCountryId() {
        if (isThisColony()) {
            // Strips the two-character colony prefix, so "!012" gives 12, and otherwise the single
            // "0", so "012" gives 12. mapId must be non-null and hold digits after the prefix, or
            // this call throws.
            return Integer.valueOf(mapId.substring(2));
        }
        return Integer.valueOf(mapId.substring(1));
    }

    public String getFullName() {
        return fullName;
    }

    public String getMapAnnexedById() {
        // Builds an id in the country map id form by prefixing "0", so 7 gives "07"; it never adds
        // the colony prefix.
        return "0" + String.valueOf(getAnnexedById());
    }

    @Override
    public String getUpdateString() {
        if (isThisColony()) {
            // For a colony, the annexation fields go to the colonizer columns, keyed by the full
            // map id string. For a country, they go to MAP_COUNTRY, keyed by the numeric id from
            // getCountryId. Booleans become 1 or 0 in both cases.
            return String.format(Locale.US, "UPDATE MAP_COLONY SET  COLONIZED_BY_ID = %d, COLONIZER_NAME_VISIBLE = %d, " +
                    "STUB_UPDATED = %d, COLONIZER_NAME_UPDATED = %d WHERE COLONY_MAP_ID = '%s'",
                    annexedById, annexorNameVisible ? 1 : 0, stubUpdated ? 1 : 0, updated ? 1 : 0, mapId);
        } else {
            return String.format(Locale.US, "UPDATE MAP_COUNTRY SET  ANNEXED_BY_ID = %d, ANNEXOR_NAME_VISIBLE = %d, " +
                    "UPDATED = %d WHERE COUNTRY_ID = %d", annexedById, annexorNameVisible ? 1 : 0, updated ? 1 : 0, getCountryId());
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isAnnexed() {
        return annexedById != -1;
    }

    public boolean isBarbarian() {
        // Colonies are never barbarian. For a country, a zero entry in CountryConstants.votes at
        // its id makes it barbarian, so the id must be a valid index into that array.
        return !isThisColony() && CountryConstants.votes[getCountryId()] == 0;
    }

    public boolean isColonized() {
        // Uses the same test as isAnnexed; for a colony, annexedById holds the colonizer id that
        // the update writes to COLONIZED_BY_ID.
        return annexedById != -1;
    }

    public boolean isHasAnnexedCountries() {
        return hasAnnexedCountries;
    }

    public void setColonyX(float colonyX) {
        this.colonyX = colonyX;
    }

    public void setColonyY(float colonyY) {
        this.colonyY = colonyY;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHasAnnexedCountries(boolean hasAnnexedCountries) {
        this.hasAnnexedCountries = hasAnnexedCountries;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
