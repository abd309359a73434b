package com.ralnevex.rtfa;

/**
 * Pinhole camera for the ray tracer: the renderer hands the eye rays through the view's four
 * corners to the compute shader, which interpolates the ray of each pixel between them.
 */
public class Camera {
    private final Vector3f position = new Vector3f();
    private final Vector3f forward = new Vector3f(0f, 0f, -1f);
    private final Vector3f right = new Vector3f(1f, 0f, 0f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private float tanHalfFovY = 1f;
    private float aspect = 1f;

    /**
     * Near and far do not change a ray's direction; they are taken as a projection would take them.
     */
    public void setFrustumPerspective(float fovYDegrees, float aspect, float near, float far) {
        // Only the tangent of half the vertical angle is kept: a 90-degree field gives tan(45°) =
        // 1, so the top edge lies one unit up per unit forward.
        this.tanHalfFovY = (float) Math.tan(Math.toRadians(fovYDegrees) / 2.0);
        this.aspect = aspect;
    }

    public void setLookAt(Vector3f eye, Vector3f target, Vector3f upHint) {
        position.set(eye);
        // Order matters: right comes from the new forward and the hint, then up from right and
        // forward, so all three are perpendicular even when the hint is not.
        normalize(forward.set(target.x - eye.x, target.y - eye.y, target.z - eye.z));
        // A hint parallel to forward gives a zero right vector, which normalize leaves as it is.
        normalize(cross(forward, upHint, right));
        cross(right, forward, up);
    }

    public Vector3f getPosition() {
        return position;
    }

    /**
     * The normalised world-space direction from the eye through point (x, y) of the view, each
     * from -1 to 1, y up.
     */
    public Vector3f getEyeRay(float x, float y, Vector3f out) {
        // The horizontal spread scales by the aspect: x = 1 with tangent 1 and aspect 1.5 leans
        // 1.5 units right per unit forward.
        float sx = x * tanHalfFovY * aspect;
        float sy = y * tanHalfFovY;
        out.set(forward.x + right.x * sx + up.x * sy,
                forward.y + right.y * sx + up.y * sy,
                forward.z + right.z * sx + up.z * sy);
        return normalize(out);
    }

    private static Vector3f cross(Vector3f a, Vector3f b, Vector3f out) {
        return out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    private static Vector3f normalize(Vector3f v) {
        float len = (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        // A zero-length vector comes back unchanged instead of being divided into NaNs.
        return len == 0f ? v : v.set(v.x / len, v.y / len, v.z / len);
    }
}
