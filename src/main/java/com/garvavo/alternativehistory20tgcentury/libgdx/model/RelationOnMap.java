/*
 * Holds one country's relation level as a string, with a float map position, a no-render flag and
 * an optional rectangle. The country id and rectangle go through accessors, while the other fields
 * are public.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.math.Rectangle;

public class RelationOnMap {
    private int countryId;
    public String relationLevel;
    public float x;
    public float y;
    public boolean isNoRender;

    /**
     * Stays null until setRectangle is called.
     */
    private Rectangle rectangle;

    public RelationOnMap(String relationLevel) {
        this.relationLevel = relationLevel;
        this.x = 0;
        this.y = 0;
        isNoRender = false;
    }

    public int getCountryId() {
        return countryId;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

}
