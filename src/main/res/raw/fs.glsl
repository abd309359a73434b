#version 310 es
// Samples the ray-traced image (vbf00, on texture unit 0) at the quad's texture coordinate.
precision mediump float;
in vec2 texCoord;
uniform highp sampler2D uTex;
out vec4 fragColor;

void main() {
    fragColor = texture(uTex, texCoord);
}
