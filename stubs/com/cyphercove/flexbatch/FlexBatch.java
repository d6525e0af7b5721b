/*
 * Stand-in for FlexBatch (com.cyphercove.flexbatch), a libGDX library that is published only on
 * JitPack, which this workplace cannot reach. Only the members the app calls: a batch that draws
 * Batchable quads with the given shader (attributes a_position, a_color, a_texCoord0; uniforms
 * u_projTrans = projection x transform and u_texture), flushing whenever the texture changes or
 * it is full.
 */
package com.cyphercove.flexbatch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws many small items of one kind in few draw calls.
 */
public class FlexBatch<T extends Batchable> {

    private final int maxItems;
    private final float[] vertices;
    private final Matrix4 projection = new Matrix4();
    private final Matrix4 transform = new Matrix4();
    private final Matrix4 combined = new Matrix4();
    private final RenderContext renderContext = new RenderContext();
    private Mesh mesh;
    private ShaderProgram shader;
    private Texture lastTexture;
    private boolean blend;
    private int items;

    /**
     * The depth state the batch sets on begin.
     */
    public static class RenderContext {
        private boolean depthTesting;
        private boolean depthMasking = true;

        public void setDepthTesting(boolean depthTesting) {
            this.depthTesting = depthTesting;
        }

        public void setDepthMasking(boolean depthMasking) {
            this.depthMasking = depthMasking;
        }
    }

    /**
     * maxVertices bounds one flush (four per quad); maxTriangles is not needed for quads.
     */
    public FlexBatch(Class<T> type, int maxVertices, int maxTriangles) {
        // This stub ignores both the type argument and maxTriangles, and always lays vertices out
        // as position, packed colour and one texture coordinate. The library's FlexBatch instead
        // builds its vertex layout from the Batchable class it is given, and sizes its index
        // buffer from maxTriangles.
        maxItems = Math.max(1, maxVertices / 4);
        vertices = new float[maxItems * 4 * Batchable.VERTEX_SIZE];
    }

    public void setShader(ShaderProgram shader) {
        this.shader = shader;
    }

    public ShaderProgram getShader() {
        return shader;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    public void setProjectionMatrix(Matrix4 projection) {
        this.projection.set(projection);
    }

    public Matrix4 getTransformMatrix() {
        return transform;
    }

    public void begin() {
        if (mesh == null) {
            mesh = new Mesh(false, maxItems * 4, maxItems * 6,
                    new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
            short[] indices = new short[maxItems * 6];
            for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
                indices[i] = (short) v;
                indices[i + 1] = (short) (v + 1);
                indices[i + 2] = (short) (v + 2);
                indices[i + 3] = (short) (v + 2);
                indices[i + 4] = (short) (v + 3);
                indices[i + 5] = (short) v;
            }
            mesh.setIndices(indices);
        }
        if (renderContext.depthTesting) {
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        } else {
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        }
        Gdx.gl.glDepthMask(renderContext.depthMasking);
        shader.bind();
        items = 0;
        lastTexture = null;
    }

    public void draw(T item) {
        if (items == maxItems || lastTexture != null && lastTexture != item.getTexture()) {
            flush();
        }
        lastTexture = item.getTexture();
        blend = item.isBlended();
        item.apply(vertices, items * 4 * Batchable.VERTEX_SIZE);
        items++;
    }

    public void end() {
        flush();
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void flush() {
        if (items == 0) {
            return;
        }
        if (blend) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        lastTexture.bind(0);
        shader.setUniformMatrix("u_projTrans", combined.set(projection).mul(transform));
        shader.setUniformi("u_texture", 0);
        mesh.setVertices(vertices, 0, items * 4 * Batchable.VERTEX_SIZE);
        mesh.render(shader, GL20.GL_TRIANGLES, 0, items * 6);
        items = 0;
    }

    public void dispose() {
        if (mesh != null) {
            mesh.dispose();
            mesh = null;
        }
    }
}
