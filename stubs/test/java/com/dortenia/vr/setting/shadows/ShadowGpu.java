/*
 * Stand-in for the GPU: Robolectric turns every GLES20 call into a no-op that returns 0 or null.
 * This shadow answers the two queries Rajawali needs, the GL version and the GL limits; every
 * other GL call stays Robolectric's no-op.
 */
package com.dortenia.vr.setting.shadows;

import android.opengl.GLES20;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Gives 16 for any pname, filling to the array's end, unlike real GL.
        Arrays.fill(params, offset, params.length, 16);
    }
}
