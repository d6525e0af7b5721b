/*
 * Holds the program that ShaderLoader loads from the "sprite" and "glass" sources, and hands it to
 * callers through getProgram. The field is null before init and after dispose, so a repeated
 * dispose does nothing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Draws a texture only inside a circle of the given radius (uniform radius), for a SpriteBatch.
 */
public class GlassShader {

    private ShaderProgram program;

    public void init() {
        program = ShaderLoader.load("sprite", "glass");
    }

    public ShaderProgram getProgram() {
        return program;
    }

    public void dispose() {
        if (program != null) {
            program.dispose();
            program = null;
        }
    }
}
