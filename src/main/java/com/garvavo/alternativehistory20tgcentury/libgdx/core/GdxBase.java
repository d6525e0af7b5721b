/*
 * Builds the labelled map and research screens on libGDX and steers their camera. loadAllPixmap
 * creates the font, outline shaders and an off-screen frame buffer on the calling thread, then
 * submits five background tasks. These tasks parse the world and research TMX maps and load image
 * pixmaps into static collections on GdxMap, GdxResearch, OrthogonalTiledMapRendererWithSprites
 * and the shared pixmapList. Drawing work (createSea, createName) is posted back to the render
 * thread, where the text is drawn rotated into the frame buffer and read back as pixmaps. Callers
 * poll isAsyncFinished before using the loaded data, and getTexturePix turns pixmaps into cached
 * textures. pan, pinch and zoom move the camera and keep the view inside mapPixelWidth by
 * mapPixelHeight.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import android.content.Context;
import android.opengl.GLES10;
import android.os.Bundle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.garvavo.alternativehistory20tgcentury.libgdx.fontUtils.ArFont;
import com.garvavo.alternativehistory20tgcentury.libgdx.fontUtils.ArUtils;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.LineResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ResourceOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SeaOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpriteIsRender;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LineResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the gesture callbacks, only pan, pinch and zoom change the camera. Every callback returns
 * false, so the gesture is never consumed and later input processors still receive it.
 */
public class GdxBase extends ApplicationAdapter implements ApplicationListener, GestureDetector.GestureListener {

    /**
     * Set by the first loading task once every name anchor point is in GdxMap.countryPointOnMap.
     * The fifth task polls this flag before it builds country labels.
     */
    private boolean isCountryPointsLoaded;

    /**
     * Makes loadAllPixmap return at once when true. loadAllPixmap sets it before its tasks finish.
     * getTexturePix clears it when a key has no pixmap, so the next loadAllPixmap call reloads
     * everything.
     */
    public static boolean isLoadAllPixmap;
    /**
     * Keyed by asset base name, for example a border object's name. loadAllPixmap replaces it with
     * a synchronized map because several loading tasks put into it at the same time.
     */
    public static Map<String, Pixmap> pixmapList;
    public static boolean alreadyStop;
    public static boolean clicked;

    /**
     * Read and written only through the synchronized isLoading/setLoading pair.
     */
    protected boolean loading;
    protected Bundle params;
    protected BitmapFont font;
    /**
     * Pinch-zoom state. pinch sets initialDistance to the finger spread at the start of a gesture.
     * currentZoom is the camera zoom at that moment. lastZoomDistance is the spread seen by the
     * previous zoom call.
     */
    protected float initialDistance = 0f, lastZoomDistance = 0f, currentZoom = 0f;
    protected ArFont arFont;
    /**
     * Initial pointers of the pinch now in progress. pinch compares against them to tell a new
     * gesture from a continuing one.
     */
    protected Vector2 currentPointer1 = new Vector2(0f, 0f), currentPointer2 = new Vector2(0f, 0f);
    protected Vector3 currentPositionCamera = new Vector3(0f, 0f, 0f);
    /**
     * Off-screen RGBA target for the country and sea labels. Text is drawn rotated by 90 degrees,
     * so the buffer height caps how long a label can be.
     */
    protected FrameBuffer frameBuffer;
    protected HashMap<String, TextureRegion> textureRegionList = new HashMap<>();
    /**
     * Cache used by getTexturePix, so each key is converted from pixmap to texture only once per
     * instance.
     */
    protected HashMap<String, Texture> textureList = new HashMap<>();
    protected OrthographicCamera camera;
    /**
     * Last position of the first pointer during a pinch. pinch pans by the distance from it to the
     * current pointer.
     */
    protected Vector2 changePosition = new Vector2(0f, 0f);
    /**
     * Map size in pixels. pan, zoom and setUpCamera clamp the camera against these bounds.
     */
    protected int mapPixelWidth, mapPixelHeight;
    protected AsyncExecutor asyncExecutor;
    /**
     * Futures of the five loading tasks. A null entry counts as finished in the isAsyncFinished
     * checks.
     */
    protected AsyncResult<Void> loadTask1, loadTask2, loadTask3, loadTask4, loadTask5;
    /**
     * The four outline shaders are filled by initShaders. getShaderForCountries and
     * getShaderForSeas pick among them by the pixels available per character.
     */
    protected ShaderProgram fontShaderThickOutline;
    protected ShaderProgram fontShaderThinOutline;
    protected ShaderProgram fontShaderNoOutline;
    protected ShaderProgram fontShaderExtraThickOutline;
    /**
     * True only while createName has the font's glyph advances doubled. createName uses it to undo
     * the doubling before it returns.
     */
    protected boolean isFontSpaceChanged;

    /**
     * Starting camera targets for setUpCamera. When mapTargetCenter is set, it takes precedence
     * over mapPlayerCenter.
     */
    protected Point mapPlayerCenter;
    protected Point mapTargetCenter;

    protected ShaderProgram fontShaderNoOutlineResearch;

    /**
     * Does its work only when every task from the previous load, including task four, is done or
     * was never submitted, because those tasks write into these maps. Otherwise nothing is
     * disposed. Entries that are already disposed are skipped, so calling it twice on the same map
     * is harmless.
     */
    private synchronized void disposePixmaps(Map<String, Pixmap> pixmaps) {
        if (null != pixmaps && isAsyncFinishedNotPixmap()) {
            for (Map.Entry<String, Pixmap> entry : pixmaps.entrySet()) {
                if (!entry.getValue().isDisposed()) {
                    entry.getValue().dispose();
                }
            }
        }
    }

    /**
     * Pairs the shared font vertex shader with the named fragment shader. It compiles on the
     * calling thread, so it needs the GL context.
     */
    public static ShaderProgram getShader(String fragName) {
        return new ShaderProgram(
                Gdx.files.internal("map/fonts/font.vert"),
                Gdx.files.internal("map/fonts/".concat(fragName))
        );
    }

    /**
     * Horizontal offset as a fraction of the label width, applied on Android only. For example, a
     * non-Arabic label 300 px wide gets 300 * -0.014 = -4.2 px.
     */
    private float getXBias(String locale) {
        float xBias;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            xBias = locale.contains("ar") ? -0.007f : -0.014f;
        } else {
            xBias = 0;
        }
        return xBias;
    }

    /**
     * Parses the research map or the world map synchronously on the calling thread, but only on
     * Android; on other platforms it returns null.
     */
    public static TiledMap loadTiledMap(boolean isResearch) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            return isResearch ? new TmxMapLoader().load("research/research.tmx") : new TmxMapLoader().load("map/map.tmx");
        } else {
            return null;
        }
    }

    /**
     * Loads map/movements/<key>.png into pixmapList; an existing entry with the same key is
     * replaced.
     */
    public void addMovementsPixmap(String key) {
        Pixmap pixmap = new Pixmap(Gdx.files.internal("map/movements/".concat(key).concat(".png")));
        pixmapList.put(key, pixmap);
    }

    /**
     * Turns each icon object into a ResearchOnMap and each line object into a LineResearchOnMap,
     * positioned from its x, y (and width, height) properties. Both are keyed by object name, so a
     * name repeated across the four calls made by task three overwrites the earlier entry. An
     * object without one of these properties fails in toString with a NullPointerException.
     */
    public void addResearch(MapObjects mapObjectsBigResearch, MapObjects mapObjectsLineResearch) {
        for (int i = 0; i < mapObjectsBigResearch.getCount(); i++) {
            MapObject mapObject = mapObjectsBigResearch.get(i);
            ResearchOnMap researchOnMap = new ResearchOnMap(BigResearchType.fromString(mapObject.getName()));
            researchOnMap.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
            researchOnMap.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
            GdxResearch.researchOnMap.put(mapObject.getName(), researchOnMap);
        }
        for (int i = 0; i < mapObjectsLineResearch.getCount(); i++) {
            MapObject mapObject = mapObjectsLineResearch.get(i);
            LineResearchOnMap lineResearchOnMap = new LineResearchOnMap();
            lineResearchOnMap.type = LineResearchGdxType.fromString(mapObject.getName());
            lineResearchOnMap.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
            lineResearchOnMap.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
            lineResearchOnMap.setWidth(Float.valueOf(mapObject.getProperties().get("width").toString()));
            lineResearchOnMap.setHeigth(Float.valueOf(mapObject.getProperties().get("height").toString()));
            GdxResearch.lineOnMapHashMap.put(mapObject.getName(), lineResearchOnMap);
        }
    }

    /**
     * Research tile images are JPEGs under research/tiles, keyed by base name.
     */
    public void addTileSetPixmap(String key) {
        Pixmap pixmap = new Pixmap(Gdx.files.internal("research/tiles/".concat(key).concat(".jpg")));
        pixmapList.put(key, pixmap);
    }

    /**
     * Line background images are PNGs under research/line_background, keyed by base name.
     */
    public void addToPixmapList(String key) {
        Pixmap pixmap = new Pixmap(Gdx.files.internal("research/line_background/".concat(key).concat(".png")));
        pixmapList.put(key, pixmap);
    }

    /**
     * Vertical offset as a multiple of the label height, passed as the y argument of font.draw.
     * The matches use contains and are tried in order, so a locale string such as "fr_CA" takes
     * the -0.1 branch. On platforms other than Android the offset is 0.
     */
    protected float calculateDividerForNames(String locale) {
        float divider;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (locale.contains("es") || locale.contains("uk") || locale.contains("pt") || locale.contains("fr")) {
                divider = -0.1f;
            } else if (locale.contains("zh") || locale.contains("ja")) {
                divider = 0.075f;
            } else if (locale.contains("ar")) {
                divider = 0f;
            } else {
                divider = -0.06f;
            }
        } else {
            divider = 0;
        }
        return divider;
    }

    /**
     * Must run on the render thread with frameBuffer bound, as task five does. It fits the name
     * between two anchor points, draws it rotated into the buffer, reads back the drawn area as a
     * pixmap and stores it in GdxMap.pixmapCountryList. When the label is clipped, vectors[0] is
     * moved in place; getBaseDrawingPoint returns copies, so the stored anchor points stay
     * unchanged.
     */
    public void createName(String nameEnglish, String id, Vector2[] vectors, String idForTwoName) {
        String locale = GameEngineController.getContext().getString(R.string.curent_locale);

        String name;
        float inCountryHeight;
        float inCountryWidth;

        SpriteBatch spriteBatch = new SpriteBatch();
        GlyphLayout layoutBig = new GlyphLayout();

        // Label length is the distance between the anchors and its height is 22 % of that (15 %
        // for "ar"). For example, anchors (0,0) and (300,0) give 300 by 66.
        float cameraWidth = vectors[0].dst(vectors[1]);
        float cameraHeightIn;
        cameraHeightIn = cameraWidth * 0.22f;
        if (locale.equals("ar")) {
            cameraHeightIn = cameraWidth * 0.15f;
        }
        float rotation = getAngle(vectors[0], vectors[1]);

        // Pixels per character, taken from the unshaped name. A six-letter name over 300 px gives
        // 50.
        float fullW = cameraWidth / nameEnglish.length();
        float wordChar = getSmallestSymbolWidth(locale);


        // When there is less room per character than the locale minimum, nothing is drawn or
        // stored for this id. The batch is disposed here because the method returns early.
        if (fullW < wordChar) {
            spriteBatch.dispose();
            return;
        }

        // Clears the bound frame buffer so the previous label's pixels are not read back together
        // with this one.
        GLES10.glClearColor(0, 0, 0, 0);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
        // Measures at the base scale, because the scale left over from the previous label would
        // distort the fit ratios.
        font.getData().setScale(1f);

        if (!(locale.contains("zh")) && !(locale.contains("ja")) && !(locale.contains("ar"))) {
            // For alphabetic locales with more than 50 px per character, doubles every glyph's
            // advance to spread the letters. The glyph data belongs to the shared font, so the
            // change is undone at the end of the method.
            if (fullW > 50) {
                BitmapFont.Glyph[][] glyphs = font.getData().glyphs;
                for (BitmapFont.Glyph[] arr : glyphs) {
                    if (arr != null) {
                        for (BitmapFont.Glyph glyph : arr) {
                            if(glyph != null) {
                                glyph.xadvance *= 2;
                            }
                        }
                    }
                }
                isFontSpaceChanged = true;
            }
        }

        // RTL text is reshaped by arFont and drawn with the batch's default shader; otherwise an
        // outline shader is picked from fullW.
        if (GameEngineController.isRtl()) {
            name = arFont.getText(nameEnglish);
        } else {
            name = nameEnglish;
            spriteBatch.setShader(getShaderForCountries(locale, fullW));
        }

        layoutBig.setText(font, name);
        inCountryWidth = layoutBig.width;
        // The height used for fitting is 1.5 times the laid-out glyph height.
        inCountryHeight = layoutBig.height + layoutBig.height / 2;
        layoutBig.reset();

        // Because the text runs along the buffer height, a longer label is cut to that height. Its
        // start moves forward along the line by half the excess, so it stays centred. For example,
        // a length of 1200 with a 1000 px buffer moves vectors[0] by 100 px at the label's angle.
        if (cameraWidth > frameBuffer.getHeight()) {
            float toSub = (cameraWidth - frameBuffer.getHeight()) / 2;
            vectors[0].x += toSub * Math.cos(rotation * Math.PI / 180);
            vectors[0].y += toSub * Math.sin(rotation * Math.PI / 180);
            cameraWidth = frameBuffer.getHeight();
            cameraHeightIn = cameraWidth * 0.22f;
        }

        // Scale that fits the width and scale that fits the height. For example, text 150 wide at
        // scale 1 in a 300 px label gives 2.0; a 40 px glyph height (60 after the 1.5 factor) in a
        // 66 px label gives 1.1.
        float inCountryPercent = cameraWidth / inCountryWidth;
        float fontPercent = cameraHeightIn / inCountryHeight;

        // Arabic and CJK raise the height-based scale; Arabic caps it at 1.
        if (locale.contains("ar")) {
            fontPercent *= 1.65f;
            if (fontPercent > 1) {
                fontPercent = 1;
            }
        } else if (locale.contains("zh") || locale.contains("ja")) {
            fontPercent *= 1.85f;
        }

        // Only for CJK and Arabic does the smaller of the two scales win. Other locales fit by
        // width alone.
        if (locale.contains("zh") || locale.contains("ja") || locale.contains("ar")) {
            if (!(inCountryPercent < fontPercent)) {
                inCountryPercent = fontPercent;
            }
        }

        // Names shorter than five characters are scaled to 70 %, all others to 98 %, and "ar"
        // always to 98 %. With the 5.2 cap applied first, a width scale of 2.0 gives 1.96.
        float inCountryLetterSubtraction = name.length() < 5 ? 0.7f : 0.98f;
        if (locale.equals("ar")) {
            inCountryLetterSubtraction = 0.98f;
        }

        if (inCountryPercent > 5.2f) {
            inCountryPercent = 5.2f;
        }
        // Measures again at the final scale, because the padding and the size of the read-back
        // area depend on the real text size.
        font.getData().setScale(inCountryPercent * inCountryLetterSubtraction);
        layoutBig.setText(font, name);
        inCountryWidth = layoutBig.width;
        inCountryHeight = layoutBig.height + layoutBig.height / 2;
        layoutBig.reset();

        // The rotation by 90 degrees about z is applied before the translate, so the offset is in
        // rotated coordinates and the text runs up the buffer from its bottom-left corner.
        spriteBatch.begin();
        Matrix4 mat = new Matrix4();
        mat.setToRotation(0, 0, 1, 90);
        Vector3 v = new Vector3(cameraWidth * 0.02f, getPaddingY(locale, inCountryWidth), 0f);
        mat.translate(v);
        spriteBatch.setTransformMatrix(mat);

        // Centred (align 1) in a box cameraWidth wide, without wrapping.
        font.draw(spriteBatch, name,
                cameraWidth * getXBias(locale),
                inCountryHeight * calculateDividerForNames(locale),
                cameraWidth, 1, false);

        // The shader is cleared before end so the next use of this batch is not left with an
        // outline shader.
        spriteBatch.setShader(null);
        spriteBatch.end();
        spriteBatch.dispose();

        // The read-back area is 1.12 times the text height across and the label length plus 4 up.
        // A 60 px text height and 300 px length give a 67 by 304 pixmap taken from the buffer
        // origin.
        int pixmapWidth = (int) (inCountryHeight * 1.12);
        int pixmapHeight = (int) cameraWidth + 4;

        Pixmap pixmapCountry = ScreenUtils.getFrameBufferPixmap(0, 0, pixmapWidth, pixmapHeight);

        // When idForTwoName is given, it is used as the key instead of id. A repeated key replaces
        // the older pixmap.
        if (null == idForTwoName) {
            GdxMap.pixmapCountryList.put(id, pixmapCountry);
        } else {
            GdxMap.pixmapCountryList.put(idForTwoName, pixmapCountry);
        }

        // Undoes the doubling from above. xadvance is an int, so doubling and then halving returns
        // the original value exactly, for example 23 to 46 to 23.
        if (!(locale.contains("zh")) && !(locale.contains("ja")) && !(locale.contains("ar"))) {
            if (isFontSpaceChanged) {
                BitmapFont.Glyph[][] glyphs = font.getData().glyphs;
                for (BitmapFont.Glyph[] arr : glyphs) {
                    if (arr != null) {
                        for (BitmapFont.Glyph glyph : arr) {
                            if(glyph != null) {
                                glyph.xadvance /= 2;
                            }
                        }
                    }
                }
                isFontSpaceChanged = false;
            }
        }
    }

    /**
     * Must run on the render thread inside frameBuffer.begin/end, as task one posts it. For each
     * sea, the resource text named by the sea is fitted into the sea's box, drawn rotated, read
     * back and stored by sea name in a freshly created pixmapSeaNames. One batch is shared by all
     * seas and disposed after the loop.
     */
    public void createSea() {
        String locale = GameEngineController.getContext().getString(R.string.curent_locale);

        SpriteBatch spriteBatch = new SpriteBatch();
        GlyphLayout layoutBig = new GlyphLayout();

        GdxMap.pixmapSeaNames = new HashMap<>();

        for (SeaOnMap sea : GdxMap.seasOnMap) {
            String textEng = ResByName.stringByName(sea.getName()).toUpperCase();
            float cameraWidth = sea.getWidth();
            float cameraHeightIn = sea.getHeight();


            GLES10.glClearColor(0, 0, 0, 0);
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            font.getData().setScale(1f);

            // Type 0 seas put each word on its own line.
            if (sea.getType() == 0) {
                textEng = textEng.replace(" ", "\n");
            }

            layoutBig.setText(font, textEng);
            // The fitting height is 1.25 times the laid-out text height.
            cameraHeightIn = layoutBig.height + layoutBig.height / 4;
            float inCountryWidth = layoutBig.width;
            layoutBig.reset();

            // Takes the smaller of the width and height scales. For example, a 400 by 100 sea with
            // text 200 by 62.5 gives min(2.0, 1.6) = 1.6.
            float inCountyPercentSea = sea.getWidth() / inCountryWidth;
            float fontPercentSea = sea.getHeight() / cameraHeightIn;

            if (!(inCountyPercentSea < fontPercentSea)) {
                inCountyPercentSea = fontPercentSea;
            }
            font.getData().setScale(inCountyPercentSea);

            layoutBig.setText(font, textEng);
            cameraHeightIn = layoutBig.height + layoutBig.height / 4;
            cameraWidth = layoutBig.width;
            layoutBig.reset();

            // If the fitted text is longer than the buffer height, the scale is cut by
            // buffer/length and then by 0.8 more, and the text is measured again. For example,
            // 1250 px of text with a 1000 px buffer is scaled by 0.64.
            if (cameraWidth > frameBuffer.getHeight()) {
                float temp = cameraWidth;
                cameraWidth = frameBuffer.getHeight();
                float percent = cameraWidth / temp;

                font.getData().setScale(inCountyPercentSea * percent * 0.8f);
                layoutBig.setText(font, textEng);
                cameraHeightIn = layoutBig.height + layoutBig.height / 4;
                cameraWidth = layoutBig.width;
                layoutBig.reset();
            }


            spriteBatch.begin();
            Matrix4 mat = new Matrix4();
            mat.setToRotation(0, 0, 1, 90);
            Vector3 v = new Vector3(2.5f, getPaddingY(locale, cameraWidth), 0f);
            mat.translate(v);
            spriteBatch.setTransformMatrix(mat);

            // RTL shaping happens after measuring, so the sizes above come from the unshaped text.
            // The sea shader looks at the longest line of the text.
            if (GameEngineController.isRtl()) {
                textEng = arFont.getText(textEng);
            } else {
                spriteBatch.setShader(getShaderForSeas(locale, cameraWidth, textEng));
            }

            font.draw(spriteBatch, textEng,
                    getXBias(locale) * sea.getWidth(),
                    calculateDividerForNames(locale) * cameraHeightIn,
                    sea.getWidth() * 1.08f, 1, false);

            spriteBatch.setShader(null);
            spriteBatch.end();

            // The read-back area is 1.25 times the text height across and 1.08 times the sea width
            // up, matching the draw box width above.
            int pixmapWidth = (int) (cameraHeightIn * 1.25);
            int pixmapHeight = (int) (sea.getWidth() * 1.08f);

            Pixmap pixmapSea = ScreenUtils.getFrameBufferPixmap(0, 0, pixmapWidth, pixmapHeight);

            GdxMap.pixmapSeaNames.put(sea.getName(), pixmapSea);
        }
        spriteBatch.dispose();

    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    /**
     * Angle of the segment from vector1 to vector2 in degrees, in the range -180 to 180. For
     * example, (0,0) to (0,10) gives 90.
     */
    protected float getAngle(Vector2 vector1, Vector2 vector2) {
        return (float) (Math.atan2(vector2.y - vector1.y, vector2.x - vector1.x) * 180.0 / Math.PI);
    }

    /**
     * With null vectors, it looks up the keys idCountryVar + ".0" and idCountryVar + ".1";
     * otherwise it looks up the two given keys. It returns null if either point is absent, and
     * copies otherwise so callers may move them.
     */
    protected Vector2[] getBaseDrawingPoint(String idCountryVar, String[] vectors) {
        Vector2 vector2Temp1;
        Vector2 vector2Temp2;
        Vector2[] vectors2;
        if (null == vectors) {
            vector2Temp1 = GdxMap.countryPointOnMap.get(idCountryVar + ".0");
            vector2Temp2 = GdxMap.countryPointOnMap.get(idCountryVar + ".1");
            if (null == vector2Temp1 || null == vector2Temp2) {
                return null;
            }
            vectors2 = new Vector2[2];
            vectors2[0] = new Vector2(vector2Temp1);
            vectors2[1] = new Vector2(vector2Temp2);
        } else {
            vector2Temp1 = GdxMap.countryPointOnMap.get(vectors[0]);
            vector2Temp2 = GdxMap.countryPointOnMap.get(vectors[1]);
            if (null == vector2Temp1 || null == vector2Temp2) {
                return null;
            }
            vectors2 = new Vector2[2];
            vectors2[0] = new Vector2(vector2Temp1);
            vectors2[1] = new Vector2(vector2Temp2);
        }
        return vectors2;
    }

    /**
     * Bitmap font descriptor chosen by locale substring. "ar" shares the default file, though
     * initFont handles exactly "ar" with FreeType. Returns null on platforms other than Android.
     */
    protected FileHandle getBitmapFont(String locale) {
        FileHandle result = null;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (locale.contains("zh")) {
                result = Gdx.files.internal("map/fonts/adobe-heiti-std-r-zh-4.fnt");
            } else if (locale.contains("ja")) {
                result = Gdx.files.internal("map/fonts/adobe_heiti_std_r_ja.fnt");
            } else if (locale.contains("ar")) {
                result = Gdx.files.internal("map/fonts/roboto_32.fnt");
            } else {
                result = Gdx.files.internal("map/fonts/roboto_32.fnt");
            }
        }
        return result;
    }

    /**
     * Page texture that goes with getBitmapFont for the same locale; also null on platforms other
     * than Android.
     */
    protected FileHandle getFontTexture(String locale) {
        FileHandle result = null;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (locale.contains("zh")) {
                result = Gdx.files.internal("map/fonts/adobe-heiti-std-r-zh-4.png");
            } else if (locale.contains("ja")) {
                result = Gdx.files.internal("map/fonts/adobe_heiti_std_r_ja.png");
            } else if (locale.contains("ar")) {
                result = Gdx.files.internal("map/fonts/roboto_32.png");
            } else {
                result = Gdx.files.internal("map/fonts/roboto_32.png");
            }
        }
        return result;
    }

    /**
     * Uses the logical screen size and falls back to the back-buffer size for any dimension
     * reported as 0. RGBA8888 keeps cleared areas transparent; the false argument means no depth
     * buffer.
     */
    protected FrameBuffer getFrameBuffer() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        int bufferWidth = Gdx.graphics.getBackBufferWidth();
        int bufferHeight = Gdx.graphics.getBackBufferHeight();
        KievanLog.main("GdxLoaded -> create() Gdx.graphics w/h, buffer w/h: "
                + width + "/" + height + ", " + bufferWidth + "/" + bufferHeight);

        width = width == 0 ? bufferWidth : width;
        height = height == 0 ? bufferHeight : height;

        return new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
    }

    /**
     * Y translation applied after the 90-degree rotation. zh uses -6.5 % of the label length, ja
     * -3.5 %, others a fixed -2 px, and 0 off Android. For example, a 300 px zh label gets -19.5.
     */
    protected float getPaddingY(String locale, float countryWidth) {
        float padding = 0f;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (locale.contains("zh")) {
                padding = -countryWidth * 0.065f;
            } else if (locale.contains("ja")) {
                padding = -countryWidth * 0.035f;
            } else {
                padding = -2f;
            }
        }
        return padding;
    }

    /**
     * Thresholds are strict, on pixels per character. For non-Arabic text, 60 gives thin outline,
     * 30 thick, 10 extra thick and 8 no outline. For Arabic, 46 already gives thick. CJK always
     * gets no outline.
     */
    protected ShaderProgram getShaderForCountries(String locale, float fullW) {
        ShaderProgram shader;
        if (!(locale.contains("zh")) && !(locale.contains("ja"))) {
            if (locale.contains("ar")) {
                if (fullW > 46) {
                    shader = fontShaderThinOutline;
                } else if (fullW > 22) {
                    shader = fontShaderThickOutline;
                } else if (fullW > 14) {
                    shader = fontShaderExtraThickOutline;
                } else {
                    shader = fontShaderNoOutline;
                }
            } else {
                if (fullW > 54) {
                    shader = fontShaderThinOutline;
                } else if (fullW > 22) {
                    shader = fontShaderThickOutline;
                } else if (fullW > 8) {
                    shader = fontShaderExtraThickOutline;
                } else {
                    shader = fontShaderNoOutline;
                }
            }
        } else {
            shader = fontShaderNoOutline;
        }
        return shader;
    }

    /**
     * Uses the longest line of the text. "PACIFIC\nOCEAN" in 600 px gives 600/7 ≈ 85.7, so a thin
     * outline. If every line is empty, maxCharacters stays 0 and the float division gives Infinity
     * for a positive width, so a thin outline is chosen.
     */
    protected ShaderProgram getShaderForSeas(String locale, float cameraWidth, String textEng) {
        int maxCharacters = 0;
        String[] parts = textEng.split("\n");
        for (String item : parts) {
            if (item.length() > maxCharacters) {
                maxCharacters = item.length();
            }
        }
        ShaderProgram shader;
        if (!(locale.contains("zh")) && !(locale.contains("ja"))) {
            if (locale.contains("ar")) {
                if ((cameraWidth / maxCharacters) > 45) {
                    shader = fontShaderThinOutline;
                } else {
                    shader = fontShaderNoOutline;
                }
            } else {
                float filledValue = cameraWidth / maxCharacters;
                shader = filledValue > 50 ? fontShaderThinOutline : (filledValue > 11 ? fontShaderExtraThickOutline : fontShaderNoOutline);
            }
        } else {
            shader = fontShaderNoOutline;
        }
        return shader;
    }

    /**
     * Minimum pixels per character for createName. It is 0 off Android, so the size check there
     * never skips a label on those platforms.
     */
    protected float getSmallestSymbolWidth(String locale) {
        float wordChar = 0;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (locale.contains("zh") || locale.contains("ja")) {
                wordChar = 12;
            } else if (locale.contains("ar")) {
                wordChar = 8;
            } else {
                wordChar = 5;
            }
        }
        return wordChar;
    }

    public SpriteIsRender getSpriteTexture(String name) {
        return new SpriteIsRender(
                getTexturePix(name)
        );
    }

    /**
     * On first use of a key, the pixmap becomes a texture, which needs the GL thread. A key with
     * no pixmap gets a 1x1 placeholder that stays cached under that key. It also clears
     * isLoadAllPixmap so the next loadAllPixmap call reloads. The linear filter is set again on
     * every call.
     */
    public Texture getTexturePix(String key) {
        Texture texture = textureList.get(key);
        if (null == texture) {
            Pixmap pixmap = pixmapList.get(key);
            if (null != pixmap) {
                texture = new Texture(pixmap);
            } else {
                texture = new Texture(1, 1, Pixmap.Format.RGB888);
                isLoadAllPixmap = false;
                KievanLog.error("GdxBase -> getTexturePix -> Error, image name - " + key);
            }

            textureList.put(key, texture);
        }

        texture.setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear
        );
        return texture;
    }

    /**
     * Only an exact "ar" generates a FreeType font: default characters plus ArUtils' Arabic set,
     * black with a 1 px black border. Only this branch creates arFont. Other locales load a
     * prebuilt bitmap font with a linearly filtered page. The generator is disposed after
     * generating; the font keeps its own textures.
     */
    protected BitmapFont initFont(String locale, int size) {
        BitmapFont bitmapFont;
        if (locale.equals("ar")) {
            FreeTypeFontGenerator generator =
                    new FreeTypeFontGenerator(Gdx.files.internal("map/fonts/jf_flat.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter param =
                    new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.characters += ArUtils.getAllChars().toString("");
            param.size = size;
            param.color = Color.BLACK;
            param.borderWidth = 1;
            param.borderColor = Color.BLACK;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;

            bitmapFont = generator.generateFont(param);
            arFont = new ArFont();
            generator.dispose();
        } else {
            Texture textureFont = new Texture(getFontTexture(locale));
            textureFont.setFilter(
                    Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear
            );

            bitmapFont = new BitmapFont(getBitmapFont(locale), new TextureRegion(textureFont), false);
            bitmapFont.setColor(Color.BLACK);
        }
        return bitmapFont;
    }

    /**
     * Must run before createName or createSea, since the shader pickers return these fields.
     */
    protected void initShaders() {
        fontShaderThickOutline = getShader("font-thick-outline.frag");
        fontShaderThinOutline = getShader("font-thin-outline.frag");
        fontShaderNoOutline = getShader("font-no-outline.frag");
        fontShaderExtraThickOutline = getShader("font-extra-thick-outline.frag");
    }

    /**
     * True only when all five tasks are done or unsubmitted and isLoadAllPixmap is still set.
     */
    public boolean isAsyncFinished() {
        return isAsyncFinishedNotPixmap() && isLoadAllPixmap;
    }

    /**
     * Leaves out task four, which loads only frame and movement icons.
     */
    public boolean isAsyncFinishedNotFour() {
        return (null == loadTask1 || loadTask1.isDone()) &&
                (null == loadTask2 || loadTask2.isDone()) &&
                (null == loadTask3 || loadTask3.isDone()) &&
                (null == loadTask5 || loadTask5.isDone());
    }

    public boolean isAsyncFinishedNotPixmap() {
        return isAsyncFinishedNotFour() &&
                (null == loadTask4 || loadTask4.isDone());
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Needs the GL context on the calling thread, because the font texture, shaders and frame
     * buffer are created here. The locale comes from the given context, or from the engine context
     * when null. Results show up over time in the static collections filled by the submitted
     * tasks.
     */
    public void loadAllPixmap(Context context) {
        if (isLoadAllPixmap) {
            return;
        }

        String locale;
        if (null != context) {
            locale = context.getString(R.string.curent_locale);
        } else {
            locale = GameEngineController.getContext().getString(R.string.curent_locale);
        }

        // Has an effect only if the previous load has fully finished; see disposePixmaps.
        disposePixmaps(pixmapList);
        disposePixmaps(OrthogonalTiledMapRendererWithSprites.pixmapMapList);

        // Tasks one, three and four put into this map at the same time, so it must be
        // synchronized.
        pixmapList = Collections.synchronizedMap(new HashMap<>());

        // Up to four tasks run at once, so the fifth starts only when one of the first four has
        // finished.
        asyncExecutor = new AsyncExecutor(4);

        font = initFont(locale, 90);

        initShaders();
        frameBuffer = getFrameBuffer();

        // Task one: the world map. Among the visible tile layers, the last one in layer order
        // becomes the renderer's tile layer. Each named object layer must exist; a missing one
        // causes a NullPointerException that is caught below.
        loadTask1 = asyncExecutor.submit(() -> {
            try {
                TiledMap tiledMap = loadTiledMap(false);
                for (int i = 0; i < tiledMap.getLayers().getCount(); i++) {
                    MapLayer mapLayer = tiledMap.getLayers().get(i);
                    if (mapLayer.isVisible()) {
                        if (mapLayer instanceof TiledMapTileLayer) {
                            OrthogonalTiledMapRendererWithSprites.tiledMapTileLayer = (TiledMapTileLayer) mapLayer;
                        }
                    }
                }

                MapObjects pointsName = tiledMap.getLayers().get("name_points").getObjects();
                MapObjects polygons = tiledMap.getLayers().get("polygons").getObjects();
                MapObjects seas = tiledMap.getLayers().get("seas_and_oceans").getObjects();
                MapObjects resources = tiledMap.getLayers().get("resources").getObjects();
                MapObjects capitals = tiledMap.getLayers().get("capitals").getObjects();
                MapObjects borders = tiledMap.getLayers().get("borders").getObjects();
                MapObjects stubs = tiledMap.getLayers().get("colony_stubs").getObjects();
                MapObjects centers = tiledMap.getLayers().get("centers").getObjects();

                GdxMap.bordersObjects = borders;
                GdxMap.colonyStubsObjects = stubs;
                GdxMap.centerObjects = centers;

                // Fresh collections replace the statics before they are filled, so readers during
                // loading can see partly filled collections.
                GdxMap.countryPointOnMap = new HashMap<>();
                GdxMap.resourcesOnMap = new ArrayList<>();
                GdxMap.seasOnMap = new ArrayList<>();
                GdxMap.countryCapitalPointOnMap = new HashMap<>();
                GdxMap.polygons = new HashMap<>();

                GdxMap.pixmapSeaNames = new HashMap<>();

                GdxMap.pixmapCountryList = new HashMap<>();

                for (int i = 0; i < pointsName.getCount(); i++) {
                    MapObject mapObject = pointsName.get(i);
                    float x = Float.valueOf(mapObject.getProperties().get("x").toString());
                    float y = Float.valueOf(mapObject.getProperties().get("y").toString());
                    Vector2 vector2 = new Vector2(x, y);
                    GdxMap.countryPointOnMap.put(mapObject.getName(), vector2);
                }
                // Set right after the anchor points are filled, which lets task five start
                // building labels while this task continues.
                isCountryPointsLoaded = true;

                for (int i = 0; i < seas.getCount(); i++) {
                    MapObject mapObject = seas.get(i);
                    SeaOnMap seaOnMap = new SeaOnMap();

                    String type = mapObject.getProperties().get("type").toString();

                    seaOnMap.setName(mapObject.getName());
                    seaOnMap.setType(Integer.valueOf(type));
                    seaOnMap.setWidth(Float.valueOf(mapObject.getProperties().get("width").toString()));
                    seaOnMap.setHeight(Float.valueOf(mapObject.getProperties().get("height").toString()));
                    seaOnMap.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
                    seaOnMap.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
                    if (mapObject.getProperties().containsKey("rotation")) {
                        seaOnMap.setRotation(Float.valueOf(mapObject.getProperties().get("rotation").toString()));
                    }
                    GdxMap.seasOnMap.add(seaOnMap);
                }

                // The seas list is complete at this point. Drawing must happen on the render
                // thread, so createSea is posted there with the buffer bound around it.
                Gdx.app.postRunnable(() -> {
                    frameBuffer.begin();
                    createSea();
                    frameBuffer.end();
                    KievanLog.log(
                            ((double) System.currentTimeMillis() - Constants.firstStartGame) / 1000 +
                                    " seconds after all endFour"
                    );
                });

                for (int i = 0; i < resources.getCount(); i++) {
                    MapObject mapObject = resources.get(i);
                    ResourceOnMap resourceOnMapPrivate = new ResourceOnMap();

                    // The name is split at the first underscore, so "oil_12" gives name "oil" and
                    // territory "12". A name without an underscore makes substring(0, -1) throw,
                    // which the catch below handles.
                    String nameRes = mapObject.getName();
                    int fl = nameRes.indexOf("_");
                    String name = nameRes.substring(0, fl);
                    String country = nameRes.substring(fl + 1);

                    resourceOnMapPrivate.fullName = nameRes;
                    resourceOnMapPrivate.name = name;
                    resourceOnMapPrivate.territoryId = country;
                    resourceOnMapPrivate.x = Float.valueOf(
                            mapObject.getProperties().get("x").toString()
                    );
                    resourceOnMapPrivate.y = Float.valueOf(
                            mapObject.getProperties().get("y").toString()
                    );
                    GdxMap.resourcesOnMap.add(resourceOnMapPrivate);
                }

                if (null != polygons) {
                    // Walks backwards, so when two polygons share a name, the one with the lower
                    // index is stored last and kept. Transformed vertices include the object's
                    // position.
                    for (int i = polygons.getCount() - 1; i >= 0; i--) {
                        MapObject mapObject = polygons.get(i);
                        PolygonMapObject mapPolygonObject = (PolygonMapObject) mapObject;
                        Polygon polygon = new Polygon(mapPolygonObject.getPolygon().getTransformedVertices());
                        GdxMap.polygons.put(mapObject.getName(), polygon);
                    }
                }

                for (int i = 0; i < capitals.getCount(); i++) {
                    MapObject mapObject = capitals.get(i);
                    float x = Float.valueOf(mapObject.getProperties().get("x").toString());
                    float y = Float.valueOf(mapObject.getProperties().get("y").toString());
                    Vector2 vector2 = new Vector2(x, y);
                    GdxMap.countryCapitalPointOnMap.put(mapObject.getName(), vector2);
                }

                // Colony stub and border images are named after their map objects.
                for (int i = 0; i < stubs.getCount(); i++) {
                    MapObject mapObject = stubs.get(i);
                    Pixmap pixmap = new Pixmap(Gdx.files.internal("map/colony_stubs/".concat(mapObject.getName()).concat(".png")));
                    pixmapList.put(mapObject.getName(), pixmap);
                }

                for (int i = 0; i < borders.getCount(); i++) {
                    MapObject mapObject = borders.get(i);
                    Pixmap pixmap = new Pixmap(Gdx.files.internal("map/borders/".concat(mapObject.getName()).concat(".png")));
                    pixmapList.put(mapObject.getName(), pixmap);
                }
                // Everything needed has been copied out of the map, so it is released.
                tiledMap.dispose();
            } catch (Exception e) {
                // rethrow the loading error on the UI thread
                GameEngineController.runOnUiThread(() -> {
                    throw sneakyThrow(e);
                });
            }

            // Logs seconds since game start; this also runs after a caught failure.
            KievanLog.log(
                    ((double) System.currentTimeMillis() - Constants.firstStartGame) / 1000 +
                            " seconds after all endFirst"
            );

            return null;
        });

        // Task two: arrows and bandit images. The renderer's map is replaced before filling, after
        // the old one was offered to disposePixmaps above.
        loadTask2 = asyncExecutor.submit(() -> {
            OrthogonalTiledMapRendererWithSprites.pixmapMapList = new HashMap<>();
            HashMap<String, Pixmap> pixmapListPrivate = OrthogonalTiledMapRendererWithSprites.pixmapMapList;
            pixmapListPrivate.put("arrow_gray",
                    new Pixmap(Gdx.files.internal("map/movements/arrow_gray.png")));
            pixmapListPrivate.put("arrow_red",
                    new Pixmap(Gdx.files.internal("map/movements/arrow_red.png")));
            pixmapListPrivate.put("arrow_blue",
                    new Pixmap(Gdx.files.internal("map/movements/arrow_blue.png")));

            pixmapListPrivate.put("pirates-animation",
                    new Pixmap(Gdx.files.internal("map/bandits/pirates-animation.png")));
            pixmapListPrivate.put("pirates-fraternity-animation",
                    new Pixmap(Gdx.files.internal("map/bandits/pirates-fraternity-animation.png")));
            pixmapListPrivate.put("robbers-animation",
                    new Pixmap(Gdx.files.internal("map/bandits/robbers-animation.png")));

            pixmapListPrivate.put("ic_pirates_defeated",
                    new Pixmap(Gdx.files.internal("map/bandits/ic_pirates_defeated.png")));
            pixmapListPrivate.put("ic_pirates_fraternity_defeated",
                    new Pixmap(Gdx.files.internal("map/bandits/ic_pirates_fraternity_defeated.png")));
            pixmapListPrivate.put("ic_robbers_defeated",
                    new Pixmap(Gdx.files.internal("map/bandits/ic_robbers_defeated.png")));


            KievanLog.log(
                    ((double) System.currentTimeMillis() - Constants.firstStartGame) / 1000 +
                            " seconds after all endTwo"
            );

            return null;
        });

        // Task three: the research map and its images go into the shared pixmapList. The placement
        // maps are cleared and then refilled in the order economy, military, diplomacy,
        // colonization, so a repeated name keeps its last entry.
        loadTask3 = asyncExecutor.submit(() -> {
            TiledMap tiledMap = loadTiledMap(true);

            MapObjects iconsEco = tiledMap.getLayers().get("economy_icon").getObjects();
            MapObjects linesEco = tiledMap.getLayers().get("economy_line").getObjects();
            MapObjects iconsMil = tiledMap.getLayers().get("military_icon").getObjects();
            MapObjects linesMil = tiledMap.getLayers().get("military_line").getObjects();
            MapObjects iconsDip = tiledMap.getLayers().get("diplomacy_icon").getObjects();
            MapObjects linesDip = tiledMap.getLayers().get("diplomacy_line").getObjects();
            MapObjects iconsCol = tiledMap.getLayers().get("colonization_icon").getObjects();
            MapObjects linesCol = tiledMap.getLayers().get("colonization_line").getObjects();

            addToPixmapList("common_background");
            addToPixmapList("rare_background");

            addToPixmapList("circle_pause");
            addToPixmapList("circle_close");
            addToPixmapList("circle_current_play");

            addToPixmapList("vertical_line");
            addToPixmapList("horizontal_line");

            addToPixmapList("all_line");
            addToPixmapList("angle_line");

            addToPixmapList("ring_economy");
            addToPixmapList("ring_military");
            addToPixmapList("ring_diplomacy");
            addToPixmapList("ring_colonization");

            addToPixmapList("rectangle_background");

            addTileSetPixmap("research-1-1");
            addTileSetPixmap("research-1-2");
            addTileSetPixmap("research-2-1");
            addTileSetPixmap("research-2-2");
            addTileSetPixmap("research-3-1");
            addTileSetPixmap("research-3-2");
            addTileSetPixmap("research-4-1");
            addTileSetPixmap("research-4-2");

            long start = System.currentTimeMillis();

            // Frame image counts per branch: five military, five diplomacy, six economic and one
            // colony frame.
            for (int i = 1; i <= 5; i++) {
                pixmapList.put("military_frame_" + i, new Pixmap(
                        Gdx.files.internal("research/line_background/military_frame_" + i + ".png"))
                );
            }
            for (int i = 1; i <= 5; i++) {
                pixmapList.put("diplomacy_frame_" + i, new Pixmap(
                        Gdx.files.internal("research/line_background/diplomacy_frame_" + i + ".png"))
                );
            }
            for (int i = 1; i <= 6; i++) {
                pixmapList.put("economic_frame_" + i, new Pixmap(
                        Gdx.files.internal("research/line_background/economic_frame_" + i + ".png"))
                );
            }
            pixmapList.put("colony_frame", new Pixmap(
                    Gdx.files.internal("research/line_background/colony_frame.png"))
            );

            KievanLog.log(
                    ((double) System.currentTimeMillis() - start) / 1000 + " seconds after all BigResearchType endThree"
            );

            GdxResearch.researchOnMap.clear();
            GdxResearch.lineOnMapHashMap.clear();
            addResearch(iconsEco, linesEco);
            addResearch(iconsMil, linesMil);
            addResearch(iconsDip, linesDip);
            addResearch(iconsCol, linesCol);

            tiledMap.dispose();


            KievanLog.log(
                    ((double) System.currentTimeMillis() - Constants.firstStartGame) / 1000 +
                            " seconds after all endThree"
            );

            return null;
        });

        // Task four: frame and movement icons. isAsyncFinishedNotFour leaves this task out.
        loadTask4 = asyncExecutor.submit(() -> {
            pixmapList.put("emblem_frame",
                    new Pixmap(Gdx.files.internal("map/frame/emblem_frame.png")));
            pixmapList.put("flagpoles_frame",
                    new Pixmap(Gdx.files.internal("map/frame/flagpoles_frame.png")));
            pixmapList.put("relation_frame",
                    new Pixmap(Gdx.files.internal("map/frame/relation_frame.png")));
            pixmapList.put("resource_frame",
                    new Pixmap(Gdx.files.internal("map/frame/resource_frame.png")));
            addMovementsPixmap("military_icon");
            addMovementsPixmap("return_icon");
            addMovementsPixmap("end_point");
            return null;
        });

        // Task five polls every 50 ms until annexation data is loaded and the anchor points exist.
        // If either never happens, it keeps looping and isAsyncFinished stays false. Countries are
        // walked from last to first, and only those whose annexed list is empty get a label.
        loadTask5 = asyncExecutor.submit(() -> {
            while (true) {
                if (!AnnexationController.isNotLoadedFirstGame() && isCountryPointsLoaded) {
                    AnnexationController annexationController = AnnexationController.getInstance();
                    List<Country> countryList = CountriesController.getInstance().getCountryNonSort();
                    for (int i = countryList.size() - 1; i >= 0; i--) {
                        final Country country = countryList.get(i);
                        if (annexationController.getAnnexedByCountryId(countryList.get(i).getId()).size() == 0) {
                            Vector2[] line = getBaseDrawingPoint("0" + country.getId(), null);
                            if (null != line) {
                                // Puts the left point first so getAngle stays between -90 and 90
                                // and the label never reads upside down. For example, (500,200)
                                // and (100,300) are swapped.
                                if (line[0].x > line[1].x) {
                                    Vector2 t1 = line[0];
                                    Vector2 t2 = line[1];
                                    line[0] = t2;
                                    line[1] = t1;
                                }
                                // Each posted runnable binds the frame buffer itself because it
                                // runs later on the render thread. It skips drawing when a 3D save
                                // repository exists and reports the map open.
                                Gdx.app.postRunnable(() -> {
                                    if (GameEngineController.getSave3DRepository() == null ||
                                            (GameEngineController.getSave3DRepository() != null &&
                                                    !GameEngineController.getSave3DRepository().isMapOpen())) {
                                        frameBuffer.begin();
                                        String country1 = ResByName.stringById(country.getId()).toUpperCase();
                                        createName(country1, "0" + country.getId(), line, null);
                                        frameBuffer.end();
                                    }
                                });
                            }
                        }
                    }
                    break;
                }
                sleep(50);
            }
            KievanLog.log(
                    ((double) System.currentTimeMillis() - Constants.firstStartGame) / 1000 +
                            " seconds after all endFive"
            );

            return null;
        });

        // AsyncExecutor.dispose waits for all submitted tasks to finish, so it runs on its own
        // thread and this thread is not blocked; isLoadAllPixmap becomes true before the loads
        // finish, and isAsyncFinished is the check that all of them have completed.
        final AsyncExecutor executorToDispose = asyncExecutor;
        new Thread(executorToDispose::dispose).start();
        isLoadAllPixmap = true;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Dragging right moves the camera left, hence -deltaX, while +deltaY follows screen y pointing
     * down. If a move would bring the view edge past the map, the centre is set to half the scaled
     * viewport from that edge and the delta is dropped. For example, viewport 550 at zoom 2 keeps
     * x at 550 or more.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (null != camera && null != camera.position) {
            if (camera.position.x + -deltaX < (camera.viewportWidth / 2f) * camera.zoom) {
                camera.position.x = (camera.viewportWidth / 2f) * camera.zoom;
                deltaX = 0;
            } else if (-deltaX + camera.position.x > mapPixelWidth - (camera.viewportWidth / 2f) * camera.zoom) {
                camera.position.x = mapPixelWidth - (camera.viewportWidth / 2f) * camera.zoom;
                deltaX = 0;
            }

            if (camera.position.y + deltaY < (camera.viewportHeight / 2f) * camera.zoom) {
                camera.position.y = (camera.viewportHeight / 2f) * camera.zoom;
                deltaY = 0;
            } else if (camera.position.y + deltaY > mapPixelHeight - (camera.viewportHeight / 2f) * camera.zoom) {
                camera.position.y = mapPixelHeight - (camera.viewportHeight / 2f) * camera.zoom;
                deltaY = 0;
            }

            camera.translate(-deltaX * camera.zoom, deltaY * camera.zoom);
            camera.update();
        }
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    /**
     * A new gesture is recognised only when all four initial coordinates differ from the stored
     * ones. It then records the starting camera zoom and finger spread for zoom(). Every call pans
     * the camera by how far the first pointer moved since the previous call.
     */
    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (initialPointer1.x != currentPointer1.x
                && initialPointer1.y != currentPointer1.y
                && initialPointer2.x != currentPointer2.x
                && initialPointer2.y != currentPointer2.y) {
            currentPointer1 = new Vector2(initialPointer1.x, initialPointer1.y);
            currentPointer2 = new Vector2(initialPointer2.x, initialPointer2.y);
            currentPositionCamera = camera.position;
            currentZoom = camera.zoom;
            changePosition = new Vector2(initialPointer1.x, initialPointer1.y);
            initialDistance = initialPointer1.dst(initialPointer2);
        }
        pan(changePosition.x, changePosition.y,
                pointer1.x - changePosition.x, pointer1.y - changePosition.y);
        changePosition.x = pointer1.x;
        changePosition.y = pointer1.y;
        return false;
    }

    @Override
    public void pinchStop() {

    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The viewport is 550 wide with height set by the screen aspect, so 1080 by 1920 gives about
     * 977.8. The map screen uses the saved "Zoom" from params (which must be set) at the player
     * centre, or zoom 0.9 at a target. Otherwise a target gets zoom 2.5; without one, the zoom
     * fits the map height, and any fit of 5 or more is set to 4.98, at (0, 2000).
     */
    protected void setUpCamera() {
        float screenWidth = (float) Gdx.graphics.getWidth();
        float screenHeight = (float) Gdx.graphics.getHeight();
        camera = new OrthographicCamera(550, 550 * (screenHeight / screenWidth));

        if (this instanceof GdxMap) {
            if (null == mapTargetCenter && null != mapPlayerCenter) {
                camera.zoom = params.getFloat("Zoom");
                camera.position.set(mapPlayerCenter.x, mapPlayerCenter.y, 0);
            } else if (null != mapTargetCenter) {
                camera.zoom = 0.9f;
                camera.position.set(mapTargetCenter.x, mapTargetCenter.y, 0);
            }
        } else {
            if (null != mapTargetCenter) {
                camera.zoom = 2.5f;
                camera.position.set(mapTargetCenter.x, mapTargetCenter.y, 0);
            } else {
                camera.zoom = mapPixelHeight / camera.viewportHeight;
                if (camera.zoom >= 5f) {
                    camera.zoom = 4.98f;
                }
                camera.position.set(0, 2000, 0);
            }
        }

        // Pushes the view inside the map: left and bottom first, then right and top. When the view
        // is larger than the map, the right and top correction wins.
        float w = camera.position.x - (camera.viewportWidth * camera.zoom / 2);
        if (w < 0) {
            camera.translate(Math.abs(w), 0);
        }

        float h = camera.position.y - (camera.viewportHeight * camera.zoom / 2);
        if (h < 0) {
            camera.translate(0, Math.abs(h));
        }

        w = camera.position.x + (camera.viewportWidth * camera.zoom / 2);
        if (w > mapPixelWidth) {
            camera.translate(-Math.abs(w - mapPixelWidth), 0);
        }

        h = camera.position.y + (camera.viewportHeight * camera.zoom / 2);
        if (h > mapPixelHeight) {
            camera.translate(0, -Math.abs(h - mapPixelHeight));
        }

        camera.update();
    }

    /**
     * An interruption is logged and swallowed, so the polling loop in task five keeps going.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            KievanLog.error(KievanLog.getJumpMethod() + " error: " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    /**
     * Ignores its initialDistance parameter and uses the field set by pinch. payload is negative
     * when the fingers spread apart.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (null != camera && null != camera.position) {
            float payload = this.initialDistance - distance;

            if (payload < 0) {
                // zoom in
                if (camera.zoom > 0.9f) {
                    // Zoom in scales from the gesture-start zoom: 2 with 220 px of spread gives 2
                    // * (1 - 0.2) = 1.6, never below 0.9. At the floor, initialDistance follows
                    // the finger movement, so reversing direction responds at once.
                    camera.zoom = currentZoom - (-payload / 1100) * currentZoom;
                } else {
                    this.initialDistance += distance - lastZoomDistance;
                }

                if (camera.zoom < 0.9f) {
                    camera.zoom = 0.9f;
                }
            } else if (payload > 0) {
                // zoom out
                if (camera.zoom < mapPixelHeight / camera.viewportHeight) {
                    // Zoom out: 2 with 45 px of pinch gives 2 * 1.2 = 2.4, capped where the whole
                    // map height fits. At the cap, initialDistance follows the fingers as above.
                    camera.zoom = currentZoom + (payload / 225) * currentZoom;
                } else {
                    this.initialDistance += distance - lastZoomDistance;
                }

                if (camera.zoom > mapPixelHeight / camera.viewportHeight) {
                    camera.zoom = mapPixelHeight / camera.viewportHeight;
                }
            }

            // Re-clamps the centre because a larger zoom widens the view past the map edges.
            if (camera.position.x < (camera.viewportWidth / 2f) * camera.zoom) {
                camera.position.x = (camera.viewportWidth / 2f) * camera.zoom;
            } else if (camera.position.x > mapPixelWidth - (camera.viewportWidth / 2f) * camera.zoom) {
                camera.position.x = mapPixelWidth - (camera.viewportWidth / 2f) * camera.zoom;
            }
            if (camera.position.y < (camera.viewportHeight / 2f) * camera.zoom) {
                camera.position.y = (camera.viewportHeight / 2f) * camera.zoom;
            } else if (camera.position.y > mapPixelHeight - (camera.viewportHeight / 2f) * camera.zoom) {
                camera.position.y = mapPixelHeight - (camera.viewportHeight / 2f) * camera.zoom;
            }

            lastZoomDistance = distance;
            camera.update();

            // The map screen stores its zoom in shared preferences with apply, which writes in the
            // background.
            if (this instanceof GdxMap) {
                GameEngineController.getContext().getApplicationContext()
                        .getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putFloat("Zoom", camera.zoom)
                        .apply();
            }
        }
        return false;
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable, checked or not, is
        // thrown unchanged. The RuntimeException return type exists only so callers can write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
