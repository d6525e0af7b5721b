/*
 * Drives submarine units in the 3D battle as a lazily created singleton built on
 * BaseUnitsController. attack starts the attack animation toward a cell, and the animation end
 * callback onEnd then decides what happens by animation id. An attack animation applies damage to
 * currentTarget. A death animation removes the detachment at the defence index. Any other
 * animation, once the last one finishes and isOnlyWound is set, restores positions and hands
 * control back to GameController. attackers and defence hold detachment indices, with -1 meaning
 * none, and are reset after each outcome.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.BaseUnitsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubmarineController extends BaseUnitsController {
    private static SubmarineController submarineController;

    /**
     * Detachment indices, -1 when unset; defence must be set before a death animation ends because
     * onEnd looks up the dying detachment by it.
     */
    private int attackers;
    private int defence;
    public Cell currentTarget; // сохраняем цель для нанесения скилла
    /**
     * Set by other code before a non-lethal hit; onEnd clears it after the wound cleanup runs.
     */
    public boolean isOnlyWound = false;

    /**
     * These speeds match toDefaultSpeed and should be kept in step with it.
     */
    private SubmarineController() {
        super();
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 2f;
        attackers = -1;
        defence = -1;
    }

    public static SubmarineController ourInstance() {
        if (submarineController == null) {
            submarineController = new SubmarineController();
        }
        return submarineController;
    }

    /**
     * When it is the player's turn, the selected detachment is marked as having acted: bones
     * added, not allowed to act again, and step count zeroed.
     */
    public void attack(Cell from) {
        GameController.ourInstance().setMovingUnits(true);

        if (GameController.ourInstance().isQueuePlayer) {
            GameController.ourInstance().selectedDetachments.addBones();
            GameController.ourInstance().selectedDetachments.setAllowed(false);
            GameController.ourInstance().selectedDetachments.setCountStep(0);
        }

        super.setStartPositionSmoke(GameController.ourInstance().selectedDetachments);

        // The turn button is disabled on the UI thread, and only if the map activity currently
        // exists.
        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null)
                Map3DActivity.instance.disabledTurnButton();
        });
        currentTarget = from;
        TypeObjects targetType;

        Detachment targetDetachment1 = getDetachmentByIndex(from.getIndexDetachment());
        // With a detachment on the target cell, targets other than bombers, boats and submarines
        // are reset to their default pose first. The interactive step advances only when it is
        // already above -1. With an empty cell the animation is aimed at the cell itself and
        // targetDetachment is cleared.
        if (targetDetachment1 != null) {
            targetType = targetDetachment1.getTypeObjects();
            if (targetType != TypeObjects.Bomber && targetType != TypeObjects.Boat && targetType != TypeObjects.Submarine) {
                setDefaultPositionDetachment(targetDetachment1);
            }
            GameController.ourInstance().isCalcDamage = 0;
            if (GameController.ourInstance().interactiveController.getStep() > -1)
                GameController.ourInstance().interactiveController.incStep();
            startAnimationCatapult(getDetachmentByIndex(from.getIndexDetachment()));
        } else {
            GameController.ourInstance().isCalcDamage = -2;
            targetDetachment = null;
            startAnimationCatapult(from);
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the static reference makes the next ourInstance call build a fresh controller
        // with default speeds and unset indices.
        submarineController = null;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Doubling is cumulative across calls (0.4, 0.8, 1.6 for moveSpeed); toDefaultSpeed is the way
     * back.
     */
    public void multiplySpeed() {
        moveSpeed = moveSpeed * 2;
        UISpeed = UISpeed * 2;
        animationSpeed = animationSpeed * 2;
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc desc, Objects model, InstancedInfo instance) {
        countAnim--;
        countCallAnim = 0;
        if (desc.animation.id.contains(Map3DConstants.getAnimationAttackId(TypeObjects.Submarine, false))) {
            stopAnimation(model);
            Detachment de = getDetachmentByIndex(instance.getCurrentCell().getIndexDetachment());
            // The attacker's own detachment index is recorded before attackBoat applies the hit to
            // the stored target cell.
            setAttackers(de.getCellDetachment().getIndexDetachment());
            attackBoat(de, currentTarget);
            resetAfterCoreShot(de);
        } else if (desc.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Submarine))) {

            isFight = false;

            Detachment de = getDetachmentByIndex(defence);
            targetDetachment = de;
            removeDeadUnitsOfScene(de, null, -1);

            if (GameController.ourInstance() != null)
                GameController.ourInstance().removeSelectedDetachment(TypeObjects.Submarine, de);

            // Both indices return to -1 so the next exchange starts with no stale attacker or
            // defender.
            defence = -1;
            attackers = -1;
        } else {
            stopAnimation(model);
            // Cleanup waits for the last outstanding animation (countAnim back to 0) and runs only
            // for a wound. It removes bones from this detachment and every selected one, moves it
            // back and then calls GameController's damage callback.
            if (countAnim == 0 && isOnlyWound) {
                isFight = false;

                Detachment de = getDetachmentByIndex(instance.getCurrentCell().getIndexDetachment());

                de.removeBones(true);
                if (selectedDetachment.size() > 0) {
                    for (Detachment detachment : selectedDetachment) {
                        detachment.removeBones(true);
                    }
                }

                GameController.ourInstance().backPosition(de);

                GameController.ourInstance().callBackAfterDamageAnimation();
                attackers = -1;
                de.setIdAnim(null);
                defence = -1;
                targetDetachment = null;
                isOnlyWound = false;
            }
        }
    }

    /**
     * Only reorders the arguments to the base class order, with delta before camera.
     */
    public void render(ModelBatch modelBatch, Camera camera, Environment environment, float delta, TypeObjects de, TypeObjects type) {
        super.render(modelBatch, delta, camera, environment, de, type);
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    /**
     * Unlike attack, only bombers skip the default-position reset here. countAnim is set to 1 so
     * onEnd waits for a single animation end.
     */
    public void setTarget(Detachment target) {
        targetDetachment = target;
        targetDetachment.addBones();
        if (targetDetachment.getTypeObjects() != TypeObjects.Bomber) {
            setDefaultPositionDetachment(target);
        }
        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    /**
     * Aiming at a bare cell clears both target references; the cell becomes GameController's
     * movement destination.
     */
    public void setTarget(Cell target) {
        currentTarget = null;
        targetDetachment = null;
        GameController.ourInstance().finishCellTree = target;
        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    /**
     * Applies the submarine texture to every model of every detachment on every side.
     */
    public void setTexture() {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> detachmentEntry : baseCollections.entrySet()) {
            for (Detachment detachment : detachmentEntry.getValue()) {
                for (Objects model : detachment.getModels()) {//Модель отдельно взятого юнита
                    model.setTexture(TextureFactory.ourInstance().getSubmarine());
                }
            }
        }
    }

    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 2f;
    }
}
