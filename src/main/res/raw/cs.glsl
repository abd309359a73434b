#version 310 es
// Ray tracer: one invocation per pixel of vbf00. Reads exactly what YdvGL_renderer writes:
// update_raycam (binding 0), update_allNodes (1), update_grid (2, 3), update_lights (4).
precision highp float;
precision highp int;
precision highp image2D;

layout(local_size_x = 8, local_size_y = 8) in;

layout(binding = 0, rgba32f) writeonly uniform image2D vbf00;
layout(binding = 1, rgba8) readonly uniform image2D tex01;
layout(binding = 2, rgba8) readonly uniform image2D tex02;
layout(binding = 3, rgba8) readonly uniform image2D tex03;
layout(binding = 4, rgba8) readonly uniform image2D tex04;

// camera position, the eye rays through the corners (x,y) = (-1,-1), (-1,1), (1,-1), (1,1),
// the grid's origin and size, then the four control ints
layout(std140, binding = 0) uniform b_raycam {
    vec4 camPos;
    vec4 rayLL;
    vec4 rayLU;
    vec4 rayRL;
    vec4 rayRU;
    vec4 gridPos;
    vec4 gridSize;
    int lightCount;
    int showGrid;
    int reflectOn;
    int texturesOn;
};

// 96 bytes a node: (type, tex_num, 0, 0), pos, normal, size, color, (reflect, diff, spec, 0)
struct Node {
    ivec4 head;
    vec4 pos;
    vec4 normal;
    vec4 size;
    vec4 color;
    vec4 params;
};
layout(std140, binding = 1) uniform nodes { Node node[170]; };

// 10 x 5 x 8 cells, x-major: (start in gn_list or -1, count, -, -)
layout(std140, binding = 2) uniform grid { ivec4 cell[400]; };
// node index in x
layout(std140, binding = 3) uniform gn_list { ivec4 entry[4096]; };
// two lights: position, colour
layout(std140, binding = 4) uniform lights { vec4 light[4]; };

layout(std430, binding = 9) buffer test_info { vec4 info; };

const ivec3 DIMS = ivec3(10, 5, 8);
const float FAR = 1.0e30;
const float EPS = 1.0e-3;

int cellsVisited = 0;

// nearest hit of node n along the ray beyond tMin, FAR when none; nrm gets the surface normal
float hitNode(int n, vec3 ro, vec3 rd, float tMin, out vec3 nrm) {
    Node o = node[n];
    nrm = vec3(0.0, 1.0, 0.0);
    if (o.head.x == 2) {
        vec3 oc = ro - o.pos.xyz;
        float r = o.size.x;
        float b = dot(oc, rd);
        float c = dot(oc, oc) - r * r;
        float h = b * b - c;
        if (r <= 0.0 || h < 0.0) return FAR;
        h = sqrt(h);
        float t = -b - h;
        if (t < tMin) t = -b + h;
        if (t < tMin) return FAR;
        nrm = normalize(ro + rd * t - o.pos.xyz);
        return t;
    }
    if (o.head.x == 3) {
        if (any(lessThanEqual(o.size.xyz, vec3(0.0)))) return FAR;
        vec3 inv = 1.0 / rd;
        vec3 t0 = (o.pos.xyz - ro) * inv;
        vec3 t1 = (o.pos.xyz + o.size.xyz - ro) * inv;
        vec3 tn = min(t0, t1);
        vec3 tf = max(t0, t1);
        float tNear = max(max(tn.x, tn.y), tn.z);
        float tFar = min(min(tf.x, tf.y), tf.z);
        if (tNear > tFar || tFar < tMin) return FAR;
        float t = tNear >= tMin ? tNear : tFar;
        vec3 s = step(tn.yzx, tn.xyz) * step(tn.zxy, tn.xyz);
        if (t != tNear) s = step(tf.xyz, tf.yzx) * step(tf.xyz, tf.zxy);
        nrm = -sign(rd) * s;
        if (t != tNear) nrm = -nrm;
        return t;
    }
    return FAR;
}

// walks the grid cells along the ray (3D DDA) and tests the nodes listed in each
float trace(vec3 ro, vec3 rd, out int hit, out vec3 nrm) {
    hit = -1;
    nrm = vec3(0.0, 1.0, 0.0);
    vec3 inv = 1.0 / rd;
    vec3 lo = gridPos.xyz;
    vec3 hi = gridPos.xyz + gridSize.xyz;
    vec3 t0 = (lo - ro) * inv;
    vec3 t1 = (hi - ro) * inv;
    float tEnter = max(max(min(t0.x, t1.x), min(t0.y, t1.y)), min(t0.z, t1.z));
    float tExit = min(min(max(t0.x, t1.x), max(t0.y, t1.y)), max(t0.z, t1.z));
    if (tExit < max(tEnter, 0.0)) return FAR;
    tEnter = max(tEnter, 0.0);

    vec3 cs = gridSize.xyz / vec3(DIMS);
    vec3 p = ro + rd * (tEnter + EPS);
    ivec3 c = clamp(ivec3(floor((p - lo) / cs)), ivec3(0), DIMS - 1);
    ivec3 stp = ivec3(sign(rd));
    vec3 tDelta = abs(cs * inv);
    vec3 next = lo + (vec3(c) + step(0.0, rd)) * cs;
    vec3 tMax = (next - ro) * inv;

    float best = FAR;
    for (int i = 0; i < 32; i++) {
        cellsVisited++;
        ivec4 g = cell[DIMS.y * DIMS.z * c.x + DIMS.z * c.y + c.z];
        if (g.x >= 0) {
            for (int k = 0; k < g.y; k++) {
                int n = entry[g.x + k].x;
                vec3 nn;
                float t = hitNode(n, ro, rd, EPS, nn);
                if (t < best) { best = t; hit = n; nrm = nn; }
            }
        }
        float tNext = min(min(tMax.x, tMax.y), tMax.z);
        if (best <= tNext) break;
        if (tMax.x <= tMax.y && tMax.x <= tMax.z) { c.x += stp.x; tMax.x += tDelta.x; }
        else if (tMax.y <= tMax.z) { c.y += stp.y; tMax.y += tDelta.y; }
        else { c.z += stp.z; tMax.z += tDelta.z; }
        if (any(lessThan(c, ivec3(0))) || any(greaterThanEqual(c, DIMS))) break;
    }
    return best;
}

vec3 texel(int num, vec3 p, vec3 nrm) {
    vec2 uv = abs(nrm.y) > 0.5 ? p.xz : (abs(nrm.x) > 0.5 ? p.zy : p.xy);
    if (num == 1) return imageLoad(tex01, ivec2(mod(uv, vec2(imageSize(tex01))))).rgb;
    if (num == 2) return imageLoad(tex02, ivec2(mod(uv, vec2(imageSize(tex02))))).rgb;
    if (num == 3) return imageLoad(tex03, ivec2(mod(uv, vec2(imageSize(tex03))))).rgb;
    return imageLoad(tex04, ivec2(mod(uv, vec2(imageSize(tex04))))).rgb;
}

// diffuse, specular and shadow from each light at hit point p of node n
vec3 shade(int n, vec3 p, vec3 nrm, vec3 rd) {
    Node o = node[n];
    vec3 base = o.color.rgb;
    if (texturesOn != 0 && o.head.y >= 1 && o.head.y <= 4) base *= texel(o.head.y, p, nrm);
    vec3 col = 0.1 * base;
    int count = clamp(lightCount, 0, 2);
    for (int i = 0; i < count; i++) {
        vec3 toLight = light[2 * i].xyz - p;
        float dist = length(toLight);
        vec3 l = toLight / dist;
        float nl = dot(nrm, l);
        if (nl <= 0.0) continue;
        int blocker;
        vec3 bn;
        float ts = trace(p + nrm * 0.01, l, blocker, bn);
        if (blocker >= 0 && ts < dist) continue;
        vec3 lc = light[2 * i + 1].rgb;
        float sp = pow(max(dot(reflect(-l, nrm), -rd), 0.0), 32.0);
        col += lc * (o.params.y * nl * base + o.params.z * sp);
    }
    if (showGrid != 0) {
        vec3 f = fract((p - gridPos.xyz) / (gridSize.xyz / vec3(DIMS)));
        vec3 e = min(f, 1.0 - f);
        if (min(min(e.x, e.y), e.z) < 0.02) col = mix(col, vec3(0.0, 1.0, 0.0), 0.5);
    }
    return col;
}

void main() {
    ivec2 px = ivec2(gl_GlobalInvocationID.xy);
    ivec2 size = imageSize(vbf00);
    if (px.x >= size.x || px.y >= size.y) return;
    vec2 uv = (vec2(px) + 0.5) / vec2(size);
    vec3 rd = normalize(mix(mix(rayLL.xyz, rayRL.xyz, uv.x), mix(rayLU.xyz, rayRU.xyz, uv.x), uv.y));
    vec3 ro = camPos.xyz;

    vec3 color = vec3(0.0);
    float weight = 1.0;
    float firstT = FAR;
    int firstNode = -1;
    for (int bounce = 0; bounce < 3; bounce++) {
        rd += vec3(equal(rd, vec3(0.0))) * 1.0e-6;
        int n;
        vec3 nrm;
        float t = trace(ro, rd, n, nrm);
        if (bounce == 0) { firstT = t; firstNode = n; }
        if (n < 0) { color += weight * vec3(0.05, 0.05, 0.1); break; }
        vec3 p = ro + rd * t;
        float r = reflectOn != 0 ? clamp(node[n].params.x, 0.0, 1.0) : 0.0;
        color += weight * (1.0 - r) * shade(n, p, nrm, rd);
        weight *= r;
        if (weight <= 0.0) break;
        ro = p + nrm * 0.01;
        rd = reflect(rd, nrm);
    }
    imageStore(vbf00, px, vec4(color, 1.0));

    // the centre pixel reports its first hit: distance, node, cells walked
    if (px == size / 2) info = vec4(firstT < FAR ? firstT : -1.0, float(firstNode), float(cellsVisited), 1.0);
}
