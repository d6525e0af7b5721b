package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.utils.Timer;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.Quad3D;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.Gdx3DGameBattle;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.SoundManager;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.EllipseOnTransparencyRectShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.FireShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.WaveShader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    private static final int FRAME_COLS = 3;
    private static final int FRAME_ROWS = 10;
    public ClosestRayResultCallback closestRayResultCallback;
    public boolean isPause;
    public PerspectiveCamera camera;
    public Environment environment;
    public CameraGroupStrategy cameraGroupStrategy;
    public DecalBatch decalBatch;
    private ModelBatch modelBatch;
    public WorldModelsController worldModelsController;
    public InfantrymanController infantrymanController;
    public BomberController bomberController;
    public PanzerController panzerController;
    public SubmarineController submarineController;
    public CatapultController catapultController;
    public BoatController boatController;
    public boolean isExplosion = false;
    public Detachment selectedDetachments;
    public int indexTargetDetachment = -1;
    public boolean isTakeTheTurn;
    private GLProfiler profiler;
    public HealthController healthController;
    public int currentBehavior = 0;
    public HalfBlackPlato halfBlackPlato;
    private Cell targetForest;
    public ArrayList<Integer> showCatapult;
    public boolean dialogMilitary;
    public CloseGridController closeGridController;
    public PlatoController platoController;
    public boolean isPlayerWin = false;
    public boolean isQueuePlayer = true;
    public boolean fighting = false;
    public boolean rangedUnit = false;
    public boolean isPlayerAttack = false;
    public int isCalcDamage = 0;
    public Decal decal;
    public boolean isEndGame = false;
    public CopyOnWriteArrayList<Detachment> playerList;
    public EnumMap<TypeObjects, BigInteger[]> armyPotentials;
    public int countDefence = 0;
    public int countAttack = 0;
    private EnumMap<TypeObjects, Integer> countDetachmentsBot;
    public CellController cellController;
    public Cell finishCellTree;
    public int invasionId;
    public boolean isCallBot = false;
    public boolean isAuto = false;
    public boolean isGoPlayer = false;
    public boolean isAttackCore = false;
    private Timer.Task botTimer;
    public SoundManager soundManager;
    private BillboardParticleBatch billboardParticleBatch;
    public CloudBorderController cloudBorderController;
    public Animation<TextureRegion> bangAnimation;
    public Animation<TextureRegion> woundAnimation;
    private ArrayList<Cell> treeCollections;
    private ShapeRenderer shapeRenderer;
    private DebugDrawer debugDrawer;
    private ModelInstance close;
    private AssetManager assetManager;
    private FlexBatch flexBatch;
    private EnumMap<TypeObjects, Integer> countDetachments;
    private ShaderProgram instancingShader;
    private ShaderProgram fireProgram;
    private Vector3 position;
    public SpriteBatch spriteBatch;
    private ParticleEffect cloud2d;
    public ParticleSystem particleSystem;
    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect groundExplosion;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect smoke;
    private int dragX;
    private int dragY;
    private boolean isZoom = false;
    private float currentAxis = 0;
    private boolean isMovingUnits = false;
    public float timeFire;
    private static GameController gameController;
    public FontFactory fontFactory;
    private float time;
    private boolean isGameRunning = true;
    public boolean isInit = true;
    private boolean isFire = false;
    private boolean isSeaUp = false;
    public boolean isBoatAlone = true;
    private FireShader fireShader;
    private WaveShader waveShader;
    public Quad3D sea;
    public Interactive3DController interactiveController;
    private boolean SkipSpiesDetachmentsUser = false;
    public boolean isSpeedActive = false;
    private boolean isSmoke = false;

    // Saves the game every 15 seconds until the game is paused
    private final Runnable runnableSaveGame = new Runnable() {
        @Override
        public void run() {
            // The task only reschedules itself while the game is not paused. Once a pause stops
            // the chain, it stays stopped until something posts this runnable again. Inside this
            // branch saveGame always receives false.
            if (!isPause) {
                saveGame(isPause);
                TimerController.postDelayed(this, 15000L);
            }
        }
    };

    /**
     * Only this constructor stores the instance in the static gameController. The constructor that
     * takes detachment counts does not.
     */
    public GameController() {
        gameController = this;
    }

    /**
     * The game argument is not stored. Only the invasion id and the detachment counts are kept.
     */
    public GameController(Gdx3DGameBattle game, EnumMap<TypeObjects, Integer> countDetachments, int invasionId) {
        this.invasionId = invasionId;
        this.countDetachments = countDetachments;
    }

    private void allRemoveBones() {
        // Selections from every controller are gathered into one list before any bones are
        // removed. Controllers or selections that are null or empty are skipped, so this can run
        // before all controllers are created.
        CopyOnWriteArrayList<Detachment> dl = new CopyOnWriteArrayList<>();

        if (infantrymanController != null && infantrymanController.selectedDetachment != null && infantrymanController.selectedDetachment.size() > 0) {
            dl.addAll(infantrymanController.selectedDetachment);
        }
        if (panzerController != null && panzerController.selectedDetachment != null && panzerController.selectedDetachment.size() > 0) {
            dl.addAll(panzerController.selectedDetachment);
        }
        if (bomberController != null && bomberController.selectedDetachment != null && bomberController.selectedDetachment.size() > 0) {
            dl.addAll(bomberController.selectedDetachment);
        }
        if (submarineController != null && submarineController.selectedDetachment != null && submarineController.selectedDetachment.size() > 0) {
            dl.addAll(submarineController.selectedDetachment);
        }
        if (catapultController != null && catapultController.selectedDetachment != null && catapultController.selectedDetachment.size() > 0) {
            dl.addAll(catapultController.selectedDetachment);
        }
        if (boatController != null && boatController.selectedDetachment != null && boatController.selectedDetachment.size() > 0) {
            dl.addAll(boatController.selectedDetachment);
        }
        for (Detachment detachment : dl) {
            detachment.removeBones(true);
        }
    }

    /**
     * Dispatches by the type of the first detachment. Types not listed here are ignored. The -1 is
     * passed to every controller alike.
     */
    private void callRemoveDetach(Detachment new_detachment, Detachment detachment) {
        switch (new_detachment.getTypeObjects()) {
            case Boat:
                boatController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
            case Submarine:
                submarineController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
            case Panzer:
                panzerController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
            case Siege_Weapon:
                catapultController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
            case Infantryman:
                infantrymanController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
            case Bomber:
                bomberController.removeDeadUnitsOfScene(new_detachment, detachment, -1);
                break;
        }
    }

    /**
     * Every controller must be non-null here, unlike in allRemoveBones, which checks each one.
     */
    private void clearTimerBot() {
        infantrymanController.resetTimer();
        bomberController.resetTimer();
        panzerController.resetTimer();
        submarineController.resetTimer();
        catapultController.resetTimer();
        boatController.resetTimer();
    }

    /**
     * The camera must exist before this runs. The directional light copies the camera's direction
     * at this moment, so it does not follow later camera moves.
     */
    private void createEnvironment() {
        environment = new Environment();
        // The alpha of the ambient colour is 0.2, while the light colour itself is 0.7 grey.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, .7f, .7f, .7f, 0.2f));
        environment.add(new DirectionalLight().set(.7f, .7f, .7f, camera.direction));
    }

    private void clearAllDetachments() {
    }

    /**
     * Adds to the caller's list and does not clear it first, so calling this twice on the same
     * list adds each detachment twice. Every controller used here must already exist.
     */
    private void addUserDetachments(CopyOnWriteArrayList<Detachment> playerList) {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : boatController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    playerList.add(s);
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : catapultController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    // With SkipSpiesDetachmentsUser set, every player detachment is added.
                    // Otherwise player detachments with the SPY effect are left out. The boat loop
                    // above adds player boats without this check.
                    if (s.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser || SkipSpiesDetachmentsUser) {
                        playerList.add(s);
                    }
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : bomberController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    if (s.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser || SkipSpiesDetachmentsUser) {
                        playerList.add(s);
                    }
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : panzerController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    if (s.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser || SkipSpiesDetachmentsUser) {
                        playerList.add(s);
                    }
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : infantrymanController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    if (s.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser || SkipSpiesDetachmentsUser) {
                        playerList.add(s);
                    }
                }
            }
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entrySet : submarineController.baseCollections.entrySet()) {
            CopyOnWriteArrayList<Detachment> values = entrySet.getValue();
            for (Detachment s : values) {
                if (s.getSide() == Side.PLAYER) {
                    if (s.getEffect() != Effect.SPY && !SkipSpiesDetachmentsUser || SkipSpiesDetachmentsUser) {
                        playerList.add(s);
                    }
                }
            }
        }
    }

    /**
     * Draws the whole index buffer as triangles from offset 0. The mesh must be indexed, or size
     * is 0 and nothing is drawn.
     */
    private Renderable createRenderable(Mesh mesh, Shader shader, Material material) {
        Renderable renderable = new Renderable();
        renderable.meshPart.mesh = mesh;
        renderable.meshPart.primitiveType = GL20.GL_TRIANGLES;
        renderable.material = material;
        renderable.shader = shader;
        renderable.meshPart.size = mesh.getNumIndices();
        renderable.meshPart.offset = 0;
        // Depth testing plus standard source-alpha blending let transparent parts of the quad show
        // the scene behind it. These attributes are set on the passed material itself.
        renderable.material.set(new DepthTestAttribute(true));
        renderable.material.set(new BlendingAttribute(new BlendingAttribute(GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA, 1)));
        // The mesh part is updated after size and offset are set, so its bounds match the final
        // range.
        renderable.meshPart.update();
        return renderable;
    }

    private void createEllipseOnTransparencyRect() {
        // Each vertex carries a position, an unpacked RGB colour and texture coordinates. The
        // shader must read exactly these attributes.
        VertexAttributes attr = new VertexAttributes(new VertexAttribute(VertexAttributes.Usage.Position,
                3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.ColorUnpacked, 3, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE));

        MeshBuilder meshBuilder = new MeshBuilder();
        meshBuilder.begin(attr, GL20.GL_TRIANGLES);
        // A flat quad at height y = 1, spanning x 2..398 and z 2..396, with its normal pointing
        // down along -y.
        meshBuilder.rect(2, 1, 2,
                398, 1, 2,
                398, 1, 396,
                2, 1, 396, 0, -1, 0);

        Mesh mesh;
        mesh = meshBuilder.end();
        EllipseOnTransparencyRectShader ellipseOnTransparencyRectShader = new EllipseOnTransparencyRectShader();
        // The shader is initialised before it is attached, so the renderable is ready to draw on
        // the first frame.
        ellipseOnTransparencyRectShader.init();
        finishCell = createRenderable(mesh, ellipseOnTransparencyRectShader, new Material(ColorAttribute.createDiffuse(Color.WHITE)));
    }

    private Renderable finishCell;

    /**
     * Returns false as soon as any unchecked neighbour in the surrounding 3x3 block holds a bot
     * detachment that is not dead. The cell itself is skipped. Cells are indexed [column][row],
     * with columns clamped to 0..9 and rows to 0..17, so edge and corner cells test fewer
     * neighbours. An index of -1 means the cell is empty, and a missing detachment is treated the
     * same way.
     */
    private boolean addTree(Cell cell) {
        int row = cell.getRow();
        int column = cell.getColumn();
        int minColumn = Math.max(cell.getColumn() - 1, 0);
        int maxColumn = Math.min(cell.getColumn() + 1, 9);
        int minRow = Math.max(cell.getRow() - 1, 0);
        int maxRow = Math.min(cell.getRow() + 1, 17);
        for (int k = minColumn; k <= maxColumn; k++) {
            for (int g = minRow; g <= maxRow; g++) {
                if ((cellController.getCells()[k][g].getRow() != row || cellController.getCells()[k][g].getColumn() != column)) {
                    if (!cellController.getCells()[k][g].isChecked()) {
                        if (cellController.getCells()[k][g].getIndexDetachment() != -1) {
                            if (getDetachmentByIndex(cellController.getCells()[k][g].getIndexDetachment(), Side.BOT) != null) {
                                if (getDetachmentByIndex(cellController.getCells()[k][g].getIndexDetachment(), Side.BOT).getAct() != Act.DEAD) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private ControlPointOnMap controlPointOnMap;

    /**
     * Keeps the path only up to the first cell the grid refuses, so no later cell survives past a
     * break even if it would be allowed.
     */
    private void deleteCellsWhenOutBorders(ArrayList<Cell> path, boolean isInPath, int maxBehavior) {
        ArrayList<Cell> list = new ArrayList<>();
        for (Cell cell : path) {
            boolean isAllowedPath = closeGridController.isPathAllowed(cell, isInPath);
            if (!isAllowedPath) {
                break;
            }
            list.add(cell);
        }
        path.clear();
        // When the path starts on the selected detachment's own cell, that cell does not count as
        // a step, so the limit grows by one. For example, with maxBehavior 3 and five allowed
        // cells starting at the unit, four are kept: the start plus three moves. If the list is
        // shorter than the limit, the limit becomes the list size.
        if (list.size() > 0) {
            if (list.get(0).getColumn() == selectedDetachments.getCellDetachment().getColumn() &&
                    list.get(0).getRow() == selectedDetachments.getCellDetachment().getRow()) {
                if (maxBehavior >= list.size()) {
                    maxBehavior = list.size();
                } else {
                    maxBehavior = maxBehavior + 1;
                }
            }
        }
        // The trimmed list is written back into the caller's path, so the caller sees the result
        // through the same list it passed in. An empty or fully refused path ends up empty.
        path.addAll(list.subList(0, Math.min(maxBehavior, list.size())));
    }

}
