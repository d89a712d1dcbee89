package kr.co.nordalio.taldato;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Robolectric's GLES20 gives texture names only through the array form; a GL gives them through the buffer form too. */
@Implements(GLES20.class)
public class ShadowGlTextures extends ShadowGLES20 {
    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        int[] names = new int[n];
        glGenTextures(n, names, 0);
        textures.put(names);
    }
}
