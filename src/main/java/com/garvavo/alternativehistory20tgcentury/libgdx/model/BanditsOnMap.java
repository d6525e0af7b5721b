/*
 * Holds one bandit group's id, status, type and map position, and derives two fixed-size
 * rectangles from that position.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.math.Rectangle;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;

public class BanditsOnMap {
    private int banditsId;
    private int status;
    private BanditType type;
    private Point point;
    private Rectangle rectangle;
    public Rectangle viewBounds;

    public BanditsOnMap(int banditsId, int status, BanditType type, Point point) {
        this.banditsId = banditsId;
        this.status = status;
        this.type = type;
        this.point = point;

        // Both rectangles copy point's coordinates once here, so later changes to point do not
        // move them. The inner 50x60 box is inset by 10 and fits inside the 70x80 viewBounds. For
        // example, point (100, 200) gives a box from (110, 210) to (160, 270) inside bounds from
        // (100, 200) to (170, 280).
        rectangle = new Rectangle(point.x + 10, point.y + 10, 50, 60);
        viewBounds = new Rectangle(point.x, point.y, 70, 80);
    }

    public int getBanditsId() {
        return banditsId;
    }

    public Point getPoint() {
        return point;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public int getStatus() {
        return status;
    }

    public BanditType getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
