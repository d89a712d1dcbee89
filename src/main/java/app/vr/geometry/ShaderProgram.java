/*
 * Compiles a shader pair that draws a strip textured from an external OES texture with a uniform
 * alpha, and caches its uniform and attribute locations. The constructor builds the program
 * immediately, so it needs a current GL context. draw binds the texture to unit 0, points both
 * attributes into one interleaved buffer and draws a triangle strip.
 */
package app.vr.geometry;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import vr.gl.AccDecryptor;

/**
 * 외부(OES) 텍스처를 입힌 3D 평면을 위한 Vertex-Fragment 쉐이더 클래스
 */
public class ShaderProgram {

	public static final String[] vertexShaderSource = {
			"uniform mat4 uMvpMatrix;",
			"attribute vec3 aPosition;",
			"attribute vec2 aTexCoords;",
			"varying vec2 vTexCoords;",
			"void main() {",
			"  gl_Position = uMvpMatrix * vec4(aPosition, 1);",
			"  vTexCoords = aTexCoords;",
			"}"};

	/** 색은 텍스처에서 가져오고 알파는 uAlpha 로 지정 */
	public static final String[] fragmentShaderSource = {
			"#extension GL_OES_EGL_image_external : require",
			"precision mediump float;",
			"uniform samplerExternalOES uTexture;",
			"uniform float uAlpha;",
			"varying vec2 vTexCoords;",
			"void main() {",
			"  gl_FragColor.xyz = texture2D(uTexture, vTexCoords).xyz;",
			"  gl_FragColor.a = uAlpha;",
			"}"};

	public int stride;
	public int positionSize;
	public int texCoordsSize;
	public int mvpLocation;
	public int positionLocation;
	public int texCoordsLocation;
	public int textureLocation;
	public int alphaLocation;

	/**
	 * Stays 0 until initLocations creates the program; deleteGlResources deletes the program and
	 * sets this back to 0.
	 */
	public int program = 0;

	public ShaderProgram(int positionSize, int texCoordSize, int stride) {
		initLocations(positionSize, texCoordSize, stride);
	}

	public final void initLocations(int positionSize, int texCoordSize, int stride) {
		this.positionSize = positionSize;
		this.texCoordsSize = texCoordSize;
		this.stride = stride;

		this.program = AccDecryptor.createProgram(vertexShaderSource, fragmentShaderSource);

		mvpLocation = GLES20.glGetUniformLocation(program, "uMvpMatrix");
		positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordsLocation = GLES20.glGetAttribLocation(program, "aTexCoords");
		textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
		alphaLocation = GLES20.glGetUniformLocation(program, "uAlpha");
	}

	public void draw(float[] mvpMatrix, int textureId, float alpha, FloatBuffer vertexBuffer, int vertexCount) {

		GLES20.glUseProgram(program);
		AccDecryptor.checkGlError();

		// Unit 0 matches the glUniform1i(textureLocation, 0) call below.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordsLocation);
		AccDecryptor.checkGlError();

		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glUniform1i(textureLocation, 0);
		GLES20.glUniform1f(alphaLocation, alpha);
		AccDecryptor.checkGlError();

		((Buffer) vertexBuffer).position(0);
		// Stride is in bytes but buffer position is in floats; with (3, 2, 20), positions start at
		// float 0 and tex coords at float 3 of each 5-float vertex.
		GLES20.glVertexAttribPointer(positionLocation, positionSize, GLES20.GL_FLOAT, false, stride, vertexBuffer);
		((Buffer) vertexBuffer).position(positionSize);
		GLES20.glVertexAttribPointer(texCoordsLocation, texCoordsSize, GLES20.GL_FLOAT, false, stride, vertexBuffer);

		// A triangle strip, so 4 vertices make the two triangles of one quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

		// Leaves both attribute arrays disabled when the call returns.
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordsLocation);
	}
}
