#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;

// The circle under a unit: its vertex colour, half transparent.
void main() {
    gl_FragColor = vec4(v_color.rgb, 0.5);
}
