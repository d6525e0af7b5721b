/*
 * Runs the bomber unit in the 3D battle as a lazily created singleton on top of the base units
 * controller. setFly arms a 3-second fallback task, builds a closed Catmull-Rom path and sets
 * isFly. While that flag holds, render moves the selected bomber along the path each frame. The
 * hit is applied once, either when the path crosses the target cell or when the task fires.
 * endFlying then restores the detachment, clears shared GameController state and passes the move.
 * onEnd handles death and wound animation ends using the attacker and defender indices, which are
 * reset to -1 afterwards.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.BaseUnitsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Version;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CorrectCoordinatesForAllTypeModels;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BomberController extends BaseUnitsController implements Disposable {

    /**
     * Created by ourInstance and cleared in dispose, so the next ourInstance call builds a fresh
     * controller and reads the current year again for the model scale.
     */
    private static BomberController bomberController;

    private TextureFactory textureFactory;

    /**
     * When set, the end of a non-death animation restores the wounded detachment instead of
     * removing it; onEnd clears the flag after use.
     */
    public boolean isOnlyWound = false;
    private int defence;
    /**
     * Detachment indices supplied by setAttackers and setDefence; -1 means unset, and onEnd
     * prefers attackers over defence when picking the affected detachment.
     */
    private int attackers;
    public boolean isFly = false;
    public Cell target;
    /**
     * Fallback task scheduled by setFly; cancelTimer drops it when the bomber reaches the target
     * cell first, so the hit is not applied twice.
     */
    private Timer.Task isEnd;
    private CatmullRomSpline<Vector3> path;
    /**
     * Spline parameter from 0 to 1, advanced by speed times frame delta; at 0.35 one full loop
     * takes about 1 / 0.35 ≈ 2.86 seconds, just under the 3-second fallback.
     */
    private float time;
    private float speed = 0.35f;
    /**
     * Stays at zero; it is passed as the translation to transform.set and then replaced by
     * setTranslation with the spline point.
     */
    private Vector3 position = new Vector3();
    private Vector3 right = new Vector3();
    private Vector3 up = new Vector3();
    private Vector3 direction = new Vector3();
    private Vector3 scale = new Vector3();
    /**
     * Records that the hit was already applied during this flight, guarding resetAfterCoreShot
     * against a second call; endFlying resets it for the next flight.
     */
    private boolean isTarget = false;

    private BomberController() {
        this.moveSpeed = 0.4f;
        this.UISpeed = 0.3f;
        this.animationSpeed = 0.8f;
        this.attackers = -1;
        this.defence = -1;
        // Scale is fixed once here: a current year of 1939 or later selects Version.Two (1941
        // gives Two, 1938 gives One).
        CorrectCoordinatesForAllTypeModels.correctScaleForBonesModel(this.scale, TypeObjects.Bomber, CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR) >= 1939 ? Version.Two : Version.One);
    }

    public static BomberController ourInstance() {
        if (bomberController == null) {
            bomberController = new BomberController();
        }
        return bomberController;
    }

    public void clear() {
        super.clear();
    }

    public void render(ModelBatch modelBatch, Camera camera, Environment environment, float deltaTime, TypeObjects typeObjects, TypeObjects typeObjects1) {
        // The flight step runs before the base render, so the model is drawn with the transform
        // computed for this frame.
        if (isFly) flyingBomber();
        super.render(modelBatch, deltaTime, camera, environment, typeObjects, typeObjects1);
    }

    public void setTarget(Detachment defence, Cell targetCell) {
        if (defence != null) {
            targetDetachment = defence;
            targetDetachment.addBones();
            // A bomber target keeps its current placement; only other unit types are reset to
            // their default position.
            if(targetDetachment.getTypeObjects() != TypeObjects.Bomber){
                setDefaultPositionDetachment(targetDetachment);
            }
            target = targetCell;
        }
        GameController.ourInstance().setMovingUnits(true);
        // One animation end is expected, so the next onEnd call brings countAnim to zero and
        // completes the fight.
        countAnim = 1;
    }

    public void onEnd(final ExtendAnimationController.AnimationDesc animation, Objects model, InstancedInfo instance) {
        countAnim--;
        Detachment deadDetachment = null;
        // Death branch: only the last expected animation end removes units. Both detachments are
        // removed when attacker and defender indices are both set, otherwise only the one chosen
        // above.
        if (animation.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Bomber))) {
            if (countAnim == 0) {
                countCallAnim = 0;
                Detachment temp = getDetachmentByIndex(attackers > -1 ? attackers : defence);
                targetDetachment = temp;
                if (attackers > -1 && defence > -1) {
                    deadDetachment = getDetachmentByIndex(defence);
                }
                removeDeadUnitsOfScene(temp, deadDetachment, -1);
                if (GameController.ourInstance() != null){
                    GameController.ourInstance().removeSelectedDetachment(TypeObjects.Bomber, temp);
                }
                defence = -1;
                attackers = -1;
                // After 2 seconds the bot detachments are hidden through a runnable posted to the
                // application loop, not directly from the timer task.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null){
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                            }
                        });
                    }
                }, 2f);
            }
        } else {
            // Wound branch: the animation is always stopped, but the detachment is restored only
            // when this was the last expected end and isOnlyWound is set.
            stopAnimation(model);
            if (countAnim == 0 && isOnlyWound) {
                isFight = false;
                countCallAnim = 0;
                // The wounded detachment is found through the index stored on the cell of the
                // instance whose animation ended.
                Detachment temp = getDetachmentByIndex(instance.getCurrentCell().getIndexDetachment());
                GameController.ourInstance().comeBackLastCellPrevValues(temp);
                temp.removeBones(true);
                GameController.ourInstance().backPosition(temp);
                GameController.ourInstance().callBackAfterDamageAnimation();
                targetDetachment = null;
                temp.setIdAnim(null);
                isOnlyWound = false;
                attackers = -1;
                defence = -1;
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GameController.ourInstance() != null){
                                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                                }
                            }
                        });
                    }
                }, 2f);
            }
        }
    }

    public void setAnimation(Objects models, String id, TypeObjects units) {
        super.setAnimation(models, id, units);
    }

    /**
     * Restores the constructor values, including the flight speed, undoing any number of
     * multiplySpeed calls.
     */
    public void toDefaultSpeed() {
        this.moveSpeed = 0.4f;
        this.UISpeed = 0.3f;
        this.animationSpeed = 0.8f;
        this.speed = 0.35f;
    }

    /**
     * Each call doubles again, so two calls give four times the default. The flight speed is left
     * alone during a flight, so the loop in progress keeps its pace.
     */
    public void multiplySpeed() {
        this.moveSpeed *= 2f;
        this.UISpeed *= 2f;
        this.animationSpeed *= 2f;
        if (!isFly) {
            speed *= 2f;
        }
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    /**
     * Inclusive bounds on X and Z against the cell rectangle [x, x2] × [z, z2]; height is ignored.
     */
    private boolean bomberReachedTheGoal(float modelX, float modelZ) {
        return modelX >= target.getX() && modelX <= target.getX2() && modelZ >= target.getZ() && modelZ <= target.getZ2();
    }

    private void flyingBomber() {
        try {
            // Once time passes 1 the model is no longer moved, and it waits at its last pose until
            // the fallback task ends the flight.
            if (time <= 1) {
                time += speed * Gdx.graphics.getDeltaTime();
                // Reaching the end of the loop finishes the flight only if the hit was already
                // applied; otherwise the pose update still runs for this frame.
                if (time >= 1 && isTarget) {
                    endFlying();
                } else{
                    // The hit is applied on the first frame inside the target cell, not while the
                    // game is paused. endFlying applies it instead when the flight ends during a
                    // pause.
                    if (bomberReachedTheGoal(path.valueAt(new Vector3(), time).x, path.valueAt(new Vector3(), time).z) && (!isTarget && !GameController.ourInstance().isPause)) {
                        cancelTimer();
                        resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                        isTarget = true;
                    }
                    // Builds an orthonormal frame from the path tangent: right = Y × direction, up
                    // = right × direction. The model transform is set from these axes, scaled,
                    // moved to the spline point and turned 180° about X.
                    direction = path.derivativeAt(new Vector3(), time);
                    direction.nor();
                    right.set(Vector3.Y).crs(direction).nor();
                    up.set(right).crs(direction).nor();
                    GameController.ourInstance().selectedDetachments.getModels().get(0).transform.set(direction, up, right,
                            position).scale(scale.x, scale.y, scale.z).setTranslation(path.valueAt(new Vector3(), time)).rotate(Vector3.X, 180);
                }
            }
        } catch (Exception e) {
            // Any failure in the step is logged under the tag Error3D, and that frame's movement
            // is skipped.
            Gdx.app.log("Error3D", e.getMessage());
        }
    }

    private void cancelTimer() {
        if (isEnd != null) isEnd.cancel();
        isEnd = null;
    }

    // Closed flight loop: start, over the target cell, turn point, then back behind the own side
    private void initPath(Cell target){
        // The loop starts at the first instance of the first selected detachment.
        InstancedInfo msc = selectedDetachment.get(0).getInfo().get(0);
        Vector3 vectorBegin = msc.getPosition();
        // With a target detachment set by setTarget, the stored target cell replaces the argument.
        if(targetDetachment != null){
            target = this.target;
        }
        // Exit point at height 600, at the target cell's far X edge and the Z of the cell in the
        // bomber's column and the target's row.
        Vector3 vectorEnd = new Vector3(target.getX2(), 600, GameController.ourInstance().cellController.getCells()[selectedDetachment.get(0).getCellDetachment().getColumn()][target.getRow()].getZ());
        // Turn points are pushed away on X, minus for the player and plus for the other side. For
        // a player bomber at x = 200 they are −800 and −1200.
        Vector3 spline = new Vector3(msc.getSide() == Side.PLAYER ? vectorBegin.x - 1000 : vectorBegin.x + 1000, 600, vectorBegin.z - 500);
        Vector3 spline2 = new Vector3(msc.getSide() == Side.PLAYER ? vectorBegin.x - 1400 : vectorBegin.x + 1400, 400, vectorBegin.z);
        final Vector3 array[] = new Vector3[]{vectorBegin, new Vector3(target.getX() + (target.getX2() - target.getX()) / 2f, 600, target.getZ() + (target.getZ2() - target.getZ()) / 2f), vectorEnd, spline, spline2};
        // Closed spline through start, target centre, exit and two turn points, so time 1 brings
        // the bomber back to its start.
        path = new CatmullRomSpline<>(array, true);
    }

    /**
     * Calling with false only clears the flag; endFlying is not run. On true, initPath comes last
     * and needs a selected detachment.
     */
    public void setFly(boolean isFly, Cell target) {
        this.isFly = isFly;
        if (this.isFly) {
            if(target != null){
                GameController.ourInstance().finishCellTree = target;
                this.target = target;
            }
            // Ends the flight after 3 seconds even if the path never crossed the target cell,
            // applying the hit first.
            isEnd = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                    isTarget = true;
                    isEnd = null;
                    endFlying();
                }
            }, 3f);
            time = 0;
            GameController.ourInstance().setMovingUnits(true);
            selectedDetachment.get(0).getTestDecalActors().setRender(false);
            initPath(target);
        }
    }

    public void endFlying() {
        // Both the frame loop and the fallback task can call this, so the isFly check makes the
        // second call do nothing.
        if (isFly) {
            isFly = false;
            GameController.ourInstance().finishCellTree = null;
            GameController.ourInstance().selectedDetachments.getTestDecalActors().setRender(true);
            GameController.ourInstance().selectedDetachments.removeBones(true);
            GameController.ourInstance().selectedDetachments.setAct(Act.WAIT);
            GameController.ourInstance().fighting = false;
            GameController.ourInstance().backPosition(GameController.ourInstance().selectedDetachments);
            // At interactive step -1 the selected cell is cleared both in the cell controller and
            // in the saved settings.
            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                GameController.ourInstance().cellController.setSelectedCell(null);
                UserSettingsController.saveSelectedCell(-1,-1);
            }

            // The turn button is re-enabled on the UI thread only during the player's turn when
            // isActive() returns 0.
            if(GameController.ourInstance().isQueuePlayer && GameController.ourInstance().isActive() == 0) {
                GameController.ourInstance().setMovingUnits(false);
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
                });
            }

            // A flight ended while paused never applied its hit in flyingBomber, so it is applied
            // here.
            if(GameController.ourInstance().isPause && !isTarget) {
                cancelTimer();
                resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                isTarget = true;
            }

            targetDetachment = null;
            GameController.ourInstance().finishCellTree = null;
            GameController.ourInstance().setToNullSelectedCell();
            isTarget = false;
            GameController.ourInstance().whoseMove();
        }
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Applies the bomber texture to every model of every detachment on both sides.
     */
    public void setTexture() {
        textureFactory = TextureFactory.ourInstance();
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachments : entry.getValue()) {
                for(Objects objects: detachments.getModels()) {
                    objects.setTexture(textureFactory.getBomber());
                }
            }
        }
    }

    @Override
    public int setIndex(int index, Side side) {
        if (baseCollections.get(side) != null) {
            for (Detachment detachments : baseCollections.get(side)) {
                index++;
                detachments.getCellDetachment().setIndexDetachment(index);
                for (InstancedInfo msc : detachments.getInfo()) {
                    msc.getCurrentCell().setIndexDetachment(index);
                    if(!GameEngineController.getSave3DRepository().isSavedWorld()){
                        msc.setIdDetachment(msc.getCurrentCell().getIndexDetachment());
                    }
                    GameEngineController.getSave3DRepository().insertInstancedInfo(msc);
                }
            }
        }
        if (targetDetachment != null) {
            // A target with an assigned index takes the index of the grid cell at its column and
            // row.
            if (targetDetachment.getCellDetachment().getIndexDetachment() > -1) {
                targetDetachment.getCellDetachment().setIndexDetachment(GameController.ourInstance().cellController.getCells()[targetDetachment.getCellDetachment().getColumn()][targetDetachment.getCellDetachment().getRow()].getIndexDetachment());
            }
        }
        return index;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clears the singleton after the base cleanup, so ourInstance creates a new controller.
        bomberController = null;
    }
}
