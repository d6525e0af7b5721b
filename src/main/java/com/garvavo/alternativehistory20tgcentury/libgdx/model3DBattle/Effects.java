/*
 * Pairs a decal with the battlefield cell it belongs to, a render flag and an object type; all
 * state goes through plain getters and setters, and the render flag starts false.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;

public class Effects {
    private Cell cell;
    private Decal decal;
    private boolean isRender;
    private TypeObjects typeObjects;

    public Cell getCell() {
        return cell;
    }

    public Decal getDecal() {
        return decal;
    }

    public TypeObjects getTypeObjects() {
        return typeObjects;
    }

    public boolean isRender() {
        return isRender;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    /**
     * Keeps the caller's decal reference, so the decal is shared rather than copied.
     */
    public void setDecal(Decal decal) {
        this.decal = decal;
    }

    public void setRender(boolean render) {
        isRender = render;
    }

    public void setTypeObjects(TypeObjects typeObjects) {
        this.typeObjects = typeObjects;
    }
}
