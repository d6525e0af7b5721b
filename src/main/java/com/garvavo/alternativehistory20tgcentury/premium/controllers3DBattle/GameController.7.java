package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.Quad3D;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.SoundManager;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.TestDecalActor;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.FireShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.WaveShader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    private ShapeRenderer shapeRenderer;
    public ClosestRayResultCallback closestRayResultCallback;
    private DebugDrawer debugDrawer;
    private ParticleEffect cloud2d;
    private FlexBatch flexBatch;
    private FireShader fireShader;
    public SpriteBatch spriteBatch;
    private ModelBatch modelBatch;
    public WorldModelsController worldModelsController;
    public PerspectiveCamera camera;
    private static GameController gameController;
    public PlatoController platoController;
    public HealthController healthController;
    public Interactive3DController interactiveController;
    public boolean isExplosion = false;
    public BoatController boatController;
    public CatapultController catapultController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public SubmarineController submarineController;
    public BomberController bomberController;
    public Quad3D sea;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect groundExplosion;
    public ParticleSystem particleSystem;
    public Decal decal;
    public Animation<TextureRegion> bangAnimation;
    public Animation<TextureRegion> woundAnimation;
    private ModelInstance close;
    private BillboardParticleBatch billboardParticleBatch;
    private Renderable finishCell;
    private boolean isMovingUnits = false;
    public FontFactory fontFactory;
    private boolean isGameRunning = true;
    private AssetManager assetManager;
    public CloseGridController closeGridController;
    public CellController cellController;
    public CameraGroupStrategy cameraGroupStrategy;
    public HalfBlackPlato halfBlackPlato;
    private WaveShader waveShader;
    public CloudBorderController cloudBorderController;
    public SoundManager soundManager;
    public boolean isEndGame = false;

    /**
     * Periodic autosave task; dispose removes it from TimerController so it cannot fire after
     * teardown.
     */
    private final Runnable runnableSaveGame = new Runnable() {
        @Override
        public void run() {
            if (!isPause) {
                // Saves with the current pause flag, then re-posts itself every 15000 ms (15 s);
                // once isPause is true the chain stops, because nothing is re-posted.
                saveGame(isPause);
                TimerController.postDelayed(this, 15000L);
            }
        }
    };

    /**
     * Replaces the literal string "null" in an amount with "0"; a Java null amount is not handled
     * and would throw on equals.
     */
    public void checkForNull(ArrayList < ArmyUnit > units) {
        for (ArmyUnit unit: units) {
            if (unit.getAmount().equals("null")) {
                unit.setAmount("0");
            }
        }
    }

    /**
     * Same normalisation as the ArrayList overload, for any List of units.
     */
    public void checkForNull(List < ArmyUnit > units) {
        for (ArmyUnit unit: units) {
            if (unit.getAmount().equals("null")) {
                unit.setAmount("0");
            }
        }
    }

    /**
     * Resets every unit controller's animation counter to 0; boat and catapult controllers may be
     * null here, the other four must already exist.
     */
    public void checkAnimCount() {
        if (boatController != null) {
            if (boatController.countAnim != 0) {
                boatController.countAnim = 0;
            }
        }
        if (catapultController != null) {
            if (catapultController.countAnim != 0) {
                catapultController.countAnim = 0;
            }
        }
        if (infantrymanController.countAnim != 0) {
            infantrymanController.countAnim = 0;
        }
        if (submarineController.countAnim != 0) {
            submarineController.countAnim = 0;
        }
        if (bomberController.countAnim != 0) {
            bomberController.countAnim = 0;
        }
        if (panzerController.countAnim != 0) {
            panzerController.countAnim = 0;
        }
    }

    /**
     * Resets only the counter of the controller that matches the detachment's type; other types
     * fall through the switch unchanged.
     */
    public void checkAnimCount(final Detachment detachment) {
        switch (detachment.getTypeObjects()) {
            case Submarine:
                if (submarineController.countAnim != 0) {
                    submarineController.countAnim = 0;
                }
                break;
            case Boat:
                if (boatController.countAnim != 0) {
                    boatController.countAnim = 0;
                }
                break;
            case Siege_Weapon:
                if (catapultController.countAnim != 0) {
                    catapultController.countAnim = 0;
                }
                break;
            case Panzer:
                if (panzerController.countAnim != 0) {
                    panzerController.countAnim = 0;
                }
                break;
            case Bomber:
                if (bomberController.countAnim != 0) {
                    bomberController.countAnim = 0;
                }
                break;
            case Infantryman:
                if (infantrymanController.countAnim != 0) {
                    infantrymanController.countAnim = 0;
                }
                break;
        }
    }

    /**
     * Posted to the render thread so decal actors are created and shown there, not on the caller's
     * thread.
     */
    public void checkedPanelOnInit() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: infantrymanController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        // Creates the label actor lazily from the current army potential and step
                        // count, so a detachment that already has one keeps it.
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        // Detachments under the spy effect stay hidden; this pass never turns
                        // their rendering off, only on.
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: panzerController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: submarineController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: bomberController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: boatController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: catapultController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        if (detachment.getTestDecalActors() == null) {
                            detachment.setTestDecalActor(new TestDecalActor(detachment, String.valueOf(detachment.getArmyPotential()), detachment.getCountStep()));
                        }
                        if (! detachment.isEffectSpy()) {
                            detachment.getTestDecalActors().setRender(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks tree cells within the detachment's step range as checked. Rows are bounded by the
     * cell's column and columns by its row, so the grid is indexed cells[row][col] with row
     * clamped to 0..9 and col to 0..17.
     */
    public void checkedTreeCell(Detachment detachment) {
        // Example: column 5 with 2 steps gives rows 3 to 7.
        int fromRow = Math.max(detachment.getCellDetachment().getColumn() - Map3DConstants.getStepsByType(detachment.getTypeObjects()), 0);
        int toRow = Math.min(detachment.getCellDetachment().getColumn() + Map3DConstants.getStepsByType(detachment.getTypeObjects()), 9);
        int fromCol = Math.max(detachment.getCellDetachment().getRow() - Map3DConstants.getStepsByType(detachment.getTypeObjects()), 0);
        int toCol = Math.min(detachment.getCellDetachment().getRow() + Map3DConstants.getStepsByType(detachment.getTypeObjects()), 17);
        for (int col = fromCol; col <= toCol; col++) {
            // The row bound is exclusive while the column bound is inclusive, so the last row of
            // the range is not visited.
            for (int row = fromRow; row < toRow; row++) {
                // Only unchecked tree cells are changed; cells already checked and other ground
                // types stay as they are.
                if (! cellController.getCells()[row][col].isChecked()) {
                    if (cellController.getCells()[row][col].getGround() == TypeObjects.Tree) {
                        cellController.getCells()[row][col].setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the two detachments are orthogonal neighbours (Manhattan distance
     * exactly 1); same cell, diagonal or farther all give true.
     */
    public boolean checkBlockDetachment(Detachment detachment, Detachment detachment1) {
        int currentTileX = detachment.getCellDetachment().getColumn();
        int currentTileY = detachment.getCellDetachment().getRow();
        int nextTileX = detachment1.getCellDetachment().getColumn();
        int nextTileY = detachment1.getCellDetachment().getRow();
        // Example: (3,4) and (3,5) give 0 + 1 = 1, so false; (3,4) and (4,5) give 2, so true.
        return Math.abs(currentTileX - nextTileX) + Math.abs(currentTileY - nextTileY) != 1;
    }

    public void clearAllSelected() {
    }

    /**
     * Clears selection only when no interactive step is active (-1) and no units are moving, so a
     * selection in use is never dropped mid-action.
     */
    public void clearSelectedCellUsers() {
        if (interactiveController.getStep() == - 1 && ! isMovingUnits) {
            unSelectedCell(null);
            cellController.setSelectedCell(null);
            setToNullSelectedCell();
            // The turn button belongs to the Android UI, so it is enabled on the UI thread, and
            // only if the activity still exists.
            GameEngineController.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Map3DActivity.instance != null) {
                        Map3DActivity.instance.enabledTurnButton();
                    }
                }
            });
        }
    }

    /**
     * The shared "isDispose" flag, set at the end of a completed dispose, keeps teardown from
     * running twice.
     */
    public void close3dMap() {
        if (! GameEngineController.getShared().getBoolean("isDispose", false)) {
            dispose();
        }
    }

    /**
     * Collapses compound directions into the four basic ones; HORIZONTAL_* map to DOWN/TOP,
     * VERTICAL_* and DIAGONAL_* map to LEFT/RIGHT by their side. Basic directions are left
     * unchanged.
     */
    public void comeBackLastCellPrevValues(Detachment detachment) {
        if (detachment.getDirection() == Position.HORIZONTAL_DOWN) {
            detachment.setDirection(Position.DOWN);
        } else if (detachment.getDirection() == Position.HORIZONTAL_TOP) {
            detachment.setDirection(Position.TOP);
        } else if (detachment.getDirection() == Position.VERTICAL_LEFT || detachment.getDirection() == Position.DIAGONAL_DOWN_LEFT || detachment.getDirection() == Position.DIAGONAL_TOP_LEFT) {
            detachment.setDirection(Position.LEFT);
        } else if (detachment.getDirection() == Position.VERTICAL_RIGHT || detachment.getDirection() == Position.DIAGONAL_DOWN_RIGHT || detachment.getDirection() == Position.DIAGONAL_TOP_RIGHT) {
            detachment.setDirection(Position.RIGHT);
        }
    }

    /**
     * Called once the Bullet physics setup finishes; the ray callback and debug drawer need that
     * world to exist.
     */
    @Override
    public void completed() {
        closestRayResultCallback = new ClosestRayResultCallback(Vector3.Zero, Vector3.Z);
        debugDrawer = new DebugDrawer();
        debugDrawer.setDebugMode(2);
        worldModelsController.getCollisionWorld().setDebugDrawer(debugDrawer);
    }

    /**
     * For every infantry, panzer, submarine and bomber detachment, adds then removes bones to
     * refresh model positions. Infantry in Act.TEST are also hidden. Boats and catapults are not
     * touched.
     */
    public void correctPosForShitPhones() {
        if (infantrymanController.baseCollections != null) {
            if (infantrymanController.baseCollections.size() > 0) {
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: infantrymanController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        detachment.addBones();
                        detachment.removeBones(true);
                        if (detachment.getAct() == Act.TEST) {
                            detachment.hide();
                        }
                    }
                }
            }
        }
        if (panzerController.baseCollections != null) {
            if (panzerController.baseCollections.size() > 0) {
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: panzerController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        detachment.addBones();
                        detachment.removeBones(true);
                    }
                }
            }
        }
        if (submarineController.baseCollections != null) {
            if (submarineController.baseCollections.size() > 0) {
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: submarineController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        detachment.addBones();
                        detachment.removeBones(true);
                    }
                }
            }
        }
        if (bomberController.baseCollections != null) {
            if (bomberController.baseCollections.size() > 0) {
                for (Map.Entry < Side, CopyOnWriteArrayList < Detachment >> entry: bomberController.baseCollections.entrySet()) {
                    for (Detachment detachment: entry.getValue()) {
                        detachment.addBones();
                        detachment.removeBones(true);
                    }
                }
            }
        }
    }

    /**
     * Places the ground explosion effect at the centre of the cell's footprint at the cell's Y
     * height.
     */
    public void createBang(Cell cell) {
        isExplosion = true;
        Matrix4 transform = new Matrix4();
        transform.idt();
        // Centre is the midpoint of X..X2 and Z..Z2; for example X=10, X2=20 gives 15.
        transform.setToTranslation(new Vector3((cell.getX() + cell.getX2()) / 2f, cell.getY(), (cell.getZ() + cell.getZ2()) / 2f));
        groundExplosion.getControllers().first().transform.set(transform);
        // The explosion mark is drawn on the cell only when the cell allows it; the particle
        // effect is moved either way.
        if (cell.isThereAnImageOfAnExplosion()) {
            cellController.createExplosionOnCell(cell);
        }
    }

    /**
     * Resets each stored player and enemy unit count to 0, one apply per key.
     */
    public void deleteDetachmentDate() {
        GameEngineController.getShared().edit().putInt("playerwarship", 0).apply();
        GameEngineController.getShared().edit().putInt("playersiegeweapon", 0).apply();
        GameEngineController.getShared().edit().putInt("playerinfantryman", 0).apply();
        GameEngineController.getShared().edit().putInt("playerspearman", 0).apply();
        GameEngineController.getShared().edit().putInt("playerarcher", 0).apply();
        GameEngineController.getShared().edit().putInt("playerhorseman", 0).apply();
        GameEngineController.getShared().edit().putInt("enemywarship", 0).apply();
        GameEngineController.getShared().edit().putInt("enemysiegeweapon", 0).apply();
        GameEngineController.getShared().edit().putInt("enemyinfantryman", 0).apply();
        GameEngineController.getShared().edit().putInt("enemyspearman", 0).apply();
        GameEngineController.getShared().edit().putInt("enemyarcher", 0).apply();
        GameEngineController.getShared().edit().putInt("enemyhorseman", 0).apply();
    }

    /**
     * Stops the game loop flag and drops the static instance; resources are not released here,
     * dispose does that.
     */
    public void deleteGameController() {
        setGameRunning(false);
        gameController = null;
    }

    /**
     * Teardown runs only after the game has ended; before that the call returns with nothing
     * released.
     */
    @Override
    public void dispose() {
        if (!isEndGame) {
            return;
        }
        DataSaveFor3DBattle.dispose();
        if (close != null) {
            close.model.dispose();
        }
        close = null;
        decal = null;
        if (halfBlackPlato != null) {
            halfBlackPlato.dispose();
        }
        halfBlackPlato = null;
        if (fire != null) {
            fire.dispose();
        }
        fire = null;
        Gdx.app.log("Error3D", "dispose");
        // Sets the flag that close3dMap checks, so a second close does not dispose again.
        GameEngineController.getShared().edit().putBoolean("isDispose", true).apply();
        GameEngineController.getShared().edit().putBoolean("isPassing", false).apply();
        UserSettingsController.getInstance().setTargetCellWhenMovingTree(null);
        UserSettingsController.saveSelectedCell(- 1, - 1);
        fontFactory.dispose();
        fontFactory = null;
        // Input is detached before the controllers are released so no gesture reaches a disposed
        // object.
        Gdx.input.setInputProcessor(null);
        infantrymanController.dispose();
        infantrymanController.dispose();
        billboardParticleBatch.end();
        bomberController.dispose();
        panzerController.dispose();
        catapultController.dispose();
        submarineController.dispose();
        boatController.dispose();
        bangAnimation = null;
        woundAnimation = null;
        cloudBorderController.dispose();
        cloudBorderController = null;
        if (flexBatch != null) {
            flexBatch.dispose();
        }
        fireShader.dispose();
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        cloud2d.dispose();
        // Clearing the asset manager unloads everything it loaded; fields pointing to those assets
        // must not be used afterwards.
        assetManager.clear();
        assetManager = null;
        camera = null;
        TextureFactory.ourInstance().dispose();
        worldModelsController.dispose();
        if (modelBatch != null) {
            modelBatch.dispose();
        }
        modelBatch = null;
        groundExplosion.dispose();
        sea = null;
        healthController.dispose();
        healthController = null;
        particleSystem.removeAll();
        particleSystem = null;
        groundExplosion = null;
        finishCell = null;
        billboardParticleBatch = null;
        waveShader.dispose();
        shapeRenderer.dispose();
        closeGridController.dispose();
        closeGridController = null;
        platoController.dispose();
        ModelsCreatorByTypeController.ourInstance().dispose();
        cellController.dispose();
        cellController = null;
        PathFactory.ourInstance().dispose();
        if (cameraGroupStrategy != null) {
            cameraGroupStrategy.dispose();
        }
        infantrymanController = null;
        bomberController = null;
        panzerController = null;
        submarineController = null;
        boatController = null;
        catapultController = null;
        isGameRunning = false;
        // Stops the autosave chain so it does not save into released state.
        TimerController.removeCallbacks(runnableSaveGame);
        soundManager.dispose();
        interactiveController.dispose();
        Map3DActivity.instance = null;
        // The outer game object is told to forget this controller before it is itself disposed.
        if (Map3DFragment.myGdxGame != null) {
            Map3DFragment.myGdxGame.setToNullGameController();
            Map3DFragment.myGdxGame.dispose();
        }
        Map3DFragment.myGdxGame = null;
        Map3DFragment.instance = null;
        // Drops libGDX's managed mesh and texture lists for this app, so nothing is reloaded from
        // them after a GL context loss.
        Mesh.clearAllMeshes(Gdx.app);
        Texture.clearAllTextures(Gdx.app);
    }

    /**
     * Draws a red 400x400 outline lying flat at height 3, rotated -90 degrees about X, with its
     * corner at (x, 3, y) in world space.
     */
    public void drawShapeForTutorial(float x, float y) {
        // Line width applies to later GL line drawing too and is not reset here.
        Gdx.gl20.glLineWidth(5);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.getTransformMatrix().setToRotation(Vector3.X, - 90).setTranslation(x, 3, y);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.rect(0, 0, 400, 400);
        shapeRenderer.end();
    }
}
