/*
 * Drives the boat units of the 3D battle through one shared instance. attack aims the selected
 * detachments at a tapped cell and starts their shot animation, and onEnd reacts as each animation
 * finishes. The attacker and defender indices (-1 means none) and the isOnlyWound flag carry state
 * from the attack into the callbacks: setDefence must have run before a death animation ends, and
 * isOnlyWound decides whether the wound clean-up runs. Much of the flow reads and writes shared
 * state in GameController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoatController extends BaseUnitsController implements Disposable {
    private static BoatController boatController;
    public Cell currentTarget;
    private Environment environment;
    /**
     * Whether the boat suffered only wounds when attacking
     */
    public boolean isOnlyWound = false;
    /**
     * index detachment who attacks
     */
    private int attackers;
    /**
     * index detachment who defence
     */
    private int defence;

    private BoatController() {
        toDefaultSpeed();

        // -1 marks that no attacker or defender detachment is recorded; onEnd sets both back to -1
        // when a fight ends.
        attackers = -1;
        defence = -1;
        isLowFPS();
    }

    private void isLowFPS() {
        if (com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.isLowFPS) {
            multiplySpeed();
        }
    }

    /**
     * Creates the shared instance on the first call. dispose sets the field back to null, so the
     * next call builds a new controller with default speeds.
     */
    public static BoatController ourInstance() {
        if (boatController == null) {
            boatController = new BoatController();
        }
        return boatController;
    }

    /**
     * Add detachment for attack
     */
    public void attack(Cell cellTapInfo) {
        // Units are marked as moving first. On the player's own turn the attackers' bones are
        // shown, their allowed flag is cleared and their step count is set to 0.
        GameController.ourInstance().setMovingUnits(true);

        if (GameController.ourInstance().isQueuePlayer) {
            GameController.ourInstance().selectedDetachments.addBones();
            GameController.ourInstance().selectedDetachments.setAllowed(false);
            GameController.ourInstance().selectedDetachments.setCountStep(0);
        }

        setStartPositionSmoke(GameController.ourInstance().selectedDetachments);

        // The turn button is disabled on the UI thread, and only if the 3D map activity still
        // exists.
        com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController.runOnUiThread(() -> {
            if (com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity.instance != null) {
                com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity.instance.disabledTurnButton();
            }
        });

        currentTarget = cellTapInfo;
        // The cell's detachment index picks the defender. If no detachment is found, the else
        // branch sets isCalcDamage to -2, clears the target and shoots at the empty cell.
        Detachment targetDetachment = getDetachmentByIndex(cellTapInfo.getIndexDetachment());
        if (targetDetachment != null) {

            // This checks the detachment just looked up. Bombers, boats and submarines
            // keep their current position.
            if (targetDetachment.getTypeObjects() != TypeObjects.Bomber &&
                    targetDetachment.getTypeObjects() != TypeObjects.Boat &&
                    targetDetachment.getTypeObjects() != TypeObjects.Submarine) {
                setDefaultPositionDetachment(targetDetachment);
            }


            // The attackers are moved to a fight position facing the target and isCalcDamage is
            // set to 0. A running tutorial step (any value above -1) is advanced by one.
            setDetachmentToFightPosition(GameController.ourInstance().selectedDetachments,  targetDetachment);
            GameController.ourInstance().isCalcDamage = 0;

            if (GameController.ourInstance().interactiveController.getStep() > -1) {
                GameController.ourInstance().interactiveController.incStep();
            }

            startAnimationCatapult(getDetachmentByIndex(cellTapInfo.getIndexDetachment()));
        } else {
            GameController.ourInstance().isCalcDamage = -2;
            this.targetDetachment = null;
            startAnimationCatapult(cellTapInfo);
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void dispose() {
        boatController = null;

        disposeBoatModel();
    }

    public int getAttackers() {
        return attackers;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Example: the defaults 0.4, 0.5 and 9 become 0.8, 1.0 and 18.
     */
    public void multiplySpeed() {
        moveSpeed *= 2;
        UISpeed *= 2;
        animationSpeed *= 2;
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc desc, Objects object, InstancedInfo instancedInfo) {
        // Each finished animation lowers the pending count and resets countCallAnim. The animation
        // id then picks one of three paths: the attack shot, the death, or anything else.
        countAnim--;
        countCallAnim = 0;
        if (desc.animation.id.contains(com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.getAnimationAttackId(TypeObjects.Boat, false))) {
            stopAnimation(object);

            // The attacker is the detachment on the cell of the instance that finished. Its index
            // is recorded before attackBoat resolves the shot at currentTarget, which attack must
            // have set.
            Detachment detachment = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());

            setAttackers(detachment.getCellDetachment().getIndexDetachment());

            attackBoat(detachment, currentTarget);

            resetAfterCoreShot(detachment);

            return;
        }

        if (desc.animation.id.contains(com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.getAnimationDeadId(TypeObjects.Boat))) {
            isFight = false;

            // The dying unit is found by the stored defence index. It is removed from the scene
            // and from GameController's selection, and then both indices are reset.
            Detachment defsence = getDetachmentByIndex(defence);

            targetDetachment = defsence;

            removeDeadUnitsOfScene(defsence, null, -1);

            if (GameController.ourInstance() != null) {
                GameController.ourInstance().removeSelectedDetachment(TypeObjects.Boat, defsence);
            }

            defence = -1;
            attackers = -1;

            return;
        }

        stopAnimation(object);

        // Any other animation triggers clean-up only when the last pending one has ended and the
        // hit was a wound. The attacker and the selected detachments lose their bones and return
        // to position, GameController is notified, and all fight state is reset.
        if (countAnim == 0) {
            if (isOnlyWound) {

                Detachment detachment = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());

                detachment.removeBones(true);

                if (selectedDetachment.size() > 0) {
                    for (com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment d : selectedDetachment) {
                        d.removeBones(true);
                    }
                }

                GameController.ourInstance().backPosition(detachment);

                GameController.ourInstance().callBackAfterDamageAnimation();

                attackers = -1;
                detachment.setIdAnim(null);
                isFight = false;
                defence = -1;
                targetDetachment = null;
                isOnlyWound = false;
                return;
            }
        }
    }

    public void render(ModelBatch batch, Camera camera, Environment environment, float deltaT,
                       TypeObjects attacker, TypeObjects detachment) {
        // The environment argument is not used. The boat's own lighting (a strong ambient light
        // plus a white directional light along the camera direction at the first call) is built
        // once and reused for every later frame.
        if (this.environment == null) {
            this.environment = new Environment();
            this.environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 2f, 2f, 2f, 0.2f));
            this.environment.add(new DirectionalLight().set(1f, 1f, 1f, camera.direction));
        }

        super.render(batch, deltaT, camera, this.environment, attacker, detachment);
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }


    /**
     * Targets a detachment, shows its bones and expects exactly one animation end (countAnim = 1).
     */
    public void setTarget(Detachment detachment) {
        this.targetDetachment = detachment;
        this.targetDetachment.addBones();

        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    /**
     * Used for a move to a plain cell. It clears both kinds of target, stores the destination in
     * GameController.finishCellTree and expects one animation end.
     */
    public void setTarget(Cell finishCell) {
        currentTarget = null;
        this.targetDetachment = null;
        GameController.ourInstance().finishCellTree = finishCell;
        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    public void setTexture() {
        // Gives every model of every detachment, across all sides in baseCollections, the boat
        // texture.
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry: baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                for (Objects object : detachment.getModels()) {
                    object.setTexture(TextureFactory.ourInstance().getBoat());
                }
            }
        }
    }

    /**
     * Resets to the base speeds and then reapplies the low-FPS doubling, so calling it after
     * multiplySpeed does not keep compounding the values.
     */
    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.5f;
        animationSpeed = 9f;

        isLowFPS();
    }
}
