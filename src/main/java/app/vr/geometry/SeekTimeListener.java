/*
 * On every progress change, shows the progress value as time text and moves the label to follow
 * the seek bar thumb.
 */
package app.vr.geometry;

import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.nordalio.taldato.utils.AcUtil;

public class SeekTimeListener implements SeekBar.OnSeekBarChangeListener {

	public TextView timeText;

	public SeekTimeListener(TextView timeText) {
		this.timeText = timeText;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (seekBar == null || timeText == null) {
			return;
		}

		// The label x is the track width scaled by progress/max plus three thumb offsets, capped
		// at the bar's right edge; width 200, progress 50, max 100 and offset 4 give 112.
		int left = seekBar.getLeft() + seekBar.getPaddingLeft();
		int pos = seekBar.getRight() - seekBar.getPaddingRight() - left;
		pos = pos * progress;
		pos = Math.round((float) pos / seekBar.getMax());
		pos += (seekBar.getThumbOffset() * 3);

		String text = AcUtil.getHMS(progress);
		int rightBound = seekBar.getRight() - timeText.getWidth();

		timeText.setText(text);
		timeText.setX(Math.min(rightBound, pos));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
