package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import android.view.View;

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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.Quad3D;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CustomGD;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.FontFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.SoundManager;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.FireShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.HalfBlackPlato;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.WaveShader;
import java.util.EnumMap;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    private static GameController gameController;
    public FontFactory fontFactory;
    private ModelBatch modelBatch;
    public boolean isQueuePlayer = true;
    public boolean isTakeTheTurn;
    public CatapultController catapultController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public DecalBatch decalBatch;
    public boolean dialogMilitary;
    public Decal decal;
    public HalfBlackPlato halfBlackPlato;
    private float currentAxis = 0;
    private EnumMap<TypeObjects, Integer> countDetachmentsBot;
    public int currentBehavior = 0;
    public boolean isCallBot = false;
    public CellController cellController;
    public BomberController bomberController;
    public SubmarineController submarineController;
    public BoatController boatController;
    public PerspectiveCamera camera;
    public WorldModelsController worldModelsController;
    public CloudBorderController cloudBorderController;
    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect fire;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect smoke;
    public HealthController healthController;
    public boolean isInit = true;
    public Quad3D sea;
    public SoundManager soundManager;
    public ParticleSystem particleSystem;
    private FlexBatch flexBatch;
    private AssetManager assetManager;
    public CameraGroupStrategy cameraGroupStrategy;
    private ParticleEffect cloud2d;
    private ControlPointOnMap controlPointOnMap;
    public Interactive3DController interactiveController;
    private BillboardParticleBatch billboardParticleBatch;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect groundExplosion;
    public int invasionId;
    private Vector3 position;
    private WaveShader waveShader;
    private int dragX;
    private int dragY;
    private Renderable finishCell;
    private FireShader fireShader;
    private ShaderProgram instancingShader;
    public boolean isPause;
    private GLProfiler profiler;
    private ShapeRenderer shapeRenderer;
    public SpriteBatch spriteBatch;
    private boolean isZoom = false;
    private boolean isFire = false;
    public boolean isEndGame = false;
    public int isCalcDamage = 0;
    private EnumMap<TypeObjects, Integer> countDetachments;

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
    public boolean longPress(float v, float v1) {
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
    public boolean panStop(float v, float v1, int i, int i1) {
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
    public boolean pinch(Vector2 vector2, Vector2 vector21, Vector2 vector22, Vector2 vector23) {
        return false;
    }

    @Override
    public void pinchStop() {
        isZoom = false;
    }
}
