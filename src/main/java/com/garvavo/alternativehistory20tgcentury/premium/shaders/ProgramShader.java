/*
 * A base for 3D shaders built from one named GLSL program, following libGDX's Shader cycle. init
 * loads the program by name. begin binds it and sets the camera matrix, the depth test and alpha
 * blending. render sets each renderable's world matrix and draws its mesh part, and dispose frees
 * the program. Subclasses pass only the name and may set extra uniforms before calling
 * super.render.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A 3D shader made of one GLSL pair: draws each renderable with its world transform, blended over
 * the scene.
 */
abstract class ProgramShader implements Shader {

    protected ShaderProgram program;
    protected RenderContext context;
    private final String name;

    ProgramShader(String name) {
        this.name = name;
    }

    @Override
    public void init() {
        program = ShaderLoader.load(name);
    }

    @Override
    public int compareTo(Shader other) {
        // Returning 0 ranks every such shader as equal, so sorting gives them no order.
        return 0;
    }

    @Override
    public boolean canRender(Renderable instance) {
        // Accepts every renderable, so the caller alone decides which renderables this shader
        // draws.
        return true;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        // The context is kept so that subclasses can bind textures in render.
        this.context = context;
        program.bind();
        program.setUniformMatrix("u_projViewTrans", camera.combined);
        // GL_LEQUAL lets a fragment pass when its depth equals what is already drawn, not only
        // when it is nearer.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void render(Renderable renderable) {
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        renderable.meshPart.render(program);
    }

    @Override
    public void end() {
    }

    @Override
    public void dispose() {
        // The null check and clearing make dispose safe to repeat and harmless before init.
        if (program != null) {
            program.dispose();
            program = null;
        }
    }
}
