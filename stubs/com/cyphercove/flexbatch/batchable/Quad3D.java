/*
 * Stand-in for FlexBatch's Quad3D (com.cyphercove.flexbatch.batchable), from a libGDX library
 * that is published only on JitPack, which this workplace cannot reach. Only the members the app
 * calls: a textured, optionally blended rectangle centred on the origin of the batch's transform,
 * in its x/y plane.
 */
package com.cyphercove.flexbatch.batchable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.cyphercove.flexbatch.Batchable;

/**
 * A textured rectangle for FlexBatch.
 */
public class Quad3D extends Batchable {

    private Texture texture;
    private float width = 1f;
    private float height = 1f;
    private boolean blend;

    public Quad3D texture(Texture texture) {
        this.texture = texture;
        return this;
    }

    public Quad3D size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Quad3D blend() {
        blend = true;
        return this;
    }

    @Override
    protected void apply(float[] vertices, int offset) {
        float color = Color.WHITE_FLOAT_BITS;
        float x = width / 2f;
        float y = height / 2f;
        float[] corners = {-x, -y, 0f, 1f, x, -y, 1f, 1f, x, y, 1f, 0f, -x, y, 0f, 0f};
        for (int i = 0; i < 4; i++) {
            int v = offset + i * VERTEX_SIZE;
            vertices[v] = corners[i * 4];
            vertices[v + 1] = corners[i * 4 + 1];
            vertices[v + 2] = 0f;
            vertices[v + 3] = color;
            vertices[v + 4] = corners[i * 4 + 2];
            vertices[v + 5] = corners[i * 4 + 3];
        }
    }

    @Override
    protected Texture getTexture() {
        return texture;
    }

    @Override
    protected boolean isBlended() {
        return blend;
    }
}
