/*
 * Wraps the libGDX AnimationController of one model so that the end callback also carries that
 * model (target) and its InstancedInfo, which lets one shared Listener serve many controllers.
 * Both values are fixed at construction and handed unchanged to every end callback.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;

/**
 * Animation controller of one unit model that also tells its listener which model and which unit
 * state the finished animation belongs to.
 */
public class ExtendAnimationController extends AnimationController {

    /**
     * Receives the end of an animation together with the model and the unit state it played on.
     */
    public interface Listener {
        void onEnd(AnimationDesc animation, Objects target, InstancedInfo info);

        void onLoop(AnimationDesc animation);
    }

    private final Objects target;
    private final InstancedInfo info;

    public ExtendAnimationController(Objects target, InstancedInfo info) {
        // super(target) binds the base controller to the same model instance that is kept in
        // target, so callbacks report the model that actually animated.
        super(target);
        this.target = target;
        this.info = info;
    }

    /**
     * Plays the animation id loopCount times (-1 loops forever) and reports its end to listener.
     */
    public AnimationDesc setAnimation(String id, int loopCount, float speed, final Listener listener) {
        // The adapter passes onLoop through unchanged and adds target and info to onEnd. listener
        // is dereferenced inside both callbacks, so it must not be null once the animation can
        // loop or end.
        return setAnimation(id, loopCount, speed, new AnimationListener() {
            @Override
            public void onEnd(AnimationDesc animation) {
                listener.onEnd(animation, target, info);
            }

            @Override
            public void onLoop(AnimationDesc animation) {
                listener.onLoop(animation);
            }
        });
    }
}
