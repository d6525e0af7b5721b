/*
 * Draws a border frame around the battlefield plateau and a rotating ring marker under a unit, and
 * orders renderables for a ModelBatch. createEnvironmentBorder reads the plateau's position and
 * size from PlatoController, builds one quad mesh and draws it as four instances whose
 * per-instance data sits in a 20-float buffer that initShader allocates. createCircleUnderUnit
 * makes a standalone Renderable that callers move with setTranslateCircleUnderUnit and show with
 * setVisibleCircle. The ModelBatch calls sort, which stores the camera that compare then uses for
 * distance ordering. The instance is a lazily created singleton, and dispose drops the static
 * reference so the next ourInstance call builds a fresh one.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.CustomShader;
import com.garvavo.alternativehistory20tgcentury.premium.shaders.GradientShapesShader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Comparator;

// подобие сейлоферского заборчика, ограничевает поле боя
public class CloudBorderController implements RenderableSorter, Comparator<Renderable>, Disposable {


    /**
     * Shared instance returned by ourInstance; dispose resets it to null.
     */
    private static CloudBorderController cloudBorderController;

    private PlatoController platoController;

    private Mesh borders;
    private Renderable circle;
    /**
     * Per-instance data for the border mesh, five floats per instance: three go to i_offset and
     * two to the attribute named rotate.
     */
    private FloatBuffer position;
    private GradientShapesShader gradientShapesShader;

    /**
     * Set on each sort call; compare reads its position, so compare is only valid after sort has
     * run.
     */
    private Camera camera;
    private ModelInstance bordersInstance;

    private final Vector3 tmpV1 = new Vector3();
    private final Vector3 tmpV2 = new Vector3();

    /**
     * Gates renderCircle; the ring is built regardless of this flag.
     */
    private boolean isVisibleCircle = false;


    private void createCircleUnderUnit() {
        MeshBuilder meshBuilder = new MeshBuilder();
        VertexAttribute vertexAttributeA = new VertexAttribute(Usage.Position, 3, "a_position");
        VertexAttribute vertexAttributeB = new VertexAttribute(Usage.ColorUnpacked, 4, "a_color");
        VertexAttribute vertexAttributeC = new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord");
        meshBuilder.begin(new VertexAttributes(vertexAttributeA, vertexAttributeB, vertexAttributeC), GL20.GL_TRIANGLES);
        // Flat ring with outer size 395 and inner size 335.75, split into 100 segments, centred at
        // height 2 with its normal pointing down (0, -1, 0).
        meshBuilder.ellipse(395.0f, 395.0f,
                335.75f, 335.75f,
                100, 0, 2f,
                0, 0, -1, 0);
        Mesh mesh = meshBuilder.end();

        CustomShader customShader = new CustomShader();
        customShader.init();

        circle = createRenderable(mesh, customShader, new Material(ColorAttribute.createDiffuse(Color.WHITE)));
    }

    /**
     * Wraps a mesh so it can be drawn without a Model, covering all of its indices from offset 0.
     */
    private Renderable createRenderable(Mesh mesh, Shader shader, Material material) {
        Renderable renderable = new Renderable();
        renderable.meshPart.mesh = mesh;
        renderable.meshPart.primitiveType = GL20.GL_TRIANGLES;
        renderable.material = material;
        renderable.shader = shader;
        renderable.meshPart.size = mesh.getNumIndices();
        renderable.meshPart.offset = 0;
        // LEQUAL depth test with depth writes on, so the ring is hidden by nearer geometry and
        // still draws over surfaces at the same depth.
        renderable.material.set(new DepthTestAttribute(GL20.GL_LEQUAL, true));
        // The opacity-only BlendingAttribute constructor marks the material as blended, so compare
        // places this renderable in the back-to-front group.
        renderable.material.set(new BlendingAttribute(1f));

        return renderable;
    }

    /**
     * Picks the cheapest way to get a world position: the bare translation when the local centre
     * is zero, translation plus the centre when there is no rotation or scale, otherwise a full
     * matrix multiply of the centre.
     */
    private Vector3 getTranslation(Matrix4 transform, Vector3 localCenter, Vector3 output) {
        if (localCenter.isZero()) {
            transform.getTranslation(output);
        } else if (!transform.hasRotationOrScaling()) {
            transform.getTranslation(output).add(localCenter);
        } else {
            output.set(localCenter).mul(transform);
        }
        return output;
    }

    public static CloudBorderController ourInstance() {
        if (cloudBorderController == null) {
            cloudBorderController = new CloudBorderController();
        }
        return cloudBorderController;
    }

    @Override
    public int compare(Renderable o1, Renderable o2) {
        // A renderable counts as transparent only if it has a BlendingAttribute whose blended flag
        // is set.
        final boolean b1 = o1.material.has(BlendingAttribute.Type) && ((BlendingAttribute) o1.material.get(BlendingAttribute.Type)).blended;
        final boolean b2 = o2.material.has(BlendingAttribute.Type) && ((BlendingAttribute) o2.material.get(BlendingAttribute.Type)).blended;

        // Opaque items sort before transparent ones; for example b1 = true and b2 = false returns
        // 1, so o1 is drawn later.
        if (b1 != b2)
            return b1 ? 1 : -1;

        // Determine transform
        getTranslation(o1.worldTransform, o1.meshPart.center, this.tmpV1);
        getTranslation(o2.worldTransform, o2.meshPart.center, this.tmpV2);
        // Squared distances are scaled by 50000 and truncated to long before subtracting, so
        // differences below 1/50000 compare as equal.
        final long dst = (long) (50000f * camera.position.dst2(this.tmpV1)) - (long) (50000f * camera.position.dst2(this.tmpV2));
        // Example: squared distances 2.0 and 3.0 become 100000 and 150000, so dst is -50000 and
        // the result is -1, putting the nearer opaque item first.
        final int result = dst < 0 ? -1 : (dst > 0 ? 1 : 0);
        // transparent items should be sorted back-to-front
        return b1 ? -result : result;
    }

    /**
     * Needs PlatoController to already hold a loaded model, because its position, width and
     * bounding box set the quad corners and the instance offsets.
     */
    public void createEnvironmentBorder() {
        initShader();
        platoController = PlatoController.ourInstance();

        VertexAttribute vertexAttributeA = new VertexAttribute(Usage.Position, 3, "a_position");
        VertexAttribute vertexAttributeB = new VertexAttribute(Usage.ColorUnpacked, 4, "a_color");
        VertexAttribute vertexAttributeC = new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord");
        MeshBuilder meshBuilder = new MeshBuilder();
        meshBuilder.begin(new VertexAttributes(vertexAttributeA, vertexAttributeB, vertexAttributeC), GL20.GL_TRIANGLES);
        // One quad at height 2 with a downward normal; the four instances below place and turn
        // copies of it.
        meshBuilder.rect(platoController.getX() - 40f, 2f, platoController.getZ() - 40f,
                platoController.getX() - 10f, 2f, platoController.getZ() - 10f,
                1.512f * platoController.getWidth() + 10f, 2f, platoController.getZ() - 10f,
                1.512f * platoController.getWidth() + 40f, 2f, platoController.getZ() - 40f,
                0, -1, 0);
        borders = meshBuilder.end();

        Vector3 corner000 = platoController.getModelInstance().bounds.getCorner000(new Vector3());

        float[] translations = new float[] {
                corner000.x * 4.03f, 2, - platoController.getModelInstance().dimensions.z * 4.006f, 1, 0, // left bottom angle
                corner000.x * 12.47f, 2, 3665f, 0.556f, -MathUtils.PI / 2, // left angle
                platoController.getModelInstance().dimensions.x * 3.123f, 2, -3610f, 0.556f, MathUtils.PI / 2, // right angle
                3650f, 2, platoController.getModelInstance().dimensions.z * 4f + 27f, 1, MathUtils.PI,// right bottom angle
        };
        // The array has exactly 20 floats, matching the buffer size set in initShader; more values
        // would overflow the buffer.
        position.put(translations);
        ((Buffer) position).position(0);

        // The instance count comes from the array length divided by five floats per instance,
        // which gives 4.
        borders.enableInstancedRendering(true, translations.length / 5,
                new VertexAttribute(Usage.Position, 3, "i_offset"),
                new VertexAttribute(Usage.BoneWeight, 2, "rotate"));
        borders.setInstanceData(position);

        createCircleUnderUnit();
    }

    @Override
    public void dispose() {
        // The border mesh is nulled so renderBorders skips drawing after disposal.
        if (borders != null) {
            borders.dispose();
            borders = null;
        }
        if (gradientShapesShader != null) {
            gradientShapesShader.dispose();
        }

        circle = null;
        platoController = null;
        cloudBorderController = null;

        if (position != null) {
            ((Buffer) position).clear();
        }
        position = null;
    }

    public void initShader() {
        // Disposes any earlier shader so that calling this again does not leave a compiled program
        // behind.
        if (gradientShapesShader != null) gradientShapesShader.dispose();

        gradientShapesShader = new GradientShapesShader();
        gradientShapesShader.init();

        // Room for four instances of five floats each.
        position = BufferUtils.newFloatBuffer(20);
    }

    public void renderBorders(Camera cameraIn, ModelBatch modelBatch) {
        if (borders != null) {
            // Blending is switched on only for this draw and turned off again afterwards, so later
            // passes see it disabled.
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glDepthMask(true);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            gradientShapesShader.getProgram().begin();
            // The camera's combined projection-view matrix is the only uniform set here before the
            // instanced draw.
            gradientShapesShader.getProgram().setUniformMatrix("u_projViewTrans", cameraIn.combined);
            borders.render(gradientShapesShader.getProgram(), GL20.GL_TRIANGLES);
            gradientShapesShader.getProgram().end();

            Gdx.gl20.glDisable(GL20.GL_BLEND);
        }
    }

    public void renderCircle(ModelBatch modelBatch) {
        if (isVisibleCircle && circle != null) {
            // The frame delta is capped at 1/30 s, so the ring turns at most 3 degrees per frame
            // (90 degrees per second) even after a long stall. The rotation builds up in
            // worldTransform across frames.
            circle.worldTransform.rotate(Vector3.Y, Math.min(1f/30f, Gdx.graphics.getDeltaTime()) * 90f);
            modelBatch.render(circle);
        }
    }

    public void setTranslateCircleUnderUnit(Vector3 vector3) {
        if (circle != null) {
            // Only the translation part is replaced, so the rotation built up in renderCircle is
            // kept.
            circle.worldTransform.setTranslation(vector3);
        }
    }

    public void setVisibleCircle(boolean visibleCircle) {
        isVisibleCircle = visibleCircle;
    }

    @Override
    public void sort(Camera cam, Array<Renderable> renderables) {
        // Stores the camera for compare before sorting, because compare reads it on every
        // comparison.
        camera = cam;
        renderables.sort(this);
    }
}
