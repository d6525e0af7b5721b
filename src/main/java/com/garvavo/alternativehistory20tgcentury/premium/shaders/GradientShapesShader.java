/*
 * Loads its program through ShaderLoader under the single name "gradientShapes", unlike the
 * two-name sprite loads, and exposes it through getProgram between init and dispose. dispose
 * clears the field, so calling it again does nothing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Instanced cloud borders round the battle plateau, fading out along their texture coordinate.
 */
public class GradientShapesShader {

    private ShaderProgram program;

    public void init() {
        program = ShaderLoader.load("gradientShapes");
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
