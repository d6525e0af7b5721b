/*
 * Holds the program that ShaderLoader loads from the "sprite" and "fire" sources, from init until
 * dispose. dispose clears the field, so calling it a second time does nothing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Flickering fire colour for textured quads, for a SpriteBatch-like batch.
 */
public class FireShader {

    private ShaderProgram program;

    public void init() {
        program = ShaderLoader.load("sprite", "fire");
    }

    public void dispose() {
        if (program != null) {
            program.dispose();
            program = null;
        }
    }
}
