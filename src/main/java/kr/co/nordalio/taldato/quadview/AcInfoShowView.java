/*
 * A VR panel that plays an info video while it is enabled. Enabling releases any earlier player,
 * loads videoPath into a new VideoPlayer, or a fixed fallback address when no path was set, and
 * posts a SurfaceSetter to hand the player the view's video surface. The listener starts playback
 * once the source is ready. Disabling, the end of playback and errors all release the player and
 * clear the field, so each enable starts fresh; onPause only pauses.
 */
package kr.co.nordalio.taldato.quadview;

import app.taldato.message.SurfaceSetter;
import app.taldato.message.VideoPlayer;
import app.taldato.player.PlaybackListener;
import app.vr.geometry.BaseControlView;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

public class AcInfoShowView extends BaseControlView
{
  // this will decide view to be enabled or not
  @Override
  public void setEnabled(boolean enabled) {

    if ( enabled ) {

      Surface surface = getVideoSurface();
      // Without a surface no player is created, but the view is still enabled below.
      if ( surface == null ) {
        Log.e("AcInfoShowView", "Mirel, no video surface available");
      } else {
        String videoUrl = videoPath != null ?
          videoPath:"http://192.168.0.44:8000/3840-2160-60.mp4";
        Uri streamUri = Uri.parse(videoUrl);
        if ( player != null ) {
          player.release();
        }
        player = new VideoPlayer(new Handler(), context, playerListener, null)
          .load(streamUri);
        Surface videoSurface = getVideoSurface();
        // The surface is attached on the player's own handler, and only when its inner player
        // field is set.
        if ( player.player != null ) {
          player.handler.post(new SurfaceSetter(player, videoSurface, null));
        }
      }
    } else {
      if ( player != null ) {
        player.release();
        player = null;
      }
    }
    super.setEnabled(enabled);
  }

  public VideoPlayer player;
  public String videoPath;

  public AcInfoShowView(Context context) {
    super(context);
  }

  public AcInfoShowView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

  /**
   * Takes effect at the next enable; a video already playing keeps its source.
   */
  public void setVideoPath(String path) {
      videoPath = path;
    }

    @Override
    public void onPause() {
      if ( player != null) {
        player.pause();
      }
    }

  @Override
  public void onDestroy()
  {
    if (player != null)
    {
      player.release();
    }
    super.onDestroy();
  }
      /**
       * These callbacks keep the player field in step with playback: after a release the field is
       * nulled, so setEnabled and onPause skip it.
       */
      public PlaybackListener playerListener = new PlaybackListener() {

      @Override
      public void onPlaybackEnded(long timestamp, Uri uri, boolean repeat) {

        Log.d("AcInfoShowView" , "Mirel, info video complete, " + uri.toString());
        if ( player != null )
        {
          player.release();
          player = null;
        }
      }

      @Override
      public void onError(long timestamp, int error) {
        Log.e("AcInfoShowView", "Mirel, info video error: " + error);
        if ( player != null )
        {
          player.release();
          player = null;
        }
      }

      @Override
      public void onSourceReady(long timestamp, boolean playable, Uri uri)
      {
        Log.d("AcInfoShowView" , "Mirel, info video ready and start, " + uri.toString());
        if ( player != null )
        {
          player.play();
        }
      }
    };
}
