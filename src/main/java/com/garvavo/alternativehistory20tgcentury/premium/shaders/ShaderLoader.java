/*
 * Builds libGDX shader programs from pairs of GLSL files under the internal shaders folder, and
 * turns a failed compile into an exception that carries the driver log instead of returning an
 * unusable program.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Compiles the shader pair assets/shaders/&lt;name&gt;Vert.glsl and &lt;name&gt;Frag.glsl; the plain
 * sprite effects share the vertex shader spriteVert.glsl.
 */
final class ShaderLoader {

    private ShaderLoader() {
    }

    static ShaderProgram load(String name) {
        // One name for both halves: load("wave") would read shaders/waveVert.glsl and
        // shaders/waveFrag.glsl.
        return load(name, name);
    }

    static ShaderProgram load(String vertName, String name) {
        // Gdx.files must already be set up, so this only works once libGDX has started.
        ShaderProgram program = new ShaderProgram(Gdx.files.internal("shaders/" + vertName + "Vert.glsl"),
                Gdx.files.internal("shaders/" + name + "Frag.glsl"));
        if (!program.isCompiled()) {
            throw new GdxRuntimeException("Shader compile error (" + name + "): " + program.getLog());
        }
        return program;
    }
}
