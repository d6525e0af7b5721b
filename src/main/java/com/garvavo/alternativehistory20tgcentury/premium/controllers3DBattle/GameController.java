package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSorter;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.cyphercove.flexbatch.FlexBatch;
import com.cyphercove.flexbatch.batchable.Quad3D;
import java.math.BigDecimal;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.Gdx3DGameBattle;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.WoundObject;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewspaperController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.WarHistoryController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CorrectCoordinatesForAllTypeModels;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CustomGD;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.KeyValueClass;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.SoundManager;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.TestDecalActor;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.EllipseOnTransparencyRectShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.FireShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.WaveShader;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller of the 3D battle. Among other things it chooses the target
 * detachment, checks free and reachable cells around a unit, and tests
 * whether boats, submarines or units are in their zones.
 *
 * Battle screen controller that fans each request out to one sub-controller per unit kind
 * (infantry, panzer, bomber, submarine, boat, catapult). Any of these may be null before the
 * battle is built, so most methods test for null before they touch them.
 *
 * Top-level 3D battle screen that owns one controller per unit type and routes lookups, speeds and
 * tree visibility across them.
 *
 * Battle screen: builds the camera, particle effects, batches and shaders, and decides sea
 * visibility before the map is created. It also handles gestures and the bullet-init callback.
 *
 * Battle screen coordinator: combines the six per-unit-type controllers into army totals,
 * detachment counts, the win check, selection counts and animation state. It also builds the wound
 * and bang animations and collects tree cells.
 *
 * Controls the 3D battle: the turn flow, saving the game state, selection of
 * cells and detachments, and the unit controllers.
 */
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
    private FlexBatch<Quad3D> flexBatch;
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

    /**
     * Chooses a user target and a path for one bot detachment and returns the target index with
     * that path. When nothing is reachable it drops bot detachments one by one and retries with a
     * random remaining one. It returns null, after passing the turn if no bot detachment may still
     * act, when no pair is found.
     */
    private KeyValueClass<Cell> findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(Detachment detachment, CopyOnWriteArrayList<Detachment> botObjects, CopyOnWriteArrayList<Detachment> userObjects , boolean reset, boolean checkCurrentDetachment) {
        ArrayList<KeyValueClass<Cell>> keyValueClasses = new ArrayList<>();
        cellController.setSelectedCell(detachment.getCellDetachment());
        selectedDetachments = detachment;
        detachment.setCellDetachment(detachment.getCellDetachment());

        // Siege weapons, boats, submarines and bombers skip pathfinding. Their path is only the
        // target's own cell, so they attack from where they stand.
        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon ||
                detachment.getTypeObjects() == TypeObjects.Boat ||
                detachment.getTypeObjects() == TypeObjects.Submarine ||
                detachment.getTypeObjects() == TypeObjects.Bomber) {
            cellController.setSelectedCell(detachment.getCellDetachment());
            selectedDetachments = detachment;

            // A stored target is dropped if it no longer exists or belongs to the bot. It is also
            // dropped, without being saved, if it is a non-spy, non-siege, non-boat unit and
            // isCatapultOrBoatLeft holds.
            if (indexTargetDetachment != -1) {
                Detachment detachment1 = getDetachmentByIndex(indexTargetDetachment);
                if (detachment1 != null && detachment1.getSide() != Side.BOT) {
                    if (detachment1.getTypeObjects() != TypeObjects.Siege_Weapon && detachment1.getTypeObjects() != TypeObjects.Boat &&
                            !detachment1.isEffectSpy()) {
                        if (isCatapultOrBoatLeft()) {
                            indexTargetDetachment = -1;
                        }
                    }
                } else {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
                }
            }

            // Refills the emptied target list while the player still has detachments, so
            // getTargetAttack has something to choose from.
            if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                addUserDetachments(userObjects);
            }

            Detachment detachmentTargetAttack = getTargetAttack(userObjects);
            // No target for a ranged attacker ends the game.
            if (detachmentTargetAttack == null) {
                endGame(true);
            } else {
                ArrayList<Cell> path = new ArrayList<>();
                path.add(detachmentTargetAttack.getCellDetachment());
                keyValueClasses.add(new KeyValueClass(detachmentTargetAttack.getCellDetachment().getIndexDetachment(), path));
            }
        } else if (userObjects.size() > 0) {
            // A stored target that vanished or turned spy is cleared, and the cleared value is
            // saved.
            if (indexTargetDetachment != -1 && (getDetachmentByIndex(indexTargetDetachment) == null || getDetachmentByIndex(indexTargetDetachment).getEffect() == Effect.SPY)) {
                indexTargetDetachment = -1;
                UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
            }
            Detachment targetDetachment = null;
            // With behavior 2 the stored target is reused. A retry after a blocked path sets
            // checkCurrentDetachment and forces a fresh nearest-target search.
            if (currentBehavior == 2 && indexTargetDetachment != -1 && !checkCurrentDetachment) {
                targetDetachment = getDetachmentByIndex(indexTargetDetachment);
            } else {
                // Tracks the nearest (detachmentMinimalPathUser) and second nearest (detachmentMinimalPath) targets
                Detachment detachmentMinimalPath = null;
                Detachment detachmentMinimalPathUser = null;
                int valueMinimalPathUser = 0;
                int valueMinimalPath = 0;
                for (int i = 0; i < userObjects.size(); i++) {
                    // Detachments under the SPY effect are never picked as a target.
                    if (userObjects.get(i).getEffect() == Effect.SPY) {
                        continue;
                    }
                    // The first non-spy user detachment is only stored, with no path measured, so
                    // both lengths stay 0 when a single target exists.
                    if (detachmentMinimalPathUser == null) {
                        detachmentMinimalPathUser = userObjects.get(i);
                    } else {
                        // The nearest candidate's length is measured again on every pass because
                        // the previous nearest may have been replaced in the step before.
                        valueMinimalPathUser = closeGridController.getPath(detachmentMinimalPathUser.getCellDetachment(), true, detachmentMinimalPathUser, selectedDetachments.getInfo().get(0).getTypeObjects(), detachmentMinimalPathUser.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || detachmentMinimalPathUser.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine).size();
                        int valuePathUser = closeGridController.getPath(userObjects.get(i).getCellDetachment(), true, userObjects.get(i), selectedDetachments.getInfo().get(0).getTypeObjects(), userObjects.get(i).getInfo().get(0).getTypeObjects() == TypeObjects.Boat || userObjects.get(i).getInfo().get(0).getTypeObjects() == TypeObjects.Submarine).size();
                        int power1 = detachmentMinimalPathUser.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPathUser.getTypeObjects()));
                        int power2 = detachmentMinimalPath != null ? detachmentMinimalPath.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPath.getTypeObjects())) : 0;
                        int currentPower = userObjects.get(i).getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(userObjects.get(i).getTypeObjects()));
                        // A shorter path wins; on an equal length the weaker detachment wins. The
                        // old nearest moves down to second place so both slots stay ordered.
                        if (valueMinimalPathUser > valuePathUser || (valueMinimalPathUser == valuePathUser && power1 > currentPower)) {
                            valueMinimalPath = valueMinimalPathUser;
                            detachmentMinimalPath = detachmentMinimalPathUser;
                            valueMinimalPathUser = valuePathUser;
                            detachmentMinimalPathUser = userObjects.get(i);
                        } else if (valueMinimalPath > valuePathUser || (valueMinimalPath == valuePathUser && power2 > currentPower) || valueMinimalPath == 0) {
                            detachmentMinimalPath = userObjects.get(i);
                            valueMinimalPath = valuePathUser;
                        }
                    }
                }

                // Fires only when both path lengths exceed 1 and the longer, minus one, is under
                // twice the shorter, minus one, by integer division. Example: lengths 5 and 8 give
                // 7 / 4 = 1, so the two count as comparable and power decides.
                if (valueMinimalPathUser > 1 && valueMinimalPath > 1 && ((valueMinimalPathUser >= valueMinimalPath && (valueMinimalPathUser - 1) / (valueMinimalPath - 1) < 2) || (valueMinimalPathUser <= valueMinimalPath && (valueMinimalPath - 1) / (valueMinimalPathUser - 1) < 2))) {
                    int power1 = detachmentMinimalPathUser.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPathUser.getTypeObjects()));
                    int power2 = detachmentMinimalPath != null ? detachmentMinimalPath.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPath.getTypeObjects())) : 0;
                    // With comparable distances the weaker of the two candidates is chosen.
                    // Example: power1 = 300 and power2 = 500 pick the nearest; power2 = 0 means no
                    // second candidate, so the nearest is never chosen here.
                    if (power1 <= power2 && power2 != 0) {
                        targetDetachment = detachmentMinimalPathUser;
                    } else {
                        targetDetachment = detachmentMinimalPath;
                    }
                } else if (valueMinimalPath == 0 || (valueMinimalPathUser <= valueMinimalPath && valueMinimalPathUser != 0)) {
                    targetDetachment = detachmentMinimalPathUser;
                } else {
                    targetDetachment = detachmentMinimalPath;
                }
            }

            ArrayList<Cell> result = new ArrayList<>();
            if (detachment.getTypeObjects() != TypeObjects.Infantryman) {
                for (Cell cell : closeGridController.getPath(targetDetachment.getCellDetachment(), true, targetDetachment, selectedDetachments.getInfo().get(0).getTypeObjects(), targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine)) {
                    result.add(cell.cloneCurrentCell());
                }
            } else if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                // Infantry first checks whether the target lies within its own step range. If so,
                // the path is only the start and target cells, with no cloning.
                closeGridController.calculatePlace(detachment.getCellDetachment(), Map3DConstants.getStepsByType(detachment.getTypeObjects()),
                        Map3DConstants.getStepsByType(detachment.getTypeObjects()));
                if (closeGridController.isPathAllowed(targetDetachment.getCellDetachment(), targetDetachment.getTypeObjects() == TypeObjects.Submarine || targetDetachment.getTypeObjects() == TypeObjects.Boat)) {
                    result.add(detachment.getCellDetachment());
                    result.add(targetDetachment.getCellDetachment());
                } else {
                    for (Cell cell : closeGridController.getPath(targetDetachment.getCellDetachment(), true, targetDetachment, selectedDetachments.getInfo().get(0).getTypeObjects(), targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine)) {
                        result.add(cell.cloneCurrentCell());
                    }
                }
            }

            // An empty path to a blocked target removes that target and retries. When no target is
            // left, this detachment is taken off the bot list and a random remaining one tries.
            if (result.size() == 0) {
                if (checkBlockDetachment(detachment, targetDetachment) && userObjects.size() > 0) {
                    userObjects.remove(targetDetachment);
                    if (userObjects.size() > 0) {
                        return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(detachment, botObjects, userObjects, reset, true);
                    } else {
                        detachment.setAllowed(false);
                        detachment.setCountStep(0);
                        botObjects.remove(detachment);
                        if (botObjects.size() > 0) {
                            if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                                addUserDetachments(userObjects);
                            }
                            return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botObjects.get(MathUtils.random(0, botObjects.size() - 1)), botObjects, userObjects, reset, true);
                        }
                        passingTheTurnToThePlayer();
                    }
                } else {
                    keyValueClasses.add(new KeyValueClass(targetDetachment.getCellDetachment().getIndexDetachment(), result));
                }
            }

            // The path counts only if its last cell holds a detachment, which is the target.
            if (result.size() > 0 && result.get(result.size() - 1).getIndexDetachment() > -1) {
                keyValueClasses.add(new KeyValueClass(targetDetachment.getCellDetachment().getIndexDetachment(), result));
            }

            // No usable path: this detachment is spent for the turn with zero steps and not
            // allowed. Another random bot detachment is tried, or the turn passes when none
            // remain.
            if (keyValueClasses.size() == 0) {
                detachment.setCountStep(0);
                detachment.setAllowed(false);
                botObjects.remove(detachment);

                if (botObjects.size() > 0) {
                    if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                        addUserDetachments(userObjects);
                    }
                    return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botObjects.get(MathUtils.random(0, botObjects.size() - 1)), botObjects, userObjects, reset, false);
                } else {
                    passingTheTurnToThePlayer();
                }
            }
        }

        if (keyValueClasses.size() > 0) {
            return keyValueClasses.get(0);
        }

        if (!isBotDetachmentAllowedLeft()) {
            passingTheTurnToThePlayer();
        }

        return null;
    }

    /**
     * Sends bot detachments toward one forest cell. The chosen cell is kept in settings so a
     * reload resumes with the same target.
     */
    private KeyValueClass<Cell> findPathTreeMassive(CopyOnWriteArrayList<Detachment> botObjects, ArrayList<Cell> cells) {
        if (targetForest == null) {
            Cell targetCell = UserSettingsController.getInstance().getTargetCellWhenMovingTree();
            if (targetCell == null) {
                // cells must not be empty here, otherwise the random bound becomes -1.
                targetForest = cells.get(MathUtils.random(0, cells.size() - 1));
                UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
            } else {
                targetForest = targetCell;
            }
        }


        ArrayList<KeyValueClass<Cell>> keyValueClasses = new ArrayList<>();

        for (Detachment detachment : botObjects) {
            ArrayList<Cell> cells1 = new ArrayList<>();

            selectedDetachments = detachment;
            cellController.setSelectedCell(detachment.getCellDetachment());

            ArrayList<Cell> result = new ArrayList<>();
            for (Cell cell : closeGridController.getPath(targetForest, true, null, detachment.getInfo().get(0).getTypeObjects(), detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat)) {
                result.add(cell.cloneCurrentCell());
            }
            cells1 = result;
            // Only paths that reach the forest cell itself count. Partial paths are ignored.
            if (cells1.size() > 0 && cells1.get(cells1.size() - 1).getRow() == targetForest.getRow() && cells1.get(cells1.size() - 1).getColumn() == targetForest.getColumn()) {
                keyValueClasses.add(new KeyValueClass(detachment.getCellDetachment().getIndexDetachment(), cells1));
            }
        }

        // When no detachment can reach the forest, it is marked checked, saved and removed from
        // the candidates, and another forest cell is tried. Each retry shrinks cells.
        if (keyValueClasses.size() == 0){
            if (botObjects.size() > 0){
                targetForest.setChecked(true);
                GameEngineController.getSave3DGameController().setCheckedCellOnSaved(targetForest);
                GameEngineController.getSave3DGameController().saveTreeMassive();
                cells.remove(targetForest);
                targetForest = null;
                UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                if (cells.isEmpty()) {
                    return new KeyValueClass(-1, new ArrayList<Cell>());
                }
                return findPathTreeMassive(botObjects, cells);
            } else {
                passingTheTurnToThePlayer();
            }
        }
        // Throws if the list is empty, for example when botObjects was empty and the turn was only
        // passed.
        return keyValueClasses.get(0);
    }

    /**
     * Settles a finished 3D battle for the given invasion and returns the saved end-of-war dialog
     * item. It works out losses for both sides, charges allied armies when the player defends,
     * posts the win or lose message, then either ends the invasion or re-arms it. isAngryMonarch
     * only matters when the player defends and loses, where it turns the message into a plunder
     * loss.
     */
    private WarEndDialogItem generateDialogAndMessage(Invasion invasion, boolean isAngryMonarch) {
        HashMap<ArmyUnitType, BigInteger> playerLosses = new HashMap<>();
        HashMap<ArmyUnitType, BigInteger> enemyLosses = new HashMap<>();
        ArrayList<ArmyUnit> armyUnits = new ArrayList<>();
        ArrayList<ArmyUnit> enemyCasualties = new ArrayList<>();
        ArrayList<ArmyUnit> armyUnitsPlayer = new ArrayList<>();
        ArrayList<ArmyUnit> armyUnitsEnemy = new ArrayList<>();
        List<ArmyUnit> startPlayerArmy = Map3DActivity.instance.getStartStateArmy("player");
        List<ArmyUnit> startEnemyArmy = Map3DActivity.instance.getStartStateArmy("enemy");

        Country country = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ?
                invasion.getTargetCountryId() : invasion.getInvaderCountryId());
        WarEndDialogItem warEndDialogItem = new WarEndDialogItem();
        if (isPlayerWin) {
            EnumMap<TypeObjects, BigInteger> dataCountResources = calculateArmy(Side.PLAYER);
            for (Map.Entry<TypeObjects, BigInteger> objectPair : dataCountResources.entrySet()) {
                if (!armyPotentials.containsKey(objectPair.getKey()))
                    continue;

                // On a player win every enemy unit counts as lost. The loss starts as the enemy
                // potential and is replaced by the start-state amount when a unit of the same type
                // exists there.
                enemyLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), armyPotentials.get(objectPair.getKey())[1]);
                if (startEnemyArmy != null) {
                    for (ArmyUnit armyUnit : startEnemyArmy) {
                        if (ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            enemyLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), new BigDecimal(armyUnit.getAmount()).toBigInteger());
                        }
                    }
                }

                // Player losses are the potential minus the survivors from calculateArmy, floored
                // at zero. For example, a potential of 100 with 30 survivors gives 70.
                BigInteger countUnits = armyPotentials.get(objectPair.getKey())[0].subtract(objectPair.getValue());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                if (startPlayerArmy != null) {
                    for (ArmyUnit armyUnit : startPlayerArmy) {
                        // When the start-state amount exceeds the battle potential, the excess
                        // also counts as lost. For example, a start of 120, a potential of 100 and
                        // 30 survivors give 70 + 20 = 90.
                        if (new BigDecimal(armyUnit.getAmount()).compareTo(new BigDecimal(armyPotentials.get(objectPair.getKey())[0])) > 0
                                && ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            countUnits = countUnits.add(new BigDecimal(armyUnit.getAmount()).toBigInteger().subtract(armyPotentials.get(objectPair.getKey())[0]));
                        }
                    }
                }

                ArmyUnitType armyUnitType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey());
                // Floors the total at zero again, since the excess step adds to a value that was
                // already floored.
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                playerLosses.put(armyUnitType, countUnits);
            }
        } else {
            // This branch mirrors the one above with the sides swapped: all player units are lost,
            // and enemy losses are the enemy potential minus its survivors.
            EnumMap<TypeObjects, BigInteger> dataCountResources = calculateArmy(Side.BOT);
            for (Map.Entry<TypeObjects, BigInteger> objectPair : dataCountResources.entrySet()) {
                if (!armyPotentials.containsKey(objectPair.getKey()))
                    continue;

                playerLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), armyPotentials.get(objectPair.getKey())[0]);
                if (startPlayerArmy != null) {
                    for (ArmyUnit armyUnit : startPlayerArmy) {
                        if (ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            playerLosses.put(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()), new BigDecimal(armyUnit.getAmount()).toBigInteger());
                        }
                    }
                }

                BigInteger countUnits = armyPotentials.get(objectPair.getKey())[1].subtract(objectPair.getValue());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                if (startEnemyArmy != null) {
                    for (ArmyUnit armyUnit : startEnemyArmy) {
                        // The enemy start amount above the potential is added to the losses, as on
                        // the player side.
                        if (new BigDecimal(armyUnit.getAmount()).compareTo(new BigDecimal(armyPotentials.get(objectPair.getKey())[1])) > 0
                                && ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey()) == armyUnit.getType()) {
                            countUnits = countUnits.add(new BigDecimal(armyUnit.getAmount()).toBigInteger().subtract(armyPotentials.get(objectPair.getKey())[1]));
                        }
                    }
                }

                ArmyUnitType armyUnitType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(objectPair.getKey());
                if (countUnits.compareTo(BigInteger.ZERO) < 0) {
                    countUnits = BigInteger.ZERO;
                }
                enemyLosses.put(armyUnitType, countUnits);
            }
        }

        // The start lists are used as the "before" rows and their units are retagged in place. If
        // either list is null, both lists stay empty, and only the rows appended further down fill
        // them. The cast requires getStartStateArmy to hand back an ArrayList.
        if (startPlayerArmy != null && startEnemyArmy != null) {
            armyUnitsPlayer = (ArrayList<ArmyUnit>) startPlayerArmy;
            for (ArmyUnit armyUnit : armyUnitsPlayer) {
                armyUnit.setCountryId(10001);
            }
            armyUnitsEnemy = (ArrayList<ArmyUnit>) startEnemyArmy;
            for (ArmyUnit armyUnit : armyUnitsEnemy) {
                armyUnit.setCountryId(10003);
            }
        }

        boolean alliesParticipated = false;
        HashMap<ArmyUnitType, BigInteger> alliedArmyCasualties = new HashMap<>();
        BigDecimal totalDamageOfAllies = BigDecimal.ZERO;
        // Allied armies are charged only when the player is the defender.
        if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();

            List<ArmyUnit> alliedArmyUnits = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(invasion.getTargetCountryId(), true, true);
            totalDamageOfAllies = new BigDecimal(calculator.getMilitaryPotential(alliedArmyUnits, 1001, false, null, true));
            ArrayList<HashMap<ArmyUnitType, BigInteger>> amountOfEquipment = new ArrayList<>();
            if (totalDamageOfAllies.compareTo(BigDecimal.ZERO) > 0) {
                HashMap<ArmyUnitType, BigDecimal> percentageSpentValuesPerUnit = new HashMap<>();

                // Per unit type, the share of the player's start amount that was lost, kept to 10
                // decimal places. For example, 25 lost out of 100 gives 0.25. On a defeat the
                // share is forced to 1, so the allies lose that whole type.
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        if (unit.getType() == ArmyUnitType.values()[i]) {
                            if (new BigDecimal(unit.getAmount()).compareTo(BigDecimal.ZERO) > 0) {
                                BigDecimal d = new BigDecimal(playerLosses.get(unit.getType()));
                                BigDecimal am = new BigDecimal(unit.getAmount());
                                BigDecimal percentageSpentValues = d.divide(am, 10, RoundingMode.HALF_UP);
                                if (!isPlayerWin) {
                                    percentageSpentValues = BigDecimal.ONE;
                                }
                                percentageSpentValuesPerUnit.put(ArmyUnitType.values()[i], percentageSpentValues);
                            } else {
                                percentageSpentValuesPerUnit.put(ArmyUnitType.values()[i], BigDecimal.ZERO);
                            }
                        }
                    }
                }
                // Fills alliedArmyCasualties with what the allies lost per type, using the shares
                // computed above.
                AlliedArmyController.getInstance().decreaseAlliedArmies(alliedArmyCasualties, percentageSpentValuesPerUnit, amountOfEquipment);
                alliesParticipated = true;

                if (isPlayerWin) {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        boolean foundInAllies = false;
                        for (ArmyUnit alliedUnit : alliedArmyUnits) {
                            if (unit.getType() == alliedUnit.getType()) {
                                if (alliedArmyCasualties.get(unit.getType()) != null
                                        && GameEngineController.getInstance().isAlliedArmies) {
                                    foundInAllies = true;

                                    // The start amount minus the allied amount is the player's own
                                    // part of this unit type. The player is never charged more
                                    // than that part, and anything above it is booked as an allied
                                    // casualty instead.
                                    BigDecimal countPlayerInvaderResourcesDiff = new BigDecimal(unit.getAmount()).subtract(new BigDecimal(alliedUnit.getAmount()));
                                    BigInteger warResultsEnemyLosses = playerLosses.get(unit.getType()).subtract(alliedArmyCasualties.get(unit.getType()));

                                    if (countPlayerInvaderResourcesDiff.toBigInteger().compareTo(warResultsEnemyLosses) < 0) {
                                        warResultsEnemyLosses = countPlayerInvaderResourcesDiff.toBigInteger();
                                        if (alliedUnit.getType() == unit.getType()) {
                                            alliedArmyCasualties.put(unit.getType(), new BigDecimal(playerLosses.get(unit.getType())).toBigInteger().subtract(warResultsEnemyLosses));
                                        }
                                        // Adds one unit back to the first sent allied army of this
                                        // type that still has at least one. Armies whose target
                                        // country no longer exists are removed along the way.
                                        for (AlliedArmy army : AlliedArmyController.getInstance().getSentArmies(-1, true)) {
                                            if (CountriesController.getInstance().getCountryById(army.getTargetCountryId()) == null) {
                                                AlliedArmyController.getInstance().removeDestroyedArmy(army);
                                            } else {
                                                if (army.getAmountByType(unit.getType()).compareTo(BigInteger.ONE) >= 0) {
                                                    BigDecimal tempResult = new BigDecimal(army.getAmountByType(unit.getType())).add(BigDecimal.ONE);
                                                    army.setAmountByType(unit.getType(), tempResult.toBigInteger());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Charges the player's own stock only with the losses left
                                    // after the allied share.
                                    BigDecimal countPlayerResources = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount())
                                            .subtract(new BigDecimal(warResultsEnemyLosses));
                                    PlayerCountry.getInstance().setArmyUnitByType(unit.getType(), countPlayerResources);
                                }
                            }
                        }
                        // A type with no allied counterpart is charged in full from the player's
                        // stock.
                        if (!foundInAllies) {
                            PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), new BigDecimal(playerLosses.get(unit.getType())));
                        }
                    }
                } else {
                    for (ArmyUnit unit : armyUnitsPlayer) {
                        boolean foundInAllies = false;
                        for (ArmyUnit alliedUnit : alliedArmyUnits) {
                            // On a defeat, when the allies lost units of this type, only the
                            // player's own part (start minus allied) is removed from the player's
                            // stock.
                            if (unit.getType() == alliedUnit.getType()) {
                                if (alliedArmyCasualties.get(unit.getType()) != null
                                        && alliedArmyCasualties.get(unit.getType()).compareTo(BigInteger.ZERO) > 0) {
                                    foundInAllies = true;

                                    BigDecimal countPlayerInvaderResourcesDiff = new BigDecimal(unit.getAmount()).subtract(new BigDecimal(alliedUnit.getAmount()));
                                    PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), countPlayerInvaderResourcesDiff);
                                }
                            }
                        }
                        // Without allied losses of this type, the whole start amount is removed.
                        if (!foundInAllies) {
                            PlayerCountry.getInstance().decArmyUnitByType(unit.getType(), new BigDecimal(unit.getAmount()));
                        }
                    }
                }
            }
        }

        // Builds the dialog rows in reverse enum order. Casualty rows use the loss maps, and
        // "before" rows are appended to the start lists from the potentials. A type missing from a
        // loss map becomes the string "null", which is why only the casualty lists are passed to
        // checkForNull.
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            armyUnits.add(new ArmyUnit(10000, ArmyUnitType.values()[i], String.valueOf(playerLosses.get(ArmyUnitType.values()[i])), 0.0));
            enemyCasualties.add(new ArmyUnit(10002, ArmyUnitType.values()[i], String.valueOf(enemyLosses.get(ArmyUnitType.values()[i])), 0.0));
            armyUnitsPlayer.add(new ArmyUnit(10001, ArmyUnitType.values()[i], String.valueOf(armyPotentials.get(ArmyUnitFactory.get3DUnitTypeByUnits(ArmyUnitType.values()[i]))[0]), 0.0));
            armyUnitsEnemy.add(new ArmyUnit(10003, ArmyUnitType.values()[i], String.valueOf(armyPotentials.get(ArmyUnitFactory.get3DUnitTypeByUnits(ArmyUnitType.values()[i]))[1]), 0.0));
        }
        checkForNull(armyUnits);
        checkForNull(enemyCasualties);

        // The message reports player losses with the allied casualties taken out, floored at zero.
        // This runs after the dialog rows are built, so the dialog still shows the full losses.
        if (totalDamageOfAllies.compareTo(BigDecimal.ZERO) > 0) {
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                if (alliedArmyCasualties.get(ArmyUnitType.values()[i]) != null
                        && alliedArmyCasualties.get(ArmyUnitType.values()[i]).compareTo(BigInteger.ZERO) > 0) {
                    BigInteger temp = playerLosses.get(ArmyUnitType.values()[i]).subtract(alliedArmyCasualties.get(ArmyUnitType.values()[i]));
                    if (temp.compareTo(BigInteger.ZERO) < 0) {
                        temp = BigInteger.ZERO;
                    }
                    playerLosses.put(ArmyUnitType.values()[i], temp);
                }
            }
        }

        // On a win, an enemy loss is raised to the largest "before" amount of that type, so it is
        // never below what the enemy brought.
        if (isPlayerWin) {
            for (ArmyUnit unit : armyUnitsEnemy) {
                if (enemyLosses.get(unit.getType()) != null
                        && new BigDecimal(unit.getAmount()).toBigInteger().compareTo(enemyLosses.get(unit.getType())) > 0) {
                    enemyLosses.put(unit.getType(), new BigDecimal(unit.getAmount()).toBigInteger());
                }
            }
        }
        MessageWithLosses msg;
        if (isPlayerWin) {
            msg = new WarWinMessage(country.getId(), country.getName(), playerLosses, enemyLosses);
        } else {
            msg = new WarLoseMessage(country.getId(), country.getName(), playerLosses, enemyLosses);
        }
        // The player defended: the message targets the invader and carries the allied casualties.
        if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
            Country invaderCountry = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
            if (isPlayerWin) {
                msg.type = MessageType.WAR_WIN_DEFENCE;
            } else {
                msg.type = isAngryMonarch ? MessageType.WAR_LOSE_PLUNDER : MessageType.WAR_LOSE_DEFENCE;
            }
            msg.decision = !isPlayerWin ? DecisionType.DISAGREED : DecisionType.AGREED;
            msg.targetCountryId = invaderCountry.getId();
            msg.alliedArmyCasualties = alliedArmyCasualties;
        } else {
            // The player attacked: the target country turns angry, and its parley end is set 30 *
            // 12 ahead through getAfterCurrentTime.
            DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(invasion.getTargetCountryId());
            asset.setAngryCountry(true);
            asset.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(30 * 12));
        }
        GameEngineController.getInstance().getMessagesController().addMessage(msg);

        // The dialog links to the message, so the message has to be added first to have an id.
        warEndDialogItem.setWarId(InvasionController.getInstance().generateUniqueWarId());
        warEndDialogItem.setDaysReturn(invasion.getTotalDays());
        warEndDialogItem.setCountryId(country.getId());
        warEndDialogItem.setInvasionId(invasion.getInvasionId());
        warEndDialogItem.setCasualtiesPlayer(armyUnits);
        warEndDialogItem.setBeforePlayer(armyUnitsPlayer);
        warEndDialogItem.setBeforeEnemy(armyUnitsEnemy);
        warEndDialogItem.setCasualtiesEnemy(enemyCasualties);
        warEndDialogItem.setMessageId(msg.getMessageId());
        InvasionController.getInstance().setWarEnd(warEndDialogItem);

        // A winning attacker keeps its army and updates the conquered country's army. A losing
        // attacker has every unit type of the invasion zeroed, and the volunteers message is sent
        // only on the player's first such loss.
        if (isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            InvasionController.getInstance().isArmyLeft = true;
            InvasionController.getInstance().updateCountryArmy(country);
        } else if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            if (!InvasionController.getInstance().isFirstLossWar()) {
                InvasionController.getInstance().setFirstLossWar(true);
                GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
            }
            // the invading army is lost
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                invasion.setAmountByType(ArmyUnitType.values()[i], BigInteger.ZERO);
            }
        }

        // Saves the dialog before the battle state below is cleared.
        new WarEndDialogRepository().save(warEndDialogItem);
        warEndDialogItem.updateUnit();

        deleteDetachmentDate();

        // Clears the stored battle state: the side strings and, for each player detachment, its
        // counters keyed by the detachment index and by index + "totalDead".
        GameEngineController.getShared().edit().putString("player", "").apply();
        GameEngineController.getShared().edit().putString("enemy", "").apply();
        GameEngineController.getShared().edit().putString("defending", "").apply();
        for (Detachment detachment : playerList) {
            GameEngineController.getShared().edit().putInt(String.valueOf(detachment.getCellDetachment().getIndexDetachment()) + "totalDead", 0).apply();
            GameEngineController.getShared().edit().putInt(String.valueOf(detachment.getCellDetachment().getIndexDetachment()), 0).apply();
        }

        // The invasion ends when the defender wins, that is, the player defended and won or
        // attacked and lost. Note that && binds tighter than || in both conditions.
        if (isPlayerWin && invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                || !isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            InvasionController.getInstance().repository.deleteInTransaction(invasion);
            InvasionController.getInstance().invasions.remove(invasion);

            MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFEND_COUNTRY, MissionType.DEFEND_COUNTRY.toString(), 2);
        } else if (!isPlayerWin && invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                || isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            // In the other two outcomes the invasion is reset to its full duration and stays on
            // record. A winning player attack is also put back on the map as a movement.
            invasion.setDaysLeft(invasion.getTotalDays());
            invasion.setIsAttack(0);

            if (isPlayerWin && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(InvasionController.getInstance().createMilitaryAction(invasion));
            }
            MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

            InvasionRepository repository = new InvasionRepository();
            repository.update(invasion);
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);
        CalendarController.getInstance().updateMovementOnMapDialog();
        WarHistoryController.getInstance().addWarHistory(invasion.getInvaderCountryId(), invasion.getTargetCountryId());

        // Allies are sent home only after the invasion list has been updated above.
        if (alliesParticipated) {
            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
        }

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
        return warEndDialogItem;
    }

    /**
     * Picks the bot's target by fixed priority: the first boat, then the first submarine, then the
     * first bomber, then the first siege weapon, and only after that the highest-scoring
     * detachment. Every path records the chosen cell index as the bot target.
     */
    private Detachment getDetachmentForBoatAndCatapult(CopyOnWriteArrayList<Detachment> detachments) {
        // Fallback when no boat, submarine, bomber or siege weapon is present and every candidate
        // scores 0 or is a spy. It is then the first element, which may itself be a spy or null,
        // and throws on an empty list.
        Detachment detachment = detachments.get(0);
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Boat) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Submarine) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Bomber) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Siege_Weapon) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        // otherwise the strongest detachment that is not a spy
        int m = 0;
        for (Detachment temp : detachments) {
            // Scores each detachment as the strength of its first info entry times the integer
            // part of its start-army potential, e.g. strength 12 and potential 2.7 give 12 * 2 =
            // 24. The cast truncates, so a potential below 1 scores 0 and such a detachment is
            // never picked by this loop. Spies are skipped, and the strict comparison keeps the
            // earliest detachment on a tie.
            if (temp != null && m < temp.getInfo().get(0).getStrength()
                    * (int) temp.getInfo().get(0).getPartStartArmyPotential().doubleValue()
                    && !(temp.getEffect() == Effect.SPY)) {
                detachment = temp;
                m = temp.getInfo().get(0).getStrength()
                        * (int) temp.getInfo().get(0).getPartStartArmyPotential().doubleValue();
            }
        }
        // Only the score-based choice is remembered in indexTargetDetachment. Priority picks by
        // unit type are not remembered, so they are chosen again on each call.
        indexTargetDetachment = detachment.getCellDetachment().getIndexDetachment();
        UserSettingsController.getInstance().setTargetBot(detachment
                .getCellDetachment().getIndexDetachment());
        return detachment;
    }

    /**
     * Frame 1 of the stack trace is getLog itself, so the text reports this method's line, name
     * and file rather than the caller's. The exception is not read.
     */
    private String getLog(Exception e) {
        return Thread.currentThread().getStackTrace()[1].getLineNumber() + "     " +
                Thread.currentThread().getStackTrace()[1].getMethodName() + "       " +
                Thread.currentThread().getStackTrace()[1].getFileName();
    }

    /**
     * Returns the first free land cell next to the detachment, or null when all are blocked. A
     * cell counts as free when it is not Sea or Lake and no detachment stands on it (index -1).
     * The order is fixed: row-1, row+1, column-1, column+1, then the diagonals (col-1,row+1),
     * (col-1,row-1), (col+1,row+1) and (col+1,row-1). The grid is assumed to be columns 0..9 by
     * rows 0..17, which the bounds checks enforce.
     */
    private Cell getRandCellWhenOneStep(Detachment detachment) {
        if (detachment.getCellDetachment().getRow() - 1 >= 0
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() - 1]
                        .getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() - 1]
                        .getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment()
                    .getColumn()][detachment.getCellDetachment().getRow() - 1];
        } else if (detachment.getCellDetachment().getRow() + 1 <= 17
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() + 1]
                        .getGround() == TypeObjects.Lake)
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() + 1]
                        .getGround() == TypeObjects.Sea)
                && cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment()
                    .getColumn()][detachment.getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() - 1 >= 0
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow()];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9 && !(cellController
                .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Lake)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Sea)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow()];
        } else if (detachment.getCellDetachment().getRow() + 1 <= 17
                && detachment.getCellDetachment().getColumn() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                                .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() - 1 >= 0
                && detachment.getCellDetachment().getRow() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                                .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow() - 1];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9
                && detachment.getCellDetachment().getRow() + 1 <= 17 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                                .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9
                && detachment.getCellDetachment().getRow() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                                .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow() - 1];
        }
        return null;
    }

    /**
     * Maps a unit type to the current target of that type's controller. Types without a controller
     * return null.
     */
    private Detachment getTarget(TypeObjects type) {
        switch (type) {
            case Submarine:
                return submarineController.targetDetachment;
            case Infantryman:
                return infantrymanController.targetDetachment;
            case Panzer:
                return panzerController.targetDetachment;
            case Bomber:
                return bomberController.targetDetachment;
            case Boat:
                return boatController.targetDetachment;
            case Siege_Weapon:
                return catapultController.targetDetachment;
            default:
                return null;
        }
    }

    /**
     * Returns null for an empty list. Otherwise it returns either the remembered target or a new
     * one from getDetachmentForBoatAndCatapult. The bot target is initialised first while the
     * world models are not done.
     */
    private Detachment getTargetAttack(CopyOnWriteArrayList<Detachment> detachments) {
        if (detachments.size() > 0) {
            if (!worldModelsController.isDone()) {
                UserSettingsController.getInstance().initTargetBot();
            }
            // A remembered target is reused only while the list holds no boat or siege weapon.
            // Their presence always forces a fresh priority choice, even when a target is already
            // stored.
            if (indexTargetDetachment != -1 && !isBoatOrCatapult(detachments)) {
                Detachment detachment = getDetachmentByIndex(indexTargetDetachment);
                // The remembered target is gone, so both the local index and the stored bot target
                // are cleared before choosing anew.
                if (detachment == null && detachments.size() > 0) {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(-1);
                    detachment = getDetachmentForBoatAndCatapult(detachments);
                    return detachment;
                } else {
                    return detachment;
                }
            } else if (indexTargetDetachment == -1 || isBoatOrCatapult(detachments)) {
                Detachment detachment = getDetachmentForBoatAndCatapult(detachments);
                return detachment;
            }
        }
        return null;
    }

    /**
     * Clears any hidden detachment first, then reports whether the cell has a free orthogonal land
     * neighbour. If it has none, it hides an adjacent player detachment so the cell can still be
     * used. The result is true in every case.
     */
    private boolean isAccessCellForSelected(Cell cell) {
        UserSettingsController.getInstance().setHideDetachment(-1);
        Detachment detachment = null;
        if (cell.getRow() + 1 <= 17 && cellController.getCells()[cell.getColumn()][cell.getRow() + 1]
                .getGround() != TypeObjects.Sea && cellController.getCells()[cell.getColumn()][cell
                        .getRow() + 1].getGround() != TypeObjects.Lake && cellController
                                .getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment() == -1) {
            return true;
        } else if (cell.getRow() - 1 >= 0 && cellController
                .getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn()][cell.getRow()
                        - 1].getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn()][cell.getRow()
                        - 1].getIndexDetachment() == -1) {
            return true;
        } else if (cell.getColumn() - 1 >= 0 && cellController
                .getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getIndexDetachment() == -1) {
            return true;
        } else if (cell.getColumn() + 1 <= 9
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getIndexDetachment() == -1) {
            return true;
        } else {
            // no free neighbour: hide an adjacent player detachment instead
            if (cell.getRow() + 1 <= 17) {
                detachment = getDetachmentByIndex(
                        cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment(),
                        Side.PLAYER);
            }
            if (detachment == null && cell.getColumn() - 1 >= 0) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getIndexDetachment(), Side.PLAYER);
            } else if (detachment == null && cell.getColumn() + 1 <= 9) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getIndexDetachment(), Side.PLAYER);
            } else if (detachment == null && cell.getRow() - 1 >= 0) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn()][cell.getRow() - 1]
                        .getIndexDetachment(), Side.PLAYER);
            }
            if (detachment != null) {
                UserSettingsController.getInstance().setHideDetachment(detachment
                        .getCellDetachment().getIndexDetachment());
                // Hides and stops rendering every instanced part of the detachment. The decal
                // actors are hidden separately below, and the interactive controller is told that
                // a user detachment is hidden.
                for (int i = 0; i < detachment.getInfo().size(); i++) {
                    detachment.getInfo().get(i).setRender(false);
                    detachment.getInfo().get(i).setVisible(false);
                    if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    }
                }
                detachment.getTestDecalActors().setRender(false);
                detachment.getTestDecalActors().updateUI();
                interactiveController.hideUserDetachment = true;
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * True when any player boat has a cell that passes closeGridController.isPathAllowed. The
     * damager argument is not read.
     */
    private boolean isBoatInZone(Detachment damager) {
        // The size check is on the map, not the player list. An empty player list simply skips the
        // loop.
        if (boatController.baseCollections != null && boatController.baseCollections
                .get(Side.PLAYER) != null && boatController.baseCollections.size() > 0) {
            for (Detachment d : boatController.baseCollections.get(Side.PLAYER)) {
                if (closeGridController.isPathAllowed(d.getCellDetachment(), true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any non-null target is a boat or a siege weapon. An empty list gives false.
     */
    private boolean isBoatOrCatapult(CopyOnWriteArrayList<Detachment> targets) {
        for (Detachment temp : targets) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Boat) {
                return true;
            }
        }
        for (Detachment temp : targets) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Siege_Weapon) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bot's bomber touch zone is the 2x2 corner at columns 8..9 and rows 16..17, the far end
     * of the 10x18 grid.
     */
    private boolean isBotTouchBomber(Cell zone) {
        return zone.equals(cellController.getCells()[8][16])
                || zone.equals(cellController.getCells()[8][17])
                || zone.equals(cellController.getCells()[9][16])
                || zone.equals(cellController.getCells()[9][17]);
    }

    /**
     * Matches by column and row rather than by reference, so an equal but distinct Cell still
     * counts as added. treeCollections must be non-null before this is called.
     */
    private boolean isCellAdded(Cell cell) {
        for (int i = 0; i < treeCollections.size(); i++) {
            if (treeCollections.get(i).getColumn() == cell.getColumn()
                    && treeCollections.get(i).getRow() == cell.getRow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers every bot and every player detachment from all six unit controllers. Returns true
     * when either side has exactly one detachment and that one is DEAD.
     */
    private boolean isLastUnitAndDead() {

        // These are fresh lists, so the controllers' own collections are not modified. Each get on
        // Side.BOT or Side.PLAYER assumes baseCollections itself is non-null.
        CopyOnWriteArrayList<Detachment> playerDetachments = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Detachment> botDetachments = new CopyOnWriteArrayList<>();

        if (infantrymanController.baseCollections.get(Side.BOT) != null
                && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(infantrymanController.baseCollections.get(Side.BOT));
        }

        if (panzerController.baseCollections.get(Side.BOT) != null
                && panzerController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(panzerController.baseCollections.get(Side.BOT));
        }
        if (bomberController.baseCollections.get(Side.BOT) != null
                && bomberController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(bomberController.baseCollections.get(Side.BOT));
        }
        if (submarineController.baseCollections.get(Side.BOT) != null
                && submarineController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(submarineController.baseCollections.get(Side.BOT));
        }
        if (catapultController.baseCollections.get(Side.BOT) != null
                && catapultController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(catapultController.baseCollections.get(Side.BOT));
        }
        if (boatController.baseCollections.get(Side.BOT) != null
                && boatController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(boatController.baseCollections.get(Side.BOT));
        }

        if (infantrymanController.baseCollections.get(Side.PLAYER) != null
                && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(infantrymanController.baseCollections.get(Side.PLAYER));
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null
                && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(panzerController.baseCollections.get(Side.PLAYER));
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null
                && bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(bomberController.baseCollections.get(Side.PLAYER));
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null
                && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(submarineController.baseCollections.get(Side.PLAYER));
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null
                && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(catapultController.baseCollections.get(Side.PLAYER));
        }
        if (boatController.baseCollections.get(Side.PLAYER) != null
                && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(boatController.baseCollections.get(Side.PLAYER));
        }

        // A side with zero detachments, or with two or more where only some are dead, does not
        // count here.
        if (playerDetachments.size() == 1) {
            if (playerDetachments.get(0).getAct() == Act.DEAD) {
                return true;
            }
        }
        if (botDetachments.size() == 1) {
            if (botDetachments.get(0).getAct() == Act.DEAD) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player's bomber touch zone is the opposite 2x2 corner at columns 0..1 and rows 0..1.
     */
    private boolean isPlayerTouchBomber(Cell zone) {
        return zone.equals(cellController.getCells()[0][0])
                || zone.equals(cellController.getCells()[0][1])
                || zone.equals(cellController.getCells()[1][0])
                || zone.equals(cellController.getCells()[1][1]);
    }

    /**
     * Same test as isBoatInZone, but for player submarines. The damager argument is not read.
     */
    private boolean isSubmarineInZone(Detachment damager) {
        if (submarineController.baseCollections != null && submarineController.baseCollections
                .get(Side.PLAYER) != null && submarineController.baseCollections.size() > 0) {
            for (Detachment d : submarineController.baseCollections.get(Side.PLAYER)) {
                if (closeGridController.isPathAllowed(d.getCellDetachment(), true)) {
                    return true;
                }
            }
        }
        return false;
    }


    private void resetCamera() {
        if (camera != null && camera.up != null && camera.direction != null && !isEndGame) {
            camera.up.set(0, 1, 0);
            camera.direction.set(0, 0, -1);
        }
    }

    public static GameController ourInstance() {
        return gameController;
    }

    private void selectBotDetachment(Detachment detachment) {
        closeGridController.removeAllSwordsPicture();
        closeGridController.selectedBotsDetachmentSwordsPicture(detachment);
    }

    // A player detachment hides (spy effect) in a forest cell unless a bot detachment is within 3 cells.
    private void spyOrNotPlayerDetch(Detachment detachment) {
        ArrayList<Detachment> allArmyBot = new ArrayList<>();

        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(infantrymanController.baseCollections.get(Side.BOT));
        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(panzerController.baseCollections.get(Side.BOT));
        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(bomberController.baseCollections.get(Side.BOT));
        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(submarineController.baseCollections.get(Side.BOT));
        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(catapultController.baseCollections.get(Side.BOT));
        if (boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(boatController.baseCollections.get(Side.BOT));

        // Units are hidden only before interactive step 5, and never the one the bot is currently
        // targeting. Every other case falls to the else branch, which first clears the spy state.
        if (interactiveController.getStep() < 5 && detachment.getCellDetachment().getIndexDetachment() != indexTargetDetachment) {
            for (Detachment detachmentX : allArmyBot) {
                int x = detachment.getCellDetachment().getColumn() - detachmentX.getCellDetachment().getColumn();
                int y = detachment.getCellDetachment().getRow() - detachmentX.getCellDetachment().getRow();
                if (y < 0)
                    y = y * -1;
                if (x < 0)
                    x = x * -1;
                // Nearness uses the larger of the column and row gaps. A bot 2 columns left and 3
                // rows down is still within range, but 4 rows away is not.
                if (y <= 3 && x <= 3) {
                    detachment.setEffectSpy(false);
                    if (detachment.getTypeObjects() != TypeObjects.Panzer) {
                        detachment.setEffect(Effect.NONE);
                        if (detachment.getTestDecalActors() != null)
                            detachment.getTestDecalActors().setNoneEffect();
                    } else {
                        detachment.setEffect(Effect.POWER);
                        if (detachment.getTestDecalActors() != null)
                            detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
                    }
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().updateUI();
                    // The first bot in range reveals the unit and ends the method, so the forest
                    // check below never runs for it.
                    return;
                }
            }
            // A unit outside a forest cell with no bot near keeps whatever effect it already had.
            if (detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                detachment.setEffectSpy(true);
                detachment.setEffect(Effect.SPY);
                if (detachment.getTestDecalActors() != null) {
                    detachment.getTestDecalActors().setIconEffect(TypeObjects.Tree, selectedDetachments);
                    detachment.getTestDecalActors().updateUI();
                }
                // If the unit the bot was targeting becomes hidden, the target is reset to -1 and
                // that value is stored in user settings.
                if (detachment.getCellDetachment().getIndexDetachment() == indexTargetDetachment) {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
                } else {
                    // Without GL30 the instanced models are re-enabled through postRunnable, which
                    // runs on the render thread. Only units with bones added are affected.
                    if (!GameEngineController.isGL30)
                        Gdx.app.postRunnable(() -> {
                            for (int informationBot = 0; informationBot < detachment.getInfo().size(); informationBot++) {
                                if (detachment.isAddBones()) {
                                    detachment.getInfo().get(informationBot).setRender(true);
                                    detachment.getInfo().get(informationBot).setVisible(true);
                                }
                            }
                        });
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().setIconEffect(TypeObjects.Tree, detachment);
                    // Siege weapons listed in showCatapult stay revealed even in a forest. Their
                    // spy flag and effect are turned back off after the forest icon was set.
                    if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                        if (showCatapult != null && showCatapult.size() > 0) {
                            for (Integer index : showCatapult) {
                                if (index == detachment.getCellDetachment().getIndexDetachment()) {
                                    detachment.setEffectSpy(false);
                                    detachment.setEffect(Effect.NONE);
                                    if (detachment.getTestDecalActors() != null)
                                        detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
                                }
                            }
                        }
                    }
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().updateUI();
                }
            }
        } else {
            // The unit's visible state is reset first; the spy flag may be set again below.
            // Panzers fall back to POWER rather than NONE.
            detachment.setEffectSpy(false);
            if (detachment.getTypeObjects() != TypeObjects.Panzer) {
                detachment.setEffect(Effect.NONE);
                if (detachment.getTestDecalActors() != null)
                    detachment.getTestDecalActors().setNoneEffect();
            } else {
                detachment.setEffect(Effect.POWER);
                if (detachment.getTestDecalActors() != null)
                    detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
            }
            if (detachment.getTestDecalActors() != null)
                detachment.getTestDecalActors().updateUI();

            boolean isBotNearBy = false;
            // Unlike the branch above, every bot is scanned with no early exit, because only the
            // final yes/no matters here.
            for (Detachment detachmentX : allArmyBot) {
                int x = detachment.getCellDetachment().getColumn() - detachmentX.getCellDetachment().getColumn();
                int y = detachment.getCellDetachment().getRow() - detachmentX.getCellDetachment().getRow();
                if (y < 0)
                    y = y * -1;
                if (x < 0)
                    x = x * -1;
                if (y <= 3 && x <= 3) {
                    isBotNearBy = true;
                }
            }

            if (!isBotNearBy) {
                // The targeted unit gets the spy flag but keeps its non-SPY effect, so it still
                // counts as visible wherever the effect is checked.
                if (detachment.getCellDetachment().getIndexDetachment() != indexTargetDetachment)
                    detachment.setEffect(Effect.SPY);
                detachment.setEffectSpy(true);
            }
        }
    }

    /**
     * Returns true when no player land unit (infantry, panzer, bomber or catapult) is visible but
     * at least one submarine or boat is. For example, 0 visible land units and 1 visible boat
     * gives true. Units with Effect.SPY are not counted, and missing collections count as zero.
     */
    private boolean playerIsLastBoat() {
        int indexArmyLang = 0;
        int indexArmyWater = 0;
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyWater++;
            }
        }
        if (boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : boatController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyWater++;
            }
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        return indexArmyLang == 0 && indexArmyWater > 0;
    }

    private void removeBoat(CopyOnWriteArrayList<Detachment> array) {
        // Stepping i back after each removal keeps the element that shifted into slot i from being
        // skipped. For example, with two boats at 0 and 1, both are removed.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getTypeObjects() == TypeObjects.Boat) {
                array.remove(i);
                i--;
            }
        }
    }

    /**
     * The last cell of the route is the goal. An index above -1 on a cell means another detachment
     * occupies it. massiveRoutBot is the same list as massive.getValue(), so trimming one trims
     * the other.
     */
    private void letsGoBotDetachment(Detachment detachment, KeyValueClass<Cell> massive, boolean isSmoothMove){
        // The length is taken before any trimming. Comparing against it later shows whether
        // deleteCellsWhenOutBorders shortened the route, which decides ATTACK versus MOVE.
        int lengthBusyRoute = massive.getValue().size();
        isCallBot = false;
        ArrayList<Cell> massiveRoutBot = massive.getValue();
        TypeObjects goalDetachmentType = null;
        // The unit type is read from the first info entry, so info must hold at least one entry.
        TypeObjects targetDetachmentType = detachment.getInfo().get(0).getTypeObjects();
        if (massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1)
            goalDetachmentType = getDetachmentByIndex(massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment()).getInfo().get(0).getTypeObjects();
        // In behaviour 2 the bot locks onto the occupant of the goal cell, but only when no target
        // is already set. An existing target is kept.
        if (currentBehavior == 2 && goalDetachmentType != null && indexTargetDetachment == -1)
            indexTargetDetachment = massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment();

        switch (targetDetachmentType) {
            // No trimming happens in this branch, so the length check sees the route unchanged.
            case Bomber:
                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.MOVE_AND_ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                bomberController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getCellDetachment());
                bomberController.setFly(true, null);
                break;
            // Boats and submarines do not move. They use up their steps, turn to face the goal's
            // occupant, and attack it in place.
            case Boat:
                detachment.setAct(Act.ATTACK);
                detachment.setAllowed(false);
                detachment.setCountStep(0);
                boatController.setDetachmentToFightPosition(detachment, getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.switchDirection(massive.getValue().get(massiveRoutBot.size() - 1), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.changeInstancedRotate(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), controlPointOnMap.getDegreesByDirection(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getDirection(), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getTypeObjects()));
                backPosition(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.attack(massive.getValue().get(massiveRoutBot.size() - 1));
                break;
            case Submarine:
                detachment.setAct(Act.ATTACK);
                detachment.setAllowed(false);
                detachment.setCountStep(0);
                submarineController.setDetachmentToFightPosition(detachment, getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.switchDirection(massive.getValue().get(massiveRoutBot.size() - 1), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.changeInstancedRotate(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), controlPointOnMap.getDegreesByDirection(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getDirection(), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getTypeObjects()));
                backPosition(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.attack(massive.getValue().get(massiveRoutBot.size() - 1));
                break;
            case Infantryman:
                // The reachable area is computed from the last selected infantry detachment, using
                // the type's step count for both ranges.
                closeGridController.calculatePlace(infantrymanController.selectedDetachment.get(infantrymanController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));
                // A hill start grants the bot 2 extra steps, both in the grid bonus and in the
                // unit's step count. The bonus is taken back below if the goal cell turns out to
                // be empty.
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                    closeGridController.setBonusBot(2);
                    detachment.setCountStepForBotDetachmentWhenOnHill(detachment.getCountStep() + 2);
                }
                if (currentBehavior == 1)
                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                // The goal cell is saved before trimming so it can be put back when chasing a boat
                // or submarine that is in zone.
                Cell tempBoatCell = null;
                if (currentBehavior == 2 || currentBehavior == 0)
                    tempBoatCell = massiveRoutBot.get(massiveRoutBot.size() - 1);
                deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                // A one-step unit whose trimmed route holds only its own cell gets a random
                // neighbouring cell, so it still moves in behaviour 2.
                if (detachment.getCountStep() == 1 && massiveRoutBot.size() == 1 && currentBehavior == 2)
                    massiveRoutBot.add(getRandCellWhenOneStep(detachment));
                else if (currentBehavior == 0 && (isBoatInZone(detachment) && goalDetachmentType == TypeObjects.Boat || isSubmarineInZone(detachment) && goalDetachmentType == TypeObjects.Submarine))
                    massiveRoutBot.add(tempBoatCell);

                // In behaviour 1 the goal is a forest cell. If the trimmed route still ends on it,
                // the cell is marked checked, saved, and the forest target is cleared in memory
                // and in settings.
                if (currentBehavior == 1)
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }
                // ATTACK is chosen only if trimming left the route at its original length.
                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                // On a hill with an empty goal cell, the 2 bonus steps are removed and the route
                // is trimmed again with the reduced count.
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill)
                    if (massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() == -1) {
                        closeGridController.removeBonusBot(2);
                        detachment.setCountStep(detachment.getCountStep() - 2);
                        deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                    }
                // Attack on arrival is requested only outside behaviour 2 and only when the goal
                // cell is occupied.
                infantrymanController.moveUnits(massiveRoutBot, currentBehavior != 2 && massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1, infantrymanController.selectedDetachment.get(infantrymanController.selectedDetachment.size() - 1));
                break;
            case Panzer:
                Cell tempPanzerCell = null;
                if (currentBehavior == 1) {
                    // In behaviour 1 the panzer's area comes from its own current step count, not
                    // the type's default.
                    closeGridController.calculatePlace(panzerController.selectedDetachment.get(panzerController.selectedDetachment.size() - 1).getCellDetachment(), detachment.getCountStep(), detachment.getCountStep());
                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                }
                if (currentBehavior == 2 || currentBehavior == 0) {
                    closeGridController.calculatePlace(panzerController.selectedDetachment.get(panzerController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));
                    tempPanzerCell = massiveRoutBot.get(massiveRoutBot.size() - 1);
                }
                deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                // The rules are the same as for infantry: add a random cell for a one-step unit in
                // behaviour 2, or restore the boat or submarine goal in behaviour 0.
                if (detachment.getCountStep() == 1 && massiveRoutBot.size() == 1 && currentBehavior == 2) {
                    massiveRoutBot.add(getRandCellWhenOneStep(detachment));
                } else if (currentBehavior == 0 && (isBoatInZone(detachment) && goalDetachmentType == TypeObjects.Boat || isSubmarineInZone(detachment) && goalDetachmentType == TypeObjects.Submarine))
                    massiveRoutBot.add(tempPanzerCell);

                if (currentBehavior == 1)
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }

                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                // Panzers attack on arrival in behaviour 2 even when the goal cell is empty.
                panzerController.movePanzer(massiveRoutBot, currentBehavior == 2 || massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1);
                break;
            case Siege_Weapon:
                // A two-cell route means the occupied goal is next to the catapult, so it attacks
                // without moving. Longer routes to an occupied cell move first and then attack.
                if (massiveRoutBot.size() == 2 && massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment() > -1)
                    detachment.setAct(Act.ATTACK);
                else if (massiveRoutBot.size() > 2 && massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment() > -1)
                    detachment.setAct(Act.MOVE_AND_ATTACK);
                else
                    detachment.setAct(Act.MOVE);

                // The catapult route is trimmed only in behaviour 1; in other behaviours it is
                // passed on at full length.
                if (currentBehavior == 1) {
                    closeGridController.calculatePlace(catapultController.selectedDetachment.get(catapultController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));

                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                    deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }
                }
                // The attack flag is always set in behaviours 0 and 2, and in behaviour 1 only
                // when the goal cell is occupied.
                catapultController.move(massiveRoutBot, currentBehavior == 0 || currentBehavior == 2 || massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1);
                break;
        }
    }

    /**
     * Picks the player detachment whose model bounding box the ray hits and returns that
     * detachment's cell. Only Side.PLAYER units are tested. Returns null when nothing is hit or no
     * controller has player units.
     */
    private Cell tapOnModelOrPanel(Ray ray) {
        ArrayList<Detachment> detachments = new ArrayList<>();
        if (infantrymanController != null && infantrymanController.baseCollections != null) {
            if (infantrymanController.baseCollections.get(Side.PLAYER) != null &&
                    infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(infantrymanController.baseCollections.get(Side.PLAYER));
            }
        }

        if (panzerController != null && panzerController.baseCollections != null) {
            if (panzerController.baseCollections.get(Side.PLAYER) != null &&
                    panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(panzerController.baseCollections.get(Side.PLAYER));
            }
        }

        if (bomberController != null && bomberController.baseCollections != null) {
            if (bomberController.baseCollections.get(Side.PLAYER) != null &&
                    bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(bomberController.baseCollections.get(Side.PLAYER));
            }

        }

        if (submarineController != null && submarineController.baseCollections != null) {
            if (submarineController.baseCollections.get(Side.PLAYER) != null &&
                    submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(submarineController.baseCollections.get(Side.PLAYER));
            }


        }

        if (boatController != null && boatController.baseCollections != null) {
            if (boatController.baseCollections.get(Side.PLAYER) != null &&
                    boatController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(boatController.baseCollections.get(Side.PLAYER));
            }


        }

        if (catapultController != null && catapultController.baseCollections != null) {
            if (catapultController.baseCollections.get(Side.PLAYER) != null &&
                    catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(catapultController.baseCollections.get(Side.PLAYER));
            }
        }

        // The first hit in list order wins. The list is built in the order infantry, panzer,
        // bomber, submarine, boat, catapult, so where models overlap the earlier kind takes the
        // tap. The hit is not the one closest to the camera.
        for (Detachment detachment : detachments) {
            for (InstancedInfo info : detachment.getInfo()) {
                // The box is refreshed before each test so it follows the model's current
                // position. Without this, a unit that has moved would be hit-tested at a stale
                // spot.
                info.updateBoundingBox();
                boolean isIntersect = Intersector.intersectRayBoundsFast(ray, info.getBoundingBox());

                if (isIntersect) {
                    return detachment.getCellDetachment();
                }
            }
        }

        return null;
    }

    /**
     * Adds the detachment to the matching controller's selection. The indexOf check makes a
     * repeated add a no-op, so each selection list holds no duplicates. Types outside these six
     * cases are ignored.
     */
    public void addSelectedDetachment(TypeObjects typeObjects, Detachment detachment) {

        switch (typeObjects) {
            case Submarine:
                if (submarineController.selectedDetachment.indexOf(detachment) == -1) {
                    submarineController.selectedDetachment.add(detachment);
                }

                break;
            case Infantryman:
                if (infantrymanController.selectedDetachment.indexOf(detachment) == -1) {
                    infantrymanController.selectedDetachment.add(detachment);
                }

                break;
            case Panzer:
                if (panzerController.selectedDetachment.indexOf(detachment) == -1) {
                    panzerController.selectedDetachment.add(detachment);
                }

                break;
            case Bomber:
                if (bomberController.selectedDetachment.indexOf(detachment) == -1) {
                    bomberController.selectedDetachment.add(detachment);
                }

                break;
            case Boat:
                if (boatController.selectedDetachment.indexOf(detachment) == -1) {
                    boatController.selectedDetachment.add(detachment);

                }

                break;
            case Siege_Weapon:
                if (catapultController.selectedDetachment.indexOf(detachment) == -1) {
                    catapultController.selectedDetachment.add(detachment);
                }

                break;
        }
    }

    /**
     * Forwards addSteps to every existing controller. While dialogMilitary is set, the calls are
     * posted to the libGDX render thread instead of running at once. They then run on that thread
     * at a later frame, in the same controller order.
     */
    public void addSteps(Side side) {
        if (!dialogMilitary) {
            if (this.infantrymanController != null) {
                infantrymanController.addSteps(side);
            }
            if (this.panzerController != null) {
                panzerController.addSteps(side);
            }
            if (this.bomberController != null) {
                bomberController.addSteps(side);
            }
            if (this.submarineController != null) {
                submarineController.addSteps(side);
            }
            if (this.catapultController != null) {
                catapultController.addSteps(side);
            }
            if (this.boatController != null) {
                boatController.addSteps(side);
            }
        } else {
            // Deferred branch: the same six calls in the same order, but queued with postRunnable.
            Gdx.app.postRunnable(() -> {
                if (this.infantrymanController != null) {
                    infantrymanController.addSteps(side);
                }
                if (this.panzerController != null) {
                    panzerController.addSteps(side);
                }
                if (this.bomberController != null) {
                    bomberController.addSteps(side);
                }
                if (this.submarineController != null) {
                    submarineController.addSteps(side);
                }
                if (this.catapultController != null) {
                    catapultController.addSteps(side);
                }
                if (this.boatController != null) {
                    boatController.addSteps(side);
                }
            });
        }
    }

    /**
     * Passes the wound to the controller for its unit type. There is no null check here, so the
     * matching controller must already exist.
     */
    public void addWound(TypeObjects typeObjects, WoundObject object) {

        switch (typeObjects) {
            case Submarine:
                submarineController.addWoundObject(object);

                break;
            case Infantryman:
                infantrymanController.addWoundObject(object);

                break;
            case Panzer:
                panzerController.addWoundObject(object);

                break;
            case Bomber:
                bomberController.addWoundObject(object);

                break;
            case Boat:
                boatController.addWoundObject(object);

                break;
            case Siege_Weapon:
                catapultController.addWoundObject(object);

                break;
        }
    }

    /**
     * Restores the player detachment stored under the hide index: it makes its models and decal
     * actors render again and clears the hide flag. Nothing happens when no detachment has that
     * index.
     */
    public void backHideUserDetachment() {
        Detachment detachment = getDetachmentByIndex(UserSettingsController.getInstance().getHideIndex(), Side.PLAYER);

        if (detachment != null) {
            for (int i = 0; i < detachment.getInfo().size(); i++) {
                detachment.getInfo().get(i).setRender(true);
                detachment.getInfo().get(i).setVisible(true);
            }

            detachment.getTestDecalActors().setRender(true);
            interactiveController.hideUserDetachment = false;
            // The isMoveBot flag in shared preferences is reset whenever a hidden detachment is
            // restored.
            GameEngineController.getShared().edit().putBoolean("isMoveBot", false).apply();

            // Extra restore for a bot infantry detachment whose act is Act.TEST. The player's cell
            // gets the hide index back as its detachment index, and the hide index is then cleared
            // to -1. The bot is put back on the column, row and index saved in preferences.
            if (infantrymanController.baseCollections.get(Side.BOT) != null &&
                    infantrymanController.baseCollections.get(Side.BOT).size() > 0 &&
                    infantrymanController.baseCollections.get(Side.BOT).get(0).getAct() == Act.TEST) {
                // This must read the hide index before the setHideDetachment(-1) call on the next
                // line.
                ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(UserSettingsController.getInstance().getHideIndex());
                UserSettingsController.getInstance().setHideDetachment(-1);
                // botStartColumn and botStartRow default to -1. If they were never saved, this
                // indexes the cell array with -1.
                infantrymanController.baseCollections.get(Side.BOT).get(0).setCellDetachment(cellController.getCells()[GameEngineController.getShared().getInt("botStartColumn", -1)][GameEngineController.getShared().getInt("botStartRow", -1)]);
                infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().setIndexDetachment(GameEngineController.getShared().getInt("botIndex", -1));
            }
        }
    }

    /**
     * Snaps each model of a ground detachment back to its control point on the current cell.
     * Boats, submarines and bombers are left where they are. Boat and submarine are tested on the
     * first model's type, bomber on the detachment's own type.
     */
    public void backPosition(Detachment detachment) {


        if (detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat
                && detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Submarine
                && detachment.getTypeObjects() != TypeObjects.Bomber) {

            for (int i = 0; i < detachment.getInfo().size(); i++) {

                // The target point depends on the facing, the unit's slot number in the
                // detachment, its cell and the total model count. Each unit in a group therefore
                // gets its own spot.
                Vector3 vector = controlPointOnMap.getControlPointUnits(
                        detachment.getDirection(),
                        detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                        detachment.getInfo().get(i).getCurrentCell(),
                        detachment.getInfo().size(),
                        detachment.getInfo().get(i).getTypeObjects());


                // Adjusts the raw control point for this model type before it is applied.
                CorrectCoordinatesForAllTypeModels.correctPositionForNotBonesModel(vector, detachment, i);

                detachment.getInfo().get(i).setPosition(vector);
            }
        }
    }

    /**
     * True only when boat data exists and the player still has at least one boat detachment.
     * boatController itself must not be null.
     */
    public boolean boatPlayerLive() {
        return boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0;
    }

    /**
     * Resolves damage that was deferred while paused. Attackers and defenders are reset and the
     * animation count is checked first, then removal runs on the first one or two selected
     * detachments. This happens only when isCalcDamage is 1.
     */
    public void calcDamageAfterPause() {
        ArrayList<Detachment> details = getSelectedDetachments();
        resetAttackersAndDefence();
        checkAnimCount();

        if (details.size() > 0 && isCalcDamage == 1) {
            Detachment detachmentFirst = details.get(0);
            Detachment detachmentSecond = null;

            if (details.size() > 1) {
                detachmentSecond = details.get(1);
            }

            callRemoveDetach(detachmentFirst, detachmentSecond);
        }

        // This clears the list returned by getSelectedDetachments.
        details.clear();
    }

    /**
     * Sums the army potential per unit type for one side. Each type gets an entry, zero when that
     * controller has no collections.
     */
    public EnumMap<TypeObjects, BigInteger> calculateArmy(Side side) {
        // The live branch runs if any one controller exists, but then uses all six without null
        // checks. In practice this means either every controller is present or none is.
        if (infantrymanController != null || panzerController != null ||
                bomberController != null || submarineController != null ||
                catapultController != null || boatController != null) {

            BigInteger armyPotential = BigInteger.ZERO;
            EnumMap<TypeObjects, BigInteger> mapArmy = new EnumMap<>(TypeObjects.class);


            // Every side list is walked and filtered by detachment side. Each sum is a BigInteger,
            // so it never overflows.
            if (infantrymanController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Infantryman, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Infantryman, BigInteger.ZERO);
            }


            // The accumulator is reset between types so each total counts only its own units. The
            // same reset follows each type below.
            armyPotential = BigInteger.ZERO;


            if (panzerController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Panzer, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Panzer, BigInteger.ZERO);
            }


            armyPotential = BigInteger.ZERO;


            if (bomberController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Bomber, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Bomber, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (submarineController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Submarine, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Submarine, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (boatController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : boatController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Boat, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Boat, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (catapultController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : catapultController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Siege_Weapon, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Siege_Weapon, BigInteger.ZERO);
            }


            return mapArmy;
        } else {
            // No battle controllers exist yet, so the army is taken from its start state
            EnumMap<TypeObjects, BigInteger> mapArmy = new EnumMap<>(TypeObjects.class);

            // Start-state lookup takes "player" for Side.PLAYER and "enemy" for any other side.
            // Amounts are cut to whole numbers, so 12.7 becomes 12. Types missing from the start
            // state get no entry, and when two units map to one 3D type, the later unit overwrites
            // the earlier.
            for (ArmyUnit unit : Map3DActivity.instance.getStartStateArmy(side == Side.PLAYER ? "player" : "enemy")) {
                BigInteger amount = new BigDecimal(unit.getAmount()).toBigInteger();

                mapArmy.put(ArmyUnitFactory.get3DUnitTypeByUnits(unit.getType()), amount);
            }

            return mapArmy;
        }
    }

    /**
     * After a damage animation, this polls every 0.5 s, or 1.5 s when currentBehavior is 2, until
     * isActive() returns 0. It then hands the turn to the right side.
     */
    public void callBackAfterDamageAnimation() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                if (isActive() == 0) {

                    // Enabling the turn button touches UI views, so it runs on the UI thread. It
                    // is enabled only on the player's turn once every animation has ended.
                    GameEngineController.runOnUiThread(() -> {

                        if (Map3DActivity.instance != null) {
                            if (isQueuePlayer && isAllAnimationEnded()) {
                                Map3DActivity.instance.enabledTurnButton();
                            }
                        }
                    });

                    if (isQueuePlayer) {
                        setMovingUnits(false);
                        setToNullSelectedCell();
                    }

                    // The turn passes only when not paused. It goes to the bot when the player has
                    // no moves left, and to the player when no bot detachment may still act.
                    if (!ourInstance().isPause && ourInstance().isQueuePlayer && !ourInstance().isPlayerMovesLeft(false)) {
                        passingTheTurnToTheBot();
                    } else if (!ourInstance().isPause && !ourInstance().isQueuePlayer && !ourInstance().isBotDetachmentAllowedLeft()) {
                        passingTheTurnToThePlayer();
                    }

                    // The bot moves only when this whole guard is false. The inner list repeats
                    // isPause and isQueuePlayer, so the guard is true whenever the outer clause
                    // holds. That happens when it is paused or the player's turn and the player
                    // still has moves.
                    if ((ourInstance().isPause || ourInstance().isQueuePlayer) && ourInstance().isPlayerMovesLeft(false) &&
                            (ourInstance().dialogMilitary || !ourInstance().isAllAnimationEnded() || ourInstance().isCallBot || ourInstance().isPause || ourInstance().isQueuePlayer)) {

                    } else {
                        ourInstance().moveBot();
                    }
                } else {
                    // Animations still running: check again later
                    Timer.schedule(this, currentBehavior == 2 ? 1.5f : 0.5f);
                }

            }
        }, currentBehavior == 2 ? 1.5f : 0.5f);
    }

    /**
     * Runs the HP check in the attacker's controller. When the defender is null, it falls back to
     * that controller's own targetDetachment. If both are null, nothing is checked.
     */
    public void callCheckedHP(Detachment detachmentAttach, Detachment detachmentDefence) {

        switch (detachmentAttach.getTypeObjects()) {
            case Submarine:
                if (detachmentDefence != null || submarineController.targetDetachment != null) {
                    submarineController.checkedHP(detachmentAttach, detachmentDefence == null ? submarineController.targetDetachment : detachmentDefence);
                }


                break;
            case Infantryman:
                if (detachmentDefence != null || infantrymanController.targetDetachment != null) {
                    infantrymanController.checkedHP(detachmentAttach, detachmentDefence == null ? infantrymanController.targetDetachment : detachmentDefence);
                }

                break;
            case Panzer:
                if (detachmentDefence != null || panzerController.targetDetachment != null) {
                    panzerController.checkedHP(detachmentAttach, detachmentDefence == null ? panzerController.targetDetachment : detachmentDefence);
                }

                break;
            case Bomber:
                if (detachmentDefence != null || bomberController.targetDetachment != null) {
                    bomberController.checkedHP(detachmentAttach, detachmentDefence == null ? bomberController.targetDetachment : detachmentDefence);
                }

                break;
            case Boat:
                if (detachmentDefence != null || boatController.targetDetachment != null) {
                    boatController.checkedHP(detachmentAttach, detachmentDefence == null ? boatController.targetDetachment : detachmentDefence);
                }

                break;
            case Siege_Weapon:
                if (detachmentDefence != null || catapultController.targetDetachment != null) {
                    catapultController.checkedHP(detachmentAttach, detachmentDefence == null ? catapultController.targetDetachment : detachmentDefence);
                }

                break;
        }
    }

    /**
     * Rechecks the hide effect for the cell of every detachment of both sides. Boats and catapults
     * are not included. The four controllers used must be non-null.
     */
    public void checkAllEffects() {
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }
    }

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

    /**
     * Runs one bot move: picks a bot detachment that can still act and has a path to an enemy,
     * then sends it there. If no such detachment or path exists, the turn passes to the player.
     */
    public void findAndKill() {
        // Behavior 1 marks the bot's search-and-attack mode while this move is being prepared.
        currentBehavior = 1;

        setMovingUnits(true);

        // Clearing the cached tree first means the check below always finds it empty (or null), so
        // the tree is rebuilt on every call instead of being reused from an earlier move.
        if (treeCollections != null) {
            treeCollections.clear();
        }

        if (getTreeCollections() == null || treeCollections.size() == 0) { // lookup the tree first time
            // When the tree cannot be built, the bot attack is queued again rather than passing
            // the turn. A tree that builds but has no cells does neither.
            if (initTreeCollections()) {
                if (getTreeCollections().size() > 0) {
                    // Only infantry, panzer and siege detachments are gathered here. Bomber,
                    // submarine and boat detachments never start a bot move from this method.
                    CopyOnWriteArrayList<Detachment> userCopy = new CopyOnWriteArrayList<>(); // bot detachments that can still move
                    if (infantrymanController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : infantrymanController.baseCollections.get(Side.BOT)) {
                            // A detachment qualifies only with steps left, with isAllowed set, and
                            // with its first instance not DEAD. An empty info list would throw
                            // here.
                            if (detachment.getCountStep() > 0 && detachment.isAllowed() && detachment.getInfo().get(0).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (panzerController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : panzerController.baseCollections.get(Side.BOT)) {
                            if(detachment.getCountStep() > 0 && detachment.isAllowed() && detachment.getInfo().get(0).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (catapultController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : catapultController.baseCollections.get(Side.BOT)) {
                            if (detachment.getCountStep() > 0 && detachment.isAllowed() && detachment.getInfo().get(0).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (userCopy.size() > 0) {
                        // The key is the index of the chosen detachment and the value is its path.
                        // An empty path means no detachment can reach an enemy.
                        KeyValueClass<Cell> kvc = findPathTreeMassive(userCopy, treeCollections); // search for a path to an enemy
                        if (kvc.getValue().size() > 0) { // path found lets go
                            selectedDetachments = getDetachmentByIndex(kvc.getKey());
                            // Bones are added and the cell selected before the move starts, so the
                            // moving detachment is shown as selected while it travels.
                            selectedDetachments.addBones();
                            cellController.setSelectedCell(selectedDetachments.getCellDetachment());
                            letsGoBotDetachment(selectedDetachments, kvc, true); // detachment to attack nearest enemy
                        } else {
                            // way to the enemy has not been found, time to pass the turn to the player
                            passingTheTurnToThePlayer();
                        }
                    } else {
                        // no combat-ready detachments, it's time to pass the turn
                        passingTheTurnToThePlayer();
                    }
                }
            } else {
                queueAttackBot(); // the tree is empty and can't be loaded
            }
        }
    }

    /**
     * Ends the 3D battle and applies the outcome to both countries. This covers population losses,
     * plunder when the player was invaded and lost, gems when the player invaded and won, and
     * saving to the database. Any exception is only logged, and every step after the failing one
     * is skipped.
     */
    public void endGame(boolean tDispose) {
        try {
            GameEngineController.getSave3DRepository().setMapOpen(false);
            UserSettingsController.getInstance().saveMapOpen(false);

            // Set early so code running during the rest of the teardown can already see that the
            // game is over.
            isEndGame = true; // game is finished

            if (Map3DActivity.instance != null) {
                Map3DActivity.instance.closeActivity();
            }

            OnOneClickListener.globalClick(true);

            if (closestRayResultCallback != null) {
                closestRayResultCallback.dispose();
            }
            closestRayResultCallback = null;

            // The saved 3D battle tables are cleared before the result is computed, so a battle
            // that is reopened cannot resume this one.
            GameEngineController.getSave3DRepository().clearAllTable();

            stopTimer(); // stop the timer when the game ends

            UserSettingsController.getInstance().saveButtonPressStart(false);
            UserSettingsController.saveSelectedCell(-1, -1);
            UserSettingsController.getInstance().setTargetBot(-1);

            indexTargetDetachment = -1;
            isFire = false;

            if (GameEngineController.getSave3DGameController() != null) {
                GameEngineController.getSave3DGameController().dispose();
            }

            double randomForPly;
            double randomForBot;
            boolean isPlundering;

            Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
            // lets start the calculation of the result
            if (isPlayerWin) {
                // The winner's factor is a tenth: randomBetween(1, 10) yields values such as 0.1
                // for 1 or 1.0 for 10. The loser's factor is a whole number from randomBetween(1,
                // 3). Both factors feed decreasingCountryPopulation below.
                int randomForPlyInt = RandomHelper.randomBetween(1, 10);
                randomForPly = (double) randomForPlyInt / 10.0;

                int randomForBotInt = RandomHelper.randomBetween(1, 3);
                randomForBot = (double) randomForBotInt;

                PlayerCountry.getInstance().getMainResources().setRatingAfterWar(true);

            } else {
                // The roles are swapped on a loss: the player gets the whole-number factor and the
                // enemy gets the tenth.
                int randomForPlyInt = RandomHelper.randomBetween(1, 3);
                randomForPly = (double) randomForPlyInt;
                int randomForBotInt = RandomHelper.randomBetween(1, 10);
                randomForBot = (double) randomForBotInt / 10.0;

                PlayerCountry.getInstance().getMainResources().setRatingAfterWar(false);

                UpdatesListener.update(MilitaryActionsUpdated.class);
                CalendarController.getInstance().updateMovementOnMapDialog();
            }

            // determine the enemy country
            int enemyId;
            // The enemy is whichever side of the invasion is not the player. This holds whether
            // the player was the invader or the target.
            if (invasion.getTargetCountryId() != PlayerCountry.getInstance().getId()) {
                enemyId = invasion.getTargetCountryId();
            } else {
                enemyId = invasion.getInvaderCountryId();
            }
            Country enemy = CountriesController.getInstance().getCountryById(enemyId);
            int gemsReward = 0;
            // gems only when the player invaded the enemy
            if (enemy.getId() == invasion.getTargetCountryId()) {
                InvasionController invasionController = InvasionController.getInstance();
                gemsReward = invasionController.getGemsReward(new BigDecimal(PlayerCountry.getInstance().getMilitaryTotalPotential()), new BigDecimal(enemy.getMilitaryTotalPotential()));
            }

            // The player's loss is applied to its population segments, while the enemy's loss is
            // applied to the Country object.
            InvasionController.getInstance().decreasingCountryPopulation(PlayerCountry.getInstance().getPopulationSegments(), randomForPly);
            InvasionController.getInstance().decreasingCountryPopulation(enemy, randomForBot);

            // the enemy invaded us and won
            if (!isPlayerWin && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                isPlundering = true;
                // resources above the storage capacity go to the enemy
                StorageController sc = GameEngineController.getInstance().getStorageController();

                MilitaryResources militaryResources = PlayerCountry.getInstance().getMilitaryResources();


                BigDecimal militaryStorage = sc.getMaxResourcesInStorages(StorageType.MILITARY);
                // Each resource type is compared on its own against the same military storage
                // capacity. For example, with capacity 100 and an amount of 130, the enemy gains
                // 30 and the player keeps exactly 100. Types at or below capacity are not changed.
                for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                    MilitaryBuildingType recourse = MilitaryBuildingType.values()[i];
                    BigDecimal amount = militaryResources.getAmountByType(recourse);
                    if (militaryStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(militaryStorage);
                        enemy.getMilitaryResources().setAmountByType(recourse, enemy.getMilitaryResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getMilitaryResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (militaryStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getMilitaryResources().setAmountByType(recourse, enemy.getMilitaryResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getMilitaryResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }


                FossilResources fossilResources = PlayerCountry.getInstance().getFossilResources();
                // Fossil resources follow the same rule against the fossil storage capacity: only
                // the part above capacity moves to the enemy.
                BigDecimal fossilStorage = sc.getMaxResourcesInStorages(StorageType.FOSSIL);
                for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                    FossilBuildingType recourse = FossilBuildingType.values()[i];


                    BigDecimal amount = fossilResources.getAmountByType(recourse);
                    if (fossilStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(fossilStorage);
                        enemy.getFossilResources().setAmountByType(recourse, enemy.getFossilResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getFossilResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (fossilStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getFossilResources().setAmountByType(recourse, enemy.getFossilResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getFossilResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }


                DomesticResources domesticResources = PlayerCountry.getInstance().getDomesticResources();
                // Domestic resources follow the same rule against the domestic storage capacity.
                BigDecimal domesticStorage = sc.getMaxResourcesInStorages(StorageType.DOMESTIC);

                for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                    DomesticBuildingType recourse = DomesticBuildingType.values()[i];


                    BigDecimal amount = domesticResources.getAmountByType(recourse);
                    if (domesticStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(domesticStorage);
                        enemy.getDomesticResources().setAmountByType(recourse, enemy.getDomesticResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getDomesticResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (domesticStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getDomesticResources().setAmountByType(recourse, enemy.getDomesticResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getDomesticResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }

                MainResources mainResources = PlayerCountry.getInstance().getMainResources();

                BigDecimal goldStorage = sc.getMaxResourcesInStorages(StorageType.GOLD);
                // The budget passes through doubleValue, so the gold amount compared and moved has
                // only double precision.
                BigDecimal budget = new BigDecimal(mainResources.getBudget().doubleValue());

                // Only the gold above the gold storage capacity is moved. For example, with
                // capacity 500 and a budget of 800, the enemy gains 300 and the player loses 300.
                if (goldStorage.compareTo(budget) <= 0) {
                    budget = budget.subtract(goldStorage);
                    enemy.addResourcesByType(OtherResourceType.GOLD, budget);
                    PlayerCountry.getInstance().decResourcesByType(OtherResourceType.GOLD, budget);
                } else if (goldStorage.compareTo(BigDecimal.ZERO) == 0) {
                    enemy.addResourcesByType(OtherResourceType.GOLD, budget);
                    PlayerCountry.getInstance().setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);
                }

                (new MilitaryResourcesRepository()).update(PlayerCountry.getInstance().getMilitaryResources());
                (new FossilResourcesRepository()).update(PlayerCountry.getInstance().getFossilResources());
                (new DomesticResourcesRepository()).update(PlayerCountry.getInstance().getDomesticResources());

                (new MilitaryResourcesRepository()).update(enemy.getMilitaryResources());
                (new FossilResourcesRepository()).update(enemy.getFossilResources());
                (new DomesticResourcesRepository()).update(enemy.getDomesticResources());


                NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
                // The newspaper entry records the plunder with the enemy as the first country and
                // the player as the second.
                newspaperController.addNewspaperNews(new NewspaperNews(newspaperController.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER, 0, enemy.getId(), PlayerCountry.getInstance().getId(), null, null, null, "", 0, null, null));

            } else isPlundering = false;

            // The dialog is built after plunder, so it reflects the resources as they stand after
            // the transfer.
            WarEndDialogItem result = generateDialogAndMessage(invasion, isPlundering);

            // gems are given only when the player wins
            if (gemsReward > 0 && isPlayerWin) {
                InvasionController.getInstance().giveGemsRewardAfterBattle(enemy, result, gemsReward);
            }
            resetSaveDeadUnitsOnRightPanel();

            if (Map3DFragment.myGdxGame != null){
                // The game object's reference to this controller is cleared before the database
                // update and the disposal, so it stops using this controller.
                Map3DFragment.myGdxGame.setToNullGameController();
            }

            GameEngineController.executeUpdateToDB();
            isGameRunning = false;

            // Disposal runs only when the caller asks for it and the shared "isDispose" flag is
            // not already true. This keeps the controller from being disposed a second time.
            if (tDispose && !GameEngineController.getShared().getBoolean("isDispose", false)) {
                {
                    dispose();
                }
            }

            // Cleared last, after closeActivity was called on it near the start of this method.
            Map3DActivity.instance = null;

        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage() + KievanLog.getJumpMethod());
        }
    }


    /**
     * Sums the army potential of every player detachment across all six unit controllers.
     * BigInteger keeps the total from overflowing. Null or empty collections add nothing, so a
     * player with no units returns zero.
     */
    public BigInteger getArmyPotentialPlayer() {
        BigInteger temp = BigInteger.ZERO;

        if (infantrymanController.baseCollections.get(Side.PLAYER) != null && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (panzerController.baseCollections.get(Side.PLAYER) != null && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (bomberController.baseCollections.get(Side.PLAYER) != null && bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (submarineController.baseCollections.get(Side.PLAYER) != null && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : boatController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        return temp;
    }

    /**
     * Same sum as for the player, taken over the bot side of each controller.
     */
    public BigInteger getArmyPotentialBot() {
        BigInteger temp = BigInteger.ZERO;
        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : boatController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        return temp;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    public PerspectiveCamera getCamera() {
        return camera;
    }

    /**
     * Maps a unit type to its controller's side-keyed detachment lists. Types without a controller
     * return null, so callers must check the result.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> getBase(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return infantrymanController.baseCollections;
            case Panzer:
                return panzerController.baseCollections;
            case Submarine:
                return submarineController.baseCollections;
            case Boat:
                return boatController.baseCollections;
            case Siege_Weapon:
                return catapultController.baseCollections;
            case Bomber:
                return bomberController.baseCollections;
            default:
                return null;
        }
    }

    /**
     * Returns the animation speed of the matching unit controller. Types without a controller
     * return 0.
     */
    public float getAnimSpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Infantryman:
                return infantrymanController.animationSpeed;
            case Panzer:
                return panzerController.animationSpeed;
            case Submarine:
                return submarineController.animationSpeed;
            case Boat:
                return boatController.animationSpeed;
            case Siege_Weapon:
                return catapultController.animationSpeed;
            case Bomber:
                return bomberController.animationSpeed;
        }
        return 0;
    }

    /**
     * Controllers are searched in a fixed order and the first match wins. A boat match returns
     * Boat without reading its info list; for the other types an empty info list falls through to
     * the next controller, and null means no match.
     */
    public TypeObjects getTypeObjects(int ID, Side side) {
        Detachment detachment = infantrymanController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return detachment.getInfo().get(0).getTypeObjects();
        }

        detachment = panzerController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return detachment.getInfo().get(0).getTypeObjects();
        }

        detachment = bomberController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return detachment.getInfo().get(0).getTypeObjects();
        }

        detachment = boatController.getDetachmentByIndex(ID, side);
        // Unlike the other branches, a boat is recognised even when it has no instanced info.
        if (detachment != null) {
            return TypeObjects.Boat;
        }

        detachment = submarineController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return detachment.getInfo().get(0).getTypeObjects();
        }

        detachment = catapultController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return detachment.getInfo().get(0).getTypeObjects();
        }
        return null;
    }

    /**
     * Unit types with no case here return 0.
     */
    public float getUISpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Bomber:
                return bomberController.UISpeed;
            case Panzer:
                return panzerController.UISpeed;
            case Boat:
                return boatController.UISpeed;
            case Submarine:
                return submarineController.UISpeed;
            case Infantryman:
                return infantrymanController.UISpeed;
            case Siege_Weapon:
                return catapultController.UISpeed;
        }
        return 0;
    }

    /**
     * Unit types with no case here return a move speed of 0.
     */
    public float getmoveSpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Bomber:
                return bomberController.moveSpeed;
            case Panzer:
                return panzerController.moveSpeed;
            case Boat:
                return boatController.moveSpeed;
            case Submarine:
                return submarineController.moveSpeed;
            case Infantryman:
                return infantrymanController.moveSpeed;
            case Siege_Weapon:
                return catapultController.moveSpeed;
        }
        return 0;
    }

    /**
     * Collects selected detachments from every controller, skipping any that are already moving; a
     * null controller or a null selection is skipped.
     */
    public ArrayList<Detachment> getSelectedDetachments() {
        ArrayList<Detachment> detachments = new ArrayList<>();
        if (infantrymanController != null && infantrymanController.selectedDetachment != null) {
            for (Detachment detachment : infantrymanController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }
        if (panzerController != null && panzerController.selectedDetachment != null) {
            for (Detachment detachment : panzerController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }
        if (bomberController != null && bomberController.selectedDetachment != null) {
            for (Detachment detachment : bomberController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (submarineController != null && submarineController.selectedDetachment != null) {
            for (Detachment detachment : submarineController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (boatController != null && boatController.selectedDetachment != null) {
            for (Detachment detachment : boatController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (catapultController != null && catapultController.selectedDetachment != null) {
            for (Detachment detachment : catapultController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        // The side whose turn it is comes first
        if (detachments.size() > 0 &&
                (isQueuePlayer && detachments.get(0).getSide() == Side.BOT
                        || !isQueuePlayer && detachments.get(0).getSide() == Side.PLAYER)) {
            // Reversing only moves the current side to the front when the two sides' entries sit
            // at opposite ends. A mixed order such as PLAYER, BOT, PLAYER may still begin with the
            // wrong side after the reverse.
            Collections.reverse(detachments);
        }

        return detachments;
    }

    /**
     * Same search order as the side-qualified overload below, but any side can match, so an ID
     * shared by both sides resolves to whichever the first controller returns.
     */
    public Detachment getDetachmentByIndex(int ID) {

        Detachment detachment = infantrymanController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = panzerController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = bomberController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = submarineController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = catapultController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = boatController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        return null;
    }

    /**
     * Searches in the order infantry, panzer, bomber, submarine, catapult, boat; this differs from
     * getTypeObjects, which checks boat before submarine.
     */
    public Detachment getDetachmentByIndex(int ID, Side side) {

        Detachment detachment = infantrymanController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = panzerController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = bomberController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = submarineController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = catapultController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = boatController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        return null;
    }

    public float getCurrentAxis() {
        return currentAxis;
    }

    /**
     * Siege weapons facing DOWN or TOP get fixed angles of -180 and 360. Every other case is
     * answered by the control point's direction table.
     */
    public float getCorrectDegrees(Detachment detachment) {
        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && detachment.getDirection() == Position.DOWN) {
            return -180f;
        } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && detachment.getDirection() == Position.TOP) {
            return 360f;
        }
        return controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects());
    }

    public ArrayList<Cell> getTreeCollections() {
        return treeCollections;
    }

    public void hideDetachmentsBotWithEffectTree() {
        // Once the game has ended, nothing is hidden or revealed any more.
        if (!isEndGame) {
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> panzerList = panzerController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> bomberList = bomberController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> infantryList = infantrymanController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> submarineList = submarineController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> boatList = boatController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> catapultList = catapultController.baseCollections;
            // playerList is rebuilt from scratch on every call and kept as a public field, so
            // readers see the most recent pass; botList is local and is consumed as bots get
            // revealed.
            playerList = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<Detachment> botList = new CopyOnWriteArrayList<>();
            if (panzerList != null) {
                if (panzerList.get(Side.PLAYER) != null) {
                    playerList.addAll(panzerList.get(Side.PLAYER));
                }
                if (panzerList.get(Side.BOT) != null) {
                    botList.addAll(panzerList.get(Side.BOT));
                }
            }

            if (bomberList != null) {
                if (bomberList.get(Side.PLAYER) != null) {
                    playerList.addAll(bomberList.get(Side.PLAYER));
                }
                if (bomberList.get(Side.BOT) != null) {
                    botList.addAll(bomberList.get(Side.BOT));
                }
            }

            if (infantryList != null) {
                if (infantryList.get(Side.PLAYER) != null) {
                    playerList.addAll(infantryList.get(Side.PLAYER));
                }
                if (infantryList.get(Side.BOT) != null) {
                    botList.addAll(infantryList.get(Side.BOT));
                }
            }

            if (submarineList != null) {
                if (submarineList.get(Side.PLAYER) != null) {
                    playerList.addAll(submarineList.get(Side.PLAYER));
                }
                if (submarineList.get(Side.BOT) != null) {
                    botList.addAll(submarineList.get(Side.BOT));
                }
            }

            if (boatList != null) {
                if (boatList.get(Side.PLAYER) != null) {
                    playerList.addAll(boatList.get(Side.PLAYER));
                }
                if (boatList.get(Side.BOT) != null) {
                    botList.addAll(boatList.get(Side.BOT));
                }
            }

            if (catapultList != null) {
                if (catapultList.get(Side.PLAYER) != null) {
                    playerList.addAll(catapultList.get(Side.PLAYER));
                }
                if (catapultList.get(Side.BOT) != null) {
                    botList.addAll(catapultList.get(Side.BOT));
                }
            }

            if (playerList != null) {
                for (Detachment detachmentPL : playerList) {
                    // Player detachments hidden in trees are handled separately, and only while
                    // the interactive step is -1.
                    if (interactiveController.getStep() == -1 && detachmentPL.getCellDetachment().getGround() == TypeObjects.Tree
                            && detachmentPL.getEffect() == Effect.SPY && detachmentPL.isEffectSpy()) {
                        spyOrNotPlayerDetch(detachmentPL);
                    }
                    // Bot detachments in trees are revealed within 3 cells of a player detachment and hidden beyond
                    for (int index = 0; index < botList.size(); index++) {
                        // Reveal range is a Chebyshev square: both the column and the row gap must
                        // be at most 3, so a bot 3 columns and 3 rows away (diagonal) is still
                        // revealed, while 4 in either axis is not.
                        if (Math.abs(detachmentPL.getCellDetachment().getColumn() - botList.get(index).getCellDetachment().getColumn()) <= 3
                                && Math.abs(detachmentPL.getCellDetachment().getRow() - botList.get(index).getCellDetachment().getRow()) <= 3) {

                            if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                // Detachments in Act.TEST are left untouched here and also stay in
                                // botList, so a farther player detachment can still hide them
                                // through the else branch.
                                if (botList.get(index).getAct() != Act.TEST) {
                                    if (botList.get(index).getTestDecalActors() != null) {
                                        botList.get(index).getTestDecalActors().setNoneEffect();
                                        botList.get(index).getTestDecalActors().updateUI();
                                    }
                                    for (int j = 0; j < botList.get(index).getInfo().size(); j++) {
                                        // Meshes are switched back on only when isAddBones is
                                        // false and the interactive step is -1; the effect flags
                                        // below are cleared regardless, so a bot can lose SPY
                                        // without becoming visible yet.
                                        if (!botList.get(index).isAddBones() && interactiveController.getStep() == -1) {
                                            botList.get(index).getInfo().get(j).setRender(true);
                                            botList.get(index).getInfo().get(j).setVisible(true);
                                        }
                                        botList.get(index).setEffectSpy(false);
                                        botList.get(index).setEffect(Effect.NONE);
                                        if (botList.get(index).getTestDecalActors() != null) {
                                            botList.get(index).getTestDecalActors().setRender(true);
                                        }
                                    }
                                    // Removing the revealed bot from this frame's botList means a
                                    // later player detachment in the outer loop cannot hide it
                                    // again in its else branch; the index is stepped back so the
                                    // element that shifted into this slot is not skipped.
                                    botList.remove(botList.get(index));
                                    index--;
                                }
                            }

                        } else {
                            // Out of range, a bot standing in a tree with no effect or with POWER
                            // is turned into SPY; any other effect is kept, and such a bot is not
                            // hidden by the block below.
                            if (botList.get(index).getEffect() == Effect.NONE || botList.get(index).getEffect() == Effect.POWER) {
                                if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                    botList.get(index).setEffect(Effect.SPY);
                                    botList.get(index).setEffectSpy(true);
                                }
                            }
                            // This branch runs once for every player detachment that is out of
                            // range, so a bot far from several player units is hidden repeatedly;
                            // hiding is idempotent, so the repeats are harmless.
                            if (botList.get(index).getEffect() == Effect.SPY) {
                                if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                    // A bot with an empty info list keeps its decal render flag,
                                    // because the decal is only switched off inside this per-info
                                    // loop.
                                    for (int j = 0; j < botList.get(index).getInfo().size(); j++) {
                                        botList.get(index).getInfo().get(j).setRender(false);
                                        botList.get(index).getInfo().get(j).setVisible(false);
                                        botList.get(index).setEffectSpy(true);
                                        botList.get(index).setEffect(Effect.SPY);
                                        if (botList.get(index).getTestDecalActors() != null) {
                                            botList.get(index).getTestDecalActors().setRender(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A player decal is switched on only when the first instanced info is both
                    // visible and rendered; it is never switched off here.
                    if (detachmentPL.getTestDecalActors() != null) {
                        if (detachmentPL.getInfo().size() > 0 && detachmentPL.getInfo().get(0).isVisible() && detachmentPL.getInfo().get(0).isRender()) {
                            detachmentPL.getTestDecalActors().setRender(true);
                        }
                    }
                }
            }
            // In low-FPS mode the instanced models are rebuilt for every unit type after the
            // visibility flags change.
            if (Map3DConstants.isLowFPS) {
                updateInstancingModel(TypeObjects.Bomber);
                updateInstancingModel(TypeObjects.Panzer);
                updateInstancingModel(TypeObjects.Infantryman);
                updateInstancingModel(TypeObjects.Siege_Weapon);
                updateInstancingModel(TypeObjects.Submarine);
                updateInstancingModel(TypeObjects.Boat);
            }
        }
    }

    public void hideBotDetachments() {

    }

    @Override
    public void hide() {

    }

    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect getSmoke() {
        return smoke;
    }

    public Renderable getFinishCellModel() {
        return finishCell;
    }

    public ShaderProgram getInstancingShader() {
        return instancingShader;
    }

    /**
     * Order matters here. The particle batch must be added to particleSystem before the load
     * parameter is built from getBatches(). The sea flag must be written to shared preferences
     * before setSea reads it. The detachment maps must be filled before createEuropeMap receives
     * them.
     */
    public void init() {
        String vert = Gdx.files.internal("shaders/instanced-renderingVert.glsl").readString();
        String frag = Gdx.files.internal("shaders/instanced-renderingFrag.glsl").readString();

        instancingShader = new ShaderProgram(vert, frag);

        // Fails fast with the GLSL log, so a broken shader surfaces here and not as a blank render
        // later.
        if (!instancingShader.isCompiled()) {
            throw new GdxRuntimeException("Shader compile error: " + instancingShader.getLog()
            );
        }
        gameController = this;

        GameEngineController.getShared().edit().putBoolean("isDispose", false).apply();

        // When nothing is saved, or the repository is missing, the screen starts paused. Note that
        // the next line still dereferences the repository.
        if (GameEngineController.getSave3DRepository() == null || !GameEngineController.getSave3DRepository().isSaved()) {
            pause();
        }

        GameEngineController.getSave3DRepository().isWorldSave();

        isCalcDamage = 0;

        // 67 is the vertical field of view in degrees. The camera sits 2640 units above the origin
        // and is then tilted by CAMERA_ANGLE around X.
        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0, 2640, 0);

        camera.rotate(Vector3.X, Map3DConstants.CAMERA_ANGLE);

        // Near 1000 and far 12000 bracket the map seen from height 2640. Geometry closer than 1000
        // units to the camera is clipped.
        camera.far = 12000;
        camera.near = 1000f;
        isEndGame = false;
        camera.update();

        profiler = new GLProfiler(Gdx.graphics);
        profiler.enable();

        cameraGroupStrategy = new CameraGroupStrategy(camera);
        decalBatch = new DecalBatch(cameraGroupStrategy);

        // Keeps the tilt already applied above, so later rotations can be made relative to it.
        currentAxis = Map3DConstants.CAMERA_ANGLE;

        cloud2d = new ParticleEffect();

        cloud2d.load(Gdx.files.internal("particleSystem/cloud.pfx"), Gdx.files.internal("particleSystem/"));

        cloud2d.setEmittersCleanUpBlendFunction(false);
        cloud2d.setPosition(600, 200);
        cloud2d.scaleEffect(7f);

        Gdx.graphics.setContinuousRendering(true);

        particleSystem = new ParticleSystem();

        // Called before any batch is added.
        particleSystem.end();

        // Camera-facing billboards, sorted by distance, with capacity 200 as passed here. The
        // batch needs the camera for alignment and sorting.
        billboardParticleBatch = new BillboardParticleBatch(ParticleShader.AlignMode.ViewPoint, true, 200);
        ParticleSorter.Distance distanceSorter = new ParticleSorter.Distance();
        billboardParticleBatch.setSorter(distanceSorter);
        billboardParticleBatch.setCamera(camera);

        particleSystem.add(billboardParticleBatch);

        assetManager = new AssetManager();
        // Effects loaded with this parameter bind to the batches already added to particleSystem.
        // A batch added after this point would not be bound to these effects.
        ParticleEffectLoader.ParticleEffectLoadParameter loadParam = new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
        assetManager.load("particleSystem/groundExplosion.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, loadParam);
        assetManager.load("particleSystem/smoke1.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, loadParam);
        assetManager.load("particleSystem/fire.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, loadParam);
        // Blocks until all three effects are loaded, so the get() calls below cannot miss.
        assetManager.finishLoading();

        com.badlogic.gdx.graphics.g3d.particles.ParticleEffect ballGroundEffectPr = assetManager.get("particleSystem/groundExplosion.pfx");
        // Works on a copy so scale and translate do not alter the asset held by the manager.
        // Smoke, by contrast, is used directly from the manager.
        groundExplosion = ballGroundEffectPr.copy();
        groundExplosion.init();
        groundExplosion.start();

        smoke = assetManager.get("particleSystem/smoke1.pfx");

        isTakeTheTurn = false;
        // The scale of 50 and the drop of 70 on Y are applied once here, and they accumulate if
        // the effect is transformed again.
        groundExplosion.scale(new Vector3(50f, 50f, 50f));
        smoke.scale(new Vector3(25f, 25f, 25f));
        groundExplosion.translate(new Vector3(0, -70f, 0));

        com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire2 = assetManager.get("particleSystem/fire.pfx");
        // The copy stays usable after fire2, the original loaded asset, is disposed below.
        fire = fire2.copy();
        fire.init();
        fire.start();

        isTakeTheTurn = false;

        fire2.dispose();

        position = camera.position;
        fontFactory = FontFactory.ourInstance();
        cellController = CellController.ourInstance();
        worldModelsController = WorldModelsController.ourInstance();
        catapultController = CatapultController.ourInstance();
        bomberController = BomberController.ourInstance();
        submarineController = SubmarineController.ourInstance();
        boatController = BoatController.ourInstance();
        panzerController = PanzerController.ourInstance();
        infantrymanController = InfantrymanController.ourInstance();
        soundManager = SoundManager.ourInstance();
        soundManager.init();

        armyPotentials = new EnumMap<>(TypeObjects.class);
        countDetachmentsBot = new EnumMap<>(TypeObjects.class);
        // Null only on the first init() of this instance; see the field comment.
        if (countDetachments == null) {
            countDetachments = new EnumMap<>(TypeObjects.class);
        }

        // A saved world keeps its own detachments and sea flag. Random bot counts are generated
        // only for a new battle.
        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
            clearAllDetachments();
            if (countDetachmentsBot.size() > 0) {
                countDetachmentsBot.clear();
            }

            // Each unit type is mapped to its 3D type and given 1 to 3 bot detachments, inclusive.
            // When two unit types map to the same 3D type, the later put overwrites the earlier
            // one.
            for (int i = 0; i < ArmyUnitType.values().length; i++) {
                countDetachmentsBot.put(ArmyUnitFactory.get3DUnitTypeByUnits(ArmyUnitType.values()[i]),
                        MathUtils.random(1,3));
            }
        }

        DefaultShader.Config conf = new DefaultShader.Config();
        // Allows up to 50 bones per skinned model in the default shader.
        conf.numBones = 50;

        modelBatch = new ModelBatch(new DefaultShaderProvider(conf));

        cloudBorderController = CloudBorderController.ourInstance();

        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

        interactiveController = Interactive3DController.ourInstance();

        // Tutorial step 3 clears the bot and resets the selected cell to (-1, -1).
        if (UserSettingsController.getInstance().getStep3dTutorial() == 3) {
            interactiveController.setBot(null);
            UserSettingsController.saveSelectedCell(-1, -1);
        }

        // The sea is shown when either side brings warships or siege weapons
        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
            int playerShip = 0;
            int playerSiegeWeapons = 0;
            int botShip;
            int botSiegeWeapons;

            // Player is the invader. The bot's ships and siege weapons come from the invasion, and
            // the player's come from the target country's defending army.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {

                botShip = invasion.getWarships().intValue();
                botSiegeWeapons = invasion.getSiegeWeapon().intValue();

                List<ArmyUnit> playerArmy = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());

                int shipIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(playerArmy), ArmyUnitType.WARSHIP);

                if (shipIndex > -1) {
                    ArmyUnit armyUnit = playerArmy.get(shipIndex);
                    // Amounts are truncated toward zero, so 2.9 becomes 2 and 0.5 becomes 0, which
                    // does not count toward showing the sea.
                    playerShip = new BigDecimal(armyUnit.getAmount()).setScale(0, RoundingMode.DOWN).intValue();
                }

                int siegeWeaponsIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(playerArmy), ArmyUnitType.SIEGE_WEAPON);

                if (siegeWeaponsIndex > -1) {
                    ArmyUnit armyUnit = playerArmy.get(siegeWeaponsIndex);
                    playerSiegeWeapons = new BigDecimal(armyUnit.getAmount()).setScale(0, RoundingMode.DOWN).intValue();
                }

            } else {
                // Player is defending. The invasion values are defaults that are overridden when
                // the bot's army list holds these unit types.
                botShip = invasion.getWarships().intValue();
                botSiegeWeapons = invasion.getSiegeWeapon().intValue();

                List<ArmyUnit> botArmy = InvasionController.getInstance().getDefendingArmyForPlayerCountry();

                int shipIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(botArmy), ArmyUnitType.WARSHIP);
                if (shipIndex > -1) {
                    ArmyUnit armyUnit = botArmy.get(shipIndex);
                    // As for the other three, the amount is truncated toward zero.
                    botShip = new BigDecimal(armyUnit.getAmount()).setScale(0, RoundingMode.DOWN).intValue();
                }

                int siegeWeaponsIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(botArmy), ArmyUnitType.SIEGE_WEAPON);

                if (siegeWeaponsIndex > -1) {
                    ArmyUnit armyUnit = botArmy.get(siegeWeaponsIndex);
                    botSiegeWeapons = new BigDecimal(armyUnit.getAmount()).setScale(0, RoundingMode.DOWN).intValue();
                }
            }

            // Persisted so a restored saved world, which skips this block, reads the same flag
            // below.
            GameEngineController.getShared().edit().putBoolean("isSeaVisible", playerShip > 0 || botShip > 0 || playerSiegeWeapons > 0 || botSiegeWeapons > 0).apply();
        }

        // Defaults to false when the flag was never written.
        worldModelsController.setSea(GameEngineController.getShared().getBoolean("isSeaVisible", false));

        worldModelsController.createEuropeMap(countDetachments, countDetachmentsBot, invasionId);
        createEnvironment();

        healthController = HealthController.ourInstance();

        // Room for 20 Quad3D items per flush.
        flexBatch = new FlexBatch<>(Quad3D.class, 20, 0);

        waveShader = new WaveShader();
        waveShader.init();

        sea = new Quad3D();
        // The texture follows the map type of the non-player country when the player invades, and
        // of the player's own country when the player defends.
        Texture texture = new Texture(Gdx.files.internal(PathFactory.ourInstance().getPathByType(
                    Map3DConstants.getMapTypeByCountryId((invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) ? invasion.getTargetCountryId() : PlayerCountry.getInstance().getId()),
                    TypeObjects.Sea)));
        sea.texture(texture)
           .blend();

        // DESERT and EUROPE maps use a 1300x1800 sea quad, and all other maps use 1400x1940.
        if (worldModelsController.mapType.equals(MapType.DESERT) ||
                worldModelsController.mapType.equals(MapType.EUROPE)) {
            sea.size(1300.0f, 1800.0f);
        } else {
            sea.size(1400.0f, 1940.0f);
        }

        shapeRenderer = new ShapeRenderer();

        spriteBatch = new SpriteBatch();

        decal = Decal.newDecal(200, 240, new TextureRegion(), true);
        // Standard alpha blending, so the decal's transparent texels show the scene behind.
        decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        flexBatch.setShader(waveShader.getProgram());

        fireShader = new FireShader();
        fireShader.init();

        halfBlackPlato = new HalfBlackPlato();
        halfBlackPlato.init();

        finishCell = null;

        createEllipseOnTransparencyRect();

        setGameRunning(true);

        controlPointOnMap = new ControlPointOnMap();
    }

    /**
     * Sums each side's detachment potentials per unit type into armyPotentials as {player, bot},
     * rounded half-up to whole numbers. For example, parts 1.2 + 1.3 = 2.5 become 3. A side with
     * no collection stays at zero, so every type always gets an entry. armyPotentials must be
     * created before this runs.
     */
    public void initArmyPotential() {
        BigDecimal infantryPlayer = BigDecimal.ZERO;
        BigDecimal infantryBot = BigDecimal.ZERO;
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : infantrymanController.baseCollections.get(Side.PLAYER)){
                for (InstancedInfo info : detach.getInfo()) {
                    infantryPlayer = infantryPlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : infantrymanController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    infantryBot = infantryBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        // Rounding happens once on the exact BigDecimal sum, not per part, so fractional parts can
        // add up to a whole unit. Parts of 0.4 and 0.4 give 1 here, where rounding each first
        // would give 0.
        armyPotentials.put(TypeObjects.Infantryman, new BigInteger[]{infantryPlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), infantryBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal panzerPlayer = BigDecimal.ZERO;
        BigDecimal panzerBot = BigDecimal.ZERO;
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : panzerController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    panzerPlayer = panzerPlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : panzerController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    panzerBot = panzerBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Panzer, new BigInteger[]{panzerPlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), panzerBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});


        BigDecimal bomberPlayer = BigDecimal.ZERO;
        BigDecimal bomberBot = BigDecimal.ZERO;
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : bomberController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    bomberPlayer = bomberPlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : bomberController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    bomberBot = bomberBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Bomber, new BigInteger[]{bomberPlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), bomberBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});


        BigDecimal submarinePlayer = BigDecimal.ZERO;
        BigDecimal submarineBot = BigDecimal.ZERO;
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : submarineController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    submarinePlayer = submarinePlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : submarineController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    submarineBot = submarineBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Submarine, new BigInteger[]{submarinePlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), submarineBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal boatPlayer = BigDecimal.ZERO;
        BigDecimal boatBot = BigDecimal.ZERO;
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : boatController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    boatPlayer = boatPlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : boatController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    boatBot = boatBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Boat, new BigInteger[]{boatPlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), boatBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal catapultPlayer = BigDecimal.ZERO;
        BigDecimal catapultBot = BigDecimal.ZERO;
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : catapultController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    catapultPlayer = catapultPlayer.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : catapultController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    catapultBot = catapultBot.add(info.getPartDetachmentPotential());
                }
            }
        }
        // Catapult detachments are stored under the Siege_Weapon key, not under a catapult key.
        armyPotentials.put(TypeObjects.Siege_Weapon, new BigInteger[]{catapultPlayer.setScale(0, RoundingMode.HALF_UP).toBigInteger(), catapultBot.setScale(0, RoundingMode.HALF_UP).toBigInteger()});
    }

    /**
     * Fills player and bot detachment counts for all six types, writing 0 where a side has no
     * collection, so later reads of either map never find a type missing. isBoatAlone is only ever
     * cleared here, never set back to true, so it stays false from an earlier battle unless reset
     * elsewhere.
     */
    public void initCountDetachments() {
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Infantryman, infantrymanController.baseCollections.get(Side.PLAYER).size());
            // Only infantry, bombers, panzers and catapults clear isBoatAlone. Submarines and
            // boats leave it true, so a player force made only of naval units keeps it set.
            isBoatAlone = false;
        } else countDetachments.put(TypeObjects.Infantryman, 0);
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Bomber, bomberController.baseCollections.get(Side.PLAYER).size());
            isBoatAlone = false;
        }
        else countDetachments.put(TypeObjects.Bomber, 0);

        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.PLAYER) != null) {
            isBoatAlone = false;
            countDetachments.put(TypeObjects.Panzer, panzerController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Panzer, 0);
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Submarine, submarineController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Submarine, 0);
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Boat, boatController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Boat, 0);
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Siege_Weapon, catapultController.baseCollections.get(Side.PLAYER).size());
            isBoatAlone = false;
        }
        else countDetachments.put(TypeObjects.Siege_Weapon, 0);

        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Infantryman, infantrymanController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Infantryman, 0);
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Bomber, bomberController.baseCollections.get(Side.BOT).size());
        }
        else countDetachmentsBot.put(TypeObjects.Bomber, 0);
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Panzer, panzerController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Panzer, 0);
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Submarine, submarineController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Submarine, 0);
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Boat, boatController.baseCollections.get(Side.BOT).size());

        } else countDetachmentsBot.put(TypeObjects.Boat, 0);
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Siege_Weapon, catapultController.baseCollections.get(Side.BOT).size());
        }
        else countDetachmentsBot.put(TypeObjects.Siege_Weapon, 0);
    }

    /**
     * Gathers the player's tree cells. It returns false at the first tree whose cell addTree
     * rejects while a player detachment stands on it: that detachment gets Effect.POWER and
     * SkipSpiesDetachmentsUser is set. Because it returns early, treeCollections may then hold
     * only part of the trees. The method assumes the world models map has a Tree entry backed by
     * an ArrayList; otherwise the cast or the size call throws.
     */
    public boolean initTreeCollections() {
        treeCollections = new ArrayList<>();
        // Reset on every call so a skip flagged in an earlier pass does not carry over when no
        // detachment is found this time.
        SkipSpiesDetachmentsUser = false;
        ArrayList<InstancedInfo> tree = worldModelsController.getModels().get(TypeObjects.Tree);
        for (int i = 0; i < tree.size(); i++) {
            // Several trees can share one cell, so cells already recorded are skipped to avoid
            // duplicates.
            if (!isCellAdded(tree.get(i).getCurrentCell())) {
                if (addTree(tree.get(i).getCurrentCell())) {
                        // A cell is kept if it is unchecked and holds no detachment (index -1), or
                        // if it holds a player detachment. Cells occupied by bot detachments are
                        // left out.
                        if ((!tree.get(i).getCurrentCell().isChecked()
                                && tree.get(i).getCurrentCell().getIndexDetachment() == -1)
                                || (getDetachmentByIndex(tree.get(i).getCurrentCell().getIndexDetachment(), Side.PLAYER) != null)) {
                            treeCollections.add(tree.get(i).getCurrentCell());
                        }
                } else {
                    Detachment detach = getDetachmentByIndex(tree.get(i).getCurrentCell().getIndexDetachment(), Side.PLAYER);
                    if (detach != null)
                    {
                        detach.setEffect(Effect.POWER);
                        SkipSpiesDetachmentsUser = true;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Cuts the wound sheet into a 10x3 grid (30 frames) and the bang sheet into a 4x4 grid (16
     * frames), read row by row. The array sizes and loop bounds must match these split factors, or
     * frames go missing or the index runs past the array. For example, a 1000x300 wound sheet
     * gives 100x100 frames.
     */
    public void initWoundAnim() {
        Texture wound = TextureFactory.ourInstance().getWound();
        Texture bang = TextureFactory.ourInstance().getBang();
        TextureRegion[][] woundRegions = TextureRegion.split(wound, wound.getWidth() / 10, wound.getHeight() / 3);
        TextureRegion[][] bangRegions = TextureRegion.split(bang, bang.getWidth() / 4, bang.getHeight() / 4);
        TextureRegion[] woundAnim = new TextureRegion[30];
        TextureRegion[] bangAnim = new TextureRegion[16];
        int index = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 10; j++) {
                woundAnim[index++] = woundRegions[i][j];
            }
        }
        index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                bangAnim[index++] = bangRegions[i][j];
            }
        }
        // At 0.025 s per frame the wound animation lasts 30 * 0.025 = 0.75 s and the bang
        // animation 16 * 0.025 = 0.4 s.
        woundAnimation = new Animation<>(0.025f, woundAnim);
        bangAnimation = new Animation<>(0.025f, bangAnim);
    }

    /**
     * Returns true only when all six controllers exist and no bot collection still has
     * detachments. A bomber collection also counts as gone when its first detachment is DEAD. If
     * any controller is null it returns false and leaves isPlayerWin unchanged. When all exist,
     * isPlayerWin is set to true whether or not the bot is wiped out, so read it only after this
     * returns true. The inner null checks on controllers are always true here. baseCollections
     * itself is not null-checked, so a null map throws.
     */
    public boolean isAllDeathBot() {
        boolean result = false;
        if (infantrymanController != null && panzerController != null && bomberController != null && submarineController != null && catapultController != null && boatController != null) {
            boolean end = true;
            if (infantrymanController != null && infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (panzerController != null && panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            // Only the bomber at index 0 is checked for DEAD, so a dead first bomber hides any
            // live bombers after it.
            if (bomberController != null && bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0 && bomberController.baseCollections.get(Side.BOT).get(0).getAct() != Act.DEAD) {
                end = false;
            }
            if (submarineController != null && submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (catapultController != null && catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (boatController != null && boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            result = end;
            isPlayerWin = true;
        }
        return result;
    }

    /**
     * Total number of selected detachments across all six controllers. A controller's selection is
     * counted only when its baseCollections exists. selectedDetachment must not be null, since its
     * size is read first.
     */
    public int isActive() {
        int sum = 0;
        if (infantrymanController.baseCollections != null && infantrymanController.selectedDetachment.size() > 0)
            sum += infantrymanController.selectedDetachment.size();
        if (panzerController.baseCollections != null && panzerController.selectedDetachment.size() > 0)
            sum += panzerController.selectedDetachment.size();
        if (bomberController.baseCollections != null && bomberController.selectedDetachment.size() > 0)
            sum += bomberController.selectedDetachment.size();
        if (submarineController.baseCollections != null && submarineController.selectedDetachment.size() > 0)
            sum += submarineController.selectedDetachment.size();
        if (catapultController.baseCollections != null && catapultController.selectedDetachment.size() > 0)
            sum += catapultController.selectedDetachment.size();
        if (boatController.baseCollections != null && boatController.selectedDetachment.size() > 0)
            sum += boatController.selectedDetachment.size();
        return sum;
    }

    /**
     * Same total as isActive, but gated on each controller having a bot collection rather than on
     * baseCollections being non-null. selectedDetachment is shared between sides, so this counts
     * the same selections. baseCollections must be non-null here, or the get call throws.
     */
    public int isActiveBot() {
        int sum = 0;
        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.selectedDetachment.size() > 0)
            sum += infantrymanController.selectedDetachment.size();
        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.selectedDetachment.size() > 0)
            sum += panzerController.selectedDetachment.size();
        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.selectedDetachment.size() > 0)
            sum += bomberController.selectedDetachment.size();
        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.selectedDetachment.size() > 0)
            sum += submarineController.selectedDetachment.size();
        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.selectedDetachment.size() > 0)
            sum += catapultController.selectedDetachment.size();
        if (boatController.baseCollections.get(Side.BOT) != null && boatController.selectedDetachment.size() > 0)
            sum += boatController.selectedDetachment.size();
        return sum;
    }

    /**
     * Returns true only when no controller has animations in progress, i.e. every countAnim is
     * zero or below.
     */
    public boolean isAllAnimationEnded() {

        if (infantrymanController.countAnim > 0) return false;
        if (panzerController.countAnim > 0) return false;
        if (bomberController.countAnim > 0) return false;
        if (submarineController.countAnim > 0) return false;
        if (catapultController.countAnim > 0) return false;
        if (boatController.countAnim > 0) return false;
        return true;
    }

    /**
     * Returns true when the player has no usable units left. A null list or an empty list counts
     * as no units.
     */
    public boolean isAllDeathPlayer(boolean isCheckBoat) {
        boolean isEndGame = true;
        if (infantrymanController != null && infantrymanController.baseCollections.get(Side.PLAYER) != null && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        if (panzerController != null && panzerController.baseCollections.get(Side.PLAYER) != null && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        // A player bomber list that still holds entries does not by itself keep the game alive.
        // Only the first bomber's act is checked: if it is DEAD, the bombers count as gone even
        // though the list is not empty.
        if (bomberController != null && bomberController.baseCollections.get(Side.PLAYER) != null && bomberController.baseCollections.get(Side.PLAYER).size() > 0 && bomberController.baseCollections.get(Side.PLAYER).get(0).getAct() != Act.DEAD) {
            isEndGame = false;
        }

        if (submarineController != null && submarineController.baseCollections.get(Side.PLAYER) != null && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        if (catapultController != null && catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        // Boats are counted only when the caller asks for it. With isCheckBoat false, a player
        // left with nothing but boats is still treated as having lost.
        if (isCheckBoat) {
            if (boatController != null && boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
                isEndGame = false;
            }
        }

        // Any of the six controllers being null forces a false result, even when every present
        // controller has no player units. A partly set up battle never counts as lost, and this
        // check overrides the per-unit checks above it.
        if (panzerController == null
                || submarineController == null
                || infantrymanController == null
                || bomberController == null
                || catapultController == null
                || boatController == null
        ) {
            isEndGame = false;
        }

        // isPlayerWin is only ever cleared here, never set. A false result leaves whatever value
        // it already had.
        if (isEndGame) {
            isPlayerWin = false;
        }
        return isEndGame;
    }

    /**
     * True when every player detachment carries the SPY effect. A null or empty list passes, so a
     * player with no units at all also returns true. Boats are not checked. Every controller
     * except the boat controller is dereferenced without a null check, so all of them must be set
     * before calling.
     */
    public boolean isAllDetachmentsUserSpy() {
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment details : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (details.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment tanks : panzerController.baseCollections.get(Side.PLAYER)) {
                if (tanks.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment bombers : bomberController.baseCollections.get(Side.PLAYER)) {
                // A dead bomber is skipped even without SPY, unlike every other unit type here.
                if (bombers.getEffect() != Effect.SPY && bombers.getAct() != Act.DEAD) {
                    return false;
                }
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment submarines : submarineController.baseCollections.get(Side.PLAYER)) {
                if (submarines.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment catapults : catapultController.baseCollections.get(Side.PLAYER)) {
                if (catapults.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same test as isAllDetachmentsUserSpy, but without catapults and without the DEAD exemption
     * for bombers. A dead bomber that is not a spy makes this return false.
     */
    public boolean isAllDetachmentsUserSpyNotCatapult() {
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment details : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (details.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment tanks : panzerController.baseCollections.get(Side.PLAYER)) {
                if (tanks.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment bombers : bomberController.baseCollections.get(Side.PLAYER)) {
                if (bombers.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment submarines : submarineController.baseCollections.get(Side.PLAYER)) {
                if (submarines.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * True when no instance of the detachment is visible, and also when the detachment has no
     * instances at all.
     */
    public boolean isAllUnitsBehindTheCamera(Detachment detachment) {
        boolean isAllUnitsBehindTheCamera = true;
        for (InstancedInfo info : detachment.getInfo()) {
            if (info.isVisible()) {
                isAllUnitsBehindTheCamera = false;
                break;
            }
        }
        return isAllUnitsBehindTheCamera;
    }

    /**
     * True while at least one bot detachment can still act. Each unit type has its own rule.
     * Infantry and panzers need steps left and isAllowed(). Bombers and submarines also need
     * currentBehavior to be something other than 1. Catapults only need steps left.
     */
    public boolean isBotDetachmentAllowedLeft() {
        if (infantrymanController != null) {
            if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : infantrymanController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed()) {
                        return true;
                    }
                }
            }
        }
        if (panzerController != null) {
            if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : panzerController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed()) {
                        return true;
                    }
                }
            }
        }

        if (bomberController != null) {
            if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : bomberController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed() && currentBehavior != 1) {
                        return true;
                    }
                }
            }
        }

        if (submarineController != null) {
            if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : submarineController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed() && currentBehavior != 1) {
                        return true;
                    }
                }
            }
        }

        if (catapultController != null) {
            if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : catapultController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }


        if (boatController != null) {
            if (boatController.baseCollections != null && boatController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : boatController.baseCollections.get(Side.BOT)) {
                    // Because && binds tighter than ||, this reads as (steps > 0 and behavior is
                    // not 1) or (behavior is 1 and not all player units are spies). The second
                    // part does not depend on the boat being looked at, so any bot boat at all
                    // returns true in that case. It calls isAllDetachmentsUserSpy, which needs
                    // every non-boat controller to be set.
                    if (info.getCountStep() > 0 && currentBehavior != 1 || (!isAllDetachmentsUserSpy() && currentBehavior == 1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Both the catapult and the boat controllers must be set, because neither is null-checked. A
     * null list counts as empty.
     */
    public boolean isCatapultAndBoatLeft() {
        return catapultController.baseCollections.get(Side.PLAYER) != null
                && catapultController.baseCollections.get(Side.PLAYER).size() > 0
                && boatController.baseCollections.get(Side.PLAYER) != null
                && boatController.baseCollections.get(Side.PLAYER).size() > 0;
    }

    /**
     * Same preconditions as isCatapultAndBoatLeft. True if either unit type still has player
     * detachments.
     */
    public boolean isCatapultOrBoatLeft() {
        return (catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0)
                || (boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0);
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    /**
     * Counts player detachments that still have steps left and returns true only when that count
     * is 0. Unlike isPlayerMovesLeft, it dereferences every controller without a null check, so
     * all six must be set. A null list adds nothing to the count.
     */
    public boolean isLastDetachmentsBeforePassingTheMoveToTheBot() {
        boolean isEndMove = true;
        int amount = 0;
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : bomberController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : panzerController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : submarineController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : catapultController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : boatController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (amount == 0) {
            isEndMove = true;
        } else {
            isEndMove = false;
        }
        return isEndMove;
    }

    public boolean isMovingUnits() {
        return isMovingUnits;
    }


    /**
     * Returns true as soon as any player detachment has steps left. Null controllers and null
     * lists are skipped.
     */
    public boolean isPlayerMovesLeft(final boolean switchBattleSide) {
        if (infantrymanController != null) {
            if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : infantrymanController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (panzerController != null) {
            if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : panzerController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }

        if (bomberController != null) {
            if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : bomberController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (submarineController != null) {

            if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : submarineController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (catapultController != null) {

            if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : catapultController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (boatController != null) {

            if (boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : boatController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        // The turn is handed to the bot only when no player moves are left, and only if the caller
        // asks for it. Passing false makes this a pure query with no side effect.
        if (switchBattleSide) {
            passingTheTurnToTheBot();
        }
        return false;
    }

    public boolean isSmoke() {
        return isSmoke;
    }

    public void loadedDataAfterPause() {
        gameController = this;
        isCalcDamage = 0;

        // When resuming after a pause, the unit controllers still hold models from the previous
        // session, so these are disposed before they are rebuilt below.
        if (isPause) {
            infantrymanController.disposeModels();
            panzerController.disposeModels();
            bomberController.disposeModels();
            submarineController.disposeModels();
            catapultController.disposeModels();
            boatController.disposeModels();
        }
        instancingShader = new ShaderProgram(Gdx.files.internal("shaders/instanced-renderingVert.glsl"),
                Gdx.files.internal("shaders/instanced-renderingFrag.glsl"));

        profiler = new GLProfiler(Gdx.graphics);
        profiler.enable();

        // Throws immediately if the instancing shader fails to compile, before any other GPU
        // resources are created.
        if (!instancingShader.isCompiled()) throw new GdxRuntimeException("Shader compile error: " + instancingShader.getLog());
        // A saved 3D state means the battle is restored, so initialization is skipped. Without a
        // save, pause() is called to clear the world and reset cells first.
        if (GameEngineController.getSave3DRepository() != null && GameEngineController.getSave3DRepository().isSaved()) {
            isInit = false;
        } else {
            pause();
        }

        // This calls getSave3DRepository() without a null check, whereas the condition above
        // allows for a null repository.
        GameEngineController.getSave3DRepository().isWorldSave();

        controlPointOnMap = new ControlPointOnMap();
        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0f, 2640f, 0f);
        camera.rotate(Vector3.X, Map3DConstants.CAMERA_ANGLE);
        // near = 1000 and far = 12000 bracket the camera height of 2640. Geometry closer than 1000
        // units to the camera is clipped.
        camera.far = 12000f;
        camera.near = 1000f;
        camera.update();

        cameraGroupStrategy = new CameraGroupStrategy(camera);
        decalBatch = new DecalBatch(cameraGroupStrategy);

        currentAxis = Map3DConstants.CAMERA_ANGLE;

        if (cloud2d != null) {
            cloud2d.dispose();
            cloud2d = null;
        }
        isEndGame = false;

        cloudBorderController.initShader();

        DefaultShader.Config config = new DefaultShader.Config();
        // Raises the skinning bone limit of the default shader so animated unit models with up to
        // 50 bones render.
        config.numBones = 50;
        modelBatch = new ModelBatch(new DefaultShaderProvider(config), cloudBorderController);
        particleSystem = null;

        cloud2d = new ParticleEffect();
        cloud2d.load(Gdx.files.internal("particleSystem/cloud.pfx"), Gdx.files.internal("particleSystem/"));
        cloud2d.setEmittersCleanUpBlendFunction(false);
        cloud2d.setPosition(600, 200);
        cloud2d.scaleEffect(13.f);

        particleSystem = new ParticleSystem();
        // end() is called on an empty system before any batch is added, so the first frame's
        // begin/end pairing starts from a closed state.
        particleSystem.end();
        billboardParticleBatch = new BillboardParticleBatch(ParticleShader.AlignMode.ViewPoint, true, 200);
        ParticleSorter.None particleSorter = new ParticleSorter.None();
        billboardParticleBatch.setSorter(particleSorter);
        billboardParticleBatch.setCamera(camera);
        particleSystem.add(billboardParticleBatch);

        if (assetManager != null) {
            assetManager.dispose();
        }
        assetManager = new AssetManager();
        // All three effects are loaded against the billboard batch added above. That batch must be
        // in the system before loading, or the effects have no batch to draw into.
        ParticleEffectLoader.ParticleEffectLoadParameter pointSpriteParticleBatchParameter = new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
        assetManager.load("particleSystem/groundExplosion.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, pointSpriteParticleBatchParameter);
        assetManager.load("particleSystem/smoke1.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, pointSpriteParticleBatchParameter);
        assetManager.load("particleSystem/fire.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class, pointSpriteParticleBatchParameter);
        assetManager.finishLoading();
        groundExplosion = assetManager.get("particleSystem/groundExplosion.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class);
        // A copy is kept so that scaling and translating do not change the cached asset instance.
        groundExplosion = groundExplosion.copy();
        groundExplosion.init();
        groundExplosion.start();

        isTakeTheTurn = false;

        // Unlike fire and the ground explosion, smoke uses the asset manager's instance directly,
        // so the scale below applies to the cached asset itself.
        smoke = assetManager.get("particleSystem/smoke1.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class);

        groundExplosion.scale(new Vector3(50f, 50f, 50f));
        groundExplosion.translate(new Vector3(0f, -70f, 0f));

        smoke.scale(new Vector3(25f, 25f, 25f));

        com.badlogic.gdx.graphics.g3d.particles.ParticleEffect template = assetManager.get("particleSystem/fire.pfx", com.badlogic.gdx.graphics.g3d.particles.ParticleEffect.class);
        fire = template.copy();
        fire.init();
        fire.start();
        // The template is disposed once its copy has been taken, so only the copy is used
        // afterwards.
        template.dispose();
        // shares the camera's position vector
        position = camera.position;

        // soundManager is dereferenced before being reassigned, so it must already be set when
        // this method runs.
        soundManager.dispose();
        soundManager = SoundManager.ourInstance();
        soundManager.init();

        if (fontFactory != null) {
            fontFactory.dispose();
            fontFactory = null;
        }

        ModelsCreatorByTypeController.ourInstance().dispose();
        fontFactory = FontFactory.ourInstance();

        infantrymanController.initShader();
        panzerController.initShader();
        bomberController.initShader();
        submarineController.initShader();
        boatController.initShader();
        catapultController.initShader();

        // Tutorial step 3 clears the bot and the saved cell selection, using -1, -1 as the "no
        // cell" value.
        if (UserSettingsController.getInstance().getStep3dTutorial() == 3){
            interactiveController.setBot(null);
            UserSettingsController.saveSelectedCell(-1, -1);
        }
        worldModelsController.createEuropeMap(countDetachments, countDetachmentsBot, invasionId);
        createEnvironment();

        healthController.dispose();
        healthController = null;
        healthController = HealthController.ourInstance();
        flexBatch = new FlexBatch<Quad3D>(Quad3D.class, 20, 0);

        waveShader.dispose();
        waveShader = new WaveShader();
        waveShader.init();

        flexBatch.setShader(waveShader.getProgram());

        sea = new Quad3D();

        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        int playerId = PlayerCountry.getInstance().getId();
        // myId becomes the target country when the player is the invader, and otherwise the
        // player's own id. The map style and sea texture are chosen from it.
        int myId = invasion.getInvaderCountryId() == playerId
                ? invasion.getTargetCountryId()
                : PlayerCountry.getInstance().getId();
        MapType mapType = Map3DConstants.getMapTypeByCountryId(myId);
        Texture texture = new Texture(Gdx.files.internal(PathFactory.ourInstance().getPathByType(mapType, TypeObjects.Sea)));

        sea.texture(texture);
        sea.blend();

        // Desert and Europe maps use a smaller sea quad, 1300x1800, than the other map types,
        // which use 1400x1940.
        if (WorldModelsController.ourInstance().mapType.equals(MapType.DESERT) || WorldModelsController.ourInstance().mapType.equals(MapType.EUROPE)) {
            sea.size(1300, 1800);
        } else {
            sea.size(1400f, 1940f);
        }

        Gdx.input.setInputProcessor(new CustomGD(this));

        shapeRenderer = null;
        shapeRenderer = new ShapeRenderer();

        spriteBatch = null;
        spriteBatch = new SpriteBatch();

        decal = Decal.newDecal(200, 240, new TextureRegion(), true);
        decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (fireShader != null) {
            fireShader.dispose();
        }
        fireShader = new FireShader();
        fireShader.init();

        halfBlackPlato = new HalfBlackPlato();
        halfBlackPlato.init();
        finishCell = null;
        createEllipseOnTransparencyRect();

        // Rendering is switched to continuous only after every resource above exists, so no frame
        // is drawn half-initialized.
        setGameRunning(true);
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Bot turn entry point. isCallBot guards against starting a second bot move while one is
     * already running.
     */
    public void moveBot() {
        removeTask();
        // Any nonzero isActive() means something is still in progress, so the bot waits.
        if (isActive() != 0) {
            return;
        }
        if (dialogMilitary || isCallBot) {
            return;
        }
        isCallBot = true;
        // Without an allowed detachment or a pending turn, control goes back to the player, but
        // only if it is currently the bot's queue.
        if (isBotDetachmentAllowedLeft() || isTakeTheTurn) {
            // When every player detachment is a spy and the player has no live boat, the bot hunts
            // instead of queueing normal attacks.
            if (isAllDetachmentsUserSpy() && !boatPlayerLive()) {
                findAndKill();
            } else {
                queueAttackBot();
            }
        } else {
            if (!isQueuePlayer) {
                isCallBot = false;
                passingTheTurnToThePlayer();
                setMovingUnits(false);
            } else {
                isCallBot = false;
            }
        }
    }

    public void multiplySpeed() {
        infantrymanController.multiplySpeed();
        bomberController.multiplySpeed();
        panzerController.multiplySpeed();
        submarineController.multiplySpeed();
        catapultController.multiplySpeed();
        boatController.multiplySpeed();
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (!isZoom) {
            if (camera != null) {
                if (!isEndGame) {
                    // Converts the pixel delta to a fraction of the screen: a 540 px drag on a
                    // 1080 px wide screen gives 0.5, which moves the camera 0.5 * 3000 = 1500
                    // world units.
                    float deltaX0 = (deltaX - dragX) / Gdx.graphics.getWidth();
                    // Negated so a downward drag (positive screen delta Y) moves the camera toward
                    // negative Z in the formula below.
                    float deltaY0 = -(deltaY - dragY) / Gdx.graphics.getHeight();
                    dragX = (int) deltaX0;
                    // dragX and dragY are cast from fractions of the screen size, so for any drag
                    // smaller than a full screen they become 0 and the next pan uses the raw delta
                    // again.
                    dragY = (int) deltaY0;

                    float newPointX = position.x - deltaX0 * 3000f;
                    float newPointZ = position.z + deltaY0 * 3000f;

                    // Clamps the camera inside the map bounds so panning can never show past the
                    // edge of the battlefield.
                    if (newPointX < Map3DConstants.leftX)
                        newPointX = Map3DConstants.leftX;
                    else if (newPointX > Map3DConstants.rightX)
                        newPointX = Map3DConstants.rightX;

                    if (newPointZ < Map3DConstants.topZ)
                        newPointZ = Map3DConstants.topZ;
                    else if (newPointZ > Map3DConstants.bottomZ)
                        newPointZ = Map3DConstants.bottomZ;

                    camera.position.set(newPointX, camera.position.y, newPointZ);
                    // The 2D cloud effect lives in screen-like coordinates, so Z is negated to
                    // keep it following the camera.
                    cloud2d.setPosition(newPointX, -newPointZ);
                    // position is the same vector as camera.position, so this copies the vector
                    // onto itself and has no effect.
                    position.set(camera.position);
                    camera.update();
                }
            }
        }
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        isZoom = false;
        return false;
    }

    public void passingTheTurnToTheBot() {
        isQueuePlayer = false;
        isTakeTheTurn = true;
        // Steps are added for the bot before the queue flag is saved, so saved settings reflect
        // the bot's turn.
        addSteps(Side.BOT);
        UserSettingsController.getInstance().setQueue(isQueuePlayer);
        // Units are reset to not moving and then set moving again, with the selected cell cleared
        // in between.
        setMovingUnits(false);
        setToNullSelectedCell();
        setMovingUnits(true);
        if (interactiveController.getStep() == -1) {
            clearAllSelected();
        }
        // The view changes must run on the Android UI thread. They are skipped if the activity is
        // gone or start has not been pressed.
        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null && UserSettingsController.getInstance().getButtonPressStart()) {
                Map3DActivity.instance.turnPlayer.startAnimation(Map3DActivity.instance.rotate);
                Map3DActivity.instance.isAnimateRun = true;
                Map3DActivity.instance.setEmptyTimeIcon();
                Map3DActivity.instance.switchSelectedTurn();
                Map3DActivity.instance.disabledTurnButton();
            }
        });
    }

    public void passingTheTurnToThePlayer() {
        setToNullSelectedCell();
        isQueuePlayer = true;
        UserSettingsController.getInstance().setQueue(isQueuePlayer);
        isTakeTheTurn = false;
        setMovingUnits(false);
        currentBehavior = 0;
        if (interactiveController.getStep() == -1) {
            clearAllSelected();
        }
        isCallBot = false;
        addSteps(Side.PLAYER);

        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null && UserSettingsController.getInstance().getButtonPressStart()) {
                Map3DActivity.instance.enabledTurnButton();
                Map3DActivity.instance.stopAnimation();
                Map3DActivity.instance.switchSelectedTurn();
                if (Map3DActivity.instance.playerTurn != null && Map3DActivity.instance.enemyTurn != null) {
                    Map3DActivity.instance.playerTurn.setVisibility(View.VISIBLE);
                    Map3DActivity.instance.enemyTurn.setVisibility(View.INVISIBLE);
                }
                Map3DActivity.instance.setPlayerTimeIcon();
            }
        });
    }

    @Override
    public void pause() {
        // Only clears the fire flag. The fire effect itself is left alone.
        if (isFire) {
            isFire = false;
        }
        removeTask();
        ModelsCreatorByTypeController.ourInstance().dispose();
        if (worldModelsController != null) {
            // Pending async world work is cancelled first, so none of it completes against a world
            // being cleared.
            worldModelsController.cancelAllAsync();
            if (!worldModelsController.isDone()) {
                worldModelsController.clearBullet();
            }
            // The world and cells are wiped only when no 3D save exists. A saved battle keeps them
            // so it can be restored on resume.
            if (GameEngineController.getSave3DRepository() == null || !GameEngineController.getSave3DRepository().isSaved()) {
                worldModelsController.clearWorld();
            }
        }
        if (GameEngineController.getSave3DRepository() == null || !GameEngineController.getSave3DRepository().isSaved()) {
            if (cellController != null) {
                cellController.dropping();
            }
        }
        stopTimer();
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
        isZoom = false;
    }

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
            KeyValueClass<Cell> kvClass = findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botDetachments.get(MathUtils.random(0, botDetachments.size() - 1)), botDetachments, playerDetachments, false, false);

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
        fire.getControllers().first().transform.set(matrix);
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
        ArrayList<InstancedInfo> info = worldModelsController.getModels().get(TypeObjects.Tree);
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
            if(position.y >= Map3DConstants.MAXIMUM_ZOOM && position.y <= Map3DConstants.MINIMUM_ZOOM) {
                // The camera is reset before each rotation, so the tilt is absolute and does not
                // build up across zoom events.
                resetCamera();
                // tilt grows from 40 degrees as the camera rises above the minimum height
                axis = -(40f + ((position.y - Map3DConstants.MAXIMUM_ZOOM) / 52.8f));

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
            }else if(position.y > Map3DConstants.MINIMUM_ZOOM) {
                resetCamera();
                camera.rotateAround(camera.position, Vector3.X, Map3DConstants.CAMERA_ANGLE);
                camera.position.set(camera.position.x, Map3DConstants.MINIMUM_ZOOM, camera.position.z);
                position.set(camera.position.x, Map3DConstants.MINIMUM_ZOOM, camera.position.z);
                healthController.updateDecalBatch(Map3DConstants.CAMERA_ANGLE);
                camera.near = 1000f;
                Map3DConstants.bottomZ = 2500;
            } else {
                camera.position.set(camera.position.x, Map3DConstants.MAXIMUM_ZOOM, camera.position.z);
                position.set(camera.position.x, Map3DConstants.MAXIMUM_ZOOM, camera.position.z);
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
