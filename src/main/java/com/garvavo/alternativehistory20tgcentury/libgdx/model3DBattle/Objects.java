/*
 * Extends a libGDX ModelInstance with extra state for the battle scene: bounds, a center and a
 * radius, an optional Bullet rigid body with its shape and motion state, an animation controller
 * and a list of smoke particle effects. Each constructor sets up a different subset of these. One
 * builds a static flat collision box, one a dynamic box that takes part in custom contact
 * callbacks, some apply a type texture, one sets plain black material, and one creates per-unit
 * smoke. Smoke works in three steps: setPositionSmoke places each effect and adds it to the shared
 * particle system, addSmoke polls every 0.3 s, and resetSmoke removes finished effects again.
 * dispose frees the native Bullet objects and the smoke effects.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.ModelsCreatorByTypeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.MyMotionState;

import java.util.ArrayList;
import java.util.Calendar;

public class Objects extends ModelInstance implements Cloneable, Disposable {

    /**
     * Set only by the constructors that take a transform; otherwise it stays null.
     */
    public Vector3 position;
    public Vector3 center = new Vector3();
    public Vector3 dimensions = new Vector3();
    public BoundingBox bounds;
    public float radius;

    private ExtendAnimationController animationController;

    private ArrayList<ParticleEffect> smoke;

    public MyMotionState motionState;
    private btRigidBody body;
    private btCollisionShape shape;


    /**
     * Builds a static collision box sized from the model's bounds and tied to this instance's
     * transform.
     */
    public Objects(Model model) {
        super(model);
        bounds = new BoundingBox();
        // set to the models bounds:
        calculateBoundingBox(bounds);
        bounds.getCenter(center);
        bounds.getDimensions(dimensions);
        // Half the box diagonal; for example, dimensions of (2, 2, 1) give a length of 3 and a
        // radius of 1.5.
        radius = dimensions.len() / 2f;

        motionState = new MyMotionState();
        // The motion state holds the same Matrix4 reference as this instance rather than a copy.
        motionState.transform = transform;
        // Net effect: x and z are doubled (×4, then ×0.5) and y is fixed at 0.1. btBoxShape takes
        // half extents, so a model measuring 10 × 3 × 6 gives a box of 40 × 0.2 × 24.
        dimensions.x*=4;
        dimensions.y*=4;
        dimensions.z*=4;
        dimensions.x *= 0.5f;
        dimensions.y = 0.1f;
        dimensions.z *= 0.5f;
        // The shape is kept in the field so dispose can free it.
        shape = new btBoxShape(dimensions);
        // A mass of 0 with zero inertia makes the body static in Bullet.
        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(0f, motionState, shape, Vector3.Zero);
        body = new btRigidBody(info);
        // The construction info is only needed while the body is being built.
        info.dispose();
        // A filter of 0 means this body's own filter matches no flag. Flag 256 still lets a body
        // whose filter includes 256 receive contacts with it.
        body.setContactCallbackFilter(0);
        body.proceedToTransform(transform);
        body.setContactCallbackFlag(256);
        body.setActivationState(Collision.DISABLE_DEACTIVATION);
    }

    public Objects(Model model, Matrix4 transl, TypeObjects typeObjects) {
        super(model, transl);
        bounds = new BoundingBox();
        position = transl.getTranslation(new Vector3());

        Texture texture = TextureFactory.ourInstance().getTextureByType(typeObjects);
        setTexture(texture);
    }

    public Objects(Model model, Matrix4 transl, TypeObjects typeObjects, InstancedInfo info) {
        super(model, transl);

        bounds = new BoundingBox();
        position = transl.getTranslation(new Vector3());

        this.animationController = new ExtendAnimationController(this, info);

        Texture texture = TextureFactory.ourInstance().getTextureByType(typeObjects);
        setTexture(texture);
    }

    /**
     * Only bounds, center and radius are computed; the int argument is not read, and no physics or
     * texture is set up.
     */
    public Objects(Model model, int dump) {
        super(model);
        bounds = new BoundingBox();
        // set to the models bounds:
        calculateBoundingBox(bounds);
        bounds.getCenter(center);
        bounds.getDimensions(dimensions);
        radius = dimensions.len() / 2f;
    }

    /**
     * The model comes from the type, but no texture is applied: the first material gets black
     * diffuse colour, opaque blending and the culling mode.
     */
    public Objects(TypeObjects typeObjects) {
        super(ModelsCreatorByTypeController.ourInstance().createModelByType(typeObjects));
        bounds = new BoundingBox();
        if (materials.size == 0) {
            materials.add(new Material());
        }
        Material mainMaterial = materials.get(0);
        // GL_BACK culls back faces in low-FPS mode; a cull face of 0 turns culling off in libGDX's
        // render context, so both sides are drawn.
        if(Map3DConstants.isLowFPS){
            mainMaterial.set(IntAttribute.createCullFace(GL20.GL_BACK));
        }else {
            mainMaterial.set(IntAttribute.createCullFace(0));
        }
        mainMaterial.set(new BlendingAttribute(1f));
        mainMaterial.set(ColorAttribute.createDiffuse(Color.BLACK));
    }

    /**
     * The cell's detachment index must point to a detachment that GameController knows, because
     * the amount of smoke comes from that detachment's size.
     */
    public Objects(TypeObjects typeObjects, Matrix4 transl, Cell cell, InstancedInfo info) {
        super(ModelsCreatorByTypeController.ourInstance().createModelByType(typeObjects), transl, true);
        bounds = new BoundingBox();
        position = transl.getTranslation(new Vector3());

        this.animationController = new ExtendAnimationController(this, info);

        materials.first().set(new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(1f));
        if(Map3DConstants.isLowFPS){
            materials.first().set(IntAttribute.createCullFace(GL20.GL_BACK));
        }else {
            materials.first().set(IntAttribute.createCullFace(0));
        }
        materials.first().set(new DepthTestAttribute(true));
        smoke = new ArrayList<>();
        int sizeDetachment = GameController.ourInstance().getDetachmentByIndex(cell.getIndexDetachment()).getInfo().size();
        int param = sizeDetachment;

        // For a Panzer, the calendar year caps the smoke count. Example: a detachment of 10
        // Panzers gets 3 effects in 1939 and 10 effects in 1940.
        if(info.getTypeObjects() == TypeObjects.Panzer &&
                CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR) <= 1939){
            param = 3;
        }

        for (int i = 0; i < param; i++) {
            // Copies the shared template so each effect runs on its own, then initialises it,
            // starts it and scales it up 8×.
            smoke.add(GameController.ourInstance().getSmoke().copy());
            smoke.get(smoke.size()-1).init();
            smoke.get(smoke.size()-1).start();
            smoke.get(smoke.size()-1).scale(8,8,8);
        }
    }

    /**
     * Builds a dynamic body of mass 1 with a box taken from the model's bounds; this constructor
     * sets up no smoke.
     */
    public Objects(TypeObjects typeObjects, Matrix4 transl, InstancedInfo info) {
        super(ModelsCreatorByTypeController.ourInstance().createModelByType(typeObjects), transl, true);
        bounds = new BoundingBox();
        position = transl.getTranslation(new Vector3());

        this.animationController = new ExtendAnimationController(this, info);

        motionState = new MyMotionState();
        // Unlike the static constructor, the motion state gets its own matrix instead of sharing
        // this instance's transform.
        motionState.transform = new Matrix4();
        // dimensions are taken from the model's bounds and then scaled down for the box.
        calculateBoundingBox(bounds);
        bounds.getDimensions(dimensions);
        // Example: a model measuring 10 × 5 × 20 gives half extents of (1.7, 1.0, 2.0).
        dimensions.x*=0.17f;
        dimensions.y*=0.2f;
        dimensions.z*=0.1f;
        shape = new btBoxShape(dimensions);
        body = new btRigidBody(1f, motionState, shape);
        body.proceedToTransform(transl);
        body.activate();
        // The custom-material flag enables contact callbacks for this body. Filter and flag are
        // both 512, so these bodies report contacts with one another; their filter does not match
        // the static bodies' flag of 256.
        body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_CUSTOM_MATERIAL_CALLBACK);
        body.setContactCallbackFilter(512);
        body.setContactCallbackFlag(512);

        setTexture(TextureFactory.ourInstance().getTextureByType(typeObjects));
    }

    /**
     * smoke must be non-null, which only the cell constructor guarantees. Each tick walks the
     * effects in order: completed effects before the first running one are reset, removed from the
     * particle system and trigger setSmoke(false). The first running effect reschedules the same
     * task 0.3 s later and ends that tick.
     */
    public void addSmoke(){
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                for (ParticleEffect particleEffect : smoke) {
                    if (!particleEffect.isComplete()) {
                        Timer.schedule(this, 0.3f);
                        break;
                    }
                    GameController.ourInstance().setSmoke(false);
                    resetSmoke(particleEffect);
                }
            }
        }, 0.3f);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the body, shape, motion state and
     * smoke list; disposing either one frees native objects the other still refers to. The result
     * is null if cloning fails.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Frees the body before its motion state and shape, then nulls the vectors and disposes the
     * smoke effects. The instance must not be used for bounds or smoke after this.
     */
    @Override
    public void dispose() {
        if(body != null){
            body.dispose();
        }
        if(motionState != null){
            motionState.dispose();
        }
        if(shape != null){
            shape.dispose();
        }

        center = null;
        dimensions = null;
        position = null;

        if (smoke != null) {
            for (ParticleEffect particleEffect : smoke) {
                particleEffect.dispose();
            }
            smoke.clear();
        }
    }

    public ExtendAnimationController getAnimationController() {
        return animationController;
    }

    public btRigidBody getBody() {
        return body;
    }

    public ArrayList<ParticleEffect> getSmoke() {
        return smoke;
    }

    /**
     * Undoes the add that setPositionSmoke makes to the shared particle system.
     */
    public void resetSmoke(ParticleEffect particleEffect){
        particleEffect.reset();
        GameController.ourInstance().particleSystem.remove(particleEffect);
    }

    /**
     * The list may not be longer than smoke. The i-th position goes to the i-th effect as a pure
     * translation, and each effect is added to the shared particle system.
     */
    public void setPositionSmoke(ArrayList<Vector3> vector3s){
        Matrix4 matrix4 = new Matrix4();
        for (int i = 0; i < vector3s.size(); i++) {
            matrix4.idt();
            matrix4.setTranslation(vector3s.get(i));
            smoke.get(i).getControllers().first().transform.set(matrix4);
            GameController.ourInstance().particleSystem.add(smoke.get(i));
        }
    }

    /**
     * Only the first texture is used, and it goes to every material together with opaque blending,
     * culling and depth test.
     */
    public void setTexture(Texture... textures) {
        if (textures != null) {
            if (materials.size == 0) {
                materials.add(new Material());
            }
            for (Material material : materials) {
                material.set(TextureAttribute.createDiffuse(textures[0]));
                material.set(new BlendingAttribute(1f));
                if(Map3DConstants.isLowFPS){
                    material.set(IntAttribute.createCullFace(GL20.GL_BACK));
                }else {
                    material.set(IntAttribute.createCullFace(0));
                }
                material.set(new DepthTestAttribute(true));
            }
        }
    }
}
