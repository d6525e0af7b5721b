/*
 * Public-field record linking a spear sprite to its map point, the country it is in and its
 * movement type.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;

public class SpearOnMap {
    public SpriteIsRender spearSprite;
    public Point point;
    public int locationCountryId;
    public MovementType type;
}
