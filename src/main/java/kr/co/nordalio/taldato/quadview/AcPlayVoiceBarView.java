/*
 * A VR bar with a seek bar and a voice text line, driven by gaze and taps. onTap hit-tests the
 * gaze against seekBar and seeks the player's session to the hit fraction on the main thread,
 * while setQuadX keeps the quad and the seek bar at the same yaw.
 */
package kr.co.nordalio.taldato.quadview;

import app.taldato.player.VideoSession;
import app.taldato.player.VrPlayer;
import app.vr.geometry.BaseControlView;
import app.vr.geometry.ScreenProjector;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import kr.co.nordalio.taldato.R;
import kr.co.nordalio.taldato.utils.AcUtil;

public class AcPlayVoiceBarView extends BaseControlView {

    public static final int defaultIndex = 0;

    public VrPlayer player;

    public ScreenProjector seekBar;

    public AcPlayVoiceBarView(Context context) {
        super(context);
    }

    public AcPlayVoiceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the text view on each call; returns null if the inflated layout lacks it.
     */
    public TextView getVoiceTextView() {
        return findViewById(R.id.voicetext);
    }

    @Override
    public void setQuadX(float yaw) {
        if (quad != null) quad.setYaw(yaw);

        // seekBar must be set before the first yaw update, since it is not null-checked.
        seekBar.setYaw(yaw);
    }

    /**
     * The position is duration times fraction, truncated: duration 90000 and fraction 0.5 give
     * 45000. No seek happens without a session.
     */
    public final void seekToFraction(float hitFraction) {
        long duration = player.getDuration();
        long position = ((long) (duration * hitFraction));

        final VideoSession session = player.session;
        if (session != null) {
            session.seekController(position);
        }
    }

    @Override
    public boolean onTap() {
        boolean hit = false;
        final float[] hitPoint = new float[1];
        Log.d("AcPlayBarView", "Mirel, run buttons");
        // hitPoint[0] receives the fraction along the bar; location and pose are the base view's
        // current gaze.
        hit = seekBar.intersect(location, pose, hitPoint);

        if (hit && player != null) {
            // Off the main thread the seek is posted to the handler, which reads the final array
            // once it runs.
            if (AcUtil.isAtMainThread()) {
                seekToFraction(hitPoint[0]);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        seekToFraction(hitPoint[0]);
                    }
                });
            }
        } else {
            Log.d("AcPlayBarView", "Mirel, not on seekbar");
        }

        // True only for a seek bar hit with a player present, even if the seek is still queued.
        return hit && player != null;
    }
}
