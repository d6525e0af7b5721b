/*
 * Lazily builds one shared set of three LibGDX bitmap fonts: one is rasterised at runtime from a
 * bundled TrueType file through FreeType, and two are loaded from prebuilt .fnt descriptors with
 * their own page textures. Callers get the instance through ourInstance, read fonts through the
 * getters, and call dispose on shutdown, which also clears the static reference so a later
 * ourInstance call rebuilds everything.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

public class FontFactory implements Disposable {
    private static FontFactory factory;

    private FreeTypeFontGenerator freeTypeFontGenerator;
    private FreeTypeFontGenerator.FreeTypeFontParameter parameter;
    private BitmapFont woundFont;
    private BitmapFont blackWoundFont;
    private BitmapFont font;

    private FontFactory() {
        freeTypeFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/open_sans_regular.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 100;
        parameter.spaceX = 3;
        parameter.borderWidth = 2f;
        parameter.color = new Color(0x414141ff);
        // flip makes the glyphs suit a camera whose y axis points down.
        parameter.flip = true;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.genMipMaps = true;
        parameter.borderColor = new Color(0x414141ff);
        font = freeTypeFontGenerator.generateFont(parameter);


        woundFont = new BitmapFont(
                Gdx.files.internal("fonts/woundFont.fnt"),
                new TextureRegion(new Texture(Gdx.files.internal("fonts/woundFont.png"))));
        blackWoundFont = new BitmapFont(
                Gdx.files.internal("fonts/blackWoundFont.fnt"),
                new TextureRegion(new Texture(Gdx.files.internal("fonts/blackWoundFont.png"))));
    }

    /**
     * The first call does all file loading and glyph generation.
     */
    public static FontFactory ourInstance() {
        if (factory == null) {
            factory = new FontFactory();
        }
        return factory;
    }

    @Override
    public void dispose() {
        font.dispose();
        woundFont.dispose();
        // A BitmapFont built from a supplied TextureRegion does not own its texture, so the
        // texture is freed here explicitly.
        woundFont.getRegion().getTexture().dispose();
        blackWoundFont.dispose();
        blackWoundFont.getRegion().getTexture().dispose();
        freeTypeFontGenerator.dispose();
        // Clearing this lets the factory be recreated after disposal.
        factory = null;
    }

    public BitmapFont getBlackWoundFont() {
        return blackWoundFont;
    }

    public BitmapFont getFont() {
        return font;
    }

    public BitmapFont getWoundFont() {
        return woundFont;
    }
}
