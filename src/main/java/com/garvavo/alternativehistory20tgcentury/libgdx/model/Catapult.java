/*
 * Models a siege weapon in the 3D battle scene as an Objects with the siege weapon texture that
 * carries its own separate core object, a hit point count and a strength. The constructor takes hp
 * and strength from the defaults that Map3DConstants and ArmyUnitFactory give for the siege weapon
 * type, and the setters let callers change them afterwards. The target position for the core stays
 * null until setTargetCore is called.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

public class Catapult extends Objects {
    /**
     * Null after construction, so callers must set it before they read it.
     */
    private Vector3 targetCore;
    private Objects core;
    private int hp;
    private int strength;

    public Catapult(TypeObjects type, Matrix4 initialTransformMatrix, Cell cell, InstancedInfo instancedInfo) {
        super(type, initialTransformMatrix, cell, instancedInfo);
        setTexture(TextureFactory.ourInstance().getSiege_weapon());

        // The core is a separate Objects of type Core made with the one-argument constructor, so
        // it gets none of the transform, cell or instanced info passed to this catapult.
        core = new Objects(TypeObjects.Core);
        // The first material is recolored dark gray, and then its diffuse texture and emissive
        // color are removed, so the dark gray diffuse color is all that is left of these three
        // attributes.
        core.materials.first().set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
        core.materials.first().remove(TextureAttribute.Diffuse);
        core.materials.first().remove(ColorAttribute.Emissive);
        // Health and strength start from the per-type defaults, so every new catapult begins with
        // the same values until setHp or setStrength changes them.
        hp = Map3DConstants.getHealthByType(TypeObjects.Siege_Weapon);
        strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON);
    }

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

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setTargetCore(Vector3 targetCore) {
        this.targetCore = targetCore;
    }
}
