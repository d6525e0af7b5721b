package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSorter;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.Quad3D;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.SoundManager;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.FireShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.WaveShader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Battle screen: builds the camera, particle effects, batches and shaders, and decides sea
 * visibility before the map is created. It also handles gestures and the bullet-init callback.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public EnumMap<TypeObjects, BigInteger[]> armyPotentials;
    public Interactive3DController interactiveController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public BoatController boatController;
    public WorldModelsController worldModelsController;
    public SubmarineController submarineController;
    public BomberController bomberController;
    public CatapultController catapultController;
    public CellController cellController;
    public HealthController healthController;
    public SoundManager soundManager;
    public ParticleSystem particleSystem;
    public boolean isTakeTheTurn;
    public CloudBorderController cloudBorderController;
    public FontFactory fontFactory;
    public PerspectiveCamera camera;
    public CameraGroupStrategy cameraGroupStrategy;
    public DecalBatch decalBatch;
    public Decal decal;
    public Quad3D sea;
    public HalfBlackPlato halfBlackPlato;
    public boolean isEndGame = false;
    public int isCalcDamage = 0;
    public int invasionId;
    /**
     * Set in init(), so the static reference exists only after the first init() call and then
     * points at the most recent instance.
     */
    private static GameController gameController;
    private ShaderProgram instancingShader;
    private GLProfiler profiler;
    private float currentAxis = 0f;
    private Vector3 position;
    private ParticleEffect cloud2d;
    private FlexBatch<Quad3D> flexBatch;
    public SpriteBatch spriteBatch;
    private Renderable finishCell;
    private ControlPointOnMap controlPointOnMap;

    private ModelBatch modelBatch;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect groundExplosion;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect smoke;
    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    private BillboardParticleBatch billboardParticleBatch;
    private AssetManager assetManager;

    /**
     * Per-type detachment counts for the bot side. They are rebuilt on every init() and filled
     * with random values only when no saved world exists.
     */
    private EnumMap<TypeObjects, Integer> countDetachmentsBot;
    /**
     * Player-side counts. They are created only when still null, so entries survive a repeated
     * init() on the same instance.
     */
    private EnumMap<TypeObjects, Integer> countDetachments;
    private ShapeRenderer shapeRenderer;
    private FireShader fireShader;

    private WaveShader waveShader;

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

        camera.rotate(Vector3.X, (float) Map3DConstants.CAMERA_ANGLE);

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
        currentAxis = (float) Map3DConstants.CAMERA_ANGLE;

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
                    // Unlike the other three, this parses the amount as a BigInteger, so an amount
                    // written with a fraction throws NumberFormatException.
                    botShip = new BigInteger(armyUnit.getAmount()).intValue();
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

}
