package com.ralnevex.rtfa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ralnevex.rtfa.gpu.GpuStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.welbetia.cc.ColorFilterStart;

/**
 * Starts the ray-tracing demo under Robolectric with the GPU stand-in: MainActivity through
 * setup(), then the GL thread's part (surface created, changed, frames for 1.5 s) and the
 * Choreographer frames; prints the HUD and writes target/ray-tracing.png. Run by the README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GpuStandIn.Gles20.class, GpuStandIn.Gles30.class})
public class RayTracingStart {

    /** Does the GL thread's part: surface created and changed, then the given frames. */
    public static YdvGL_renderer runGlThread(MainActivity activity, int frames) {
        // The renderer is taken from the view's field and its callbacks are called directly on the
        // test thread.
        YdvGL_renderer renderer = activity.mYdvGL_view.mRenderer;
        // Surface set-up runs only once. Later calls, like start()'s loop of one frame each, only
        // draw. The sizes come from the laid-out frame, so they are 0 before layout.
        if (!renderer.gl_context_loaded) {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, activity.frame.getWidth(), activity.frame.getHeight());
        }
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
        return renderer;
    }

    /** MainActivity through setup(), its vsync frames running only as the clock moves on. */
    public static MainActivity startActivity() {
        // While paused, Choreographer frames run only when the looper clock is moved on, so
        // start()'s idleFor paces the vsync frames.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = startActivity();
        // doFrame samples the frame count once a wall-clock second, its first sample being the
        // renderer's starting count: frames run past that second, so the HUD shows a measured FPS
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            // Each turn draws one GL frame, then moves the main clock 20 ms, so GL and vsync
            // frames interleave. The loop is bounded by wall time, so the frame count varies from
            // run to run.
            runGlThread(activity, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View screen = activity.getWindow().getDecorView();
        ColorFilterStart.printTexts(screen, "");
        ColorFilterStart.writePng(screen, "ray-tracing.png");
    }
}
