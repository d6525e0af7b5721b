attribute vec3 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord;
attribute vec3 i_offset;
attribute vec2 rotate;
uniform mat4 u_projViewTrans;
varying vec4 v_color;
varying vec2 v_texCoords;

// rotate.x scales the shape, rotate.y turns it about the y axis; i_offset places it.
void main() {
    float c = cos(rotate.y);
    float s = sin(rotate.y);
    vec3 p = a_position * rotate.x;
    p = vec3(c * p.x + s * p.z, p.y, -s * p.x + c * p.z);
    v_color = a_color;
    v_texCoords = a_texCoord;
    gl_Position = u_projViewTrans * vec4(p + i_offset, 1.0);
}
