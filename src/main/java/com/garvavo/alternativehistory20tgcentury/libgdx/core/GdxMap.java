/*
 * Builds and draws the game's world map as a libGDX application on top of GdxBase. It shows
 * country names, borders, colony stubs, flags, flagpoles, spears, movement lines, relation
 * shields, resources and sea labels, and it routes map taps to the game. create() waits for the
 * pixmaps and then starts four background load tasks. Those tasks do their texture and sprite work
 * through Gdx.app.postRunnable on the render thread, and render() blocks on its first frame until
 * the tasks finish. Static fields keep map geometry, the border index and the computed name groups
 * across later instances, and firstLoadingSucces decides whether they are rebuilt. After loading,
 * game code calls annexCountry, restoreCountry, updateRelation, displayMovement and changeFilter
 * to change sprites in place, and changes are reported back through OnMapActionListener.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.garvavo.alternativehistory20tgcentury.libgdx.MapConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BanditsOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.FlagpoleOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.RelationOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ResourceOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SeaOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpearOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpriteIsRender;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MapController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FlagpoleType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.RelationType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryConnectionLinesModel;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.JSONParserForMapConnectionLines;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited state that is not declared here, including font, frameBuffer, camera, pixmapList,
 * textureRegionList, asyncExecutor, loadTask1 to loadTask5, clicked, mapTargetCenter and
 * mapPlayerCenter. Most of the drawing below reads from or writes into these shared fields from
 * several threads.
 */
public class GdxMap extends GdxBase {

    /**
     * Set to true only by render() once the first load has finished. Until then
     * compareCountryGroupWithOldGroups does nothing, and render() takes its blocking first-frame
     * path.
     */
    public boolean countriesLoaded;

    /**
     * Static lists that are filled elsewhere. loadTask2 turns them into sea-name and resource
     * sprites, and applyResourcesFilter reads resourcesOnMap again whenever resource visibility
     * changes.
     */
    public static List<SeaOnMap> seasOnMap;
    public static List<ResourceOnMap> resourcesOnMap;
    /**
     * Holds two kinds of sprite under one key space: name labels, keyed by map id or by annex
     * group name, and flag sprites, keyed "flag_" plus map id. Hiding code finds sprites here by
     * key and sets their alpha or isNoRender.
     */
    private HashMap<String, SpriteIsRender> countryNameSprites = new HashMap<>();
    /**
     * Keyed "<movement type>_<location country id>". tap() splits the key at the first underscore
     * to get the MovementType and the country id back, so both parts must keep that format.
     */
    private HashMap<String, SpriteIsRender> flagpoleSprites = new HashMap<>();
    /**
     * Uses the same "<type>_<location country id>" key format as flagpoleSprites. It is parsed the
     * same way when a spear is tapped.
     */
    private HashMap<String, SpriteIsRender> spearsSprites = new HashMap<>();
    private List<FlagpoleOnMap> flagpolesOnMap;
    private List<SpearOnMap> spearsOnMap;
    private List<MovementLineOnMap> movementLinesOnMap;
    private int playerCountryId;
    /**
     * Map ids are strings: a country is "0" followed by its numeric id, so id 7 becomes "07".
     * Colonies carry a "!0" prefix, as the mapId conversion in create() shows.
     */
    private String playerCountryMapId;
    /**
     * Static set of annex group names, each shaped "<owner map id>.<member list>". The part before
     * the last dot is the owner's map id, and the parsers below skip two characters after that dot
     * to reach the members.
     */
    private static Set<String> annexedCountriesIds;
    /**
     * Gives each annex group name the two end points its label is drawn between. It is kept in
     * step with annexedCountriesIds and saved through MapController.
     */
    private static Map<String, Vector2[]> annexedCountriesLines;
    /**
     * Static tiled-map object layers. Their entries carry a name plus "x" and "y" properties,
     * which are parsed as floats on the first load.
     */
    public static MapObjects centerObjects;
    public static MapObjects colonyStubsObjects;
    public static MapObjects bordersObjects;
    /**
     * Becomes true when either saved border map arrives empty or null. loadTask3 then reports
     * every border in one bordersOnMapInitialized call instead of sending one borderOnMapUpdated
     * per border.
     */
    private boolean borderInit;
    /**
     * True when the constructor gets no colonies. loadTask4 then reports all colony stubs in one
     * coloniesOnMapInitialized batch.
     */
    private boolean colonyInit;
    private HashMap<String, CountryOnGdx> countryOnGdxHashMap = new HashMap<>();
    /**
     * bordersOnMap holds borders between two countries, keyed "<mapId>-<mapId>".
     * bordersOutsideOnMap holds one-sided borders, keyed by map id, an underscore and a suffix.
     */
    private HashMap<String, BorderOnMap> bordersOnMap;
    private HashMap<String, BorderOnMap> bordersOutsideOnMap;
    /**
     * Static index from a map id to the "a-b" border names that touch it. It is built once in
     * loadTask3 and read by checkCountriesForConnection and redrawFlagsOfClosestCountries.
     */
    private static HashMap<String, List<String>> countryAllBorders;
    public static Map<String, Vector2> countryPointOnMap;
    /**
     * Capital points keyed by map id. drawFlagOnMap places a flag only where this map has an
     * entry.
     */
    public static Map<String, Vector2> countryCapitalPointOnMap;
    /**
     * Country and colony outlines keyed by map id. tap() uses them as hit areas once every other
     * tap target has missed.
     */
    public static HashMap<String, Polygon> polygons;
    public static HashMap<String, Pixmap> pixmapSeaNames;
    /**
     * pixmapCountryList caches rendered name images by map id or group name. Removing an entry
     * forces drawCountryName to render that label again.
     */
    public static HashMap<String, Pixmap> pixmapCountryList;
    /**
     * Static flags that force labels or sea names to be rendered again. dispose() clears the
     * language and player-name flags, and render() clears isAnnexedCountriesUpdated once loading
     * finishes.
     */
    public static boolean isPlayerCountryNameChanged;
    public static boolean isAnnexedCountriesUpdated;
    public static boolean isLanguageChanged;
    private OrthogonalTiledMapRendererWithSprites mapRenderer;
    private OnMapActionListener listener;
    private FPSLogger fpsLogger;
    private String locale;
    private long tStart;
    /**
     * Static, so it outlives this instance. Once render() sets it, later GdxMap instances skip
     * re-reading object positions, the border index and the saved name groups.
     */
    public static boolean firstLoadingSucces;
    /**
     * Set in tap() when a relation shield handled the tap, so the polygon step is skipped. tap()
     * clears it again at the end of its last stage.
     */
    private static boolean isRelation;

    private List<BanditsOnMap> banditsOnMapList;

    /**
     * Copies both maps into one, player data first and then colonies, so a key found in both keeps
     * the colony entry. The border maps are kept as passed in, and loadTask3 replaces them only
     * when they are null or empty.
     */
    public GdxMap(HashMap<String, CountryOnGdx> player, HashMap<String, CountryOnGdx> colonies, HashMap<String, BorderOnMap> border, HashMap<String, BorderOnMap> outsiderBorder, OnMapActionListener listener, Bundle params) {
        countryOnGdxHashMap.putAll(player);
        countryOnGdxHashMap.putAll(colonies);
        this.bordersOnMap = border;
        this.bordersOutsideOnMap = outsiderBorder;
        this.listener = listener;
        this.params = params;
        colonyInit = colonies.size() == 0;
    }

    /**
     * Runs once on the GL thread. Four load tasks run in parallel and each hands its GL work back
     * through postRunnable; render() finishes loading on the first frame. Mission or target params
     * choose where the camera centers.
     */
    @Override
    public void create() {
        // The loading flag makes annexCountry and restoreCountry wait in isLoadingStopTime until
        // render() clears it after the first load.
        setLoading(true);
        listener.onLog(2, "GdxMap loading -> create() initializing started...");
        UpdatesListener.update(LoadingProgressUpdated.class, 5);

        tStart = System.currentTimeMillis();

        fpsLogger = new FPSLogger();

        // collectMovementsOnMap runs before the three getters so the flagpole, spear and
        // movement-line lists read here match the current movements.
        GameEngineController.getInstance().getMapController().collectMovementsOnMap();
        flagpolesOnMap = GameEngineController.getInstance().getMapController().getFlagpolesOnMap();
        spearsOnMap = GameEngineController.getInstance().getMapController().getSpearsOnMap();
        movementLinesOnMap = GameEngineController.getInstance().getMapController().getMovementLinesOnMap();

        // Polls isAsyncFinished every 50 ms and blocks create() meanwhile. The load tasks below
        // take frames from pixmapList, so they must not start before the pixmaps are ready.
        loadAllPixmap(null);
        while (!isAsyncFinished()) {
            sleep(50L);
        }
        banditsOnMapList = new ArrayList<>();
        // Only the first successful load reads the saved name groups from MapController and starts
        // an empty border index. Later instances reuse the static copies.
        if (!firstLoadingSucces) {
            annexedCountriesIds = MapController.getInstance().getMapNameGroupsAndLines().getAnnexedCountriesIds();
            annexedCountriesLines = MapController.getInstance().getMapNameGroupsAndLines().getLines();
            countryAllBorders = new HashMap<>();
        }
        // Reports a larger progress step on the first load, 15 instead of 10, since that load also
        // rebuilds the static data.
        UpdatesListener.update(LoadingProgressUpdated.class, !firstLoadingSucces ? 15 : 10);
        listener.onLog(0, "GdxMap loading -> after loadTiledMap(): " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
        mapPixelWidth = MapConstants.MAP_WIDTH;
        mapPixelHeight = MapConstants.MAP_HEIGHT;
        playerCountryId = params.getInt("PlayerCountryId");
        playerCountryMapId = "0" + playerCountryId;

        // A pool of five threads serves the four load tasks plus the extra name-drawing task that
        // runDrawingInAsyncTask can start in loadTask5.
        asyncExecutor = new AsyncExecutor(5);

        locale = GameEngineController.getContext().getString(R.string.curent_locale);
        font = initFont(locale, 90);
        initShaders();
        frameBuffer = getFrameBuffer();
        Gdx.input.setInputProcessor(new GestureDetector(this));

        // The renderer gets no tiled map here. It draws the sprite collections that the load tasks
        // fill, such as borderS, colonyS, shieldsS, relations, resource and seaNameS.
        mapRenderer = new OrthogonalTiledMapRendererWithSprites(null);
        mapRenderer.initMapRender();

        if (!firstLoadingSucces) {
            // Copies each center object's "x" and "y" properties onto the country with the same
            // map id. The values go through toString() and Float.valueOf, and objects with no
            // matching country are skipped.
            for (int i = 0; i < centerObjects.getCount(); i++) {
                MapObject mapObject = centerObjects.get(i);
                CountryOnGdx countryOnGdx = countryOnGdxHashMap.get(mapObject.getName());
                if (countryOnGdx != null) {
                    countryOnGdx.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
                    countryOnGdx.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
                }
            }
        }

        // loadTask1 adds the bandit markers. The list is also kept in banditsOnMapList because
        // tap() hit-tests against it.
        loadTask1 = asyncExecutor.submit(() -> {
            Gdx.app.postRunnable(() -> {

            });

            /* add bandits point */
            banditsOnMapList = BanditsController.getInstance().getBanditsOnMapList();
            // This call is made from the worker thread, not through postRunnable.
            mapRenderer.addAllBanditsOnMap(banditsOnMapList);

            listener.onLog(0, "GdxMap loading -> end loadTask1: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
            return null;
        });

        loadTask2 = asyncExecutor.submit(() -> {

            /* add flagpoles and flags */
            Gdx.app.postRunnable(() -> {
                // Creating a Texture needs the GL context, so the atlas slicing happens inside
                // this runnable on the render thread.
                Texture tileSE2 = new Texture(pixmapList.get("flagpoles_frame"));
                // Cuts the flagpole atlas into 34x59 cells, seven per row, and emblem i takes row
                // i/7 and column i%7. For example, i = 9 maps to row 1, column 2.
                TextureRegion[][] tmpF = TextureRegion.split(tileSE2, 34, 59);
                for (int i = 0; i < CountryConstants.emblems.length; i++) {
                    textureRegionList.put(CountryConstants.emblems[i], tmpF[i / 7][i % 7]);
                }

                // Runs in the same runnable, after the emblem regions are registered, because
                // displayFlagpole looks its region up in textureRegionList by emblem name.
                for (int i = 0; i < flagpolesOnMap.size(); i++) {
                    displayFlagpole(flagpolesOnMap.get(i));
                }

                /* add relations on map */
                Texture tile = new Texture(pixmapList.get("relation_frame"));
                // Relation shields are 51x71 cells, three per row. RelationType ordinal i maps to
                // cell [i/3][i%3] and is stored under the enum's string form, which updateRelation
                // and loadTask4 use as the key.
                TextureRegion[][] tmpS = TextureRegion.split(tile, 51, 71);
                for (int i = 0; i < RelationType.values().length; i++) {
                    textureRegionList.put(String.valueOf(RelationType.values()[i]), tmpS[i / 3][i % 3]);
                }

                /* add resources on map*/
                TextureRegion[][] tmpR = TextureRegion.split(new Texture(pixmapList.get("resource_frame")), 33, 28);
                // Resource icons are 33x28 cells picked by resource name. Any name not listed
                // falls to the default branch and reuses the iron cell [0][0].
                for (ResourceOnMap resourceOnMap : resourcesOnMap) {
                    SpriteIsRender SpriteTextureRegion;
                    switch (resourceOnMap.name) {
                        case "iron":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[0][0]);
                            break;
                        case "aluminum":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[2][1]);
                            break;
                        case "rubber":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[2][2]);
                            break;
                        case "oil":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[2][0]);
                            break;
                        case "stone":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[1][2]);
                            break;
                        case "wood":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[1][1]);
                            break;
                        case "gold":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[1][0]);
                            break;
                        case "plumbum":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[0][2]);
                            break;
                        case "copper":
                            SpriteTextureRegion = new SpriteIsRender(tmpR[0][1]);
                            break;
                        default:
                            SpriteTextureRegion = new SpriteIsRender(tmpR[0][0]);
                    }
                    SpriteTextureRegion.setPosition(resourceOnMap.x, resourceOnMap.y);
                    // Resource sprites start hidden. applyResourcesFilter decides their visibility
                    // when the resources filter is chosen.
                    SpriteTextureRegion.isNoRender = true;
                    // Keyed by fullName. applyResourcesFilter finds the sprite again with that
                    // same key.
                    mapRenderer.resource.put(resourceOnMap.fullName, SpriteTextureRegion);
                }
            });

            /* add spear on map */
            for (int i = 0; i < spearsOnMap.size(); i++) {
                // displaySpear posts its own runnable, so this loop can run on the worker thread.
                displaySpear(spearsOnMap.get(i));
            }

            /* add movement line on map */
            for (int i = 0; i < movementLinesOnMap.size(); i++) {
                // Movement lines go to the renderer straight from the worker thread.
                mapRenderer.addMovementLine(movementLinesOnMap.get(i));
            }

            /* drawing sea */
            Gdx.app.postRunnable(() -> {
                // Sea labels are handled between frameBuffer.begin() and end(). When the language
                // changed, createSea() renders new label pixmaps before the sprites below are
                // built from pixmapSeaNames.
                frameBuffer.begin();
                if (isLanguageChanged) {
                    createSea();
                }
                for (SeaOnMap seaOnMap : seasOnMap) {
                    Texture tile = new Texture(pixmapSeaNames.get(seaOnMap.getName()));
                    tile.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    SpriteIsRender sprite = new SpriteIsRender(tile);
                    // After the vertical flip, the label is turned 270 degrees and then by 360
                    // minus the sea's own rotation. A sea rotation of 30 gives 270 + 330 = 600,
                    // which is 240 degrees in total.
                    sprite.flip(false, true);
                    sprite.setPosition(seaOnMap.getX(), seaOnMap.getY());
                    sprite.setOrigin(sprite.getWidth() / 2, sprite.getWidth() / 2);
                    sprite.setRotation(270);
                    if (seaOnMap.getRotation() != 0) {
                        sprite.rotate(360 - seaOnMap.getRotation());
                    }
                    // Sea labels, like country names, are drawn at 55% opacity.
                    sprite.setAlpha(0.55f);
                    mapRenderer.seaNameS.add(sprite);
                }
                frameBuffer.end();
            });
            listener.onLog(0, "GdxMap loading -> end loadTask2: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
            return null;
        });

        loadTask3 = asyncExecutor.submit(() -> {
            // Only a map that arrives null or empty is replaced. Either case sets borderInit, so
            // every border in this pass is reported in one batch.
            borderInit = false;
            if (bordersOnMap == null || bordersOnMap.size() == 0) {
                borderInit = true;
                bordersOnMap = new HashMap<>();
            }
            if (bordersOutsideOnMap == null || bordersOutsideOnMap.size() == 0) {
                borderInit = true;
                bordersOutsideOnMap = new HashMap<>();
            }

            List<BorderOnMap> newBordersOnMap = new ArrayList<>();
            /* adding borders on map */
            for (int i = 0; i < bordersObjects.getCount(); i++) {
                // Each border object's name decides how it is handled. Names with "-" are shared
                // borders, names with "_" are one-sided borders, and any other name gets a
                // BorderOnMap that is never stored.
                MapObject mapObject = bordersObjects.get(i);
                String borderName = mapObject.getName();

                BorderOnMap border;
                if (borderName.contains("-")) {
                    border = bordersOnMap.get(borderName);
                } else {
                    border = bordersOutsideOnMap.get(borderName);
                }

                // Borders with no saved state get a fresh object. Its updated flag is clear, so
                // its type and visibility are worked out below.
                if (border == null) border = new BorderOnMap();
                // Name and position come from the map object only on the first load. Later loads
                // keep what is stored in the saved BorderOnMap.
                if (!firstLoadingSucces) {
                    border.setName(borderName);
                    border.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
                    border.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
                }

                if (borderName.contains("-")) {
                    // Splits at the first dash, so "012-015" gives "012" and "015", and a colony
                    // side keeps its "!" prefix.
                    int index = borderName.indexOf("-");
                    final String country1Id = borderName.substring(0, index);
                    final String country2Id = borderName.substring(index + 1);
                    // These four border names are left out of the neighbor index. They are still
                    // drawn and stored like the rest.
                    if (!firstLoadingSucces && !borderName.equals("040-!095") && !borderName.equals("040-!097") && !borderName.equals("040-041") && !borderName.equals("040-!0112")) {
                        // Files the border under both of its countries.
                        // checkCountriesForConnection can then walk from a country to each
                        // neighbor across a shared border.
                        if (countryAllBorders.containsKey(country1Id)) {
                            countryAllBorders.get(country1Id).add(borderName);
                        } else {
                            List<String> borders = new ArrayList<>();
                            borders.add(borderName);
                            countryAllBorders.put(country1Id, borders);
                        }
                        if (countryAllBorders.containsKey(country2Id)) {
                            countryAllBorders.get(country2Id).add(borderName);
                        } else {
                            List<String> borders = new ArrayList<>();
                            borders.add(borderName);
                            countryAllBorders.put(country2Id, borders);
                        }
                    }

                    // Type 1 draws in the player color and type 0 in the default color, as the
                    // switch below shows. A border becomes type 1 when either side is the player
                    // or a country the player annexed. A border already marked updated keeps its
                    // stored type.
                    if ((!border.isUpdated() && country1Id.equals(playerCountryMapId)) || (!border.isUpdated() && country2Id.equals(playerCountryMapId))
                            || (!border.isUpdated() && checkForAnnexByPlayerStatus(country1Id, country2Id))) {
                        border.setType(1);
                    } else if (!border.isUpdated()) {
                        border.setType(0);
                    }

                    // A border whose two sides belong to the same realm is hidden: one side
                    // annexed by the other, or both annexed by the same owner.
                    if ((!border.isUpdated() && checkForAnnexStatus(country1Id, country2Id))) {
                        border.setVisible(false);
                    } else if (!border.isUpdated()) {
                        border.setVisible(true);
                    }

                    // After the first setup, each border worked out for the first time is sent to
                    // the listener on its own. During setup they are collected in newBordersOnMap
                    // instead.
                    if (!border.isUpdated() && !borderInit) {
                        border.setUpdated(true);
                        listener.borderOnMapUpdated(border);
                    }
                    if (borderInit) {
                        border.setUpdated(true);
                        newBordersOnMap.add(border);
                    }

                    // The lambda needs an effectively final reference, and border is reassigned
                    // above.
                    BorderOnMap finalBorder = border;
                    Gdx.app.postRunnable(() -> {
                        SpriteIsRender sp = getSpriteTexture(borderName);
                        switch (finalBorder.getType()) {
                            case 0:
                                sp.setDefaultColor();
                                break;
                            case 1:
                                sp.setPlayerColor();
                                break;
                            default:
                                break;
                        }
                        // A hidden border is both fully transparent and skipped by the renderer.
                        // annexCountry and restoreCountry change both values when they change it.
                        sp.setAlpha(finalBorder.isVisible() ? 1.0f : 0f);
                        sp.isNoRender = !finalBorder.isVisible();
                        sp.setPosition(finalBorder.getX(), finalBorder.getY());
                        mapRenderer.borderS.put(borderName, sp);
                    });
                    // Stores the border even when it was newly created here, so the bordersOnMap
                    // loops in annexCountry and restoreCountry can find it.
                    bordersOnMap.put(borderName, border);
                } else if (borderName.contains("_")) {

                    // For a one-sided border, the country's map id is the text before the first
                    // underscore.
                    final String country1Id = borderName.substring(0, borderName.indexOf("_"));

                    if ((!border.isUpdated() && country1Id.equals(playerCountryMapId)) || (!border.isUpdated() && checkForAnnexByPlayerStatus(country1Id, null))) {
                        border.setType(1);
                    } else if (!border.isUpdated()) {
                        border.setType(0);
                    }

                    if (!border.isUpdated() && !borderInit) {
                        border.setUpdated(true);
                        listener.borderOnMapUpdated(border);
                    }
                    if (borderInit) {
                        border.setUpdated(true);
                        newBordersOnMap.add(border);
                    }
                    // Only player-colored one-sided borders get a sprite here. Others stay without
                    // one until annexCountry draws them with drawBorderOutsideOnMap.
                    if (border.getType() == 1) {
                        border.setVisible(true);
                        BorderOnMap finalBorder1 = border;
                        Gdx.app.postRunnable(() -> {
                            SpriteIsRender sp = getSpriteTexture(borderName);
                            sp.setPlayerColor();
                            sp.isNoRender = !finalBorder1.isVisible();
                            sp.setPosition(finalBorder1.getX(), finalBorder1.getY());
                            mapRenderer.borderS.put(borderName, sp);
                        });
                    }
                    bordersOutsideOnMap.put(borderName, border);
                }
            }
            // Sends the list built while borderInit was set, in one callback.
            if (borderInit) {
                listener.bordersOnMapInitialized(newBordersOnMap);
            }
            listener.onLog(0, "GdxMap loading -> end loadTask3: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
            return null;
        });

        loadTask4 = asyncExecutor.submit(() -> {
            if (!firstLoadingSucces) {
                // On the first load, every colony stub object gets a CountryOnGdx. Missing ones
                // are created with annexedById -1, and the stub's position is copied into colonyX
                // and colonyY.
                for (int i = 0; i < colonyStubsObjects.getCount(); i++) {
                    MapObject mapObject = colonyStubsObjects.get(i);
                    CountryOnGdx colony = countryOnGdxHashMap.get(mapObject.getName());
                    if (colony == null) {
                        colony = new CountryOnGdx();
                        colony.setMapId(mapObject.getName());
                        colony.setAnnexedById(-1);
                        countryOnGdxHashMap.put(mapObject.getName(), colony);
                    }
                    colony.setColonyX(Float.valueOf(mapObject.getProperties().get("x").toString()));
                    colony.setColonyY(Float.valueOf(mapObject.getProperties().get("y").toString()));
                }
            }
            /* adding clickable colony stubs on map */
            List<CountryOnGdx> newCountriesOnMap = new ArrayList<>();
            for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
                CountryOnGdx c = entry.getValue();
                // Only colonies that are not yet colonized get a clickable stub sprite at the
                // colony position. The same per-item or batch reporting as for borders follows.
                if (c.isThisColony() && !c.isColonized()) {
                    Gdx.app.postRunnable(() -> {
                        SpriteIsRender sprite = getSpriteTexture(entry.getKey());
                        sprite.setPosition(c.getColonyX(), c.getColonyY());
                        sprite.setNoRender(false);
                        mapRenderer.colonyS.put(entry.getKey(), sprite);
                    });
                    if (!c.isStubUpdated() && !colonyInit) {
                        c.setStubUpdated(true);
                        listener.countryOnMapUpdated(c);
                    }
                    if (colonyInit) {
                        c.setStubUpdated(true);
                        newCountriesOnMap.add(c);
                    }
                }
            }
            if (colonyInit) {
                listener.coloniesOnMapInitialized(newCountriesOnMap);
            }

            Gdx.app.postRunnable(() -> {
                /* add flags on map */
                TextureRegion[][] tmpF = TextureRegion.split(new Texture(pixmapList.get("emblem_frame")), 22, 28);
                // Flag cells are 22x28 with seven per row, and key "flag_0"+i takes cell
                // [i/7][i%7]. For i = 12 that is "flag_012" at row 1, column 5. The loop stops one
                // short of the emblem count.
                for (int i = 0; i < CountryConstants.emblems.length - 1; i++) {
                    textureRegionList.put("flag_" + "0" + i, tmpF[i / 7][i % 7]);
                }
                for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
                    // drawFlagOnMap posts itself again when a flag region is missing, so the order
                    // in which these regions appear does not matter.
                    drawFlagOnMap(entry.getValue());
                }
            });

            /* finding center of player country */
            CountryOnGdx playerCountry = countryOnGdxHashMap.get(playerCountryMapId);
            // mapPlayerCenter is only set when the player's country has an entry here.
            if (playerCountry != null) {
                mapPlayerCenter = new Point((int) playerCountry.getX(), (int) playerCountry.getY());
            }
            // The shield runnables below read the RelationType regions that loadTask2's runnable
            // registers. This waits a single 100 ms when those regions are not there yet.
            if (!textureRegionList.containsKey(String.valueOf(RelationType.HARMONY))) {
                sleep(100L);
            }
            /* add relations on map */
            for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
                CountryOnGdx c = entry.getValue();
                // Colonies and barbarians get no relation shield.
                if (c.isThisColony() || c.isBarbarian()) {
                    continue;
                }
                Gdx.app.postRunnable(() -> {
                    // Each shield starts as a hidden NEUTRAL shield centered on the country point,
                    // with a tap rectangle copied from its bounds. The starting level "150" can
                    // never equal a level made by updateRelation, which tops out at "100", so the
                    // first update always sets the label position.
                    SpriteIsRender sp = new SpriteIsRender(textureRegionList.get(String.valueOf(RelationType.NEUTRAL)));
                    sp.isNoRender = true;
                    sp.setPosition(c.getX() - sp.getWidth() / 2, c.getY());
                    mapRenderer.shieldsS.put(c.getMapId(), sp);

                    RelationOnMap relation = new RelationOnMap("150");
                    relation.isNoRender = true;
                    Rectangle r = new Rectangle();
                    r.x = sp.getX();
                    r.y = sp.getY();
                    r.width = sp.getWidth();
                    r.height = sp.getHeight();
                    relation.setRectangle(r);
                    relation.setCountryId(c.getCountryId());
                    mapRenderer.relations.put(c.getMapId(), relation);
                });
            }
            // Polls until loadTask3 has finished. The name grouping below reads the border index
            // that loadTask3 builds.
            while (loadTask3 == null || !loadTask3.isDone()) {
                sleep(50L);
            }
            nameDrawingFirstTime();
            listener.onLog(0, "GdxMap loading -> end loadTask4: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
            return null;
        });

        // Picks the camera target from the params. A mission takes priority, then an explicit
        // countryId, then a bandits type.
        if (params.containsKey("mission")) {
            if (MissionType.fromString(params.getString("mission")).equals(MissionType.COLONIZE)) {
                // Removes the free colonies the player cannot colonize, then picks one at random.
                // A countryId param overrides the random choice, and the loop below centers on the
                // matching colony entry, with the last match winning.
                List<Colony> freeColonies = ColoniesController.getInstance().getFreeColonies();

                Iterator<Colony> iterator = freeColonies.iterator();
                while (iterator.hasNext()) {
                    Colony next = iterator.next();
                    if (!ColoniesController.getInstance().isColonizationPossibleByPlayer(next.getId())) {
                        iterator.remove();
                    }
                }
                if (freeColonies.size() != 0) {
                    int colonyId = freeColonies.get(RandomHelper.randomBetween(0, freeColonies.size() - 1)).getId();
                    if (params.containsKey("countryId")) {
                        colonyId = params.getInt("countryId");
                    }

                    for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
                        if (entry.getValue().isThisColony() && entry.getValue().getCountryId() == colonyId) {
                            mapTargetCenter = new Point(entry.getValue().getFullName(), (int) entry.getValue().getX(), (int) entry.getValue().getY());
                        }
                    }
                }
            } else if (MissionType.fromString(params.getString("mission")).equals(MissionType.DESTROY_PIRATES)) {
                mapTargetCenter = BanditsController.getInstance().getCenterPointOnMapByType(BanditType.PIRATES_NEAR);
            } else if (MissionType.fromString(params.getString("mission")).equals(MissionType.DESTROY_PIRATES_FRATERNITY)) {
                mapTargetCenter = BanditsController.getInstance().getCenterPointOnMapByType(BanditType.PIRATE_FRATERNITY);
            } else if (MissionType.fromString(params.getString("mission")).equals(MissionType.DESTROY_ROBBERS)) {
                mapTargetCenter = BanditsController.getInstance().getCenterPointOnMapByType(BanditType.ROBBERS);
            }
        } else if (params.containsKey("countryId")) {
            int countryId = params.getInt("countryId");
            // Ids below 300 are countries and the rest are colonies shifted down by 300. So 42
            // becomes "042" and 305 becomes "!05".
            String mapId = countryId < 300 ? "0" + countryId : "!0" + (countryId - 300);
            CountryOnGdx countryOnMap = countryOnGdxHashMap.get(mapId);
            if (countryOnMap != null) {
                mapTargetCenter = new Point((int) countryOnMap.getX(), (int) countryOnMap.getY());
            } else {
                // Ids that are not on the map are tried as bandit ids, and their point is used as
                // the target.
                Bandits bandits = BanditsController.getInstance().getBanditsById(countryId);
                if (bandits != null) {
                    mapTargetCenter = bandits.getPoint();
                }
            }
        } else {
            // params.getString returns null when no bandits type is given, and
            // getCenterByBanditsType then does nothing.
            getCenterByBanditsType(params.getString("banditsType"));
        }
        // Clears the bandit point chosen for this load.
        BanditsController.getInstance().resetLastChosenPoint();
        listener.onLog(0, "GdxMap loading -> after adding asyncTask: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
        UpdatesListener.update(LoadingProgressUpdated.class, 5);
    }

    /**
     * Runs inside loadTask4 after the borders are ready. Countries that are neither annexed,
     * annexing nor colonies get their own label. Annexed countries and their owners are collected,
     * and the owners' names are noted. The annex groups are then either worked out again or
     * redrawn from the saved copy.
     */
    public void nameDrawingFirstTime() {
        Set<String> annexedCountriesNames = new HashSet<>();
        HashMap<String, CountryOnGdx> annexedCountries = new HashMap<>();
        for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
            CountryOnGdx country = entry.getValue();
            if (country.isAnnexed()) {
                annexedCountriesNames.add(CountryConstants.names[country.getAnnexedById()]);
                annexedCountries.put(country.getMapId(), country);
                continue;
            }
            if (country.isHasAnnexedCountries()) {
                annexedCountries.put(country.getMapId(), country);
                continue;
            }
            if (!country.isThisColony()) {
                Gdx.app.postRunnable(() -> drawCountryName(country, null, null));
            }
        }
        // Works the groups out again when the set of annexed countries changed or any label text
        // changed. The saved groups are cleared first. Then, for each owner, the countries are
        // split by continent, each split is drawn on a free task, and the groups are saved after
        // those tasks finish.
        if (checkChangesInAnnexedCountries(annexedCountries) || isLanguageChanged || isPlayerCountryNameChanged) {
            annexedCountriesIds.clear();
            annexedCountriesLines.clear();
            MapController.getInstance().deleteAllMapNameGroups();
            for (String name : annexedCountriesNames) {
                Map<Integer, List<CountryOnGdx>> groupedCountries = separateCountriesByContinents(annexedCountries, name, false);
                for (Map.Entry<Integer, List<CountryOnGdx>> entry : groupedCountries.entrySet()) {
                    isAnnexedCountriesUpdated = true;
                    runDrawingInAsyncTask(entry.getValue());
                }
                while (!isAsyncFinishedNotFour()) {
                    sleep(50L);
                }
                MapController.getInstance().saveAllMapNameGroups();
            }
        } else {
            // Nothing changed, so the stored groups and end points are drawn as they are.
            drawSavedAnnexedCountryGroups();
        }
    }

    /**
     * Returns the countries matching name, grouped under continent key 1 or 2. An annexed country
     * matches by its owner's name, and any other country matches by its own name. When common is
     * true, every country is taken.
     */
    private Map<Integer, List<CountryOnGdx>> separateCountriesByContinents(HashMap<String, CountryOnGdx> countries, String name, boolean common) {
        Map<Integer, List<CountryOnGdx>> groupedCountries = new HashMap<>();
        for (Map.Entry<String, CountryOnGdx> entry : countries.entrySet()) {
            String stringId = "";
            String localizedName;
            if (entry.getValue().isAnnexed()) {
                localizedName = CountryConstants.names[entry.getValue().getAnnexedById()];
            } else {
                localizedName = "";
                // Drops the first character of the map id to get an index into the names table.
                // "042" gives 42, and "!05" gives "05", which is 5.
                stringId = CountryConstants.names[Integer.valueOf(entry.getValue().getMapId().substring(1))];
            }
            if (name.equals(localizedName) || name.equals(stringId) || common) {
                int continent = getCountryContinent(entry.getValue().getCountryId(), entry.getValue().isThisColony());
                if (groupedCountries.containsKey(continent)) {
                    groupedCountries.get(continent).add(entry.getValue());
                } else {
                    List<CountryOnGdx> newCountries = new ArrayList<>();
                    newCountries.add(entry.getValue());
                    groupedCountries.put(continent, newCountries);
                }
            }
        }
        return groupedCountries;
    }

    /**
     * Colonies and ids 23 to 37 inclusive return 1, and every other id returns 2. Id 30 gives 1,
     * and id 40 gives 2.
     */
    private int getCountryContinent(int id, boolean isColony) {
        if (isColony) {
            return 1;
        }
        if (id >= 23 && id <= 37) {
            return 1;
        }
        return 2;
    }

    /**
     * Puts the work on the first free slot among loadTask1, loadTask2, loadTask3 and loadTask5,
     * where a null slot counts as free. loadTask4 is never used here. With all four busy, the
     * grouping runs on the calling thread.
     */
    private void runDrawingInAsyncTask(List<CountryOnGdx> countries) {
        if (loadTask1 == null || loadTask1.isDone()) {
            loadTask1 = asyncExecutor.submit(() -> {
                groupAndDrawCountriesWithCommonBorders(countries);
                return null;
            });

        } else if (loadTask2 == null || loadTask2.isDone()) {
            loadTask2 = asyncExecutor.submit(() -> {
                groupAndDrawCountriesWithCommonBorders(countries);
                return null;
            });
        } else if (loadTask3 == null || loadTask3.isDone()) {
            loadTask3 = asyncExecutor.submit(() -> {
                groupAndDrawCountriesWithCommonBorders(countries);
                return null;
            });
        } else {
            if (loadTask5 == null || loadTask5.isDone()) {
                loadTask5 = asyncExecutor.submit(() -> {
                    groupAndDrawCountriesWithCommonBorders(countries);
                    return null;
                });
            } else {
                groupAndDrawCountriesWithCommonBorders(countries);
            }
        }
    }

    /**
     * The list must not be empty. The realm's owner is the first annexed member's owner, else the
     * second member's owner, else the first member itself. Each country starts a group with
     * itself, plus every later country that shares a border with it inside the owner's realm. The
     * groups are then merged, checked against older groups, joined with connection lines and
     * labelled.
     */
    private void groupAndDrawCountriesWithCommonBorders(List<CountryOnGdx> countries) {
        Map<String, CountryConnectionLinesModel> countryGroups = new LinkedHashMap<>();

        CountryOnGdx countryOnGdx;
        if (countries.get(0).isAnnexed()) {
            countryOnGdx = countryOnGdxHashMap.get("0" + countries.get(0).getAnnexedById());
        } else if (countries.size() > 1 && countries.get(1).isAnnexed()) {
            countryOnGdx = countryOnGdxHashMap.get("0" + countries.get(1).getAnnexedById());
        } else {
            countryOnGdx = countryOnGdxHashMap.get(String.valueOf(countries.get(0).getMapId()));
        }
        for (CountryOnGdx country : countries) {
            CountryConnectionLinesModel linesModel = new CountryConnectionLinesModel();
            String country1 = country.getMapId();
            linesModel.addCountry(country1);

            // Only countries after the current one in the list are compared. Each unordered pair
            // is checked once, from the earlier country's side.
            boolean isStartCheck = false;
            for (CountryOnGdx connectCountry : countries) {
                String country2 = connectCountry.getMapId();
                if (country.getMapId().equals(connectCountry.getMapId())) {
                    isStartCheck = true;
                    continue;
                }
                if (!isStartCheck) {
                    continue;
                }
                if (checkCountriesForConnection(country2, country1, countryOnGdx.getMapId())) {
                    linesModel.addCountry(country2);
                }
            }
            countryGroups.put(country1, linesModel);
        }

        // Must run before the old-group check. That check matches whole groups and needs the
        // groups already combined.
        mergeGroups(countryGroups);

        compareCountryGroupWithOldGroups(countryGroups, countryOnGdx);
        // The old-group check may remove every group here. It then rebuilds the combined groups
        // itself, so there is nothing left to draw.
        if (countryGroups.size() == 0) {
            return;
        }
        addConnectingLines(countryGroups);
        drawCountryGroupNames(countryGroups, countryOnGdx);
    }

    /**
     * For each unordered pair in a group, looks up saved connection lines under "a-b" or "b-a" and
     * adds them to the group. The running line length returned by addLinesFromJSONArray is carried
     * into the next call. A JSONException is printed and that pair is skipped.
     */
    private void addConnectingLines(Map<String, CountryConnectionLinesModel> countryGroups) {
        JSONObject connectionLines = new JSONParserForMapConnectionLines().getConnectionLines();
        for (Map.Entry<String, CountryConnectionLinesModel> entry : countryGroups.entrySet()) {
            float lineLength = 0;
            for (String country1 : entry.getValue().getCountries()) {
                boolean isStartCheck = false;
                for (String country2 : entry.getValue().getCountries()) {
                    if (country1.equals(country2)) {
                        isStartCheck = true;
                        continue;
                    }
                    if (!isStartCheck) {
                        continue;
                    }
                    JSONArray lines = null;
                    try {
                        if (connectionLines.has(country1 + "-" + country2)) {
                            lines = connectionLines.getJSONArray(country1 + "-" + country2);
                        } else if (connectionLines.has(country2 + "-" + country1)) {
                            lines = connectionLines.getJSONArray(country2 + "-" + country1);
                        }
                        if (lines != null) {
                            lineLength = entry.getValue().addLinesFromJSONArray(lines, lineLength, entry.getValue().getCountries());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For each group, the label normally spans the member with the longest base line, measured as
     * the distance between its two points. If the group's lines offer a suitable line for that
     * distance, its "-"-separated points are used instead. Each group with points is recorded
     * under "<owner>.<ids>", saved, and its label is drawn on the render thread.
     */
    private void drawCountryGroupNames(Map<String, CountryConnectionLinesModel> countryGroups, CountryOnGdx countryOnGdx) {
        getBaseDrawingPoint(countryOnGdx.getMapId(), null);
        for (Map.Entry<String, CountryConnectionLinesModel> entry : countryGroups.entrySet()) {
            float maxDistance = 0;
            Vector2[] points = null;
            for (String country : entry.getValue().getCountries()) {
                Vector2[] countryPoints = getBaseDrawingPoint(country, null);
                if (countryPoints == null) {
                    continue;
                }
                float distance = countryPoints[0].dst(countryPoints[1]);
                if (distance > maxDistance) {
                    points = countryPoints;
                    maxDistance = distance;
                }
            }
            CountryConnectionLinesModel.Line line = entry.getValue().getSuitableConnectionLine(maxDistance);
            if (line != null) {
                points = getBaseDrawingPoint(null, line.getPoints().split("-"));
            }
            if (points != null) {
                // The group name starts with the owner's map id and a dot.
                // drawSavedAnnexedCountryGroups and the group parsers depend on that prefix.
                String groupName = countryOnGdx.getMapId() + "." + entry.getValue().getCountryIdsFromList();
                annexedCountriesIds.add(groupName);
                annexedCountriesLines.put(groupName, points);
                MapController.getInstance().saveMapNameGroup(groupName, points);
                Vector2[] finalPoints = points;
                Gdx.app.postRunnable(() -> drawCountryName(countryOnGdx, finalPoints, groupName));
            }
        }
    }

    /**
     * The key is the group name when there is one, else the map id. The points array is swapped in
     * place, which also changes an array stored in annexedCountriesLines. The label is skipped
     * when the space per letter is below the locale's smallest symbol width. For example, 200
     * units for 10 letters gives 20, which is too small if that width is 25.
     */
    private void drawCountryName(CountryOnGdx country, Vector2[] points, String groupName) {
        String mapId = country.getMapId();
        String name = country.getFullName().toUpperCase();
        String key = groupName != null ? groupName : mapId;
        if (points == null) {
            points = getBaseDrawingPoint(mapId, null);
        }
        if (points == null) {
            return;
        }
        // name is drawn from the left point to the right one
        if (points[0].x > points[1].x) {
            Vector2 tmp = points[0];
            points[0] = points[1];
            points[1] = tmp;
        }
        if (points[0].dst(points[1]) / name.length() < getSmallestSymbolWidth(locale)) {
            return;
        }
        float angle = getAngle(points[0], points[1]);
        // The cached image is rendered again into the frame buffer only when it is missing or a
        // flag says the text or grouping changed.
        if (pixmapCountryList.get(key) == null || isLanguageChanged || isAnnexedCountriesUpdated
                || isPlayerCountryNameChanged) {
            frameBuffer.begin();
            createName(name, mapId, points, groupName);
            frameBuffer.end();
        }
        Texture texture = new Texture(pixmapCountryList.get(key));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        SpriteIsRender sprite = new SpriteIsRender(texture);
        sprite.flip(false, true);
        float halfWidth = sprite.getWidth() / 2;
        // With the origin at the middle of the top edge, the label is turned 270 degrees and then
        // by the angle of the line. Moving it back by half its width puts that origin on the left
        // point.
        sprite.setOrigin(halfWidth, 0);
        sprite.setRotation(270);
        sprite.setAlpha(0.55f);
        sprite.rotate(angle);
        sprite.setPosition(points[0].x - halfWidth, points[0].y);
        mapRenderer.addTextSprites(sprite);
        // Putting a new sprite under the key does not take the older sprite out of the renderer.
        // Callers hide the older one by setting its alpha to 0 before drawing again.
        countryNameSprites.put(key, sprite);
    }

    /**
     * Draws a flag at the capital for every country and for colonized colonies. An annexed country
     * shows its owner's flag, but the sprite is still stored under the country's own "flag_" key.
     * The flag is drawn hidden when isDrawFlag says a movement or action covers it.
     */
    private void drawFlagOnMap(CountryOnGdx countryOnMap) {
        Vector2 capital = countryCapitalPointOnMap.get(countryOnMap.getMapId());
        if (capital != null && (!countryOnMap.isThisColony() || countryOnMap.isColonized())) {
            String flagKey = "flag_" + (countryOnMap.isAnnexed() ? "0" + countryOnMap.getAnnexedById() : countryOnMap.getMapId());
            // flag textures are not loaded yet, try again on the next frame
            if (!textureRegionList.containsKey(flagKey)) {
                Gdx.app.postRunnable(() -> drawFlagOnMap(countryOnMap));
                return;
            }
            SpriteIsRender sprite = new SpriteIsRender(textureRegionList.get(flagKey));
            sprite.setPosition(capital.x, capital.y);
            if (!isDrawFlag(countryOnMap.getCountryId(), countryOnMap.isThisColony())) {
                sprite.isNoRender = true;
            }
            mapRenderer.addCountryFlagSprites(sprite);
            countryNameSprites.put("flag_" + countryOnMap.getMapId(), sprite);
        }
    }

    /**
     * Marks the two end points of a label line: a green 10x10 dot at the start and a red one at
     * the end, each centered on its point. The pixmap is recolored in place between the two
     * textures.
     */
    private void drawNamePoints(Vector2[] points) {
        Pixmap pixmap = new Pixmap(10, 10, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.GREEN);
        pixmap.fillCircle(5, 5, 5);
        Texture startTexture = new Texture(pixmap);
        startTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        SpriteIsRender startSprite = new SpriteIsRender(startTexture);
        startSprite.setPosition(points[0].x - 5, points[0].y - 5);
        mapRenderer.addFlagPoleSprites(startSprite);
        pixmap.setColor(Color.RED);
        pixmap.fillCircle(5, 5, 5);
        Texture endTexture = new Texture(pixmap);
        SpriteIsRender endSprite = new SpriteIsRender(endTexture);
        endSprite.setPosition(points[1].x - 5, points[1].y - 5);
        mapRenderer.addFlagPoleSprites(endSprite);
    }

    /**
     * Goes through the groups in insertion order, which the LinkedHashMap keeps. A group is folded
     * into the first later group whose key is one of its members, or whose id list contains that
     * member, and it is then removed through the iterator. Groups A:{A,B} and B:{B,C} become
     * B:{B,C,A}.
     */
    private void mergeGroups(Map<String, CountryConnectionLinesModel> countryGroups) {
        if (countryGroups.size() < 2) {
            return;
        }
        Iterator<Map.Entry<String, CountryConnectionLinesModel>> iterator = countryGroups.entrySet().iterator();
        while (iterator.hasNext()) {
            boolean isStartCheck = false;
            boolean isGroupMerged = false;
            Map.Entry<String, CountryConnectionLinesModel> group1 = iterator.next();
            for (Map.Entry<String, CountryConnectionLinesModel> group2 : countryGroups.entrySet()) {
                if (group1.getKey().equals(group2.getKey())) {
                    isStartCheck = true;
                    continue;
                }
                if (!isStartCheck) {
                    continue;
                }
                for (String candidate : group1.getValue().getCountries()) {
                    if (group2.getKey().equals(candidate)) {
                        group2.getValue().addCounties(group1.getValue().getCountries());
                        group2.getValue().addLines(group1.getValue().getLines());
                        isGroupMerged = true;
                        break;
                    } else if (group2.getValue().getCountryIdsFromList().contains("-" + candidate + "-")) {
                        group2.getValue().addCounties(group1.getValue().getCountries());
                        group2.getValue().addLines(group1.getValue().getLines());
                        isGroupMerged = true;
                        break;
                    }
                }
                if (isGroupMerged) {
                    break;
                }
            }
            if (isGroupMerged) {
                iterator.remove();
            }
        }
    }

    /**
     * Compares the new groups with the saved groups, but only after loading and when saved groups
     * exist. An old group that touches a new group on the same continent is deleted, that new
     * group is dropped, and both member lists are pooled. The pooled countries are then grouped
     * again from scratch by calling the grouping method recursively.
     */
    private void compareCountryGroupWithOldGroups(Map<String, CountryConnectionLinesModel> countryGroups, CountryOnGdx countryOnGdx) {
        if (annexedCountriesIds.size() == 0 || !countriesLoaded) {
            return;
        }
        Set<String> originalCountries = new HashSet<>();
        Set<String> countriesToDelete = new HashSet<>();
        Set<String> groupsToClear = new HashSet<>();
        // Two characters after the last dot are skipped to reach the member list. That member list
        // is then split on "-".
        for (String countryGroup : annexedCountriesIds) {
            String newGroupId = countryGroup.substring(countryGroup.lastIndexOf(".") + 2);
            String[] countries = newGroupId.split("-");
            Set<String> addedCountries = new HashSet<>();
            Set<String> addedOldGroups = new HashSet<>();
            countriesLoop:
            for (String country : countries) {
                // Colony ids drop two characters and country ids drop one before parsing. "!05"
                // gives 5, and "042" gives 42.
                boolean isColony = country.contains("!");
                int countryId = Integer.valueOf(isColony ? country.substring(2) : country.substring(1));
                for (Map.Entry<String, CountryConnectionLinesModel> model : countryGroups.entrySet()) {
                    if (addedOldGroups.contains(model.getKey())) {
                        continue;
                    }
                    for (String conCountry : model.getValue().getCountries()) {
                        int candidateId = Integer.valueOf(conCountry.contains("!") ? conCountry.substring(2) : conCountry.substring(1));
                        // do not compare if countries are on different continents
                        if (getCountryContinent(countryId, country.contains("!")) != getCountryContinent(candidateId, conCountry.contains("!"))) {
                            // The labeled break stops checking this whole old group, not just the
                            // current pair.
                            break countriesLoop;
                        }
                        if (checkCountriesForConnection(conCountry, country, countryOnGdx.getMapId())) {
                            addedCountries.addAll(splitCountryIds(newGroupId));
                            addedCountries.addAll(splitCountryIds(model.getValue().getCountryIdsFromList()));
                            groupsToClear.add(countryGroup);
                            originalCountries.add(model.getKey());
                            addedOldGroups.add(model.getKey());
                            break;
                        }
                    }
                }
            }
            countriesToDelete.addAll(addedCountries);
        }
        // The merged new groups are removed first, so only the recursive call below draws them, as
        // part of the pooled set.
        for (String countryKey : originalCountries) {
            countryGroups.remove(countryKey);
        }
        for (String countryGroup : groupsToClear) {
            // Uses the stored key as it is, including its own owner map id.
            String oldCountryGroup = countryGroup;
            // The old group is deleted from the static set, the end points, MapController and the
            // image cache, and its label is hidden with alpha 0.
            annexedCountriesIds.remove(oldCountryGroup);
            annexedCountriesLines.remove(oldCountryGroup);
            MapController.getInstance().deleteMapNameGroup(oldCountryGroup);
            pixmapCountryList.remove(oldCountryGroup);
            if (countryNameSprites.containsKey(oldCountryGroup)) {
                countryNameSprites.get(oldCountryGroup).setAlpha(0);
            }
        }
        // isAnnexedCountriesUpdated forces new label images. The old groups were already removed
        // above, so the recursive call does not match them again.
        if (countriesToDelete.size() != 0) {
            List<CountryOnGdx> countries = new ArrayList<>();
            for (String countryId : countriesToDelete) {
                countries.add(countryOnGdxHashMap.get(countryId));
            }
            isAnnexedCountriesUpdated = true;
            groupAndDrawCountriesWithCommonBorders(countries);
        }
    }

    /**
     * Removes one leading dash and splits on dashes. "-012-015" gives {012, 015}, and String.split
     * drops the trailing empty strings.
     */
    private Set<String> splitCountryIds(String ids) {
        if (ids.charAt(0) == '-') {
            ids = ids.substring(1);
        }
        String[] newCountries = ids.split("-");
        return new HashSet<>(Arrays.asList(newCountries));
    }

    /**
     * Returns true when the annex groups must be worked out again. That is the case when fewer
     * countries are involved than the saved groups list, or when any current annexed or annexing
     * country is missing from every saved group. An annexed country only counts as found in a
     * group that also carries its owner's "0<id>." prefix.
     */
    private boolean checkChangesInAnnexedCountries(HashMap<String, CountryOnGdx> annexedCountries) {
        if (annexedCountriesIds.size() == 0 && annexedCountries.size() == 0) {
            return false;
        }
        if (checkIfLessAnnexedCountries(annexedCountries)) {
            return true;
        }
        for (Map.Entry country1 : annexedCountries.entrySet()) {
            String country = ((CountryOnGdx) country1.getValue()).getMapId() + "-";
            String annexedId = "";
            boolean isAnnexed = false;
            if (((CountryOnGdx) country1.getValue()).isAnnexed()) {
                isAnnexed = true;
                annexedId = "0" + ((CountryOnGdx) country1.getValue()).getAnnexedById();
            }
            boolean needToRecalculate = false;
            for (String countryOldGroup : annexedCountriesIds) {
                if ((countryOldGroup.contains(annexedId + ".") || !isAnnexed) && countryOldGroup.contains("-" + country)) {
                    needToRecalculate = true;
                }
            }
            if (!needToRecalculate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up the member counts of all saved groups and returns true when fewer countries are
     * involved now. Saved groups of 3 and 2 members give 5, so 4 current countries return true.
     */
    private boolean checkIfLessAnnexedCountries(HashMap<String, CountryOnGdx> annexedCountries) {
        int countriesQuantity = 0;
        for (String countryGroup : annexedCountriesIds) {
            String newGroupId = countryGroup.substring(countryGroup.lastIndexOf(".") + 2);
            String[] countries = newGroupId.split("-");
            countriesQuantity += countries.length;
        }
        return annexedCountries.size() < countriesQuantity;
    }

    /**
     * Hides the current flag sprite, removes its key, then draws the flag again, so an annexed
     * country switches to its owner's flag. The country must not be null.
     */
    private void changeFlagOfAnnexedCountry(CountryOnGdx country) {
        SpriteIsRender sprite = countryNameSprites.get("flag_" + country.getMapId());
        if (sprite != null) {
            sprite.isNoRender = true;
        }
        countryNameSprites.remove("flag_" + country.getMapId());
        drawFlagOnMap(country);
    }


    /**
     * A null type does nothing. PIRATE_FRATERNITY uses the last bandit point. Other types use the
     * influence point when pirates or robbers have influence, and the last point otherwise.
     * BanditType.valueOf throws on a name that is not a constant.
     */
    private void getCenterByBanditsType(String type) {
        if (type != null) {
            if (BanditType.valueOf(type).equals(BanditType.PIRATE_FRATERNITY)) {
                mapTargetCenter = BanditsController.getInstance().getLastBanditsPoint(BanditType.valueOf(type));
            } else {
                if (BanditsController.getInstance().isPiratesHaveInfluence() || BanditsController.getInstance().isRobbersHaveInfluence()) {
                    mapTargetCenter = BanditsController.getInstance().getBanditsWithInfluencePoint(BanditType.valueOf(type));
                } else {
                    mapTargetCenter = BanditsController.getInstance().getLastBanditsPoint(BanditType.valueOf(type));
                }
            }
        }
    }

    /**
     * The "end_point" sprite is centered on the spear point and moved up 4 units. It is registered
     * under the same key format that tap() parses.
     */
    private void displaySpear(final SpearOnMap spear) {
        Gdx.app.postRunnable(() -> {
            SpriteIsRender sprite = getSpriteTexture("end_point");
            sprite.setPosition(spear.point.x - sprite.getWidth() / 2, spear.point.y - (sprite.getHeight() / 2) + 4);
            spear.spearSprite = sprite;
            mapRenderer.addSpearSprite(sprite);
            String key = spear.type + "_" + spear.locationCountryId;
            spearsSprites.put(key, sprite);
        });
    }

    /**
     * Must run on the render thread, because it creates sprites; displayMovement and loadTask2
     * ensure that. A type icon sits above the emblem flag, and unknown types get a hidden military
     * icon so typeSprite is never null. A flagpole standing in its own country hides that
     * country's map flag.
     */
    private void displayFlagpole(final FlagpoleOnMap flagpole) {
        int id = flagpole.flagCountryId;
        SpriteIsRender sprite = new SpriteIsRender(textureRegionList.get(CountryConstants.emblems[id]));
        sprite.setPosition(flagpole.point.x - sprite.getWidth() / 2, flagpole.point.y);
        flagpole.flagpoleSprite = sprite;

        SpriteIsRender typeSprite;
        if (flagpole.type == FlagpoleType.MILITARY) {
            typeSprite = getSpriteTexture("military_icon");
        } else if (flagpole.type == FlagpoleType.RETURN) {
            typeSprite = getSpriteTexture("return_icon");
        } else {
            typeSprite = getSpriteTexture("military_icon");
            typeSprite.isNoRender = true;
        }
        typeSprite.setPosition(flagpole.point.x - typeSprite.getWidth() / 2, flagpole.point.y + sprite.getHeight());
        flagpole.typeSprite = typeSprite;
        mapRenderer.addFlagPoleSprites(typeSprite);
        mapRenderer.addFlagPoleSprites(sprite);
        String key = flagpole.movementType + "_" + flagpole.locationCountryId;
        flagpoleSprites.put(key, sprite);
        if (id == flagpole.locationCountryId) {
            SpriteIsRender playerFlag = countryNameSprites.get("flag_" + "0" + id);
            if (playerFlag != null) {
                playerFlag.isNoRender = true;
            }
        }
    }

    /**
     * Does nothing before the renderer exists or when the filter is already set. RELATIONS and
     * RESOURCES refresh their sprites, and LANDSCAPE only switches the filter.
     */
    public void changeFilter(MapFilterType type) {
        if (mapRenderer == null || type == mapRenderer.currentFilter) {
            return;
        }
        switch (type) {
            case RELATIONS:
                mapRenderer.currentFilter = MapFilterType.RELATIONS;
                applyRelationsFilter();
                isRelation = false;
                break;
            case RESOURCES:
                mapRenderer.currentFilter = MapFilterType.RESOURCES;
                applyResourcesFilter();
                isRelation = false;
                break;
            case LANDSCAPE:
                mapRenderer.currentFilter = MapFilterType.LANDSCAPE;
                break;
            default:
                break;
        }
    }

    /**
     * Hides the shields of annexed countries and shows the current relation on every other
     * country's shield. Colonies and barbarians are skipped because they have no shield.
     */
    private void applyRelationsFilter() {
        for (Map.Entry<String, CountryOnGdx> entry : countryOnGdxHashMap.entrySet()) {
            CountryOnGdx country = entry.getValue();
            if (country.isThisColony() || country.isBarbarian()) {
                continue;
            }
            if (country.isAnnexed()) {
                SpriteIsRender s1 = mapRenderer.shieldsS.get(country.getMapId());
                if (s1 != null) {
                    s1.isNoRender = true;
                }
                RelationOnMap r = mapRenderer.relations.get(country.getMapId());
                if (r != null) {
                    r.isNoRender = true;
                }
                continue;
            }
            drawRelation(country);
        }
    }

    /**
     * Hides the resources on colony territories (ids with "!") that are not colonized yet, and
     * shows all others. A territory "!05" that is not colonized stays hidden. Entries with no
     * sprite or no known territory are left as they are.
     */
    private void applyResourcesFilter() {
        for (ResourceOnMap r : resourcesOnMap) {
            SpriteIsRender s = mapRenderer.resource.get(r.fullName);
            CountryOnGdx country = countryOnGdxHashMap.get(r.territoryId);

            if (s != null && country != null) {
                s.isNoRender = r.territoryId.contains("!") && !country.isColonized();
            }
        }
    }

    /**
     * Forwards only once the renderer exists.
     */
    public void changeBanditsStatus(int id, int status) {
        if (mapRenderer != null) {
            mapRenderer.changeBanditsStatus(id, status);
        }
    }

    /**
     * On the first call, blocks the render thread until isAsyncFinishedNotPixmap reports true. It
     * then sets up the camera, marks loading done and clears isLoading, which releases
     * annexCountry and restoreCountry. Every call after that clears to white and draws.
     */
    @Override
    public void render() {
        if (!countriesLoaded) {
            while (!isAsyncFinishedNotPixmap()) {
                sleep(50L);
            }
            setUpCamera();
            firstLoadingSucces = true;
            countriesLoaded = true;
            isAnnexedCountriesUpdated = false;
            listener.onLog(2, "GdxMap -> create() finished!");
            UpdatesListener.update(LoadingProgressUpdated.class);
            setLoading(false);
            listener.onLog(0, "GdxMap loading time: " + ((System.currentTimeMillis() - tStart) / 1000.0) + " seconds");
        }

        if (countriesLoaded) {
            Gdx.graphics.getGL20().glClearColor(1f, 1f, 1f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            camera.update();
            mapRenderer.setView(camera);
            mapRenderer.render();
            fpsLogger.log();
        }
    }


    public void addBanditsOnMap(int id) {
        if (mapRenderer != null) {
            BanditsOnMap b = BanditsController.getInstance().getBanditsOnMapById(id);
            mapRenderer.addBanditsOnMap(b);
        }
    }

    public void deleteBanditsFromMap(int id) {
        if (mapRenderer != null) {
            BanditsOnMap b = BanditsController.getInstance().getBanditsOnMapById(id);
            mapRenderer.deleteBanditsOnMap(b);
        }
    }

    /**
     * Converts the screen point to world coordinates, then tries the targets in order: flagpoles,
     * bandits, spears, relation shields and country polygons. Each stage runs only while the
     * inherited clicked flag is still false, and the last stage always sets it.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        Vector3 touchPoint = new Vector3(x, y, 0);
        if (camera != null) {
            camera.unproject(touchPoint);
        }
        if (!clicked) {
            // Loops over a copy, so deleteFlagpole calls made while the loop runs do not touch the
            // map being walked. Hidden flagpoles are ignored.
            HashMap<String, SpriteIsRender> clonedMap = new HashMap<>(flagpoleSprites);
            for (Map.Entry<String, SpriteIsRender> entry : clonedMap.entrySet()) {
                if (entry.getValue().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && !entry.getValue().isNoRender) {
                    clicked = true;
                    // Splits the key at the first underscore. "ACTIVE_12" gives MovementType
                    // ACTIVE and country id 12.
                    int index = entry.getKey().indexOf("_");
                    MovementType type = MovementType.valueOf(entry.getKey().substring(0, index));
                    String countryId = entry.getKey().substring(index + 1);
                    Bundle bundle = new BundleUtil().id(Integer.valueOf(countryId)).get();
                    // An ACTIVE flagpole opens the multiple dialog for the player's own country
                    // and the single dialog otherwise. RETURN always opens single. Other types are
                    // sent as DEFENCES, with multiple only for an ALLIED_ARMY_CAME_BOT action.
                    if (type.equals(MovementType.ACTIVE)) {
                        bundle.putString("type", MovementType.ACTIVE.toString());
                        if (Integer.valueOf(countryId) == playerCountryId) {
                            bundle.putString("dialog", "multiple");
                        } else {
                            bundle.putString("dialog", "single");
                        }
                        GameEngineController.onEvent(EventType.MOVEMENT, bundle);
                    } else if (type.equals(MovementType.RETURN)) {
                        bundle.putString("type", MovementType.RETURN.toString());
                        bundle.putString("dialog", "single");
                        GameEngineController.onEvent(EventType.MOVEMENT, bundle);
                    } else {
                        FlagpoleOnMap flagpoleOnMap = MapController.getInstance().getFlagpoleByMovement(type, Integer.valueOf(countryId));
                        if (flagpoleOnMap != null) {
                            bundle.putString("type", MovementType.DEFENCES.toString());
                            if (flagpoleOnMap.actionType.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                                bundle.putString("dialog", "multiple");
                            } else {
                                bundle.putString("dialog", "single");
                            }
                            GameEngineController.onEvent(EventType.MOVEMENT, bundle);
                        }
                    }
                    break;
                }
            }
        }
        if (!clicked) {
            // Only bandits with status 1 react. Robbers need at least one unit that is not a
            // warship. Other bandits need sea access and at least one warship or siege weapon.
            // Otherwise a dialog is shown, offering to open the draft screen.
            for (int i = 0; i < banditsOnMapList.size(); i++) {
                final BanditsOnMap b = banditsOnMapList.get(i);
                if (b.getRectangle().contains(touchPoint.x, touchPoint.y) && b.getStatus() == 1) {
                    clicked = true;
                    PlayerCountry playerCountry = PlayerCountry.getInstance();
                    BigDecimal allArmy = PlayerCountry.getInstance().getArmyCountWithoutInv();
                    BigDecimal warship = playerCountry.getArmyByTypeWithoutInv(ArmyUnitType.WARSHIP);
                    BigDecimal siegeWeapon = playerCountry.getArmyByTypeWithoutInv(ArmyUnitType.SIEGE_WEAPON);
                    if (b.getType() == BanditType.ROBBERS) {
                        // Units other than warships are counted as the total minus warships. A
                        // total of 10 with 10 warships gives 0, which shows the hiring prompt.
                        if (allArmy.subtract(warship).compareTo(BigDecimal.ZERO) == 0) {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                    new BundleUtil()
                                            .mes(R.string.description_there_are_no_military_units)
                                            .no(R.string.war_end_dialog_btn_title_dismiss)
                                            .yes(R.string.hire)
                                            .confirm(StorageListener.put(() -> {
                                                // Opens the draft screen and closes the current
                                                // activity, unless that activity is the main one.
                                                GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), DraftActivity.class));
                                                if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                                    ((BaseActivity) GameEngineController.getContext()).finish();
                                                }
                                            })).get());
                        } else {
                            listener.onBanditsClicked(b.getBanditsId(), b.getType());
                        }
                    } else {
                        if (playerCountry.isSeaAccess()) {
                            if (warship.compareTo(BigDecimal.ZERO) == 0 && siegeWeapon.compareTo(BigDecimal.ZERO) == 0) {
                                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                        new BundleUtil()
                                                .mes(R.string.no_have_warships)
                                                .no(R.string.war_end_dialog_btn_title_dismiss)
                                                .yes(R.string.countries_go)
                                                .confirm(StorageListener.put(() -> {
                                                    GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), DraftActivity.class));
                                                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                                        ((BaseActivity) GameEngineController.getContext()).finish();
                                                    }
                                                })).get());
                            } else {
                                listener.onBanditsClicked(b.getBanditsId(), b.getType());
                            }
                        } else {
                            GameEngineController.onEvent(EventType.BASE_INFO,
                                    new BundleUtil().mes(R.string.countries_sea_access).get());
                        }
                    }
                }
            }
        }
        if (!clicked) {
            // Spear taps use a copy of the map as well, but hidden sprites are not skipped. The
            // dialog choice differs from flagpoles: ACTIVE opens single, while RETURN and other
            // types open multiple.
            HashMap<String, SpriteIsRender> clonedMap = new HashMap<>(spearsSprites);
            for (Map.Entry<String, SpriteIsRender> entry : clonedMap.entrySet()) {
                if (entry.getValue().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    clicked = true;
                    int index = entry.getKey().indexOf("_");
                    MovementType type = MovementType.valueOf(entry.getKey().substring(0, index));
                    String countryId = entry.getKey().substring(index + 1);
                    Bundle bundle = new BundleUtil().id(Integer.valueOf(countryId)).get();
                    if (type.equals(MovementType.ACTIVE)) {
                        bundle.putString("type", MovementType.ACTIVE.toString());
                        bundle.putString("dialog", "single");
                    } else if (type.equals(MovementType.RETURN)) {
                        bundle.putString("type", MovementType.RETURN.toString());
                        bundle.putString("dialog", "multiple");
                    } else {
                        bundle.putString("type", MovementType.DEFENCES.toString());
                        bundle.putString("dialog", "multiple");
                    }
                    GameEngineController.onEvent(EventType.MOVEMENT, bundle);
                    break;
                }
            }
        }
        if (!clicked) {
            clicked = true;
            // Only under the relations filter, shield rectangles are tested before outlines.
            // isRelation is set only when the country behind the shield is found, so a miss falls
            // through to the polygon test.
            if (mapRenderer.currentFilter == MapFilterType.RELATIONS) {
                for (Map.Entry<String, RelationOnMap> entry : mapRenderer.relations.entrySet()) {
                    final RelationOnMap relation = entry.getValue();
                    if (relation.getRectangle() != null && entry.getValue().getRectangle().contains(touchPoint.x, touchPoint.y)) {
                        final Country country = CountriesController.getInstance().getCountryById(entry.getValue().getCountryId());
                        if (country != null) {
                            listener.onCountryClicked(country.getId());
                            isRelation = true;
                        }
                        break;
                    }
                }
            }
            if (!isRelation) {
                // Polygon keys are map ids. Keys with "!" are colonies, whose id starts after two
                // characters, and other keys are countries, whose id starts after one.
                for (Map.Entry<String, Polygon> entry : polygons.entrySet()) {
                    if (entry.getValue().contains(touchPoint.x, touchPoint.y)) {
                        clicked = true;
                        isRelation = false;
                        String stringId = entry.getKey();
                        int countryId;
                        boolean isCountry;
                        if (stringId.contains("!")) {
                            countryId = Integer.valueOf(entry.getKey().substring(2));
                            isCountry = false;
                        } else {
                            countryId = Integer.valueOf(entry.getKey().substring(1));
                            isCountry = true;
                        }
                        // These two country ids never react to taps, and the search moves on to
                        // the next polygon.
                        if (isCountry && (countryId == 101 || countryId == 102)) {
                            continue;
                        }
                        if (countryId == playerCountryId && isCountry) {
                            GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
                            break;
                        } else if (isCountry) {
                            // Scans every map entry for the tapped map id. A free country reports
                            // its own id, a country annexed by someone else reports its owner, and
                            // a country annexed by the player raises ANNEXED_COUNTRY.
                            for (Map.Entry<String, CountryOnGdx> en : countryOnGdxHashMap.entrySet()) {
                                if (!en.getValue().isAnnexed() && en.getValue().getMapId().equals(entry.getKey())) {
                                    listener.onCountryClicked(countryId);
                                } else if (en.getValue().isAnnexed() && en.getValue().getMapId().equals(entry.getKey())
                                        && en.getValue().getAnnexedById() != playerCountryId) {
                                    listener.onCountryClicked(en.getValue().getAnnexedById());
                                } else if (en.getValue().isAnnexed() && en.getValue().getMapId().equals(entry.getKey())
                                        && en.getValue().getAnnexedById() == playerCountryId) {
                                    GameEngineController.onEvent(EventType.ANNEXED_COUNTRY,
                                            new BundleUtil().id(en.getValue().getCountryId()).get());
                                }
                            }
                            break;
                        } else {
                            // A colony the player colonized raises CAPTURED_COLONY, a colony taken
                            // by someone else reports its owner, and an open colony reports the
                            // colony id.
                            CountryOnGdx colony = countryOnGdxHashMap.get(stringId);
                            if (colony != null) {
                                if (colony.isColonized() && colony.getAnnexedById() == playerCountryId) {
                                    GameEngineController.onEvent(EventType.CAPTURED_COLONY,
                                            new BundleUtil().id(colony.getCountryId()).get());
                                    break;
                                } else if (colony.isColonized()) {
                                    listener.onCountryClicked(colony.getAnnexedById());
                                } else {
                                    listener.onColonyClicked(countryId);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            isRelation = false;
        }
        // Draws a frame right away so the tap result shows before the click timer starts.
        render();
        TimerController.getInstance().startGdxClick();
        return false;
    }

    /**
     * Only removes the flagpole from the tap lookup. The country's own map flag is shown again
     * when isDrawFlag allows it.
     */
    public void deleteFlagpole(MovementType type, int countryId) {
        String key = type + "_" + countryId;
        flagpoleSprites.remove(key);
        SpriteIsRender playerFlag = countryNameSprites.get("flag_" + "0" + countryId);
        if (playerFlag != null) {
            playerFlag.isNoRender = !isDrawFlag(countryId, false);
        }
    }

    /**
     * Only removes the spear from the tap lookup, so it no longer reacts to taps.
     */
    public void deleteSpear(MovementType type, int countryId) {
        String key = type + "_" + countryId;
        spearsSprites.remove(key);
    }

    /**
     * Any argument may be null. The flagpole is posted to the render thread, the spear posts
     * itself, and the line is added only once the renderer exists.
     */
    public void displayMovement(final FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap, MovementLineOnMap movementLineOnMap) {
        if (flagpoleOnMap != null) {
            Gdx.app.postRunnable(() -> displayFlagpole(flagpoleOnMap));
        }
        if (spearOnMap != null) {
            displaySpear(spearOnMap);
        }
        if (movementLineOnMap != null && mapRenderer != null) {
            mapRenderer.addMovementLine(movementLineOnMap);
        }
    }

    /**
     * Movement points are looked up with colonies shifted by 300, so colony 5 is asked for as 305.
     * A player ACTIVE point or another country's DEFENCES point only starts the action check. The
     * flag is hidden when a non-allied action involves the country: an INVASION_BOT aimed at it,
     * an ACTIVE action while it is the player, or another action it carries out.
     */
    private boolean isDrawFlag(int countryId, boolean isColony) {
        List<Point> countryMovements = MapController.getInstance().getPointsById(
                isColony ? countryId + 300 : countryId);
        boolean isDrawingAllowed = true;

        for (Point p : countryMovements) {
            if (p.type.equals(MovementType.ACTIVE) && countryId == PlayerCountry.getInstance().getId() ||
                    p.type.equals(MovementType.DEFENCES) && countryId != PlayerCountry.getInstance().getId()) {
                isDrawingAllowed = false;
                break;
            }
        }
        if (!isDrawingAllowed) {
            // Allied arrivals are skipped and never hide a flag.
            List<MilitaryAction> actions = MapController.getInstance().getAllMilitaryActions();
            for (MilitaryAction action : actions) {

                if (action.getType(false) == MilitaryActionType.ALLIED_ARMY_CAME ||
                        action.getType(false) == MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                    continue;
                }

                if (action.getType(false) == MilitaryActionType.INVASION_BOT) {
                    if (countryId == action.getTargetCountryId()) {
                        return false;
                    }
                    continue;
                }

                if (MovementType.getType(action.getType(false)) == MovementType.ACTIVE) {
                    if (countryId == PlayerCountry.getInstance().getId()) {
                        return false;
                    }
                } else {
                    if (countryId == action.getCountryId()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Does nothing for unknown or annexed countries. Sets the shield region from the relation
     * type, then places the level label by its digit count. 45.7 becomes "45" and anything above
     * 99 becomes "100". When the label is unchanged, only the region is updated. Lengths other
     * than 1 to 3, such as "-15", keep the old position.
     */
    public void updateRelation(String id, double relation) {
        CountryOnGdx countryOnGdx = countryOnGdxHashMap.get(id);
        if (countryOnGdx == null || countryOnGdx.isAnnexed()) {
            return;
        }
        SpriteIsRender sp = mapRenderer.shieldsS.get(countryOnGdx.getMapId());
        RelationOnMap ric = mapRenderer.relations.get(countryOnGdx.getMapId());
        RelationType type = DiplomacyController.getInstance().getRelationByRelationLevel(relation);
        TextureRegion textureRegion = textureRegionList.get(String.valueOf(type));
        if (sp != null && ric != null && textureRegion != null) {
            sp.setRegion(textureRegion);

            // 99.5 gives "99", and 99.6 or more up to any value gives "100".
            String relationLevel = String.valueOf(relation > 99 ? 100 : (int) Math.floor(relation));
            if (relationLevel.equals(ric.relationLevel)) {
                return;
            }
            ric.relationLevel = relationLevel;
            switch (ric.relationLevel.length()) {
                case 1:
                    ric.setPosition(countryOnGdx.getX() - sp.getWidth() / 2 + 18, countryOnGdx.getY() + 55);
                    break;
                case 2:
                    ric.setPosition(countryOnGdx.getX() - sp.getWidth() / 2 + 12, countryOnGdx.getY() + 55);
                    break;
                case 3:
                    ric.setPosition(countryOnGdx.getX() - sp.getWidth() / 2 + 10.5f, countryOnGdx.getY() + 52);
                    break;
            }
        }
    }

    /**
     * Rounds the country's relationship down before passing it on. The shield and label are shown
     * only when both sprites exist.
     */
    private void drawRelation(CountryOnGdx country) {
        Country basicCountry = GameEngineController.getInstance().getCountriesController().getCountryById(country.getCountryId());
        if (basicCountry == null) {
            return;
        }
        double relationValue = Math.floor(basicCountry.getRelationship());
        SpriteIsRender s = mapRenderer.shieldsS.get(country.getMapId());
        RelationOnMap r = mapRenderer.relations.get(country.getMapId());
        if (s != null && r != null) {
            updateRelation(country.getMapId(), relationValue);
            s.isNoRender = false;
            r.isNoRender = false;
        }
    }

    /**
     * Updates the player's stored full name, then redraws every group label the player owns, which
     * are the keys containing the player's map id and a dot, after hiding the old ones. With no
     * such group, the plain label is redrawn, but only if one was drawn before.
     */
    public void playerChangeName() {
        CountryOnGdx playerCountry = countryOnGdxHashMap.get(playerCountryMapId);
        playerCountry.setFullName(PlayerCountry.getInstance().getResByNameCountry());
        boolean isDrawn = false;
        for (Map.Entry<String, Vector2[]> country : annexedCountriesLines.entrySet()) {
            if (country.getKey().contains(playerCountryMapId + ".")) {
                isDrawn = true;
                if (countryNameSprites.containsKey(country.getKey())) {
                    countryNameSprites.get(country.getKey()).setAlpha(0f);
                }
                Gdx.app.postRunnable(() -> drawCountryName(playerCountry, country.getValue(), country.getKey()));
            }
        }
        if (!isDrawn && countryNameSprites.containsKey(playerCountry.getMapId())) {
            countryNameSprites.get(playerCountry.getMapId()).setAlpha(0f);
            Gdx.app.postRunnable(() -> drawCountryName(playerCountry, null, null));
        }
    }

    /**
     * Waits for loading to finish, then handles each country's shared borders. Borders with its
     * new owner or with the owner's other members are hidden. Outer borders turn player-colored
     * when the player is the annexer. Borders of a colony are shown and colored by their neighbor.
     * One-sided borders follow, then the labels, then the active filter is applied again.
     */
    public synchronized void annexCountry(List<CountryOnGdx> countries) {
        CountryOnGdx countryToRestore = null;
        for (CountryOnGdx country : countries) {
            isLoadingStopTime("annexCountry");
            // A single colony taken by someone other than the player goes through the restore path
            // for labels.
            if (countries.size() == 1 && country.isThisColony() && country.getAnnexedById() != playerCountryId) {
                countryToRestore = country;
            }
            String countryId = country.getMapId();
            String annexId = "0" + country.getAnnexedById();
            for (Map.Entry<String, BorderOnMap> entry : bordersOnMap.entrySet()) {
                String borderName = entry.getKey();
                int index = borderName.indexOf("-");
                final String country1Id = borderName.substring(0, index);
                final String country2Id = borderName.substring(index + 1);

                CountryOnGdx countryOnGdx1 = countryOnGdxHashMap.get(country1Id);
                CountryOnGdx countryOnGdx2 = countryOnGdxHashMap.get(country2Id);
                if (countryOnGdx1 != null && countryOnGdx2 != null) {
                    // These four flags separate the cases. The first two are a border between the
                    // country and its new owner. The next two are a border with a country the same
                    // owner already holds. The player ones are a border with a neighbor outside
                    // that realm.
                    boolean country1AnnexId = annexId.equals(country1Id) && countryId.equals(country2Id);
                    boolean country2AnnexId = annexId.equals(country2Id) && countryId.equals(country1Id);
                    boolean border2Id = countryId.equals(country1Id) && countryOnGdx2.isAnnexed()
                            && ("0" + countryOnGdx2.getAnnexedById()).equals(annexId);
                    boolean border1Id = countryId.equals(country2Id) && countryOnGdx1.isAnnexed()
                            && ("0" + countryOnGdx1.getAnnexedById()).equals(annexId);
                    boolean borderPlayer1 = countryId.equals(country1Id) && (!countryOnGdx2.isAnnexed() || !("0" + countryOnGdx2.getAnnexedById()).equals(annexId));
                    boolean borderPlayer2 = countryId.equals(country2Id) && (!countryOnGdx1.isAnnexed() || !("0" + countryOnGdx1.getAnnexedById()).equals(annexId));
                    boolean c1AnnexedByPlayer = countryOnGdx1.isAnnexed() && countryOnGdx1.getAnnexedById() == playerCountryId;
                    boolean c2AnnexedByPlayer = countryOnGdx2.isAnnexed() && countryOnGdx2.getAnnexedById() == playerCountryId;
                    // The shared border now lies inside one realm, so it is hidden and saved as
                    // not visible.
                    if (country1AnnexId || country2AnnexId || border2Id || border1Id) {
                        listener.onLog(0, "GdxMap add borders ANNEXED: Country 1 mapId: " + country1Id +
                                "Country 2 mapId: " + country2Id);
                        if (country.isColonized()) {
                            changeFlagOfAnnexedCountry(country);
                        }
                        SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                        BorderOnMap borderOnMap = bordersOnMap.get(borderName);
                        if (sprite != null && borderOnMap != null) {
                            sprite.isNoRender = true;
                            sprite.setAlpha(0);
                            listener.onLog(0, "GdxMap borderOnMap annexCountry sprite name = " + borderOnMap.getName() + " hidden!");
                            borderOnMap.setVisible(false);
                            borderOnMap.setUpdated(true);
                        }
                        listener.borderOnMapUpdated(borderOnMap);
                    } else if ((borderPlayer1 && c1AnnexedByPlayer) || (borderPlayer2 && c2AnnexedByPlayer)) {
                        // The country is on side 1 or 2 and annexed by the player, so its border
                        // with any neighbor outside the realm is shown in the player color.
                        if (country.isColonized()) {
                            changeFlagOfAnnexedCountry(country);
                        }

                        SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                        BorderOnMap borderOnMap = bordersOnMap.get(borderName);
                        if (sprite != null && borderOnMap != null) {
                            sprite.isNoRender = false;
                            sprite.setPlayerColor();
                            borderOnMap.setType(1);
                            borderOnMap.setUpdated(true);
                            listener.borderOnMapUpdated(borderOnMap);
                        }
                    } else if (country.isThisColony() && (borderPlayer1 || borderPlayer2)) {
                        // A colony's border with a neighbor outside the realm is shown. It is
                        // player-colored when the neighbor is the player or held by the player,
                        // and default-colored otherwise.
                        SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                        BorderOnMap borderOnMap = bordersOnMap.get(borderName);
                        if (sprite != null && borderOnMap != null) {
                            sprite.isNoRender = false;
                            if ((borderPlayer1 && (country2Id.equals(playerCountryMapId) || countryOnGdx2.getAnnexedById() == playerCountryId)) ||
                                    borderPlayer2 && (country1Id.equals(playerCountryMapId) || countryOnGdx1.getAnnexedById() == playerCountryId)) {
                                sprite.setPlayerColor();
                                borderOnMap.setType(1);
                            } else {
                                sprite.setDefaultColor();
                                borderOnMap.setType(0);
                            }

                            borderOnMap.setVisible(true);
                            borderOnMap.setUpdated(true);
                            listener.borderOnMapUpdated(borderOnMap);
                        }
                    }
                }
            }

            for (Map.Entry entry : bordersOutsideOnMap.entrySet()) {
                final String key = (String) entry.getKey();
                final String countryKey = key.substring(0, key.indexOf("_"));

                // annexId and playerCountryMapId share the "0"+id form, so this is true when the
                // player is the annexer. The one-sided border is then drawn on the render thread
                // if it has no sprite yet, and set to type 1.
                if (country.getMapId().equals(countryKey) && annexId.equals(playerCountryMapId)) {
                    if (country.isColonized()) {
                        changeFlagOfAnnexedCountry(country);
                    }
                    Gdx.app.postRunnable(() -> {
                        if (!mapRenderer.borderS.containsKey(key)) {
                            drawBorderOutsideOnMap((BorderOnMap) entry.getValue(), key);
                        }
                        SpriteIsRender sprite = mapRenderer.borderS.get(key);
                        if (sprite == null) {
                            return;
                        }
                        BorderOnMap borderOnMap = bordersOutsideOnMap.get(key);
                        sprite.isNoRender = false;
                        sprite.setPlayerColor();
                        listener.onLog(0, "GdxMap borderOnMap annexCountry sprite name = " + borderOnMap.getName() + " hidden!");
                        borderOnMap.setType(1);
                        borderOnMap.setUpdated(true);
                        listener.borderOnMapUpdated(borderOnMap);
                    });
                } else if (country.isThisColony() && country.getMapId().equals(countryKey) && mapRenderer.borderS.containsKey(key)) {
                    // A colony taken by someone else has its one-sided border hidden and saved as
                    // type 0.
                    SpriteIsRender sprite = mapRenderer.borderS.get(key);
                    if (sprite == null) {
                        return;
                    }
                    BorderOnMap border = bordersOutsideOnMap.get(key);
                    sprite.isNoRender = true;
                    sprite.setDefaultColor();
                    border.setType(0);
                    border.setUpdated(true);
                    listener.borderOnMapUpdated(border);
                }
            }
        }
        // Labels are drawn on the render thread for normal annexations and through
        // drawRestoredCountryName in the single-colony case.
        if (countryToRestore == null) {
            Gdx.app.postRunnable(() -> drawNewAnnexedCountryName(countries));
        } else {
            drawRestoredCountryName(countryToRestore, true);
        }
        // Shields and resource visibility depend on who owns what, so the current filter is
        // applied again.
        if (mapRenderer != null) {
            switch (mapRenderer.currentFilter) {
                case RELATIONS:
                    applyRelationsFilter();
                    isRelation = false;
                    break;
                case RESOURCES:
                    applyResourcesFilter();
                    isRelation = false;
                    break;
                case LANDSCAPE:
                default:
                    break;
            }
        }
    }

    /**
     * Undoes annexCountry's border changes for one country. For the shared borders to be shown
     * again, the country must still carry its former owner's id when this runs. Outer borders are
     * recolored by their neighbor, and one-sided borders are hidden with the default color.
     */
    public synchronized void restoreCountry(CountryOnGdx countryOnMap) {
        isLoadingStopTime("restoreCountry");
        String countryId = countryOnMap.getMapId();
        String annexId = "0" + countryOnMap.getAnnexedById();
        for (Map.Entry<String, BorderOnMap> entry : bordersOnMap.entrySet()) {
            String borderName = entry.getKey();
            int index = borderName.indexOf("-");
            final String country1Id = borderName.substring(0, index);
            final String country2Id = borderName.substring(index + 1);

            CountryOnGdx countryOnGdx1 = countryOnGdxHashMap.get(country1Id);
            CountryOnGdx countryOnGdx2 = countryOnGdxHashMap.get(country2Id);
            if (countryOnGdx1 != null && countryOnGdx2 != null) {
                boolean border2Id = countryId.equals(country1Id) && countryOnGdx2.isAnnexed()
                        && ("0" + countryOnGdx2.getAnnexedById()).equals(annexId);
                boolean border1Id = countryId.equals(country2Id) && countryOnGdx1.isAnnexed()
                        && ("0" + countryOnGdx1.getAnnexedById()).equals(annexId);
                boolean borderPlayer1 = countryId.equals(country1Id) && (!countryOnGdx2.isAnnexed() || !("0" + countryOnGdx2.getAnnexedById()).equals(annexId));
                boolean borderPlayer2 = countryId.equals(country2Id) && (!countryOnGdx1.isAnnexed() || !("0" + countryOnGdx1.getAnnexedById()).equals(annexId));
                // A border with a country the former owner still holds becomes visible again, at
                // full opacity.
                if (border2Id || border1Id) {
                    listener.onLog(0, "GdxMap add borders RELEASED: Country 1 mapId: " + country1Id +
                            "Country 2 mapId: " + country2Id);

                    SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                    if (sprite != null) {
                        sprite.isNoRender = false;
                        sprite.setAlpha(1);
                        listener.onLog(0, "GdxMap borderOnMap releaseCountry sprite name = " + borderName + " showed!");
                    }
                } else if (borderPlayer1 || borderPlayer2) {
                    // Outer borders are shown again, player-colored only when the neighbor is the
                    // player or held by the player.
                    SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                    if (sprite != null) {
                        sprite.isNoRender = false;
                        if (borderPlayer1 && (country2Id.equals(playerCountryMapId) || countryOnGdx2.getAnnexedById() == playerCountryId)
                                || borderPlayer2 && (country1Id.equals(playerCountryMapId) || countryOnGdx1.getAnnexedById() == playerCountryId)) {
                            sprite.setPlayerColor();
                        } else {
                            sprite.setDefaultColor();
                        }
                        listener.onLog(0, "GdxMap borderOnMap releaseCountry sprite name = " + borderName + " showed!");
                    }
                }
            }
        }
        for (Map.Entry<String, BorderOnMap> entry : bordersOutsideOnMap.entrySet()) {
            String borderName = entry.getKey();
            final String countryKey = borderName.substring(0, borderName.indexOf("_"));
            if (countryId.equals(countryKey)) {
                SpriteIsRender sprite = mapRenderer.borderS.get(borderName);
                if (sprite != null) {
                    sprite.isNoRender = true;
                    sprite.setDefaultColor();
                }
            }
        }
        // Draws the country's own label, redraws the rest of its former group, and applies the
        // active filter again. Unlike annexCountry, mapRenderer is used here without a null check.
        drawRestoredCountryName(countryOnMap, false);
        switch (mapRenderer.currentFilter) {
            case RELATIONS:
                applyRelationsFilter();
                isRelation = false;
                break;
            case RESOURCES:
                applyResourcesFilter();
                isRelation = false;
                break;
            case LANDSCAPE:
            default:
                break;
        }
    }

    /**
     * Polls every 500 ms while the map is still loading. It is synchronized on this object, and
     * the synchronized callers already hold that lock.
     */
    private synchronized void isLoadingStopTime(String method) {
        while (isLoading()) {
            listener.onLog(0, "GdxMap -> " + method + "() Map is loading, wait 500");
            sleep(500L);
        }
    }

    /**
     * True when both countries are known and either one is annexed by the player. With country2
     * null, it is true when country1 alone is annexed by the player. The player id is read from
     * the map id, so "07" gives 7.
     */
    private boolean checkForAnnexByPlayerStatus(String country1, String country2) {
        listener.onLog(0, "GdxMap -> checkForAnnexByPlayerStatus " + country1 + ", " + (country2 != null ? country2 : "null"));
        int playerId = Integer.valueOf(playerCountryMapId.substring(1));
        return countryOnGdxHashMap.get(country2) != null && countryOnGdxHashMap.get(country1) != null
                && countryOnGdxHashMap.get(country1).isAnnexed() && countryOnGdxHashMap.get(country1).getAnnexedById() == playerId
                || countryOnGdxHashMap.get(country2) != null && countryOnGdxHashMap.get(country1) != null
                && countryOnGdxHashMap.get(country2).isAnnexed() && countryOnGdxHashMap.get(country2).getAnnexedById() == playerId
                || country2 == null && countryOnGdxHashMap.get(country1) != null && countryOnGdxHashMap.get(country1).getAnnexedById() == playerId
                && countryOnGdxHashMap.get(country1).isAnnexed();
    }

    /**
     * True when the two countries form one realm: one annexed by the other, or both annexed by the
     * same owner. Unknown countries give false.
     */
    private boolean checkForAnnexStatus(String country1, String country2) {
        CountryOnGdx countryOnGdx1 = countryOnGdxHashMap.get(country1);
        CountryOnGdx countryOnGdx2 = countryOnGdxHashMap.get(country2);
        listener.onLog(0, "GdxMap checkForAnnexStatus(): " + countryOnGdx1 + ", " + countryOnGdx2);
        if (countryOnGdx1 != null && countryOnGdx2 != null) {
            if (countryOnGdx1.isAnnexed() && countryOnGdx1.getMapAnnexedById().equals(countryOnGdx2.getMapId())) {
                return true;
            } else if (countryOnGdx2.isAnnexed() && countryOnGdx2.getMapAnnexedById().equals(countryOnGdx1.getMapId())) {
                return true;
            } else if (countryOnGdx1.isAnnexed() && countryOnGdx2.isAnnexed() && countryOnGdx1.getAnnexedById() == countryOnGdx2.getAnnexedById()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run on the render thread, since it builds a sprite; annexCountry calls it from a posted
     * runnable. It marks the one-sided border visible, draws it in the player color, redraws
     * nearby flags, and then wakes one thread waiting on this monitor, if any.
     */
    private synchronized void drawBorderOutsideOnMap(BorderOnMap border, String borderName) {
        border.setVisible(true);
        SpriteIsRender sp = getSpriteTexture(borderName);
        sp.setPlayerColor();
        sp.setPosition(border.getX(), border.getY());
        mapRenderer.borderS.put(borderName, sp);
        redrawFlagsOfClosestCountries(borderName);
        notify();
    }

    /**
     * For every shared border of the country, redraws the flag on the far side. With the player
     * "07", the border "012-015" for country "015" redraws "012", and "07-015" redraws "015"
     * itself. A neighbor found in the index but not in the map would be passed on as null.
     */
    private synchronized void redrawFlagsOfClosestCountries(String borderName) {
        final String country1Id = borderName.substring(0, borderName.indexOf("_"));
        List<String> countryWithBorder = countryAllBorders.get(country1Id);
        if (countryWithBorder == null) {
            return;
        }
        for (int j = 0; j < countryWithBorder.size(); j++) {
            String border = countryWithBorder.get(j);
            int index = border.indexOf("-");
            final String c1Id = border.substring(0, index);
            final String c2Id = border.substring(index + 1);
            if (c1Id.equals(country1Id) || c1Id.equals(playerCountryMapId)) {
                if (!c2Id.equals(playerCountryMapId)) {
                    changeFlagOfAnnexedCountry(countryOnGdxHashMap.get(c2Id));
                }
            } else {
                changeFlagOfAnnexedCountry(countryOnGdxHashMap.get(c1Id));
            }
        }
    }

    /**
     * Since each border comes from country1's list, the check is true when country1 and country2
     * share a border, and country2 has at least one border that checkBorderForAnnex accepts for
     * the given owner. Every neighbor reached this way must have its own entry in the index.
     */
    private boolean checkCountriesForConnection(String country1, String country2, String playerCountry1) {
        List<String> countryWithBorder = countryAllBorders.get(country1);
        if (countryWithBorder == null) {
            return false;
        }
        boolean needToDraw = false;
        for (int i = 0; i < countryWithBorder.size(); i++) {
            String border = countryWithBorder.get(i);
            int index = border.indexOf("-");
            final String c1Id = border.substring(0, index);
            final String c2Id = border.substring(index + 1);
            String country3 = c1Id.equals(country1) ? c2Id : c1Id;
            List<String> countryWithBorder2 = countryAllBorders.get(country3);
            for (int j = 0; j < countryWithBorder2.size(); j++) {
                String border2 = countryWithBorder2.get(j);
                if (((c1Id.equals(country1) || c2Id.equals(country1)) && (c1Id.equals(country2) || c2Id.equals(country2)) && checkBorderForAnnex(border2, playerCountry1))) {
                    needToDraw = true;
                    break;
                }
            }
        }
        return needToDraw;
    }

    /**
     * True for a border between the owner and a country it annexed, or between two countries it
     * annexed. With owner "012", the border "012-015" with 015 annexed by 12 returns true. Sides
     * that are not known give false.
     */
    private boolean checkBorderForAnnex(String border, String playerAnnexCountry) {
        int index = border.indexOf("-");
        final String c1Id = border.substring(0, index);
        final String c2Id = border.substring(index + 1);
        int annexId = Integer.valueOf(playerAnnexCountry.substring(1));
        CountryOnGdx countryOnGdx1 = countryOnGdxHashMap.get(c1Id);
        CountryOnGdx countryOnGdx2 = countryOnGdxHashMap.get(c2Id);
        if (countryOnGdx1 != null && countryOnGdx2 != null) {
            boolean isAnnexed1 = countryOnGdx1.isAnnexed() && countryOnGdx1.getAnnexedById() == annexId;
            boolean isAnnexed2 = countryOnGdx2.isAnnexed() && countryOnGdx2.getAnnexedById() == annexId;
            return isAnnexed2 && countryOnGdx1.getMapId().equals(playerAnnexCountry) ||
                    isAnnexed1 && countryOnGdx2.getMapId().equals(playerAnnexCountry) ||
                    isAnnexed1 && isAnnexed2;
        } else {
            return false;
        }
    }

    /**
     * Takes the owner from the part of each group name before the first dot, and posts the label
     * draw with the saved end points.
     */
    private void drawSavedAnnexedCountryGroups() {
        for (String newGroup : annexedCountriesIds) {
            Vector2[] values = annexedCountriesLines.get(newGroup);

            String[] newGroupIds = newGroup.split("\\.");
            CountryOnGdx country = countryOnGdxHashMap.get(newGroupIds[0]);
            Gdx.app.postRunnable(() -> drawCountryName(country, values, newGroup));
        }
    }

    /**
     * Hides the stubs of annexed colonies. It hides old labels and drops saved groups this country
     * owns or, for colonies, belongs to, until one group is removed. An owner with no groups left
     * is added to the redraw. Everything is then grouped by continent, labelled again, and every
     * flag except the player's own is redrawn.
     */
    private synchronized void drawNewAnnexedCountryName(List<CountryOnGdx> countries) {
        HashMap<String, CountryOnGdx> countriesToReDraw = new HashMap<>();
        boolean refreshCommon = true;
        for (CountryOnGdx country : countries) {
            if (country.isThisColony()) {
                SpriteIsRender colony = mapRenderer.colonyS.get(country.getMapId());
                if (colony != null) {
                    colony.setNoRender(true);
                    country.setStubUpdated(true);
                }
            }
            // Once any old group has been removed, refreshCommon stays false. Later countries in
            // the same call then skip both the cache clearing and the group search.
            if (refreshCommon) {
                pixmapCountryList.remove(country.getMapId());
                if (countryNameSprites.containsKey(country.getMapId())) {
                    countryNameSprites.get(country.getMapId()).setAlpha(0f);
                }
                if (countryNameSprites.containsKey("0" + country.getAnnexedById())) {
                    countryNameSprites.get("0" + country.getAnnexedById()).setAlpha(0f);
                }

            }
            if (refreshCommon) {
                Iterator<String> iterator = annexedCountriesIds.iterator();
                while (iterator.hasNext()) {
                    String groupStringName = iterator.next();
                    if (groupStringName.contains(country.getMapId() + ".") ||
                            (country.isThisColony() && groupStringName.contains(country.getMapId() + "-"))) {
                        if (countryNameSprites.containsKey(groupStringName)) {
                            countryNameSprites.get(groupStringName).setAlpha(0f);
                        }
                        iterator.remove();
                        annexedCountriesLines.remove(groupStringName);
                        refreshCommon = false;
                    }
                }
            }
            boolean isContain = true;
            for (String possibleAnnexed : annexedCountriesIds) {
                String countryAnnexedId = possibleAnnexed.substring(0, possibleAnnexed.lastIndexOf("."));
                if (countryAnnexedId.equals("0" + country.getAnnexedById())) {
                    isContain = false;
                }
            }
            // isContain stays true only when no saved group begins with this owner's map id. The
            // owner is then drawn again together with its new member.
            if (isContain) {
                CountryOnGdx parentCountry = countryOnGdxHashMap.get("0" + country.getAnnexedById());
                countriesToReDraw.put(parentCountry.getMapId(), parentCountry);
            }
            countriesToReDraw.put(country.getMapId(), country);
        }
        Map<Integer, List<CountryOnGdx>> groupedCountries = separateCountriesByContinents(countriesToReDraw, "", true);
        isAnnexedCountriesUpdated = true;
        for (Map.Entry<Integer, List<CountryOnGdx>> entry : groupedCountries.entrySet()) {
            if (entry.getValue().size() > 0) {
                groupAndDrawCountriesWithCommonBorders(entry.getValue());
            }
            for (CountryOnGdx country : entry.getValue()) {
                // the player country keeps its own flag
                if (country.getCountryId() != playerCountryId || country.isThisColony()) {
                    changeFlagOfAnnexedCountry(country);
                }
            }
        }
    }

    /**
     * Finds the first saved group containing "-<mapId>-", collects its other members, and deletes
     * that group everywhere. On the render thread it then draws the country as newly annexed or by
     * itself. The rest of the group is drawn alone when one unannexed member is left, and grouped
     * again otherwise.
     */
    private void drawRestoredCountryName(final CountryOnGdx country, final boolean isComeToPlayer) {
        List<CountryOnGdx> otherCountries = new ArrayList<>();
        String groupStringName = "";
        for (String annexedId : annexedCountriesIds) {
            if (annexedId.contains("-" + country.getMapId() + "-")) {
                groupStringName = annexedId;
                String[] otherCountriesIds = annexedId.substring(annexedId.lastIndexOf(".") + 2).split("-");
                for (String id : otherCountriesIds) {
                    if (!id.equals(country.getMapId())) {
                        otherCountries.add(countryOnGdxHashMap.get(id));
                    }
                }
                break;
            }
        }
        if (!groupStringName.equals("")) {
            annexedCountriesIds.remove(groupStringName);
            annexedCountriesLines.remove(groupStringName);
            MapController.getInstance().deleteMapNameGroup(groupStringName);
            if (countryNameSprites.containsKey(groupStringName)) {
                countryNameSprites.get(groupStringName).setAlpha(0f);
            }
            pixmapCountryList.remove(groupStringName);
        }
        Gdx.app.postRunnable(() -> {
            if (isComeToPlayer) {
                List<CountryOnGdx> countries = new ArrayList<>();
                countries.add(country);
                drawNewAnnexedCountryName(countries);
            } else {
                changeFlagOfAnnexedCountry(country);
                drawCountryName(country, null, null);
            }
            // A single leftover member that is not annexed is the former owner. Its own plain
            // label is drawn, and the "updated" flag is reset so later labels reuse their cached
            // images.
            if (otherCountries.size() == 1 && !otherCountries.get(0).isAnnexed()) {
                drawCountryName(otherCountries.get(0), null, null);
                isAnnexedCountriesUpdated = false;
            } else if (otherCountries.size() > 0) {
                groupAndDrawCountriesWithCommonBorders(otherCountries);
            }
        });
    }

    /**
     * Clears the language and name-change flags so the next instance reuses the cached label
     * images. The renderer and font are disposed as well.
     */
    @Override
    public void dispose() {
        super.dispose();
        isLanguageChanged = false;
        isPlayerCountryNameChanged = false;
        mapRenderer.dispose();
        font.dispose();
    }

    /**
     * Picks the camera target for that bandit type, then moves the camera there.
     */
    public void updateCamera(BanditType type) {
        getCenterByBanditsType(type.toString());
        setUpCamera();
    }

    /**
     * Moves the camera to the next pirate point from BanditsController.
     */
    public void findPirates() {
        mapTargetCenter = BanditsController.getInstance().getNextPiratesPoint();
        setUpCamera();
    }

    /**
     * Callbacks from the map to the hosting screen. Taps are sent through the click methods.
     * Border and stub state is sent per item after setup and in one batch during setup, so the
     * host can save it and pass it back to the constructor.
     */
    public interface OnMapActionListener {

        void onCountryClicked(int id);

        void onColonyClicked(int countryId);

        void onBanditsClicked(int id, BanditType type);

        /**
         * Called from worker threads and from the render thread, once for each border whose type
         * or visibility was just worked out.
         */
        void borderOnMapUpdated(BorderOnMap borderOnMap);

        void countryOnMapUpdated(CountryOnGdx countryOnMap);

        /**
         * Sent once per setup, with every border handled in loadTask3.
         */
        void bordersOnMapInitialized(List<BorderOnMap> borders);

        void coloniesOnMapInitialized(List<CountryOnGdx> colonies);

        /**
         * Gets the loading stages and timings. Only the type values 0 and 2 are used in this
         * class.
         */
        void onLog(int type, String text);
    }
}
