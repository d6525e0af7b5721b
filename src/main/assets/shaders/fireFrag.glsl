#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Fire: the texture tinted orange, brighter at the bottom.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb * vec3(1.0, 0.6, 0.2) * (1.5 - v_texCoords.y), color.a);
}
