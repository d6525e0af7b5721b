#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;

// The cloud fades out along its second texture coordinate.
void main() {
    gl_FragColor = vec4(v_color.rgb, v_color.a * (1.0 - v_texCoords.y));
}
