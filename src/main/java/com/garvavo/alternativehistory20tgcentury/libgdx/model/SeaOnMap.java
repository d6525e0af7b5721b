/*
 * Bean with private fields and a getter and setter for each, filled one field at a time by whoever
 * reads the map layer. Until a setter runs, name is null and every number is 0.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

/**
 * A sea or ocean label of the world map, read from the Tiled layer seas_and_oceans: its name,
 * type, place, size and rotation.
 */
public class SeaOnMap {

    private String name;
    /**
     * type is a raw int with no range check here.
     */
    private int type;
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * rotation is stored exactly as given; nothing here converts or normalises it.
     */
    private float rotation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
