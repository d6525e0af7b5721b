/*
 * Holds a floating damage label tied to a cell, together with a damage value, a vertical offset y
 * that starts at -1 and a state time that starts at 0; callers advance these through the setters.
 * Infantrymen get the wound font and every other type gets the black one.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;

import java.math.BigInteger;

public class WoundObject {

    private Cell position;
    private float y = -1;

    private float stateTime = 0;

    private BigInteger damage;

    private Label label;

    public WoundObject(TypeObjects typeObjects) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        if(typeObjects == TypeObjects.Infantryman){
            labelStyle.font = FontFactory.ourInstance().getWoundFont();
        }else {
            labelStyle.font = FontFactory.ourInstance().getBlackWoundFont();
        }
        // The label starts with the text 50 at 2.5× font scale. setDamage does not change the
        // text, so the caller has to update the label itself.
        label = new Label("50", labelStyle);
        label.setFontScale(2.5f);
    }

    public BigInteger getDamage() {
        return damage;
    }

    public Label getLabel() {
        return label;
    }

    public Cell getPosition() {
        return position;
    }

    public float getStateTime() {
        return stateTime;
    }

    public float getY() {
        return y;
    }

    public void setDamage(BigInteger damage) {
        this.damage = damage;
    }

    public void setPosition(Cell position) {
        this.position = position;
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    public void setY(float y) {
        this.y = y;
    }

}
