attribute vec3 a_position;
attribute vec4 a_color;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
varying vec4 v_color;

void main() {
    v_color = a_color;
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
