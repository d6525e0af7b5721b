/*
 * Draws the strategy map: the tile layer first, then sea names, colonies, borders, defeated
 * bandits, movement arrows, spears, animated bandits, flags, text and pole sprites, then resource
 * icons or relation shields and labels depending on currentFilter. Callers fill the sprite lists
 * and maps through the add methods and public fields. reloadTexture and initMapRender must run
 * before bandits and arrows appear, because loadInit gates them and the arrows and animations are
 * created in initMapRender. Textures built from the static pixmapMapList are cached by name in
 * textureList and released in dispose, together with the font and the tile textures.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BanditsOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.RelationOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpriteIsRender;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrthogonalTiledMapRendererWithSprites extends OrthogonalTiledMapRenderer {
    /**
     * Shared static layer whose 9 by 6 cells receive the map tile images; it must be assigned
     * before render or dispose use it, and reloadTexture returns early while it is null.
     */
    public static TiledMapTileLayer tiledMapTileLayer;

    /**
     * Half the gray arrow texture height, passed as the origin's y so each arrow rotates around
     * the middle of its start edge.
     */
    private float originY;
    /**
     * Full gray arrow height, used as the drawn height of every arrow part.
     */
    private float segmentHeight;
    private NinePatchDrawable arrowGray;
    private NinePatchDrawable arrowBlue;
    private NinePatchDrawable arrowRed;

    /**
     * Static animations built in initMapRender and read by drawBandits, which is one reason bandit
     * drawing waits for loadInit.
     */
    private static Animation<TextureRegion> piratesAnimation;
    private static Animation<TextureRegion> piratesFraternityAnimation;
    private static Animation<TextureRegion> robbersAnimation;
    /**
     * Pirate sheets are cut into 10 columns by 5 rows (50 frames), the robbers sheet into 10 by 8
     * (80 frames).
     */
    private static final int FRAME_COLS = 10;
    private static final int FRAME_ROWS = 5;
    private static final int FRAME_COLS_2 = 10;
    private static final int FRAME_ROWS_2 = 8;
    private TextureRegion currentFrame;
    /**
     * Seconds accumulated across frames in render; all three animations read it, so they advance
     * in step and loop together.
     */
    private float stateTime;
    private float frameDuration = 0.075f;
    private float frameDuration_2 = 0.055f;

    private List<SpriteIsRender> spearSprites;
    private List<SpriteIsRender> countryFlagSprites;
    private List<SpriteIsRender> flagPoleSprites;
    private List<SpriteIsRender> textSprites;

    public BitmapFont font;
    protected ShaderProgram fontShaderNoOutline;

    private Sprite destroyedPiratesSprite;

    /**
     * Filled directly by callers; because these are HashMaps, draw order within one map follows
     * hash iteration, not insertion order.
     */
    public HashMap<String, SpriteIsRender> colonyS = new HashMap<>();
    public HashMap<String, SpriteIsRender> borderS = new HashMap<>();
    public HashMap<String, SpriteIsRender> shieldsS = new HashMap<>();
    public HashMap<String, SpriteIsRender> resource = new HashMap<>();
    public ArrayList<SpriteIsRender> seaNameS = new ArrayList<>();
    public HashMap<String, RelationOnMap> relations = new HashMap<>();

    private List<MovementLineOnMap> movementLinesOnMap;
    private List<BanditsOnMap> banditsOnMapList;

    /**
     * Set only by initMapRender; until then render skips bandits and movement lines.
     */
    private boolean loadInit;
    private HashMap<String, Texture> textureList = new HashMap<>();
    /**
     * Static source images that getTexturePix looks up by name, so they must be loaded before
     * initMapRender runs.
     */
    public static HashMap<String, Pixmap> pixmapMapList;

    /**
     * Selects the optional overlay in render: resource icons for RESOURCES, shields and relation
     * labels for RELATIONS, and neither for any other value.
     */
    public MapFilterType currentFilter = MapFilterType.LANDSCAPE;

    public OrthogonalTiledMapRendererWithSprites(TiledMap map) {
        super(map);

        movementLinesOnMap = new ArrayList<>();
        banditsOnMapList = new ArrayList<>();
        spearSprites = new ArrayList<>();
        countryFlagSprites = new ArrayList<>();
        flagPoleSprites = new ArrayList<>();
        textSprites = new ArrayList<>();
        fontShaderNoOutline = GdxBase.getShader("font-no-outline.frag");


    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees every cached texture from getTexturePix, then the font, then the 54 tile textures,
        // walking the cells with the same indices reloadTexture uses.
        for (Map.Entry<String, Texture> map : textureList.entrySet()) {
            map.getValue().dispose();
        }
        font.dispose();
        for (int i = 1; i < 7; i++) {
            for (int j = 1; j < 10; j++) {
                tiledMapTileLayer.getCell(j - 1, 6-i)
                        .getTile().getTextureRegion().getTexture().dispose();
            }
        }
    }

    public void addAllBanditsOnMap(List<BanditsOnMap> newBanditsOnMapList) {
        banditsOnMapList.addAll(newBanditsOnMapList);
    }

    public void addBanditsOnMap(BanditsOnMap bandit) {
        banditsOnMapList.add(bandit);
    }

    public void deleteBanditsOnMap(BanditsOnMap bandit) {
        banditsOnMapList.remove(bandit);
    }

    /**
     * Updates every bandit with a matching id, not just the first; drawBandits draws status 1
     * animated, status 2 as a defeated icon, and nothing for other values.
     */
    public void changeBanditsStatus(int id, int newStatus) {
        for (BanditsOnMap bandit : banditsOnMapList) {
            if (bandit.getBanditsId() == id) {
                bandit.setStatus(newStatus);
            }
        }
    }

    public void addMovementLine(MovementLineOnMap newMovementLine) {
        movementLinesOnMap.add(newMovementLine);
    }

    public void addSpearSprite(SpriteIsRender newSpear) {
        spearSprites.add(newSpear);
    }

    public void addCountryFlagSprites(SpriteIsRender newFlag) {
        countryFlagSprites.add(newFlag);
    }

    public void addFlagPoleSprites(SpriteIsRender newFlagPole) {
        flagPoleSprites.add(newFlagPole);
    }

    public void addTextSprites(SpriteIsRender newTextSprite) {
        textSprites.add(newTextSprite);
    }

    /**
     * Needs pixmapMapList filled beforehand; it loads the tiles, font, arrows and animations and
     * sets loadInit last, so render only starts drawing bandits and lines once all of these exist.
     */
    public void initMapRender() {
        reloadTexture();

        Texture texture = new Texture(Gdx.files.internal("map/fonts/roboto_32.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font = new BitmapFont(Gdx.files.internal("map/fonts/roboto_32.fnt"), new TextureRegion(texture), false);
        font.setColor(Color.WHITE);

        // Shrinks each glyph's advance by 10 percent so text sits tighter; xadvance is an int, so
        // the compound assignment truncates, for example 21 becomes 18.
        for (BitmapFont.Glyph[] glyphs : font.getData().glyphs) {
            if (glyphs != null) {
                for (BitmapFont.Glyph glyph : glyphs) {
                    if (glyph != null) {
                        glyph.xadvance *= 0.9f;
                    }
                }
            }
        }

        // 5 pixels stay fixed on the left and right with no top or bottom border, so the arrows
        // stretch only horizontally through their middle.
        arrowGray = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_gray"), 5, 5, 0, 0));
        arrowBlue = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_blue"), 5, 5, 0, 0));
        arrowRed = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_red"), 5, 5, 0, 0));
        originY = getTexturePix("arrow_gray").getHeight() / 2.0f;
        segmentHeight = getTexturePix("arrow_gray").getHeight();

        // true selects the 10 by 5 pirate layout, false the 10 by 8 robbers layout.
        piratesAnimation = getWalkFrames(getTexturePix("pirates-animation"), true);
        piratesFraternityAnimation = getWalkFrames(getTexturePix("pirates-fraternity-animation"), true);
        robbersAnimation = getWalkFrames(getTexturePix("robbers-animation"), false);

        stateTime = 0f;

        loadInit = true;

    }

    /**
     * Loads map-1.jpg to map-54.jpg into a 9 by 6 grid: i walks 6 rows and j 9 columns, and y = 6
     * - i fills rows 5 down to 0. map-1 lands in column 0, row 5 and map-54 in column 8, row 0.
     * Each call creates new textures and replaces the cells' tiles.
     */
    public void reloadTexture() {
        if (tiledMapTileLayer == null) {
            return;
        }
        int allTile = 1;
        for (int i = 1; i < 7; i++) {
            for (int j = 1; j < 10; j++) {
                TextureRegion textureRegion = new TextureRegion(new Texture(Gdx.files.internal("map/tiles/map-" + allTile + ".jpg")));
                tiledMapTileLayer.getCell(j - 1, 6-i).setTile(new StaticTiledMapTile(textureRegion));
                allTile++;
            }
        }
    }

    /**
     * Returns the cached texture for name, creating it from pixmapMapList on first use; the linear
     * filter is reapplied on every call.
     */
    public Texture getTexturePix(String name) {
        Texture texture = textureList.get(name);

        if (texture == null) {
            texture = new Texture(pixmapMapList.get(name));
            textureList.put(name, texture);
        }

        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        return texture;
    }

    /**
     * Splits the sheet into equal cells and copies them row by row into a flat array, so frame
     * index = row * 10 + column. Pirate frames last 0.075 s, so 50 frames loop every 3.75 s;
     * robbers frames last 0.055 s, so 80 frames loop every 4.4 s.
     */
    public Animation<TextureRegion> getWalkFrames(Texture texture, boolean isPirates) {
        TextureRegion[][] tmp = TextureRegion.split(texture, texture.getWidth() / FRAME_COLS, texture.getHeight() / (isPirates ? FRAME_ROWS : FRAME_ROWS_2));
        TextureRegion[] walkFrames = new TextureRegion[(isPirates ? FRAME_COLS * FRAME_ROWS : FRAME_COLS_2 * FRAME_ROWS_2)];
        int index = 0;
        for (int i = 0; i < (isPirates ? FRAME_ROWS : FRAME_ROWS_2); i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                try {
                    walkFrames[index++] = tmp[i][j];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new Animation<>(isPirates ? frameDuration : frameDuration_2, walkFrames);
    }

    @Override
    public void render() {

        // Later draws cover earlier ones, so the order of the calls below sets the layering.
        beginRender();
        renderTileLayer(tiledMapTileLayer);
        renderSprites(seaNameS);
        renderSprites(colonyS);
        renderSprites(borderS);
        // status 2: defeated bandits are drawn below movement lines
        for (int i = banditsOnMapList.size() - 1; i >= 0; i--) {
            if (!loadInit) {
                break;
            }
            if (banditsOnMapList.get(i).getStatus() == 2) {
                drawBandits(banditsOnMapList.get(i));
            }
        }

        // Reverse order again puts earlier-added lines on top; the loadInit check matters here
        // because the arrow drawables only exist after initMapRender.
        for (int i = movementLinesOnMap.size() - 1; i >= 0; i--) {
            if (!loadInit) {
                break;
            }
            drawMovementLine(movementLinesOnMap.get(i));
        }
        renderSprites(spearSprites);

        // Advanced once per frame, before active bandits are drawn, so they use this frame's time.
        stateTime += Gdx.graphics.getDeltaTime();

        // status 1: active bandits are animated on top
        for (int i = banditsOnMapList.size() - 1; i >= 0; i--) {
            if (!loadInit) {
                break;
            }
            if (banditsOnMapList.get(i).getStatus() == 1) {
                drawBandits(banditsOnMapList.get(i));
            }
        }

        renderSprites(countryFlagSprites);
        renderSprites(textSprites);
        renderSprites(flagPoleSprites);

        if (currentFilter == MapFilterType.RESOURCES) {
            renderSprites(resource);
        }

        if (currentFilter == MapFilterType.RELATIONS) {
            renderSprites(shieldsS);

            // Labels are scaled by text length: 3 characters at 0.48, 2 at 0.65, and any other
            // length at 0.65 with x moved right by a fixed offset.
            if (relations.size() > 0) {
                // The no-outline font shader applies only to these labels; setting null afterwards
                // returns the batch to its default shader.
                getBatch().setShader(fontShaderNoOutline);
                for (Map.Entry<String, RelationOnMap> flag : relations.entrySet()) {
                    RelationOnMap flagOnMap = flag.getValue();
                    if (!flagOnMap.isNoRender) {
                        if (flagOnMap.relationLevel.length() == 3) {
                            font.getData().setScale(0.48f);
                            font.draw(getBatch(), flagOnMap.relationLevel, flagOnMap.x, flagOnMap.y);
                        } else if (flagOnMap.relationLevel.length() == 2) {
                            font.getData().setScale(0.65f);
                            font.draw(getBatch(), flagOnMap.relationLevel, flagOnMap.x, flagOnMap.y);
                        } else {
                            font.getData().setScale(0.65f);
                            font.draw(getBatch(), flagOnMap.relationLevel, flagOnMap.x + 1.9499999f, flagOnMap.y);

                        }
                    }
                }
                getBatch().setShader(null);
            }
        }
        endRender();

    }

    /**
     * Skips sprites flagged as hidden and those whose bounds miss the camera's visible rectangle.
     */
    private void renderSprites(HashMap<String, SpriteIsRender> sprites) {
        for (Map.Entry<String, SpriteIsRender> sprite : sprites.entrySet()) {
            if (sprite.getValue().isNoRender() || !viewBounds.overlaps(sprite.getValue().getBoundingRectangle())) {
                continue;
            }
            sprite.getValue().draw(getBatch());
        }
    }

    private void renderSprites(List<SpriteIsRender> sprites) {
        if (sprites.size() <= 0) {
            return;
        }
        // Iterates from the end, so the first-added sprite is drawn last and ends up on top.
        for (int i = sprites.size()-1; i >= 0; i--) {
            if (sprites.get(i).isNoRender() || !viewBounds.overlaps(sprites.get(i).getBoundingRectangle())) {
                continue;
            }
            sprites.get(i).draw(getBatch());
        }
    }

    /**
     * Culls by the bandit's own viewBounds. PIRATES_NEAR and PIRATES_FAR share the pirate art,
     * PIRATE_FRATERNITY has its own, and every other type uses the robbers art, both for the
     * status 1 animation frame and for the status 2 defeated icon.
     */
    private void drawBandits(BanditsOnMap banditsOnMap) {
        if (!viewBounds.overlaps(banditsOnMap.viewBounds)) {
            return;
        }
        if (banditsOnMap.getStatus() == 1) {
            if (banditsOnMap.getType().equals(BanditType.PIRATES_NEAR) || banditsOnMap.getType().equals(BanditType.PIRATES_FAR)) {
                currentFrame = piratesAnimation.getKeyFrame(stateTime, true);
                getBatch().draw(currentFrame, banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
            } else if (banditsOnMap.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                TextureRegion fraternityFrame = piratesFraternityAnimation.getKeyFrame(stateTime, true);
                getBatch().draw(fraternityFrame, banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
            } else {
                currentFrame = robbersAnimation.getKeyFrame(stateTime, true);
                getBatch().draw(currentFrame, banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
            }
        } else if (banditsOnMap.getStatus() == 2) {
            if (banditsOnMap.getType().equals(BanditType.PIRATES_NEAR) || banditsOnMap.getType().equals(BanditType.PIRATES_FAR)) {
                // A new Sprite is built on every frame around the cached texture.
                destroyedPiratesSprite = new Sprite(getTexturePix("ic_pirates_defeated"));
            } else if (banditsOnMap.getType().equals(BanditType.PIRATE_FRATERNITY)) {
                destroyedPiratesSprite = new Sprite(getTexturePix("ic_pirates_fraternity_defeated"));
            } else {
                destroyedPiratesSprite = new Sprite(getTexturePix("ic_robbers_defeated"));
            }
            destroyedPiratesSprite.setPosition(banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
            destroyedPiratesSprite.draw(getBatch());
        }
    }

    /**
     * Draws an arrow in two parts, a colored part for elapsed days and a gray part for the
     * remaining days, both rotated by rotation around originY.
     */
    private void drawMovementLine(MovementLineOnMap movementLineOnMap) {
        if (movementLineOnMap.isNoRender) {
            return;
        }
        if (!viewBounds.overlaps(movementLineOnMap.viewBounds)) {
            return;
        }
        NinePatchDrawable movementLine;
        // The colored part appears only once at least one day has passed; INVASION_BOT and DEFENCE
        // use red, other types blue.
        if (movementLineOnMap.allDays != movementLineOnMap.daysLeft) {
            switch (movementLineOnMap.movementType) {
                case INVASION_BOT:
                case DEFENCE:
                    movementLine = arrowRed;
                    break;
                default:
                    movementLine = arrowBlue;
                    break;
            }
            // Each elapsed day adds lengthOfSegment - 5 to a base of 5: with lengthOfSegment 20,
            // allDays 4 and daysLeft 1, the width is 5 + 15 * 3 = 50.
            movementLine.draw(getBatch(),
                    movementLineOnMap.startX, movementLineOnMap.startY,
                    0, originY,
                    5 + (movementLineOnMap.lengthOfSegment - 5) * (movementLineOnMap.allDays - movementLineOnMap.daysLeft),
                    segmentHeight,
                    1, 1, movementLineOnMap.rotation);
        }
        // Shifted by xOffsetCoeff and yOffsetCoeff per elapsed day; in the same example it is
        // offset by 3 steps and is 5 + 15 * 1 = 20 wide, and with no days left it is 5 wide.
        arrowGray.draw(getBatch(),
                movementLineOnMap.startX + movementLineOnMap.xOffsetCoeff * (movementLineOnMap.allDays - movementLineOnMap.daysLeft),
                movementLineOnMap.startY + movementLineOnMap.yOffsetCoeff * (movementLineOnMap.allDays - movementLineOnMap.daysLeft),
                0, originY,
                5 + (movementLineOnMap.lengthOfSegment - 5) * movementLineOnMap.daysLeft,
                segmentHeight,
                1, 1, movementLineOnMap.rotation);
    }
}
