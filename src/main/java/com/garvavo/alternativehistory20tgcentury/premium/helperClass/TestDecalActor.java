/*
 * Builds and refreshes a billboard decal that shows a detachment's status panel above its battle
 * cell. The panel is drawn off-screen with a sprite batch into a frame buffer, and the frame
 * buffer's colour texture is wrapped in a 400 by 150 decal placed at the cell centre. The
 * constructor picks an optional effect icon, prepares the two shaders and then builds the decal.
 * Later setters change the count, step count or icon, and updateUI redraws the same frame buffer
 * so the decal shows the new state. The frame buffer and batch are created on the first render and
 * released by dispose.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.ColorStepsShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.GlassShader;

import java.math.BigInteger;

public class TestDecalActor implements Disposable {

    private Decal base;
    private Detachment detachment;
    private FrameBuffer fbo;
    private SpriteBatch batch;
    private String count;
    private boolean isRender;
    /**
     * Number of step bars to draw; it is read on every render, so a change appears after the next
     * updateUI.
     */
    private int countSteps;
    private TextureFactory textureFactory;
    private BitmapFont font;
    /**
     * Vertically flipped icon region drawn on the panel, or null when no icon is shown.
     */
    private TextureRegion effect;
    private GlassShader glassShader;
    private ColorStepsShader colorStepsShader;

    public TestDecalActor(Detachment detachment, String count, int countSteps) {
        this.countSteps = countSteps;
        isRender = true;
        textureFactory = TextureFactory.ourInstance();
        font = FontFactory.ourInstance().getFont();
        // Draws the count text at one and a half times its normal size in both directions.
        font.getData().setScale(1.5f, 1.5f);
        // An icon is chosen only when the effect is not NONE and the first info entry matches the
        // ground: infantry on a hill, a panzer on open ground (Nothing), or infantry, panzer or
        // siege weapon in trees.
        if (detachment.getEffect() != Effect.NONE && detachment.getInfo().size() > 0) {
            if ((detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman 
                    && detachment.getCellDetachment().getGround() == TypeObjects.Hill)
                    || (detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Panzer
                    && detachment.getCellDetachment().getGround() == TypeObjects.Nothing)
                    || ((detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman
                    || detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Panzer
                    || detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon)
                    && detachment.getCellDetachment().getGround() == TypeObjects.Tree)) {
                // SPY, POWER and ATTACK map to health textures 3, 5 and 6.
                if (detachment.getEffect() == Effect.SPY) {
                    effect = new TextureRegion(textureFactory.getHealths()[3]);
                } else if (detachment.getEffect() == Effect.POWER) {
                    effect = new TextureRegion(textureFactory.getHealths()[5]);
                } else if (detachment.getEffect() == Effect.ATTACK) {
                    effect = new TextureRegion(textureFactory.getHealths()[6]);
                }
                // Flipped vertically before drawing into the frame buffer, as is done with the
                // country icon.
                effect.flip(false, true);
            } else {
                effect = null;
            }
        } else {
            effect = null;
        }
        // Both shaders must be initialised before createBaseTexture, because rendering uses
        // colorStepsShader for bot bars and glassShader for some effects.
        glassShader = new GlassShader();
        glassShader.init();
        colorStepsShader = new ColorStepsShader();
        colorStepsShader.init();
        createBaseTexture(detachment, count);
    }

    public void createBaseTexture(Detachment detachment, String count) {
        // Stored first because createTexture reads this.detachment and draws this.count.
        this.count = count;
        this.detachment = detachment;
        if (textureFactory != null && textureFactory.getHealths() != null) {
            Texture texture = createTexture(textureFactory.getHealths(), detachment.getSide());
            // Linear minification is used unless the game runs in low-FPS mode; magnification is
            // always nearest.
            if (!Map3DConstants.isLowFPS) {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
            } else {
                texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            }
            // The last argument makes the decal use alpha blending, so the cleared transparent
            // parts of the frame buffer show the scene behind.
            base = Decal.newDecal(400f, 150f, new TextureRegion(texture), true);
            base.setRotation(0, Map3DConstants.CAMERA_ANGLE, 0);
            // Each axis uses the cell midpoint: for x = 0 and x2 = 200, 200 - (200 - 0) / 2 = 100.
            // Boats sit higher, at 500 instead of 400.
            base.setPosition((detachment.getCellDetachment().getX2() - (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2f),
                    detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat ? 500f : 400f,
                    (detachment.getCellDetachment().getZ2() - (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2f));
        }
    }

    public Texture createTexture(Texture[] textures, Side side) {
        try {
            // The non-short-circuit "|" tests both fields, and if either is null both are created
            // again.
            if (fbo == null | batch == null) {
                batch = new SpriteBatch();
                fbo = new FrameBuffer(Pixmap.Format.RGBA4444, 1120, 450, false, false);
            }
            // An orthographic projection the size of the frame buffer makes every draw coordinate
            // below a pixel of the 1120 by 450 image.
            Matrix4 screenProjection = new Matrix4();
            screenProjection.setToOrtho2D(0, 0, fbo.getWidth(), fbo.getHeight());
            batch.setProjectionMatrix(screenProjection);

            fbo.begin();
            batch.begin();
            // Clears to fully transparent black so only the drawn parts of the panel are visible
            // on the decal.
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
            Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);

            // The background frame is stretched 50 pixels wider and taller than its texture.
            batch.draw(textures[1], 225, 160, textures[1].getWidth() + 50, textures[1].getHeight() + 50);
            batch.draw(side == Side.PLAYER ? textures[0] : textures[4], 0, 160);

            // Bot detachments draw their step bars through the colour-steps shader; player bars
            // use the default shader.
            if (detachment.getSide() == Side.BOT) {
                batch.setShader(colorStepsShader.getProgram());
            } else {
                batch.setShader(null);
            }
            // Boats and submarines get one bar, 150 pixels narrower than the background texture,
            // whenever any steps remain; other units get one segment per step.
            if (detachment.getTypeObjects() == TypeObjects.Boat || detachment.getTypeObjects() == TypeObjects.Submarine) {
                if (countSteps > 0) {
                    batch.draw(textures[2], 300, 350, (textures[1].getWidth() - 150), textures[2].getHeight());
                }
            } else {
                // With background width W and S steps per type, each segment is (W - 180) / S wide
                // and the next starts (W - 100) / S + 7 further on. For W = 700 and S = 6,
                // segments are 86.7 wide and start at 300, 407, 514 and so on. The compound += on
                // an int drops any fraction of the advance.
                int width = 300;
                for (int b = 0; b < countSteps; b++) {
                    batch.draw(textures[2], width, 350,
                            (textures[1].getWidth() - 180f) / Map3DConstants.getStepsByType(detachment.getInfo().get(0).getTypeObjects()),
                            textures[2].getHeight());
                    width += (textures[1].getWidth() - 100f) / Map3DConstants.getStepsByType(detachment.getInfo().get(0).getTypeObjects()) + 7;
                }
            }
            // Resets the shader so the count text is drawn with the default shader.
            batch.setShader(null);
            font.draw(batch, count, 370, 220);

            // SPY and infantry ATTACK icons go through the glass shader with radii 0.3 and 0.5.
            // Otherwise only the POWER texture is drawn, and only off tree cells. Each icon is
            // centred with x = 560 - regionWidth / 2, using the region width rather than the drawn
            // width.
            if (effect != null) {
                if (detachment.getEffect() == Effect.SPY) {
                    batch.setShader(glassShader.getProgram());
                    // This blend function stays set on the batch for all later draws, including
                    // those in later renders.
                    batch.setBlendFunction(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
                    glassShader.getProgram().setUniformf("radius", 0.3f);

                    batch.draw(effect, (fbo.getWidth() / 2f - effect.getRegionWidth() / 2f), -60, 300, 220);
                } else if (detachment.getEffect() == Effect.ATTACK
                        && detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman) {
                    batch.setShader(glassShader.getProgram());
                    batch.setBlendFunction(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
                    glassShader.getProgram().setUniformf("radius", 0.5f);
                    batch.draw(effect, (fbo.getWidth() / 2f - effect.getRegionWidth() / 2f), -20, 140, 150);
                } else if ((detachment.getCellDetachment().getGround() != TypeObjects.Tree)
                        && (effect.getTexture().equals(textureFactory.getHealths()[5]))) {
                    batch.draw(effect, (fbo.getWidth() / 2f - effect.getRegionWidth() / 2f), 0, 150, 150);
                }
            }
            batch.setShader(null);

            // Country texture 0 is used for the player and texture 1 for any other side.
            TextureRegion countryIcon = new TextureRegion(side == Side.PLAYER ? textureFactory.getCountries()[0] : textureFactory.getCountries()[1]);
            countryIcon.flip(false, true);
            batch.draw(countryIcon, 63, 220, 190, 190);
            // The batch must end before the frame buffer so the queued sprites are flushed into
            // it.
            batch.end();
            fbo.end();
            // Returns the frame buffer's own colour texture, the same object on each call while
            // the frame buffer lives, so redrawing updates a decal that already shows it.
            return fbo.getColorBufferTexture();
        } catch (Exception e) {
            // Recovery closes the batch: it ends the batch if it is drawing, otherwise runs an
            // empty begin/end pair. It then ends the frame buffer and returns whatever it holds.
            // If that fails too, it falls back to the decal's current texture.
            try {
                if (batch != null) {
                    if (batch.isDrawing()) {
                        batch.end();
                    } else {
                        batch.begin();
                        batch.end();
                    }
                }
                fbo.end();
                return fbo.getColorBufferTexture();
            } catch (Exception exception) {
                return base.getTextureRegion().getTexture();
            }
        }
    }

    @Override
    public void dispose() {
        // After dispose, textureFactory is null, so createBaseTexture, setIconEffect and updateUI
        // all do nothing.
        if (fbo != null) {
            fbo.dispose();
        }
        fbo = null;
        if (batch != null) {
            batch.dispose();
        }
        batch = null;
        textureFactory = null;
        base = null;
    }

    public Decal getBase() {
        return base;
    }

    public Cell getCell() {
        return detachment.getCellDetachment();
    }

    public String getCount() {
        return count;
    }

    public Detachment getDetachment() {
        return detachment;
    }

    public Vector3 getPositionBase() {
        if (base != null) {
            // Rebuilds the centre position if the decal has none, here with boats at 650 rather
            // than the 500 used when the decal was created.
            if (base.getPosition() == null) {
                base.setPosition(new Vector3((detachment.getCellDetachment().getX2() - (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2f),
                        detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat ? 400f : 650f,
                        (detachment.getCellDetachment().getZ2() - (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2f)));
            }
            return base.getPosition();
        }
        // Vector3.Zero is the library's shared static vector, so writing into the returned value
        // would change it for every user.
        return Vector3.Zero;
    }

    public float[] getVertices() {
        return base.getVertices();
    }

    public boolean isRender() {
        return isRender;
    }

    public boolean isSpy() {
        return detachment.getEffect() == Effect.SPY;
    }

    public boolean isTest() {
        return detachment.getAct() == Act.TEST;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCountSteps(int countSteps) {
        this.countSteps = countSteps;
    }

    /**
     * Picks the icon from the cell ground: a hill gives texture 6, trees give 3, and a panzer on
     * open ground gives 5. Any other case leaves the current icon unchanged. The detachment
     * argument is used only for the type check and does not replace the stored one.
     */
    public void setIconEffect(TypeObjects typeObjectsCell, Detachment detachment) {
        if (textureFactory != null && textureFactory.getHealths() != null) {
            TextureRegion temp = null;
            if (typeObjectsCell == TypeObjects.Hill) {
                temp = new TextureRegion(textureFactory.getHealths()[6]);
            } else if (typeObjectsCell == TypeObjects.Tree) {
                temp = new TextureRegion(textureFactory.getHealths()[3]);
            } else if (detachment.getTypeObjects() == TypeObjects.Panzer
                    && typeObjectsCell == TypeObjects.Nothing) {
                temp = new TextureRegion(textureFactory.getHealths()[5]);
            }
            if (temp != null) {
                temp.flip(false, true);
                // An existing region object is reused and only its region is replaced. The change
                // is drawn on the next updateUI.
                if (effect == null) {
                    effect = new TextureRegion();
                }
                effect.setRegion(temp);
            }
        }
    }

    /**
     * Removes the icon from the next render; the decal keeps its old image until updateUI runs.
     */
    public void setNoneEffect() {
        effect = null;
    }

    public void setRender(boolean render) {
        // Visibility is granted only when a detachment is set, true is requested, and army
        // potential is strictly above zero. For example, a potential of zero forces false even
        // when true is passed.
        if (detachment != null
                && render
                && detachment.getArmyPotential().compareTo(BigInteger.ZERO) > 0) {
            isRender = render;
        } else {
            isRender = false;
        }
    }

    public void translate(Vector3 positionToMove) {
        // Does nothing before the decal exists or after dispose.
        if (base != null) {
            base.setPosition(positionToMove);
        }
    }

    public void updateUI() {
        // Needs a batch, so it does nothing if rendering never created one or after dispose.
        if (textureFactory != null && textureFactory.getHealths() != null
                && base != null && batch != null) {
            Texture texture = createTexture(textureFactory.getHealths(), detachment.getSide());
            if (!Map3DConstants.isLowFPS) {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
            } else {
                texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            }
            // Reapplies the filter and wraps the redrawn texture in a new region for the decal.
            base.setTextureRegion(new TextureRegion(texture));
        }
    }
}
