/*
 * Toggles playback when the play-pause control is clicked. It first checks that the button exists
 * in the controller, then flashes it with a callback that swaps the image. It then pauses or
 * resumes the player and flips playing.
 */
package app.vr.geometry;

import android.util.Log;
import android.view.View;

import kr.co.nordalio.taldato.quadview.AcControllerView;

/**
 * play-pause 는 애니메이션 효과를 부여하고 플레이어의 인스턴스에 요청을 줍니다.
 */
public class ButtonPressHandler implements View.OnClickListener {

	public final AcControllerView view;
	public boolean playing;

	public ButtonPressHandler(AcControllerView view) {
		this.view = view;
		// Playback is assumed to be running at construction, so the first click pauses.
		this.playing = true;
	}

	@Override
	public void onClick(View v) {
		AcControllerView parent = AcControllerView.getControllerOf(view, v);
		if (view.findButton(v.getId(), parent) == null) {
			Log.e("AcControllerView", "Belvan, no view element");
			return;
		}

		AcControllerView.ButtonCallback callback = new AcControllerView.ButtonCallback() {
			@Override
			public void run(View button, ScreenProjector buttonInfo) {
				// playing has already flipped when this runs, 200 ms after the click.
				if (playing) {
					AcControllerView.setPauseImage(parent, buttonInfo);
				} else {
					AcControllerView.setPlayImage(parent, buttonInfo);
				}
				button.setBackgroundResource(buttonInfo.getImageRes(1));
				button.invalidate();
			}
		};
		view.flashButton(v, parent, callback);

		// After a pause click, playing becomes false, so the delayed callback shows the play
		// image.
		if (playing) {
			if (parent.player != null) {
				parent.player.pause();
			}
		} else {
			if (parent.player != null && parent.player.session != null) {
				parent.player.session.playController();
			}
		}

		playing = !playing;
	}
}
