/*
 * Frame listener that ignores every callback and keeps no reference to the given RenderState.
 */
package app.vr.geometry;

import android.graphics.SurfaceTexture;

public class NoOpFrameListener implements SurfaceTexture.OnFrameAvailableListener {

	public NoOpFrameListener(RenderState state) {
		// do nothing
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// do nothing
	}
}
