/*
 * Adds a float x and y position to the border fields held by BorderOnMapDecoder, and turns those
 * fields into an SQL UPDATE for the MAP_BORDER table through Savable.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class BorderOnMap extends BorderOnMapDecoder implements Savable {
    private float x;
    private float y;

    public BorderOnMap() {
    }

    public BorderOnMap(BorderOnMapDecoder decoder) {
        super(decoder);
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the numbers in ASCII digits whatever the default locale. Booleans are
        // stored as 1 or 0, the row is matched by name, and x and y are not written.
        return String.format(Locale.US, "UPDATE MAP_BORDER SET  TYPE = %d, VISIBLE = %d, UPDATED = %d WHERE NAME = '%s'",
                type, visible ? 1 : 0, updated ? 1 : 0, name);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
