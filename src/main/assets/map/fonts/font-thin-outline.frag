#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Map label text with a dark outline 0.0015 texture units wide around the glyphs.
void main() {
    float w = 0.0015;
    float glyph = texture2D(u_texture, v_texCoords).a;
    float around = max(max(texture2D(u_texture, v_texCoords + vec2(w, 0.0)).a, texture2D(u_texture, v_texCoords - vec2(w, 0.0)).a),
                       max(texture2D(u_texture, v_texCoords + vec2(0.0, w)).a, texture2D(u_texture, v_texCoords - vec2(0.0, w)).a));
    vec3 color = mix(vec3(0.0), v_color.rgb, glyph);
    gl_FragColor = vec4(color, max(glyph, around) * v_color.a);
}
