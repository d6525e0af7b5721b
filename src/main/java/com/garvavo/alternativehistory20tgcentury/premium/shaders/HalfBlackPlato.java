/*
 * Extends ProgramShader with two thresholds and the diffuse texture, set as uniforms before every
 * renderable is drawn. Both thresholds start at 1f, and the setters take effect from the next
 * render call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.shaders;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * Draws the textured plateau with everything beyond valueX / valueY (texture coordinates) darkened,
 * so the tutorial can point at one part of the field.
 */
public class HalfBlackPlato extends ProgramShader {

    private float valueX = 1f;
    private float valueY = 1f;

    public HalfBlackPlato() {
        super("halfBlackPlato");
    }

    public void setValueX(float valueX) {
        this.valueX = valueX;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }

    @Override
    public void render(Renderable renderable) {
        TextureAttribute texture = (TextureAttribute) renderable.material.get(TextureAttribute.Diffuse);
        if (texture != null) {
            // The render context's texture binder returns the unit that u_texture must name. A
            // renderable without a diffuse texture leaves u_texture as the previous draw set it.
            program.setUniformi("u_texture", context.textureBinder.bind(texture.textureDescription));
        }
        program.setUniformf("u_valueX", valueX);
        program.setUniformf("u_valueY", valueY);
        // super.render sets u_worldTrans and draws the mesh, which is why every uniform here is
        // set before it.
        super.render(renderable);
    }
}
