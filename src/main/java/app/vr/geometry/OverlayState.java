package app.vr.geometry;

import android.view.ViewGroup;

import java.nio.FloatBuffer;

/**
 * VR 화면에 마커를 띄우기 위한 GL 렌더러 요소
 */
public class OverlayState {
	
	public MarkerMesh shader = null;
	public FloatBuffer vertexBuffer;
	public int vertexCount;
	/**
	 * Null until setPose runs while enabled, and null again after releaseSurfaces.
	 */
	public float[] transform;
	public ViewGroup container;

	public OverlayState(ViewGroup container) {
		this.container = container;
	}
}
