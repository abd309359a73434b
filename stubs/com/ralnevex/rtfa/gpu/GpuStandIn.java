package com.ralnevex.rtfa.gpu;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the GPU (a device, not rebuilt here), as Robolectric shadows of GLES20 and GLES30:
 * buffer objects get memory, a mapped range is the bound buffer's own bytes, and glGetString
 * names this stand-in as the renderer. Every other GL call stays Robolectric's no-op, so nothing
 * is drawn or computed. Registered by the ray-tracing demo's start and tests:
 * {@code @Config(shadows = {GpuStandIn.Gles20.class, GpuStandIn.Gles30.class})}.
 */
public class GpuStandIn {
    public static final String RENDERER = "GPU stand-in (no device)";

    private static final Map<Integer, ByteBuffer> buffers = new HashMap<>();
    private static final Map<Integer, Integer> bound = new HashMap<>();
    private static int nextBuffer = 1;

    /** The memory of a buffer object, for reading what was written to it. */
    public static ByteBuffer buffer(int handle) {
        return buffers.get(handle);
    }

    @Implements(GLES20.class)
    public static class Gles20 {
        @Implementation
        protected static void glGenBuffers(int n, int[] handles, int offset) {
            for (int i = 0; i < n; i++) {
                handles[offset + i] = nextBuffer++;
            }
        }

        @Implementation
        protected static void glBindBuffer(int target, int handle) {
            bound.put(target, handle);
        }

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage) {
            ByteBuffer memory = ByteBuffer.allocateDirect(size);
            if (data instanceof ByteBuffer) {
                ByteBuffer source = ((ByteBuffer) data).duplicate();
                // Reads from byte 0, not the data's position as GLES does; data that is not a
                // ByteBuffer is not copied, unlike GLES.
                source.position(0).limit(Math.min(size, source.capacity()));
                memory.put(source).position(0);
            }
            buffers.put(bound.get(target), memory);
        }

        @Implementation
        protected static String glGetString(int name) {
            // Only GL_RENDERER gives a string here; GL also answers GL_VENDOR and GL_VERSION.
            return name == GLES20.GL_RENDERER ? RENDERER : null;
        }

        @Resetter
        public static void reset() {
            buffers.clear();
            bound.clear();
            nextBuffer = 1;
        }
    }

    @Implements(GLES30.class)
    public static class Gles30 {
        /** Binds the buffer to the target as well, as GL does; the index is the shader's. */
        @Implementation
        protected static void glBindBufferBase(int target, int index, int handle) {
            bound.put(target, handle);
        }

        /** The bound buffer's bytes from offset, length long; null when none is bound. */
        @Implementation
        protected static Buffer glMapBufferRange(int target, int offset, int length, int access) {
            Integer handle = bound.get(target);
            ByteBuffer memory = handle == null ? null : buffers.get(handle);
            if (memory == null) return null;
            ByteBuffer range = memory.duplicate();
            range.position(offset).limit(offset + length);
            return range.slice();
        }

        @Implementation
        protected static boolean glUnmapBuffer(int target) {
            return bound.get(target) != null;
        }
    }
}
