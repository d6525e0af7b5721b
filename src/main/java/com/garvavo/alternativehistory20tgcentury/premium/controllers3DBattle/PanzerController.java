/*
 * Keeps one shared controller for tank detachments that sets their move, UI and animation speeds,
 * starts path moves and reacts when animations finish. movePanzer stores the last path cell as
 * target and hands the move to the inherited moveUnits. When animations end, onEnd counts them
 * down; after the last one it resets the fight state, removes dead units or restores a wounded
 * detachment, then schedules a call that hides bot detachments. setAttackers and setDefence must
 * run before a death animation ends, since onEnd reads those indices to pick detachments.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanzerController extends BaseUnitsController implements Disposable {

    public Cell target;
    /**
     * Shared instance, created by ourInstance on first use; dispose sets it back to null so the
     * next call builds a fresh controller with default speeds.
     */
    private static PanzerController panzerController;
    /**
     * When true, the last non-attack, non-death animation to end triggers the wound cleanup in
     * onEnd, which then sets this back to false.
     */
    public boolean isOnlyWound = false;
    /**
     * Passed as it stands to removeDeadUnitsOfScene when the last death animation ends.
     */
    private int deadMan = -1;
    private TextureFactory textureFactory = TextureFactory.ourInstance();
    /**
     * Detachment indices of the two sides of a fight, with -1 meaning unset; onEnd sets both back
     * to -1 after death or wound handling.
     */
    private int attackers = -1, defence = -1;

    private PanzerController() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 2f;

        // In low-FPS mode every speed is doubled, so moveSpeed 0.4 becomes 0.8.
        isLowFPS();
    }

    private void isLowFPS() {
        if (Map3DConstants.isLowFPS) {
            multiplySpeed();
        }
    }

    public static PanzerController ourInstance() {
        if (panzerController == null) {
            panzerController = new PanzerController();
        }

        return panzerController;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
        panzerController = null;

        textureFactory = null;
    }

    public int getDefence() {
        return defence;
    }

    public void movePanzer(ArrayList<Cell> path, boolean isAttack) {
        GameController.ourInstance().setMovingUnits(true);

        // Because && binds tighter than ||, bones are added either when the queue-player flag is
        // set, or when an interactive controller exists and its step is above -1.
        if (GameController.ourInstance().isQueuePlayer
                || GameController.ourInstance().interactiveController != null
                && GameController.ourInstance().interactiveController.getStep() > -1) {
            GameController.ourInstance().selectedDetachments.addBones();
        }

        // Needs a non-empty path and at least one selected detachment, otherwise get throws; the
        // target is a clone of the final cell and the move is made for the last selected
        // detachment.
        target = path.get(path.size() - 1).cloneCurrentCell();

        super.moveUnits(path, isAttack, selectedDetachment.get(selectedDetachment.size() - 1));
    }

    /**
     * Each call doubles all three speeds again, so two calls give four times the base;
     * toDefaultSpeed undoes this.
     */
    public void multiplySpeed() {
        moveSpeed = moveSpeed * 2f;
        UISpeed = UISpeed * 2f;
        animationSpeed = animationSpeed * 2f;
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects leadInstance, InstancedInfo model) {
        // countAnim drops once per finished animation, and each branch does its cleanup only when
        // it reaches zero, that is, for the last animation of the batch.
        countAnim--;

        if (animation.animation.id.contains(Map3DConstants.getAnimationAttackId(TypeObjects.Panzer, false))) {
            if (countAnim == 0) {
                countCallAnim = 0;
                // The detachment to reset is looked up through the cell of the model whose attack
                // animation just ended.
                Detachment detachment = getDetachmentByIndex(model.getCurrentCell().getIndexDetachment());
                stopAnimation(detachment.getModels());

                setDefaultPositionDetachment(detachment);
                isFight = false;

                resetAfterCoreShot(detachment);
                // After 2 seconds the hide call is posted with postRunnable to run with a later
                // frame, behind a null check on the game controller.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null) {
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                            }
                        });
                    }
                }, 2.0f);
            }
        } else if (animation.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Panzer))) {
            Detachment targetDetachment1 = null;
            if (countAnim == 0) {
                countCallAnim = 0;
                // Attackers take priority: with attackers 3 and defence 5, detachment 3 is removed
                // and 5 is passed as the second detachment; with attackers -1 and defence 5,
                // detachment 5 is removed and the second is null.
                Detachment detachment = getDetachmentByIndex(attackers > -1 ? attackers : defence);

                targetDetachment = detachment;

                if (attackers > -1 && defence > -1) {
                    targetDetachment1 = getDetachmentByIndex(defence);
                }
                removeDeadUnitsOfScene(detachment, targetDetachment1, deadMan);

                if (GameController.ourInstance() != null) {
                    GameController.ourInstance().removeSelectedDetachment(TypeObjects.Panzer, detachment);
                }

                defence = -1;
                attackers = -1;

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null) {
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                            }
                        });
                    }
                }, 2.0f);
            }
        } else {
            // Any other animation, such as a damage one, is stopped on its lead instance right
            // away, even while others are still running.
            stopAnimation(leadInstance);
            if (countAnim == 0 && isOnlyWound) {
                isFight = false;
                countCallAnim = 0;
                Detachment defaultDetachment = getDetachmentByIndex(model.getCurrentCell().getIndexDetachment());

                // Restores the wounded detachment's previous cell values, drops bones from it and
                // from every selected detachment, then lets the game controller continue after the
                // damage animation.
                GameController.ourInstance().comeBackLastCellPrevValues(defaultDetachment);
                defaultDetachment.removeBones(true);
                if (selectedDetachment.size() > 0) {
                    for (Detachment tmpDetachment : selectedDetachment) {
                        tmpDetachment.removeBones(true);
                    }
                }
                GameController.ourInstance().callBackAfterDamageAnimation();

                defaultDetachment.setIdAnim(null);

                targetDetachment = null;

                isOnlyWound = false;
                attackers = -1;
                defence = -1;

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null) {
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                            }
                        });
                    }
                }, 2.0f);
            }
        }
    }

    public void render(final ModelBatch modelBatch, final Camera camera, final Environment environment, float delta, TypeObjects currentMainType, TypeObjects currentSecondaryType) {
        super.render(modelBatch, delta, camera, environment, currentMainType, currentSecondaryType);
    }

    @Override
    public void setAnimation(Detachment detachment, String idAnimation) {
        super.setAnimation(detachment, idAnimation);
    }

    @Override
    public void setAnimation(Objects leadInstance, String idAnimation, TypeObjects type) {
        super.setAnimation(leadInstance, idAnimation, type);
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    /**
     * Puts the panzer texture on every model of every detachment on each side in baseCollections.
     */
    public void setTexture() {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                for (Objects d : detachment.getModels()) {
                    d.setTexture(textureFactory.getPanzer());
                }
            }
        }
    }

    /**
     * Resets to the constructor values and redoes the low-FPS doubling, so speeds doubled by
     * earlier multiplySpeed calls do not carry over.
     */
    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 2f;

        isLowFPS();
    }
}
