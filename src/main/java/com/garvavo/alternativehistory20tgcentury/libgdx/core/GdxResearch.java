/*
 * Renders one research tree as a pannable libGDX map: military, colonization, diplomacy or
 * economic, picked by the BigResearchGdxType in the launch Bundle. create() waits for pixmaps to
 * load, then builds each node's icon, status circle, title and day count. Text becomes a texture
 * by drawing it into the frame buffer and copying the pixels out; these sprites and the connecting
 * lines go to OrthogonalTiledResearch, which draws them. The static researchOnMap and
 * lineOnMapHashMap must already hold positioned entries before create() runs; create() only
 * decorates them. After the first render() sets up the camera, researchDayChange and
 * updateResearch refresh days, status circles and line alpha, and tap opens the dialog for the
 * node hit.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import android.opengl.GLES10;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.garvavo.alternativehistory20tgcentury.libgdx.MapConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.LineResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpriteIsRender;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class GdxResearch extends GdxBase {

    private GlyphLayout glyphLayout;
    private SpriteBatch batch;

    /**
     * Keyed by String.valueOf(BigResearchType); create() only decorates types that already have an
     * entry here, and skips the rest.
     */
    public static HashMap<String, ResearchOnMap> researchOnMap = new HashMap<>();
    /**
     * Uses the same keying as researchOnMap; every reader filters entries down to the current
     * gdxType.
     */
    public static HashMap<String, LineResearchOnMap> lineOnMapHashMap = new HashMap<>();
    private BitmapFont researchFont;
    /**
     * Line spacing in pixels: the height of the "pause" string plus a third, measured once in
     * create(). It sets text row offsets and the width of the captured strip in both sprite
     * builders.
     */
    private static float textHeight;
    private Texture timeIcon;
    /**
     * Set by the first render(); until then researchDayChange ignores updates.
     */
    private boolean firstLoadingSuccess = false;
    private BigResearchGdxType gdxType;
    private String locale;
    private OrthogonalTiledResearch tiledMapRenderer;
    private long tStart;
    /**
     * Gates the one-time setup in render().
     */
    private boolean researchLoaded;

    public GdxResearch(Bundle params) {
        this.params = params;
    }

    /**
     * Builds the "N days" sprite only while days remain; otherwise it sets timeText to null, so
     * nothing is drawn. titleText must already be set, because its height fixes the y position.
     * The caller must have the frame buffer bound, since the text is copied from it.
     */
    private void createTimeSprite(ResearchOnMap onMap) {
        if (BigResearchController.getInstance().getLeftDays(onMap.type) > 0) {
            onMap.timeText = getTimeSprite(BigResearchController.getInstance().getLeftDays(onMap.type), Color.BLACK);
            onMap.timeText.setRotation(270);
            onMap.timeText.setPosition(onMap.getX() + 830, onMap.getY() + 378 - onMap.titleText.getHeight());
            onMap.timeText.scale(0.6f);
        } else {
            onMap.timeText = null;
        }
    }

    /**
     * Caches each background pixmap by name in pixmapList, loading
     * research/line_background/<name>.png only on its first request.
     */
    private Pixmap getPixmap(String texture) {
        Pixmap pixmap = pixmapList.get(texture);
        if (pixmap == null) {
            pixmap = new Pixmap(Gdx.files.internal("research/line_background/" + texture + ".png"));
            pixmapList.put(texture, pixmap);
        }
        return pixmap;
    }

    @Override
    public void create() {
        setLoading(true);
        tStart = System.currentTimeMillis();

        // The load runs asynchronously; the loop below polls every 50 ms and blocks create() until
        // it reports finished.
        loadAllPixmap(null);
        while (true) {
            if (isAsyncFinished()) {
                break;
            }
            sleep(50);
        }

        KievanLog.main("GdxResearch loading -> create() initializing Research started...");

        UpdatesListener.update(LoadingProgressUpdated.class, 5);
        textureList = new HashMap<>();
        fontShaderNoOutline = getShader("font-no-outline.frag");
        fontShaderNoOutlineResearch = getShader("font-no-outline-research.frag");

        UpdatesListener.update(LoadingProgressUpdated.class, 10);

        mapPixelWidth = MapConstants.RESEARCH_WIDTH;
        mapPixelHeight = MapConstants.RESEARCH_HEIGHT;

        // params must carry the tree type; the optional "mission" names a research the camera
        // should centre on.
        gdxType = (BigResearchGdxType) params.getSerializable("BigResearchGdxType");
        BigResearchType mission = null;
        if (params.containsKey("mission")) {
            mission = BigResearchType.fromString(params.getString("mission"));
        }

        Gdx.input.setInputProcessor(new GestureDetector(this));
        batch = new SpriteBatch();

        locale = GameEngineController.getString(R.string.curent_locale);
        researchFont = initFont(locale, 36);
        glyphLayout = new GlyphLayout();
        glyphLayout.setText(researchFont, GameEngineController.getContext().getString(R.string.pause));
        textHeight = glyphLayout.height + (glyphLayout.height / 3);
        glyphLayout.reset();
        frameBuffer = getFrameBuffer();
        tiledMapRenderer = new OrthogonalTiledResearch(null);

        UpdatesListener.update(LoadingProgressUpdated.class, 15);
        // Lays out a 4x2 grid of background tiles with x = i / 2 and y = i % 2. For example, i = 5
        // gives x = 2, y = 1, which loads "research-3-2" at (2*1930+482, 1*2000+500) = (4342,
        // 2500).
        for (int i = 0; i < 8; i++) {
            int x = i / 2;
            int y = i % 2;
            SpriteIsRender sprite = getSpriteTexture("research-" + (x + 1) + "-" + (y + 1));
            sprite.setPosition(x * 1930 + 482, y * 2000 + 500);
            sprite.setScale(2);
            tiledMapRenderer.addTileSprites(sprite);
        }

        // Collects this tree's research types in enum order; each type's position in the list
        // picks its icon cell below.
        List<BigResearchType> researchList = new ArrayList<>();
        for (int i = 0; i < BigResearchType.values().length; i++) {
            if (gdxType == BigResearchFactory.getResearchGdx(BigResearchType.values()[i])) {
                researchList.add(BigResearchType.values()[i]);
            }
        }

        // Requests the three status-circle sprites up front, before the frame buffer is bound; the
        // returned sprites are not kept here.
        getSpriteTexture("circle_close");
        getSpriteTexture("circle_current_play");
        getSpriteTexture("circle_pause");
        timeIcon = new Texture(Gdx.files.internal("research/ic_clock.png"));

        // Each frame sheet is split into 285x285 cells, and its rows are appended to frames,
        // giving one long list of rows. countPart is the number of icons per row, so icon i sits
        // at row i / countPart, column i % countPart. For example, military (4 per row) with i = 9
        // gives row 2, column 1. Colonization keeps the default of 3 with one sheet.
        TextureRegion[][] frames = new TextureRegion[0][0];
        List<Texture> listFrame = new ArrayList<>();
        int countPart = 3;
        switch (gdxType) {
            case MILITARY_GDX:
                for (int i = 1; i <= 5; i++) {
                    listFrame.add(new Texture(getPixmap("military_frame" + "_" + i)));
                }
                countPart = 4;
                break;
            case COLONIZATION_GDX:
                listFrame.add(new Texture(getPixmap("colony_frame")));
                break;
            case DIPLOMACY_GDX:
                for (int i = 1; i <= 5; i++) {
                    listFrame.add(new Texture(getPixmap("diplomacy_frame" + "_" + i)));
                }
                countPart = 5;
                break;
            default:
                for (int i = 1; i <= 6; i++) {
                    listFrame.add(new Texture(getPixmap("economic_frame" + "_" + i)));
                }
                countPart = 5;
                break;
        }

        TextureRegion[][] tempFrames;
        for (Texture frame : listFrame) {
            frame.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            tempFrames = TextureRegion.split(frame, 285, 285);
            frames = ArrayUtils.addAll(frames, tempFrames);
        }
        BigResearchController.getInstance().setBitmapFrame(BigResearchFactory.getFrame(gdxType));

        batch.setShader(fontShaderNoOutline);
        // Every text sprite built until end() is drawn into this bound buffer and copied back out
        // of it.
        frameBuffer.begin();
        for (int i = 0; i < researchList.size(); i++) {

            TextureRegion missionTextureRegion = frames[i / countPart][i % countPart];
            missionTextureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            ResearchOnMap onMap = researchOnMap.get(String.valueOf(researchList.get(i)));
            if (onMap != null) {

                //background assets
                onMap.background = getSpriteTexture(BigResearchFactory.getIconBackground(onMap.type));
                onMap.background.setPosition(onMap.getX() + 256, onMap.getY() + 82);
                onMap.ring = getSpriteTexture(BigResearchFactory.getRingResearch(BigResearchFactory.getResearchGdx(onMap.type)));
                onMap.ring.setPosition(onMap.getX() + 9, onMap.getY() + 31);
                // Picks the status circle: closed if requirements block the research, play if it
                // is the current research, and pause if it has progress days. Otherwise a pause
                // circle is attached but flagged not to render.
                boolean noRender = false;
                if (BigResearchFactory.isRequirementsDisable(onMap.type)) {
                    onMap.iconStatus = getSpriteTexture("circle_close");
                } else if (PlayerCountry.getInstance().getCurrentResearch() == onMap.type) {
                    onMap.iconStatus = getSpriteTexture("circle_current_play");
                } else if (BigResearchController.getInstance().getDays(onMap.type) > 0
                        && PlayerCountry.getInstance().getCurrentResearch() != onMap.type) {
                    onMap.iconStatus = getSpriteTexture("circle_pause");
                } else {
                    noRender = true;
                    onMap.iconStatus = getSpriteTexture("circle_pause");
                }
                onMap.iconStatus.setPosition(onMap.getX() + 17, onMap.getY() + 38);
                onMap.iconStatus.isNoRender = noRender;
                onMap.icon = new SpriteIsRender(missionTextureRegion);
                // The first icon region used becomes the renderer's blue texture; later nodes
                // leave it unchanged.
                if (tiledMapRenderer.getBlueTexture() == null) {
                    tiledMapRenderer.setBlueTexture(missionTextureRegion);
                }
                onMap.icon.setPosition(onMap.getX() + 20, onMap.getY() + 38);

                // The title is built before createTimeSprite, which places the day text using the
                // title's height.
                onMap.titleText = getTextSprite(GameEngineController.getContext().getString(BigResearchFactory.getTitleText(onMap.type)), Color.WHITE, false);
                onMap.titleText.setRotation(270);
                onMap.titleText.setPosition(onMap.getX() + 830, onMap.getY() + 528 - onMap.titleText.getHeight());
                onMap.titleText.scale(0.6f);

                //days text
                onMap.days = BigResearchController.getInstance().getDays(onMap.type);
                onMap.maxDays = BigResearchFactory.getTotalDays(onMap.type);
                createTimeSprite(onMap);
                if (mission != null && mission.equals(onMap.type)) {
                    // Camera target: one third of the background's width to the right of its left
                    // edge, at the background's y.
                    mapTargetCenter = new Point((int) (onMap.getX() + 256 + (onMap.background.getWidth() / 3)), (int) (onMap.getY() + 82));
                }

                tiledMapRenderer.addResearchSprites(onMap);
            }
        }

        UpdatesListener.update(LoadingProgressUpdated.class, 10);
        //lines
        for (Map.Entry<String, LineResearchOnMap> entry : GdxResearch.lineOnMapHashMap.entrySet()) {
            LineResearchOnMap lineOnMap = entry.getValue();

            if (gdxType != BigResearchFactory.getResearchGdx(lineOnMap.type)) {
                continue;
            }

            String texture = BigResearchFactory.getTypeLineSprite(lineOnMap.type);

            // Group backgrounds are a 9-patch with 20 px borders on every side, faded to alpha
            // 0.1, plus a large title. They skip the line alpha rules below.
            if (texture.equals("rectangle_background")) {
                lineOnMap.patchDrawable = new NinePatchDrawable(new NinePatch(getTexturePix(texture), 20, 20, 20, 20));
                lineOnMap.patchDrawable.getPatch().getColor().a = 0.1f;
                tiledMapRenderer.addBackgroundSprites(lineOnMap);

                String titleInfo = BigResearchFactory.getTitleBackground(lineOnMap.type);
                glyphLayout.setText(researchFont, titleInfo);
                // The title is right-aligned by its measured width: x = line x + 1300 - width.
                float maxWidth = glyphLayout.width;
                glyphLayout.reset();

                SpriteIsRender textSprite = getTextSprite(titleInfo, new Color(0.35546875F, 0.1328125F, 0.05859375F, 1), true);
                textSprite.setRotation(270);
                textSprite.setScale(2f);
                textSprite.setPosition(lineOnMap.getX() + 1300 - maxWidth, lineOnMap.getY() + lineOnMap.getHeigth() + 200 - textSprite.getHeight());
                tiledMapRenderer.addTitleTextSpritesSprites(textSprite);
                continue;
            }

            // Patch borders follow the sprite shape. Horizontal and all-direction lines keep 20 px
            // left and right caps, angles keep caps on every side, and any other kind keeps 20 px
            // top and bottom caps.
            if (texture.equals("horizontal_line") || texture.equals("all_line")) {
                lineOnMap.patchDrawable = new NinePatchDrawable(new NinePatch(getTexturePix(texture), 20, 20, 0, 0));
            } else if (texture.equals("angle_line")) {
                lineOnMap.patchDrawable = new NinePatchDrawable(new NinePatch(getTexturePix(texture), 20, 20, 20, 20));
            } else {
                lineOnMap.patchDrawable = new NinePatchDrawable(new NinePatch(getTexturePix(texture), 0, 0, 20, 20));
            }
            // Lines flagged invisible stay faintly visible at 0.3 alpha; the rest are opaque.
            if (BigResearchFactory.isLineInvisible(lineOnMap.type)) {
                lineOnMap.patchDrawable.getPatch().getColor().a = 0.3f;
            } else {
                lineOnMap.patchDrawable.getPatch().getColor().a = 1f;
            }
            tiledMapRenderer.addLineSprites(lineOnMap);
        }

        UpdatesListener.update(LoadingProgressUpdated.class, 5);
        // The font is disposed after all sprites have been baked, except in RTL mode. A later
        // getTimeSprite call, such as from researchDayChange, loads it again.
        if (researchFont != null && !GameEngineController.isRtl()) {
            researchFont.dispose();
            researchFont = null;
        }
        // Ends the buffer bound before the node loop, once the last text sprite has been copied.
        frameBuffer.end();
    }

    /**
     * Clears the bound buffer to transparent and wraps the text into rows. Big titles wrap at 35;
     * others use 20, or 22 for tr, 14 for zh/ja and 30 for ar. It draws the rows rotated 90
     * degrees and copies a (textHeight*3.3) by 700 pixel strip into a new texture. Unlike
     * getTimeSprite, it never reloads researchFont, so the font must still be loaded; locale must
     * also be set by create(). It is synchronized because it shares batch, font and buffer.
     */
    public SpriteIsRender getTextSprite(String text, Color color, boolean isBig) {
        synchronized (this) {
            GLES10.glClearColor(0, 0, 0, 0);
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            int maxWidthText = 20;
            switch (locale) {
                case "tr":
                    maxWidthText = 22;
                    break;
                case "zh":
                case "ja":
                    maxWidthText = 14;
                    break;
                case "ar":
                    maxWidthText = 30;
                    break;
            }
            ArrayList<String> msg = StringsFactory.getSmallDivideText(isBig ? 35 : maxWidthText, text, null);
            // Show at most three lines
            int lines = msg.size() <= 3 ? msg.size() : 3;
            researchFont.setColor(color);
            batch.begin();
            batch.setShader(fontShaderNoOutline);
            // Rotates 90 degrees about z so the rows run vertically, matching the 270-degree
            // rotation applied to the sprites on the map.
            Matrix4 mat = new Matrix4();
            mat.setToRotation(0, 0, 1, 90);
            mat.translate(new Vector3(1, -1, 0));
            batch.setTransformMatrix(mat);
            for (int i = 0; i < lines; i++) {
                researchFont.draw(batch, GameEngineController.isRtl() ? arFont.getText(msg.get(lines - i - 1)) : msg.get(lines - i - 1), 0, (int) (textHeight * (i - (lines * 0.5 + 0.5))));
            }
            batch.end();
            // Copies from the buffer origin, where the rotated text was drawn; anything outside
            // this strip is lost.
            TextureRegion textureRegion = new TextureRegion(ScreenUtils.getFrameBufferTexture(0, 0, (int) (textHeight * 3.3), 700));
            textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            return new SpriteIsRender(textureRegion);
        }
    }

    /**
     * Reloads researchFont if create() disposed it, then draws the localized day count with
     * NumberHelp formatting plus the clock icon. It copies the result out the same way as
     * getTextSprite.
     */
    public SpriteIsRender getTimeSprite(int day, Color color) {
        synchronized (this) {
            GLES10.glClearColor(0, 0, 0, 0);
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            if (researchFont == null) {
                researchFont = initFont(locale, 36);
            }
            researchFont.setColor(color);
            batch.begin();
            Matrix4 mat = new Matrix4();
            mat.setToRotation(0, 0, 1, 90);
            mat.translate(new Vector3(1, -1, 0));
            batch.setTransformMatrix(mat);

            String text = GameEngineController.getContext().getString(R.string.research_days, NumberHelp.get(day));
            if (GameEngineController.isRtl()) {
                text = arFont.getText(text);
            }
            glyphLayout.setText(researchFont, text);
            float width = glyphLayout.width;
            glyphLayout.reset();

            batch.setShader(fontShaderNoOutlineResearch);
            if (GameEngineController.isRtl()) {
                // In RTL, the text is shifted right by the icon width plus the square of its
                // length, using length + 1 except when the length is 4. For example, 6 characters
                // adds 49 and 4 characters adds 16. The icon then goes left at width - 50.
                researchFont.draw(batch, text, (float) (timeIcon.getWidth() + (Math.pow(text.length() == 4 ? text.length() : text.length() + 1, 2))), (int) (textHeight * (0 - 1)));
                // The text uses the research font shader; the icon is drawn with the batch's
                // default shader.
                batch.setShader(null);
                batch.draw(timeIcon, width - 50, (int) (textHeight * (0 - 2.35)));
            } else {
                researchFont.draw(batch, text, 0, (int) (textHeight * (0 - 1)));
                batch.setShader(null);
                // In LTR, the icon follows the text, starting at its measured width.
                batch.draw(timeIcon, width, (int) (textHeight * (0 - 2.45)));
            }

            batch.end();

            TextureRegion textureRegion = new TextureRegion(ScreenUtils.getFrameBufferTexture(0, 0, (int) (textHeight * 3.3), 700));
            textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return new SpriteIsRender(textureRegion);
        }
    }

    @Override
    public void render() {
        // Runs once on the first frame: it sets up the camera, marks loading done, sends the final
        // progress update, hides the loading state and logs the elapsed seconds since create()
        // began.
        if (!researchLoaded) {
            setUpCamera();

            firstLoadingSuccess = true;
            researchLoaded = true;
            UpdatesListener.update(LoadingProgressUpdated.class);
            setLoading(false);

            double tDelta = System.currentTimeMillis() - tStart;
            KievanLog.main("GdxResearch -> create() finished! Loading time: " + tDelta / 1000 + " seconds");
        }

        if (researchLoaded) {
            // Each frame clears to dark red and lets the renderer draw the visible part of the
            // map.
            Gdx.gl.glClearColor(0.2f, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            camera.update();
            tiledMapRenderer.setView(camera);
            tiledMapRenderer.render();
        }
    }

    /**
     * Refreshes one node's day count; the call is ignored before the first render, for types
     * missing from the map and for other trees. Days are read right away, but the sprite is
     * rebuilt on the GL thread through postRunnable, inside the frame buffer that createTimeSprite
     * needs. The old texture is disposed first.
     */
    public void researchDayChange(final BigResearchType type) {
        if (!firstLoadingSuccess) {
            return;
        }
        final ResearchOnMap onMap = researchOnMap.get(String.valueOf(type));
        if (onMap != null && gdxType == BigResearchFactory.getResearchGdx(type)) {
            onMap.days = BigResearchController.getInstance().getDays(onMap.type);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    frameBuffer.begin();
                    if (onMap.timeText != null) {
                        onMap.timeText.getTexture().dispose();
                    }
                    createTimeSprite(onMap);

                    frameBuffer.end();
                }
            });
        }
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Converts screen coordinates to world coordinates when a camera exists; otherwise the raw
        // screen point is tested.
        Vector3 coord = new Vector3(x, y, 0);
        if (camera != null) {
            camera.unproject(coord);
        }

        // The inherited clicked flag blocks opening a second dialog. Nodes are tested from the
        // most recently added backwards, and the first whose background or icon contains the point
        // sends BIG_RESEARCH_DIALOG with its type name.
        if (!clicked) {
            for (int i = tiledMapRenderer.getResearchSprites().size() - 1; i >= 0; i--) {
                ResearchOnMap onMap = tiledMapRenderer.getResearchSprites().get(i);
                if (onMap.background.getBoundingRectangle().contains(coord.x, coord.y)
                        || onMap.icon.getBoundingRectangle().contains(coord.x, coord.y)) {
                    clicked = true;
                    GameEngineController.onEvent(EventType.BIG_RESEARCH_DIALOG, new BundleUtil()
                            .type(onMap.type.name()).get());
                    break;
                }
            }
        }
        // Redraws and restarts the click timer; returning false leaves the gesture unhandled for
        // GestureDetector.
        render();
        TimerController.getInstance().startGdxClick();
        return false;
    }

    /**
     * Re-evaluates every node of this tree with the same status-circle rules as create(), placing
     * the circle at x + 21. It also rereads days and total days; days of -1 clears timeText. Lines
     * are then re-faded by the invisible flag, skipping entries that are null, not yet built, from
     * another tree, or group backgrounds.
     */
    public void updateResearch() {
        for (Map.Entry<String, ResearchOnMap> entry : GdxResearch.researchOnMap.entrySet()) {
            ResearchOnMap onMap = entry.getValue();
            if (gdxType == BigResearchFactory.getResearchGdx(onMap.type)) {
                boolean noRender = false;

                if (BigResearchFactory.isRequirementsDisable(onMap.type)) {
                    onMap.iconStatus = getSpriteTexture("circle_close");
                } else if (PlayerCountry.getInstance().getCurrentResearch() == onMap.type) {
                    onMap.iconStatus = getSpriteTexture("circle_current_play");
                } else if (BigResearchController.getInstance().getDays(onMap.type) > 0
                        && PlayerCountry.getInstance().getCurrentResearch() != onMap.type) {
                    onMap.iconStatus = getSpriteTexture("circle_pause");
                } else {
                    noRender = true;
                    onMap.iconStatus = getSpriteTexture("circle_pause");
                }
                onMap.iconStatus.setPosition(onMap.getX() + 21, onMap.getY() + 38);
                onMap.iconStatus.isNoRender = noRender;

                onMap.days = BigResearchController.getInstance().getDays(onMap.type);
                onMap.maxDays = BigResearchFactory.getTotalDays(onMap.type);
                if (onMap.days == -1) {
                    onMap.timeText = null;
                }
            }
        }

        //lines
        for (Map.Entry<String, LineResearchOnMap> entry : GdxResearch.lineOnMapHashMap.entrySet()) {
            LineResearchOnMap lineOnMap = entry.getValue();
            if (lineOnMap == null || lineOnMap.patchDrawable == null) {
                continue;
            }
            if (gdxType != BigResearchFactory.getResearchGdx(lineOnMap.type)) {
                continue;
            }

            if (BigResearchFactory.getTypeLineSprite(lineOnMap.type).equals("rectangle_background")) {
                continue;
            }
            if (BigResearchFactory.isLineInvisible(lineOnMap.type)) {
                lineOnMap.patchDrawable.getPatch().getColor().a = 0.3f;
            } else {
                lineOnMap.patchDrawable.getPatch().getColor().a = 1f;
            }
        }
    }
}
