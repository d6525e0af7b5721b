/*
 * Holds a list of cells and a flag for whether effects are visible; it implements Savable, but its
 * update string is null.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.ArrayList;

public class EffectsData implements Savable {
    /**
     * Null until setMassiveTree is called, which stores the caller's list itself.
     */
    private ArrayList<Cell> massiveTree;
    private boolean isVisibleEffect;

    public ArrayList<Cell> getMassiveTree() {
        return massiveTree;
    }

    public boolean isVisibleEffect() {
        return isVisibleEffect;
    }

    public void setMassiveTree(ArrayList<Cell> massiveTree) {
        this.massiveTree = massiveTree;
    }

    public void setVisibleEffect(boolean visibleEffect) {
        isVisibleEffect = visibleEffect;
    }

    /**
     * Callers must handle a null result for this type.
     */
    @Override
    public String getUpdateString() {
        return null;
    }
}
