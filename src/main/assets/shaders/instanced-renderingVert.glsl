attribute vec3 a_position;
attribute vec2 a_texCoord0;
attribute vec3 i_offset;
attribute vec4 rt;
uniform mat4 u_projViewTrans;
varying vec2 v_texCoords;

// One mesh drawn per instance: rt.y, rt.z, rt.w turn it about x, y and z, i_offset places it.
void main() {
    float cx = cos(rt.y); float sx = sin(rt.y);
    float cy = cos(rt.z); float sy = sin(rt.z);
    float cz = cos(rt.w); float sz = sin(rt.w);
    mat3 rx = mat3(1.0, 0.0, 0.0, 0.0, cx, sx, 0.0, -sx, cx);
    mat3 ry = mat3(cy, 0.0, -sy, 0.0, 1.0, 0.0, sy, 0.0, cy);
    mat3 rz = mat3(cz, sz, 0.0, -sz, cz, 0.0, 0.0, 0.0, 1.0);
    v_texCoords = a_texCoord0;
    gl_Position = u_projViewTrans * vec4(ry * rx * rz * a_position + i_offset, 1.0);
}
