package app.vr.geometry;

import android.graphics.SurfaceTexture;

/**
 * 오버레이 텍스처에 새 프레임이 들어올 때마다 drawEye 에서 갱신할 프레임 수를 늘립니다.
 */
public class FrameCounterListener implements SurfaceTexture.OnFrameAvailableListener {

	public final RenderState state;

	public FrameCounterListener(RenderState state) {
		this.state = state;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Each overlay frame adds one; drawEye subtracts one per pass and calls updateTexImage for
		// it. This is a plain int, not atomic.
		state.frameCount++;
	}
}
