package app.vr.geometry;

import android.view.View;

import app.headset.HeadsetVolumeHandler;
import kr.co.nordalio.taldato.quadview.AcControllerView;

public class VolumeDownListener implements View.OnClickListener {

	public final AcControllerView view;

	public VolumeDownListener(AcControllerView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {

		AcControllerView parent = AcControllerView.getControllerOf(view, v);
		view.flashButton(v, parent, null);

		HeadsetVolumeHandler handle = parent.volumeHandler;
		// The flash always happens; the request is dropped when there is no handler or a volume
		// change is still pending.
		if (handle != null && ! handle.pendingChange) {
			handle.adjustVolume(false);
		}
	}
}
