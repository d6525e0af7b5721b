package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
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
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls the 3D battle: the turn flow, saving the game state, selection of
 * cells and detachments, and the unit controllers.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public Detachment selectedDetachments;

    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    public float timeFire;
    public boolean isPause;
    private Timer.Task botTimer;
    public boolean dialogMilitary;

    public WorldModelsController worldModelsController;

    public Interactive3DController interactiveController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public BomberController bomberController;
    public BoatController boatController;
    public SubmarineController submarineController;
    public CatapultController catapultController;
    private Renderable finishCell;
    public CloudBorderController cloudBorderController;
    public CloseGridController closeGridController;
    public CellController cellController;

    private boolean isMovingUnits = false;
    private boolean isGameRunning = true;
    public boolean isQueuePlayer = true;
    public boolean isInit = true;

    private boolean isFire = false;
    public boolean isEndGame = false;
    public boolean isCallBot = false;
    private boolean isSmoke = false;

    @Override
    public void resume() {
        Gdx.graphics.setContinuousRendering(true);
        setGameRunning(true);
    }

    public void setGameRunning(boolean isGameRunning) {
        this.isGameRunning = isGameRunning;
    }

    /**
     * Restores the battle after a pause or a dialog. Nothing in the turn logic runs when the last
     * unit is dead, but isPause, isInit and the "isPassing" flag are always reset at the end,
     * whatever branch was taken.
     */
    public void resumeGame() {
        if (!isLastUnitAndDead()) {
            GameEngineController.enableClicks();
            if (UserSettingsController.getInstance().getButtonPressStart()) {
                if (isQueuePlayer) {
                    if (!isMovingUnits) {
                        setMovingUnits(false);
                    }
                    GameEngineController.runOnUiThread(() -> {
                        Map3DActivity.instance.playerTurn.setVisibility(View.VISIBLE);
                        Map3DActivity.instance.enemyTurn.setVisibility(View.INVISIBLE);
                    });
                } else {
                    setMovingUnits(true);
                    GameEngineController.runOnUiThread(() -> {
                        Map3DActivity.instance.playerTurn.setVisibility(View.INVISIBLE);
                        Map3DActivity.instance.enemyTurn.setVisibility(View.VISIBLE);
                    });
                    // The animation is started only if it is not already running, so repeated
                    // resumes during the bot's turn do not restart it.
                    if (!Map3DActivity.instance.isAnimateRun() && !isQueuePlayer && UserSettingsController.getInstance().getButtonPressStart()) {
                        GameEngineController.runOnUiThread(() -> {
                            Map3DActivity.instance.startAnimation();
                            Map3DActivity.instance.setEmptyTimeIcon();
                        });
                    }
                }

                // Coming back from a pause: any pending bot task is dropped, fire state is cleared
                // and every unit controller resumes before the turn is handed on.
                if (isPause) {
                    setToNullTaskBot();
                    timeFire = 0f;
                    isFire = false;
                    boatController.resume();
                    infantrymanController.resume();
                    panzerController.resume();
                    bomberController.resume();
                    catapultController.resume();
                    submarineController.resume();
                    // A step of -1 from the interactive controller clears every selection made
                    // before the pause.
                    if (interactiveController.getStep() == -1) {
                        clearAllSelected();
                    }
                } else if (ourInstance().isQueuePlayer && !ourInstance().isPlayerMovesLeft(false) && isActive() == 0) {
                    ourInstance().passingTheTurnToTheBot();
                } else if (!ourInstance().isQueuePlayer && !ourInstance().isBotDetachmentAllowedLeft() && isActive() == 0) {
                    ourInstance().passingTheTurnToThePlayer();
                }
                Gdx.graphics.setContinuousRendering(true);

                // After a pause the bot is restarted with a fixed 2 second delay, and only when it
                // is the bot's turn, nothing is active and the game has not ended.
                if (isPause) {
                    if (!isQueuePlayer && isActive() == 0 && !isEndGame) {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                moveBot();
                            }
                        }, 2f);
                    }
                } else {
                    if (!isQueuePlayer) {
                        // Any earlier bot timer is cleared first so that at most one delayed bot
                        // move is pending.
                        clearTimerBot();
                        // If anything currently blocks the bot (a call in progress, a military
                        // dialog, an active action, the end of the game, or start not pressed),
                        // the move is deferred by 2 seconds rather than dropped. The blocking
                        // conditions are checked again when the timer fires, so a move that is
                        // still blocked is skipped.
                        if (isCallBot || dialogMilitary || isQueuePlayer || isActive() != 0 || isEndGame || !UserSettingsController.getInstance().getButtonPressStart()) {
                            if (UserSettingsController.getInstance().getButtonPressStart()) {
                                removeTask();
                                botTimer = Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        if (!isCallBot && !dialogMilitary && !isQueuePlayer && isActive() == 0 && !isEndGame) {
                                            moveBot();
                                        }
                                        // botTimer is cleared after the task runs, whether or not
                                        // the bot moved, so a later resume can schedule a new one.
                                        botTimer = null;
                                    }
                                }, 2f);
                            }
                        } else {
                            moveBot();
                        }
                    }
                }
            } else {
                // Before start has been pressed, no bot task may stay pending.
                setToNullTaskBot();
            }
        }
        isPause = false;
        isInit = false;
        GameEngineController.getShared().edit().putBoolean("isPassing", false).apply();
    }


    /**
     * Persists every detachment of all six unit controllers in one batch; does nothing when
     * isPause is true, so a paused battle is never written. Controllers that are still null or
     * have no baseCollections are skipped rather than failing.
     */
    public void saveGame(boolean isPause) {
        if (!isPause) {
            ArrayList<String> updateObjects = new ArrayList<>();
                if (infantrymanController != null && infantrymanController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            // Resets the shared-preferences counter keyed by the detachment index
                            // to 0 before its instances are queued, so each saved detachment
                            // starts from a zero value under its own index.
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                // Each InstancedInfo adds two entries in a fixed order,
                                // updateData() then getUpdateString(); a detachment with three
                                // instances adds six strings to the batch.
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }

                if (panzerController != null && panzerController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }

                if (bomberController != null && bomberController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }

                if (submarineController != null && submarineController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }

                if (catapultController != null && catapultController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : catapultController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }

                if (boatController != null && boatController.baseCollections != null) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : boatController.baseCollections.entrySet()) {
                        for (Detachment d : entry.getValue()) {
                            GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                            for (InstancedInfo ii : d.getInfo()) {
                                updateObjects.add(ii.updateData());
                                updateObjects.add(ii.getUpdateString());
                            }
                        }
                    }
                }
            // The whole batch goes to DatabaseHelper first and executeUpdateToDB() runs only
            // afterwards, so the database write sees every controller's entries together.
            DatabaseHelper.update(updateObjects);
            GameEngineController.executeUpdateToDB();
            }
    }


    /**
     * Self-rescheduling save task: each run saves and posts itself again 15000 ms later. Once
     * isPause is true it neither saves nor reposts, so the loop stops and needs
     * saveGameEveryFifteenSeconds() to start again.
     */
    private final Runnable runnableSaveGame = new Runnable() {
        @Override
        public void run() {
            if (!isPause) {
                saveGame(isPause);
                TimerController.postDelayed(this, 15000);
            }
        }
    };

    /**
     * Starts the periodic save; the first save happens 15 seconds after this call, not
     * immediately. Calling it twice while running posts a second chain of the same runnable.
     */
    public void saveGameEveryFifteenSeconds() {
        TimerController.postDelayed(runnableSaveGame, 15000);
    }


    /**
     * Selects the detachment on the cell through its detachment index. If the index maps to no
     * detachment, the cell is unselected. flag controls only whether the close-grid border is
     * shown for land units.
     */
    public void selectedCell(Cell cell, boolean flag) {
        selectedDetachments = getDetachmentByIndex(cell.getIndexDetachment());
        if (selectedDetachments != null) {
            cellController.setSelectedCell(cell);

            if (!isPause) {
                // During an attack (isAttackBoat == 1), selecting a siege weapon, boat or
                // submarine re-aims its projectile at that controller's stored target. This is
                // skipped while paused.
                if (selectedDetachments.getTypeObjects() == TypeObjects.Siege_Weapon && catapultController.isAttackBoat == 1) {
                    catapultController.setCorePosition(selectedDetachments, catapultController.target);
                } else if (selectedDetachments.getTypeObjects() == TypeObjects.Boat && boatController.isAttackBoat == 1) {
                    boatController.setCorePosition(selectedDetachments, boatController.currentTarget);
                } else if (selectedDetachments.getTypeObjects() == TypeObjects.Submarine && submarineController.isAttackBoat == 1) {
                    submarineController.setCorePosition(selectedDetachments, submarineController.currentTarget);
                }
            }
            if (selectedDetachments.getSide() == Side.PLAYER) {
                cloudBorderController.setVisibleCircle(true);
                // Boats, bombers and submarines never show the close-grid border; every other
                // player unit follows flag.
                if ((selectedDetachments.getTypeObjects() != TypeObjects.Boat) && (selectedDetachments.getTypeObjects() != TypeObjects.Bomber)
                        && (selectedDetachments.getTypeObjects() != TypeObjects.Submarine)) {
                    closeGridController.setVisibleBorder(flag);
                } else {
                    closeGridController.setVisibleBorder(false);
                }

                trnCircle(cell);
                // The values are copied into finals so that the UI-thread lambda shows the
                // detachment that was selected at this moment.
                final Effect effect = selectedDetachments.getEffect();
                final TypeObjects typeObjects = selectedDetachments.getTypeObjects();
                final BigInteger detachmentPower = selectedDetachments.getArmyPotential();
                final int totalDestroyedUnits = selectedDetachments.getTotalDestroyedUnits();

                GameEngineController.runOnUiThread(() -> {
                    Map3DActivity.instance.enabledTurnButton();
                    Map3DActivity.instance.updateIconEffect(effect, typeObjects);
                    Map3DActivity.instance.setDetachmentPower(detachmentPower);
                    Map3DActivity.instance.updateIconDetachment(typeObjects);
                    Map3DActivity.instance.setDamageText(typeObjects, totalDestroyedUnits);
                    // The effect panel appears only for a detachment with at least one instance
                    // standing on a matching ground: infantry on a hill, a panzer on ground of
                    // type Nothing, or infantry, panzer or siege weapon on a tree cell under the
                    // SPY effect. selectedDetachments is read again here on the UI thread and may
                    // have changed, which is why it is null-checked.
                    if (selectedDetachments != null && selectedDetachments.getInfo().size() > 0
                            && ((selectedDetachments.getTypeObjects() == TypeObjects.Infantryman && selectedDetachments.getCellDetachment().getGround() == TypeObjects.Hill)
                            || (selectedDetachments.getTypeObjects() == TypeObjects.Panzer && selectedDetachments.getCellDetachment().getGround() == TypeObjects.Nothing)
                            || ((selectedDetachments.getTypeObjects() == TypeObjects.Infantryman || selectedDetachments.getTypeObjects() == TypeObjects.Panzer || selectedDetachments.getTypeObjects() == TypeObjects.Siege_Weapon)
                            && selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree && effect == Effect.SPY))) {
                        Map3DActivity.instance.showEffectPanel();
                    } else if (selectedDetachments != null) {
                        Map3DActivity.instance.hideEffectPanel();
                    }

                });
                UserSettingsController.saveSelectedCell(cellController.getSelectedCell().getColumn(), cellController.getSelectedCell().getRow());
                // During the interactive sequence, selecting a player unit at step 2 moves the
                // sequence on to the next step.
                if (interactiveController.getStep() == 2) { interactiveController.incStep(); }
            }
        } else {
            unSelectedCell(cell);
        }
    }


    /**
     * Dispatches by the type of the first instance, so d must have at least one InstancedInfo.
     * Types not listed here are ignored without any error.
     */
    public void setAnimation(Detachment d, String act) {
        switch (d.getInfo().get(0).getTypeObjects()) {
            case Infantryman:
                infantrymanController.setAnimation(d, act);
                break;
            case Panzer:
                panzerController.setAnimation(d, act);
                break;
            case Bomber:
                bomberController.setAnimation(d, act);
                break;
            case Boat:
                boatController.setAnimation(d, act);
                break;
            case Siege_Weapon:
                catapultController.setAnimation(d, act);
                break;
            case Submarine:
                submarineController.setAnimation(d, act);
                break;
        }
    }

    public void setAnimation(Objects object, String act, TypeObjects type) {
        switch (type) {
            case Infantryman:
                infantrymanController.setAnimation(object, act, type);
                break;
            case Panzer:
                panzerController.setAnimation(object, act, type);
                break;
            case Bomber:
                bomberController.setAnimation(object, act, type);
                break;
            case Boat:
                boatController.setAnimation(object, act, type);
                break;
            case Siege_Weapon:
                catapultController.setAnimation(object, act, type);
                break;
            case Submarine:
                submarineController.setAnimation(object, act, type);
                break;
        }
    }

    public void setCountAnimWhenNotDead(TypeObjects type, int countAnimWhenNotDead) {
        switch (type) {
            case Infantryman:
                infantrymanController.countAnim = countAnimWhenNotDead;
                break;
            case Panzer:
                panzerController.countAnim = countAnimWhenNotDead;
                break;
            case Bomber:
                bomberController.countAnim = countAnimWhenNotDead;
                break;
            case Boat:
                boatController.countAnim = countAnimWhenNotDead;
                break;
            case Siege_Weapon:
                catapultController.countAnim = countAnimWhenNotDead;
                break;
            case Submarine:
                submarineController.countAnim = countAnimWhenNotDead;
                break;
        }
    }

    public void setExplosionBang(Cell cell) {
        createBang(cell);
    }

    public void setFlagDead(TypeObjects type) {
        switch (type) {
            case Infantryman:
                infantrymanController.isDead = true;
                break;
            case Panzer:
                panzerController.isDead = true;
                break;
            case Bomber:
                bomberController.isDead = true;
                break;
            case Boat:
                boatController.isDead = true;
                break;
            case Siege_Weapon:
                catapultController.isDead = true;
                break;
            case Submarine:
                submarineController.isDead = true;
                break;
        }
    }


    public void setFlagFight(TypeObjects type, boolean fight) {
        switch (type) {
            case Infantryman:
                infantrymanController.isFight = fight;
                break;
            case Panzer:
                panzerController.isFight = fight;
                break;
            case Bomber:
                bomberController.isFight = fight;
                break;
            case Boat:
                boatController.isFight = fight;
                break;
            case Siege_Weapon:
                catapultController.isFight = fight;
                break;
            case Submarine:
                submarineController.isFight = fight;
                break;
        }
    }

    public void setOnlyWound(TypeObjects type) {
        switch (type) {
            case Infantryman:
                infantrymanController.isOnlyWound = true;
                break;
            case Panzer:
                panzerController.isOnlyWound = true;
                break;
            case Bomber:
                bomberController.isOnlyWound = true;
                break;
            case Boat:
                boatController.isOnlyWound = true;
                break;
            case Siege_Weapon:
                catapultController.isOnlyWound = true;
                break;
            case Submarine:
                submarineController.isOnlyWound = true;
                break;
        }
    }

    /**
     * Numbers all detachments in one running sequence, all PLAYER detachments first and then all
     * BOT ones, each time in the same fixed controller order. Changing this order changes every
     * detachment index, which the saved per-index keys depend on.
     */
    public void setIndexesDetachment() {
        int index = 0;
        index = infantrymanController.setIndex(index, Side.PLAYER);
        index = panzerController.setIndex(index, Side.PLAYER);
        index = bomberController.setIndex(index, Side.PLAYER);
        index = boatController.setIndex(index, Side.PLAYER);
        index = submarineController.setIndex(index, Side.PLAYER);
        index = catapultController.setIndex(index, Side.PLAYER);

        index = infantrymanController.setIndex(index, Side.BOT);
        index = panzerController.setIndex(index, Side.BOT);
        index = bomberController.setIndex(index, Side.BOT);
        index = boatController.setIndex(index, Side.BOT);
        index = submarineController.setIndex(index, Side.BOT);

        index = catapultController.setIndex(index, Side.BOT);

        // "sumIndex" is written only once, when it is missing (the default of -1), so later calls
        // do not overwrite the total that was stored first.
        if (GameEngineController.getShared().getInt("sumIndex", -1) == -1) {
            GameEngineController.getShared().edit().putInt("sumIndex", index).apply();
        }

        // After a load, the saved cell is selected again unless the world models are done. A
        // restored detachment still in WAIT also gets its movement grid back and is selected again
        // through the bot-selection path.
        if (UserSettingsController.getInstance().setSelectedCellAfterSave() && !worldModelsController.isDone()) {
            selectedCell(cellController.getSelectedCell(), true);
            if (selectedDetachments != null && selectedDetachments.getAct() != null && selectedDetachments.getAct() == Act.WAIT) {
                updateCloseGrid(cellController.getSelectedCell(), selectedDetachments.getCountStep(), selectedDetachments.getCountStep());
                selectBotDetachment(selectedDetachments);
            }
        }
    }

    public void setDefence(TypeObjects type, int countDetachment) {
        switch (type) {
            case Infantryman:
                infantrymanController.setDefence(countDetachment);
                break;
            case Panzer:
                panzerController.setDefence(countDetachment);
                break;
            case Bomber:
                bomberController.setDefence(countDetachment);
                break;
            case Boat:
                boatController.setDefence(countDetachment);
                break;
            case Siege_Weapon:
                catapultController.setDefence(countDetachment);
                break;
            case Submarine:
                submarineController.setDefence(countDetachment);
                break;
        }
    }

    public void setMovingUnits(boolean isMovingUnits) {
        this.isMovingUnits = isMovingUnits;
    }

    public void setAttackers(TypeObjects type, int countDetachment) {
        switch (type) {
            case Infantryman:
                infantrymanController.setAttackers(countDetachment);
                break;
            case Panzer:
                panzerController.setAttackers(countDetachment);
                break;
            case Bomber:
                bomberController.setAttackers(countDetachment);
                break;
            case Boat:
                boatController.setAttackers(countDetachment);
                break;
            case Siege_Weapon:
                catapultController.setAttackers(countDetachment);
                break;
            case Submarine:
                submarineController.setAttackers(countDetachment);
                break;
        }
    }

    public void setDefaultCountAnim() {
        if (infantrymanController != null) {
            infantrymanController.countAnim = 0;
        }

        if (panzerController != null) {
            panzerController.countAnim = 0;
        }

        if (bomberController != null) {
            bomberController.countAnim = 0;
        }

        if (submarineController != null) {
            submarineController.countAnim = 0;
        }

        if (catapultController != null) {
            catapultController.countAnim = 0;
        }

        if (boatController != null) {
            boatController.countAnim = 0;
        }
    }

    public void setFire(boolean fire) {
        isFire = fire;
    }

    public void setSmoke(boolean smoke) {
        isSmoke = smoke;
    }

    /**
     * Places the fire effect at position, scaled 50 × 10 × 50 and turned 90° about Y. Only the
     * first particle controller of the effect is transformed.
     */
    public void setPositionFire(Vector3 position) {
        Matrix4 matrix = new Matrix4();
        matrix.idt();
        matrix.setToTranslation(position);
        matrix.scale(50f, 10f, 50f).rotate(Vector3.Y, 90f);
        ((ParticleController) fire.getControllers().first()).transform.set(matrix);
    }

    /**
     * Moves only the translation of the finish-cell model; its rotation and scale are kept.
     */
    public void setPositionFinishCellModel(Vector3 position){
        final float X = position.x;
        final float Y = position.y;
        final float Z = position.z;
        finishCell.worldTransform.setTranslation(X, Y, Z);
    }

}
