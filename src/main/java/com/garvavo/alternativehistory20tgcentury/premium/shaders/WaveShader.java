/*
 * Holds the compiled wave program from init until dispose; getProgram is null before init and
 * after dispose, and dispose may be called more than once.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Sea quads whose texture ripples with u_time and darkens with alpha during the tutorial.
 */
public class WaveShader {

    private ShaderProgram program;

    public void init() {
        program = ShaderLoader.load("sprite", "wave");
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
