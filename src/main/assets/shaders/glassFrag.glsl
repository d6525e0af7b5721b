#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float radius;

// Shows the texture only inside a circle of the given radius around the centre.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    float inside = step(distance(v_texCoords, vec2(0.5)), radius);
    gl_FragColor = vec4(color.rgb, color.a * inside);
}
