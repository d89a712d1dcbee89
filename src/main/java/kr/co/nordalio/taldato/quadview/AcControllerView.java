/*
 * Lays out gaze-controlled playback buttons and a seek bar in VR, and turns head pose into focus
 * and taps. setPose hit-tests each ScreenProjector in buttons against the view direction and swaps
 * background images when focus moves. The index of the focused button is kept in focusedIndex,
 * which onTap reads. onTap clicks the focused button if there is one; otherwise it maps a seek bar
 * hit to a fraction of the player's duration and seeks the session on the main thread. flashButton
 * and the play/pause image setters let click handlers show feedback and switch the play button's
 * image set.
 */
package kr.co.nordalio.taldato.quadview;

import app.taldato.player.VideoSession;
import app.taldato.player.VrPlayer;
import app.headset.HeadsetVolumeHandler;
import app.vr.geometry.BaseControlView;
import app.vr.geometry.ViewPort;
import app.vr.geometry.ScreenProjector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import kr.co.nordalio.taldato.R;
import kr.co.nordalio.taldato.utils.AcUtil;

public class AcControllerView extends BaseControlView
{
  public VrPlayer player;
  public ScreenProjector seekBar;
  public ArrayList<ScreenProjector> buttons;
  public int lastIndex = -1;
  public static final int defaultIndex = 0;

  public HeadsetVolumeHandler volumeHandler;
  public int runCount = 0;

  /**
   * Casts the grandparent of v, so v must sit two levels below this view in the hierarchy; the
   * controllerView argument is not read.
   */
  public static AcControllerView getControllerOf(AcControllerView controllerView, View v) {
    return (AcControllerView) v.getParent().getParent();
  }

  public static void setPlayImage(AcControllerView controllerView, ScreenProjector b) {
    controllerView.setPlayImg(b);
  }

  public static void setPauseImage(AcControllerView controllerView, ScreenProjector b) {
    controllerView.setPauseImg(b);
  }

  public interface ButtonCallback {
    void run(View button, ScreenProjector buttonInfo);
  }

  /**
   * Stores the pause image set on the button's ViewPort; the button's current background is not
   * changed here.
   */
  private void setPauseImg(ScreenProjector button) {
    int resid_normal = R.drawable.ac_pause;
    int resid_focus = R.drawable.ac_pause_blue;
    int resid_hit = R.drawable.ac_pause_red;

    ViewPort images = button.images;
    images.normalImage = resid_normal;
    images.focusImage = resid_focus;
    images.hitImage = resid_hit;
  }

  /**
   * Linear search by view id. Returns null when no entry matches, and the first match wins if ids
   * repeat.
   */
  public final ScreenProjector findButton(int buttonId, AcControllerView controllerView) {
    for (ScreenProjector button:controllerView.buttons) {
      if (buttonId == button.viewId) {
        return button;
      }
    }
    return null;
  }

  // shows the pressed image for a moment, then hands over to the callback or restores the focus image
  public final void flashButton(final View button, AcControllerView controllerView, final ButtonCallback callback) {
    // A view whose id is not in buttons gets no feedback, and the callback never runs.
    final ScreenProjector buttonInfo = findButton(button.getId(), controllerView);
    if ( buttonInfo == null )
      return;

    // Image index 2 is the hit image, 1 the focus image and 0 the normal image, as used in
    // setPose.
    int imageRes = buttonInfo.getImageRes(2);
    button.setBackgroundResource(imageRes);
    button.invalidate();
    controllerView.invalidate();

    // After 200 ms the callback takes over, for example to swap the play and pause images; without
    // a callback the focus image is put back.
    button.postDelayed(new Runnable() {
      @Override
      public void run() {
        if ( callback != null ) {
          callback.run(button, buttonInfo);
        } else {
          int imageRes = buttonInfo.getImageRes(1);
          button.setBackgroundResource(imageRes);
          button.invalidate();
        }
        controllerView.invalidate();
      }
    }, 200);
  }

  private void setPlayImg(ScreenProjector button) {
    int resid_normal = R.drawable.ac_play;
    int resid_focus = R.drawable.ac_play_blue;
    int resid_hit = R.drawable.ac_play_red;

    ViewPort images = button.images;
    images.normalImage = resid_normal;
    images.focusImage = resid_focus;
    images.hitImage = resid_hit;
  }

  /**
   * Index into buttons of the button under the gaze, or -1 when there is none; written by setPose
   * and read by onTap.
   */
  public int focusedIndex = -1;

  /**
   * Maps a fraction of the bar to a position: duration 120000 and fraction 0.25 give 30000,
   * truncated by the cast. Nothing happens when the player has no session, but player itself must
   * be set.
   */
  public final void seekToFraction(float hitFraction) {
    long duration = player.getDuration();
    long position = ((long) (duration * hitFraction));

    final VideoSession session = player.session;
    if (session != null) {
      session.seekController(position);
    }
  }

  public AcControllerView(Context context) {
    super(context);
  }

  public AcControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setQuadX(float yaw) {
    // Turns the quad, every button and the seek bar to the same yaw so they stay aligned; buttons
    // and seekBar must be set first, as neither is null-checked.
    if ( quad != null ) quad.setYaw(yaw);

    for (final ScreenProjector screen:buttons) {
      screen.setYaw(yaw);
    }
    seekBar.setYaw(yaw);
  }

  @Override
  public void setPose(float[] forward, float[] yawPitch) {
    // While disabled, focus is left untouched, so a button focused before disabling keeps its
    // focus image and its focusedIndex.
    if ( !isEnabled() ) {
      super.setPose(forward, yawPitch);
      return;
    }

    int index = -1;

    if ( buttons != null && isEnabled() ) {
      //
      // detect which button is looked at by orientation intersection
      //
      for (final ScreenProjector button:buttons) {
        float[] hitPoint = null;
        hitPoint = button.hitPlane(forward, yawPitch);
        if ( hitPoint != null ) {
          index = buttons.indexOf(button);
          break;
        }
      }
    } else {
      index = -1;
    }

    // Images change only when focus moves: the old button gets image 0, the new one gets image 1,
    // and a result of -1 leaves that background as it is.
    if ( focusedIndex != index ) {
      if ( focusedIndex != -1 ) {

          ScreenProjector button = buttons.get(focusedIndex);
          ImageButton imgBtn = button.button;
          int setImg = button.getImageRes(0);

          if ( setImg != -1 ) {
            imgBtn.setBackgroundResource(setImg);
            imgBtn.invalidate();
          }
      }

      if ( index != -1 ) {
          ScreenProjector button = buttons.get(index);
          ImageButton imgBtn = button.button;
          int setImg = button.getImageRes(1);

          if ( setImg != -1 ) {
            imgBtn.setBackgroundResource(setImg);
            imgBtn.invalidate();
          }
      }

      focusedIndex = index;
    }

    super.setPose(forward, yawPitch);
  }

  @Override
  public boolean onTap() {
    boolean hit = false;
    final float[] hitPoint = new float[1];

    // A focused button takes the tap ahead of the seek bar, and its click listener runs directly.
    if (focusedIndex != -1) {
        ImageButton imgBtn = findViewById(buttons.get(focusedIndex).viewId);
        imgBtn.callOnClick();
      return true;
    }

    // intersect fills hitPoint[0] with the fraction along the bar; location and pose come from the
    // base view.
    hit = seekBar.intersect(location, pose, hitPoint);

    if ( hit && player != null ) {
      // Seeks run on the main thread, so calls from other threads are posted to the handler; the
      // array is final so the posted Runnable can read it.
      if ( AcUtil.isAtMainThread() ) {
        seekToFraction(hitPoint[0]);
      } else {
        handler.post(new Runnable() {
          public void run() {
            seekToFraction(hitPoint[0]);
          }
        });
      }
    }
    // True only when the seek bar was hit and a player exists; a posted seek counts as handled
    // before it runs.
    return hit && player != null;
  }
}
