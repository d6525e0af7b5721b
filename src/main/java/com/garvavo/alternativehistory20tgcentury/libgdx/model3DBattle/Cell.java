/*
 * A grid cell of the 3D battlefield, spanning two corner points (x, y, z and x2, y2, z2), with a
 * ground type, column, row and position. It also carries per-cell flags for tree effect, explosion
 * image and checked state, plus a value, an id and a detachment index. Cells can be copied with
 * cloneCurrentCell and produce an SQL UPDATE string for saving through the Savable interface.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Cell implements Savable {
    private TypeObjects ground;
    private int Column;
    private int Row;
    /**
     * First corner of the cell; x2, y2 and z2 hold the second, and set replaces all six at once
     * without touching grid fields or flags.
     */
    private float x;
    private float y;
    private float z;
    private float x2;
    private float y2;
    private float z2;
    private Position position;
    private boolean isTreeEffect;
    private boolean isChecked;
    private int value;
    private boolean IsThereAnImageOfAnExplosion = false;
    private int id;
    /**
     * Starts at -1 in every constructor unless the private one is given another value.
     */
    private int indexDetachment = -1;

    public Cell() {
    }

    /**
     * Column, row, position, id and value keep their defaults until their setters are called.
     */
    public Cell(float x, float y, float z, float x2, float y2, float z2, TypeObjects ground) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        indexDetachment = -1;
        this.ground = ground;
    }

    /**
     * Reached only through cloneCurrentCell; it always resets isChecked to false.
     */
    private Cell(float x, float y, float z, float x2, float y2, float z2, int Column, int Row, TypeObjects ground, Position position, int indexDetachment) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.indexDetachment = indexDetachment;
        this.position = position;
        this.ground = ground;
        this.Column = Column;
        this.Row = Row;
        isChecked = false;
    }

    /**
     * The copy keeps coordinates, column, row, ground, position and detachment index. Id, value,
     * tree effect and explosion flags fall back to their defaults (0 or false), and isChecked is
     * false.
     */
    public Cell cloneCurrentCell() {
        return new Cell(x, y, z, x2, y2, z2, Column, Row, ground, position, indexDetachment);
    }

    public int getColumn() {
        return Column;
    }

    public TypeObjects getGround() {
        return ground;
    }

    public int getId() {
        return id;
    }

    public int getIndexDetachment() {
        return indexDetachment;
    }

    public Position getPosition() {
        return position;
    }

    public int getRow() {
        return Row;
    }

    public int getValue() {
        return value;
    }

    public float getX() {
        return x;
    }

    public float getX2() {
        return x2;
    }

    public float getY() {
        return y;
    }

    public float getY2() {
        return y2;
    }

    public float getZ() {
        return z;
    }

    public float getZ2() {
        return z2;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isThereAnImageOfAnExplosion() {
        return IsThereAnImageOfAnExplosion;
    }

    public boolean isTreeEffect() {
        return isTreeEffect;
    }

    public void set(float x, float y, float z, float x2, float y2, float z2) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setColumn(int column) {
        this.Column = column;
    }

    public void setGround(TypeObjects ground) {
        this.ground = ground;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setIndexDetachment(int indexDetachment) {
        this.indexDetachment = indexDetachment;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setRow(int row) {
        Row = row;
    }

    public void setThereAnImageOfAnExplosion(boolean thereAnImageOfAnExplosion) {
        IsThereAnImageOfAnExplosion = thereAnImageOfAnExplosion;
    }

    public void setTreeEffect(boolean treeEffect) {
        isTreeEffect = treeEffect;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setX(float x) {
        this.x = x;
    }
    public void setX2(float x2) {
        this.x2 = x2;
    }
    public void setY(float y) {
        this.y = y;
    }
    public void setZ(float z) {
        this.z = z;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public void setZ2(float z2) {
        this.z2 = z2;
    }

    /**
     * Locale.US makes floats print with a dot as decimal separator, and %f prints six decimals, so
     * x = 1.5 becomes X = 1.500000. Booleans are written as 1 or 0, and a detachment index of -1
     * is written as INDEX_DETACHMENT = -1.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE CELL" +
                        " SET X = %f," +
                        "Y = %f,Z = %f," +
                        "X2 = %f,Y2 = %f," +
                        "Z2 = %f," +
                        "IS_THERE_AN_IMAGE_OF_AN_EXPLOSION = %d," +
                        "INDEX_DETACHMENT = %d," +
                        "IS_THREE_EFFECT = %d," +
                        "IS_CHECKED = %d",
                x, y, z, x2, y2, z2,
                isThereAnImageOfAnExplosion() ? 1 : 0,
                indexDetachment,
                isTreeEffect ? 1 : 0,
                isChecked?1:0);
    }
}
