package com.ralnevex.rtfa;

/**
 * Four floats: a colour (r, g, b, a) or a vec4 the shader reads.
 */
public class Vector4f {
    public float x, y, z, w;

    public Vector4f(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    /**
     * Unlike Vector3f.set this returns nothing, so calls cannot chain.
     */
    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
