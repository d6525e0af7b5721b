/*
 * Draws through ProgramShader's default path with the GLSL pair loaded under the name "custom".
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

/**
 * Draws the circle under a unit in its vertex colour, half transparent.
 */
public class CustomShader extends ProgramShader {

    public CustomShader() {
        super("custom");
    }
}
