/*
 * Holds the state of one colony on the map: its ids, its placement and size, a name position, and
 * flags about the colonizer's name and stub. Through Savable it turns the persisted subset of
 * these fields into an SQL UPDATE on MAP_COLONY, keyed by the map id string. Geometry, the name
 * position and the colonized flag live only in memory and are set through setters after
 * construction.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class ColonyOnMap implements Savable {
    /**
     * This is the string key used in the WHERE clause of the update. The no-argument constructor
     * leaves it null until setMapId is called.
     */
    private String mapId;
    private int colonyId;
    private int colonizedById;
    private float x;
    private float y;
    private float width;
    private float height;
    private float nameX;
    private float nameY;

    /**
     * This flag lives only in memory because it is not part of the update string. Nothing here
     * ties it to colonizedById.
     */
    private boolean isColonized;
    /**
     * The field is public as well as reachable through its getter and setter, so code can change
     * it directly without going through setColonizerNameVisible.
     */
    public boolean colonizerNameVisible;
    private boolean colonizerNameUpdated;
    private boolean stubUpdated;

    public ColonyOnMap() {
    }

    /**
     * Sets only the two ids, so coordinates, size and flags keep their defaults of 0 and false
     * until set.
     */
    public ColonyOnMap(int colonyId, String mapId) {
        this.colonyId = colonyId;
        this.mapId = mapId;
    }

    public int getColonizedById() {
        return colonizedById;
    }

    public int getColonyId() {
        return colonyId;
    }

    public float getHeight() {
        return height;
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
        // Locale.US keeps the %d values in ASCII digits, and each boolean is written as 1 or 0.
        // For example, a visible name and both updated flags false give COLONIZER_NAME_VISIBLE =
        // 1, STUB_UPDATED = 0, COLONIZER_NAME_UPDATED = 0.
        return String.format(Locale.US, "UPDATE MAP_COLONY SET  COLONY_ID = %d, COLONIZED_BY_ID = %d, " +
                "COLONIZER_NAME_VISIBLE = %d, STUB_UPDATED = %d, COLONIZER_NAME_UPDATED = %d WHERE COLONY_MAP_ID = '%s'",
                colonyId, colonizedById, colonizerNameVisible ? 1 : 0, stubUpdated ? 1 : 0, colonizerNameUpdated ? 1 : 0, mapId);
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isColonized() {
        return isColonized;
    }

    public boolean isColonizerNameUpdated() {
        return colonizerNameUpdated;
    }

    public boolean isColonizerNameVisible() {
        return colonizerNameVisible;
    }

    public boolean isStubUpdated() {
        return stubUpdated;
    }

    public void setColonized(boolean colonized) {
        isColonized = colonized;
    }

    public void setColonizedById(int colonizedById) {
        this.colonizedById = colonizedById;
    }

    public void setColonizerNameUpdated(boolean colonizerNameUpdated) {
        this.colonizerNameUpdated = colonizerNameUpdated;
    }

    public void setColonizerNameVisible(boolean colonizerNameVisible) {
        this.colonizerNameVisible = colonizerNameVisible;
    }

    public void setColonyId(int colonyId) {
        this.colonyId = colonyId;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setNameX(float nameX) {
        this.nameX = nameX;
    }

    public void setNameY(float nameY) {
        this.nameY = nameY;
    }

    public void setStubUpdated(boolean stubUpdated) {
        this.stubUpdated = stubUpdated;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
