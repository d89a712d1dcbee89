/*
 * Builds the GL program that draws the sphere: the vertex shader shared with ShaderProgram plus a
 * fragment shader that samples the external OES texture, such as a video frame. Once linked, it
 * looks up the uniform and attribute locations by name, and the draw code uses the public fields
 * directly.
 */
package app.vr.render;

import android.opengl.GLES20;

import app.vr.geometry.ShaderProgram;
import app.vr.render2.PlaybackOptions;

import vr.gl.AccDecryptor;

/**
 * GL program drawing the sphere from the external (OES) texture; built on the GL thread.
 */
public class RenderTarget {

    /**
     * Only the texture's rgb is kept and alpha is forced to 1, so the sphere always draws opaque
     * whatever alpha the source frame has.
     */
    public static final String[] fragmentShaderSource = {
            "#extension GL_OES_EGL_image_external : require",
            "precision mediump float;",
            "uniform samplerExternalOES uTexture;",
            "varying vec2 vTexCoords;",
            "void main() {",
            "  gl_FragColor = vec4(texture2D(uTexture, vTexCoords).xyz, 1.0);",
            "}"};

    /**
     * Only stored here, for the code that draws with this program.
     */
    public PlaybackOptions eyeProjection;
    public int program = 0;
    public int positionLocation;
    public int texCoordLocation;
    public int mvpLocation;
    public int textureLocation;

    public RenderTarget(PlaybackOptions eyeProjection) {
        this.eyeProjection = eyeProjection;

        program = AccDecryptor.createProgram(ShaderProgram.vertexShaderSource, fragmentShaderSource);

        mvpLocation = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoords");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
    }
}
