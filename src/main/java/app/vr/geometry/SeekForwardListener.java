package app.vr.geometry;

import android.view.View;

import kr.co.nordalio.taldato.quadview.AcControllerView;

/**
 * Skips ahead on click: flashes the button with no callback, then calls seek(5000) on the
 * controller's player if one is attached.
 */
public class SeekForwardListener implements View.OnClickListener {

	public final AcControllerView view;

	public SeekForwardListener(AcControllerView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {

		AcControllerView parent = AcControllerView.getControllerOf(view, v);
		view.flashButton(v, parent, null);

		if (parent.player != null) {
			parent.player.seek(5000L);
		}
	}
}
