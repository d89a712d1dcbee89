/*
 * Holds one quad's GL and Surface state, used across threads. BaseControlView.inflateQuad fills in
 * the geometry and initGl the GL ids and surfaces. dispatchDraw sets frameAvailable, which drawEye
 * clears. FrameCounterListener increments frameCount, and drawEye decrements it.
 */
package app.vr.geometry;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.ViewGroup;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 캔버스를 텍스처 화 해서 다시 버텍스 3D 모델로 변형해서 렌더링 처리 상태를 나타냅니다.
 */
public class RenderState {

	public ShaderProgram shader;
	public SurfaceTexture surfaceTexture;
	public SurfaceTexture overlaySurfaceTexture;
	public float[] vertices;

	public int[] bufferSize = null;
	public float[] location = null;
	public FloatBuffer vertexBuffer = null;

	// drawer
	public Surface surface = null;
	/**
	 * 0 means no texture; drawEye and deleteGlResources both check for it.
	 */
	public int textureId = 0;

	public Surface overlaySurface = null;
	public int overlayTextureId = 0;

	public ViewGroup parent;
	public int vertexCount;
	public int frameCount = 0;
	public boolean dualView = false;

	public final AtomicBoolean frameAvailable = new AtomicBoolean();

	public RenderState(ViewGroup parent) {
		this.parent = parent;
	}
}
