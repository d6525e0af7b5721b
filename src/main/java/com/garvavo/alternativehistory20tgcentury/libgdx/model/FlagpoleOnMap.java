/*
 * Plain holder for a flagpole on the map: its sprites, flagpole, movement and military action
 * types, point, and the ids of the country it stands in and the flag's country.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FlagpoleType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;

public class FlagpoleOnMap {
    public SpriteIsRender flagpoleSprite;
    public SpriteIsRender typeSprite;
    public FlagpoleType type;
    public MovementType movementType;
    public int locationCountryId;
    public int flagCountryId;
    public Point point;
    public MilitaryActionType actionType;
}
