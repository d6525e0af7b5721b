package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public BoatController boatController;
    public PerspectiveCamera camera;
    public CloseGridController closeGridController;
    public CloudBorderController cloudBorderController;
    public HealthController healthController;
    public Interactive3DController interactiveController;
    public Detachment selectedDetachments;
    public SubmarineController submarineController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    private Vector3 position;
    private boolean isZoom = false;
    private boolean isMovingUnits = false;
    public boolean dialogMilitary;
    public CatapultController catapultController;
    public BomberController bomberController;

    /**
     * The circle is placed 197.5 units back from the cell's X2/Z2 corner on both axes and lifted
     * to 1.5, just above the ground.
     */
    public void trnCircle(Cell cell) {
        cloudBorderController.setTranslateCircleUnderUnit(
                new Vector3(cell.getX2() - 197.5f, 1.5f,
                        cell.getZ2() - 197.5f));
    }


    public void unSelectedCell(Cell cell) {

        // While player units are moving and the interactive step is -1, the selection and its
        // markers are deliberately left in place.
        if(isMovingUnits && interactiveController.getStep() == -1){

        }else{
            cloudBorderController.setVisibleCircle(false);
            closeGridController.setVisibleBorder(false);
            closeGridController.removeAllSwordsPicture();

            // Only a player-owned selection ends the moving state; an enemy selection leaves it
            // untouched.
            if(selectedDetachments!=null && selectedDetachments.getSide() == Side.PLAYER) {
                setMovingUnits(false);
            }

            // This runs later on the UI thread, so pause and end-of-game are checked when it
            // actually runs, not when it was queued.
            GameEngineController.runOnUiThread(() -> {
                if (Map3DActivity.instance != null && !isPause && !isEndGame) {
                    Map3DActivity.instance.hideSelectedBlock();
                    // The turn button comes back only when isActive() reports zero.
                    if(isActive() == 0) {
                        Map3DActivity.instance.enabledTurnButton();
                    }
                }
            });
        }

    }

    private ModelInstance close;

    public void updateCloseGrid(Cell cell, int w, int h) {
        close = closeGridController.WavePropagation(cell, w, h, true);
    }


    /**
     * Setting isStartDialog comes first, then listeners get the finished invasion, and only then
     * is the war-end event fired.
     */
    public void updateDialog(){
        GameEngineController.getInstance().isStartDialog = true;

        UpdatesListener.update(
                InvasionFinishUpdated.class,
                InvasionController.getInstance()
                        .getInvasionById(InvasionController.getInstance().getCurrentWarEnd().getInvasionId())
        );

        if(isEndGame && isPlayerWin){
            GameEngineController.onEvent(EventType.WAR_END, null);
        }else if(isEndGame && !isPlayerWin){
            // The volunteers message is sent only on the first lost war, because the flag is set
            // before the message is added.
            if (!InvasionController.getInstance().isFirstLossWar()) {
                InvasionController.getInstance().setFirstLossWar(true);
                GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
            }
            GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
        }
    }

    /**
     * Only the controller for the given type rebuilds its cache; any other type is ignored.
     */
    public void updateInstancingModel(TypeObjects typeObjects){
        switch (typeObjects){
            case Submarine:
                submarineController.reBuildVisibleCache(typeObjects);
                break;
            case Infantryman:
                infantrymanController.reBuildVisibleCache(typeObjects);
                break;
            case Panzer:
                panzerController.reBuildVisibleCache(typeObjects);
                break;
            case Bomber:
                bomberController.reBuildVisibleCache(typeObjects);
                break;
            case Boat:
                boatController.reBuildVisibleCache(typeObjects);
                break;
            case Siege_Weapon:
                catapultController.reBuildVisibleCache(typeObjects);
                break;
            default:
        }
    }


    public boolean isQueuePlayer = true;

    /**
     * Both branches queue the bot's move one second later. The player branch does so only when the
     * player has no moves left.
     */
    public void whoseMove(){

        if(isQueuePlayer){
            if(!isPlayerMovesLeft(true)) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // These conditions are checked again when the timer fires, because
                        // animations, dialogs or pause may have changed during the delay.
                        if(isAllAnimationEnded() && isActive()==0 && !isPause && !dialogMilitary && !isCallBot){
                            moveBot();
                        }
                    }
                }, 1);
            }
        }else{
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    if(isAllAnimationEnded() && isActive()==0 && !isPause && !dialogMilitary && !isCallBot){
                        moveBot();
                    }
                }
            }, 1);
        }
    }

    public boolean isPause;
    public boolean isPlayerWin = false;
    public boolean isEndGame = false;
    private int dragX, dragY;
    public boolean isCallBot = false;
    private float currentAxis = 0;

    /**
     * The pinch delta is scaled by 0.1 and added to the stored height, so pinching in by 100 px
     * raises the camera by 10. Height is held between 1050 and 2640.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {

        if (camera != null && !isEndGame) {
            position.add(dragX, (initialDistance - distance) * .1f, dragY);
            float axis;
            // Tilt runs from -40 at height 1050 to about -70.1 at 2640, since 1590 / 52.8 is about
            // 30.1.
            if(position.y >= 1050f && position.y <= 2640f) {
                // The camera is reset before each rotation, so the tilt is absolute and does not
                // build up across zoom events.
                resetCamera();
                // tilt grows from 40 degrees as the camera rises above the minimum height
                axis = -(40f + ((position.y - 1050f) / 52.8f));

                // Past -60 degrees, which is above a height of about 2106, the near plane moves
                // out to 1000.
                if(axis < -60f){
                    camera.near = 1000f;
                }else{
                    camera.near = 400f;
                }

                if(axis > -71f){
                    Map3DConstants.bottomZ = 2700;
                    Map3DConstants.leftX = -3300;
                    Map3DConstants.rightX = 3300;
                }else{
                    Map3DConstants.bottomZ = 1500;
                    Map3DConstants.leftX = -2000;
                    Map3DConstants.rightX = 2000;
                }

                camera.rotateAround(camera.position, Vector3.X, axis);
                isZoom = true;
                healthController.updateDecalBatch(axis);
                currentAxis = axis;
            }else if(position.y > 2640f) {
                resetCamera();
                camera.rotateAround(camera.position, Vector3.X, Map3DConstants.CAMERA_ANGLE);
                camera.position.set(camera.position.x, 2640f, camera.position.z);
                position.set(camera.position.x, 2640f, camera.position.z);
                healthController.updateDecalBatch(Map3DConstants.CAMERA_ANGLE);
                camera.near = 1000f;
                Map3DConstants.bottomZ = 2500;
            } else {
                camera.position.set(camera.position.x, 1050f, camera.position.z);
                position.set(camera.position.x, 1050f, camera.position.z);
                healthController.updateDecalBatch(currentAxis);
            }
            // Every branch above changes the camera, so its matrices are refreshed once here.
            camera.update();
        }
        return true;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Returning false lets touch-down events pass on to other input handlers.
        return false;
    }

    public void toDefaultSpeed(){
        infantrymanController.toDefaultSpeed();
        bomberController.toDefaultSpeed();
        panzerController.toDefaultSpeed();
        submarineController.toDefaultSpeed();
        catapultController.toDefaultSpeed();
        boatController.toDefaultSpeed();
    }


}
