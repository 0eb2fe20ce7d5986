precision mediump float;
uniform sampler2D u_image;
// ColorMatrix rows, loaded untransposed: GLSL sees the transpose, so the row vector is multiplied.
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
varying vec2 v_texCoord;

void main() {
    gl_FragColor = texture2D(u_image, v_texCoord) * u_colorMatrix + u_colorOffset;
}
