/*
 * Generates and draws a 3D battlefield: Bullet physics, a cell grid, random tree massives, hills
 * and lakes, unit-loading background tasks, decals and the per-frame draw pass. createEuropeMap
 * resets state and queues the tasks. render, called every frame, then moves through phases: build
 * physics, plato, grid and terrain and start the unit tasks; wait until every task finishes; apply
 * textures and decals; run one-time battle setup; then step physics and draw. The phases share the
 * models map of instances per object type and GameController's cell grid, addressed as
 * cells[column][row], with columns bounded below 10 and rows below 18 throughout the generation
 * code.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelCache;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Effects;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.EffectsData;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadBoat;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadBomber;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadCatapult;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadInfantryman;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadPanzer;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadSubmarine;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncDownloadTexture;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.AsyncSetTexture;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CustomGD;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FrustumCullingHelper;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.MyContactListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Boat;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Bomber;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Hill;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Infantryman;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Panzer;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Siege_Weapon;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Submarine;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Tree;

/**
 * Single instance reached through ourInstance. Inherits reBuildVisibleCache, FrustumCullingWorld
 * and meshInstanced from FrustumCullingHelper; changes to models reach the instanced meshes
 * through such a rebuild, as deleteModelsOfWorld and checkedFPS do after editing instances.
 */
public class WorldModelsController extends FrustumCullingHelper implements Disposable {

    /**
     * Set to true by render once every task in asyncTasks reports FINISHED; together with the
     * texture download finishing it opens the texture and decal phase, and with asyncSetTexture
     * finishing it opens the battle setup phase.
     */
    public boolean isTaskCompleted = false;
    /**
     * False until render's one-time battle setup has run; it is set to true at the end of that
     * setup, after which render only takes the per-frame simulation and drawing path.
     */
    public boolean isFakeListener = false;
    /**
     * Raised after Bullet.init in createEuropeMap; render's first branch runs while it is true and
     * clears it at once, so world building happens a single time per createEuropeMap call.
     */
    public boolean isBulletInit = false;

    /**
     * Taken from the invasion's target country in createEuropeMap; it changes how many hills,
     * lakes and tree massives are generated.
     */
    public MapType mapType;

    /**
     * Created lazily in render; its null state is what tells render to build a new set of Bullet
     * objects, which is why clearBullet nulls it.
     */
    private MyContactListener contactListener;
    /**
     * Created on first use by whichever decal render method runs first, with the camera passed to
     * that call; lakes, sword decals and effects all share it.
     */
    private DecalBatch decalBatch;
    /**
     * Cells locked during generation: the ring around each placed hill or lake and the bomber
     * start cells. Entries are only unlocked through unLockedCellForBomber or clearAllBorder.
     */
    private ArrayList<Cell> borders = new ArrayList<>();
    private GameController gameController;
    private Timer.Task timerCheckedFPS;
    /**
     * Decals drawn over tree and hill cells. Iteration during rendering works on a snapshot
     * because the list is a CopyOnWriteArrayList, so adds from another pass do not break a running
     * loop.
     */
    private CopyOnWriteArrayList<Effects> effects;
    /**
     * One decal per Lake instance, added in the same order as models' Lake list; renderLakes reads
     * both with the same index, so the two lists must stay aligned.
     */
    private CopyOnWriteArrayList<Decal> lakes;
    /**
     * Chooses sea cells in the grid, adds the Boat and Submarine tasks and turns on ocean
     * rendering; it must be set through setSea before createEuropeMap and render read it.
     */
    private boolean isSea = false;
    /**
     * Flat list of every cell in each tree massive made so far; generateTreeMassive keeps new
     * massives away from these cells and addTree plants trees on them.
     */
    private CopyOnWriteArrayList<Cell> listMassiveTries = new CopyOnWriteArrayList<>();
    /**
     * One cell list per tree massive, in creation order; addTree picks one effect cell from each
     * list.
     */
    private CopyOnWriteArrayList<ArrayList<Cell>> listMassive;
    /**
     * ModelCache opened with begin in createEuropeMap and closed with end in render's first pass;
     * dispose releases it.
     */
    private ModelCache world;
    private ModelInstance grid;
    /**
     * While false, the per-frame pass calls checkedFPS every frame; it is set true once low
     * quality is chosen or while the startup check is pending.
     */
    private boolean isCheckedFPS;
    private boolean isDone = false;
    private boolean loadingCompleted = false;
    private AsyncSetTexture asyncSetTexture;
    private AsyncDownloadTexture asyncDownloadTexture;
    private CameraGroupStrategy cameraGroupStrategy;
    /**
     * Holds the Bullet dynamics world (a btDiscreteDynamicsWorld built in render), returned by
     * getCollisionWorld and stepped each frame.
     */
    private btDynamicsWorld collisionConfiguration;
    private btBroadphaseInterface broadphase;
    private btCollisionConfiguration btCollisionConfiguration;
    private btDispatcher dispatcher;
    private btConstraintSolver btConstraintSolver;
    /**
     * Unit-loading tasks whose order is fixed by createEuropeMap: Bomber, Catapult, then Boat and
     * Submarine only on sea maps, then Panzer and Infantryman. render executes them by index, so
     * the order and the isSea flag must agree.
     */
    private ArrayList<AsyncTask<Integer, Void, Void>> asyncTasks;
    /**
     * Player unit counts per type; a missing key is treated as zero when tasks start and as no
     * bombers when locking bomber cells.
     */
    private EnumMap<TypeObjects, Integer> countDetachments;
    private EnumMap<TypeObjects, Integer> countDetachmentsBot;
    /**
     * The GameController instance, told through completed() once the Bullet world exists.
     */
    private BulletInitComplete bulletInitComplete;
    /**
     * Instances per object type; the source for instanced meshes, repository saves and frustum
     * culling. render may replace the whole map with the saved world.
     */
    private EnumMap<TypeObjects, ArrayList<InstancedInfo>> models = new EnumMap<>(TypeObjects.class);
    private static WorldModelsController worldModels;
    /**
     * Start cells for boats per side, filled once in render when the map is empty; they match the
     * cells getFreeCellForBoat returns.
     */
    private EnumMap<Side, CopyOnWriteArrayList<Cell>> boatCells;

    /**
     * Lazily creates the single instance; dispose sets the static back to null, so the next call
     * builds a new controller with fresh fields.
     */
    public static WorldModelsController ourInstance() {
        if (worldModels == null) {
            worldModels = new WorldModelsController();
        }
        return worldModels;
    }

    /**
     * Frees every border cell by setting its detachment index to -1 and its ground to Nothing. It
     * undoes the index -2 and Locked marks set by lockedCellsForBomber, and the Locked marks
     * drawBorder put on obstacle rings.
     */
    public void unLockedCellForBomber() {
        for (Cell cell : borders) {
            cell.setIndexDetachment(-1);
            cell.setGround(TypeObjects.Nothing);
        }
    }

    /**
     * Builds an instance for a caller to keep; it is not stored in models or saved. The
     * translation stays at position because scale only multiplies the rotation and scale part of
     * the matrix, halving the model's size.
     */
    public InstancedInfo addModelDoNotRigidBody(TypeObjects type, Vector3 position, Cell startCell, float xAxis, float yAxis, float zAxis) {
        Matrix4 matrix = new Matrix4();
        matrix.idt().setTranslation(position).scale(0.5f, 0.5f, 0.5f);
        return new InstancedInfo(type, matrix, startCell, xAxis, yAxis, zAxis);
    }

    /**
     * Stores a plain translated instance, with no rotation or scale, both in models and in the
     * save repository; the list for a type is created on its first use.
     */
    public void addModelDoNotRigidBody(TypeObjects type, float x, float y, float z, Cell currentCell) {
        Matrix4 matrix = new Matrix4();
        matrix.setTranslation(x, y, z);
        InstancedInfo instancedInfo = new InstancedInfo(type, matrix, currentCell);
        if (!models.containsKey(type)) {
            ArrayList<InstancedInfo> infos = new ArrayList<>();
            infos.add(instancedInfo);
            models.put(type, infos);
            GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
        } else {
            GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
            models.get(type).add(instancedInfo);
        }
    }

    /**
     * Places the model for an obstacle on the cell chosen by generateGameObject. Hills sit at a
     * fixed offset of 200 from the cell's X and Z. Any other type is built as a Lake instance
     * positioned from the neighbouring cell in the chosen direction and stored under the given
     * type. isCanPut only offers directions whose neighbour exists, which keeps the y±1 and x±1
     * lookups inside the grid.
     */
    private void addSingleModel(TypeObjects type, Cell cell, Position position) {
        // Row is used as x and column as y, so the grid lookups below read cells[y][x].
        int x = cell.getRow();
        int y = cell.getColumn();
        if (type == TypeObjects.Hill) {
            addModelDoNotRigidBody(type, cell.getX() + 200, 1, cell.getZ() + 200, cell);
        } else {
            InstancedInfo info;
            final Matrix4 matrix = new Matrix4();
            if (position == Position.RIGHT) {
                // For a lake placed right, the model is anchored 13 past the right neighbour's X
                // and 190 past its Z; the stored direction later sets the decal's rotation in
                // renderLakes.
                matrix.setTranslation(gameController.cellController.getCells()[y][x+1].getX()+13, 1, gameController.cellController.getCells()[y][x+1].getZ()+190);
                info = new InstancedInfo(TypeObjects.Lake, matrix, cell);
                info.setDirection(Position.RIGHT);
            } else if (position == Position.LEFT) {
                matrix.setTranslation(gameController.cellController.getCells()[y][x-1].getX2(), 1, gameController.cellController.getCells()[y][x-1].getZ()+190);
                info = new InstancedInfo(TypeObjects.Lake, matrix, cell);
                info.setDirection(Position.LEFT);
            } else if (position == Position.DOWN){
                matrix.setTranslation(gameController.cellController.getCells()[y+1][x].getX()+200, 1, gameController.cellController.getCells()[y+1][x].getZ()+50);
                info = new InstancedInfo(TypeObjects.Lake, matrix, cell);
                info.setDirection(Position.DOWN);
            } else {
                matrix.setTranslation(gameController.cellController.getCells()[y-1][x].getX()+200, 1, gameController.cellController.getCells()[y-1][x].getZ()+390);
                info = new InstancedInfo(TypeObjects.Lake, matrix, cell);
                info.setDirection(Position.TOP);
            }
            if (!models.containsKey(type)) {
                ArrayList<InstancedInfo> infos = new ArrayList<>();
                infos.add(info);
                models.put(type, infos);
                GameEngineController.getSave3DRepository().insertInstancedInfo(info);
            } else {
                GameEngineController.getSave3DRepository().insertInstancedInfo(info);
                models.get(type).add(info);
            }
        }
    }

    /**
     * Switches to low quality when the frame rate is below 15 and the game is not paused: textures
     * get nearest filtering and every instance is marked rendered and visible. The cache is then
     * rebuilt from all models and unit instancing is refreshed. render skips frustum culling while
     * isLowFPS is set, so from then on every instance is drawn. Otherwise it only clears isLowFPS,
     * and isCheckedFPS stays false so the check repeats next frame.
     */
    private void checkedFPS() {
        if (Gdx.graphics.getFramesPerSecond() < 15 && !gameController.isPause) {
            Map3DConstants.isLowFPS = true;
            isCheckedFPS = true;
            gameController.healthController.setLowQuality();
            TextureFactory.ourInstance().getHill().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getTree().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getPlato().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getBomber().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getInfantryman().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getSiege_weapon().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getPanzer().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getSubmarine().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            TextureFactory.ourInstance().getLake().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // Culling may have hidden instances; making all of them visible before the rebuild
            // keeps them on screen once culling stops.
            for (Map.Entry<TypeObjects, ArrayList<InstancedInfo>> e : models.entrySet()) {
                for(InstancedInfo info : e.getValue()) {
                    info.setRender(true);
                    info.setVisible(true);
                }
            }
            super.reBuildVisibleCache(models);
            gameController.updateInstancingModel(TypeObjects.Submarine);
            gameController.updateInstancingModel(TypeObjects.Siege_Weapon);
            gameController.updateInstancingModel(TypeObjects.Infantryman);
            gameController.updateInstancingModel(TypeObjects.Panzer);
            gameController.updateInstancingModel(TypeObjects.Bomber);
            gameController.updateInstancingModel(TypeObjects.Boat);
        } else {
            Map3DConstants.isLowFPS = false;
        }
    }

    /**
     * Only cells still Locked return to Nothing; cells that got a unit or an obstacle since
     * locking keep their ground.
     */
    private void clearAllBorder(ArrayList<Cell> list) {
        for (Cell cell : list) {
            if (cell.getGround() == TypeObjects.Locked)
                cell.setGround(TypeObjects.Nothing);
        }
    }

    /**
     * Builds a translucent black grid mesh lying 0.3 above the plato's first node, using strips
     * for both line directions. When cells[0][0] is still null it also creates every Cell, so this
     * must run before any code reads the cell array. Cell width x3 is the plato width divided by
     * COUNT_CELLS_WIDTH, and cell depth z3 is the plato's Z divided by COUNT_CELLS_HEIGHT.
     */
    private ModelInstance createGrid() {
        float gridWidth;
        float gridHeight;
        int lengthRectangles = Map3DConstants.COUNT_CELLS_WIDTH;
        int stepGridX = Map3DConstants.COUNT_CELLS_HEIGHT;
        int step = 0;
        ModelBuilder gridModelBuilder = new ModelBuilder();
        gridModelBuilder.begin();
        MeshPartBuilder gridBuilder = gridModelBuilder.part("gridPart1", GL20.GL_TRIANGLES, new VertexAttributes(new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position")),
                new Material(ColorAttribute.createDiffuse(0, 0, 0, 0.6f)));
        float zMath = gameController.platoController.getHeight();

        float x3 = (gameController.platoController.getWidth() / lengthRectangles);
        float z3 = (gameController.platoController.getZ() / stepGridX);

        boolean init = false;
        // A null first cell means the grid has not been filled yet; on later calls only the mesh
        // is rebuilt and existing cells are kept.
        if (gameController.cellController.getCells()[0][0] == null) {
            init = true;
        }
        float zValue = zMath;
        // The outer loop walks columns along Z, the inner loop walks rows along X; both run one
        // step past the count, so the closing lines at the far edges are also drawn.
        for (int x = 0; x <= stepGridX; x++) {
            float startX = gameController.platoController.getWidth() / 2 * -1;
            // The startX terms cancel, leaving x3; scaling by 0.15 gives a line thickness of 15%
            // of a cell width, for example 60 when x3 is 400.
            float stepInlineX = startX + x3 - startX;
            stepInlineX = stepInlineX * 0.15f;
            for (int z = 0; z <= lengthRectangles; z++) {
                if (z < lengthRectangles) {
                    // On the first column zValue equals zMath, so strips extend forward from the
                    // edge; after that they extend back from zValue. The count stepGridX is reused
                    // here as the strip length in world units.
                    if (zValue > zMath) {
                        gridWidth = startX + stepInlineX;
                        gridHeight = zValue - stepGridX;
                        gridBuilder.rect(gridWidth, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridHeight,
                                startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridHeight,
                                startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                gridWidth, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                0, -1, 0);
                    } else {
                        gridWidth = startX  + stepInlineX;
                        gridHeight = zValue + stepGridX;
                        gridBuilder.rect(gridWidth, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridHeight,
                                gridWidth, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridHeight,
                                0, -1, 0);
                    }
                }
                // z > 0 adds a strip on the other side of each row boundary, so interior
                // boundaries get strips on both sides.
                if (z > 0) {
                    if (zValue > zMath) {
                        gridWidth = zValue - stepGridX;
                        gridHeight = startX - stepInlineX;
                        gridBuilder.rect(startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridWidth,
                                gridHeight, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, gridWidth,
                                gridHeight, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                startX, gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f, zValue,
                                0, -1, 0);
                    } else {
                        gridWidth = gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f;
                        gridHeight = startX - stepInlineX;
                        float plato = gameController.platoController.getModelInstance().nodes.first().translation.y + 0.3f;
                        float rRow = zValue + stepGridX;
                        gridBuilder.rect(startX, gridWidth, zValue,
                                gridHeight, plato, zValue,
                                gridHeight, plato, rRow,
                                startX, gridWidth, rRow,
                                0, -1, 0);
                    }
                }
                // Cells exist only for x below stepGridX and z below lengthRectangles; the last
                // loop step only closes the grid lines.
                if (init) {
                    if (x < stepGridX && z < lengthRectangles) {
                        if (isSea) {
                            // Sea layout: columns 0 to 2 from row 14 on, and columns 7 to 9 in
                            // rows 0 to 3. These are the corners where boats start and where
                            // lockedBorderSea draws its rings.
                            if ((z > 13 && (x == 0 || x == 1 || x == 2) || (z > -1 && z < 4 && (x == 7 || x == 8 || x == 9)))) {
                                final Cell cell = new Cell(startX, 0, zValue, startX + x3, 0, zValue + z3, TypeObjects.Sea);
                                cell.setColumn(x);
                                cell.setRow(z);
                                // Ids start at 1 and rise in creation order, column by column.
                                cell.setId(++step);
                                gameController.cellController.addCell(x, z, cell);
                            } else {
                                final Cell cell = new Cell(startX, 0, zValue, startX + x3, 0, zValue + z3, TypeObjects.Nothing);
                                cell.setColumn(x);
                                cell.setRow(z);
                                cell.setId(++step);
                                gameController.cellController.addCell(x, z, cell);
                            }
                        } else {
                            final Cell cell = new Cell(startX, 0, zValue, startX + x3, 0, zValue + z3, TypeObjects.Nothing);
                            cell.setColumn(x);
                            cell.setRow(z);
                            cell.setId(++step);
                            gameController.cellController.addCell(x, z, cell);
                        }
                    }
                }
                startX = (startX + x3);
            }
            zValue = (zValue + z3);
        }
        // The save repository is initialised whenever cells are first created, and on later
        // rebuilds only if its data is missing.
        if (init) {
            GameEngineController.getSave3DRepository().init();
        } else {
            if (GameEngineController.getSave3DRepository().isDataNull()) {
                GameEngineController.getSave3DRepository().init();
            }
        }
        // Second pass draws strips along the other axis; zRaw works out to z3 times 0.15, the same
        // 15% thickness rule used for the first pass.
        float xValue = gameController.platoController.getWidth() / 2 * -1;
        for (int x = 0; x <= lengthRectangles; x++){
            float zRaw = (zMath + z3) - zMath;
            zRaw = zRaw * 0.15f;
            zValue = zMath;
            for (int z = 0; z <= stepGridX; z++) {
                if (z > 0) {
                    gridWidth = gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f;
                    gridHeight = zValue - zRaw;
                    float plato = gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f;
                    float rRow = xValue + stepGridX;
                    gridBuilder.rect(xValue, gridWidth, gridHeight,
                            xValue, plato, zValue,
                            rRow, gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f, zValue,
                            rRow, gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f, gridHeight,
                            0, -1, 0);
                }
                if (z < stepGridX) {
                    gridWidth = gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f;
                    gridHeight = gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f;
                    float plato = zValue + zRaw - stepGridX;
                    float rRow = xValue + stepGridX;
                    gridBuilder.rect(xValue, gridWidth, zValue,
                            xValue, gridHeight, plato,
                            rRow, gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f, plato,
                            rRow, gameController.platoController.getModelInstance().model.nodes.get(0).translation.y + 0.3f, zValue,
                            0, -1, 0);
                }
                zValue = (zValue + z3);
            }
            xValue = (xValue + x3);
        }

        ModelInstance grid = new ModelInstance(gridModelBuilder.end());
        // Depth testing plus alpha blending lets the 0.6 alpha colour show the plato through the
        // lines.
        grid.materials.first().set(new DepthTestAttribute(true));
        grid.materials.first().set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        return grid;
    }

    /**
     * Locks the eight cells around each given cell that are Nothing and records them in borders,
     * so later obstacles cannot be placed touching it. The z loop runs only once, with z = 1, so
     * the ring is one cell wide. Row bounds stop below 18 and column bounds below 10.
     */
    private void drawBorder(ArrayList<Cell> currentCell) {
        for(int i = 0; i < currentCell.size(); i++) {
            for(int z = 1; z < 2; z++) {
                if (currentCell.get(i).getRow() - z >= 0) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()-z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()-z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()-z]);
                    }
                }
                if (currentCell.get(i).getRow() + z < 18) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()+z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()+z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()][currentCell.get(i).getRow()+z]);
                    }
                }
                if (currentCell.get(i).getColumn() - z >= 0) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()]);
                    }
                }
                if (currentCell.get(i).getColumn() + z < 10) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()]);
                    }
                }
                if (currentCell.get(i).getColumn() - z >= 0 && currentCell.get(i).getRow() - z >= 0) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()-z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()-z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()-z]);
                    }
                }
                if (currentCell.get(i).getColumn() + z < 10 && currentCell.get(i).getRow() + z < 18) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()+z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()+z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()+z]);
                    }
                }
                if (currentCell.get(i).getColumn() + z < 10 && currentCell.get(i).getRow() - z >= 0) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()-z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()-z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()+z][currentCell.get(i).getRow()-z]);
                    }
                }
                if (currentCell.get(i).getColumn() - z >= 0 && currentCell.get(i).getRow() + z < 18) {
                    if (gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()+z].getGround() == TypeObjects.Nothing) {
                        gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()+z].setGround(TypeObjects.Locked);
                        borders.add(gameController.cellController.getCells()[currentCell.get(i).getColumn()-z][currentCell.get(i).getRow()+z]);
                    }
                }
            }
        }
    }

    /**
     * Tries count times to place an object of type: each try takes a random free cell and asks
     * isCanPut for a direction, and a try that gets Position.NOT is skipped, so fewer objects than
     * count may result. Hills cover one cell and other types two. The covered cells get the type
     * as ground, the end cells are passed to drawBorder to lock a ring, and addSingleModel adds
     * the model.
     */
    private void generateGameObject(int count, TypeObjects type) {
        int x, z;
        ArrayList<Cell> currentCell = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cell cell = getRandFreeCell();
            int width = 2;
            if (type == TypeObjects.Hill) {
                width = 1;
            }
            Position position = isCanPut(cell, width, 1, type);
            // Example: a lake at row 5, column 3 with RIGHT covers cells[3][5] and cells[3][6];
            // both are ends, so both get a ring.
            if (position != Position.NOT) {
                x = cell.getRow();
                z = cell.getColumn();
                if (position == Position.RIGHT) {
                    currentCell.clear();
                    if (width > 1) {
                        for (int c = x; c < x + width; c++) {
                            // Only the first and last covered cells are kept for drawBorder; for a
                            // width of 2 that is every covered cell.
                            if (c == x + width - 1 || c == x){
                                currentCell.add(gameController.cellController.getCells()[z][c]);
                            }
                            gameController.cellController.getCells()[z][c].setGround(type);
                        }
                    } else {
                        currentCell.add(gameController.cellController.getCells()[z][x]);
                        gameController.cellController.getCells()[z][x].setGround(type);
                    }
                    addSingleModel(type, cell, position);
                } else if (position == Position.LEFT) {
                    currentCell.clear();
                    if (width > 1) {
                        for (int c = x; c > x - width; c--) {
                            if (c == x - width + 1 | c == x){
                                currentCell.add(gameController.cellController.getCells()[z][c]);
                            }
                            gameController.cellController.getCells()[z][c].setGround(type);
                        }
                    } else {
                        currentCell.add(gameController.cellController.getCells()[z][x]);
                        gameController.cellController.getCells()[z][x].setGround(type);
                    }
                    addSingleModel(type, cell, position);
                } else if (position == Position.DOWN) {
                    currentCell.clear();
                    if (width > 1) {
                        for (int c = x; c < x + width; c++) {
                            if (c == x || c == x + width - 1){
                                currentCell.add(gameController.cellController.getCells()[z][c]);
                            }
                            gameController.cellController.getCells()[z][c].setGround(type);
                        }
                    } else {
                        currentCell.add(gameController.cellController.getCells()[z][x]);
                        gameController.cellController.getCells()[z][x].setGround(type);
                    }
                    addSingleModel(type, cell, position);
                } else if (position == Position.TOP) {
                    currentCell.clear();
                    if (width > 1) {
                        for (int c = x; c > x - width; c--) {
                            if (c == x || c == x - width + 1){
                                currentCell.add(gameController.cellController.getCells()[z][c]);
                            }
                            gameController.cellController.getCells()[z][c].setGround(type);
                        }
                    } else {
                        currentCell.add(gameController.cellController.getCells()[z][x]);
                        gameController.cellController.getCells()[z][x].setGround(type);
                    }
                    addSingleModel(type, cell, position);
                }
                // drawBorder only locks cells that are Nothing, so the object's own cells, already
                // set to type, are left alone.
                drawBorder(currentCell);
            }
        }
        // generateGameObject has no further use for the list after the loop.
        currentCell.clear();
    }

    /**
     * Generates hills and then lakes for the map type, keeping them off the sea rings by locking
     * those rings first and unlocking them at the end. Counts drawn with MathUtils.random are
     * inclusive: desert maps get 2 to 4 hills, other maps 1 to 3.
     */
    private void generateObstacles() {
        int countHill;
        int countLake = 1;

        // Drawn from 0 to 100 inclusive, so the desert lake check below passes for 66 of 101
        // values.
        int country = MathUtils.random(0, 100);

        lockedBorderSea();

        if (mapType.equals(MapType.DESERT)) {
            countHill = MathUtils.random(2, 4);
        } else {
            countHill = MathUtils.random(1, 3);
        }
        generateGameObject(countHill, TypeObjects.Hill);
        // Locking again after hills is harmless, because only cells still set to Nothing are
        // changed.
        lockedBorderSea();

        // Lake count defaults to 1; winter gives 1 to 2, Europe 1 to 3, and desert either 1 or
        // none.
        if (mapType.equals(MapType.WINTER)) {
            countLake = MathUtils.random(1, 2);
        }

        if (mapType.equals(MapType.DESERT)) {
            if (country <= 65) {
                countLake = 1;
            } else {
                countLake = 0;
            }
        }

        if (mapType.equals(MapType.EUROPE)) {
            countLake = MathUtils.random(1, 3);
        }
        generateGameObject(countLake, TypeObjects.Lake);

        // Unlocking also frees any sea-ring cell that drawBorder had locked, but borders still
        // lists it.
        unLockedBorderSea();
    }

    /**
     * Collects the free neighbours of cell, meaning those whose ground is Nothing, among its four
     * edge neighbours and several diagonal ones. generateTreeMassive uses this list to grow a
     * massive; the Tree checks cannot change the result, since only Nothing cells are added.
     */
    private ArrayList<Cell> getFreeCell(Cell cell) {
        final int x = cell.getRow();
        final int z = cell.getColumn();
        int checkX = x + 1;
        int checkZ = z;
        ArrayList<Cell> checkedCell = new ArrayList<>();
        if (checkX <= 17 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x - 1;
        checkZ = z;
        if (checkX >= 0 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x;
        checkZ = z + 1;
        if (checkZ <= 9 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x;
        checkZ = z - 1;
        if (checkZ >= 0 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x + 1;
        checkZ = z - 1;
        if (checkZ >= 0 && checkX <= 17 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x + 1;
        checkZ = z + 1;
        if (checkX <= 17 && checkZ <= 9 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x + 1;
        checkZ = z - 1;
        if (checkZ >= 0 && checkX < 18 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        checkX = x - 1;
        checkZ = z - 1;
        if (checkX >= 0 && checkZ >=0 && gameController.cellController.getCells()[checkZ][checkX].getGround() != TypeObjects.Tree) {
            if (gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Nothing) {
                checkedCell.add(gameController.cellController.getCells()[checkZ][checkX]);
            }
        }
        return checkedCell;
    }

    /**
     * Picks random cells until one has ground Nothing, so it returns only when at least one such
     * cell exists. The first index is drawn from 0 to 9 and the second from 0 to 17.
     */
    private Cell getRandFreeCell() {
        boolean isCheckCell;
        int startX, startZ;
        do {
            isCheckCell = false;
            startX = MathUtils.random(0, 9);
            startZ  = MathUtils.random(0, 17);
            if (gameController.cellController.getCells()[startX][startZ].getGround() == TypeObjects.Nothing) {
                isCheckCell = true;
            }
        } while (!isCheckCell);
        return gameController.cellController.getCells()[startX][startZ];
    }

    /**
     * Counts how many of the four edge neighbours of row x, column z are Tree, giving 0 to 4;
     * out-of-grid neighbours are skipped.
     */
    private int getSideCountTree(int x, int z) {
        int count = 0;
        int checkZ = z + 1;
        int checkX = x;
        if (checkZ <= 9 && gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Tree) {
            count++;
        }
        checkZ = z - 1;
        checkX = x;
        if (checkZ >= 0 && gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Tree) {
            count++;
        }
        checkZ = z;
        checkX = x - 1;
        if (checkX >= 0 && gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Tree) {
            count++;
        }
        checkZ = z;
        checkX = x + 1;
        if (checkX <= 17 && gameController.cellController.getCells()[checkZ][checkX].getGround() == TypeObjects.Tree) {
            count++;
        }
        return count;
    }

    /**
     * Stops rendering the first effect still shown on the cell's row and column; one call hides at
     * most one effect.
     */
    private void hideDecal(Cell cell) {
        for (Effects effects : effects) {
            if (effects.isRender()) {
                if (effects.getCell().getRow() == cell.getRow() && effects.getCell().getColumn() == cell.getColumn()) {
                    effects.setRender(false);
                    break;
                }
            }
        }
    }

    /**
     * Returns a random direction whose immediate neighbour lies in the grid and has ground
     * Nothing, or Position.NOT if none does. Lakes only get LEFT or RIGHT. For a width of 2 the
     * second covered cell is that neighbour, so checking one neighbour covers the whole object.
     */
    private Position isCanPut(Cell cell, int width, int height, TypeObjects type) {
        ArrayList<Position> list = new ArrayList<>();
        int x = cell.getRow();
        int z = cell.getColumn();
        int radius = width;
        list.addAll(Arrays.asList(Position.RIGHT, Position.LEFT, Position.DOWN, Position.TOP));
        if (type == TypeObjects.Lake) {
            list.remove(Position.TOP);
            list.remove(Position.DOWN);
        }
        if (x + 1 < 18) {
            if (x <= x + radius) {
                if (gameController.cellController.getCells()[z][x + 1].getGround() != TypeObjects.Nothing) {
                    list.remove(Position.RIGHT);
                }
            }
        } else {
            list.remove(Position.RIGHT);
        }
        if (x - 1 >= 0) {
            if (x >= x - radius) {
                if (gameController.cellController.getCells()[z][x - 1].getGround() != TypeObjects.Nothing) {
                    list.remove(Position.LEFT);
                }
            }
        } else {
            list.remove(Position.LEFT);
        }
        if (z + 1 < 10) {
            if (z <= z + height) {
                if (gameController.cellController.getCells()[z + 1][x].getGround() != TypeObjects.Nothing) {
                    list.remove(Position.DOWN);
                }
            }
        } else {
            list.remove(Position.DOWN);
        }
        if (z - 1 >= 0) {
            if (z >= z - height) {
                if (gameController.cellController.getCells()[z - 1][x].getGround() != TypeObjects.Nothing) {
                    list.remove(Position.TOP);
                }
            }
        } else {
            list.remove(Position.TOP);
        }
        // Example: at row 17 RIGHT is dropped at once because row 18 is off the grid; if LEFT is
        // also blocked, a lake gets Position.NOT.
        if (list.size() > 0) {
            return list.get(MathUtils.random(0, list.size() - 1));
        } else {
            return Position.NOT;
        }
    }

    /**
     * Checks the candidate for a massive's last cell. It counts the candidate and each existing
     * cell that touch exactly one Tree by an edge, and it does not count an existing cell that is
     * edge-adjacent to the candidate. The candidate is refused once that count passes count, which
     * generateTreeMassive sets to half the massive size rounded up.
     */
    private boolean isCheckedSideCells(Cell cell, ArrayList<Cell> currentCells, int count) {
        boolean isCanCreate = true;
        int x = cell.getRow();
        int z = cell.getColumn();
        int countCurrent = 0;
        if (getSideCountTree(x, z) == 1) {
            countCurrent++;
        }
        for (Cell c : currentCells) {
            int cX = c.getRow();
            int cZ = c.getColumn();
            if (getSideCountTree(cX, cZ) == 1) {
                countCurrent++;
                if (Math.abs(x - cX) + Math.abs(z - cZ) == 1) {
                    countCurrent--;
                }
                if (countCurrent > count) {
                    isCanCreate = false;
                }
            }
        }
        return isCanCreate;
    }

    /**
     * Locks the free cells on two rings around the sea corners: column 6 in rows 0 to 4 plus row 4
     * in columns 6 to 9, and row 13 in columns 0 to 4 plus column 3 in rows 13 to 17. The lock
     * applies whether or not the map has sea.
     */
    private void lockedBorderSea() {
        final int seaX;
        final int seaZ;
        seaX = 6;
        seaZ = 5;
        for (int i = 0; i < seaZ; i++) {
            if (gameController.cellController.getCells()[seaX][i].getGround() == TypeObjects.Nothing) {
                gameController.cellController.getCells()[seaX][i].setGround(TypeObjects.Locked);
            }
        }
        for (int i = seaX; i < 10; i++) {
            if (gameController.cellController.getCells()[i][4].getGround() == TypeObjects.Nothing) {
                gameController.cellController.getCells()[i][4].setGround(TypeObjects.Locked);
            }
        }
        final int botSeaX;
        final int botSeaZ;
        botSeaX = 13;
        botSeaZ = 5;
        for (int i = 0; i < botSeaZ; i++) {
            if (gameController.cellController.getCells()[i][botSeaX].getGround() == TypeObjects.Nothing) {
                gameController.cellController.getCells()[i][botSeaX].setGround(TypeObjects.Locked);
            }
        }
        for (int i = botSeaX; i < 18; i++) {
            if (gameController.cellController.getCells()[3][i].getGround() == TypeObjects.Nothing) {
                gameController.cellController.getCells()[3][i].setGround(TypeObjects.Locked);
            }
        }
    }

    /**
     * When a side has bombers, adds its three start cells to borders: columns 0 to 2 of row 0 for
     * the player and columns 7 to 9 of row 17 for the bot. Every cell in borders then gets index
     * -2 and Locked, so terrain generation leaves them alone. countDetachments and
     * countDetachmentsBot must have been set by createEuropeMap first.
     */
    private void lockedCellsForBomber() {
        if (borders == null) {
            borders = new ArrayList<>();
        }
        if (countDetachments.get(TypeObjects.Bomber) != null) {
            if (countDetachments.get(TypeObjects.Bomber) > 0) {
                borders.add(gameController.cellController.getCells()[0][0]);
                borders.add(gameController.cellController.getCells()[1][0]);
                borders.add(gameController.cellController.getCells()[2][0]);
            }
        }
        if (countDetachmentsBot.get(TypeObjects.Bomber) != null) {
            if (countDetachmentsBot.get(TypeObjects.Bomber) > 0) {
                borders.add(gameController.cellController.getCells()[7][17]);
                borders.add(gameController.cellController.getCells()[8][17]);
                borders.add(gameController.cellController.getCells()[9][17]);
            }
        }
        for (Cell cell : borders) {
            cell.setIndexDetachment(-2);
            cell.setGround(TypeObjects.Locked);
        }
    }

    /**
     * Mirror of lockedBorderSea: the same cells go back to Nothing, but only those still Locked.
     */
    private void unLockedBorderSea() {
        final int seaX;
        final int seaZ;
        seaX = 6;
        seaZ = 5;
        for (int i = 0; i < seaZ; i++) {
            if (gameController.cellController.getCells()[seaX][i].getGround() == TypeObjects.Locked) {
                gameController.cellController.getCells()[seaX][i].setGround(TypeObjects.Nothing);
            }
        }
        for (int i = seaX; i < 10; i++) {
            if (gameController.cellController.getCells()[i][4].getGround() == TypeObjects.Locked) {
                gameController.cellController.getCells()[i][4].setGround(TypeObjects.Nothing);
            }
        }
        final int botSeaX;
        final int botSeaZ;
        botSeaX = 13;
        botSeaZ = 5;
        for (int i = 0; i < botSeaZ; i++) {
            if (gameController.cellController.getCells()[i][botSeaX].getGround() == TypeObjects.Locked) {
                gameController.cellController.getCells()[i][botSeaX].setGround(TypeObjects.Nothing);
            }
        }
        for (int i = botSeaX; i < 18; i++) {
            if (gameController.cellController.getCells()[3][i].getGround() == TypeObjects.Locked) {
                gameController.cellController.getCells()[3][i].setGround(TypeObjects.Nothing);
            }
        }
    }

    /**
     * Plants tree instances on every cell of the massives and records one effect cell per massive.
     * Cells that returned to Nothing, for example from a reset massive, are dropped from the flat
     * list first. Each cell then gets a 3 by 3 pattern at offsets 66 + 133·k in X and 66 + 133·j
     * in Z, that is 66, 199 and 332. Sides facing a non-tree neighbour are planted only by chance,
     * which thins the edges of a massive.
     */
    public void addTree(CopyOnWriteArrayList<Cell> listMassiveResources, CopyOnWriteArrayList<ArrayList<Cell>> listMassiveTree) {
        for (int i = 0; i < listMassiveResources.size(); i++) {
            if (listMassiveResources.get(i).getGround() == TypeObjects.Nothing) {
                listMassiveResources.remove(i);
                // Removing shifts later entries down, so the index steps back to check the one
                // that moved into place.
                i--;
            }
        }
        int z;
        int x;
        // count is the number of X positions on the current Z line; it is lowered for the line and
        // restored after it.
        int count = 3;
        for (int i = 0; i < listMassiveResources.size(); i++) {
            for (int j = 0; j < 3; j++) {
                // set when the next row cell is free and the count was lowered for this line
                boolean isBack = false;
                // When the next row is not Tree, the far X position (k = 2) is left out of the
                // main loop and planted afterwards with a 1 in 4 chance.
                if (listMassiveResources.get(i).getRow() + 1 < 18) {
                    if (gameController.cellController.getCells()[listMassiveResources.get(i).getColumn()][listMassiveResources.get(i).getRow()+1].getGround() != TypeObjects.Tree) {
                        count--;
                        isBack = true;
                    }
                }
                boolean isLeft = true;
                for (int k = 0; k < count; k++) {
                    // When the previous row is not Tree, position k = 0 gets a tree with a 1 in 4
                    // chance; k then jumps to 1 and the same pass also fills position 1 below.
                    if (listMassiveResources.get(i).getRow() - 1 >= 0
                            && gameController.cellController.getCells()[listMassiveResources.get(i).getColumn()][listMassiveResources.get(i).getRow() - 1].getGround() != TypeObjects.Tree
                            && isLeft) {
                        if (MathUtils.random(0, 3) == 1) {
                            addModelDoNotRigidBody(TypeObjects.Tree, listMassiveResources.get(i).getX()+66, 1, listMassiveResources.get(i).getZ()+66+(j*133), listMassiveResources.get(i));
                        }
                        k = 1;
                        isLeft = false;
                    }
                    // The first Z line (j = 0) facing a non-tree column gets trees with a 1 in 3
                    // chance, and so does the last line (j = 2) facing the other way; other
                    // positions always get a tree.
                    if (j == 0 && listMassiveResources.get(i).getColumn() - 1 >= 0
                            && gameController.cellController.getCells()[listMassiveResources.get(i).getColumn()-1][listMassiveResources.get(i).getRow()].getGround() != TypeObjects.Tree) {
                        if (MathUtils.random(1, 3) == 1) {
                            addModelDoNotRigidBody(TypeObjects.Tree, listMassiveResources.get(i).getX()+66+k*133, 1, listMassiveResources.get(i).getZ()+66+(j*133), listMassiveResources.get(i));
                        }
                    } else if (j == 2 && listMassiveResources.get(i).getColumn() + 1 < 10
                            && gameController.cellController.getCells()[listMassiveResources.get(i).getColumn()+1][listMassiveResources.get(i).getRow()].getGround() != TypeObjects.Tree) {
                        if (MathUtils.random(1, 3) == 1) {
                            addModelDoNotRigidBody(TypeObjects.Tree, listMassiveResources.get(i).getX()+66+k*133, 1, listMassiveResources.get(i).getZ()+66+(j*133), listMassiveResources.get(i));
                        }
                    } else {
                        addModelDoNotRigidBody(TypeObjects.Tree, listMassiveResources.get(i).getX()+66+k*133, 1, listMassiveResources.get(i).getZ()+66+(j*133), listMassiveResources.get(i));
                    }
                }
                // Example for a tree cell with no tree neighbours: k = 0 is planted 1 in 4 and k =
                // 1 is planted 1 in 3 on the outer lines; after count goes back to 3, position 2
                // is planted 1 in 4.
                if (isBack) {
                    count++;
                    if (MathUtils.random(0, 3) == 1) {
                        addModelDoNotRigidBody(TypeObjects.Tree, listMassiveResources.get(i).getX()+66+(count-1)*133, 1, listMassiveResources.get(i).getZ()+66+(j*133), listMassiveResources.get(i));
                    }
                }
            }

            // Both loops run exactly once and mark the cell itself as Tree.
            for (z = listMassiveResources.get(i).getColumn(); z < (listMassiveResources.get(i).getColumn() + 1); z++) {
                for (x = listMassiveResources.get(i).getRow(); x < (listMassiveResources.get(i).getRow() + 1); x++) {
                    gameController.cellController.getCells()[z][x].setGround(TypeObjects.Tree);
                }
            }
        }
        for (int i = 0; i < listMassiveTree.size(); i++) {

            // Each massive gets one random cell flagged as its tree effect; EffectsData records
            // the whole massive and whether the effect starts visible, meaning the effect cell has
            // no detachment (index -1).
            Cell massiv = listMassiveTree.get(i).get(MathUtils.random(0, listMassiveTree.get(i).size()-1));

            Effects effects = new Effects();

            effects.setRender(true);

            massiv.setTreeEffect(true);

            effects.setCell(gameController.cellController.getCells()[massiv.getColumn()][massiv.getRow()]);
            effects.setTypeObjects(TypeObjects.Tree);

            EffectsData data = new EffectsData();

            data.setMassiveTree(listMassiveTree.get(i));

            data.setVisibleEffect(gameController.cellController.getCells()[massiv.getColumn()][massiv.getRow()].getIndexDetachment() == -1);

            // These records are what render uses to rebuild tree decals and ground when a saved
            // world is loaded.
            GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.add(data);
        }
    }

    /**
     * Builds the transform for a unit model on its start cell. Siege weapons only use yaw and sit
     * at a fixed offset from the cell's far corner (X2 - 180, height 60, Z2 - 200), ignoring pos.
     * All other types use yaw xAxis with a pitch of minus its absolute value, and a per-type
     * offset from pos; for example a bomber at pos (0, 0, 0) lands at (-100, 90, 170).
     */
    public InstancedInfo addUnits(TypeObjects type, Vector3 pos, Cell startCell, float xAxis, Vector3 cellPos, int indexModel) {
        Matrix4 matrix = new Matrix4();
        if (type == Siege_Weapon) {
            matrix.setFromEulerAngles(xAxis, 0, 0).setTranslation(startCell.getX2() - 180 , 60, startCell.getZ2() - 200);
        } else if (type == Panzer) {
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x + 70f, pos.y + 70, pos.z + 150);
        } else if (type == Boat) {
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x - 80, pos.y + 50, pos.z + 150);
        } else if (type == Infantryman) {
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x, pos.y + 0, pos.z);
        } else if (type == Bomber) {
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x - 100, pos.y + 90, pos.z + 170);
        } else if (type == Submarine){
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x - 55, pos.y, pos.z + 70);
        } else {
            matrix.setFromEulerAngles(xAxis, xAxis > 0 ? -xAxis : xAxis, 0).setTranslation(pos.x, pos.y + 120, pos.z);
        }
        return new InstancedInfo(type, matrix, startCell, indexModel);
    }

    /**
     * cancel(false) asks each task to stop without interrupting work already running; tasks that
     * have finished are unaffected.
     */
    public void cancelAllAsync() {
        if (asyncTasks != null) {
            for (int i = 0; i < asyncTasks.size(); i++) {
                asyncTasks.get(i).cancel(false);
            }
        }
        if (asyncDownloadTexture != null) {
            asyncDownloadTexture.cancel(false);
        }
        if (asyncSetTexture != null) {
            asyncSetTexture.cancel(false);
        }
    }

    /**
     * Clearing the field means the timer task can no longer be reached through this controller
     * after cancelling.
     */
    public void cancelTimerForCheckedFPS() {
        if (timerCheckedFPS != null) {
            timerCheckedFPS.cancel();
        }
        timerCheckedFPS = null;
    }

    /**
     * Recomputes which effects are shown. All tree effects are first marked for rendering again.
     * Then, for each massive whose effect is visible, every cell decal of that massive is hidden
     * when any of its cells holds a detachment that is not a bot unit. Hill effects are reset the
     * same way and hidden where any detachment stands on the hill cell.
     */
    public void checkForHideEffect(Cell cell) {
        showAllEffects(Tree, false);

        for (EffectsData data : GameEngineController.getSave3DGameController().cellsForTreeEffectPosition) {
            if (data.isVisibleEffect()) {
                for (Cell massiv : data.getMassiveTree()) {
                    if (massiv.getIndexDetachment() != -1 && !CloseGridController.ourInstance().isBotUnit(massiv)) {
                        for (Cell tree : data.getMassiveTree()) {
                            hideDecal(tree);
                        }
                    }
                }
            }
        }

        showAllEffects(Hill, false);

        // Maps without hills have no Hill key, so the lookup is guarded.
        if (models.get(Hill) != null) {
            for (InstancedInfo info : models.get(Hill)) {
                if (info.getCurrentCell().getIndexDetachment() != -1) {
                    hideDecal(info.getCurrentCell());
                }
            }
        }
    }

    /**
     * Releases the Bullet objects that exist. Only contactListener is nulled, and that is what
     * render checks, so the next first pass builds a complete new set.
     */
    public void clearBullet() {
        if (collisionConfiguration != null)
            collisionConfiguration.dispose();
        if (btConstraintSolver != null)
            btConstraintSolver.dispose();
        if (broadphase != null)
            broadphase.dispose();
        if (dispatcher != null)
            dispatcher.dispose();
        if (btCollisionConfiguration != null)
            btCollisionConfiguration.dispose();
        if (contactListener != null)
            contactListener.dispose();
        contactListener = null;
    }

    public void clearEffects() {
        if (effects != null) {
            effects.clear();
        }
    }

    /**
     * Starts a fresh world: new empty containers for models, decals and massives, and the
     * repository tables are wiped. The cell grid itself is not touched.
     */
    public void clearWorld() {
        models = new EnumMap<>(TypeObjects.class);
        lakes = new CopyOnWriteArrayList<>();
        listMassiveTries = new CopyOnWriteArrayList<>();
        listMassive = new CopyOnWriteArrayList<>();
        effects = new CopyOnWriteArrayList<>();
        GameEngineController.getSave3DRepository().clearAllTable();
    }

    /**
     * Prepares a new battle for the given invasion and must run before render. It resets flags and
     * the ModelCache, and calls Bullet.init so render's first pass can build the physics world. It
     * starts the texture download at once and creates the unit tasks without starting them; render
     * later executes them with the unit counts. The timer task created here is scheduled by render
     * five seconds after setup.
     */
    public void createEuropeMap(EnumMap<TypeObjects, Integer> countDetachments, EnumMap<TypeObjects, Integer> countDetachmentsBot, int invasionId) {
        if (asyncTasks != null) {
            asyncTasks.clear();
            isBulletInit = true;
        }
        isFakeListener = false;
        // GameController is both the controller used everywhere and the callback told when Bullet
        // is ready.
        this.bulletInitComplete = (gameController = GameController.ourInstance());
        world = new ModelCache();
        boatCells = new EnumMap<>(Side.class);
        world.begin();
        isBulletInit = false;
        isCheckedFPS = true;
        this.isTaskCompleted = false;

        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        this.asyncDownloadTexture = new AsyncDownloadTexture(invasion.getTargetCountryId());
        // The map type follows the target country and drives hill, lake and massive counts during
        // generation.
        this.mapType = Map3DConstants.getMapTypeByCountryId(invasion.getTargetCountryId());

        Bullet.init(false, true);
        isBulletInit = true;

        // When resuming from pause, the texture factory is disposed before the download task
        // starts.
        if (gameController.isPause) {
            TextureFactory.ourInstance().dispose();
        }

        this.asyncDownloadTexture.executeOnExecutor(  AsyncTask.THREAD_POOL_EXECUTOR);

        if (decalBatch != null) {
            decalBatch = null;
        }
        // The task runs one FPS check, drops its own reference, and on a good frame rate clears
        // isCheckedFPS so the per-frame pass keeps checking.
        timerCheckedFPS = new Timer.Task() {
            @Override
            public void run() {
                checkedFPS();
                timerCheckedFPS = null;
                if (!Map3DConstants.isLowFPS) {
                    isCheckedFPS = false;
                }
            }
        };
        grid = null;
        effects = new CopyOnWriteArrayList<>();
        lakes = new CopyOnWriteArrayList<>();
        asyncSetTexture = new AsyncSetTexture();
        asyncTasks = new ArrayList<>();
        this.countDetachments = countDetachments;
        this.countDetachmentsBot = countDetachmentsBot;
        // The order added here is the index order render uses when starting the tasks with counts.
        asyncTasks.add(new AsyncDownloadBomber(invasionId));
        asyncTasks.add(new AsyncDownloadCatapult(invasionId));
        if (isSea) {
            asyncTasks.add(new AsyncDownloadBoat(invasionId));
            asyncTasks.add(new AsyncDownloadSubmarine(invasionId));
        }
        asyncTasks.add(new AsyncDownloadPanzer(invasionId));
        asyncTasks.add(new AsyncDownloadInfantryman(invasionId));
    }

    /**
     * Clears a tree cell. The cell is removed from every saved tree massive and its ground is set
     * to Nothing. Its tree instances are removed from the Tree list in models.
     */
    public void deleteModelsOfWorld(Cell cell) {
        ArrayList<InstancedInfo> tree = models.get(Tree);
        // The loop iterates over a copy so instances can be removed from the live Tree list; after
        // each removal the index steps back to stay aligned with the copy. models must already
        // hold a Tree list.
        ArrayList<InstancedInfo> exit = new ArrayList<>(tree);

        for (int i = 0; i < exit.size(); i++) {
            if (exit.get(i).getCurrentCell().getRow() == cell.getRow() && exit.get(i).getCurrentCell().getColumn() == cell.getColumn()) {
                tree.remove(exit.get(i));
                exit.remove(i);
                i--;

                // The cell is also removed from every saved massive so its tree effect and
                // restored ground no longer include it.
                for (int j = 0; j < GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.size(); j++) {
                    for (int y = 0; y < GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.get(j).getMassiveTree().size(); y++) {
                        if (
                                GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.get(j).getMassiveTree().get(y).getColumn() == cell.getColumn() &&
                                        GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.get(j).getMassiveTree().get(y).getRow() == cell.getRow()
                                ) {
                            GameEngineController.getSave3DGameController().cellsForTreeEffectPosition.get(j).getMassiveTree().remove(y);
                            y--;
                        }
                    }
                }
            }
        }

        exit.clear();
        // The rebuild makes the removed trees disappear from the instanced meshes.
        super.reBuildVisibleCache(models);

        gameController.cellController.getCells()[cell.getColumn()][cell.getRow()].setGround(TypeObjects.Nothing);
    }

    @Override
    public void dispose() {
        effects = null;
        lakes = null;
        worldModels = null;

        grid.model.dispose();
        grid = null;

        collisionConfiguration.dispose();
        btConstraintSolver.dispose();
        broadphase.dispose();
        dispatcher.dispose();
        btCollisionConfiguration.dispose();
        contactListener.dispose();

        gameController.getInstancingShader().dispose();

        if (decalBatch != null) {
            decalBatch.dispose();
            decalBatch = null;
        }

        world.dispose();
        gameController = null;

        models.clear();

        for (int i = 0; i < asyncTasks.size(); i++) {
            asyncTasks.get(i).cancel(false);
        }
        asyncTasks.clear();
        cameraGroupStrategy.dispose();

        super.dispose();
    }

    /**
     * Grows one connected tree massive of 4 to 8 cells and returns its cells, already set to Tree.
     * When earlier massives exist, candidates touching them by edge or corner are rejected; if no
     * candidate remains after 50 tries, the partial massive is reset and started again. That
     * branch gives up after 400 iterations and returns what it has. The last cell must also pass
     * isCheckedSideCells.
     */
    public ArrayList<Cell> generateTreeMassive() {
        boolean isCanCreate = false;
        int z;
        int x;
        int maxCount = MathUtils.random(4, 8);
        int count = maxCount;
        // c is half the target size rounded up: for 5 cells it is 2, then 3 after the odd check.
        int c = count / 2;
        if (count % 2 == 1) c++;
        ArrayList<Cell> currentCells = new ArrayList<>();
        Cell cell = null;
        int i = 0, j = 0;
        do {
            i++;
            if (listMassiveTries.size() > 0) {
                if (currentCells.size() > 0) {
                    //ищется на свободных клетках вокруг уже созданных клеток
                    ArrayList<Cell> freeCell = getFreeCell(currentCells.get(MathUtils.random(0, currentCells.size() - 1)));
                    int l = 0;
                    // A random cell of the massive may have no free neighbour, so up to 50 other
                    // cells are tried.
                    while (freeCell.size() == 0) {
                        l++;
                        freeCell = getFreeCell(currentCells.get(MathUtils.random(0, currentCells.size() - 1)));
                        if (l == 50) {
                            break;
                        }
                    }
                    for (Cell c1 : listMassiveTries) {
                        for (int k = 0; k < freeCell.size(); k++) {
                            // A candidate is dropped if it is no longer free or touches any cell
                            // of an earlier massive by corner or edge, which keeps massives apart.
                            if (freeCell.get(k).getGround() != TypeObjects.Nothing ||
                                    (Math.abs(c1.getRow() - freeCell.get(k).getRow()) == 1 && Math.abs(c1.getColumn() - freeCell.get(k).getColumn()) == 1) ||
                                    Math.abs(c1.getColumn() - freeCell.get(k).getColumn()) + Math.abs(c1.getRow() - freeCell.get(k).getRow()) == 1) {
                                freeCell.remove(k);
                                k--;
                            }
                        }
                    }
                    if (freeCell.size() > 0) {
                        j = MathUtils.random(0, freeCell.size() - 1);
                    }
                    l = 0;
                    do {
                        l++;
                        if (freeCell.size() > 1) {
                            j = MathUtils.random(0, freeCell.size() - 1);
                        }
                        if (freeCell.size() == 0) {l = 51; break;}
                        isCanCreate = false;
                        for (Cell current : currentCells) {
                            // getFreeCell can return diagonal neighbours, so a candidate is
                            // accepted only when it shares an edge with some cell of the massive,
                            // keeping the massive connected through edges.
                            if ((Math.abs(current.getColumn() - freeCell.get(j).getColumn()) == 1 && Math.abs(current.getRow() - freeCell.get(j).getRow()) == 0)
                                    || (Math.abs(current.getRow() - freeCell.get(j).getRow()) == 1 && Math.abs(current.getColumn() - freeCell.get(j).getColumn()) == 0)) {
                                isCanCreate = true;
                                break;
                            }
                        }
                        cell = freeCell.get(j);
                        if (count == 1 && !isCheckedSideCells(cell, currentCells, c)) {
                            isCanCreate = false;
                        }
                    } while (l <= 50 && !isCanCreate);
                    if (i == 400) break;
                    // l exceeds 50 either after 50 failed tries or when no candidates remained;
                    // the partial massive's ground is reset and growth restarts from a new seed.
                    if (l > 50) {
                        for (Cell element : currentCells) {
                            element.setGround(TypeObjects.Nothing);
                        }
                        currentCells.clear();
                        count = maxCount;
                        continue;
                    }
                    cell.setGround(TypeObjects.Tree);
                    gameController.cellController.getCells()[cell.getColumn()][cell.getRow()].setGround(TypeObjects.Tree);
                    currentCells.add(cell);
                    count--;
                } else {
                    //начинает поиск для каждого нового массива
                    z = MathUtils.random(0, 17); //определяется случайное местоположение в игровом мире
                    x = MathUtils.random(0, 9);

                    if (gameController.cellController.getCells()[x][z].getGround() == TypeObjects.Nothing) {
                        // the new massive must not touch cells of the massives already created
                        isCanCreate = true;
                        for (Cell c1 : listMassiveTries) {
                            if ((Math.abs(c1.getRow() - z) == 1 && Math.abs(c1.getColumn() - x) == 1)
                                    || Math.abs(c1.getColumn() - x) + Math.abs(c1.getRow() - z) == 1) {
                                isCanCreate = false;
                                break;
                            }
                        }
                        if (isCanCreate) {
                            cell = gameController.cellController.getCells()[x][z];
                            cell.setGround(TypeObjects.Tree);
                            gameController.cellController.getCells()[cell.getColumn()][cell.getRow()].setGround(TypeObjects.Tree);
                            currentCells.add(cell);
                            count--;
                        }
                    }
                }
            } else {
                if (currentCells.size() > 0) {
                    //ищется на свободных клетках вокруг уже созданных клеток
                    ArrayList<Cell> freeCell = getFreeCell(currentCells.get(MathUtils.random(0, currentCells.size() - 1)));
                    int l = 0;
                    while (freeCell.size() == 0) {
                        l++;
                        freeCell = getFreeCell(currentCells.get(MathUtils.random(0, currentCells.size() - 1)));
                        if (l == 50) {
                            break;
                        }
                    }
                    // For the first massive there is no separation rule and no restart; after 50
                    // tries the last candidate examined is used.
                    j = MathUtils.random(0, freeCell.size() - 1);
                    l = 0;
                    do {
                        l++;
                        if (freeCell.size() > 1) {
                            j = MathUtils.random(0, freeCell.size() - 1);
                        }
                        isCanCreate = false;
                        for (Cell c1 : currentCells) {
                            if ((Math.abs(c1.getColumn() - freeCell.get(j).getColumn()) == 1 && Math.abs(c1.getRow() - freeCell.get(j).getRow()) == 0)
                                    || (Math.abs(c1.getRow() - freeCell.get(j).getRow()) == 1 && Math.abs(c1.getColumn() - freeCell.get(j).getColumn()) == 0)) {
                                isCanCreate = true;
                                break;
                            }
                        }
                        cell = freeCell.get(j);
                        if (count == 1 && !isCheckedSideCells(cell, currentCells, c)) {
                            isCanCreate = false;
                        }
                    } while (l <= 50 && !isCanCreate);
                    cell.setGround(TypeObjects.Tree);
                    gameController.cellController.getCells()[cell.getColumn()][cell.getRow()].setGround(TypeObjects.Tree);
                    currentCells.add(cell);
                    count--;
                } else {
                    //начинает поиск для каждого нового массива
                    z = MathUtils.random(0, 17); //определяется случайное местоположение в игровом мире
                    x = MathUtils.random(0, 9);

                    if (gameController.cellController.getCells()[x][z].getGround() == TypeObjects.Nothing) {
                        cell = gameController.cellController.getCells()[x][z];
                        cell.setGround(TypeObjects.Tree);
                        gameController.cellController.getCells()[cell.getColumn()][cell.getRow()].setGround(TypeObjects.Tree);
                        currentCells.add(cell);
                        count--;
                    }
                }
            }

            // The loop ends when the target count has been placed, or earlier through the
            // 400-iteration cap.
            if (count == 0) break;
        } while (true);

        return currentCells;
    }

    public btDynamicsWorld getCollisionWorld() {
        return collisionConfiguration;
    }

    /**
     * Picks a random cell for a unit: rows 0 to 5 for the player, 12 to 17 for the bot, any
     * column. The cell must be Nothing, Hill or Tree and free of detachments (index -1). Like
     * getRandFreeCell it returns only once such a cell exists.
     */
    public Cell getFreeCell(Side side) {
        boolean isCheckCell;
        int startX, startZ;
        do {
            isCheckCell = false;
            if (side == Side.PLAYER) {
                startX = MathUtils.random(0, 5);
                startZ  = MathUtils.random(0, 9);
            } else {
                startX = MathUtils.random(12, 17);
                startZ = MathUtils.random(0, 9);
            }

            if ((gameController.cellController.getCells()[startZ][startX].getGround() == TypeObjects.Nothing ||
                    gameController.cellController.getCells()[startZ][startX].getGround() == TypeObjects.Hill ||
                    gameController.cellController.getCells()[startZ][startX].getGround() == TypeObjects.Tree) &&
                    gameController.cellController.getCells()[startZ][startX].getIndexDetachment() == -1) {
                isCheckCell = true;
            }
        } while (!isCheckCell);

        return gameController.cellController.getCells()[startZ][startX];
    }

    /**
     * Boats start on sea cells: the player at column 7, row 2, else column 9; the bot at column 2,
     * row 15, else column 0. The fallback cell is returned without checking it.
     */
    public Cell getFreeCellForBoat(Side side) {
        if (side == Side.PLAYER) {
            if (gameController.cellController.getCells()[7][2].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[7][2];
            } else {
                return gameController.cellController.getCells()[9][2];
            }
        } else {
            if (gameController.cellController.getCells()[2][15].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[2][15];
            } else {
                return gameController.cellController.getCells()[0][15];
            }
        }
    }

    /**
     * Bombers start in their side's corner cells, the same ones lockedCellsForBomber reserves: the
     * player tries columns 0, 1, then 2 of row 0, and the bot tries columns 9, 8, then 7 of row
     * 17. The last choice is returned unchecked.
     */
    public Cell getFreeCellForBomber(Side side) {

        if (side == Side.PLAYER) {
            if (gameController.cellController.getCells()[0][0].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[0][0];
            } else if (gameController.cellController.getCells()[1][0].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[1][0];
            } else {
                return gameController.cellController.getCells()[2][0];
            }
        } else {
            if (gameController.cellController.getCells()[9][17].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[9][17];
            } else if (gameController.cellController.getCells()[8][17].getIndexDetachment() == -1) {
                return gameController.cellController.getCells()[8][17];
            } else {
                return gameController.cellController.getCells()[7][17];
            }
        }
    }

    /**
     * Returns the live map, so callers see render replacing its contents and may change it
     * themselves.
     */
    public Map<TypeObjects, ArrayList<InstancedInfo>> getModels() {
        return models;
    }

    public boolean isDone() {
        return isDone;
    }

    public boolean isLoadingCompleted() {
        return loadingCompleted;
    }

    public boolean isTaskCompleted() {
        return isTaskCompleted;
    }

    /**
     * Called every frame. The first branch builds the world once after createEuropeMap. After
     * that, each frame either waits for tasks, applies textures, runs one-time battle setup, or
     * steps and draws the world, depending on isTaskCompleted, the two texture tasks and
     * isFakeListener. The caller's modelBatch must already be begun; it is ended and restarted
     * several times and is left begun for the caller.
     */
    public void render(ModelBatch modelBatch, Camera camera, Environment light, float delta) {
        // Any exception is logged under "Error3D" and the rest of that frame is skipped; flags
        // changed before the exception keep their new values.
        try {
            if (isBulletInit) {
                // Zero gravity means bodies move only when game code moves them.
                if (contactListener == null) {
                    contactListener = new MyContactListener();
                    contactListener.enable();

                    broadphase = new btDbvtBroadphase();
                    btCollisionConfiguration = new btDefaultCollisionConfiguration();
                    dispatcher = new btCollisionDispatcher(btCollisionConfiguration);
                    btConstraintSolver = new btSequentialImpulseConstraintSolver();
                    collisionConfiguration = new btDiscreteDynamicsWorld(dispatcher, broadphase, btConstraintSolver, btCollisionConfiguration);
                    collisionConfiguration.setGravity(new Vector3(0, 0, 0));

                    bulletInitComplete.completed();
                }
                // Cleared before the heavy work, so a failure later in this branch does not rerun
                // world building.
                isBulletInit = false;
                gameController.platoController = PlatoController.ourInstance();
                gameController.platoController.createPlato();
                // The plato must exist before createGrid, which reads its width, Z, height and
                // first node.
                collisionConfiguration.addRigidBody(gameController.platoController.getModelInstance().getBody());
                UpdatesListener.update(LoadingProgressUpdated.class, 25);

                // The existing close-grid controller is disposed before ourInstance() is fetched
                // again for the game controller.
                if (CloseGridController.ourInstance() != null) {
                    CloseGridController.ourInstance().dispose();
                }

                gameController.closeGridController = CloseGridController.ourInstance();

                grid = createGrid();

                if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
                    GameEngineController.getSave3DRepository().clearAllDetachment();
                }

                CopyOnWriteArrayList<Cell> currentCells = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<Cell> botCells = new CopyOnWriteArrayList<>();
                // Boat start cells are freed unless the game is resuming from pause, when saved
                // detachments may already occupy them.
                if (boatCells.size() == 0) {
                    for (int i = 7; i < 10; i += 2) {
                        if (!gameController.isPause) {
                            gameController.cellController.getCells()[i][2].setIndexDetachment(-1);
                        }
                        currentCells.add(gameController.cellController.getCells()[i][2]);
                    }
                    for (int i = 0; i < 3; i += 2) {
                        if (!gameController.isPause) {
                            gameController.cellController.getCells()[i][15].setIndexDetachment(-1);
                        }
                        botCells.add(gameController.cellController.getCells()[i][15]);
                    }
                    boatCells.put(Side.PLAYER, currentCells);
                    boatCells.put(Side.BOT, botCells);
                }


                // New world order: bomber cells are locked so massives and obstacles avoid them,
                // massives are grown, hills and lakes are placed, then trees are planted on the
                // massives. After saving, the bomber cells are unlocked for the units.
                if (!GameEngineController.getSave3DRepository().isSaved()) {
                    lockedCellsForBomber();

                    int countMassiv;

                    if (mapType.equals(MapType.DESERT)) {
                        countMassiv = MathUtils.random(1, 4);
                    } else {
                        countMassiv = MathUtils.random(2, 4);
                    }

                    listMassive = new CopyOnWriteArrayList<>();

                    for(int i = 0; i < countMassiv; i++) {
                        ArrayList<Cell> list = generateTreeMassive();
                        listMassiveTries.addAll(list);
                        listMassive.add(list);
                    }
                    generateObstacles();
                    addTree(listMassiveTries, listMassive);

                    GameEngineController.getSave3DGameController().saveTreeMassive();
                    GameEngineController.getSave3DRepository().startTransaction();
                    GameEngineController.getSave3DRepository().initOffsetsAfterSave();

                    unLockedCellForBomber();
                }

                // For a saved world the grid cells are fresh, so Tree ground is restored from the
                // saved massives.
                if (GameEngineController.getSave3DRepository().isSaved()) {
                    for (EffectsData data : GameEngineController.getSave3DGameController().cellsForTreeEffectPosition) {
                        for (Cell massiv : data.getMassiveTree()) {
                            gameController.cellController.getCells()[massiv.getColumn()][massiv.getRow()].setGround(TypeObjects.Tree);
                        }
                    }
                }

                // Task indexes follow the order set in createEuropeMap, so sea maps have six tasks
                // and land maps four; each gets the player and bot count for its type, with
                // missing counts as 0.
                if (countDetachments.size() > 0 && !GameEngineController.getSave3DRepository().isSavedWorld()) {
                    if (isSea) {

                        asyncTasks.get(0).execute(
                                countDetachments.get(TypeObjects.Bomber) != null ? countDetachments.get(TypeObjects.Bomber) : 0,
                                countDetachmentsBot.get(TypeObjects.Bomber) != null ? countDetachmentsBot.get(TypeObjects.Bomber) : 0
                        );
                        asyncTasks.get(1).execute(
                                countDetachments.get(TypeObjects.Siege_Weapon) != null ? countDetachments.get(TypeObjects.Siege_Weapon) : 0,
                                countDetachmentsBot.get(TypeObjects.Siege_Weapon) != null ? countDetachmentsBot.get(TypeObjects.Siege_Weapon) : 0
                        );
                        asyncTasks.get(2).execute(
                                countDetachments.get(TypeObjects.Boat) != null ? countDetachments.get(TypeObjects.Boat) : 0,
                                countDetachmentsBot.get(TypeObjects.Boat) != null ? countDetachmentsBot.get(TypeObjects.Boat) : 0
                        );
                        asyncTasks.get(3).execute(
                                countDetachments.get(TypeObjects.Submarine) != null ? countDetachments.get(TypeObjects.Submarine) : 0,
                                countDetachmentsBot.get(TypeObjects.Submarine) != null ? countDetachmentsBot.get(TypeObjects.Submarine) : 0
                        );
                        asyncTasks.get(4).execute(
                                countDetachments.get(TypeObjects.Panzer) != null ? countDetachments.get(TypeObjects.Panzer) : 0,
                                countDetachmentsBot.get(TypeObjects.Panzer) != null ? countDetachmentsBot.get(TypeObjects.Panzer) : 0
                        );
                        asyncTasks.get(5).execute(
                                countDetachments.get(TypeObjects.Infantryman) != null ? countDetachments.get(TypeObjects.Infantryman) : 0,
                                countDetachmentsBot.get(TypeObjects.Infantryman) != null ? countDetachmentsBot.get(TypeObjects.Infantryman) : 0
                        );
                    } else {
                        asyncTasks.get(0).execute(countDetachments.get(TypeObjects.Bomber) != null ? countDetachments.get(TypeObjects.Bomber) : 0,
                                countDetachmentsBot.get(TypeObjects.Bomber) != null ? countDetachmentsBot.get(TypeObjects.Bomber) : 0);
                        asyncTasks.get(1).execute(countDetachments.get(TypeObjects.Siege_Weapon) != null ? countDetachments.get(TypeObjects.Siege_Weapon) : 0,
                                countDetachmentsBot.get(TypeObjects.Siege_Weapon) != null ? countDetachmentsBot.get(TypeObjects.Siege_Weapon) : 0);
                        asyncTasks.get(2).execute(countDetachments.get(TypeObjects.Panzer) != null ? countDetachments.get(TypeObjects.Panzer) : 0,
                                countDetachmentsBot.get(TypeObjects.Panzer) != null ? countDetachmentsBot.get(TypeObjects.Panzer) : 0);
                        asyncTasks.get(3).execute(countDetachments.get(TypeObjects.Infantryman) != null ? countDetachments.get(TypeObjects.Infantryman) : 0,
                                countDetachmentsBot.get(TypeObjects.Infantryman) != null ? countDetachmentsBot.get(TypeObjects.Infantryman) : 0);
                    }
                } else if (asyncTasks.size() > 0 && asyncTasks.get(0).getStatus() == AsyncTask.Status.PENDING) {
                    for (int i = 0; i < asyncTasks.size(); i++) {
                        asyncTasks.get(i).execute(0, 0);
                    }
                }

                // Closes the ModelCache opened in createEuropeMap.
                world.end();

                UpdatesListener.update(LoadingProgressUpdated.class, 50);
            } else {
                // Runs once: asyncDownloadTexture is set to null below, which keeps this branch
                // from matching again.
                if (asyncDownloadTexture != null && isTaskCompleted() && asyncDownloadTexture.getStatus() == AsyncTask.Status.FINISHED) {
                    gameController.setIndexesDetachment();

                    // The first time a world completes loading it is marked saved and the game is
                    // saved with the current turn owner; the generation locks in borders are
                    // released.
                    if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
                        GameEngineController.getSave3DRepository().setSavedWorld(true);
                        GameEngineController.getSave3DRepository().startTransaction();

                        gameController.isQueuePlayer = Map3DActivity.instance.isPlayerAttack();
                        UserSettingsController.getInstance().setQueue(true);
                        gameController.saveGame(gameController.isPause);
                        clearAllBorder(borders);
                        borders.clear();
                    } else {
                        gameController.isTakeTheTurn = !UserSettingsController.getInstance().isQueuePlayer();
                        gameController.isQueuePlayer = UserSettingsController.getInstance().isQueuePlayer();
                    }

                    // set texture to models
                    asyncSetTexture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gameController);
                    asyncDownloadTexture.cancel(false);
                    asyncDownloadTexture = null;
                    // The saved massives hold stale Cell objects, so decals are rebuilt for cells
                    // flagged with the effect, placed at the cell's centre at height 170. Each
                    // list entry is replaced with the live grid cell so later ground changes are
                    // shared.
                    if (GameEngineController.getSave3DRepository().isSaved()) {
                        for (EffectsData data : GameEngineController.getSave3DGameController().cellsForTreeEffectPosition) {
                            for (int i = 0; i < data.getMassiveTree().size(); i++) {
                                if (data.getMassiveTree().get(i).isTreeEffect()) {
                                    Effects effects = new Effects();
                                    effects.setDecal(Decal.newDecal(new TextureRegion(TextureFactory.ourInstance().getEffectSpy()), true));
                                    effects.getDecal().setPosition((int) (data.getMassiveTree().get(i).getX() + ((data.getMassiveTree().get(i).getX2() - data.getMassiveTree().get(i).getX()) / 2f)), 170, ((int) (data.getMassiveTree().get(i).getZ() + ((data.getMassiveTree().get(i).getZ2() - data.getMassiveTree().get(i).getZ()) / 2f))));
                                    effects.setRender(true);
                                    effects.setCell(data.getMassiveTree().get(i));
                                    effects.setTypeObjects(TypeObjects.Tree);

                                    this.effects.add(effects);
                                }
                                gameController.cellController.getCells()[data.getMassiveTree().get(i).getColumn()][data.getMassiveTree().get(i).getRow()].setGround(TypeObjects.Tree);
                                gameController.cellController.getCells()[data.getMassiveTree().get(i).getColumn()][data.getMassiveTree().get(i).getRow()].setTreeEffect(data.getMassiveTree().get(i).isTreeEffect());
                                data.getMassiveTree().set(i, gameController.cellController.getCells()[data.getMassiveTree().get(i).getColumn()][data.getMassiveTree().get(i).getRow()]);
                            }
                        }
                    }
                    gameController.platoController.setTexture();

                    // Resuming a saved game that is not paused activates instancing from the
                    // repository's world before adopting it as models; otherwise models, swapped
                    // for the saved world if there is one, is used.
                    if (GameEngineController.getSave3DRepository().isSaved() && !gameController.isPause) {
                        activateInstancingForWorld(GameEngineController.getSave3DRepository().getWorld());
                        models = GameEngineController.getSave3DRepository().getWorld();
                    } else {
                        if (GameEngineController.getSave3DRepository().isSaved()) {
                            models = GameEngineController.getSave3DRepository().getWorld();
                        }
                        activateInstancingForWorld(models);
                    }

                    // Each hill gets an effect decal centred on its cell at height 110, and its
                    // cell reference is swapped for the live grid cell.
                    if (models.get(TypeObjects.Hill) != null) {
                        //set effect to hill
                        int index = 0;
                        for (InstancedInfo info : models.get(TypeObjects.Hill)) {
                            Effects effects = new Effects();
                            effects.setDecal(Decal.newDecal(new TextureRegion(TextureFactory.ourInstance().getEffectAttack()), true));
                            effects.getDecal().setPosition(
                                    (int) (info.getCurrentCell().getX() + ((info.getCurrentCell().getX2() - info.getCurrentCell().getX()) / 2f)),
                                    110,
                                    ((int) (info.getCurrentCell().getZ() + ((info.getCurrentCell().getZ2() - info.getCurrentCell().getZ()) / 2f)))
                            );
                            effects.setRender(true);
                            effects.setTypeObjects(Hill);
                            effects.setCell(info.getCurrentCell());
                            ArrayList<InstancedInfo> instancedInfos = models.get(TypeObjects.Hill);
                            instancedInfos.get(index).setCurrentCell(gameController.cellController.getCells()[info.getCurrentCell().getColumn()][info.getCurrentCell().getRow()]);
                            this.effects.add(effects);
                            index++;
                        }
                    }

                    // Tree instances are re-pointed to live cells the same way; this expects
                    // models to contain a Tree list.
                    int index = 0;
                    for (InstancedInfo info : models.get(TypeObjects.Tree)) {
                        ArrayList<InstancedInfo> instancedInfos = models.get(TypeObjects.Tree);
                        instancedInfos.get(index).setCurrentCell(gameController.cellController.getCells()[info.getCurrentCell().getColumn()][info.getCurrentCell().getRow()]);
                        index++;
                    }

                    int count;

                    count = MathUtils.random(0, 1);

                    if (models.get(TypeObjects.Lake) != null) {
                        for(int i = 0; i < models.get(TypeObjects.Lake).size(); i++) {

                            if (count == 0) {
                                count = 1;
                            } else {
                                count = 0;
                            }

                            // Each lake gets an 800 by 400 decal at its instance position, added
                            // in the same order as the Lake list so renderLakes can match them by
                            // index.
                            final Texture texture = TextureFactory.ourInstance().getLake();

                            Decal decal = Decal.newDecal(800, 400,  new TextureRegion(texture), true);
                            decal.setPosition(models.get(TypeObjects.Lake).get(i).getPosition());
                            lakes.add(decal);
                        }
                    }

                    gameController.initWoundAnim();
                    UpdatesListener.update(LoadingProgressUpdated.class, 75);
                } else if (asyncSetTexture.getStatus() == AsyncTask.Status.FINISHED && isTaskCompleted) {
                    if (gameController.isGameRunning()) {
                        if (!isFakeListener) {
                            gameController.checkedPanelOnInit();

                            asyncSetTexture.cancel(false);

                            gameController.saveGameEveryFifteenSeconds();

                            if (UserSettingsController.getInstance().is3DTutorialEnd()) {
                                gameController.hideBotDetachments();
                            } else {
                                gameController.setMovingUnits(false);
                            }
                            gameController.initCountDetachments();
                            // Tutorial panels and battle start controls are Android views, so they
                            // are set on the UI thread according to tutorial step, boat-only mode
                            // and whether start was pressed.
                            GameEngineController.runOnUiThread(() -> {
                                if (!UserSettingsController.getInstance().is3DTutorialEnd() && !gameController.isBoatAlone) {
                                    Interactive3DController.ourInstance().visibleDialog();
                                    Map3DActivity.instance.startBattle.setVisibility(View.INVISIBLE);
                                    if (GameController.ourInstance().interactiveController.getStep() < 6) Map3DActivity.instance.showRightPanel();
                                    if (Interactive3DController.ourInstance().getStep() == 0){
                                        Interactive3DController.ourInstance().visibleDialog();
                                    }
                                    if (Interactive3DController.ourInstance().getStep() == 2) Map3DActivity.instance.showRightPanel();
                                    Interactive3DController.ourInstance().getStep();
                                    if (Interactive3DController.ourInstance().getStep() == 4) Map3DActivity.instance.showTopPanel();
                                    if (Interactive3DController.ourInstance().getStep() == 5) {
                                        Interactive3DController.ourInstance().visibleDialog();
                                    }

                                    if (Interactive3DController.ourInstance().getStep() == 6) Map3DActivity.instance.showSelectedBlock();
                                    if (Interactive3DController.ourInstance().getStep() == 7) Map3DActivity.instance.showTopPanel();
                                    if (Interactive3DController.ourInstance().getStep() == 8) {
                                        Map3DActivity.instance.showSelectedBlock();
                                        Map3DActivity.instance.showRightPanel();
                                        Map3DActivity.instance.showTopPanel();
                                    }

                                    if (Interactive3DController.ourInstance().getStep() == 9) {
                                        Map3DActivity.instance.showSelectedBlock();
                                        Map3DActivity.instance.showRightPanel();
                                    }

                                    if (Interactive3DController.ourInstance().getStep() == 10) Map3DActivity.instance.showRightPanel();


                                }

                                if (Map3DActivity.instance.isPlayerAttack() && UserSettingsController.getInstance().is3DTutorialEnd()){
                                    Map3DActivity.instance.setVisibleTurnPlayer(0);
                                    Map3DActivity.instance.setVisibleTurnEnemy(4);
                                }

                                Map3DActivity.instance.enabledWarCalculationButton();
                                if (UserSettingsController.getInstance().getButtonPressStart() && UserSettingsController.getInstance().is3DTutorialEnd()) {
                                    Map3DActivity.instance.hideBattleStartControls();
                                    Map3DActivity.instance.showRightPanel();
                                    Map3DActivity.instance.hideBattleStartControls();
                                    Map3DActivity.instance.showTopPanel();
                                } else if (UserSettingsController.getInstance().is3DTutorialEnd() && !UserSettingsController.getInstance().getButtonPressStart()) {
                                    Map3DActivity.instance.hideTopPanel();
                                    Map3DActivity.instance.stopAnimation();
                                    Map3DActivity.instance.showBattleStartControls();
                                } else if (!UserSettingsController.getInstance().is3DTutorialEnd() && GameController.ourInstance().isBoatAlone && UserSettingsController.getInstance().getButtonPressStart()){
                                    Map3DActivity.instance.hideBattleStartControls();
                                    Map3DActivity.instance.showTopPanel();
                                    Map3DActivity.instance.showRightPanel();
                                }else if (!UserSettingsController.getInstance().is3DTutorialEnd() && GameController.ourInstance().isBoatAlone && !UserSettingsController.getInstance().getButtonPressStart()) {
                                    Map3DActivity.instance.showBattleStartControls();
                                    Map3DActivity.instance.hideTopPanel();
                                    Map3DActivity.instance.hideRightPanel();
                                }
                            });

                            gameController.cloudBorderController.createEnvironmentBorder();

                            // On the player's turn, or during the tutorial, a saved selection and
                            // the selected detachments are restored.
                            if ((gameController.isQueuePlayer || gameController.interactiveController.getStep() > -1) && !gameController.isMovingUnits()) {
                                if (UserSettingsController.getInstance().isSelected()) {
                                    UserSettingsController.getInstance().setSelectedCellAfterSave();
                                    gameController.selectedCell(gameController.cellController.getSelectedCell(), true);
                                }

                                gameController.reInitSelectedDetachmentsAfterPause();
                            }

                            gameController.checkAllEffects();
                            gameController.initArmyPotential();
                            // All loading tasks are done by now; clearing the list lets the
                            // waiting branch treat an empty list as finished.
                            cancelAllAsync();
                            asyncTasks.clear();
                            GameEngineController.getSave3DRepository().setMapOpen(true);
                            UpdatesListener.update(LoadingProgressUpdated.class);
                            // From here on render takes the per-frame branch.
                            isFakeListener = true;

                            // A saved tutorial step is restored: the selected cell, its close grid
                            // and the dialog for the step.
                            if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
                                int step = UserSettingsController.getInstance().getStep3dTutorial();

                                if (UserSettingsController.getInstance().setSelectedCellAfterSave()) {
                                    gameController.selectedCell(gameController.cellController.getSelectedCell(), true);

                                    if (gameController.selectedDetachments != null) {

                                        if (gameController.selectedDetachments.getTypeObjects() != TypeObjects.Boat) {
                                            gameController.updateCloseGrid(gameController.selectedDetachments.getCellDetachment(), gameController.selectedDetachments.getCountStep(), gameController.selectedDetachments.getCountStep());
                                        }

                                        if (step == 2 || step == 3) {
                                            if (gameController.cellController.getSelectedCell() != null) {
                                                gameController.updateCloseGrid(gameController.cellController.getCells()[0][0], step == 1 ? 10 : 6, 10);

                                                if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null && gameController.infantrymanController.baseCollections.get(Side.BOT).size() > 0 &&gameController.infantrymanController.baseCollections.get(Side.BOT).get(0).getAct() == Act.TEST){
                                                    if (!gameController.infantrymanController.baseCollections.get(Side.BOT).get(0).getInfo().get(0).isVisible()) {
                                                        Detachment detachment = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
                                                        CloseGridController.ourInstance().addSwordsUnderBotsUnits(detachment.getCellDetachment());
                                                    }
                                                }
                                            } else {
                                                step = 0;
                                            }
                                        }
                                    }
                                }
                                // The behaviour value depends on whether all player detachments
                                // are spies or the player has lost everything.
                                if (!gameController.isBoatAlone) {
                                    if (gameController.isAllDetachmentsUserSpy()) {
                                        gameController.currentBehavior = 1;
                                    } else if (GameController.ourInstance().isAllDeathPlayer(false)){
                                        gameController.currentBehavior = 2;
                                    } else {
                                        gameController.currentBehavior = 0;
                                    }

                                    if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
                                        gameController.interactiveController.createDialog(step);
                                    }
                                }
                            }

                            Map3DActivity.instance.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);

                            // Multiplying the speed appears to reset isSpeedActive, so the flag is
                            // set back afterwards.
                            if (gameController.isSpeedActive) {
                                gameController.multiplySpeed();
                                gameController.isSpeedActive = true;
                                GameEngineController.runOnUiThread(() -> Map3DActivity.instance.setSpeedEmblem());
                            }

                            GameEngineController.enableClicks();
                            Gdx.input.setInputProcessor(new CustomGD(gameController));
                            UserSettingsController.getInstance().initTargetBot();

                            gameController.correctPosForShitPhones();

                            // A turn hand-over saved under "isPassing" is resumed for whichever
                            // side holds the turn.
                            if (gameController.isQueuePlayer && GameEngineController.getShared().getBoolean("isPassing", false)) {
                                gameController.passingTheTurnToThePlayer();
                            } else if (!gameController.isQueuePlayer && GameEngineController.getShared().getBoolean("isPassing", false)) {
                                gameController.passingTheTurnToTheBot();
                            }

                            gameController.healthController.init();

                            // Below Android 5.0 low quality is forced immediately; otherwise the
                            // FPS check runs once five seconds later.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                isCheckedFPS = true;
                                checkedFPS();
                                Map3DConstants.isLowFPS = true;
                            } else {
                                Timer.schedule(timerCheckedFPS, 5);
                            }

                            gameController.hideDetachmentsBotWithEffectTree();

                            gameController.resumeGame();

                            Map3DActivity.instance.updatePlayerAdapter(Bomber, 0);
                            Map3DActivity.instance.updateEnemyAdapter(Bomber, 0);
                            // Per-frame drawing waits for this flag.
                            setLoadingCompleted(true);
                            GameEngineController.getShared().edit().putBoolean("isStopChecked", false).apply();
                            GameEngineController.getShared().edit().putBoolean("isPauseChecked", false).apply();
                        } else {
                            if (!gameController.isPause && isLoadingCompleted()) {
                                // Step it forward by deltaTime seconds
                                collisionConfiguration.stepSimulation(Gdx.graphics.getDeltaTime(), 5, 1f / 60f);

                                // Raw instanced GL drawing and decal batches must not run inside
                                // the model batch, so the batch is closed here and reopened around
                                // each model pass.
                                modelBatch.end();

                                // While the startup check has not chosen low quality, the frame
                                // rate is checked every frame.
                                if (!isCheckedFPS) {
                                    checkedFPS();
                                }

                                // Culling is skipped in low-quality mode because checkedFPS made
                                // all instances visible for good.
                                if (!Map3DConstants.isLowFPS) {
                                    FrustumCullingWorld(camera, models);
                                    super.reBuildVisibleCache(models);
                                }

                                if (isSea) {
                                    gameController.renderOcean(delta);
                                }
                                modelBatch.begin(camera);
                                renderGrid(modelBatch);
                                modelBatch.end();
                                // renderLakes only queues decals; they are drawn by the flush in
                                // renderSwordUnderBotsUnits.
                                renderLakes(camera);
                                renderHill(camera);
                                renderSwordUnderBotsUnits(camera);

                                // draw tree the end because tree have  translucent material
                                renderTree(camera);
                                modelBatch.begin(camera);
                                if (GameController.ourInstance().selectedDetachments != null) {
                                    gameController.cloudBorderController.renderCircle(modelBatch);
                                }
                                modelBatch.end();
                                renderEffects(camera);

                                // The batch is left begun for unit rendering and for the caller to
                                // end.
                                modelBatch.begin(camera);

                                gameController.catapultController.render(modelBatch, camera, light, delta, Siege_Weapon, TypeObjects.Core);
                                gameController.panzerController.render(modelBatch, camera, light, delta, Panzer, TypeObjects.Core);
                                gameController.submarineController.render(modelBatch, camera, light, delta, Submarine, TypeObjects.Core);
                                gameController.infantrymanController.render(modelBatch, camera, light, delta, Infantryman, TypeObjects.Core);
                                gameController.boatController.render(modelBatch, camera, light, delta, Boat, null);
                                gameController.bomberController.render(modelBatch, camera, light, delta, Bomber, TypeObjects.Core);
                            }
                        }
                    }
                } else {
                    // Waiting phase: isTaskCompleted is raised when every task reports FINISHED,
                    // and an empty list counts as finished.
                    boolean isFinished = true;
                    for (int i = 0; i < asyncTasks.size(); i++) {
                        if (asyncTasks.get(i).getStatus() != AsyncTask.Status.FINISHED) {
                            isFinished = false;
                            continue;
                        }
                    }

                    if (isFinished) {
                        this.setTaskCompleted(true);
                    }
                }
            }
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage() + "-");
        }
    }

    /**
     * Draws every effect marked for rendering that has a decal, turned about Y to the game's
     * current camera axis so it faces the view. The batch is flushed even when nothing was added.
     */
    public void renderEffects(Camera camera) {
        if (decalBatch == null) {
            cameraGroupStrategy = new CameraGroupStrategy(camera);
            decalBatch = new DecalBatch(cameraGroupStrategy);
        }

        if (effects != null) {
            for (Effects effects : effects) {
                if (effects.isRender() && effects.getDecal() != null) {
                    effects.getDecal().setRotation(0, gameController.getCurrentAxis(), 0);
                    decalBatch.add(effects.getDecal());
                }
            }
            decalBatch.flush();
        }
    }

    public void renderGrid(ModelBatch modelBatch) {
        if (grid != null) {
            modelBatch.render(grid);
        }
    }

    /**
     * Draws all hills in one instanced mesh with blending and depth testing on. The light is
     * brighter (1.1) at tutorial step -1 or 0 and dimmer (0.8) otherwise.
     */
    public void renderHill(Camera camera) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);

        gameController.getInstancingShader().begin();
        if (gameController.interactiveController.getStep() == -1 || gameController.interactiveController.getStep() == 0){
            gameController.getInstancingShader().setUniformf("light", 1.1f, 1.1f, 1.1f, 1.0f);
        } else {
            gameController.getInstancingShader().setUniformf("light", 0.8f, 0.8f, 0.8f, 1.0f);
        }
        gameController.getInstancingShader().setUniformMatrix("u_projViewTrans", camera.combined);

        TextureFactory.ourInstance().getHill().bind();
        ModelsCreatorByTypeController.ourInstance().getMeshByType(Hill, null).render(gameController.getInstancingShader(), GL20.GL_TRIANGLES);

        gameController.getInstancingShader().end();
    }

    /**
     * Queues lake decals once the texture download has been dropped in the texture phase; until
     * then nothing is drawn. A pitch of -90 lays each decal flat, and the yaw is -90 for TOP, 90
     * for DOWN and 0 otherwise. lakes must have an entry for every Lake instance.
     */
    public void renderLakes(Camera camera) {
        if (asyncDownloadTexture == null) {

            if (decalBatch == null) {
                cameraGroupStrategy = new CameraGroupStrategy(camera);
                decalBatch = new DecalBatch(cameraGroupStrategy);
            }
            if (models.get(TypeObjects.Lake) != null) {
                for (int i = 0; i < models.get(TypeObjects.Lake).size(); i++) {
                    if (lakes.get(i) != null) {
                        lakes.get(i).setRotation(
                                models.get(TypeObjects.Lake).get(i).getDirection() == Position.TOP ? -90 : models.get(TypeObjects.Lake).get(i).getDirection() == Position.DOWN ? 90 : 0,
                                -90,
                                0
                        );
                        decalBatch.add(lakes.get(i));
                    }
                }
            }
        }
    }

    /**
     * Queues the sword decals from the close-grid controller and flushes the shared batch, drawing
     * any lakes queued earlier in the frame as well.
     */
    public void renderSwordUnderBotsUnits(Camera camera) {
        if (decalBatch == null) {
            cameraGroupStrategy = new CameraGroupStrategy(camera);
            decalBatch = new DecalBatch(cameraGroupStrategy);
        }
        for (Decal decal : gameController.closeGridController.getSwordUnderBotsUnits()) {
            decalBatch.add(decal);
        }
        decalBatch.flush();
    }

    /**
     * Draws trees with depth testing off and alpha blending on, so their translucent parts blend
     * over what was drawn before. The instanced mesh is meshInstanced index 1 when models has a
     * Hill key and index 0 otherwise.
     */
    public void renderTree(Camera camera) {
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl. glDisable(GL20.GL_BLEND);
        Gdx.gl20.glCullFace(GL20.GL_BACK);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        GameController.ourInstance().getInstancingShader().begin();
        GameController.ourInstance().getInstancingShader().setUniformMatrix("u_projViewTrans", camera.combined);

        if (models.containsKey(TypeObjects.Hill)) {
            if (models.get(TypeObjects.Tree) != null && models.get(TypeObjects.Tree).size() > 0) {
                TextureFactory.ourInstance().getTree().bind();
                meshInstanced.get(1).render(GameController.ourInstance().getInstancingShader(), GL20.GL_TRIANGLES);
            }
        } else {
            if (models.get(TypeObjects.Tree) != null && models.get(TypeObjects.Tree).size() > 0) {
                TextureFactory.ourInstance().getTree().bind();
                meshInstanced.get(0).render(GameController.ourInstance().getInstancingShader(), GL20.GL_TRIANGLES);
            }
        }

        GameController.ourInstance().getInstancingShader().end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void setDone(boolean c) {
        this.isDone = c;
    }

    public void setLoadingCompleted(boolean loadingCompleted) {
        this.loadingCompleted = loadingCompleted;
    }

    /**
     * Must be set before createEuropeMap and render, which read it when building tasks, cells and
     * ocean rendering.
     */
    public void setSea(boolean sea) {
        isSea = sea;
    }

    public void setTaskCompleted(boolean taskCompleted) {
        isTaskCompleted = taskCompleted;
    }

    /**
     * With visible false, every effect of the given type is marked for rendering again, so
     * checkForHideEffect can hide decals starting from all of them shown.
     */
    public void showAllEffects(TypeObjects type, boolean visible) {
        if (!visible) {
            for (Effects effects : effects) {
                if (type == effects.getTypeObjects()) {
                    effects.setRender(true);
                }
            }
        } else {
            for (Effects effects : effects) {
                if (type == effects.getTypeObjects() && effects.isRender()) {
                    effects.setRender(true);
                }
            }
        }
    }
}
