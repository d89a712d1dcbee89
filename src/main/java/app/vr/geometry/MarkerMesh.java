package app.vr.geometry;

import android.opengl.GLES20;

import vr.gl.AccDecryptor;

/**
 * 시선 마커를 위한 위치 전용 단색 쉐이더 클래스
 */
public class MarkerMesh {

	/**
	 * Position only. uMvpMatrix and aPosition are looked up by these names in the constructor, so
	 * renaming one means changing both.
	 */
	public static final String[] vertexShaderSource = {
			"uniform mat4 uMvpMatrix;",
			"attribute vec3 aPosition;",
			"void main() {",
			"  gl_Position = uMvpMatrix * vec4(aPosition, 1);",
			"}"};

	/**
	 * Every fragment is opaque white.
	 */
	public static final String[] fragmentShaderSource = {
			"precision mediump float;",
			"void main() {",
			"  gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);",
			"}"};

	public float size;
	public int mvpLocation;
	public int positionLocation;

	public int program = 0;

	/**
	 * size is the marker's half width; a current GL context is needed because the program is
	 * built here.
	 */
	public MarkerMesh(float size) {
		this.size = size;

		this.program = AccDecryptor.createProgram(vertexShaderSource, fragmentShaderSource);

		mvpLocation = GLES20.glGetUniformLocation(program, "uMvpMatrix");
		// GL returns -1 for a name the linked program lacks.
		positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
	}
}
