/*
 * A libGDX Sprite with an extra no-render flag for callers to check before drawing, plus helpers
 * that tint it black or a fixed player color.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteIsRender extends Sprite {
    public boolean isNoRender = false;
    public SpriteIsRender(Texture texture) {
        super(texture);
    }

    public SpriteIsRender(TextureRegion region) {
        super(region);
    }

    public boolean isNoRender() {
        return isNoRender;
    }

    public void setDefaultColor() {
        setColor(Color.BLACK);
    }

    public void setNoRender(boolean noRender) {
        isNoRender = noRender;
    }

    /**
     * RGBA components in the 0 to 1 range, with alpha 1 for full opacity.
     */
    public void setPlayerColor() {
        setColor(0f, 0.25882353f, 1f, 1f);
    }
}
