/*
 * Public-field record for one drawn movement line: endpoints, action type, day counters, offsets,
 * rotation and segment length, view bounds, a no-render flag and its MovementOnMap.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.math.Rectangle;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;

public class MovementLineOnMap {
    public int startX, startY, endX, endY;
    public MilitaryActionType movementType;
    public int daysLeft;
    public int allDays;
    public float xOffsetCoeff;
    public float yOffsetCoeff;
    public float rotation;
    public float lengthOfSegment;
    public Rectangle viewBounds;
    public MovementOnMap movementOnMap;
    public boolean isNoRender;
}
