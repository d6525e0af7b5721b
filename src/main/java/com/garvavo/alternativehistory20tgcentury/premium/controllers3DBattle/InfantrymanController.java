/*
 * Drives infantry detachments in the 3D battle as a singleton built on BaseUnitsController. It
 * sets movement, UI and animation speeds, starts animations while counting how many models play
 * each animation id, and reacts as each model's animation ends. The setAnimation overrides fill
 * the per-id counter and onEnd drains it. When the count for an attack, death or wound animation
 * reaches zero, the detachment is reset, GameController's battle state is updated, and hiding of
 * bot detachments is scheduled two seconds later. attackers and defence must be set before a death
 * animation ends, because onEnd reads them and then resets both to -1.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class InfantrymanController extends BaseUnitsController {

    /**
     * Built on the first ourInstance call; dispose sets it back to null, so the next call builds a
     * fresh controller.
     */
    private static InfantrymanController infantrymanController;
    /**
     * The wound branch of onEnd finishes the fight only while this is true, and sets it back to
     * false when it does.
     */
    public boolean isOnlyWound = false;
    /**
     * Maps an animation id to the number of models still playing it; the setAnimation overrides
     * raise it and onEnd lowers it by one per finished model.
     */
    private HashMap<String, Integer> counter;
    /**
     * Detachment index of the attacking side, or -1 when unset; the death branch of onEnd prefers
     * it over defence.
     */
    private int attackers;
    private int defence;

    public static InfantrymanController ourInstance() {
        if (infantrymanController == null) {
            infantrymanController = new InfantrymanController();
        }

        return infantrymanController;
    }

    private InfantrymanController() {
        super();
        // Base speeds; toDefaultSpeed repeats these same three values, so a change here must be
        // made there too.
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 1.0f;
        attackers = -1;
        counter = new HashMap<>();
        defence = -1;
        // On low-FPS devices every speed doubles once: 0.4 becomes 0.8, 0.3 becomes 0.6 and 1.0
        // becomes 2.0.
        isLowFPS();
    }

    private void isLowFPS() {
        if (Map3DConstants.isLowFPS) {
            multiplySpeed();
        }
    }


    /**
     * The first call for an id stores the full count; a repeat call adds count, so a second group
     * started on the same id before the first finishes is counted model by model.
     */
    private void setCounter(String animation, Integer count) {
        if (!counter.containsKey(animation)) {
            counter.put(animation, count);
        } else {
            counter.put(animation, counter.get(animation) + count);
        }
    }


    @Override
    public void clear() {
        super.clear();
    }

    /**
     * pause calls this, so animation counts still pending are dropped and do not carry into later
     * onEnd calls.
     */
    public void clearMap() {
        if (counter != null) {
            counter.clear();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        infantrymanController = null;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Moves the last detachment in selectedDetachment along cells, after flagging in
     * GameController that units are moving.
     */
    public void moveArcher(ArrayList<Cell> cells, boolean isAttack) {
        GameController.ourInstance().setMovingUnits(true);
        super.moveUnits(cells, isAttack, selectedDetachment.get(selectedDetachment.size() - 1));
    }

    /**
     * Will multiply on two the speed of movement
     */
    public void multiplySpeed() {
        // Each call doubles the current values again, so two calls give four times the base speed;
        // toDefaultSpeed restores the base.
        moveSpeed = moveSpeed * 2;
        UISpeed = UISpeed * 2;
        animationSpeed = animationSpeed * 2;
    }

    @Override
    public void onEnd(final ExtendAnimationController.AnimationDesc anim, Objects cup, InstancedInfo info) {
        // Called once for each model whose animation ends, so each call lowers the counter for its
        // animation id by one.
        countAnim--;
        if (counter.containsKey(anim.animation.id)) {
            counter.put(anim.animation.id, counter.get(anim.animation.id) - 1);
        }

        // Ids are matched with contains, so any id that includes the infantry attack id takes this
        // branch.
        if (anim.animation.id.contains(Map3DConstants.getAnimationAttackId(TypeObjects.Infantryman, false))) {
            // Only the last model of the group gets past this check, so the detachment is reset
            // once rather than once per model.
            if (counter.get(anim.animation.id) == 0) {
                countCallAnim = 0;
                counter.remove(anim.animation.id);
                final Detachment detachment = getDetachmentByIndex(info.getCurrentCell().getIndexDetachment());
                stopAnimation(detachment.getModels());
                // A detachment that moved and attacked stops its move; any other detachment
                // returns to its default position.
                if (detachment.getAct() == Act.MOVE_AND_ATTACK) {
                    stopMove(detachment);
                } else {
                    setDefaultPositionDetachment(detachment);
                }

                detachment.setIdAnim(null);
                detachment.removeBones(true);
                detachment.setAct(Act.WAIT);
                GameController.ourInstance().fighting = false;
                GameController.ourInstance().backPosition(detachment);
                // isFight is cleared only when no other animation id is still being counted.
                if (counter.isEmpty()) {
                    isFight = false;
                }

                // Runs two seconds later and posts the work to the render thread; the null check
                // covers a GameController that is gone by then.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null)
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        });
                    }
                }, 2);
            }
        } else if (anim.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Infantryman))) {
            if (counter.get(anim.animation.id) == 0) {
                countCallAnim = 0;
                counter.remove(anim.animation.id);
                // The main detachment is the attacker when one is set, otherwise the defender; a
                // second detachment is passed only when both indexes are set.
                Detachment mainDetachment = getDetachmentByIndex(attackers > -1 ? attackers : defence);
                targetDetachment = mainDetachment;
                Detachment detachment = null;
                if (attackers > -1 && defence > -1) {
                    detachment = getDetachmentByIndex(defence);
                }

                removeDeadUnitsOfScene(mainDetachment, detachment, -1);
                // Selection is removed when no interactive step runs (step -1), or during a step
                // only if the main detachment is the player's.
                if (GameController.ourInstance() != null &&
                        (GameController.ourInstance().interactiveController.getStep() == -1
                                || (GameController.ourInstance().interactiveController.getStep() > -1 &&
                                mainDetachment.getSide() == Side.PLAYER)))
                GameController.ourInstance()
                        .removeSelectedDetachment(TypeObjects.Infantryman, mainDetachment);
                defence = -1;
                attackers = -1;
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null)
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        });
                    }
                }, 2);
            }
        } else if (anim.animation.id.contains(Map3DConstants.getAnimationWoundId(TypeObjects.Infantryman))) {
            // Each wounded model's animation is stopped as it ends, whether or not the group is
            // finished.
            stopAnimation(cup);
            if (counter.get(anim.animation.id) == 0 && isOnlyWound) {
                counter.remove(anim.animation.id);
                if (counter.isEmpty()) {
                    isFight = false;
                }
                countCallAnim = 0;
                Detachment detachment = getDetachmentByIndex(info.getCurrentCell().getIndexDetachment());
                GameController.ourInstance().comeBackLastCellPrevValues(detachment);

                detachment.removeBones(true);
                GameController.ourInstance().backPosition(detachment);
                GameController.ourInstance().callBackAfterDamageAnimation();
                targetDetachment = null;
                detachment.setIdAnim(null);
                isOnlyWound = false;
                attackers = -1;
                defence = -1;
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null)
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        });
                    }
                }, 2);
            }
        }
    }

    @Override
    public void onLoop(ExtendAnimationController.AnimationDesc anim) {

    }


    @Override
    public void pause() {
        clearMap();
        super.pause();
    }

    public void render(ModelBatch batch, Camera cam, Environment env, float delta, TypeObjects tree,
                       final TypeObjects objectType) {
        super.render(batch, delta, cam, env, tree, objectType);
    }

    @Override
    public void setAnimation(Detachment detachment, String animId) {
        // Counts one per entry in the detachment's info; a detachment with 5 entries sets the
        // counter to 5, so onEnd must run 5 times to reach 0.
        setCounter(animId, detachment.getInfo().size());
        super.setAnimation(detachment, animId);
    }

    @Override
    public void setAnimation(Objects scene, String animId, TypeObjects type) {
        // A single scene adds one to the count for its id.
        setCounter(animId, 1);
        super.setAnimation(scene, animId, type);
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setTexture() {
        TextureFactory textureFactory = TextureFactory.ourInstance();
        // Applies the infantry texture to every model of every detachment on all sides.
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> set : baseCollections.entrySet()) {
            for (Detachment element : set.getValue()) {
                for (Objects scene : element.getModels()) {
                    scene.setTexture(textureFactory.getInfantryman());
                }
            }
        }
    }

    /**
     * Restores the base speeds, then doubles them again if the device is marked low-FPS.
     */
    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 1.0f;
        isLowFPS();
    }
}
