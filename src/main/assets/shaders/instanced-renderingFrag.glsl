#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec4 light;

// The instance's texture, lit by the uniform light colour (plain while light is unset).
void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    vec3 lit = light.a > 0.0 ? color.rgb * light.rgb : color.rgb;
    gl_FragColor = vec4(lit, color.a);
}
