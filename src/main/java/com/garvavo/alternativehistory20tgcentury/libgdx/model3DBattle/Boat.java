/*
 * A warship in the 3D battle that builds on Objects, adding hit points, strength, a target vector
 * and a separate core object. The constructor derives size data from the bounds, builds the core
 * with a plain gray material, seeds hp and strength from shared defaults, then applies the boat
 * texture.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

public class Boat extends Objects {
    private Vector3 targetCore;
    private int hp;
    private int strength;
    private Objects core;

    public Objects getCore() {
        return core;
    }

    public int getHp() {
        return hp;
    }

    public int getStrength() {
        return strength;
    }

    public Vector3 getTargetCore() {
        return targetCore;
    }

    public void setTargetCore(Vector3 targetCore) {
        // Stores the given reference rather than a copy, so later changes to the caller's vector
        // move this target too.
        this.targetCore = targetCore;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public Boat(TypeObjects type, Matrix4 instancedMat, Cell cell, InstancedInfo instancedInfo) {
        super(type, instancedMat, cell, instancedInfo);
        // Bounds must be filled before center and dimensions are read from them.
        calculateBoundingBox(bounds);
        bounds.getCenter(center);
        bounds.getDimensions(dimensions);
        // Radius is half the box diagonal; for example, dimensions 6, 8, 0 give length 10 and
        // radius 5.
        radius = dimensions.len() / 2f;

        core = new Objects(TypeObjects.Core);
        core.materials.first().set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
        // With the diffuse texture and emissive color removed, only the dark gray diffuse color
        // shades the core.
        core.materials.first().remove(TextureAttribute.Diffuse);
        core.materials.first().remove(ColorAttribute.Emissive);
        hp = Map3DConstants.getHealthByType(TypeObjects.Boat);
        strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP);
        setTexture(TextureFactory.ourInstance().getBoat());
    }
}
