/*
 * Drives the siege-weapon units of the 3D battle through one shared instance. move sends the last
 * selected detachment along a cell path, and onEnd handles each finished animation. An attack shot
 * records the attacker and hands the wound decision to GameController. A death animation removes
 * the detachment stored in defence, and any other animation runs the post-damage clean-up. Units
 * on Tree cells are tracked by index in GameController.showCatapult, and each of the three
 * branches schedules a delayed call that hides bot detachments with the tree effect once the 3D
 * tutorial is over.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.util.ArrayList;

public class CatapultController extends BaseUnitsController implements Disposable {
    private static CatapultController catapultController;
    /**
     * Whether artillery suffered only wounds when attacking
     */
    public boolean isOnlyWound = false;
    /**
     * Set by move from cloneCurrentCell on the final cell of the path.
     */
    public Cell target;
    /**
     * index detachment who attacks
     */
    private int attackers;
    /**
     * index detachment who defence
     */
    private int defence;

    /**
     * The base speeds are 0.4, 0.3 and 4. In low-FPS mode isLowFPS doubles them to 0.8, 0.6 and 8.
     * Both indices start at -1, meaning none recorded.
     */
    private CatapultController() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 4f;

        attackers = -1;
        defence = -1;
        isLowFPS();
    }

    private boolean isEnd(Detachment detachment) {
        if (detachment.getModels().size() > 0) {
            for (com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects object : detachment.getModels()) {
                if (object.getAnimationController() != null && object.getAnimationController().current != null &&
                        !object.getAnimationController().inAction) {
                    return true;
                } else {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    private void isLowFPS() {
        if (com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.isLowFPS) {
            multiplySpeed();
        }
    }

    /**
     * Creates the shared instance on the first call. dispose nulls the field, so a later call
     * builds a fresh controller.
     */
    public static CatapultController ourInstance() {
        if (catapultController == null) {
            catapultController = new CatapultController();
        }
        return catapultController;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void dispose() {
        catapultController = null;
        super.dispose();
    }

    public int getDefence() {
        return defence;
    }

    /**
     * cellsGo must hold at least one cell and selectedDetachment at least one detachment. The last
     * cell becomes target, and only the last selected detachment is moved.
     */
    public void move(ArrayList<Cell> cellsGo, boolean useNavy) {
        GameController.ourInstance().setMovingUnits(true);

        // Bones are shown on the player's turn or while a tutorial step is active (step above -1).
        if (GameController.ourInstance().isQueuePlayer  ||
                (GameController.ourInstance().interactiveController != null &&
                        GameController.ourInstance().interactiveController.getStep() > -1)) {
            GameController.ourInstance().selectedDetachments.addBones();
        }

        target = cellsGo.get(cellsGo.size() - 1).cloneCurrentCell();

        super.moveUnits(cellsGo, useNavy, selectedDetachment.get(selectedDetachment.size() - 1));
    }

    public void multiplySpeed() {
        moveSpeed *= 2;
        UISpeed *= 2;
        animationSpeed *= 2;
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc desc, Objects object, InstancedInfo instancedInfo) {
        // underWater is true only when a target detachment exists and stands on a Sea cell. It
        // selects which attack animation id counts as the shot, so with no target the land id is
        // matched.
        countAnim--;
        boolean underWater = false;
        if (targetDetachment != null) {
            underWater = targetDetachment.getCellDetachment().getGround() == TypeObjects.Sea;
        }
        countCallAnim = 0;
        if (desc.animation.id.contains(com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.getAnimationAttackId(TypeObjects.Siege_Weapon, underWater))) {
            stopAnimation(object);

            Detachment detachment = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());

            setAttackers(detachment.getCellDetachment().getIndexDetachment());

            // Whether this shot only wounds is decided by GameController for siege weapons, not
            // here.
            GameController.ourInstance().setOnlyWound(TypeObjects.Siege_Weapon);

            resetAfterCoreShot(detachment);

            // Attackers on Tree cells are recorded in showCatapult only after the 3D tutorial is
            // over. The list is created on first use.
            if (detachment.getCellDetachment().getGround() == TypeObjects.Tree && UserSettingsController.getInstance().is3DTutorialEnd()) {
                if (GameController.ourInstance().showCatapult == null) {
                    GameController.ourInstance().showCatapult = new ArrayList<>();
                }
                GameController.ourInstance().showCatapult.add(detachment.getCellDetachment().getIndexDetachment());
            }
            // After 3 seconds the hide runs on the UI thread. It rechecks that GameController
            // still exists and that the tutorial is over.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameEngineController.runOnUiThread(() -> {
                        if (GameController.ourInstance() != null && UserSettingsController.getInstance().is3DTutorialEnd()) {
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 3);

            return;
        }

        if (desc.animation.id.contains(com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants.getAnimationDeadId(TypeObjects.Siege_Weapon))) {
            // The dead unit comes from the stored defence index, so setDefence must have been
            // called before this animation ends.
            Detachment detachment = getDetachmentByIndex(defence);
            if (GameController.ourInstance().showCatapult != null && GameController.ourInstance().showCatapult.size() > 0) {
                if (GameController.ourInstance().showCatapult.contains(detachment.getCellDetachment().getIndexDetachment())) {
                    // The Integer cast makes remove drop the matching value, not the element at
                    // that position. For example, index 5 removes the entry 5, not the sixth
                    // element.
                    GameController.ourInstance().showCatapult.remove((Integer) detachment.getCellDetachment().getIndexDetachment());
                }
            }
            targetDetachment = detachment;
            // The pending animation count is forced to 0 before the unit is removed from the scene
            // and from GameController's selection.
            countAnim = 0;

            removeDeadUnitsOfScene(detachment, null, -1);

            if (GameController.ourInstance() != null) {
                GameController.ourInstance().removeSelectedDetachment(TypeObjects.Siege_Weapon, detachment);
            }
            defence = -1;
            attackers = -1;

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameEngineController.runOnUiThread(() -> {
                        if (GameController.ourInstance() != null && UserSettingsController.getInstance().is3DTutorialEnd()) {
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 3);

            return;
        }


        // Any other finished animation ends the exchange, whatever countAnim now holds. The
        // detachment on the instance's cell is dropped from showCatapult and added back if it
        // stands on a Tree cell; here there is no tutorial check.
        stopAnimation(object);

        Detachment detachment = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
        if (GameController.ourInstance().showCatapult != null && GameController.ourInstance().showCatapult.size() > 0) {
            if (GameController.ourInstance().showCatapult.contains(detachment.getCellDetachment().getIndexDetachment())) {
                GameController.ourInstance().showCatapult.remove((Integer) detachment.getCellDetachment().getIndexDetachment());
            }
        }

        detachment.removeBones(true);

        if (detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
            if (GameController.ourInstance().showCatapult == null) {
                GameController.ourInstance().showCatapult = new ArrayList<>();
            }
            GameController.ourInstance().showCatapult.add(detachment.getCellDetachment().getIndexDetachment());
        }

        // Bones are also hidden on every selected detachment. The unit then returns to its
        // position, GameController is told the damage animation is over, and all fight state is
        // reset.
        if (selectedDetachment.size() > 0) {
            for (Detachment d : selectedDetachment) {
                d.removeBones(true);
            }
        }

        GameController.ourInstance().backPosition(detachment);

        GameController.ourInstance().callBackAfterDamageAnimation();

        detachment.setIdAnim(null);
        attackers = -1;
        defence = -1;
        isFight = false;
        targetDetachment = null;
        isOnlyWound = false;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GameEngineController.runOnUiThread(() -> {
                    if (GameController.ourInstance() != null && UserSettingsController.getInstance().is3DTutorialEnd()) {
                        GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                    }
                });
            }
        }, 3);

    }

    public void render(ModelBatch batch, Camera camera, Environment environment, float deltaT,
                       TypeObjects attacker, TypeObjects detachment) {
        // The caller's environment is passed straight through, unlike the boat controller, which
        // builds its own lighting.
        super.render(batch, deltaT, camera, environment, attacker, detachment);
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    /**
     * Resets to the base speeds and then reapplies the low-FPS doubling, so repeated calls do not
     * compound the values.
     */
    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 4f;

        isLowFPS();
    }
}
