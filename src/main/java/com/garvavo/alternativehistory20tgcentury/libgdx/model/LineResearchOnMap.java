/*
 * Plain holder with public fields, so callers may read and write x, y, width and heigth directly
 * or through the accessors. Nothing is computed or checked.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LineResearchGdxType;

/**
 * A connecting line (or background strip) of the research map, drawn as a nine-patch over its
 * rectangle.
 */
public class LineResearchOnMap {

    public LineResearchGdxType type;
    public NinePatchDrawable patchDrawable;
    public float x;
    public float y;
    public float width;
    /**
     * Only width lacks a getter and is read through the field. All four floats are 0 until set.
     */
    public float heigth;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeigth() {
        return heigth;
    }

    public void setHeigth(float heigth) {
        this.heigth = heigth;
    }
}
