/*
 * Refreshes the seek bar and time text on the UI thread whenever a SurfaceTexture delivers a
 * frame. onFrameAvailable posts progressUpdater to the container, which acts only when player,
 * seekBar and timeText are all set.
 */
package app.vr.geometry;

import android.graphics.SurfaceTexture;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.taldato.player.VrPlayer;
import kr.co.nordalio.taldato.utils.AcUtil;

/**
 * 새 프레임이 들어올 때마다 runnable 에서 프로그레스 바와 재생 시간 텍스트를 갱신합니다.
 */
public class FrameProgressListener implements SurfaceTexture.OnFrameAvailableListener {

	public long duration = 0;
	public TextView timeText;
	public SeekBar seekBar;
	public VrPlayer player;
	public RenderState renderState;
	public ViewGroup container;

	public FrameProgressListener(ViewGroup container) {
		this.container = container;
	}

	public Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {

			if (player != null && seekBar != null && timeText != null) {
				// Duration is fetched once and becomes the seek bar maximum; if the player returns
				// 0, it is fetched again on the next run.
				if (duration == 0) {
					duration = player.getDuration();
					seekBar.setMax((int) duration);
				}

				int pos = (int) player.getPosition();
				seekBar.setProgress(pos);

				// The text shows the total duration, not the current position.
				timeText.setText(AcUtil.getHMS(duration));

				if (renderState != null) {
					container.invalidate();
				}
			}
		}
	};

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Frames that arrive while the container is disabled post no update.
		if (! container.isEnabled()) {
			return;
		}
		container.post(progressUpdater);
	}
}
