/*
 * Holds the persisted fields of a map border, its name, type and visible and updated flags, which
 * BorderOnMap extends with a position.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

public class BorderOnMapDecoder {
    protected String name;
    protected int type;
    protected boolean visible;
    protected boolean updated;

    public BorderOnMapDecoder() {
    }

    /**
     * Copies every field one by one so that BorderOnMap can be built from an instance of this base
     * class; the name reference is shared, not duplicated.
     */
    public BorderOnMapDecoder(BorderOnMapDecoder decoder) {
        this.name = decoder.name;
        this.type = decoder.type;
        this.visible = decoder.visible;
        this.updated = decoder.updated;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
