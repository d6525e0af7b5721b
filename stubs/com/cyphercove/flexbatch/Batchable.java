/*
 * Stand-in for FlexBatch's Batchable (com.cyphercove.flexbatch), from a libGDX library that is
 * published only on JitPack, which this workplace cannot reach. Only what the app's FlexBatch use
 * needs: an item that writes its vertices and names its texture.
 */
package com.cyphercove.flexbatch;

import com.badlogic.gdx.graphics.Texture;

/**
 * One item a FlexBatch can draw.
 */
public abstract class Batchable {

    /** Floats per vertex: position x, y, z, packed colour, texture u, v. */
    public static final int VERTEX_SIZE = 6;

    /**
     * Writes this item's four corner vertices at offset (VERTEX_SIZE floats each).
     */
    protected abstract void apply(float[] vertices, int offset);

    protected abstract Texture getTexture();

    protected abstract boolean isBlended();
}
