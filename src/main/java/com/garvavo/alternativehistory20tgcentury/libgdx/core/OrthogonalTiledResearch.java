/*
 * Renders the research tree: tile sprites, nine-patch backgrounds and title text first, then each
 * research entry's layered sprites, and finally the nine-patch connecting lines on top. Callers
 * register items through the add methods and must supply blueTexture before any entry with days
 * above zero is drawn. Entries with days of zero or more draw their icon through the blackWhite
 * shader, and entries with days above zero also get a fill over the icon through the blackBlue
 * shader, sized by days over maxDays.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.LineResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.ResearchOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpriteIsRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrthogonalTiledResearch extends OrthogonalTiledMapRenderer {

    private List<ResearchOnMap> researchSprites;
    private List<LineResearchOnMap> lineSprites;
    private List<LineResearchOnMap> backgroundSprites;
    private List<SpriteIsRender> tileSprites;
    private List<SpriteIsRender> titleTextSprites;

    private TextureRegion blueTexture;
    /**
     * Static map, created on the first construction and shared by all instances.
     */
    private static HashMap<String, Pixmap> pixmapList;
    /**
     * Both shaders use the same vertex file and differ only in their fragment file.
     */
    private ShaderProgram blackWhite, blackBlue;

    public OrthogonalTiledResearch(TiledMap map) {
        super(map);
        researchSprites = new ArrayList<>();
        lineSprites = new ArrayList<>();
        backgroundSprites = new ArrayList<>();
        tileSprites = new ArrayList<>();
        titleTextSprites = new ArrayList<>();

        if (pixmapList == null){
            pixmapList = new HashMap<>();
        }

        blackWhite = new ShaderProgram(Gdx.files.internal("research/line_background/black_white.vert"),
                Gdx.files.internal("research/line_background/black_white.frag"));

        blackBlue = new ShaderProgram(Gdx.files.internal("research/line_background/black_white.vert"),
                Gdx.files.internal("research/line_background/black_blue.frag"));
    }

    public void addResearchSprites(ResearchOnMap newTextSprite) {
        researchSprites.add(newTextSprite);
    }

    public void addTileSprites(SpriteIsRender newTextSprite) {
        tileSprites.add(newTextSprite);
    }

    public void addBackgroundSprites(LineResearchOnMap newTextSprite) {
        backgroundSprites.add(newTextSprite);
    }

    public void addLineSprites(LineResearchOnMap newTextSprite) {
        lineSprites.add(newTextSprite);
    }

    public void addTitleTextSpritesSprites(SpriteIsRender newTextSprite) {
        titleTextSprites.add(newTextSprite);
    }

    @Override
    public void render() {
        beginRender();

        renderSprites(tileSprites);

        // Backgrounds are unrotated nine-patches stretched to width by heigth from their
        // lower-left corner.
        for (LineResearchOnMap back : backgroundSprites) {
            back.patchDrawable.draw(getBatch(),
                    back.x, back.y,
                    0, 0,
                    back.width,
                    back.heigth,
                    1, 1, 0);
        }

        renderSprites(titleTextSprites);

        if (researchSprites.size() > 0) {
            // Each entry is drawn in layers: background, icon, optional fill, status icon, ring,
            // title, and optional time text.
            for (int i = 0; i < researchSprites.size(); i++) {
                ResearchOnMap res = researchSprites.get(i);
                renderSprites(res.background);
                // The blackWhite shader is set for the icon only when days >= 0; with negative
                // days the icon is drawn with whatever shader the batch already has.
                if (res.days >= 0) {
                    getBatch().setShader(blackWhite);
                }
                renderSprites(res.icon);
                if (res.days > 0) {
                    getBatch().setShader(blackBlue);
                    // Scales days into 0..285: days 3 of maxDays 10 gives (int) 85.5 = 85, so the
                    // region starts at y 200, is 85 high, and is drawn at the icon's corner.
                    int value = (int) (res.days * 285.0 / res.maxDays);
                    blueTexture.setRegion(0, 285 - value, 285, value);
                    getBatch().draw(blueTexture, res.icon.getX(), res.icon.getY());
                }
                // Reset to the default shader so the status, ring and text are drawn without
                // either custom shader.
                getBatch().setShader(null);
                renderSprites(res.iconStatus);
                renderSprites(res.ring);
                renderSprites(res.titleText);
                // Only timeText is checked for null; every other part is rendered unconditionally.
                if (res.timeText != null) {
                    renderSprites(res.timeText);
                }
            }
        }

        // Lines are drawn last, so they appear over every research entry.
        for (LineResearchOnMap line : lineSprites) {
            line.patchDrawable.draw(getBatch(),
                    line.x, line.y,
                    0, 0,
                    line.width,
                    line.heigth,
                    1, 1, 0);
        }

        endRender();

    }

    public TextureRegion getBlueTexture() {
        return blueTexture;
    }

    public void setBlueTexture(TextureRegion blueTexture) {
        this.blueTexture = blueTexture;
    }

    public List<ResearchOnMap> getResearchSprites() {
        return researchSprites;
    }

    /**
     * Draws one sprite unless it is flagged as hidden or lies outside the camera's view rectangle.
     */
    private void renderSprites(SpriteIsRender sprite) {
        if (sprite.isNoRender() || !viewBounds.overlaps(sprite.getBoundingRectangle())) {
            return;
        }
        sprite.draw(getBatch());
    }

    private void renderSprites(List<SpriteIsRender> sprites) {
        if (sprites.size() <= 0) {
            return;
        }

        // Forward order, so later-added sprites are drawn over earlier ones.
        for (int i = 0; i < sprites.size(); i++) {
            renderSprites(sprites.get(i));
        }
    }
}
