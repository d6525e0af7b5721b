/*
 * Tank model that extends Objects and carries hp, strength, a separate core object and an optional
 * target point for that core. The constructor gives the tank the siege-weapon texture and builds
 * the core as a Core object in plain dark gray. It seeds hp from the Panzer health value in
 * Map3DConstants and strength from the spearman default in ArmyUnitFactory. targetCore stays null
 * until setTargetCore is called, and dispose only defers to the superclass.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

public class Panzer extends Objects implements Disposable {
    private Vector3 targetCore;
    private Objects core;
    private int hp;
    private int strength;

    public Panzer(TypeObjects typeModels, Matrix4 transform, Cell cellObjects, InstancedInfo info) {
        super(typeModels, transform, cellObjects, info);
        // Replaces the texture the superclass set up; Detachment.addBones sets a texture by unit
        // type again after construction, which overrides this one for models built there.
        setTexture(TextureFactory.ourInstance().getSiege_weapon());
        core = new Objects(TypeObjects.Core);
        // The core's first material is set to a dark-gray diffuse color, and its diffuse texture
        // and emissive color are removed, so it draws as that flat color alone.
        core.materials.first().set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
        core.materials.first().remove(TextureAttribute.Diffuse);
        core.materials.first().remove(ColorAttribute.Emissive);
        hp = Map3DConstants.getHealthByType(TypeObjects.Panzer);
        // Strength is taken from the spearman default, not from a tank-specific value.
        strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SPEARMAN);
    }

    @Override
    public void dispose() {
        super.dispose();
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
