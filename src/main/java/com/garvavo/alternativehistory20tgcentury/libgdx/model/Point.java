/*
 * Mutable map point with integer coordinates, an optional identifier and a movement type; every
 * constructor sets the type to MovementType.NOTHING, while pointId stays null unless the
 * identifier constructor is used.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;

public class Point {
    public int x;
    public int y;
    public String pointId;
    public MovementType type;

    public Point() {
        this.type = MovementType.NOTHING;
    }

    public Point(String pointId, int x, int y) {
        this.pointId = pointId;
        this.x = x;
        this.y = y;
        this.type = MovementType.NOTHING;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
        this.type = MovementType.NOTHING;
    }
}
