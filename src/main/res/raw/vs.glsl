#version 310 es
// Draws the quad that shows vbf00: positions through uMVP, texture coordinate handed on.
in vec4 vPos;
in vec2 vTex;
uniform mat4 uMVP;
out vec2 texCoord;

void main() {
    gl_Position = uMVP * vPos;
    texCoord = vTex;
}
