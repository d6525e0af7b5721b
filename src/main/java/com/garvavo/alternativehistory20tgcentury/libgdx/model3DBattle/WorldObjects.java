/*
 * Pairs an Objects instance with a Mesh and allows its center and radius to be overridden. Until
 * an override is set, the getters fall back to the instance's own values.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;

public class WorldObjects {

    private Objects instance;
    private Mesh mesh;

    private Vector3 center;
    private float radius;

    public WorldObjects(Objects instance, Mesh mesh) {
        this.instance = instance;
        this.mesh = mesh;
    }

    public Vector3 getCenter() {
        // After the instance's dispose, the fallback center is null.
        return center == null?instance.center: center;
    }

    public Objects getInstance() {
        return instance;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public float getRadius() {
        // A radius of 0 counts as unset, so setRadius(0) makes the getter return the instance's
        // radius again.
        return radius == 0?instance.radius: radius;
    }

    public void setCenter(Vector3 center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
