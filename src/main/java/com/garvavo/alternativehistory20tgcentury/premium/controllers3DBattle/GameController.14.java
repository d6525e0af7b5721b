package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.Quad3D;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.KeyValueClass;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public BomberController bomberController;
    public CatapultController catapultController;
    public PanzerController panzerController;
    public InfantrymanController infantrymanController;
    public BoatController boatController;
    public SubmarineController submarineController;

    public Interactive3DController interactiveController;

    public boolean isExplosion = false;
    public int indexTargetDetachment = -1;

    public int currentBehavior = 0;

    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect groundExplosion;
    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    public ParticleSystem particleSystem;
    public PerspectiveCamera camera;
    public HealthController healthController;
    private ControlPointOnMap controlPointOnMap;
    public WorldModelsController worldModelsController;

    public HalfBlackPlato halfBlackPlato;

    public CloseGridController closeGridController;
    public Quad3D sea;
    private FlexBatch flexBatch;
    private float time;
    private ModelBatch modelBatch;
    private ModelInstance close;
    private boolean isGameRunning = true;
    public Environment environment;
    public PlatoController platoController;
    public CellController cellController;
    public Detachment selectedDetachments;
    public CloudBorderController cloudBorderController;
    private boolean isFire = false;
    private boolean isSeaUp = false;
    private boolean SkipSpiesDetachmentsUser = false;
    public boolean isSpeedActive = false;
    private boolean isSmoke = false;

    public void queueAttackBot() {
        currentBehavior = 0;
        setMovingUnits(true);
        CopyOnWriteArrayList<Detachment> playerDetachments = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Detachment> botDetachments = new CopyOnWriteArrayList<>();

        setToNullSelectedCell();

        // Boat detachments are added as player targets with no spy filter, unlike every other type
        // below.
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : boatController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                if (value.getSide() == Side.PLAYER) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }
            }
        }

        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : catapultController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                // When SkipSpiesDetachmentsUser is false, player spies are left out of the target
                // list so the bot cannot aim at them; when it is true, every player detachment is
                // included.
                if (value.getSide() == Side.PLAYER && ((value.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser) || SkipSpiesDetachmentsUser)) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }
            }
        }

        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                // Bombers carry their own act, so dead bombers are dropped from both lists on top
                // of the first-unit check used for the other types.
                if (value.getSide() == Side.PLAYER && value.getAct() != Act.DEAD && ((value.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser) || SkipSpiesDetachmentsUser)) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getAct() != Act.DEAD && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }

            }
        }

        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                if (value.getSide() == Side.PLAYER && ((value.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser) || SkipSpiesDetachmentsUser)) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                if (value.getSide() == Side.PLAYER && ((value.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser) || SkipSpiesDetachmentsUser)) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }
            }
        }

        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
            for (Detachment value : entry.getValue()) {
                if (value.getSide() == Side.PLAYER && ((value.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser) || SkipSpiesDetachmentsUser)) {
                    playerDetachments.add(value);
                }
                if (value.getSide() == Side.BOT && value.getCountStep() > 0 && value.isAllowed() && value.getInfo().get(0).getAct() != Act.DEAD) {
                    botDetachments.add(value);
                }
            }
        }

        if (botDetachments.size() > 0) {
            // A stored target index that no longer resolves to a detachment is cleared, and the
            // cleared value (-1) is also written to user settings so it is not restored later.
            if (indexTargetDetachment != -1 && getDetachmentByIndex(indexTargetDetachment) == null) {
                indexTargetDetachment = -1;
                UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
            }
            // The bot's moving detachment is picked uniformly at random from the eligible ones;
            // random(0, size - 1) is inclusive on both ends, so with 3 candidates any of indices
            // 0, 1 or 2 can come out. A null result leaves the turn where it is; an empty path
            // hands the turn back only when no other bot detachment may still act.
            KeyValueClass kvClass = findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botDetachments.get(MathUtils.random(0, botDetachments.size() - 1)), botDetachments, playerDetachments, false, false);

            if (kvClass != null) {
                if (kvClass.getValue().size() > 0) {
                    // selectedDetachments is read here rather than kvClass, so the path search is
                    // expected to have set it as a side effect.
                    selectedDetachments.addBones();
                    cellController.setSelectedCell(selectedDetachments.getCellDetachment());
                    letsGoBotDetachment(selectedDetachments, kvClass, true);
                } else {
                    if (!isBotDetachmentAllowedLeft()) {
                        passingTheTurnToThePlayer();
                    }
                }
            }

        } else {
            // No bot detachment can act, so the bot's turn ends at once.
            passingTheTurnToThePlayer();
        }
    }

    /**
     * Places a bot infantry detachment for useCell and turns it to face useCell from its own cell.
     * The checks run in order and later ones win: a column difference overrides a row difference,
     * and LEFT is kept when neither applies.
     */
    public void randTypeObjectArmy(Cell useCell) {
        if (interactiveController.getStep() == 2) {
            interactiveController.incStep();
        }

        Detachment buffDetachment;
        buffDetachment = infantrymanController.setBotDetachmentToCell(useCell);

        Position buffPosition = Position.LEFT;
        if (useCell.getRow() - buffDetachment.getCellDetachment().getRow() > 0) {
            buffPosition = Position.RIGHT;
        }

        if (useCell.getColumn() - buffDetachment.getCellDetachment().getColumn() < 0) {
            buffPosition = Position.TOP;
        }

        if (useCell.getColumn() - buffDetachment.getCellDetachment().getColumn() > 0) {
            buffPosition = Position.DOWN;
        }
        buffDetachment.setDirection(buffPosition);

        // One control point is requested per unit in the detachment, using the first unit's type
        // for all of them.
        for (int i = 0; i < buffDetachment.getInfo().size(); i++) {
            controlPointOnMap.getControlPointUnits(buffDetachment.getDirection(), i, buffDetachment.getCellDetachment(), buffDetachment.getInfo().size(), buffDetachment.getInfo().get(0).getTypeObjects());
        }
        panzerController.switchDirection(buffDetachment.getCellDetachment(), buffDetachment);
        interactiveController.setBot(buffDetachment);
        buffDetachment.getTestDecalActors().setRender(true);
        CloseGridController.ourInstance().addSwordsUnderBotsUnits(buffDetachment.getCellDetachment());

    }

    public void reInitSelectedDetachmentsAfterPause() {
        // Restores the selection after a pause. This runs only when a detachment with at least one
        // unit is selected and either the close grid exists or the tutorial is active (step > -1).
        // During the tutorial the detachment is forced into WAIT so it is shown as ready to move
        // again.
        if (selectedDetachments != null && selectedDetachments.getInfo().size() > 0 && (closeGridController != null || interactiveController.getStep() > -1)) {
            if (interactiveController.getStep() > -1) {
                selectedDetachments.setAct(Act.WAIT);
            }
            selectedCell(selectedDetachments.getCellDetachment(), selectedDetachments.getAct() != null && selectedDetachments.getAct() == Act.WAIT);
            cloudBorderController.setVisibleCircle(false);
            // The move grid and circle come back only for a waiting player detachment: always once
            // the tutorial is over, and outside step 5 while it is still running.
            if ((selectedDetachments.getAct() != null && selectedDetachments.getAct() == Act.WAIT) && ((selectedDetachments.getSide() == Side.PLAYER && UserSettingsController.getInstance().is3DTutorialEnd())
                    || ((selectedDetachments.getSide() == Side.PLAYER && !UserSettingsController.getInstance().is3DTutorialEnd() && Interactive3DController.ourInstance().getStep() != 5)))
            ) {
                cloudBorderController.setVisibleCircle(true);
                updateCloseGrid(selectedDetachments.getCellDetachment(), selectedDetachments.getCountStep(), selectedDetachments.getCountStep());
                if (interactiveController.getStep() > -1) {
                    // During the tutorial the grid is recalculated but its border stays hidden.
                    closeGridController.setVisibleBorder(false);
                }
                selectBotDetachment(selectedDetachments);
            }

            if ((UserSettingsController.getInstance().getStep3dTutorial() == 3 || UserSettingsController.getInstance().getStep3dTutorial() == 4)) {
                interactiveController.reInitBotDetachments();
            }
            selectedDetachments.updatePosition();
        }
    }

    public void removeBones() {
        if (selectedDetachments != null) {
            if (selectedDetachments.getSide() == Side.PLAYER && cellController.getSelectedCell() != null) {
                selectedDetachments.removeBones(true);
            }
        }
    }

    /**
     * Drops the detachment from the selection list of the controller matching its type; a null
     * controller or an unlisted type is ignored.
     */
    public void removeSelectedDetachment(TypeObjects typeObjects, Detachment detachment) {
        switch (typeObjects) {
            case Submarine:
                if (submarineController != null) {
                    submarineController.selectedDetachment.remove(detachment);
                }
                break;
            case Infantryman:
                if (infantrymanController != null) {
                    infantrymanController.selectedDetachment.remove(detachment);
                }
                break;
            case Panzer:
                if (panzerController != null) {
                    panzerController.selectedDetachment.remove(detachment);
                }
                break;
            case Bomber:
                if (bomberController != null) {
                    bomberController.selectedDetachment.remove(detachment);
                }
                break;
            case Boat:
                if (boatController != null) {
                    boatController.selectedDetachment.remove(detachment);
                }
                break;
            case Siege_Weapon:
                if (catapultController != null) {
                    catapultController.selectedDetachment.remove(detachment);
                }
                break;
        }
    }

    private Timer.Task botTimer;

    /**
     * Cancels any pending bot timer task and clears the field, so calling this twice is harmless.
     */
    public void removeTask() {
        if (botTimer != null) {
            botTimer.cancel();
        }
        botTimer = null;
    }

    @Override
    public void render(float delta) {
        // Any exception during the frame is logged and swallowed, so a failing frame leaves the
        // screen cleared but the game keeps running.
        try {
            Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            Gdx.gl.glClearColor(0.6f, 0.6f, 0.6f, 1f);
            // The coverage buffer bit is added only when the buffer format reports coverage
            // sampling, since it applies only there.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

            if (isGameRunning) {
                if (modelBatch != null) {
                    if (!Map3DConstants.isLowFPS) {
                        cloudBorderController.renderBorders(camera, modelBatch);
                    }
                    if (worldModelsController.isLoadingCompleted()) {
                        if (interactiveController.getStep() > -1) {
                            interactiveController.render(camera);
                        }
                        // The batch is opened only after loading completes, and it is closed under
                        // the same condition further down. worldModelsController.render is
                        // therefore called with the batch open only once loading is finished.
                        modelBatch.begin(camera);
                        if (close != null && closeGridController != null) {
                            if (closeGridController.isVisibleBorder()) {
                                modelBatch.render(close);
                            }
                        }

                        if (platoController != null && platoController.getModelInstance() != null) {

                            // Tutorial steps 1 and 2 draw the plateau with the halfBlackPlato
                            // shader instead of the default one.
                            if ((interactiveController.getStep() == 1) || (interactiveController.getStep() == 2)) {
                                modelBatch.render(platoController.getModelInstance(), environment, halfBlackPlato);
                            } else {
                                modelBatch.render(platoController.getModelInstance(), environment);
                            }
                        }


                    }
                    worldModelsController.render(modelBatch, camera, environment, delta);
                    if (worldModelsController.isLoadingCompleted()) {
                        modelBatch.end();
                    }


                    if (isExplosion || (isFire || isSmoke)) {
                        modelBatch.begin(camera);
                        particleSystem.begin();

                        if (isFire) {
                            // Particle time steps are fixed per frame instead of using delta, and
                            // doubled when speed mode is active; for example, an explosion
                            // advances 0.24 per frame normally and 0.48 with speed on.
                            fire.update(!isSpeedActive ? 0.02f : 0.04f);
                            fire.draw();
                        }

                        if (isExplosion) {
                            groundExplosion.update(!isSpeedActive ? 0.24f : 0.48f);
                            groundExplosion.draw();
                        }

                        if (isSmoke) {
                            particleSystem.updateAndDraw(!isSpeedActive ? 0.24f : 0.48f);
                        }

                        particleSystem.end();
                        modelBatch.render(particleSystem);
                        modelBatch.end();
                    }

                    // These completion checks run every frame even when nothing is playing, so
                    // groundExplosion and fire must already exist with at least one controller. A
                    // finished explosion is taken out of the system and reset so it can be
                    // triggered again. Outside the tutorial, the targeted cell is also unselected.
                    if (groundExplosion.getControllers().first().isComplete()) {
                        isExplosion = false;
                        particleSystem.remove(groundExplosion);
                        if (interactiveController.getStep() == -1) {
                            cellController.setSelectedCell(null);
                        }
                        groundExplosion.reset();
                    }

                    if (fire.getControllers().first().isComplete()) {
                        isFire = false;
                        particleSystem.remove(fire);
                        fire.reset();
                    }

                    if (worldModelsController.isTaskCompleted) {
                        cellController.renderExplosionOnTerrain(camera);
                        healthController.render(camera);
                        // Damage animations are depth-tested against the scene but do not write
                        // depth, so overlapping effects do not hide each other; the depth mask is
                        // turned back on afterwards.
                        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
                        Gdx.gl20.glDepthMask(false);

                        catapultController.renderDamageAnimation(camera, TypeObjects.Siege_Weapon);
                        panzerController.renderDamageAnimation(camera, TypeObjects.Panzer);
                        bomberController.renderDamageAnimation(camera, TypeObjects.Bomber);
                        infantrymanController.renderDamageAnimation(camera, TypeObjects.Infantryman);
                        boatController.renderDamageAnimation(camera, TypeObjects.Boat);
                        submarineController.renderDamageAnimation(camera, TypeObjects.Submarine);

                        Gdx.gl20.glDepthMask(true);
                    }


                }
            }
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage() + "    -");
        }

    }


    /**
     * Draws two mirrored sea quads on opposite sides of the plateau. Desert and Europe maps use
     * different offsets from the other map types.
     */
    public void renderOcean(float delta) {
        // the shader time swings between 0 and 10 and back
        if (!isSeaUp) {
            // Time is clamped by direction, not value: it may overshoot 10 or drop below 0 by up
            // to one delta before turning around.
            this.time += delta;
            if (this.time >= 10f) {
                isSeaUp = true;
            }
        } else {
            this.time -= delta;
            if (this.time <= 0) {
                isSeaUp = false;
            }
        }

        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glDepthMask(false);

        flexBatch.getRenderContext().setDepthTesting(true);
        flexBatch.getRenderContext().setDepthMasking(false);

        flexBatch.setProjectionMatrix(camera.combined);
        flexBatch.begin();
        if (WorldModelsController.ourInstance().mapType.equals(MapType.DESERT)
                || WorldModelsController.ourInstance().mapType.equals(MapType.EUROPE)) {
            flexBatch.getTransformMatrix().setFromEulerAngles(-90, 90, 180).setTranslation(new Vector3(platoController.getX() + 900, 5, 1350));
        } else {
            flexBatch.getTransformMatrix().setFromEulerAngles(-90, 90, 180).setTranslation(new Vector3(platoController.getX() + 970, 5, 1305));
        }

        // On low-FPS devices the shader uniforms are not updated, so the waves stop animating.
        if (!Map3DConstants.isLowFPS) {
            flexBatch.getShader().setUniformf("u_time", time);
            // alpha is 1 only during tutorial steps 1 and 2, matching the darkened plateau.
            flexBatch.getShader().setUniformf("alpha", Interactive3DController.ourInstance().getStep() == 1 || Interactive3DController.ourInstance().getStep() == 2 ? 1f : 0f);
        }
        flexBatch.draw(sea);
        flexBatch.end();

        // The uniforms are set again for the second quad because each begin/end pair is a separate
        // flush.
        flexBatch.begin();
        if (WorldModelsController.ourInstance().mapType.equals(MapType.DESERT)
                || WorldModelsController.ourInstance().mapType.equals(MapType.EUROPE)) {
            flexBatch.getTransformMatrix().setFromEulerAngles(90, 90, 180).setTranslation(new Vector3(-platoController.getX() - 900, 5, -1360));
        } else {
            flexBatch.getTransformMatrix().setFromEulerAngles(90, 90, 180).setTranslation(new Vector3(-platoController.getX() - 970, 5, -1305));
        }

        if (!Map3DConstants.isLowFPS) {
            flexBatch.getShader().setUniformf("u_time", time);
            flexBatch.getShader().setUniformf("alpha", Interactive3DController.ourInstance().getStep() == 1 || Interactive3DController.ourInstance().getStep() == 2 ? 1f : 0f);
        }
        flexBatch.draw(sea);
        flexBatch.end();

    }


    @Override
    public void resize(int width, int height) {

        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
        // Loading is marked done only once a landscape size arrives, so a portrait resize does not
        // complete it.
        if (width > height) {
            worldModelsController.setDone(true);
        }

    }

    /**
     * -1 clears the attacker and defender indices on every unit controller.
     */
    public void resetAttackersAndDefence() {
        panzerController.setAttackers(-1);
        panzerController.setDefence(-1);

        infantrymanController.setAttackers(-1);
        infantrymanController.setDefence(-1);

        boatController.setAttackers(-1);
        boatController.setDefence(-1);

        submarineController.setAttackers(-1);
        submarineController.setDefence(-1);

        catapultController.setAttackers(-1);
        catapultController.setDefence(-1);

        bomberController.setAttackers(-1);
        bomberController.setDefence(-1);
    }

    public void resetAttackersAndDefence(Detachment detachment) {
        switch (detachment.getTypeObjects()) {
            case Submarine:
                submarineController.setAttackers(-1);
                submarineController.setDefence(-1);
                break;
            case Infantryman:
                infantrymanController.setAttackers(-1);
                infantrymanController.setDefence(-1);
                break;
            case Panzer:
                panzerController.setAttackers(-1);
                panzerController.setDefence(-1);
                break;
            case Bomber:
                bomberController.setAttackers(-1);
                bomberController.setDefence(-1);
                break;
            case Boat:
                boatController.setAttackers(-1);
                boatController.setDefence(-1);
                break;
            case Siege_Weapon:
                catapultController.setAttackers(-1);
                catapultController.setDefence(-1);
                break;
        }
    }

    public void resetSaveDeadUnitsOnRightPanel() {
        // Zeroes the stored dead-unit counters for indices 1 through "sumIndex" inclusive,
        // defaulting to 1 through 50. Each key is the index followed by "totalDead", e.g.
        // "7totalDead".
        for (int i = 1; i <= GameEngineController.getShared().getInt("sumIndex", 50); i++) {
            GameEngineController.getShared().edit().putInt(String.valueOf(i).concat("totalDead"), 0).apply();
        }
    }

}
