/*
 * Public-field record of one movement between two map points, with source and target movement
 * types and country ids, days left and total days, and the military action type.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;

public class MovementOnMap {
    public int id;
    public MovementType fromType;
    public MovementType toType;
    public int fromCountryId;
    public int toCountryId;
    public Point startPoint;
    public Point endPoint;
    public int daysLeft;
    public int allDays;
    public MilitaryActionType militaryActionType;
}
