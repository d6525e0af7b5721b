package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import android.view.View;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.tordevan.flexbatch.FlexBatch;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import java.util.ArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public Detachment selectedDetachments;
    private boolean isMovingUnits = false; // пока true, нажатия игнорируются
    public boolean isQueuePlayer = true;
    public boolean isEndGame = false;
    public boolean isPause;
    public DecalBatch decalBatch;
    public BomberController bomberController;
    public PanzerController panzerController;
    public SpriteBatch spriteBatch;
    public CloudBorderController cloudBorderController;
    public InfantrymanController infantrymanController;
    public PerspectiveCamera camera;
    public CloseGridController closeGridController;
    public CatapultController catapultController;
    public SubmarineController submarineController;
    public BoatController boatController;
    public CellController cellController;
    public WorldModelsController worldModelsController;
    public Cell finishCellTree;
    private FlexBatch flexBatch;
    public ParticleSystem particleSystem;
    public Interactive3DController interactiveController;

    public boolean dialogMilitary;
    public ClosestRayResultCallback closestRayResultCallback;
    public int isCalcDamage = 0;
    public boolean isExplosion = false;
    public boolean isAttackCore = false;
    private boolean isSmoke = false;

    /**
     * Autosave loop: saves and reschedules itself every 15000 ms while the game is not paused.
     * Once isPause is true it stops rescheduling, so the loop ends at the next tick; stopTimer
     * removes a pending tick at once.
     */
    private final Runnable runnableSaveGame = new Runnable() {
        @Override
        public void run() {
            // isPause is read again on each tick, so pausing ends the loop without removing the
            // callback.
            if (!isPause) {
                saveGame(isPause);
                TimerController.postDelayed(this, 15000);
            }
        }
    };

    @Override
    public void show() {

    }

    /**
     * Clears the player's selection only outside the tutorial (step -1) and when no units are
     * moving. The cell and its saved coordinates are kept while paused; the detachment and tree
     * target are cleared either way.
     */
    public void setToNullSelectedCell() {
        if (interactiveController.getStep() == -1 && !isMovingUnits) {
            if (!isPause) {
                cellController.setSelectedCell(null);
                // -1, -1 marks "no cell selected" in the saved settings.
                UserSettingsController.saveSelectedCell(-1, -1);
            }
            selectedDetachments = null;
            finishCellTree = null;
        }
    }

    /**
     * Drops the pending bot task in every unit controller.
     */
    public void setToNullTaskBot() {
        boatController.setToNull();
        catapultController.setToNull();
        infantrymanController.setToNull();
        submarineController.setToNull();
        bomberController.setToNull();
        panzerController.setToNull();
    }

    /**
     * Unchecks the cell under every tree model and mirrors this into the 3D save. Does nothing
     * when no tree models are registered.
     */
    public void setTreeCellUnChecked() {
        ArrayList<InstancedInfo> info = (ArrayList<InstancedInfo>) worldModelsController.getModels().get(TypeObjects.Tree);
        if (info != null) {
            for (int i = 0; info.size() > i; i++) {
                info.get(i).getCurrentCell().setChecked(false);
            }
            GameEngineController.getSave3DGameController().setUnCheckedCellOnSaved();
        }
    }

    /**
     * Makes bot detachments of every unit type visible again.
     */
    public void showBotDetachments() {
        infantrymanController.showDetachmentsBot();
        panzerController.showDetachmentsBot();
        bomberController.showDetachmentsBot();
        submarineController.showDetachmentsBot();
        catapultController.showDetachmentsBot();
        boatController.showDetachmentsBot();
    }

    /**
     * Shows every model of the bot detachment at this index along with its decal actor; an index
     * with no detachment is ignored.
     */
    public void showDetachment(int index) {
        Detachment detachment = getDetachmentByIndex(index, Side.BOT);
        if (detachment != null) {
            for (int i = 0; i < detachment.getInfo().size(); i++) {
                detachment.getInfo().get(i).setVisible(true);
                detachment.getInfo().get(i).setRender(true);
            }
            detachment.getTestDecalActors().setRender(true);
        }
    }

    /**
     * Resets effect flags. Heavier teardown (effects, batches, particles, unit controllers) runs
     * only when isPause is set, and most of it only when both the 3D save and the saved world
     * exist.
     */
    public void stopGame() {
        isExplosion = false;
        isSmoke = false;
        isAttackCore = false;
        if (isPause) {
            if (worldModelsController != null) {
                worldModelsController.clearEffects();
                worldModelsController.setLoadingCompleted(false);
                worldModelsController.cancelTimerForCheckedFPS();
                ModelsCreatorByTypeController.ourInstance().disabledInstancing();
            }
        }
        if (GameEngineController.getSave3DRepository() != null && GameEngineController.getSave3DRepository().isSaved() && GameEngineController.getSave3DRepository().isSavedWorld()) {
            // When the player's units were mid-move on their turn, or the tutorial is at step 3,
            // the selection is dropped so the saved world does not keep a half-finished action
            // selected.
            if (isQueuePlayer && isMovingUnits || interactiveController.getStep() == 3) {
                unSelectedCell(null);
                if (!UserSettingsController.getInstance().isSelected()) {
                    UserSettingsController.saveSelectedCell(-1, -1);
                }
                cellController.setSelectedCell(null);
            }
            // Batches are released only on pause; on a plain stop they stay alive for reuse.
            if (decalBatch != null && isPause) {
                decalBatch = null;
            }
            if (flexBatch != null && isPause) {
                // FlexBatch holds GPU resources, so it is disposed before the reference is
                // dropped; decalBatch is only dereferenced.
                flexBatch.dispose();
                flexBatch = null;
            }
            if (isPause) {
                if (interactiveController.getStep() == 3) {
                    if (interactiveController.hideUserDetachment) {
                        backHideUserDetachment();
                    } else {
                        // Only the first bot infantry detachment, and only while its act is TEST,
                        // is restored here.
                        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0 &&
                                infantrymanController.baseCollections.get(Side.BOT).get(0).getAct() == Act.TEST) {
                            Cell cell = infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment();
                            // The bot's test detachment is moved back to its stored start cell:
                            // first its index is cleared from the cell it occupies now, then the
                            // start cell from shared preferences takes it with the stored index.
                            // The preference defaults of -1 would index out of the cell array if
                            // the values were never written.
                            cellController.getCells()[cell.getColumn()][cell.getRow()].setIndexDetachment(-1);
                            // возвращаем отряд бота на его стартовую клетку
                            infantrymanController.baseCollections.get(Side.BOT).get(0).setCellDetachment(cellController.getCells()
                                    [GameEngineController.getShared().getInt("botStartColumn", -1)][GameEngineController.getShared().getInt("botStartRow", -1)]);
                            infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().setIndexDetachment(GameEngineController.getShared().getInt("botIndex", -1));
                        }
                    }
                }
                // On pause every unit controller is paused and reset to default speed so no
                // animation resumes at a sped-up rate; the bomber also ends its flight first.
                particleSystem.removeAll();
                dialogMilitary = false;
                cloudBorderController.dispose();
                infantrymanController.pause();
                infantrymanController.toDefaultSpeed();
                panzerController.pause();
                panzerController.toDefaultSpeed();
                bomberController.endFlying();
                bomberController.pause();
                bomberController.toDefaultSpeed();
                submarineController.pause();
                submarineController.toDefaultSpeed();
                catapultController.pause();
                catapultController.toDefaultSpeed();
                boatController.pause();
                boatController.toDefaultSpeed();
                if (spriteBatch != null) {
                    spriteBatch.dispose();
                    spriteBatch = null;
                }
            }
        }
    }

    /**
     * Cancels the pending autosave tick.
     */
    public void stopTimer() {
        TimerController.removeCallbacks(runnableSaveGame);
    }

    /**
     * Handles a tap on the 3D map. Taps are ignored while units are moving or before the collision
     * callback exists, and are accepted on the player's turn or at tutorial steps 2 and 3. Always
     * returns true, so the gesture is consumed.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (((isQueuePlayer || interactiveController.getStep() == 3 || (interactiveController.getStep() == 2)) && !isMovingUnits) && closestRayResultCallback != null) {
            // Taps count only while the start-battle control is hidden. The turn button is
            // disabled at once and each branch that does not start an action enables it again.
            if (Map3DActivity.instance != null && Map3DActivity.instance.startBattle != null && Map3DActivity.instance.startBattle.getVisibility() == View.INVISIBLE) {
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) {
                        Map3DActivity.instance.disabledTurnButton();
                    }
                });
                // Past tutorial step 5 the tap is also checked against the tutorial's click areas.
                if(interactiveController.getStep() > 5){
                    interactiveController.findClickRect(x, y);
                }

                Ray ray = camera.getPickRay(x, y); // x и y = координаты нажатия
                Vector3 from = new Vector3();
                Vector3 to = new Vector3();
                from.set(ray.origin);
                // The pick ray is turned into a segment 7000 world units long from the camera;
                // hits beyond that distance are not reported.
                to.set(ray.direction).scl(7000f).add(from);
                // The callback is reused across taps, so its previous hit object and fraction are
                // reset here; without this, hasHit() could report the last tap's result.
                closestRayResultCallback.setCollisionObject(null);
                // A closest-hit fraction of 1 means "nothing closer yet"; the ray test lowers it
                // as it finds nearer hits.
                closestRayResultCallback.setClosestHitFraction(1f);
                closestRayResultCallback.setRayFromWorld(from);
                closestRayResultCallback.setRayToWorld(to);

                worldModelsController.getCollisionWorld().rayTest(from, to, closestRayResultCallback);
                if (closestRayResultCallback.hasHit()) {
                    Vector3 pos = new Vector3();
                    closestRayResultCallback.getHitPointWorld(pos);
                    Detachment selectedBotDetachment = null;
                    // The hit point is mapped to a grid cell by its x and z; y is the height and
                    // is not used.
                    Cell cell = cellController.getTapCell(pos.x, pos.z);
                    // No new orders are taken while a bomber is in flight.
                    if (cell != null && (isQueuePlayer || interactiveController.isTutorialStart) && !bomberController.isFly) {
                        if (interactiveController.getStep() == 2 || interactiveController.getStep() == 3 || interactiveController.getStep() == -1) {
                            // Any cell is accepted, except that lake cells are always refused and
                            // land cells are refused while an explosion is playing; sea cells are
                            // always accepted.
                            if ((!isExplosion && cell.getGround() != TypeObjects.Sea && cell.getGround() != TypeObjects.Lake|| cell.getGround() == TypeObjects.Sea)) {
                                Detachment detachment = getDetachmentByIndex(cell.getIndexDetachment(), Side.PLAYER);
                                if (cellController.getSelectedCell() == null) {
                                    if (cell.getIndexDetachment() != -1 && detachment != null && detachment.getAct() != Act.DEAD) {
                                        // Tutorial step 2 selects only land units; submarines and
                                        // boats are skipped.
                                        if (interactiveController.getStep() == 2 && (detachment.getTypeObjects() != TypeObjects.Submarine && detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat)) {
                                            if (isAccessCellForSelected(cell)) {
                                                selectedCell(cell, true);
                                                updateCloseGrid(cell, detachment.getCountStep(), detachment.getCountStep());
                                                // The first time, or when no hidden detachment is
                                                // near, the bot gets a random army and the flag is
                                                // saved; after that the hidden detachment is shown.
                                                if (!GameEngineController.getShared().getBoolean("isMoveBot", false) || !interactiveController.secretDetachmentIsNear()) {
                                                    GameEngineController.getShared().edit().putBoolean("isMoveBot", true).apply();
                                                    randTypeObjectArmy(cell);
                                                } else {
                                                    interactiveController.showHideDetachment();
                                                }
                                                selectBotDetachment(detachment);
                                            }
                                        } else {
                                            if (interactiveController.getStep() == -1) {
                                                // A detachment can be selected only if it has steps
                                                // left and is allowed to act; otherwise the tap just
                                                // gives back the turn button.
                                                if (detachment.getCountStep() > 0 && detachment.isAllowed()) {
                                                    // Boats are selected without the usual selection
                                                    // marker flag set.
                                                    selectedCell(cell, detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat);
                                                    updateCloseGrid(cell, detachment.getCountStep(), detachment.getCountStep());
                                                    hideDetachmentsBotWithEffectTree();
                                                    selectBotDetachment(detachment);
                                                } else {
                                                    GameEngineController.runOnUiThread(() -> {
                                                        if (Map3DActivity.instance != null) {
                                                            Map3DActivity.instance.enabledTurnButton();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } else {
                                        clearSelectedCellUsers();
                                    }
                                } else {
                                    // Tapping the selected cell again cancels the selection.
                                    if (cellController.getSelectedCell().equals(cell)) {
                                        clearSelectedCellUsers();
                                    } else {
                                        if (cellController.getSelectedCell() != null) {
                                            // A tap off the movement grid on an empty cell cancels
                                            // the selection, except for siege weapons, submarines,
                                            // boats, and bombers aimed at a tree cell, whose
                                            // targets may lie outside the grid.
                                            if (!(closeGridController.isSelectedCellOnGrid(cell) || detachment != null) && (selectedDetachments == null || (!(selectedDetachments.getTypeObjects() == TypeObjects.Siege_Weapon ||
                                                    selectedDetachments.getTypeObjects() == TypeObjects.Submarine ||
                                                    (selectedDetachments.getTypeObjects() == TypeObjects.Bomber && cell.getGround() == TypeObjects.Tree) ||
                                                    selectedDetachments.getTypeObjects() == TypeObjects.Boat)))) {
                                                clearSelectedCellUsers();
                                                return true;
                                            }
                                            boolean isCellOnGrid = closeGridController.isSelectedCellOnGrid(cell);
                                            // An empty target cell, or tutorial step 3, means a
                                            // move or an attack. A tap on another player
                                            // detachment instead switches the selection to it.
                                            if (detachment == null || interactiveController.getStep() == 3) {
                                                if (interactiveController.getStep() == -1) {
                                                    cloudBorderController.setVisibleCircle(false);
                                                    closeGridController.setVisibleBorder(false);
                                                    closeGridController.removeAllSwordsPicture();
                                                    GameEngineController.runOnUiThread(() -> {
                                                        if (Map3DActivity.instance != null && !isPause && !isEndGame) {
                                                            Map3DActivity.instance.hideSelectedBlock();
                                                            Map3DActivity.instance.enabledTurnButton();
                                                        }
                                                    });
                                                    UserSettingsController.saveSelectedCell(-1, -1);
                                                }
                                                TypeObjects typeObjects = getTypeObjects(cellController.getSelectedCell().getIndexDetachment(), Side.PLAYER);
                                                if (cell.getIndexDetachment() > -1 || interactiveController.getStep() == 3) {
                                                    selectedBotDetachment = getDetachmentByIndex(cell.getIndexDetachment(), Side.BOT);
                                                }
                                                if (typeObjects != null) {
                                                    // The action goes ahead when there is no bot target,
                                                    // or the target is alive, has a decal actor, and is
                                                    // not animating or the tutorial is over or only the
                                                    // boat is left.
                                                    if (selectedBotDetachment == null || selectedBotDetachment.getAct() != Act.DEAD &&
                                                            (selectedBotDetachment.getIdAnim() == null ||
                                                                    UserSettingsController.getInstance().is3DTutorialEnd() ||
                                                                    (!UserSettingsController.getInstance().is3DTutorialEnd() && ourInstance().isBoatAlone))
                                                                    && selectedBotDetachment.getTestDecalActors() != null) {

                                                        // A bot unit next to the grid that is not a spy gets
                                                        // its decal shown; panzers get the POWER effect and
                                                        // the rest have their effect cleared.
                                                        if (selectedBotDetachment != null && (selectedBotDetachment.getTestDecalActors() != null &&
                                                                CloseGridController.ourInstance().isBotUnit(selectedBotDetachment.getCellDetachment()) &&
                                                                selectedBotDetachment.getEffect() != Effect.SPY)) {
                                                            selectedBotDetachment.getTestDecalActors().setRender(true);
                                                            if(selectedBotDetachment.getTypeObjects() == TypeObjects.Panzer){
                                                                selectedBotDetachment.setEffect(Effect.POWER);
                                                            }else {
                                                                selectedBotDetachment.getTestDecalActors().setNoneEffect();
                                                            }
                                                            selectedBotDetachment.getTestDecalActors().updateUI();
                                                        }
                                                        // At tutorial step 3 the bot detachment counts as
                                                        // the target only if it stands on the tapped cell.
                                                        Detachment finalSelectedBotDetachment = selectedBotDetachment != null && (interactiveController.getStep() != 3 || (selectedBotDetachment.getCellDetachment() == cell)) ? selectedBotDetachment : null;
                                                        ArrayList<Cell> pathSteps = this.closeGridController.getPath(cell, typeObjects == TypeObjects.Siege_Weapon || typeObjects == TypeObjects.Bomber, selectedDetachments, typeObjects, finalSelectedBotDetachment != null && finalSelectedBotDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat);
                                                        boolean isEnemy = finalSelectedBotDetachment != null;
                                                        // Unit types that may attack without a path get an
                                                        // empty path, so the null check below lets them
                                                        // through.
                                                        if (pathSteps == null && (typeObjects == TypeObjects.Bomber || (typeObjects == TypeObjects.Panzer && cell.getIndexDetachment() > -1) || typeObjects == TypeObjects.Infantryman || (typeObjects == TypeObjects.Submarine && (cell.getIndexDetachment() > -1 || cell.getGround() == TypeObjects.Tree)))) {
                                                            pathSteps = new ArrayList<>();
                                                        }
                                                        // Boats never use the path: they attack any occupied
                                                        // plain, hill or sea cell or any tree cell directly.
                                                        if (((typeObjects == TypeObjects.Boat && (cell.getGround() == TypeObjects.Nothing || cell.getGround() == TypeObjects.Hill || cell.getGround() == TypeObjects.Sea) && cell.getIndexDetachment() > -1) || (typeObjects == TypeObjects.Boat && cell.getGround() == TypeObjects.Tree))) {
                                                            if (finalSelectedBotDetachment != null && finalSelectedBotDetachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                                                                finalSelectedBotDetachment.getTestDecalActors().setRender(true);
                                                            }
                                                            if (finalSelectedBotDetachment != null) {
                                                                boatController.setTarget(finalSelectedBotDetachment);
                                                            } else {
                                                                boatController.setTarget(cell);
                                                            }
                                                            boatController.attack(cell);
                                                        } else if (pathSteps != null && (typeObjects != TypeObjects.Boat || typeObjects == TypeObjects.Infantryman)) {
                                                            // A bot boat on a sea cell is added as the last step
                                                            // so the attacker reaches it.
                                                            if (finalSelectedBotDetachment != null && finalSelectedBotDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat && cell.getGround() == TypeObjects.Sea) {
                                                                pathSteps.add(cell);
                                                            }
                                                            // During the tutorial only the step-3 attack on the
                                                            // first bot infantry detachment is carried out; out
                                                            // of the tutorial every order is.
                                                            if ((interactiveController.getStep() == 3 && finalSelectedBotDetachment != null && infantrymanController.baseCollections.get(Side.BOT) != null && !infantrymanController.baseCollections.get(Side.BOT).isEmpty() && finalSelectedBotDetachment.equals(infantrymanController.baseCollections.get(Side.BOT).get(0))) || interactiveController.getStep() == -1) {
                                                                if (Interactive3DController.ourInstance().close != null) {
                                                                    Interactive3DController.ourInstance().close.setClickable(false);
                                                                }
                                                                if (interactiveController.getStep() > -1) {
                                                                    interactiveController.incStep();
                                                                }
                                                                if (typeObjects == TypeObjects.Submarine) {
                                                                    if (finalSelectedBotDetachment != null && finalSelectedBotDetachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                                                                        finalSelectedBotDetachment.getTestDecalActors().setRender(true);
                                                                    }
                                                                    if (finalSelectedBotDetachment != null) {
                                                                        submarineController.setTarget(finalSelectedBotDetachment);
                                                                    } else {
                                                                        submarineController.setTarget(cell);
                                                                    }
                                                                    submarineController.attack(cell);
                                                                } else if (typeObjects == TypeObjects.Infantryman) {
                                                                    selectedDetachments.addBones();
                                                                    // An empty path to an enemy becomes a two-cell path,
                                                                    // from the selected cell to the target, so the
                                                                    // attack still animates.
                                                                    if (pathSteps.size() == 0 && finalSelectedBotDetachment != null) {
                                                                        pathSteps.add(cellController.getSelectedCell());
                                                                        pathSteps.add(cell);
                                                                    }
                                                                    if (finalSelectedBotDetachment != null && finalSelectedBotDetachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                                                                        finalSelectedBotDetachment.getTestDecalActors().setRender(true);
                                                                    }
                                                                    infantrymanController.moveArcher(pathSteps, finalSelectedBotDetachment != null ? true : isEnemy);
                                                                } else if (typeObjects == TypeObjects.Panzer) {
                                                                    if (pathSteps.size() == 0) {
                                                                        pathSteps.add(cellController.getSelectedCell());
                                                                        pathSteps.add(cell);
                                                                    }
                                                                    panzerController.movePanzer(pathSteps, finalSelectedBotDetachment != null ? true : isEnemy);
                                                                } else if (typeObjects == TypeObjects.Bomber) {
                                                                    // Bombers fly only at an enemy or at a tree cell;
                                                                    // any other tap drops the selection unless a flight
                                                                    // is already under way.
                                                                    if (finalSelectedBotDetachment != null || (cell.getGround() == TypeObjects.Tree && !bomberController.isFly)) {
                                                                        selectedDetachments.addBones();
                                                                        if (finalSelectedBotDetachment != null) {
                                                                            bomberController.setTarget(finalSelectedBotDetachment, cell);
                                                                        }
                                                                        bomberController.setFly(true, cell);
                                                                    } else {
                                                                        if (!bomberController.isFly) {
                                                                            clearSelectedCellUsers();
                                                                        }
                                                                    }
                                                                } else if (typeObjects == TypeObjects.Siege_Weapon) {
                                                                    if (pathSteps.size() == 0) {
                                                                        pathSteps.add(cellController.getSelectedCell());
                                                                        pathSteps.add(cell);
                                                                    }
                                                                    // isCalcDamage = -2 is set for a siege weapon order
                                                                    // with no bot detachment as target, both for a move
                                                                    // on the grid and for a shot at a tree cell.
                                                                    if (finalSelectedBotDetachment == null && isCellOnGrid) {
                                                                        isCalcDamage = -2;
                                                                        catapultController.move(pathSteps, false);
                                                                    } else if (finalSelectedBotDetachment == null && cell.getGround() != TypeObjects.Tree) {
                                                                        removeBones();
                                                                        clearSelectedCellUsers();
                                                                    } else {
                                                                        if (finalSelectedBotDetachment == null) {
                                                                            isCalcDamage = -2;
                                                                        }
                                                                        if (finalSelectedBotDetachment != null && finalSelectedBotDetachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                                                                            finalSelectedBotDetachment.getTestDecalActors().setRender(true);
                                                                        }
                                                                        catapultController.move(pathSteps, finalSelectedBotDetachment != null || (!isCellOnGrid && cell.getGround() == TypeObjects.Tree) ? true : isEnemy);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            clearSelectedCellUsers();
                                                        }
                                                    } else {
                                                        clearSelectedCellUsers();
                                                    }
                                                }
                                            } else {
                                                // Switching to another player detachment is allowed
                                                // only outside the tutorial and while nothing is
                                                // moving.
                                                if (interactiveController.getStep() == -1 && !isMovingUnits) {
                                                    unSelectedCell(cell);
                                                    cellController.setSelectedCell(null);
                                                    if (detachment.isAllowed() && detachment.getCountStep() > 0) {
                                                        selectedCell(cell, detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat);
                                                        if (detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat) {
                                                            updateCloseGrid(cell, detachment.getCountStep(), detachment.getCountStep());
                                                        }
                                                        hideDetachmentsBotWithEffectTree();
                                                        selectBotDetachment(detachment);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                               clearSelectedCellUsers();
                            }
                        } else {
                            clearSelectedCellUsers();
                        }
                    } else {
                        GameEngineController.runOnUiThread(() -> {
                            if (Map3DActivity.instance != null) {
                                Map3DActivity.instance.enabledTurnButton();
                            }
                        });
                    }
                } else {
                    GameEngineController.runOnUiThread(() -> {
                        if (Map3DActivity.instance != null) {
                            Map3DActivity.instance.enabledTurnButton();
                        }
                    });
                }
            }
        }
        return true;
    }
}
