/*
 * Robolectric tests that run MainActivity with GL calls handled by the GpuStandIn shadow classes,
 * press its click handlers and check three things: fields of its YdvGL_renderer, the HUD
 * TextViews, and the bytes in the renderer's uniform buffers. Before each test the activity is
 * started and the GL thread run once. onDrawFrame is then called by hand for each new frame, and
 * vsync idles the main looper so posted HUD updates run.
 */
package com.ralnevex.rtfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnevex.rtfa.gpu.GpuStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GpuStandIn.Gles20.class, GpuStandIn.Gles30.class})
public class MainActivityTest {
    MainActivity activity;
    YdvGL_renderer renderer;

    @Before
    public void start() {
        activity = RayTracingStart.startActivity();
        renderer = RayTracingStart.runGlThread(activity, 1);
    }

    ByteBuffer gpu(int handle) {
        // duplicate gives the test its own position and byte order, so absolute-offset reads
        // neither disturb nor depend on the buffer's state.
        return GpuStandIn.buffer(handle).duplicate().order(ByteOrder.nativeOrder());
    }

    String hud(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void vsync() {
        // Advancing the main looper by 20 ms runs the frame callbacks and HUD updates that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Past the opening zoom, which sets the camera itself for 60 frames. */
    void pastOpening() {
        renderer.odf_count = 100;
    }

    int ref() {
        // The number on the second HUD line after its Ref: prefix, e.g. Ref: 12 gives 12.
        return Integer.parseInt(hud(R.id.tvInfo_1).split("\n")[1].substring("Ref: ".length()));
    }

    @Test
    public void startsFullScreenWithTheHud() {
        vsync();
        int ref = ref();
        vsync();
        assertTrue(hud(R.id.tvInfo_1).startsWith("FPS: ") && hud(R.id.tvInfo_1).contains("RAM: "));
        // Ref must grow by one per vsync.
        assertEquals(ref + 1, ref());
        assertTrue(hud(R.id.tvInfo_2).contains("Cam: ") && hud(R.id.tvInfo_2).contains("Scene: 1/3") && hud(R.id.tvInfo_2).contains("Light: A"));
        // The third HUD view holds exactly three lines.
        assertEquals(3, hud(R.id.tvInfo_3).split("\n").length);
        assertTrue(hud(R.id.tvInfo_bar).startsWith("GPU: " + GpuStandIn.RENDERER + "\nLumex"));
        // Masking keeps only the fullscreen bit, so other system UI flags do not affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void hudFpsIsTheFramesCountedInTheLastSecond() throws Exception {
        vsync();
        // A second GL thread run with 7; after a full second the HUD must report 7.
        RayTracingStart.runGlThread(activity, 7);
        // doFrame samples the count by the wall clock
        Thread.sleep(1000);
        vsync();
        assertTrue(hud(R.id.tvInfo_1), hud(R.id.tvInfo_1).startsWith("FPS: 7\n"));
    }

    @Test
    public void aNewGlContextAfterAPauseIsPreparedAgain() {
        // the old context's objects are gone with it
        GpuStandIn.Gles20.reset();
        // Creating the surface again and drawing one frame must refill the lights buffer; 40 at
        // offset 0 matches the starting light in the light test.
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        assertEquals(40f, gpu(renderer.h_ubo_lights).getFloat(0), 0f);
    }

    @Test
    public void zoomStepsByTwentyWithinTenToTwoHundred() {
        // b1 steps down by 20 and stops at 10 (50, 30, 10); c1 steps up by 20 but caps at 200, so
        // 190 gives 200, not 210.
        renderer.cam_swrad = 50f;
        activity.click_b1(null);
        assertEquals(30f, renderer.cam_swrad, 0f);
        activity.click_b1(null);
        assertEquals(10f, renderer.cam_swrad, 0f);
        renderer.cam_swrad = 190f;
        activity.click_c1(null);
        assertEquals(200f, renderer.cam_swrad, 0f);
    }

    @Test
    public void rotationMovesTheCornerRaysOfTheNextFrame() {
        // Without this the opening zoom would overwrite the angle set below.
        pastOpening();
        renderer.cam_radians = 0.2f;
        renderer.onDrawFrame(null);
        // The floats at offsets 16, 20 and 24 are later compared with the eye ray through view
        // corner (-1, -1) after the turn.
        float before = gpu(renderer.h_ubo_raycam).getFloat(16);
        activity.click_b3(null);
        // b3 adds 0.2 radians.
        assertEquals(0.4f, renderer.cam_radians, 1e-6f);
        renderer.onDrawFrame(null);
        ByteBuffer raycam = gpu(renderer.h_ubo_raycam);
        Vector3f ray = renderer.cam.getEyeRay(-1f, -1f, new Vector3f());
        assertNotEquals(before, raycam.getFloat(16), 1e-6f);
        assertEquals(ray.x, raycam.getFloat(16), 1e-6f);
        assertEquals(ray.y, raycam.getFloat(20), 1e-6f);
        assertEquals(ray.z, raycam.getFloat(24), 1e-6f);

        // At these angles the buttons must do nothing: b3 leaves 1.6 and b2 leaves -0.7 unchanged.
        renderer.cam_radians = 1.6f;
        activity.click_b3(null);
        assertEquals(1.6f, renderer.cam_radians, 0f);
        renderer.cam_radians = -0.7f;
        activity.click_b2(null);
        assertEquals(-0.7f, renderer.cam_radians, 0f);
    }

    @Test
    public void sceneCyclesAndTheNextFrameRebuildsTheNodes() {
        // The scene change shows only after the next frame and a vsync; the int at offset 7 * 96
        // of the nodes buffer then holds TYPE_SPHERE.
        activity.click_c2(null);
        renderer.onDrawFrame(null);
        vsync();
        assertTrue(hud(R.id.tvInfo_2).contains("Scene: 2/3"));
        assertEquals(renderer.TYPE_SPHERE, gpu(renderer.h_ubo_nodes).getInt(7 * 96));
        // Two more clicks wrap the scene back to 0, whose frame puts TYPE_BOX at that offset.
        activity.click_c2(null);
        activity.click_c2(null);
        assertEquals(0, renderer.scene_num);
        renderer.onDrawFrame(null);
        assertEquals(renderer.TYPE_BOX, gpu(renderer.h_ubo_nodes).getInt(7 * 96));
    }

    @Test
    public void lightCyclesAndTheLightsBufferHoldsItsPosition() {
        // The next light's position (15, 70, 55) must appear as the first three floats after one
        // frame.
        activity.click_c3(null);
        renderer.onDrawFrame(null);
        ByteBuffer lights = gpu(renderer.h_ubo_lights);
        assertEquals(15f, lights.getFloat(0), 0f);
        assertEquals(70f, lights.getFloat(4), 0f);
        assertEquals(55f, lights.getFloat(8), 0f);
        // Three clicks in all bring back the first light and its 40.
        activity.click_c3(null);
        activity.click_c3(null);
        renderer.onDrawFrame(null);
        assertEquals(40f, gpu(renderer.h_ubo_lights).getFloat(0), 0f);
    }

    @Test
    public void renderModeTogglesAndResetRestoresTheStart() {
        // d1 stops continuous rendering; d2 restores continuous mode, scene and light 0, restarts
        // the opening by zeroing odf_count and sets flagUpdate.
        activity.click_d1(null);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.mYdvGL_view.getRenderMode());
        renderer.scene_num = 2;
        renderer.light_num = 1;
        activity.click_d2(null);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.mYdvGL_view.getRenderMode());
        assertEquals(0, renderer.scene_num);
        assertEquals(0, renderer.light_num);
        assertEquals(0, renderer.odf_count);
        assertTrue(renderer.flagUpdate);
    }

    @Test
    public void texturesToggleTheCameraBuffersInt() {
        activity.click_d3(null);
        renderer.onDrawFrame(null);
        // The int at offset 124 reads 0 after one d3 click and a frame, and 1 again after a
        // second.
        assertEquals(0, gpu(renderer.h_ubo_raycam).getInt(124));
        activity.click_d3(null);
        renderer.onDrawFrame(null);
        assertEquals(1, gpu(renderer.h_ubo_raycam).getInt(124));
    }

    @Test
    public void aboutAndStoreOpenTheirScreens() {
        activity.click_e1(null);
        // e1 must start Main2Activity and e2 a view intent for the store page; afterwards the view
        // renders only when dirty.
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.click_e2(null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.rt_kit", store.getDataString());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.mYdvGL_view.getRenderMode());
    }

    @Test
    public void theInterstitialLoadsAtStartAndAgainAfterItCloses() {
        // inters must report loaded at start and again right after show.
        assertTrue(activity.inters.isLoaded());
        activity.inters.show();
        assertTrue(activity.inters.isLoaded());
    }

    @Test
    public void eachNodeSitsInTheCellsItsBoundsCover() {
        ByteBuffer grid = gpu(renderer.h_ubo_grid);
        ByteBuffer list = gpu(renderer.h_ubo_gn_list);
        int[] cellsOf = new int[renderer.nodeCount];
        int entries = 0;
        // The grid has 400 cells of 16 bytes: a start index into the list, negative for an empty
        // cell, then a count; each list entry is 16 bytes with the node index first, so counting
        // visits per node gives the cells each node covers.
        for (int cell = 0; cell < 400; cell++) {
            int start = grid.getInt(cell * 16);
            if (start < 0) continue;
            int count = grid.getInt(cell * 16 + 4);
            for (int k = 0; k < count; k++) {
                cellsOf[list.getInt((start + k) * 16)]++;
                entries++;
            }
        }
        // ground slab 98 x 6 x 79.9 from the origin: 10 x 1 x 8 cells of 10
        assertEquals(80, cellsOf[0]);
        // sphere of radius 22 at (10, 15, 30): x and y cells 0..3, z cells 0..5
        assertEquals(96, cellsOf[1]);
        // The entries reached through the cells must add up to stat_gnCount.
        assertEquals(renderer.stat_gnCount, entries);
    }
}
