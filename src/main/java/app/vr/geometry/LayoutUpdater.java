package app.vr.geometry;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;

import kr.co.nordalio.taldato.R;
import kr.co.nordalio.taldato.quadview.AcControllerView;

/**
 * 버튼들과 프로그레스 시크바의 위치를 계산해서 ScreenProjector 로 넘겨줍니다.
 *
 * 현재 화면의 크기가 적용된 상태에서 픽셀 비율을 모두 계산하여 VR 행렬의 3차원 공간에서 점유할 VR 아이템을
 * ScreenProjector 로 포장하여 재배치 합니다.
 */
public class LayoutUpdater implements Runnable {

	public final AcControllerView lock;
	public final AcControllerView view;

	public LayoutUpdater(AcControllerView lock, AcControllerView view) {
		this.lock = lock;
		this.view = view;
	}

	@Override
	public void run() {
		// Counts every run; runs before and after the one where runCount equals lastIndex return
		// without touching the layout.
		view.runCount++;
		if (view.runCount != view.lastIndex) {		// lay out only when the run counter reaches lastIndex
			return;
		}

		// The view's quad, buttons and seekBar are rebuilt together while holding lock.
		synchronized (lock) {
			RenderState quadRenderState = view.renderState;
			if (quadRenderState == null) {
				Log.e("AcControllerView", "Belvan, quad renderer is unready");
				return;
			}

			float[] vertices = quadRenderState.vertices;
			float[] location = quadRenderState.location;

			// The whole quad has index and id -1, width 1 and height 0.1875; the rows below are
			// placed in these units.
			view.quad = new ScreenProjector(-1, -1, vertices, 1, 0.1875F, location, null, null);
			final ArrayList<ScreenProjector> projectors = new ArrayList<>();
			// Only elements 0 and 1 are written below; any further elements stay 0.
			float[] quadCoords = new float[vertices.length];

			int buttonIndex = 0;
			float aboveHeight = 0;
			for (int y=0; y<view.getChildCount(); y++) {
				ViewGroup line = (ViewGroup) view.getChildAt(y);

				// Row height is the row's share of the view height in quad units, e.g. 48 px of
				// 192 px gives 0.25 × 0.1875 = 0.046875.
				float height = line.getHeight() / (float) view.getHeight();
				height *= 0.1875F;
				// Row 0 starts at the quad's top edge vertices[1]; each later row is lowered by
				// the height of the row above it.
				quadCoords[1] = y == 0 ? vertices[1] : quadCoords[1] - aboveHeight;
				aboveHeight = height;

				for (int x=0; x<line.getChildCount(); x++) {
					View button = line.getChildAt(x);					// 한 라인 상의 각 버튼들

					// X is the quad's left edge plus the button's offset as a fraction of the row
					// width, e.g. 300 px in a 600 px row gives vertices[0] + 0.5.
					quadCoords[0] = vertices[0] + (1 * (button.getX() / line.getWidth()));
					float width = button.getWidth() / (float) line.getWidth();

					if (button instanceof ImageButton) {		// pause, seek and volume buttons

						button.setEnabled(false);

						// An ImageButton with any other id keeps -1 for all three drawables.
						int frontId = -1, focusId = -1, clickedId = -1;
						if (button.getId() == R.id.vr_rew) {
							frontId = R.drawable.ac_rewind;
							focusId = R.drawable.ac_rewind_blue;
							clickedId = R.drawable.ac_rewind_red;
						} else if (button.getId() == R.id.vr_ff) {
							frontId = R.drawable.ac_fastforward;
							focusId = R.drawable.ac_fastforward_blue;
							clickedId = R.drawable.ac_fastforward_red;
						} else if (button.getId() == R.id.vr_volume_up) {
							frontId = R.drawable.ac_volumeup;
							focusId = R.drawable.ac_volumeup_blue;
							clickedId = R.drawable.ac_volumeup_red;
						} else if (button.getId() == R.id.vr_volume_down) {
							frontId = R.drawable.ac_volumedn;
							focusId = R.drawable.ac_volumedn_blue;
							clickedId = R.drawable.ac_volumedn_red;
						} else if (button.getId() == R.id.vr_pause) {
							frontId = R.drawable.ac_pause;
							focusId = R.drawable.ac_pause_blue;
							clickedId = R.drawable.ac_pause_red;
						}

						ViewPort viewPort = new ViewPort(frontId, focusId, clickedId);
						// Only image buttons advance buttonIndex, so their indices stay
						// contiguous; the seek bar always gets index 0.
						ScreenProjector projector = new ScreenProjector(buttonIndex++, button.getId(), quadCoords, width, height, location, viewPort, (ImageButton) button);
						projectors.add(projector);

					} else if (button instanceof FrameLayout) {		// seek bar

						for (int seed=0; seed<((FrameLayout) button).getChildCount(); seed++) {
							View sub = ((FrameLayout) button).getChildAt(seed);
							if (sub instanceof SeekBar) {
								sub.setEnabled(false);
								// Only the first SeekBar in a FrameLayout is taken; a later
								// FrameLayout holding a SeekBar replaces it.
								view.seekBar = new ScreenProjector(0, sub.getId(), quadCoords, width, height, location, null, null);
								break;
							}
						}
					}
				}
			}
			// The list is published only after every row is done.
			view.buttons = projectors;
		}
	}
}
