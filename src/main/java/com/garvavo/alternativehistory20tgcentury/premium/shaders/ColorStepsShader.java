/*
 * Loads a ShaderProgram through ShaderLoader from the "sprite" and "colorSteps" sources on init
 * and hands it out through getProgram, which gives null before init and after dispose.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Recolours the step pips of bot detachments to the enemy's red, for a SpriteBatch.
 */
public class ColorStepsShader {

    private ShaderProgram program;

    public void init() {
        program = ShaderLoader.load("sprite", "colorSteps");
    }

    public ShaderProgram getProgram() {
        return program;
    }

    public void dispose() {
        if (program != null) {
            program.dispose();
            // Clearing the field makes a second dispose do nothing.
            program = null;
        }
    }
}
