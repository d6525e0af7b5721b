/*
 * Mutable holder created from a BigResearchType. The sprites and counters are public and start as
 * null or 0, while the position is private and changes only through setX and setY.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;

/**
 * One research node of the research map: its place and the sprites drawn for it (background,
 * ring, icon, status icon, title and remaining time); days counts down to 0 from maxDays.
 */
public class ResearchOnMap {

    public BigResearchType type;
    public SpriteIsRender background;
    public SpriteIsRender ring;
    public SpriteIsRender icon;
    public SpriteIsRender iconStatus;
    public SpriteIsRender titleText;
    public SpriteIsRender timeText;
    /**
     * No method here changes days or maxDays; callers set them and count days down.
     */
    public int days;
    public int maxDays;
    private float x;
    private float y;

    public ResearchOnMap(BigResearchType type) {
        this.type = type;
    }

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
}
