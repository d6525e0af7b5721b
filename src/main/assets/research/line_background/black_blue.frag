#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Research progress: the icon's brightness in blue.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(grey * vec3(0.3, 0.55, 1.0), color.a);
}
