/*
 * Holds one playback session: its callback, loader handler, options, render target, the image and
 * video renderers, and a TextureListener made at construction. prepareRenderers attaches the
 * render target and meshes to whichever renderers are set. It then reports texture results to each
 * renderer's callback, which starts the TextureListener readiness steps. playController and
 * seekController reach the player through the video renderer's ControllerHolder and do nothing
 * when any link is null.
 */
package app.taldato.player;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.taldato.mesh.GridMesh;
import app.taldato.mesh.RingMesh;
import app.taldato.message.ControllerHolder;
import app.taldato.message.VideoPlayer;
import app.vr.render2.PlaybackOptions;
import app.vr.render.PanoramaRenderer;
import app.vr.render.RenderTarget;
import app.vr.render.VideoRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.nordalio.taldato.utils.AcUtil;

/**
 * The {@code VideoSession} class
 */
public class VideoSession {
  // the player callback
  public PlayerCallback callback;
  public Handler handler;
  // the render target
  public RenderTarget renderTarget;
  public ActivityFinisher finisher;
  // the media location
  public Uri uri;
  public PlaybackOptions playbackOptions;
  public AtomicBoolean prepared = new AtomicBoolean(true);

  public PanoramaRenderer imageRenderer;
  public VideoRenderer videoRenderer;
  public RenderCallback listener;

  public VideoSession(PlayerCallback callback, Handler loaderHandler, ActivityFinisher finisher) {

    this.callback = callback;
    this.handler = loaderHandler;
    this.finisher = finisher;

    // The listener keeps this session and reads callback, handler and uri from it, so these must
    // be set before its callbacks run.
    this.listener = new TextureListener(this);
  }

  /**
   * Each call replaces the options and render target, then reports each renderer's texture to its
   * callback.
   */
  public void prepareRenderers() {
    playbackOptions = new PlaybackOptions(this.callback);
    renderTarget = new RenderTarget(playbackOptions);

    if (imageRenderer != null) {
      // The texture is created before the mesh check, so it exists even without a mesh, and
      // success is reported in both cases.
      imageRenderer.createTexture();
      GridMesh gridMesh = imageRenderer.gridMesh;
      if (gridMesh == null) {
        Log.e("AcRenderer", "Tasik, no shader or mesh for rendering");
      } else {
        imageRenderer.target = renderTarget;
        imageRenderer.mesh = gridMesh;
      }
      RenderCallback state = imageRenderer.callback;
      // The cast requires each renderer's callback to be a TextureListener.
      if (state != null)
        ((TextureListener) state).onImageTexture(true);
    }
    if (videoRenderer != null) {
      if (renderTarget == null) {
        RenderCallback state = videoRenderer.callback;
        if (state != null)
          ((TextureListener) state).onVideoTexture(false);
      } else {
        // As on the image side, the texture is made and success reported even when no ring mesh is
        // attached.
        videoRenderer.createTexture();
        RingMesh mesh = videoRenderer.ringMesh;
        if (mesh == null) {
          Log.e("AcRenderer", "Tasik, no shader or mesh for rendering");
        } else {
          videoRenderer.target = renderTarget;
          videoRenderer.mesh = mesh;
        }
        RenderCallback state = videoRenderer.callback;
        if (state != null)
          ((TextureListener) state).onVideoTexture(true);
      }
    }
  }

  /**
   * Plays the current playback controller.
   */
  public void playController() {
    if (videoRenderer == null)
      return;
    ControllerHolder holder = videoRenderer.player;
    if (holder != null) {
      VideoPlayer controller = holder.controller;
      if (controller != null)
        controller.play();
    }
  }

  /**
   * Seeks the current playback controller to the given position.
   */
  public void seekController(long positionMs) {
    if (videoRenderer == null)
      return;
    ControllerHolder holder = videoRenderer.player;
    if (holder != null) {
      VideoPlayer controller = holder.controller;
      if (controller != null)
        controller.seekTo(positionMs);
    }
  }

  /**
   * Whether the file name without extension ends with "U" or "H".
   */
  public final boolean isSupportedFile(String fileName) {
    // Example: a name that becomes "clipU" after the extension is removed passes; endsWith is
    // case-sensitive, so "clipu" does not.
    String[] patterns = new String[] {"U", "H",};
    boolean result = false;
    String name = AcUtil.getNameWithoutExtension(fileName);
    for (int i = 0; i < 2; i++) {
      if (name.endsWith(patterns[i])) {
        result = true;
        break;
      }
    }
    return result;
  }
}
