#ifdef GL_ES
precision mediump float;
#endif
varying vec3 v_color;
varying vec2 v_texCoords;

// A ring along the ellipse inscribed in the rectangle; the rest stays transparent.
void main() {
    float d = length((v_texCoords - vec2(0.5)) * 2.0);
    float ring = smoothstep(0.75, 0.85, d) * (1.0 - smoothstep(0.92, 1.0, d));
    gl_FragColor = vec4(v_color, ring * 0.8);
}
