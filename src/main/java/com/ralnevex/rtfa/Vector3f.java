/*
 * Mutable float triple: both setters and add change this vector in place and return it, so calls
 * chain without allocating.
 */
package com.ralnevex.rtfa;

/**
 * Three floats: a point, a direction or a size.
 */
public class Vector3f {
    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f set(Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    /**
     * Adds v into this vector; a.add(a) doubles a, since every sum is read before set writes.
     */
    public Vector3f add(Vector3f v) {
        return set(x + v.x, y + v.y, z + v.z);
    }
}
