/*
 * Loads and holds the single 3D plateau model of the battle, scaled by 4, and derives from its
 * bounds the width, height, depth and center that other code reads through the getters.
 * createPlato must run before the getters or setTexture, which otherwise meet null or zero fields.
 * Each call to it disposes the previous AssetManager and loads the model again synchronously.
 * dispose releases the assets and clears the shared instance.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

public class PlatoController implements Disposable {

    private static PlatoController platoController;

    private Objects modelInstance;
    private Vector3 center;

    private float width, height, z;

    private AssetManager assetManager;

    public static PlatoController ourInstance() {
        if (platoController == null) {
            platoController = new PlatoController();
        }
        return platoController;
    }

    public void createPlato() {

        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }

        assetManager = new AssetManager();
        assetManager.load("3dMap/PLATO.g3dj", Model.class);
        // finishLoading blocks until the model is loaded, so get can follow directly.
        assetManager.finishLoading();
        modelInstance = new Objects(assetManager.get("3dMap/PLATO.g3dj", Model.class));

        float scale = 4.0f;
        modelInstance.transform.setToScaling(scale, scale, scale);

        Vector3 dim = new Vector3();

        center = new Vector3();

        modelInstance.bounds.getCorner000(dim);
        modelInstance.bounds.getCenter(center);

        // Width and depth are twice the model's dimensions, while height is four times the z of
        // the bounds' minimum corner.
        width = modelInstance.dimensions.x * 2.0f;
        height = dim.z * 4.0f;
        z = modelInstance.dimensions.z * 2.0f;
    }

    @Override
    public void dispose() {
        platoController = null;

        assetManager.dispose();
        modelInstance = null;
    }

    public Vector3 getCenter() {
        return center;
    }

    public float getHeight() {
        return height;
    }

    public Objects getModelInstance() {
        return modelInstance;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Left edge is minus half the width, so the plateau is centered on 0; a width of 40 gives -20.
     */
    public float getX() {
        return ((getWidth() / 2.0f) * -1);
    }

    public float getZ() {
        return z;
    }

    public void setTexture() {
        modelInstance.setTexture(TextureFactory.ourInstance().getPlato());
        // Turns on depth testing for the first material after the texture is applied.
        modelInstance.materials.first().set(new DepthTestAttribute(true));
    }
}
