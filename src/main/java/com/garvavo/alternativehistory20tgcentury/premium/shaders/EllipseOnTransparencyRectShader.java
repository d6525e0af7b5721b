/*
 * Draws through ProgramShader's default path, using the program that ShaderLoader loads under the
 * name "ellipseOnTransparencyRect".
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

/**
 * Draws an ellipse ring on an otherwise transparent rectangle (the finish cell marker).
 */
public class EllipseOnTransparencyRectShader extends ProgramShader {

    public EllipseOnTransparencyRectShader() {
        super("ellipseOnTransparencyRect");
    }
}
