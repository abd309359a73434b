/*
 * Ray-traces a small scene of boxes and spheres on the GPU each frame and shows the result on
 * Android through GLSurfaceView. The constructor builds the CPU-side scene objects and empty
 * grid-cell lists without touching GL. prep() runs from onSurfaceCreated on each new context and
 * creates the quad buffers, an RGBA32F output texture, four bitmap textures bound as image units,
 * a compute program and a draw program, five uniform buffers at binding points 0 to 4 and a
 * storage buffer at 9. Each onDrawFrame writes the lights, camera, one moving node and a uniform
 * spatial grid into those buffers, dispatches the compute shader, reads back the storage buffer
 * and draws the output texture on a quad. The shader source strings and the four bitmaps must be
 * assigned before the surface is created, because prep() reads them.
 */
package com.ralnevex.rtfa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Open GL ES renderer


public class YdvGL_renderer implements GLSurfaceView.Renderer {
    /**
     * Draw-pass matrices. mxProj is set in onSurfaceChanged and mxView each frame, and mxMVP holds
     * their product. mxRot is a rotation by zero degrees, so the matrix sent to uMVP equals mxMVP.
     */
    public final float[] mxMVP = new float[16];
    public final float[] mxProj = new float[16];
    public final float[] mxView = new float[16];
    public final float[] mxRot = new float[16];

    /**
     * Shader sources compiled by prep(). They are read only when a GL context is created, so
     * changing them later has no effect until the next onSurfaceCreated. strComputeShader_code has
     * no initial value and stays null until it is assigned.
     */
    public String strVS_code="";
    public String strFS_code="";
    public String strComputeShader_code;
    /**
     * Direct, native-order buffers that prep() builds from squareCoords, uvCoords and drawOrder.
     * They stay null until the first context exists, and onDrawFrame hands them to GL by pointer.
     */
    public FloatBuffer vb = null, tb = null;
    public ShortBuffer drawListBuffer = null;

    static final int COORDS_PER_VERTEX = 3;
    static final int COORDS_PER_VERTEX_UV = 2;
    /**
     * Quad corners at z=0, in the order top-left, bottom-left, bottom-right, top-right. The
     * half-width 1.684 against the half-height 1.0 matches the output texture's aspect, 512/304 ≈
     * 1.684, so the traced image keeps its proportions.
     */
    public float squareCoords[] = {
            -1.684f, 1.0f, 0.0f,
            -1.684f, -1.0f, 0.0f,
            1.684f, -1.0f, 0.0f,
            1.684f, 1.0f, 0.0f };

    /**
     * Texture coordinates for the four corners, in the same order as squareCoords, so the top-left
     * corner samples (0,1) and the bottom-right corner samples (1,0).
     */
    public float uvCoords[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f };

    /**
     * Two triangles that share the diagonal from corner 0 to corner 2 cover the whole quad.
     */
    public short drawOrder[] = {0,1,2,  0,2,3 };

    /**
     * Bytes between consecutive vertices: COORDS_PER_VERTEX floats of 4 bytes each, 3 × 4 = 12.
     */
    public int vertexStride = 12;

    /**
     * Program handles, zero until prep() links them. Within every frame onDrawFrame switches from
     * program_compute to program_drawit.
     */
    public int program_compute = 0;
    public int program_drawit = 0;             // compile in @onSurfaceCreated()
    public String strTmp;
    public int BYTES_PER_INT = 4, BYTES_PER_FLOAT=4;

    /**
     * h_vfb00 is the compute output texture and h_tex01 to h_tex04 are the bitmap textures. The
     * attribute and uniform locations are looked up by name again in each frame.
     */
    public int h_vPos, h_vTex, h_vfb00, h_tex01, h_tex02, h_tex03, h_tex04;
    public int h_uMVP, h_uTex, h_ssbo_test;
    /**
     * Buffer names from one glGenBuffers call in prep(). The uniform buffers are attached to
     * binding points 0 (raycam), 1 (nodes), 2 (grid), 3 (grid list) and 4 (lights), and
     * h_ssbo_test is attached to storage binding 9.
     */
    public int h_ubo_raycam, h_ubo_nodes, h_ubo_grid, h_ubo_gn_list, h_ubo_lights;
    /**
     * Node type codes. node_bounds compares against the literals 2 and 3, so these values and
     * those tests must change together.
     */
    public int TYPE_SPHERE = 2;
    public int TYPE_BOX = 3;
    /**
     * Axis-aligned volume that is split into the grid, with origin sc_pos and extent sc_size. With
     * 100 × 50 × 80 spread over 10 × 5 × 8 cells, each cell is a 10-unit cube. update_raycam also
     * sends both vectors to the shader.
     */
    public Vector3f   sc_pos = new Vector3f(0.0f, 0.0f, 0.0f);
    public Vector3f   sc_size = new Vector3f(100.0f, 50.0f, 80.0f);
    /**
     * Grid resolution. Changing it changes the grid buffer size in prep() (X × Y × Z cells of 16
     * bytes each) and the cell index formula in update_grid.
     */
    public int GRIDSIZE_X = 10;
    public int GRIDSIZE_Y = 5;
    public int GRIDSIZE_Z = 8;
    public int stat_gnCount;
    /**
     * app_grid holds, for each cell, the indices of the nodes whose bounding box overlaps that
     * cell, and it is rebuilt every frame. app_gnList holds those indices flattened cell by cell
     * before they are copied to the grid-list buffer, and it has 1024 slots.
     */
    ArrayList app_grid[][][] = new ArrayList[GRIDSIZE_X][GRIDSIZE_Y][GRIDSIZE_Z];
    int app_gnList[] = new int[1024];

    /**
     * Camera approach. Over the first zip_end_ticks frames the orbit radius falls linearly from
     * zip_start_dist to zip_end_dist; at frame 30, for example, it is 500 − 30/60 × 380 = 310.
     */
    public float zip_start_dist = 500.0f;
    public float zip_end_dist = 120.0f;
    public int zip_end_ticks = 60;

    // texture 01: background walls
    public Bitmap bmapTex01, bmapTex02, bmapTex03, bmapTex04;
    /**
     * scene_num picks a layout in updateScene (0, 1 or 2). light_num picks the position of light 0
     * in update_lights (0, 1 or 2).
     */
    public int scene_num = 0;
    public int light_num = 0;

    /**
     * False until prep() has finished on the current context.
     */
    public boolean gl_context_loaded;
    Context appContext;
    public Camera cam ;
    public int odf_count = 0;
    /**
     * Output texture size. inv_x and inv_y are computed from it once, when the fields are
     * initialised: 512/8 = 64 and 304/8 = 38. These are the work-group counts passed to
     * glDispatchCompute, so changing t_width or t_height later does not change them.
     */
    public int t_width = 512;
    public int t_height = 304;
    public int inv_x = t_width / 8;
    public int inv_y = t_height / 8;
    /**
     * vbfFormat is used both for the output texture's storage and for its image binding. texFormat
     * must match the GL_RGBA8 storage that prepTextures allocates, because an image unit's format
     * has to be compatible with its texture.
     */
    public int vbfFormat = GLES31.GL_RGBA32F;
    public int texFormat = GLES31.GL_RGBA8;

    /**
     * CPU copy of one scene object. update_allNodes packs type, tex_num, pos, normal, size, color,
     * reflect, diff and spec into the node buffer. bb_pos and bb_size are used only on the CPU, to
     * place the node in the grid.
     */
    public class node_data {
        int type;
        Vector3f pos;
        Vector3f normal;
        Vector4f color;
        Vector3f size;
        float   reflect;
        float   diff;   // diffusion
        float   spec;   // specular
        int     tex_num;
        Vector3f bb_pos; // bounding box
        Vector3f bb_size;
        public node_data () {
            type = 0;
            pos = new Vector3f(0.0f,0.0f,0.0f);
            normal = new Vector3f(0.0f,0.0f,0.0f);
            color = new Vector4f(1.0f,0.0f,0.0f,0.0f);
            size = new Vector3f(0.0f,0.0f,0.0f);
            reflect = 0.0f;
            diff = 1.0f;
            spec = 1.0f;
            tex_num = 0;
            bb_pos = new Vector3f(0.0f,0.0f,0.0f);
            bb_size = new Vector3f(1.0f,1.0f,1.0f);
        }
    };
    /**
     * Only the first nodeCount entries of theNodes are filled and uploaded: 0 to 6 are fixed
     * objects and 7 to 32 are 26 cubes. Each node takes 96 bytes of the 16384-byte node buffer, so
     * 33 nodes use 3168 bytes.
     */
    public int nodeCount = 33;  // number of objects ( max = 256 )
    /**
     * Slots past nodeCount stay null. Each call to initNodes replaces every filled slot with a new
     * node_data.
     */
    public node_data theNodes[] = new node_data [256];
    public Vector3f   eyeRay = new Vector3f();
    /**
     * Frame counter that starts at 8888 and rises by one each frame.
     */
    public int fps_sum = 8888;
    /**
     * Overwritten each frame by read_ssbo_test with the four floats of the storage buffer, so the
     * initial values are seen only before the first frame.
     */
    public Vector4f test_info = new Vector4f(0.112f, 0.223f, 0.334f, 0.445f);
    /**
     * Frame timing in milliseconds. dt is the gap between the starts of consecutive onDrawFrame
     * calls, dt_max is its largest value and dt_over counts gaps over 33 ms; the last two leave
     * out the first 31 frames.
     */
    public long startTime = 0;
    public long endTime = 0;
    public long dt = 0;
    public long dt_max = 0;
    public long dt_over = 0;
    /**
     * Camera orbit radius and angle used by update_raycam. They are rewritten only during the
     * approach; after that both keep whatever value they hold.
     */
    public float cam_swrad;
    public float cam_radians;
    /**
     * Four flags, written in this order as the last 16 bytes of the raycam buffer.
     */
    public int controls_lightCount = 1;
    public int controls_showGrid = 0;
    public int controls_reflect = 1;
    public int controls_textures = 1;
    /**
     * Set this to true to have the next frame rebuild the scene through updateScene on the GL
     * thread, where the context is current. onDrawFrame clears it afterwards.
     */
    public boolean flagUpdate = false;
    /**
     * Duration in milliseconds of the latest node upload (full or single-node) and of the latest
     * grid rebuild.
     */
    public float stat_nodeUpdate_ms;
    public float stat_gridUpdate_ms;
    public String strGPU = "";

    /**
     * Runs without a GL context, so it only builds the empty cell lists and the CPU-side nodes;
     * the GL objects are created later in prep().
     */
    public YdvGL_renderer(Context context) {
        // Prepare to render
        appContext = context;
        cam = new Camera();
        for( int x=0; x<GRIDSIZE_X; x++ ) {
            for( int y=0; y<GRIDSIZE_Y; y++ ) {
                for( int z=0; z<GRIDSIZE_Z; z++ ) {
                    app_grid[x][y][z] = new ArrayList<Integer>();
                }
            }
        }
        initNodes(); // init nodes

        gl_context_loaded = false;  // need to do prep() when GL context is ready
    }

    /**
     * Creates every GL object the frame loop uses, and must run on the GL thread with a current
     * context. The order matters: the textures must exist before glBindImageTexture binds them,
     * and the node buffer must have storage before update_allNodes maps it.
     */
    public void prep() {
        int result[] = new int[1];
        int linkStatus[] = new int[1];

        // set color to clear frame
        GLES31.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // put 'geometry in bytebuffer for drawing
        ByteBuffer bb = ByteBuffer.allocateDirect(
                squareCoords.length * BYTES_PER_FLOAT);
        // Native byte order is needed so that GL reads the floats as they were written. The same
        // holds for every buffer below.
        bb.order(ByteOrder.nativeOrder());
        vb = bb.asFloatBuffer();
        vb.put(squareCoords);
        // put() leaves the position at the end and GL reads from the current position, so the
        // position is reset to 0. The index and UV buffers are rewound the same way.
        vb.position(0);

        // put object drawing order in bytebuffer
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                drawOrder.length * 2);
        // The index buffer was sized at drawOrder.length × 2 bytes, two bytes per short index.
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        // put texture 'map' in bytebuffer
        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                uvCoords.length * BYTES_PER_FLOAT);
        bb2.order(ByteOrder.nativeOrder());
        tb = bb2.asFloatBuffer();
        tb.put(uvCoords);
        tb.position(0);

        // Bind Image Textures: VBF write-only, source textures read-only
        GLES31.glActiveTexture(GLES31.GL_TEXTURE0);
        // Texture unit 0 was made active just above. It matters again in onDrawFrame, where uTex
        // is set to 0 to sample h_vfb00.
        h_vfb00 = prepVfb(t_width, t_height);
        h_tex01 = prepTextures(bmapTex01);
        h_tex02 = prepTextures(bmapTex02);
        h_tex03 = prepTextures(bmapTex03);
        h_tex04 = prepTextures(bmapTex04);
        // Image unit 0 is the compute shader's write-only output and units 1 to 4 are the
        // read-only bitmaps. These unit numbers must agree with the image bindings in
        // strComputeShader_code.
        GLES31.glBindImageTexture(0, h_vfb00, 0, false, 0, GLES31.GL_WRITE_ONLY, vbfFormat);  // VBF 00
        GLES31.glBindImageTexture(1, h_tex01, 0, false, 0, GLES31.GL_READ_ONLY, texFormat);  // TEX 01
        GLES31.glBindImageTexture(2, h_tex02, 0, false, 0, GLES31.GL_READ_ONLY, texFormat);  // TEX 02
        GLES31.glBindImageTexture(3, h_tex03, 0, false, 0, GLES31.GL_READ_ONLY, texFormat);  // TEX 03
        GLES31.glBindImageTexture(4, h_tex04, 0, false, 0, GLES31.GL_READ_ONLY, texFormat);  // TEX 04

        // Prepare pixel 'drawing'
        int vertexShader = loadShader(GLES31.GL_VERTEX_SHADER,strVS_code);
        // After linking, both shaders are detached and deleted. The linked program keeps its
        // executable, so nothing below needs the shader objects.
        int fragmentShader = loadShader(GLES31.GL_FRAGMENT_SHADER,strFS_code);
        program_drawit = GLES31.glCreateProgram();
        GLES31.glAttachShader(program_drawit,vertexShader);
        GLES31.glAttachShader(program_drawit,fragmentShader);
        GLES31.glLinkProgram(program_drawit);
        GLES31.glDetachShader(program_drawit,vertexShader);
        GLES31.glDeleteShader(vertexShader);
        GLES31.glDetachShader(program_drawit,fragmentShader);
        GLES31.glDeleteShader(fragmentShader);

        // Compute Shader ...
        int compute_shader = GLES31.glCreateShader (GLES31.GL_COMPUTE_SHADER);
        // The compile and link results of the compute program are logged under the tag KWY, with
        // the info log on failure. Execution continues either way.
        GLES31.glShaderSource (compute_shader, strComputeShader_code);
        GLES31.glCompileShader (compute_shader);
        GLES31.glGetShaderiv(compute_shader, GLES31.GL_COMPILE_STATUS, result,0);
        strTmp = "CS compiled[0]: "+result[0];
        Log.d("KWY", strTmp);
        if( result[0] == 0 ) {
            Log.d("KWY", GLES31.glGetShaderInfoLog(compute_shader));
        }

        // Attach the shader to a Program ...
        program_compute = GLES31.glCreateProgram();
        GLES31.glAttachShader(program_compute, compute_shader);
        GLES31.glLinkProgram(program_compute);
        GLES31.glGetProgramiv(program_compute, GLES31.GL_LINK_STATUS, linkStatus,0);
        strTmp = "CS linked[0]: "+linkStatus[0];
        Log.d("KWY", strTmp);
        if( linkStatus[0] == 0 ) {
            Log.d("KWY", "Link errror: " + GLES31.glGetProgramInfoLog(program_compute));
        }
        GLES31.glDetachShader(program_compute,compute_shader);
        GLES31.glDeleteShader(compute_shader);

        // create gpu buffer objects
        int[] h_array = new int[6];
        // All six names are generated at once, and the array order decides which handle each
        // buffer gets.
        GLES31.glGenBuffers(6, h_array, 0);
        h_ubo_raycam = h_array[0];
        h_ubo_nodes = h_array[1];
        h_ubo_grid = h_array[2];
        h_ubo_gn_list = h_array[3];
        h_ubo_lights = h_array[4];
        h_ssbo_test = h_array[5];

        // Grid buffer - reset
        ByteBuffer bbGrid = ByteBuffer.allocateDirect(GRIDSIZE_X * GRIDSIZE_Y * GRIDSIZE_Z * (4*BYTES_PER_INT));
        // Grid buffer: 10 × 5 × 8 = 400 cells of four ints, 16 bytes each, 6400 bytes in all,
        // zero-filled by allocateDirect. update_grid rewrites it every frame.
        bbGrid.order(ByteOrder.nativeOrder());
        bbGrid.position(0);
        // Bind the buffer to the context (OpenGL)
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_grid);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, bbGrid.capacity(), bbGrid, GLES31.GL_DYNAMIC_DRAW);
        // glBindBufferBase attaches the buffer to indexed binding point 2. Unbinding the generic
        // target afterwards leaves that attachment in place, and the buffers below follow the same
        // pattern.
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 2, h_ubo_grid);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER,0);

        // Lights - reset
        ByteBuffer bbLights = ByteBuffer.allocateDirect(256);
        // Lights buffer of 256 bytes. update_lights writes its first 64 bytes each frame.
        bbLights.order(ByteOrder.nativeOrder());
        bbLights.position(0);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_lights);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, bbLights.capacity(), bbLights, GLES31.GL_DYNAMIC_DRAW);
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 4, h_ubo_lights);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER,0);

        // Grid list - reset
        ByteBuffer bbGnList = ByteBuffer.allocateDirect(4096*(4*BYTES_PER_INT));    /// 4 ints
        // Grid-list buffer: 4096 slots of 16 bytes, 65536 bytes in all. update_grid writes one
        // node index at the start of each slot.
        bbGnList.order(ByteOrder.nativeOrder());
        bbGnList.position(0);
        // Bind the buffer to the context (OpenGL)
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_gn_list);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, bbGnList.capacity(), bbGnList, GLES31.GL_DYNAMIC_DRAW);
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 3, h_ubo_gn_list);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER,0);

        // Raycam - reset
        ByteBuffer bbRaycam = ByteBuffer.allocateDirect(BYTES_PER_FLOAT * 32);
        // Raycam buffer: 32 floats, 128 bytes. update_raycam fills it completely with seven
        // 4-float vectors and four ints.
        bbRaycam.order(ByteOrder.nativeOrder());
        // Bind the buffer to the context (OpenGL)
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_raycam);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, bbRaycam.capacity(), bbRaycam, GLES31.GL_DYNAMIC_DRAW);
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 0, h_ubo_raycam);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER,0);

        // Nodes - reset
        ByteBuffer bbNodes = ByteBuffer.allocateDirect(64*256);
        // Node buffer: 64 × 256 = 16384 bytes. update_allNodes, called right after, fills the
        // first nodeCount records, so this storage must exist first.
        bbNodes.order(ByteOrder.nativeOrder());
        bbNodes.position(0);
        // Bind the buffer to the context (OpenGL)
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_nodes);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, bbNodes.capacity(), bbNodes, GLES31.GL_DYNAMIC_DRAW);
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 1, h_ubo_nodes);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER,0);

        // Nodes - update
        update_allNodes();

        // SSBO - test
        ByteBuffer bbTest = ByteBuffer.allocateDirect (BYTES_PER_FLOAT*4); // size in bytes
        // Storage buffer of four floats, starting as (1, 0, 0, 0). Writing through the float view
        // leaves bbTest at position 0, so glBufferData uploads all 16 bytes.
        bbTest.order(ByteOrder.nativeOrder());
        FloatBuffer fbTest = bbTest.asFloatBuffer();
        fbTest.put(1.0f).put(0f).put(0f).put(0f);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, h_ssbo_test);
        GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, bbTest.capacity(), bbTest, GLES31.GL_DYNAMIC_DRAW);
        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 9, h_ssbo_test); // 9 matches layout SSBO binding in compute
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);

        int bidx = GLES31.glGetUniformBlockIndex(program_compute, "b_raycam");

        int[] info = new int[2];
        GLES31.glGetActiveUniformBlockiv(program_compute, bidx, GLES31.GL_UNIFORM_BLOCK_DATA_SIZE, info, 0);

        IntBuffer ib = IntBuffer.allocate(1);
        GLES31.glGetIntegerv(GLES31.GL_MAX_COMPUTE_TEXTURE_IMAGE_UNITS, ib);

        // get GPU info
        strGPU = GLES31.glGetString(GLES31.GL_RENDERER);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Clear to all black, and do all the Open GL preparations.
        // Called for each new GL context, as after a pause, whose handles prep() makes anew.
        prep();
        // Set only after prep() returns, so a true value means the new context's handles are in
        // place.
        gl_context_loaded = true;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The viewport follows the surface size, and the projection uses the surface's aspect
        // ratio.
        GLES31.glViewport(0, 0, width, height);
        // The frustum spans ±ratio by ±1 at the near distance of 3. The eye sits at z=3 and the
        // quad at z=0, so the quad lies at that distance. With a ratio of 1.684 the quad fills the
        // width; with a ratio of 2.0 it covers 1.684/2 ≈ 84% of it.
        float ratio = (float) width / height;
        Matrix.frustumM(mxProj, 0, -ratio, ratio, -1f, 1f, 3f, 7f);

    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // not-so-magical timing
        float[] scratch = new float[16];
        // Times are whole milliseconds. The check runs before odf_count is incremented, so the
        // first 31 frames are left out of dt_max and dt_over. 33 ms is about one frame at 30
        // frames per second.
        endTime = System.nanoTime() / 1000000;
        dt = endTime - startTime;
        if( odf_count>30 && dt>dt_max ) { dt_max = dt; } // keep max dt
        if( odf_count>30 && dt>33   ) { dt_over++; }
        startTime = System.nanoTime() / 1000000;
        odf_count++;
        fps_sum++;

        // Clear the screen and activate shader program
        GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
        // Per-frame order: write the scene data to the uniform buffers, dispatch the compute
        // shader, make its writes visible, read the storage buffer, then draw the output texture.
        // The buffer updates come before the dispatch so the shader sees this frame's state.
        GLES31.glUseProgram(program_compute);
        // A pending scene change is applied here, on the GL thread, because updateScene maps the
        // node buffer. It runs before update_singleNode, so node 2's animated x is written after
        // the full upload.
        if( flagUpdate == true ) { updateScene(); flagUpdate = false; }
        update_lights(); // need to do ALWAYS: when near a light, it needs to disappear from view
        update_raycam();
        update_singleNode();
        update_grid();

        // Dispatch compute shader program
        GLES31.glDispatchCompute(inv_x, inv_y, 1);
        // The shader's image stores and storage-buffer writes must be done before the draw pass
        // samples the frame texture and before the storage buffer is mapped for reading.
        GLES31.glMemoryBarrier(GLES31.GL_TEXTURE_FETCH_BARRIER_BIT | GLES31.GL_BUFFER_UPDATE_BARRIER_BIT);

        // read ssbo information
        read_ssbo_test();

        // Now re-draw vbf00 onto render screen
        GLES31.glUseProgram(program_drawit);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mxView, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mxMVP, 0, mxProj, 0, mxView, 0);

        // Create a rotation transformation
        Matrix.setRotateM(mxRot, 0, 0.0f, 0f, 0f, 1f);   // for real, put angle in [3] that ticks up 0->360->0 if you want rotation

        // Combine
        Matrix.multiplyMM(scratch, 0, mxMVP, 0, mxRot, 0);

        // Apply the projection and view transformation
        h_uMVP = GLES31.glGetUniformLocation(program_drawit, "uMVP");
        // The view places the eye at (0,0,3) looking at the origin with y up. The rotation angle
        // is 0, so scratch equals mxProj × mxView. A uniform name missing from the program gives
        // location -1, which glUniform calls ignore.
        GLES31.glUniformMatrix4fv(h_uMVP, 1, false, scratch, 0);

        // Prepare the square coordinate data
        h_vPos = GLES31.glGetAttribLocation(program_drawit, "vPos");
        // Attribute data comes straight from the client-side buffers vb and tb, with no vertex
        // buffer object bound.
        GLES31.glEnableVertexAttribArray(h_vPos);
        GLES31.glVertexAttribPointer(h_vPos, COORDS_PER_VERTEX, GLES31.GL_FLOAT, false, vertexStride, vb);

        // Prepare the texture map
        h_vTex = GLES31.glGetAttribLocation(program_drawit, "vTex");
        GLES31.glEnableVertexAttribArray(h_vTex);
        // A stride of 0 means tightly packed pairs of floats.
        GLES31.glVertexAttribPointer(h_vTex, COORDS_PER_VERTEX_UV, GLES31.GL_FLOAT, false, 0, tb);

        // Bind texture map
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, h_vfb00);

        // Set the sampler texture unit to our cool texture
        h_uTex = GLES31.glGetUniformLocation(program_drawit, "uTex");
        // Texture unit 0 is still the active unit set in prep(). Binding h_vfb00 there and setting
        // uTex to 0 makes the draw program sample the compute output.
        GLES31.glUniform1i(h_uTex, 0);

        // Draw the square
        GLES31.glDrawElements(GLES31.GL_TRIANGLES, drawOrder.length, GLES31.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES31.glDisableVertexAttribArray(h_vPos);
    }

    /**
     * Every 10000 ms, vv sweeps from 0 to 1, so node 2's x runs from 40 to 80 and then jumps back.
     * For example, 2500 ms into a cycle gives vv = 0.25 and x = 50. The node's bounding box is
     * refreshed for update_grid, and only that one float is written to the GPU.
     */
    public void update_singleNode() { // moves node 2 along x over a repeating cycle
        long startTime = System.nanoTime();
        long tau=10000;
        final float vv = (float)((System.nanoTime()/1_000_000) % tau) / tau;  // 0.0-1.0 every tau ms
        float v = 40.0f + 40.0f * vv;
        theNodes[2].pos.x = v;
        node_bounds(2);

        // update the node info
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_nodes);
        // The whole node buffer is mapped for writing with no invalidate flag, so bytes that are
        // not written keep their contents. A null map skips both the write and the timing.
        ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, 64*256, GLES31.GL_MAP_WRITE_BIT);
        if(mapBuf != null) {
            mapBuf.order(ByteOrder.nativeOrder());

            int node_num = 2;
            // Node records are 24 four-byte values (96 bytes), and pos.x follows the four leading
            // ints. Node 2's x therefore sits at 2 × 96 + 16 = 208, matching the layout in
            // update_allNodes.
            int m_pos = node_num * (24*BYTES_PER_FLOAT); // 24 values per node
            m_pos += (4*BYTES_PER_FLOAT); // position
            mapBuf.position(m_pos);
            mapBuf.putFloat(theNodes[node_num].pos.x);

            GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);

            long endTime = System.nanoTime();
            long diff = (endTime-startTime);
            float dur_ms = diff/1_000_000.0f;
            stat_nodeUpdate_ms = dur_ms;
        }
    }

    /**
     * Resets every node through initNodes, then overrides selected nodes for scene 1 or 2; any
     * other scene_num gives the default layout. The default colours come from a new Random on each
     * call, so they change on every rebuild.
     */
    public void updateScene() {
        // sets up scene objects based on value of 'scene_num'
        int i;

        initNodes();

        // scene 0
        if( scene_num == 0 ) {
            // everything already set up by the initNodes() function
        }

        // scene 1
        if( scene_num == 1 ) {
            // In scene 1, cubes 7 to 32 and node 2 become spheres of radius 5. Each centre is the
            // former box corner moved 5 units on each axis; the cube at (50.5, 10, 20.5), for
            // example, becomes a sphere centred at (55.5, 15, 25.5) that occupies about the same
            // space. Nodes 4 and 5 are shrunk to zero size.
            theNodes[0].tex_num = 1;
            theNodes[1].size.set(30.0f, 30.0f, 30.0f);
            theNodes[1].diff = 1.0f;
            theNodes[1].spec = 0.5f;
            theNodes[1].color.set(0.8f, 0.8f, 0.8f, 1.0f);
            theNodes[4].size.set (0.0f, 0.0f, 0.0f);
            theNodes[5].size.set (0.0f, 0.0f, 0.0f);
            for( i=7; i<=32; i++ ) {
                theNodes[i].type = TYPE_SPHERE;
                theNodes[i].tex_num = 0;
                theNodes[i].pos.x += 5.0f;
                theNodes[i].pos.y += 5.0f;
                theNodes[i].pos.z += 5.0f;
                theNodes[i].size.set(5.0f, 5.0f, 5.0f);
            }
            theNodes[2].type = TYPE_SPHERE;
            theNodes[2].tex_num = 0;
            theNodes[2].pos.x += 5.0f;
            theNodes[2].pos.y += 5.0f;
            theNodes[2].pos.z += 5.0f;
            theNodes[2].size.set(5.0f,5.0f,5.0f);
        }

        // scene 2
        if( scene_num == 2 ) {
            // In scene 2, cubes 7 to 32 become a row of radius-5 spheres along x at y 10 and z 60.
            // Node i sits at x = (i − 7) × 10, so node 12 is at 50 and node 32 at 250. Node 32
            // lies beyond the 100-unit grid, and update_grid clamps it into the last column.
            theNodes[0].tex_num = 0;
            theNodes[0].color.set(0.1f,0.1f,0.1f,1.0f);
            theNodes[0].reflect = 1.0f;
            theNodes[1].tex_num = 3;
            theNodes[1].pos.set(50.0f, 10.0f, 20.0f);
            theNodes[1].size.set(30.0f, 30.0f, 30.0f);
            theNodes[1].reflect = 1.0f;
            theNodes[1].diff = 1.0f;
            theNodes[1].spec = 1.0f;
            theNodes[1].color.set(0.5f,0.5f,0.5f,1.0f);
            theNodes[2].type=TYPE_SPHERE;
            theNodes[2].tex_num=2;
            theNodes[2].reflect=1.0f;
            theNodes[2].pos.set(40.0f,40.0f,20.0f);
            theNodes[2].size.set(15.0f,15.0f,15.0f);
            theNodes[2].color.set(1.0f,1.0f,1.0f,1.0f);
            theNodes[6].size.set(0.0f,0.0f,0.0f);
            for( i=7; i<=32; i++ ) {
                theNodes[i].type = TYPE_SPHERE;
                theNodes[i].tex_num = 0;
                theNodes[i].reflect = 1.0f;
                theNodes[i].color.set(0.5f,0.5f,0.5f,1.0f);
                theNodes[i].pos.set((i-7)*10.0f,10.0f,60.0f);
                theNodes[i].size.set(5.0f,5.0f,5.0f);
            }
        }

        // need to copy node info into GPU memory
        // first, find the bounding boxes for any "spheres"
        for( i=0; i<nodeCount; i++ ) {
            // The scene overrides change type, position and size after initNodes computed the
            // boxes, so every bounding box is recomputed before the upload.
            node_bounds(i);
        }
        update_allNodes();  // uses the glUnmap method

    }

    /**
     * Packs each of the first nodeCount nodes, in order from offset 0, as six groups of four
     * values: type, tex_num and two zero ints; pos with w 1; normal with w 1; size with w 1;
     * colour rgba; reflect, diff, spec and a zero pad. Bytes after the last record are left as
     * they were. The elapsed time goes to stat_nodeUpdate_ms.
     */
    public void update_allNodes() {
        long startTime = System.nanoTime();

        // update the node info in GPU
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_nodes);
        ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, 64*256, GLES31.GL_MAP_WRITE_BIT);
        if(mapBuf != null) {
            mapBuf.order(ByteOrder.nativeOrder());

            // now write nodes
            for( int nodenum=0; nodenum<nodeCount; nodenum++ ) {
                mapBuf.putInt(theNodes[nodenum].type).putInt(theNodes[nodenum].tex_num).putInt(0).putInt(0);
                mapBuf.putFloat(theNodes[nodenum].pos.x).putFloat(theNodes[nodenum].pos.y).putFloat(theNodes[nodenum].pos.z).putFloat(1.0f);
                mapBuf.putFloat(theNodes[nodenum].normal.x).putFloat(theNodes[nodenum].normal.y).putFloat(theNodes[nodenum].normal.z).putFloat(1.0f);
                mapBuf.putFloat(theNodes[nodenum].size.x).putFloat(theNodes[nodenum].size.y).putFloat(theNodes[nodenum].size.z).putFloat(1.0f);
                mapBuf.putFloat(theNodes[nodenum].color.x).putFloat(theNodes[nodenum].color.y).putFloat(theNodes[nodenum].color.z).putFloat(theNodes[nodenum].color.w);
                mapBuf.putFloat(theNodes[nodenum].reflect);
                mapBuf.putFloat(theNodes[nodenum].diff );
                mapBuf.putFloat( theNodes[nodenum].spec );
                mapBuf.putFloat( 0f );  // padding
            }
            mapBuf.position(0);

            GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);

            long endTime = System.nanoTime();
            long diff = (endTime-startTime);
            float dur_ms = diff/1_000_000.0f;
            stat_nodeUpdate_ms = dur_ms;
        }
    }

    /**
     * Spheres (type 2) treat pos as the centre and size as the per-axis radius, so the box runs
     * from pos − size and spans 2 × size. Node 1 at (10,15,30) with radius 22 gets bb_pos
     * (−12,−7,8) and bb_size 44. Boxes (type 3) already use pos as the minimum corner and size as
     * the extent. Any other type leaves the box unchanged.
     */
    public void node_bounds (int nodenum) {
        // nodenum is an index into theNodes[]
        // get node's bounding boxes (spheres and boxes)
        if( theNodes[nodenum].type == 2 ) {
            float vx = theNodes[nodenum].pos.x - theNodes[nodenum].size.x;
            float vy = theNodes[nodenum].pos.y - theNodes[nodenum].size.y;
            float vz = theNodes[nodenum].pos.z - theNodes[nodenum].size.z;
            theNodes[nodenum].bb_pos.set(vx,vy,vz);
            float sx = theNodes[nodenum].size.x * 2f;
            float sy = theNodes[nodenum].size.y * 2f;
            float sz = theNodes[nodenum].size.z * 2f;
            theNodes[nodenum].bb_size.set(sx,sy,sz);
        }
        if( theNodes[nodenum].type == 3 ) {
            theNodes[nodenum].bb_pos.set( theNodes[nodenum].pos );
            theNodes[nodenum].bb_size.set( theNodes[nodenum].size );
        }
    }

    /**
     * Rebuilds the uniform grid on the CPU from each node's bounding box, then uploads two
     * buffers. The first holds, for each cell, a start index into the flattened list and a count;
     * the second holds the list of node indices itself.
     */
    public void update_grid() {
        Vector3f v1 = new Vector3f();
        Vector3f v2 = new Vector3f();
        Vector3f bp1 = new Vector3f();
        Vector3f bp2 = new Vector3f();
        int x,y,z;
        int x1,y1,z1;
        int x2,y2,z2;
        int node_num;
        int dataBlockStartIdx=0;
        int i;
        long startTime = System.nanoTime();

        // first, clear the grid info
        for( x=0; x<GRIDSIZE_X; x++ ) {
            for( y=0; y<GRIDSIZE_Y; y++ ) {
                for( z=0; z<GRIDSIZE_Z; z++ ) {
                    app_grid[x][y][z].clear();
                }
            }
        }

        // get size for each axis
        v1.set( sc_pos );
        v2.set( sc_pos );
        v2.add(sc_size);
        // Cell size on each axis and its reciprocal turn a coordinate into a cell index. For
        // example, 100/10 = 10 gives a div_dx of 0.1.
        float dx = (v2.x-v1.x) / GRIDSIZE_X;
        float div_dx = 1f / dx;
        float dy = (v2.y-v1.y) / GRIDSIZE_Y;
        float div_dy = 1f / dy;
        float dz = (v2.z-v1.z) / GRIDSIZE_Z;
        float div_dz = 1f / dz;

        // loop thru objects, place each into the grid (overlay w/bottom-left end subdivision grid)
        for( node_num=0; node_num<nodeCount; node_num++ ) {

            // get obj's bounding box
            bp1.set( theNodes[node_num].bb_pos );
            bp2.set( theNodes[node_num].bb_pos );
            bp2.add(theNodes[node_num].bb_size);

            // get grid xyz bounds
            x1 = (int)((bp1.x-v1.x)*div_dx);
            x2 = (int)((bp2.x-v1.x)*div_dx);
            if(x1<0) { x1=0; } if(x1>GRIDSIZE_X-1) { x1=GRIDSIZE_X-1; } if(x2<0) { x2=0; } if(x2>GRIDSIZE_X-1) { x2=GRIDSIZE_X-1; }
            y1 = (int)((bp1.y-v1.y)*div_dy);
            y2 = (int)((bp2.y-v1.y)*div_dy);
            if(y1<0) { y1=0; } if(y1>GRIDSIZE_Y-1) { y1=GRIDSIZE_Y-1; } if(y2<0) { y2=0; } if(y2>GRIDSIZE_Y-1) { y2=GRIDSIZE_Y-1; }
            z1 = (int)((bp1.z-v1.z)*div_dz);
            z2 = (int)((bp2.z-v1.z)*div_dz);
            if(z1<0) { z1=0; } if(z1>GRIDSIZE_Z-1) { z1=GRIDSIZE_Z-1; } if(z2<0) { z2=0; } if(z2>GRIDSIZE_Z-1) { z2=GRIDSIZE_Z-1; }

            // drop node into 1+ grid cells
            for( x=x1; x<=x2; x++ ) { for( y=y1; y<=y2; y++ ) { for( z=z1; z<=z2; z++ ) {
                     // A node is added once to every cell in the inclusive index range. The ground
                     // slab, size 98 × 6 × 79.9 at the origin, covers x 0–9, y 0 and z 0–7, which
                     // is 80 cells.
                     app_grid[x][y][z].add( node_num );
            } } }
        }

        // write grid to gpu
        // -loop thru subdivision grid cells, fill in object entries from "obj-list"
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_grid);
        int m_size = (GRIDSIZE_X * GRIDSIZE_Y * GRIDSIZE_Z * (4*BYTES_PER_INT));
        ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, m_size, GLES31.GL_MAP_WRITE_BIT);
        // Mapped with GL_MAP_WRITE_BIT only, so any bytes that are not written below keep their
        // previous values.
        mapBuf.order(ByteOrder.nativeOrder());

        // first, set all grid cells to "empty" (-1 in the first int)
        dataBlockStartIdx = 0;
        // Every cell first gets −1 in its first int, so cells left empty this frame read as empty.
        // Cells are 16 bytes apart.
        for( x=0; x<GRIDSIZE_X; x++ ) {
            for( y=0; y<GRIDSIZE_Y; y++) {
                for( z=0; z<GRIDSIZE_Z; z++ ) {
                    mapBuf.position(dataBlockStartIdx);
                    mapBuf.putInt(-1);
                    dataBlockStartIdx += ((1+1+2)*BYTES_PER_INT); // 4 ints are stored per cell
                }
            }
        }

        // second, copy object idx's from app_grid[] to idx1 in GPU grid[] (& to app_gnList[])
        int idxGn=0;
        for( x=0; x<GRIDSIZE_X; x++ ) {
            for( y=0; y<GRIDSIZE_Y; y++) {
                for( z=0; z<GRIDSIZE_Z; z++ ) {
                    int sz = app_grid[x][y][z].size();
                    if( sz>0 ) {
                        // Cells are laid out x-major, at index Y×Z×x + Z×y + z times 16 bytes;
                        // cell (1,2,3) is 40 + 16 + 3 = 59, at byte 944. The first int is the
                        // start in the list and the second is the count, and the indices of one
                        // cell are contiguous.
                        dataBlockStartIdx = ((GRIDSIZE_Y*GRIDSIZE_Z*x + GRIDSIZE_Z*y + z)*(4*BYTES_PER_INT)); // 4 ints per cell
                        mapBuf.position(dataBlockStartIdx+0); mapBuf.putInt(idxGn);
                        mapBuf.position(dataBlockStartIdx+(1*BYTES_PER_INT)); mapBuf.putInt(sz);
                        for( i=0; i<sz; i++ ) {
                            node_num = (int)app_grid[x][y][z].get(i);
                            // idxGn counts every node-in-cell entry across all cells, so a node
                            // that lies in several cells appears several times.
                            app_gnList[idxGn] = node_num;
                            idxGn++;
                        }
                    }
                }
            }
        }
        mapBuf.position(0);
        GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);

        // write app_gnList[] to GPU's gLst UBO
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_gn_list);
        m_size = (4096*(4*BYTES_PER_INT));    // 4 ints
        mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, m_size, GLES31.GL_MAP_WRITE_BIT);
        mapBuf.order(ByteOrder.nativeOrder());
        for( i=0; i<idxGn; i++ ) {
            // Each list entry takes its own 16-byte slot, with the index in the first 4 bytes.
            mapBuf.position(i*(4*BYTES_PER_INT));
            mapBuf.putInt( app_gnList[i] );
        }
        GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);

        long endTime = System.nanoTime();
        long diff = (endTime-startTime);
        float dur_ms = diff/1_000_000.0f;
        stat_gridUpdate_ms = dur_ms;
        // stat_gnCount records how many list entries were written this frame.
        stat_gnCount = idxGn;
    }

 /**
  * Maps the four floats for reading after the barrier in onDrawFrame. A read map without the
  * unsynchronized flag waits for the dispatch to finish, so the values include this frame's
  * writes.
  */
 public void read_ssbo_test() {
     // Read data from SSBO
     GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, h_ssbo_test);
     ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_SHADER_STORAGE_BUFFER,
             0, BYTES_PER_FLOAT*4, GLES31.GL_MAP_READ_BIT);
     mapBuf.order(ByteOrder.nativeOrder());
     FloatBuffer fb = mapBuf.asFloatBuffer();
     test_info.x = fb.get(0); test_info.y = fb.get(1); test_info.z = fb.get(2); test_info.w = fb.get(3);
     GLES31.glUnmapBuffer(GLES31.GL_SHADER_STORAGE_BUFFER);
 }

 public void update_raycam () {

     // The projection uses the output texture's aspect, 512/304 ≈ 1.684, rather than the
     // surface's.
     cam.setFrustumPerspective (45.0f, (float)t_width/t_height, 1.0f, 2.0f);

     // Runs on frames 1 to 60, because odf_count is incremented before this call. At frame 60 the
     // radius reaches 500 − 380 = 120; from then on this method no longer rewrites the radius or
     // the angle.
     if( odf_count<=zip_end_ticks ) {
         float change = zip_start_dist - zip_end_dist;
         float delta = (float)odf_count / (float)zip_end_ticks * change;
         cam_swrad = zip_start_dist - delta;
         cam_radians = 0.2f;
     }

     // The camera orbits the look-at point at height 45. With a radius of 120 and an angle of 0.2,
     // x ≈ 50 + 23.8 = 73.8 and z ≈ 40 + 117.6 = 157.6. Math.abs keeps the camera on the +z side
     // of 40.
     float camx = 50 + (cam_swrad * (float)Math.sin(cam_radians));
     float camy = 45;
     float camz = 40 + Math.abs(cam_swrad * (float)Math.cos(cam_radians));
     cam.setLookAt(new Vector3f(camx,camy,camz), new Vector3f(50,10,40), new Vector3f(0,1,0));      // hard-coded at the moment

     GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_raycam);
     int m_size =  BYTES_PER_FLOAT*32;
     ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, m_size, GLES31.GL_MAP_WRITE_BIT);
     mapBuf.order(ByteOrder.nativeOrder());

     // The writes fill all 128 bytes: the camera position, four corner rays, the grid origin and
     // the grid size as 4-float vectors with zero w, then the four control ints.
     mapBuf.putFloat(cam.getPosition().x).putFloat(cam.getPosition().y).putFloat(cam.getPosition().z).putFloat(0.0f);
     // camera position, then eye rays through the four screen corners
     cam.getEyeRay(-1f, -1f, eyeRay);
     // The corner arguments go (−1,−1), (−1,1), (1,−1), (1,1), which fixes each ray's slot. eyeRay
     // is reused, so each ray is written out before the next call overwrites it.
     mapBuf.putFloat(eyeRay.x).putFloat(eyeRay.y).putFloat(eyeRay.z).putFloat(0.0f);
     cam.getEyeRay(-1f, 1f, eyeRay);
     mapBuf.putFloat(eyeRay.x).putFloat(eyeRay.y).putFloat(eyeRay.z).putFloat(0.0f);
     cam.getEyeRay(1f, -1f, eyeRay);
     mapBuf.putFloat(eyeRay.x).putFloat(eyeRay.y).putFloat(eyeRay.z).putFloat(0.0f);
     cam.getEyeRay(1f, 1f, eyeRay);
     mapBuf.putFloat(eyeRay.x).putFloat(eyeRay.y).putFloat(eyeRay.z).putFloat(0.0f);

     mapBuf.putFloat(sc_pos.x).putFloat(sc_pos.y).putFloat(sc_pos.z).putFloat(0.0f); // starting vector for subdiv-grid
     mapBuf.putFloat(sc_size.x).putFloat(sc_size.y).putFloat(sc_size.z).putFloat(0.0f); // size vector for subdiv-grid

     // The four ints fill the last 16 bytes: 7 × 16 + 16 = 128 = m_size.
     mapBuf.putInt(controls_lightCount);
     mapBuf.putInt(controls_showGrid);
     mapBuf.putInt(controls_reflect);
     mapBuf.putInt(controls_textures);

     mapBuf.position(0);
     GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);
 }

 /**
  * Writes two lights of two 4-float vectors each, 64 of the buffer's 256 bytes. Light 0 takes its
  * position from light_num with white (1,1,1,1); light 1 is fixed at (120,40,60) with
  * (0.5,0.5,0,1).
  */
 public void update_lights() {
     GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, h_ubo_lights);
     ByteBuffer mapBuf = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_UNIFORM_BUFFER, 0, 256, GLES31.GL_MAP_WRITE_BIT);
     mapBuf.order(ByteOrder.nativeOrder());
     // light0
     mapBuf.position(0 * (4 * BYTES_PER_FLOAT));
     switch( light_num ) {
         case 0: mapBuf.putFloat(40f).putFloat(70f).putFloat(90f).putFloat(0f); break;
         case 1: mapBuf.putFloat(15f).putFloat(70f).putFloat(55f).putFloat(0f); break;
         case 2: mapBuf.putFloat(50f).putFloat(12f).putFloat(70f).putFloat(0f); break;
     }
     mapBuf.putFloat(1f).putFloat(1f).putFloat(1f).putFloat(1f);
     // light1
     mapBuf.putFloat(120).putFloat(40).putFloat(60).putFloat(0); // x, y, z, <unused>
     mapBuf.putFloat(0.5f).putFloat(0.5f).putFloat(0f).putFloat(1f); // brightness

     mapBuf.position(0);
     GLES31.glUnmapBuffer(GLES31.GL_UNIFORM_BUFFER);
 }

    /**
     * Logs the result of glGetError under the tag KWY with the caller's label. Each call reads and
     * clears one pending error flag, so several pending errors need several calls.
     */
    public void checkErrors(String strInfo) {
        int errorCheckValue = GLES31.glGetError();
        if (errorCheckValue != GLES31.GL_NO_ERROR) {
            String strError = GLU.gluErrorString ( errorCheckValue );
            Log.d("KWY", ">>checkErrors [" + strInfo + "] ERROR: " + strError);
        } else {
            Log.d("KWY", ">>checkErrors [" + strInfo + "] OK");
        }
    }

    /**
     * Creates and compiles one shader of the given type and returns its handle. Checking the
     * compile status is left to the caller.
     */
    public static int loadShader(int type, String shaderCode){
        int shader = GLES31.glCreateShader(type);
        GLES31.glShaderSource(shader, shaderCode);
        GLES31.glCompileShader(shader);
        return shader;
    }

    /**
     * Allocates the compute output texture with immutable single-level storage through
     * glTexStorage2D, which GLES 3.1 requires for glBindImageTexture. Nearest filtering is set
     * because 32-bit float textures are not filterable in core GLES.
     */
    public int prepVfb(int use_w, int use_h) {
        int[] textureHandle = new int[1];
        GLES31.glGenTextures(1, textureHandle, 0);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureHandle[0]);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_NEAREST);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_NEAREST);
        GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, vbfFormat, use_w, use_h);
        return textureHandle[0];
    }

    /**
     * Uploads a bitmap into an immutable GL_RGBA8 texture and returns its handle. Rows are copied
     * bottom to top, so the bitmap's bottom row lands in texture row 0, which GL places at t = 0.
     * Each pixel becomes red, green and blue bytes plus a zero alpha byte, four bytes per pixel,
     * so rows need no extra alignment.
     */
    public int prepTextures(Bitmap bmapUse) {
        int[] textureHandle = new int[1];
        GLES31.glGenTextures(1, textureHandle, 0);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureHandle[0]);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_NEAREST);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_NEAREST);
        // assign memory, then copy the pixels in with glTexSubImage2D()
        GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, GLES31.GL_RGBA8, bmapUse.getWidth(), bmapUse.getHeight());

        // copy pixel info
        int i, j, b_pixel;
        int level = 0;
        int xoff = 0;
        int yoff = 0;
        int use_w = bmapUse.getWidth();
        int use_h = bmapUse.getHeight();
        ByteBuffer bbPx = ByteBuffer.allocateDirect(use_w * use_h * 4);
        for( j=bmapUse.getHeight()-1; j>=0; j-- ) {     // rows bottom-to-top (flips the image vertically)
            for( i=0; i<bmapUse.getWidth(); i++ ) {
                // get pixel color (ARGB) and store as RGBA with zero alpha
                b_pixel = bmapUse.getPixel(i,j);
                bbPx.put( (byte)Color.red(b_pixel) );
                bbPx.put( (byte)Color.green(b_pixel) );
                bbPx.put( (byte)Color.blue(b_pixel) );
                bbPx.put( (byte)0 );
            }
        }
        // Rewound because the puts left the position at the end, and GL reads from the current
        // position.
        bbPx.position(0);
        GLES31.glTexSubImage2D(GLES31.GL_TEXTURE_2D, level, xoff, yoff, use_w, use_h, GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, bbPx);

        return textureHandle[0];
    }

    /**
     * Creates fresh node_data objects in the first nodeCount slots as random-coloured default
     * boxes. It then overrides nodes 0 to 6 with the fixed scene pieces and node 7 onward with
     * white textured cubes, and finally computes every bounding box.
     */
    public void initNodes() {
        int node_num;
        Random rand_obj = new Random();

        // first, init nodes to default settings
        for( node_num=0; node_num<nodeCount; node_num++ ) {
            theNodes[node_num] = new node_data();
            theNodes[node_num].type = TYPE_BOX;
            theNodes[node_num].tex_num = 0;
            theNodes[node_num].pos = new Vector3f(15.0f, 2.0f, 20.0f);
            theNodes[node_num].size = new Vector3f(1.0f, 1.0f, 1.0f);
            theNodes[node_num].normal = new Vector3f(0f,1f,0f);
            // random color
            float cr = rand_obj.nextFloat();
            float cg = rand_obj.nextFloat();
            float cb = rand_obj.nextFloat();
            theNodes[node_num].color = new Vector4f(cr,cg,cb,1.0f);
            theNodes[node_num].reflect = 0f;
            theNodes[node_num].diff = 1f;
            theNodes[node_num].spec = 1f;
            theNodes[node_num].tex_num = 0;
        }

        // ground slab
        theNodes[0].type = TYPE_BOX;
        // Box nodes use pos as their minimum corner, so the ground slab spans 0–98 in x, 0–6 in y
        // and 0–79.9 in z.
        theNodes[0].tex_num = 3;
        theNodes[0].reflect = 0.0f;
        theNodes[0].pos = new Vector3f(0.0f, 0.0f, 0.0f);
        theNodes[0].size = new Vector3f(98.0f, 6.0f, 79.9f);
        theNodes[0].color = new Vector4f(0.3f,0.3f,0.3f,1.0f);
        theNodes[0].spec = 0.0f;

        // big metal sphere
        theNodes[1].type = TYPE_SPHERE;
        // For sphere nodes, node_bounds uses pos as the centre and size as the per-axis radius;
        // here that is radius 22 around (10,15,30).
        theNodes[1].tex_num = 0;
        theNodes[1].reflect = 0.80f;
        theNodes[1].pos = new Vector3f(10, 15, 30);
        theNodes[1].size = new Vector3f(22f, 22f, 22f);
        theNodes[1].color = new Vector4f(1.0f,1.0f,1.0f,1.0f);
        theNodes[1].diff = 0.020f;
        theNodes[1].spec = 1.0f;

        // middle cube
        theNodes[2].type = TYPE_BOX;
        theNodes[2].tex_num = 4;
        theNodes[2].reflect = 0.0f;
        theNodes[2].pos = new Vector3f(40.0f, 10.0f, 50.0f);
        theNodes[2].size = new Vector3f(9.9f, 9.9f, 9.9f);
        theNodes[2].color = new Vector4f(0.7f,0.7f,0.7f,1.0f);
        theNodes[2].spec = 1;

        // mirror sphere (zero size)
        theNodes[3].type = TYPE_SPHERE;
        // Zero size gives this sphere a zero-sized bounding box at (94.9,0,0), yet update_grid
        // still enters it into one cell, (9,0,0).
        theNodes[3].tex_num = 0;
        theNodes[3].reflect = 1.0f;
        theNodes[3].pos = new Vector3f(94.9f, 0.0f, 0.0f);
        theNodes[3].size = new Vector3f(0, 0, 0);
        theNodes[3].color = new Vector4f(0.5f,0.5f,0.5f,1.0f);
        theNodes[3].spec = 0.75f;

        // far-side
        theNodes[4].type = TYPE_BOX;
        theNodes[4].tex_num = 1;
        theNodes[4].reflect = 0f;
        theNodes[4].pos = new Vector3f(0.0f, 0.0f, 0.0f);
        theNodes[4].size = new Vector3f(98.0f, 48.0f, 8.0f);
        theNodes[4].color = new Vector4f(0.3f,0.3f,0.3f,1.0f);
        theNodes[4].spec = 0.30f;

        // left-side
        theNodes[5].type = TYPE_BOX;
        theNodes[5].tex_num = 1;
        theNodes[5].reflect = 0f;
        theNodes[5].pos = new Vector3f(0.1f, 0.0f, 0.0f);
        theNodes[5].size = new Vector3f(8.0f, 48.0f, 79.9f);
        theNodes[5].color = new Vector4f(0.3f,0.3f,0.3f,1.0f);
        theNodes[5].spec = 0.00f;

        // raised slab
        theNodes[6].type = TYPE_BOX;
        theNodes[6].tex_num = 2;
        theNodes[6].reflect = 0f;
        theNodes[6].pos = new Vector3f(40f, 0f, 10.0f);
        theNodes[6].size = new Vector3f(50f, 9.5f, 50f);
        theNodes[6].color = new Vector4f(0.8f,0.2f,0.1f,1.0f);
        theNodes[6].spec = 0.80f;

        // cubes
        float irx=50.5f, iry=10f, irz=20.5f;
        // Cubes step 10 along x from 50.5 and wrap before 80, giving 50.5, 60.5 and 70.5; z wraps
        // the same way over 20.5, 30.5 and 40.5. Each full wrap raises y by 10, so there are 9
        // cubes per layer, and the 26 cubes fill layers y = 10 and 20 (9 each) and y = 30 (8).
        // Size 9 leaves a 1-unit gap between neighbours.
        float rx = irx, ry = iry, rz = irz;
        for( node_num=7; node_num<nodeCount; node_num++ ) {
            // These slots are replaced again, so the random colours set above are discarded for
            // the cubes.
            theNodes[node_num] = new node_data();
            theNodes[node_num].type = TYPE_BOX;
            theNodes[node_num].tex_num = 4;
            theNodes[node_num].pos = new Vector3f(rx, ry, rz);
            rx += 10f;
            if( rx>=80f ) { rx = irx; rz += 10f; }
            if( rz>=50f ) { rz = irz; ry += 10f; }
            theNodes[node_num].size = new Vector3f(9f, 9f, 9f);
            theNodes[node_num].normal = new Vector3f(0f,1f,0f);
            theNodes[node_num].color = new Vector4f(1f,1f,1f,1f);
            theNodes[node_num].reflect = 0f;
            theNodes[node_num].diff = 1f;
            theNodes[node_num].spec = 0.75f;
        }

        // compute bounding boxes
        for( node_num=0; node_num<nodeCount; node_num++ ) {
            // Bounding boxes are computed last, after every position and size is final.
            node_bounds(node_num);
        }
    }

}
