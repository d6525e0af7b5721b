/*
 * Loads every 3D model listed by PathFactory through a libGDX AssetManager, blocking until all are
 * loaded. It groups the scenes by TypeObjects in the worlds map, each entry a list of WorldObjects
 * that pairs a scene with its first mesh. Lake, Tree and Hill keep a single entry, replaced by any
 * later path of the same type, while other types append one entry per path. After loading, it
 * adjusts materials, scale and translation of the index-1 instances of several unit types, and
 * createModelByType later hands out index 0 for Core and index 1 for other types. dispose turns
 * off instanced rendering on each mesh and releases the AssetManager that owns the models.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.WorldObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModelsCreatorByTypeController implements Disposable {

    /**
     * Instance returned by ourInstance; dispose clears it. The constructor is public, so instances
     * made directly are not the one held here.
     */
    private static ModelsCreatorByTypeController modelsCreatorByTypeController;
    /**
     * Set to true once worlds has been filled, just before the material adjustments at the end of
     * loadingModels.
     */
    public boolean isDoneLoading = false;
    private AssetManager assetManager;
    /**
     * Per type, the loaded scenes in path order; index 0 is the first path of that type, index 1
     * the second.
     */
    private HashMap<TypeObjects, ArrayList<WorldObjects>> worlds;

    public static ModelsCreatorByTypeController ourInstance() {
        if (modelsCreatorByTypeController == null) {
            modelsCreatorByTypeController = new ModelsCreatorByTypeController();
        }

        return modelsCreatorByTypeController;
    }

    public ModelsCreatorByTypeController() {
        worlds = new HashMap<>();
        assetManager = new AssetManager();
    }

    /**
     * Core reads index 0 and every other type reads index 1, so a non-Core type needs at least two
     * loaded paths; Lake, Tree and Hill hold only one entry.
     */
    public ModelInstance createModelByType(TypeObjects type) {
        ModelInstance modelInstance;
        if (type == TypeObjects.Core) {
            modelInstance = (worlds.get(type).get(0).getInstance());
        } else {
            modelInstance = (worlds.get(type).get(1).getInstance());
        }

        return modelInstance;
    }

    public void disabledInstancing() {
        // Turns off instanced rendering on the mesh of every stored world; an empty or null map is
        // skipped.
        if (worlds != null && worlds.size() > 0) {
            for (Map.Entry<TypeObjects, ArrayList<WorldObjects>> element : worlds.entrySet()) {
                for (WorldObjects world : element.getValue()) {
                    world.getMesh().disableInstancedRendering();
                }
            }
        }
    }

    @Override
    public void dispose() {
        modelsCreatorByTypeController = null;
        for (Map.Entry<TypeObjects, ArrayList<WorldObjects>> element : worlds.entrySet()) {
            for (WorldObjects world : element.getValue()) {
                world.getMesh().disableInstancedRendering();
            }
        }

        worlds.clear();
        // Disposing the asset manager disposes every model it loaded, meshes included, so the
        // meshes are not disposed here as well: a second dispose of a mesh throws.
        assetManager.dispose();
        assetManager = null;
    }

    public Mesh getMeshByType(TypeObjects type, TypeObjects element) {
        // Only type picks the result: the mesh of the first world stored for that type.
        return worlds.get(type).get(0).getMesh();
    }

    public WorldObjects getWorldByType(TypeObjects type) {
        return worlds.get(type).get(0);
    }

    public HashMap<TypeObjects, ArrayList<WorldObjects>> getWorlds() {
        return worlds;
    }

    public void loadingModels() {
        PathFactory pathFactory = PathFactory.ourInstance();
        System.nanoTime();
        for (int i = 0; i < pathFactory.getPath().size(); i++) {
            for (int j = 0; j < pathFactory.getPath().get(i).length; j++) {
                assetManager.load(pathFactory.getPath().get(i)[j], Model.class);
            }
        }

        // Each update call works for up to 500 ms and returns true once every queued model is
        // loaded, so this loop blocks the calling thread until loading ends.
        while (!assetManager.update(500)) {
        }

        Array<String> strings = new Array<>();
        Array<Model> models = new Array<>();
        strings.addAll(assetManager.getAssetNames());
        assetManager.getAll(Model.class, models);

        Objects scene;
        int index;
        for (int i = 0; i < pathFactory.getPath().size(); i++) {
            for (int j = 0; j < pathFactory.getPath().get(i).length; j++) {

                // The index into models is found by the identity of the model loaded for this path;
                // a path that was not loaded makes assetManager.get fail.
                index = models.indexOf(assetManager.get(pathFactory.getPath().get(i)[j], Model.class), true);
                // A lake becomes a single scene whose first node is moved to the origin; put
                // replaces any lake stored by an earlier path.
                if (pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]) == TypeObjects.Lake) {
                    scene = new Objects(models.get(index), 1);
                    scene.nodes.first().translation.set(Vector3.Zero);
                    scene.nodes.first().rotation.set(0, 0, 0, 0);
                    ArrayList<WorldObjects> newArray = new ArrayList<>();
                    newArray.add(new WorldObjects(scene, scene.model.meshes.first()));
                    worlds.put(TypeObjects.Lake, newArray);
                } else if (pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]) != TypeObjects.Tree
                        && pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]) != TypeObjects.Hill) {
                    // Every type other than Lake, Tree and Hill gets a scene with an identity
                    // transform, and is appended to its type's list, so repeated types build up
                    // indexes 0, 1 and so on.
                    scene = new Objects(models.get(index), new Matrix4(),
                            pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]));
                    if (!worlds.containsKey(pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]))) {
                        ArrayList<WorldObjects> newArray = new ArrayList<>();
                        newArray.add(new WorldObjects(scene, scene.model.meshes.first()));
                        worlds.put(pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]), newArray);
                    } else {
                        worlds.get(pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]))
                                .add(new WorldObjects(scene, scene.model.meshes.first()));
                    }
                } else {
                    // Tree and Hill are handled like Lake: one scene with its first node at the
                    // origin, replacing any earlier entry for the type.
                    scene = new Objects(models.get(index), 1);
                    scene.nodes.first().translation.set(Vector3.Zero);
                    scene.nodes.first().rotation.set(0, 0, 0, 0);
                    ArrayList<WorldObjects> newArray = new ArrayList<>();
                    newArray.add(new WorldObjects(scene, scene.model.meshes.first()));
                    worlds.put(pathFactory.getTypeByPath(pathFactory.getPath().get(i)[j]), newArray);
                }
            }
        }

        strings.clear();
        models.clear();
        ModelInstance wInstance;
        isDoneLoading = true;
        ModelInstance modelInstance;
        // The second panzer scene drops emissive colour, takes 0.2 grey ambient and specular and
        // 0.8 diffuse, and gets a blending attribute with opacity 1.
        modelInstance = worlds.get(TypeObjects.Panzer).get(1).getInstance();
        modelInstance.materials.first().remove(ColorAttribute.Emissive);
        modelInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        modelInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        modelInstance.materials.first().set(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1f));
        modelInstance.materials.first().set(new BlendingAttribute(1));
        wInstance = worlds.get(TypeObjects.Infantryman).get(1).getInstance();
        // Infantry and submarine instances share this uniform scale and are moved to the origin
        // before their materials are set like the panzer's, without blending.
        wInstance.nodes.first().scale.set(336.46735f, 336.46735f, 336.46735f);
        wInstance.nodes.first().translation.set(0, 0, 0);
        wInstance.materials.first().remove(ColorAttribute.Emissive);
        wInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1f));
        wInstance = worlds.get(TypeObjects.Submarine).get(1).getInstance();
        wInstance.nodes.first().scale.set(336.46735f, 336.46735f, 336.46735f);
        wInstance.nodes.first().translation.set(0, 0, 0);
        wInstance.materials.first().remove(ColorAttribute.Emissive);
        wInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1f));
        // Bomber and siege-weapon instances keep their scale and are only moved to the origin and
        // given the same material values.
        wInstance = worlds.get(TypeObjects.Bomber).get(1).getInstance();
        wInstance.materials.first().remove(ColorAttribute.Emissive);
        wInstance.nodes.first().translation.set(new Vector3(0, 0, 0));
        wInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1f));
        wInstance = worlds.get(TypeObjects.Siege_Weapon).get(1).getInstance();
        wInstance.materials.first().remove(ColorAttribute.Emissive);
        wInstance.nodes.first().translation.set(new Vector3(0, 0, 0));
        wInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1f));
        wInstance = worlds.get(TypeObjects.Boat).get(1).getInstance();
        wInstance.materials.first().remove(ColorAttribute.Emissive);
        wInstance.nodes.first().translation.set(new Vector3(0, 0, 0));
        wInstance.materials.first().set(ColorAttribute.createAmbient(0.2f, 0.2f, 0.2f, 1f));
        wInstance.materials.first().set(ColorAttribute.createSpecular(0.2f, 0.2f, 0.2f, 1f));
        // The boat takes 0.7 diffuse, darker than the 0.8 used for the other unit types.
        wInstance.materials.first().set(ColorAttribute.createDiffuse(0.7f, 0.7f, 0.7f, 1f));

        System.nanoTime();
    }
}
