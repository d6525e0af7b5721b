#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_valueX;
uniform float u_valueY;

// The plateau texture, darkened beyond u_valueX / u_valueY.
void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    float dark = max(step(u_valueX, v_texCoords.x), step(u_valueY, v_texCoords.y));
    gl_FragColor = vec4(color.rgb * (1.0 - 0.7 * dark), 1.0);
}
