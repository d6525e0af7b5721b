/*
 * Turns the hill and tree instances of a battle map into instanced draws and culls them against
 * the camera. activateInstancingForWorld must run first: it picks the shared meshes, packs each
 * instance's seven floats into per-type buffers, enables instancing, rescales the meshes and
 * recomputes their bounding spheres. On each frame, FrustumCullingWorld marks instances visible by
 * testing those spheres, and reBuildVisibleCache then repacks only the visible instances and
 * uploads them. These steps share the offsets map and the meshInstanced list, where index 0 holds
 * the hill mesh when there is one and the last index holds the tree mesh.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.WorldObjects;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.ModelsCreatorByTypeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class FrustumCullingHelper implements Disposable {
    /**
     * Meshes drawn with instancing: the hill mesh sits at index 0 only when the world has hills,
     * and the tree mesh is always last.
     */
    protected ArrayList<Mesh> meshInstanced;
    private ModelsCreatorByTypeController modelsCreatorByTypeController;
    /**
     * Packed instance data per object type, seven floats per instance; both
     * activateInstancingForWorld and reBuildVisibleCache rebuild it.
     */
    protected EnumMap<TypeObjects, FloatBuffer> offsets;

    /**
     * Counts instances whose render flag is set, which sizes the visible-only buffers; an empty
     * list gives 0.
     */
    private int getVisibleObjectCount(ArrayList<InstancedInfo> arrayWorldObjects) {
        int count = 0;
        for (InstancedInfo instancedInfo : arrayWorldObjects) {
            if (instancedInfo.isRender()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Recomputes the culling sphere from the mesh's current vertices, so it must run after
     * Mesh.transform has rescaled them.
     */
    private void reCalculatingBoundingBoxAfterScale(WorldObjects worldObjects) {
        BoundingBox bound = worldObjects.getMesh().calculateBoundingBox();
        // Vector3.add(float) adds 10 to each axis of the box center.
        worldObjects.setCenter(bound.getCenter(new Vector3()).add(10));
        Vector3 dimensions = new Vector3();
        bound.getDimensions(dimensions);
        // The radius is half the box diagonal, so a 6 by 8 by 0 box has a diagonal of 10 and a
        // radius of 5, which encloses every corner.
        worldObjects.setRadius(dimensions.len() / 2f);
    }

    /**
     * Sets each instance's render flag and returns how many are visible; lake instances are
     * skipped and keep whatever flag they had. Every instance of a type is tested with the center
     * offset and radius of the first model registered for that type, so that model's sphere must
     * already have been recomputed by activateInstancingForWorld.
     */
    public int FrustumCullingWorld(Camera camera, Map<TypeObjects, ArrayList<InstancedInfo>> worlds) {
        int count = 0;
        for (Map.Entry<TypeObjects, ArrayList<InstancedInfo>> instances : worlds.entrySet()) {
            if (instances.getKey() != TypeObjects.Lake) {
                for (InstancedInfo instancedInfo : instances.getValue()) {
                    Vector3 position = new Vector3();
                    // The sphere center is the instance's translation plus the shared model's
                    // center offset.
                    position.set(instancedInfo.getTransform().getTranslation(new Vector3())).add(modelsCreatorByTypeController.getWorlds().get(instancedInfo.getTypeObjects()).get(0).getCenter());
                    if (camera.frustum.sphereInFrustum(position, modelsCreatorByTypeController.getWorlds().get(instancedInfo.getTypeObjects()).get(0).getRadius())) {
                        ++count;
                        instancedInfo.setRender(true);
                    } else {
                        instancedInfo.setRender(false);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Needs a Tree entry in both worlds and the model controller; a hill mesh is added only when
     * worlds has a Hill list, and that decides whether meshInstanced holds one or two entries.
     */
    public void activateInstancingForWorld(Map<TypeObjects, ArrayList<InstancedInfo>> worlds) {
        offsets = new EnumMap<TypeObjects, FloatBuffer>(TypeObjects.class);
        modelsCreatorByTypeController = ModelsCreatorByTypeController.ourInstance();
        meshInstanced = new ArrayList<Mesh>();

        if (worlds.get(TypeObjects.Hill) != null) {
            meshInstanced.add(modelsCreatorByTypeController.getWorlds().get(TypeObjects.Hill).get(0).getMesh());
        }
        meshInstanced.add(modelsCreatorByTypeController.getWorlds().get(TypeObjects.Tree).get(0).getMesh());

        Invasion invasion = InvasionController.getInstance().getInvasionById(GameController.ourInstance().invasionId);
        // The map type comes from the target country when the player is the invader, and from the
        // player's own country otherwise.
        MapType type = Map3DConstants.getMapTypeByCountryId(invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ? invasion.getTargetCountryId() : PlayerCountry.getInstance().getId());
        float angle = -90f;
        if (type == MapType.DESERT) {
            angle = 0f;
        }
        // each instance contributes 7 floats: 3 for the offset and 4 for the rotation
        for (Map.Entry<TypeObjects, ArrayList<InstancedInfo>> worldObject : worlds.entrySet()) {
            // Buffers are sized from the full list, so three trees give 21 floats; lake lists get
            // a buffer of zeros because their loop skips every instance.
            FloatBuffer data = BufferUtils.newFloatBuffer(worldObject.getValue().size() * 7);
            float[] ar = new float[worldObject.getValue().size() * 7];
            int count = 0;
            for (int i = 0; i < worldObject.getValue().size(); ++i) {
                if (worldObject.getKey() == TypeObjects.Lake) {
                    continue;
                } else if (worldObject.getKey() != TypeObjects.Tree) {
                    // The rotation is set before the instance's seven floats are copied: non-tree
                    // types get a fixed yaw and trees get the map-dependent angle.
                    worldObject.getValue().get(i).setRotate(0f, -139.8f, 0f);
                } else {
                    worldObject.getValue().get(i).setRotate(0f, angle, 0f);
                }

                for (int y = 0; y < 7; ++y) {
                    ar[count] = worldObject.getValue().get(i).getData()[y];
                    ++count;
                }
            }

            // put leaves the buffer position at its end, which is why each upload below resets the
            // position to 0 first.
            data.put(ar);
            offsets.put(worldObject.getKey(), data);
        }

        // Only the last mesh is the tree mesh, so it takes the tree count; an earlier mesh is the
        // hill mesh and takes the hill count. The two attributes of 3 and 4 components match the
        // seven-float layout.
        for (int i = 0; i < meshInstanced.size(); ++i) {
            if (i == (meshInstanced.size() - 1)) {
                meshInstanced.get(i).enableInstancedRendering(true, worlds.get(TypeObjects.Tree).size(),
                         new VertexAttribute(1, 3, "i_offset"),
                         new VertexAttribute(2, 4, "rt"));
            } else {
                meshInstanced.get(i).enableInstancedRendering(true, worlds.get(TypeObjects.Hill).size(),
                        new VertexAttribute(1, 3, "i_offset"),
                        new VertexAttribute(2, 4, "rt"));
            }
        }

        Matrix4 transform = new Matrix4();
        // Two meshes means index 0 is the hill and index 1 is the tree.
        if (meshInstanced.size() == 2) {
            // The hill buffer is uploaded only when it holds data.
            if (offsets.containsKey(TypeObjects.Hill) && offsets.get(TypeObjects.Hill) != null && offsets.get(TypeObjects.Hill).limit() > 0) {
                ((Buffer) offsets.get(TypeObjects.Hill)).position(0);
                meshInstanced.get(0).setInstanceData(offsets.get(TypeObjects.Hill));
            }
            if (offsets.containsKey(TypeObjects.Tree)) {
                ((Buffer) offsets.get(TypeObjects.Tree)).position(0);
                meshInstanced.get(1).setInstanceData(offsets.get(TypeObjects.Tree));
            }
            if ((type == MapType.EUROPE) || (type == MapType.WINTER)) {
                transform.setToScaling(15f, 15f, 80.135f);
            } else {
                transform.setToScaling(0.2f, 0.20249999f, 0.2f);
            }
            // Mesh.transform rewrites the vertex positions, so the scale is baked into the shared
            // meshes and would stack if this method ran on them again.
            meshInstanced.get(1).transform(transform);
            // setToTranslation resets the matrix before the hill scaling, so the tree scale does
            // not carry over.
            transform.setToTranslation(0f, 0f, 0f).scale(200f, 200f, 192f);
            meshInstanced.get(0).transform(transform);

            // Both spheres are recomputed after scaling so that culling matches the drawn size.
            reCalculatingBoundingBoxAfterScale(modelsCreatorByTypeController.getWorlds().get(TypeObjects.Hill).get(0));
            reCalculatingBoundingBoxAfterScale(modelsCreatorByTypeController.getWorlds().get(TypeObjects.Tree).get(0));
        } else {

            if (offsets.containsKey(TypeObjects.Tree)) {
                ((Buffer) offsets.get(TypeObjects.Tree)).position(0);
                meshInstanced.get(0).setInstanceData(offsets.get(TypeObjects.Tree));
            }

            if ((type == MapType.EUROPE) || (type == MapType.WINTER)) {
                // transform is still the identity here, so scale yields a pure scaling matrix.
                transform.scale(15f, 15f, 80.135f);
            } else {
                transform.scale(0.2f, 0.20249999f, 0.2f);
            }

            meshInstanced.get(0).transform(transform);
            reCalculatingBoundingBoxAfterScale(modelsCreatorByTypeController.getWorlds().get(TypeObjects.Tree).get(0));
        }

    }

    @Override
    public void dispose() {
        if (offsets != null) {
            for (Map.Entry<TypeObjects, FloatBuffer> entry : offsets.entrySet()) {
                ((Buffer) entry.getValue()).clear();
            }
            offsets.clear();
            offsets = null;
        }
    }

    /**
     * Repacks only instances whose render flag is set, so it should follow FrustumCullingWorld; it
     * needs activateInstancingForWorld to have created offsets and meshInstanced.
     */
    public void reBuildVisibleCache(Map<TypeObjects, ArrayList<InstancedInfo>> worlds) {
        if (worlds.get(TypeObjects.Hill) != null) {
            offsets.put(TypeObjects.Hill, BufferUtils.newFloatBuffer(getVisibleObjectCount(worlds.get(TypeObjects.Hill)) * 7));
        }
        if (worlds.get(TypeObjects.Tree) != null) {
            offsets.put(TypeObjects.Tree, BufferUtils.newFloatBuffer(getVisibleObjectCount(worlds.get(TypeObjects.Tree)) * 7));
        }

        // Clearing drops every old buffer, so a type with no visible instances gets no entry and
        // its mesh keeps the instance data uploaded earlier.
        if (worlds.size() > 0) {
            if (offsets != null) {
                offsets.clear();
            }
            for (Map.Entry<TypeObjects, ArrayList<InstancedInfo>> worldObject : worlds.entrySet()) {
                int countVisible = getVisibleObjectCount(worldObject.getValue());
                if (countVisible > 0) {
                    // For example, 4 visible trees out of 10 give 28 floats.
                    final int size_offsets = countVisible * 7;
                    FloatBuffer dataVisible = BufferUtils.newFloatBuffer(size_offsets);
                    float[] arVisible = new float[size_offsets];
                    int count = 0;
                    for (int i = 0; i < worldObject.getValue().size(); ++i) {
                        if (!worldObject.getValue().get(i).isRender()) {
                            continue;
                        }
                        for (int y = 0; y < 7; ++y) {
                            arVisible[count] = worldObject.getValue().get(i).getData()[y];
                            ++count;
                        }
                    }
                    // The buffer is filled exactly, and clear then returns the position to 0 with
                    // the limit at capacity, ready for upload.
                    dataVisible.put(arVisible);
                    offsets.put(worldObject.getKey(), dataVisible);
                    ((Buffer) dataVisible).clear();
                }
            }
        }

        // Uploads follow the same index mapping as activateInstancingForWorld: with two meshes the
        // hill is at 0 and the tree at 1, and with one mesh the tree is at 0.
        if (offsets.size() > 0) {
            if (meshInstanced.size() == 2) {
                if (offsets.containsKey(TypeObjects.Hill)) {
                    ((Buffer) offsets.get(TypeObjects.Hill)).position(0);
                    meshInstanced.get(0).setInstanceData(offsets.get(TypeObjects.Hill));
                }
                if (offsets.containsKey(TypeObjects.Tree)) {
                    ((Buffer) offsets.get(TypeObjects.Tree)).position(0);
                    meshInstanced.get(1).setInstanceData(offsets.get(TypeObjects.Tree));
                }
            } else {
                if (offsets.containsKey(TypeObjects.Tree)) {
                    ((Buffer) offsets.get(TypeObjects.Tree)).position(0);
                    meshInstanced.get(0).setInstanceData(offsets.get(TypeObjects.Tree));
                }
            }
        }
    }
}
