/*
 * A battle object built on Objects that also keeps an aiming target vector; construction and
 * disposal both pass straight to the Objects base class.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;

public class Shooter extends Objects implements Disposable {
    /**
     * Owned vector: setTarget copies the coordinates into it with Vector3.set, so later changes to
     * the caller's vector do not move the target.
     */
    private Vector3 target = new Vector3();

    public void setTarget(Vector3 target) {
        this.target.set(target);
    }


    public Shooter(TypeObjects type, Matrix4 instancedMat, Cell cell, int index, InstancedInfo instancedInfo) {
        super(type, instancedMat, cell, instancedInfo);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
