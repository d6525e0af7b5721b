#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float alpha;

// Sea: the texture ripples with time; alpha 1 darkens it (tutorial steps that dim the field).
void main() {
    vec2 uv = v_texCoords + vec2(sin(u_time + v_texCoords.y * 20.0), cos(u_time + v_texCoords.x * 20.0)) * 0.005;
    vec4 color = v_color * texture2D(u_texture, uv);
    gl_FragColor = vec4(color.rgb * (1.0 - 0.7 * alpha), color.a);
}
