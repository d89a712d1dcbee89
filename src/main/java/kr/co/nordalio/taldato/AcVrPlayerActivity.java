package kr.co.nordalio.taldato;

import app.vr.player.BandStopAction;
import app.vr.player.BandToggleListener;
import app.vr.player.FrameUpdateListener;
import app.vr.player.TertiaryValuesListener;
import app.vr.player.SecondaryValuesListener;
import app.vr.player.PlayerResetTask;
import app.vr.player.TrackingFlagListener;
import app.vr.player.acc.AccDownloadTask;
import app.vr.player.acc.AccHandler;
import app.vr.player.acc.AccState;
import vr.gl.AccDecryptor;
import app.headset.HeadsetVolumeHandler;
import app.taldato.message.ControllerHolder;
import app.taldato.message.ImageDecoder;
import app.taldato.message.ImageDownloadTask;
import app.taldato.message.MessageViewHolder;
import app.taldato.message.NetworkSpeedMonitor;
import app.taldato.message.VideoPlayer;
import app.taldato.mesh.BaseMesh;
import app.taldato.mesh.GridMesh;
import app.taldato.mesh.RingMesh;
import app.taldato.player.ActivityFinisher;
import app.taldato.player.RenderCallback;
import app.taldato.player.ForwardingRunnable;
import app.taldato.player.SetIdRunnable;
import app.taldato.player.TextureListener;
import app.taldato.player.VideoSession;
import app.taldato.player.VrPlayer;
import app.taldato.player.PlayerCallback;
import app.vr.geometry.BaseControlView;
import app.vr.geometry.LayoutUpdater;
import app.vr.geometry.OverlayState;
import app.vr.geometry.SeekForwardListener;
import app.vr.geometry.ScreenProjector;
import app.vr.geometry.FrameProgressListener;
import app.vr.geometry.ButtonPressHandler;
import app.vr.geometry.SeekTimeListener;
import app.vr.geometry.RenderState;
import app.vr.geometry.SeekBackListener;
import app.vr.geometry.VolumeDownListener;
import app.vr.geometry.VolumeUpListener;
import app.vr.render.RenderTarget;
import app.vr.render.PanoramaRenderer;
import app.vr.render.TextureRenderer;
import app.vr.render.VideoRenderer;
import app.sensor.tap.SensorHub;
import app.sensor.tap.TapDetector;
import app.belvetra.ViewerParamsChecker;
import app.session.CloseClickListener;
import app.session.SeekBackCallback;
import app.session.SeekCallback;
import app.session.SeekForwardCallback;
import app.session.SpeechEndCallback;
import app.session.StartRecognitionTask;
import app.session.StopCallback;
import app.session.StopPlaybackCallback;
import app.session.ToggleClickListener;
import app.session.VoiceCommand;
import app.session.VoiceCommandController;
import app.session.VoiceMatcher;
import app.session.VolumeDownCallback;
import app.session.VolumeUpCallback;
import app.session.VrViewController;
import vr.boundary.BoundaryRange;
import vr.boundary.ShaderProgram;
import app.vr.render2.PlaybackOptions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.vr.ndk.base.AndroidCompat;
import com.google.vr.ndk.base.GvrLayout;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.FieldOfView;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.GvrViewerParams;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;

import kr.co.nordalio.taldato.quadview.AcControllerView;
import kr.co.nordalio.taldato.quadview.AcInfoMessageView;
import kr.co.nordalio.taldato.quadview.AcPlayVoiceBarView;
import kr.co.nordalio.taldato.utils.AcUtil;

/**
 * Every field is filled in onCreate, and a failure before initGvrView leaves the later ones null,
 * which is why each lifecycle and renderer method null-checks the field it reads.
 */
public class AcVrPlayerActivity extends GvrActivity {
    public GvrView gvrView;
    /**
     * Null when onCreate ended early; otherwise its session, video renderer and controller chain
     * are all non-null.
     */
    public VrPlayer player;
    public TapDetector tapDetector;
    public SensorHub sensorHelper;
    public HeadsetVolumeHandler headsetReceiver;
    /**
     * Either an AcControllerView or an AcPlayVoiceBarView, chosen by the UI option extra.
     */
    public BaseControlView controlView;
    /**
     * Non-null only in the play-bar mode, and only when it was built on the main thread with
     * speech recognition available.
     */
    public VoiceCommand voiceCommand;
    public AcInfoMessageView infoMessageView;
    public Handler handler;
    public ViewerParamsChecker vrBoxHelper;
    /**
     * Gaze scheduler shared with the player and the volume handler; onNewFrame reads its ranges,
     * flags and timers every frame.
     */
    public VoiceCommandController uiManager;
    /**
     * Index of the GvrLayout child inside gvrView, read from BaseControlView after both quads are
     * inflated and passed to VrViewController; 0 until then.
     */
    public int gvrLayoutIndex = 0;
    /**
     * Starts true and is sampled once per eye in onDrawEye, then passed to both texture renderers'
     * draw calls; nothing in this class changes it.
     */
    public AtomicBoolean frameReady = new AtomicBoolean(true);

    /**
     * Creates the GvrView with 8-bit RGBA, an 8-bit depth buffer and no stencil, installs
     * VrRenderer and hands the view to the player. It must run before any overlay is inflated,
     * because the quads are inflated into this gvrView.
     */
    public final void initGvrView(ActivityFinisher container, VrPlayer player) {
        gvrView = new GvrView(this);
        gvrView.setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        gvrView.setRenderer(new VrRenderer());

        // Sustained performance mode is requested only when the view accepted async reprojection,
        // which is what setAsyncReprojectionEnabled returns.
        if (gvrView.setAsyncReprojectionEnabled(true)) {
            AndroidCompat.setSustainedPerformanceMode(this, true);
        }
        // The GVR close button runs PlayerResetTask with the same ActivityFinisher that error
        // paths use.
        gvrView.setOnCloseButtonListener(new PlayerResetTask(this, container));
        player.gvrView = gvrView;
    }

    /**
     * Both volume keys are consumed for every action, so the system never changes the stream
     * itself. Only ACTION_DOWN events adjust volume, one step each, and they are dropped while
     * headsetReceiver reports a pendingChange. Held-key repeats also arrive as ACTION_DOWN, so
     * each repeat can step once the previous change has settled. Every other key goes to
     * GvrActivity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN && !headsetReceiver.pendingChange) {
                        headsetReceiver.adjustVolume(false);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN && !headsetReceiver.pendingChange) {
                        headsetReceiver.adjustVolume(true);
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Builds in a fixed order: config, player and renderers, GVR view, input handlers, overlays,
     * 2D UI, viewer choice, and setContentView last. Every failure path calls finishWithResult and
     * returns at once, so no later step runs on half-built state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("AcVrPlayerActivity", "Jamie, onCreate()");
        super.onCreate(savedInstanceState);

        Intent intentOnCreate = getIntent();

        // Created on the main thread, so anything posted through it runs on the main looper; it is
        // shared by the finisher, player, volume handler, views and schedulers.
        handler = new Handler();
        ActivityFinisher errorCallback = new ActivityFinisher(this, handler);

        // Shared with the loader threads, which may report their own error code.
        int[] errorNumber = new int[1];
        // -1 means no specific error yet. Most checks write their code only while the slot is
        // still -1, so the first reported cause wins, but the media and wrong-parameter checks
        // overwrite it. If nothing writes it, the activity finishes with -1.
        errorNumber[0] = -1;
        // Becomes true once a network image download has started or a local image has been
        // decoded; if it stays false, the decoder is dropped.
        boolean imageStarted = false;

        String mediaFilePath;
        AccHandler config;
        // A missing intent or a missing media path extra skips all loading and finishes with -1.
        if (intentOnCreate != null
                && (mediaFilePath = intentOnCreate.getStringExtra(getResources().getString(R.string.ALPHAVIEW_VR_DR))) != null) {
            // The streaming content id extra is read only for network paths; for local files
            // AccHandler receives null.
            String streamingContentId = AcUtil.isOnNetwork(mediaFilePath)
                    ? intentOnCreate.getStringExtra(getResources().getString(R.string.ALPHAVIEW_VR_STREAMING_CID)) : null;
            config = new AccHandler(mediaFilePath, streamingContentId, this);

            // Network content needs a content id, which is stored as the shared network file name
            // before the config is fetched on a worker thread.
            if (AcUtil.isOnNetwork(mediaFilePath)) {
                String contentId = config.contentId;
                if (contentId != null) {
                    AccHandler.accState.networkFileName = contentId;
                    config.version = config.parseVersion(contentId);

                    // AccDownloadTask runs on its own thread and may write errorNumber[0];
                    // onCreate waits on downloadDone until the task opens it, so config.data is
                    // read only after the download step has ended.
                    ConditionVariable downloadDone = new ConditionVariable();
                    new Thread(new AccDownloadTask(config, errorNumber, downloadDone)).start();

                    try {
                        downloadDone.block();
                        byte[] decryptedContent = config.data;
                        // A null payload, or one that fails verifyContent, discards the config;
                        // the decrypt error code is used only when the download task left no code
                        // of its own.
                        if (decryptedContent == null || !config.verifyContent(decryptedContent)) {
                            if (errorNumber[0] == -1) {
                                errorNumber[0] = config.context.getResources().getInteger(R.integer.ACC_DECRYPT_ERROR);
                            }
                            config = null;
                        }
                    } catch (InterruptedException ignore) {
                        Log.e("AcAccHandler", "Jamie, sync read error");
                        config = null;
                    }
                } else {
                    config = null;
                }
            }
            else {
                // Local content: the .acc file found under rootPath is compared with the expected
                // name only to log a warning, and a mismatched name still goes on to verification.
                String expectedConfigName = AcUtil.getConfigFileName(config.rootPath);
                File targetConfigFile = AcUtil.findAlphaClip(config.rootPath, "acc");
                String configFileName = (targetConfigFile == null) ? null : targetConfigFile.getName();
                if (!expectedConfigName.equals(configFileName))
                    Log.w("AcAccHandler", "Jamie, acc has old way of validation");

                // Without an .acf file there is no content id: the config read fails.
                File acfClip = AcUtil.findAlphaClip(config.rootPath, "acf");
                // A missing .acf finishes directly with CONFIG_ERROR rather than through
                // errorNumber.
                if (acfClip == null) {
                    errorCallback.finishWithResult(getResources().getInteger(R.integer.CONFIG_ERROR));
                    return;
                }
                // The content id is the .acf file name minus its last four characters, the
                // extension. For a file named ABC12K.acf, contentId is ABC12K, baseContentId drops
                // the last character to give ABC12, and regionCode is K.
                String contentFilePath = acfClip.getName();
                config.contentId = contentFilePath.substring(0, contentFilePath.length() - 4);
                config.version = config.parseVersion(config.contentId);
                config.baseContentId = config.contentId.substring(0, config.contentId.length() - 1);
                AccHandler.accState.regionCode = config.contentId.charAt(config.contentId.length() - 1);

                boolean validContentId;
                // The whole .acc file is read into memory and checked by verifyContent; no file,
                // an IO error or a failed check all count as invalid.
                if (targetConfigFile != null) {
                    try {
                        FileInputStream fis = new FileInputStream(targetConfigFile);
                        byte[] encryptedContent = AcUtil.toByteArray(fis);
                        fis.close();
                        validContentId = config.verifyContent(encryptedContent);
                    } catch (IOException e) {
                        Log.e("AcAccHandler", "Jamie, " + targetConfigFile.getPath() + ", error: " + e);
                        validContentId = false;
                    }
                } else {
                    validContentId = false;
                }

                // The same rule as on the network path applies: the decrypt code only fills an
                // empty slot.
                if (!validContentId) {
                    if (errorNumber[0] == -1) {
                        errorNumber[0] = config.context.getResources().getInteger(R.integer.ACC_DECRYPT_ERROR);
                    }
                    config = null;
                }
            }
            // The repeat extra, false by default, is stored in the static AccHandler.accState and
            // later copied onto the video controller.
            if (config != null) {
                String repeatChoice = getResources().getString(R.string.ALPHAVIEW_VR_REPEAT);
                AccHandler.accState.enabled = intentOnCreate.getBooleanExtra(repeatChoice, false);
            }
        } else {
            config = null;
        }
        if (config == null) {
            Log.e("AcVrPlayerActivity", "Jamie, config read fails");
            errorCallback.finishWithResult(errorNumber[0]);
            return;
        }

        // From here each renderer stage sets its variable to null on failure. A null at any stage
        // turns videoSession and then holder into null, which finishes the activity below with the
        // collected code.
        VrPlayer holder = new VrPlayer(errorCallback, handler);
        holder.context = this;
        AccState accState = AccHandler.accState;
        if (accState != null) {
            // VrListener is an inner instance of the player; the session, the zone tracker and
            // onNewFrame all use it, and onNewFrame casts the tracker's listener back to it.
            VrPlayer.VrListener vrListener = holder.vrListener = holder.new VrListener();
            VideoSession videoSession = new VideoSession(vrListener, handler, errorCallback);
            String acFile = accState.filePath;
            if (acFile == null) {
                Log.e("AcVrPlayerInternal", "Jamie, no acf file given");
                videoSession = null;
            }
            else {
                // When the configured path does not exist, a network path gets .acf appended, and
                // a local one is replaced by the first .acf in rootDir that the session supports.
                // No supported file, or a directory listFiles cannot read, sets MEDIA_ERROR and a
                // null path.
                if (!(new File(acFile).exists()))
                {
                    if (accState.onNetwork)
                        acFile += ".acf";
                    else
                    {
                        File[] fs = new File(accState.rootDir).listFiles();
                        File supportedAcf = null;
                        if (fs != null) {
                            for (File f : fs) {
                                String fn = f.getName();
                                if (fn.endsWith("acf")) {
                                    if (videoSession.isSupportedFile(fn)) {
                                        supportedAcf = f;
                                        break;
                                    }
                                }
                            }
                        }
                        if (supportedAcf != null)
                            acFile = supportedAcf.getAbsolutePath();
                        else {
                            acFile = null;
                            errorNumber[0] = getResources().getInteger(R.integer.MEDIA_ERROR);
                        }
                    }
                }

                // A null acFile leaves the uri null, which ends the build below.
                videoSession.uri = acFile == null ? null : Uri.parse(acFile);

                RenderCallback sessionListener = videoSession.listener;
                // Built before it is known whether a URI exists; it is dropped below if the
                // decoder cannot be used.
                PanoramaRenderer imageOverlay = new PanoramaRenderer(
                    accState, sessionListener, videoSession.finisher, this);
                ImageDecoder decoder = new ImageDecoder(accState, sessionListener);
                if (videoSession.uri == null)
                    decoder = null;
                else {
                    String baseId = accState.title;
                    // Network image: ImageDownloadTask runs on its own thread and onCreate does
                    // not wait for it, so imageStarted only means the download began, and any
                    // error code comes from the task.
                    if (accState.onNetwork) {
                        ImageDownloadTask downloadWorker = new ImageDownloadTask(decoder, videoSession.uri, baseId, errorNumber);
                        new Thread(downloadWorker).start();
                        imageStarted = true;
                    }
                    else if (videoSession.uri.getPath() != null) {
                        // Local image: readTrailer gives the payload length and its byte offset
                        // within the same file, and only those bytes are read and decoded.
                        File contentFile = new File(videoSession.uri.getPath());
                        boolean readSuccess = false;
                        try (FileInputStream inputStream = new FileInputStream(contentFile)) {
                            Pair<Long, Long> trailer = decoder.readTrailer(contentFile, inputStream);
                            int length = trailer.first.intValue();
                            long offset = trailer.second;
                            byte[] fileContent = new byte[length];
                            inputStream.getChannel().position(offset);
                            int offsetRemaining = 0;
                            // read may return fewer bytes than asked, so the loop repeats until
                            // exactly length bytes are in; a negative return means the file ended
                            // early and becomes an EOFException. For example, a trailer of (1000,
                            // 5000) reads bytes 5000 through 5999, possibly over several calls.
                            while (offsetRemaining != length) {
                                int read = inputStream.read(fileContent, offsetRemaining, length - offsetRemaining);
                                if (read < 0) {
                                    throw new EOFException();
                                }
                                offsetRemaining += read;
                            }
                            inputStream.close();

                            // imageStarted is set only after decode returns, so an IOException
                            // along the way leaves it false and the decoder is dropped.
                            readSuccess = decoder.decode(fileContent, baseId);
                            imageStarted = true;
                        }
                        catch (IOException e) {
                            Log.e("AcImageLoader", "Jamie, io exception: " + e);
                        }
                        finally {
                            // The finally block reports readSuccess to the listener in every case,
                            // so after an IOException the listener hears false.
                            RenderCallback decoderListener = decoder.listener;
                            if (decoderListener != null) {
                                ((TextureListener) decoderListener).onImageReady(readSuccess);
                            }
                        }
                    }

                    if (!imageStarted) {
                        Log.e("AcImageLoader", "Jamie, error in loading image");
                        decoder = null;
                    }
                }

                imageOverlay.decoder = decoder;
                if (decoder == null)
                    imageOverlay = null;
                else {
                    Bitmap bitmap = decoder.bitmap;
                    Bitmap overlayBitmap;
                    // The grid mesh is sized from the decoded bitmap's width and height, with -1
                    // for each dimension when decoder.bitmap is null. A null result from prepare
                    // is reported as ACC_WRONG_PARAM.
                    imageOverlay.gridMesh = new GridMesh(imageOverlay.renderContext,
                        bitmap == null ? -1 : bitmap.getWidth(),
                        (overlayBitmap = imageOverlay.decoder.bitmap) == null ? -1 : overlayBitmap.getHeight()).prepare();
                    if (imageOverlay.gridMesh == null) {
                        errorNumber[0] = imageOverlay.context.getResources().getInteger(R.integer.ACC_WRONG_PARAM);
                        imageOverlay = null;
                    }
                }
                videoSession.imageRenderer = imageOverlay;

                if (imageOverlay == null)
                    videoSession = null;
                else {
                    // The video stage builds its ring mesh from accState and then loads the URI
                    // into a VideoPlayer; a null mesh or a null load result sets ACC_WRONG_PARAM
                    // and drops the renderer, which drops the session.
                    VideoRenderer videoRenderer = new VideoRenderer(
                        accState, videoSession.listener, videoSession.finisher, this);
                    videoRenderer.ringMesh = new RingMesh(accState).prepare();
                    if (videoRenderer.ringMesh == null) {
                        errorNumber[0] = videoRenderer.context.getResources().getInteger(R.integer.ACC_WRONG_PARAM);
                        videoRenderer = null;
                    }
                    else {
                        AccState rendererState = videoRenderer.renderContext;
                        ControllerHolder playerHolder = new ControllerHolder(rendererState);
                        Context rendererContext = videoRenderer.context;
                        // The VideoPlayer uses the session's handler and reports to the renderer's
                        // playerListener; load returns the controller, or null on failure.
                        playerHolder.controller = new VideoPlayer(videoSession.handler,
                            rendererContext, videoRenderer.playerListener, rendererState).load(videoSession.uri);
                        if (playerHolder.controller == null) {
                            Log.e("AcVideoLoader", "Jamie, clip player init fail");
                            errorNumber[0] = rendererContext.getResources().getInteger(R.integer.ACC_WRONG_PARAM);
                            playerHolder = null;
                        }
                        videoRenderer.player = playerHolder;
                        if (playerHolder == null)
                            videoRenderer = null;
                    }
                    videoSession.videoRenderer = videoRenderer;
                    if (videoRenderer == null)
                        videoSession = null;
                }
            }
            holder.session = videoSession;

            if (videoSession != null) {
                ControllerHolder playerHolder = videoSession.videoRenderer.player;
                if (playerHolder != null) {
                    VideoPlayer controller = playerHolder.controller;
                    // Copies the repeat choice from the intent onto the controller.
                    if (controller != null)
                        controller.repeat = accState.enabled;
                }
                // The zone tracker maps head yaw to track ids in onNewFrame, is asked to
                // calculateRanges for each eye in onDrawEye, and reports zone entry to vrListener.
                holder.zoneTracker = new ShaderProgram(accState, holder.vrListener);
            } else
                holder = null;
        } else
            holder = null;

        player = holder;
        if (player == null) {
            Log.e("AcVrPlayerActivity", "Jamie, vr renderer fails");
            errorCallback.finishWithResult(errorNumber[0]);
            return;
        }
        // The GVR view is created only once a player exists, so the renderer never starts without
        // one.
        initGvrView(errorCallback, player);
        // A double tap runs BandStopAction and a hold runs BandToggleListener.
        tapDetector = new TapDetector(null, null);
        tapDetector.doubleTapListener = new BandStopAction(this);
        tapDetector.holdListener = new BandToggleListener(this);
        Runnable forwardAction = tapDetector.unlockRunnable;
        // The unlock runnable is posted now if the player is already active, otherwise it is
        // queued on pendingActions. Both the vrActive test and the enqueue happen under the
        // player's monitor, so they are consistent with any code holding that lock.
        synchronized (holder) {
            if (holder.vrActive)
                holder.handler.post(new ForwardingRunnable(holder, forwardAction));
            else {
                if (holder.pendingActions == null)
                    holder.pendingActions = new ArrayList<Runnable>();
                holder.pendingActions.add(forwardAction);
            }
        }
        // The four sensor callbacks are set here, but the listeners are only registered in
        // onResume and unregistered in onPause.
        sensorHelper = new SensorHub(this);
        sensorHelper.linearAccelCallback = new TertiaryValuesListener(this);
        sensorHelper.gyroCallback = new FrameUpdateListener(this);
        sensorHelper.orientationCallback = new SecondaryValuesListener(this);
        sensorHelper.gravityCallback = new TrackingFlagListener(this);
        initHeadsetReceiver(handler, player);

        VrPlayer hostPlayer = player;
        HeadsetVolumeHandler volumeHandler = headsetReceiver;
        // The info message quad is inflated into gvrView with pixel size {1228, 230}, extent {0.9,
        // 0.18729642} and offset {0, 0, -1.5}; its handler is the shared main-thread handler.
        BaseControlView statusView = new AcInfoMessageView(this);
        AcInfoMessageView messageView = (AcInfoMessageView) statusView.inflateQuad(this.gvrView, R.layout.infomessage,
                new int[] { 1228, 230 }, new float[] { 0.9f, 0.18729642f },
                new float[] { 0f, 0f, -1.5f });
        messageView.handler = handler;
        infoMessageView = messageView;

        // Slow-network alerts go to the info message view through MessageViewHolder. The chain
        // needs no null checks, because a non-null player always has a session with a video
        // renderer, a holder and a controller.
        NetworkSpeedMonitor alert = hostPlayer.session.videoRenderer.player.controller.slowNetworkMonitor;
        if (alert != null)
            alert.messageController = new MessageViewHolder(messageView, alert.context);

        // The UI option extra defaults to CONV_UI, which builds the button controller with gaze
        // groups only; any other value builds the play bar with speech commands.
        int CONV_SELECTION = intentOnCreate.getIntExtra(getResources().getString(R.string.ALPHAVIEW_UI_OPTION), getResources().getInteger(R.integer.CONV_UI));
        if (CONV_SELECTION == getResources().getInteger(R.integer.CONV_UI)) {
            AcControllerView controllerView = new AcControllerView(this);
            // The controller quad has a 2048 by 384 texture and a 1.0 by 0.1875 extent, the same
            // ratio as 384/2048, at offset {0, -27, -1.0}.
            AcControllerView targetView = (AcControllerView) controllerView.inflateQuad(gvrView, R.layout.controller, new int[]{2048, 384}, new float[]{1.0f, 0.1875f}, new float[]{0f, -27f, -1.0f});
            targetView.overlay = new OverlayState(targetView);
            FrameProgressListener linkController = new FrameProgressListener(targetView);
            targetView.frameListener = linkController;
            linkController.renderState = targetView.renderState;
            linkController.player = hostPlayer;
            targetView.volumeHandler = volumeHandler;
            targetView.player = hostPlayer;
            targetView.handler = handler;

            // Every direct child must be a ViewGroup; their children are the buttons.
            int childButtons = 0;
            // childButtons counts grandchildren: two groups of 4 and 3 buttons give 7, which is
            // stored as lastIndex. A direct child that is not a ViewGroup sets -1 and skips all
            // the button wiring below.
            for (int childIndex = 0; childIndex < targetView.getChildCount(); childIndex++) {
                View childAt = targetView.getChildAt(childIndex);
                if (!(childAt instanceof ViewGroup)) {
                    Log.e("AcControllerView", "Jamie, all children view in xml MUST be inside Viewgroup");
                    childButtons = -1;
                    break;
                }
                childButtons += ((ViewGroup) childAt).getChildCount();
            }
            if (childButtons != -1) {
                targetView.lastIndex = childButtons;
                // One LayoutUpdater is posted through each of eight views, so it runs on the main
                // thread after onCreate returns, once per view.
                LayoutUpdater postTask = new LayoutUpdater(controllerView, targetView);
                ImageButton pauseButton = targetView.findViewById(R.id.vr_pause);
                pauseButton.post(postTask);
                pauseButton.setOnClickListener(new ButtonPressHandler(controllerView));
                ImageButton rewindButton = targetView.findViewById(R.id.vr_rew);
                rewindButton.post(postTask);
                rewindButton.setOnClickListener(new SeekBackListener(controllerView));
                ImageButton forwardButton = targetView.findViewById(R.id.vr_ff);
                forwardButton.post(postTask);
                forwardButton.setOnClickListener(new SeekForwardListener(controllerView));
                ImageButton volumeUpButton = targetView.findViewById(R.id.vr_volume_up);
                volumeUpButton.post(postTask);
                volumeUpButton.setOnClickListener(new VolumeUpListener(controllerView));
                ImageButton volumeDownButton = targetView.findViewById(R.id.vr_volume_down);
                volumeDownButton.post(postTask);
                volumeDownButton.setOnClickListener(new VolumeDownListener(controllerView));
                TextView playtimeText = targetView.findViewById(R.id.playtime_text);
                playtimeText.post(postTask);
                SeekBar playtimeBar = targetView.findViewById(R.id.vr_playtime_bar);
                playtimeBar.post(postTask);
                // SeekTimeListener receives playtimeText, and the same bar and the duration text
                // are stored on the frame listener, which is registered for video frames near the
                // end of onCreate.
                playtimeBar.setOnSeekBarChangeListener(new SeekTimeListener(playtimeText));
                targetView.frameListener.seekBar = playtimeBar;
                TextView durationText = targetView.findViewById(R.id.duration_text);
                durationText.post(postTask);
                targetView.frameListener.timeText = durationText;
            }
            controlView = targetView;

            // This scheduler has no speech controller, so in this mode the track-switch code in
            // onNewFrame never starts or stops recognition.
            VoiceCommandController uiScheduler = new VoiceCommandController(handler);
            uiScheduler.assignGroup(controlView, 1, 2, 0, 0);
            uiScheduler.speechController = null;
            uiScheduler.player = hostPlayer;
            // The second call configures group 1 (tracking), which has no view.
            uiScheduler.assignGroup(null, 1, 1, 1, 1);
            if (uiScheduler.player == null)
                uiScheduler.player = hostPlayer;
            uiManager = uiScheduler;
        }
        else {
            // The play bar quad has the same texture size and extent as the controller but sits at
            // offset {0, 0, -1.5}; it gets no volume handler and no button wiring.
            BaseControlView barView = new AcPlayVoiceBarView(this);
            AcPlayVoiceBarView targetView = (AcPlayVoiceBarView) barView.inflateQuad(gvrView, R.layout.play_voice_view, new int[]{2048, 384}, new float[]{1.0f, 0.1875f}, new float[]{0f, 0f, -1.5f});
            targetView.overlay = new OverlayState(targetView);
            FrameProgressListener linkController = new FrameProgressListener(targetView);
            targetView.frameListener = linkController;
            linkController.renderState = targetView.renderState;
            linkController.player = hostPlayer;
            targetView.player = hostPlayer;
            targetView.handler = handler;
            TextView playtimeText = targetView.findViewById(R.id.playtime_text);
            SeekBar playtimeBar = targetView.findViewById(R.id.vr_playtime_bar);
            playtimeBar.setOnSeekBarChangeListener(new SeekTimeListener(playtimeText));
            targetView.frameListener.seekBar = playtimeBar;
            TextView durationText = targetView.findViewById(R.id.duration_text);
            targetView.frameListener.timeText = durationText;
            synchronized (barView) {
                // The projectors reuse the quad's vertices and location arrays, so they follow its
                // placement; they are built only when renderState is ready.
                RenderState quadRenderer = targetView.renderState;
                if (quadRenderer != null) {
                    float[] center = quadRenderer.vertices;
                    float[] orientation = quadRenderer.location;
                    // The whole bar gets a projector with ids -1, and the seek bar gets one with
                    // half the bar's height, 0.09375 being 0.1875 / 2.
                    targetView.quad = new ScreenProjector(-1, -1, center, 1.0F, 0.1875F, orientation, null, null);
                    int childIndex = 0;
                    FrameLayout frameLayout;
                    // Finds the first direct FrameLayout child; that layout's first child is taken
                    // as the seek bar.
                    while (true) {
                        if (childIndex >= targetView.getChildCount()) {
                            Log.e("AcPlayBarView", "Jamie, no framelayout, wrong layout ");
                            frameLayout = null;
                            break;
                        }
                        View childAt = targetView.getChildAt(childIndex);
                        if (childAt instanceof FrameLayout) {
                            frameLayout = (FrameLayout) childAt;
                            break;
                        }
                        childIndex++;
                    }
                    SeekBar seekBar = (SeekBar) frameLayout.getChildAt(0);
                    targetView.seekBar = new ScreenProjector(0, seekBar.getId(), center, 1.0F, 0.09375F, orientation, null, null);
                } else {
                    Log.e("AcPlayBarView", "Jamie, quad renderer is unready");
                }
            }
            controlView = targetView;

            // Voice commands exist only when built on the main thread with the system speech
            // recognizer available; otherwise voiceCommand stays null and the scheduler runs
            // without speech.
            VoiceCommand commandRelay = new VoiceCommand(this);
            if (!AcUtil.isInMainThread()) {
                Log.w("AcVoiceCommand", "Jamie, not in main thread");
                commandRelay = null;
            } else if (SpeechRecognizer.isRecognitionAvailable(commandRelay.context)) {
                commandRelay.player = hostPlayer;
                commandRelay.volumeHandler = volumeHandler;
                commandRelay.overlayView = targetView;
                commandRelay.statusText = targetView.getVoiceTextView();
                commandRelay.handler = new Handler();
                commandRelay.matcher = new VoiceMatcher();
                commandRelay.callbacks = new ArrayList<>(8);
                // The list is filled with eight nulls first, so that set can place each callback
                // at its fixed index, 0 to 7.
                for (int commandIndex = 0; commandIndex < 8; commandIndex++) {
                    commandRelay.callbacks.add(commandIndex, null);
                }
                commandRelay.callbacks.set(0, new SeekBackCallback(commandRelay));
                commandRelay.callbacks.set(1, new SeekForwardCallback(commandRelay));
                commandRelay.callbacks.set(2, new StopCallback(commandRelay));
                commandRelay.callbacks.set(3, new StopPlaybackCallback(commandRelay));
                commandRelay.callbacks.set(4, new SeekCallback(commandRelay));
                commandRelay.callbacks.set(5, new SpeechEndCallback(commandRelay));
                commandRelay.callbacks.set(6, new VolumeUpCallback(commandRelay));
                commandRelay.callbacks.set(7, new VolumeDownCallback(commandRelay));
            } else {
                Log.e("AcVoiceCommand", "Jamie, speech recognizer is unavailable");
                commandRelay = null;
            }
            voiceCommand = commandRelay;

            // This scheduler does hold the speech controller, which lets onNewFrame start or stop
            // recognition on a track switch, and the command gets the scheduler back.
            VoiceCommandController uiScheduler = new VoiceCommandController(handler);
            uiScheduler.assignGroup(controlView, 1, 1, 0, 1);
            uiScheduler.speechController = voiceCommand;
            uiScheduler.player = hostPlayer;
            uiManager = uiScheduler;
            if (voiceCommand != null)
                voiceCommand.uiManager = uiScheduler;
        }
        // Both branches leave uiManager set, so the volume handler always has a scheduler.
        volumeHandler.uiManager = uiManager;
        // A static read made after both quads were inflated into gvrView; VrViewController uses it
        // below.
        gvrLayoutIndex = BaseControlView.getGvrLayoutIndex();

        // The control view listens to the video renderer's SurfaceTexture frames; onDestroy clears
        // this listener list.
        SurfaceTexture.OnFrameAvailableListener frameListener = controlView.getFrameListener();
        VideoSession activeSession = hostPlayer.session;
        if (activeSession != null) {
            TextureRenderer videoTexture = activeSession.videoRenderer;
            if (videoTexture != null) {
                List<SurfaceTexture.OnFrameAvailableListener> listeners = videoTexture.frameListeners;
                if (listeners != null)
                    listeners.add(frameListener);
            }
        }
        // The player keeps the same scheduler, so track switching in onNewFrame can reach the
        // speech controller through it.
        VoiceCommandController uiController = hostPlayer.scheduler = this.uiManager;
        VrViewController userInterfaceManager = new VrViewController(gvrView, this, uiController, errorCallback, gvrLayoutIndex);
        // The 2D layer from R.layout.ui2d is added to the GvrLayout child at the controller's
        // pageIndex.
        GvrLayout gvrLayout = (GvrLayout) gvrView.getChildAt(userInterfaceManager.pageIndex);
        View inflatedLayout2 = View.inflate(userInterfaceManager.context, R.layout.ui2d, null);
        gvrLayout.addView(inflatedLayout2);
        // The customer extra has a default from resources. For that default and one other customer
        // value, the exit button keeps its layout size and gets the back drawable; any other value
        // makes it a 42 by 38 dp text button showing X at 24 sp with no margins.
        int CUSTOMER = intentOnCreate.getIntExtra(userInterfaceManager.context.getResources().getString(R.string.CUSTOMER_NAME), userInterfaceManager.context.getResources().getInteger(R.integer.GINI_MUSIC));
        userInterfaceManager.buttons = new ArrayList<Button>();
        Button exitButton = inflatedLayout2.findViewById(R.id.exitbutton);
        ViewGroup.MarginLayoutParams exitButtonLayoutParams = (ViewGroup.MarginLayoutParams) exitButton.getLayoutParams();
        if (CUSTOMER == getResources().getInteger(R.integer.GINI_MUSIC) || CUSTOMER == getResources().getInteger(R.integer.SHINBI_APT)) {
            exitButton.setBackgroundResource(R.drawable.ac_back_white);
        }
        else {
            exitButtonLayoutParams.width = userInterfaceManager.dpToPx(42);
            exitButtonLayoutParams.height = userInterfaceManager.dpToPx(38);
            exitButtonLayoutParams.setMargins(0, 0, 0, 0);
            exitButtonLayoutParams.setMarginStart(0);
            exitButton.setLayoutParams(exitButtonLayoutParams);
            exitButton.setText("X");
            exitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        userInterfaceManager.buttons.add(exitButton);
        Button stereoButton = inflatedLayout2.findViewById(R.id.d2d3button);
        ViewGroup.MarginLayoutParams stereoButtonLayoutParams = (ViewGroup.MarginLayoutParams) stereoButton.getLayoutParams();
        userInterfaceManager.buttons.add(stereoButton);
        // The stereo toggle is resized in the same way for the other customer values, with a 10 dp
        // right margin and its text aligned to the end.
        if (CUSTOMER != getResources().getInteger(R.integer.GINI_MUSIC) && CUSTOMER != getResources().getInteger(R.integer.SHINBI_APT)) {
            stereoButtonLayoutParams.width = userInterfaceManager.dpToPx(42);
            stereoButtonLayoutParams.height = userInterfaceManager.dpToPx(38);
            stereoButtonLayoutParams.setMargins(0, 0, userInterfaceManager.dpToPx(10), 0);
            stereoButton.setLayoutParams(stereoButtonLayoutParams);
            stereoButton.setGravity(Gravity.END);
            stereoButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        exitButton.setOnClickListener(new CloseClickListener(userInterfaceManager));
        stereoButton.setOnClickListener(new ToggleClickListener(userInterfaceManager, exitButton, gvrLayout));
        // Stereo mode is true when the extra is absent, and applyStereoMode receives the toggle,
        // that flag and the GvrLayout's UI layout.
        userInterfaceManager.stereoEnabled = intentOnCreate.getBooleanExtra(userInterfaceManager.context.getResources().getString(R.string.ALPHAVIEW_STREOMODE), true);
        userInterfaceManager.applyStereoMode(stereoButton, userInterfaceManager.stereoEnabled, gvrLayout.getUiLayout());
        userInterfaceManager.scheduleDimButtons();
        // The HMD choice extra, -1 when absent, is read only in onResume, which applies viewer
        // parameters on every resume.
        vrBoxHelper = new ViewerParamsChecker(this, gvrView);
        vrBoxHelper.lastMode = intentOnCreate.getIntExtra(getResources().getString(R.string.ALPHAVIEW_HMD_CHOICE), -1);
        // setContentView comes last, so the view is shown only after every overlay, listener and
        // UI layer is attached.
        setContentView(gvrView);
    }

    /**
     * Tears down in order: sensors, tap thread, voice, volume, overlay surfaces, the GVR view, the
     * scheduler, and then the player's textures, surfaces, meshes and video controller. Every step
     * null-checks because onCreate may have finished early with most fields unset.
     */
    @Override
    public void onDestroy() {
        Log.d("AcVrPlayerActivity", "Jamie, onDestroy");

        // Only the manager reference is dropped; the listeners were already unregistered by
        // onPause.
        SensorHub sHelper = sensorHelper;
        if (sHelper != null)
            sHelper.sensorManager = null;

        // quitSafely lets messages already queued on the tap thread finish before its looper
        // stops.
        TapDetector tapDetector = this.tapDetector;
        if (tapDetector != null) {
            tapDetector.thread.quitSafely();
            tapDetector.thread = null;
        }

        VoiceCommand command = voiceCommand;
        if (command != null) {
            command.shutdown();
        }

        // With volume limiting on, restoreVolumeIfNeeded gets -1 and whether any headset is
        // connected, where onResume passes 1; the player link is then cut.
        HeadsetVolumeHandler volumeHandler = headsetReceiver;
        if (volumeHandler != null) {
            if (volumeHandler.needsVolumeLimit) {
                volumeHandler.restoreVolumeIfNeeded(-1, volumeHandler.bluetoothConnected || volumeHandler.headsetConnected);
            }
            volumeHandler.playerController = null;
        }

        BaseControlView baseControlView = controlView;
        if (baseControlView != null) {
            baseControlView.releaseSurfaces();
        }

        BaseControlView msgController = infoMessageView;
        if (msgController != null) {
            msgController.releaseSurfaces();
        }

        GvrView gvrView = this.gvrView;
        if (gvrView != null) {
            gvrView.shutdown();
        }

        // As in onPause, the pending state is set to the current selection under the scheduler's
        // lock and pending work is cancelled. The range list that onNewFrame iterates is cleared
        // and dropped only after gvrView has been shut down.
        VoiceCommandController uiMgr = uiManager;
        if (uiMgr != null) {
            synchronized (uiMgr) {
                uiMgr.pendingState = uiMgr.selectedIndex;
            }
            uiMgr.cancelPending();
            uiMgr.rangeList.clear();
            uiMgr.rangeList = null;
        }

        // Resets the zone tracker and discards any actions still queued from onCreate.
        VrPlayer player = this.player;
        if (player != null) {
            ShaderProgram zoneTracker = player.zoneTracker;
            if (zoneTracker != null) {
                zoneTracker.reset();
            }
            List<Runnable> pendingActions = player.pendingActions;
            if (pendingActions != null) {
                pendingActions.clear();
            }
            // Each renderer releases its SurfaceTexture, Surface, frame listeners and mesh, and
            // the video renderer also releases the VideoPlayer; GL textures are freed separately,
            // on the render thread, in onRendererShutdown.
            VideoSession session = player.session;
            if (session != null) {
                PanoramaRenderer imageRenderer = session.imageRenderer;
                if (imageRenderer != null) {
                    SurfaceTexture surfaceTexture = imageRenderer.surfaceTexture;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    Surface surface = imageRenderer.surface;
                    if (surface != null) {
                        surface.release();
                    }
                    List<SurfaceTexture.OnFrameAvailableListener> listeners = imageRenderer.frameListeners;
                    if (listeners != null) {
                        listeners.clear();
                    }
                    BaseMesh mesh = imageRenderer.gridMesh;
                    if (mesh != null) {
                        mesh.release();
                    }
                }
                VideoRenderer videoRenderer = session.videoRenderer;
                if (videoRenderer != null) {
                    SurfaceTexture surfaceTexture = videoRenderer.surfaceTexture;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    Surface surface = videoRenderer.surface;
                    if (surface != null) {
                        surface.release();
                    }
                    List<SurfaceTexture.OnFrameAvailableListener> listeners = videoRenderer.frameListeners;
                    if (listeners != null) {
                        listeners.clear();
                    }
                    BaseMesh ringMesh = videoRenderer.ringMesh;
                    if (ringMesh != null) {
                        ringMesh.release();
                    }
                    ControllerHolder playerHolder = videoRenderer.player;
                    if (playerHolder != null) {
                        VideoPlayer controller = playerHolder.controller;
                        if (controller != null) {
                            controller.release();
                        }
                    }
                }
            }
        }
        // super.onDestroy runs last, after all player resources are released.
        super.onDestroy();
    }

    /**
     * Stops input and playback without freeing anything: sensors are unregistered, video is
     * paused, the headset receiver removed, speech shut down and the overlays and gvrView paused,
     * with super.onPause last.
     */
    @Override
    public void onPause() {
        Log.d("AcVrPlayerActivity", "Jamie, onPause");

        SensorHub sHelper = sensorHelper;
        if (sHelper != null) {
            sHelper.sensorManager.unregisterListener(sHelper.linearAccelListener);
            sHelper.sensorManager.unregisterListener(sHelper.gyroListener);
            sHelper.sensorManager.unregisterListener(sHelper.orientationListener);
            sHelper.sensorManager.unregisterListener(sHelper.gravityListener);
        }

        VrPlayer player = this.player;
        if (player != null) {
            VideoSession session = player.session;
            if (session != null) {
                // The controller is paused only while the player is active, but paused is set
                // whenever a session exists, and onResume re-arms zone tracking on that flag.
                if (player.vrActive) {
                    VideoRenderer videoRenderer = session.videoRenderer;
                    if (videoRenderer != null) {
                        ControllerHolder playerHolder = videoRenderer.player;
                        if (playerHolder != null) {
                            VideoPlayer controller = playerHolder.controller;
                            if (controller != null) {
                                controller.pause();
                            }
                        }
                    }
                }
                player.paused = true;
            }
        }

        // The receiver exists only when volume limiting is on; it is nulled so that onResume
        // builds a fresh one.
        HeadsetVolumeHandler headsetVolumeHandler = headsetReceiver;
        if (headsetVolumeHandler != null && headsetVolumeHandler.needsVolumeLimit) {
            headsetVolumeHandler.context.unregisterReceiver(headsetVolumeHandler.receiver);
            headsetVolumeHandler.receiver = null;
        }

        VoiceCommand command = voiceCommand;
        if (command != null) {
            command.shutdown();
        }

        BaseControlView baseControlView = controlView;
        if (baseControlView != null) {
            baseControlView.onPause();
        }

        // Freezes the scheduler's pending state at the current selection and cancels any pending
        // step, so no gaze action fires while paused.
        VoiceCommandController uiMgr = uiManager;
        if (uiMgr != null) {
            synchronized (uiMgr) {
                uiMgr.pendingState = uiMgr.selectedIndex;
            }
            uiMgr.cancelPending();
        }

        GvrView gvrView = this.gvrView;
        if (gvrView != null) {
            gvrView.onPause();
        }
        super.onPause();
    }

    /**
     * super.onResume runs first, then sensors, headset tracking, the zone re-arm, the GVR view and
     * finally the viewer choice.
     */
    @Override
    public void onResume() {
        Log.d("AcVrPlayerActivity", "Jamie, onResume()");
        super.onResume();

        // The linear acceleration, gyro and orientation listeners run at the fastest rate.
        SensorHub sHelper = sensorHelper;
        if (sHelper != null) {
            sHelper.sensorManager.registerListener(sHelper.linearAccelListener, sHelper.linearAccelSensor, SensorManager.SENSOR_DELAY_FASTEST);
            sHelper.sensorManager.registerListener(sHelper.gyroListener, sHelper.gyroSensor, SensorManager.SENSOR_DELAY_FASTEST);
            sHelper.sensorManager.registerListener(sHelper.orientationListener, sHelper.orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // Gravity uses a slower rate.
            sHelper.sensorManager.registerListener(sHelper.gravityListener, sHelper.gravitySensor, SensorManager.SENSOR_DELAY_UI);
        }

        HeadsetVolumeHandler headsetMonitor = headsetReceiver;
        if (headsetMonitor != null && headsetMonitor.needsVolumeLimit) {
            // onPause nulled the receiver, so a new inner receiver is created on each resume with
            // limiting on.
            if (headsetMonitor.receiver == null) {
                headsetMonitor.receiver = headsetMonitor.new HeadsetReceiver();
            }
            // A wired or Bluetooth headset found now marks the receiver ready and sets its flag.
            // With neither, the receiver stops tracking and limits the volume before
            // restoreVolumeIfNeeded gets 1 and the connection state.
            if (headsetMonitor.hasWiredHeadset()) {
                HeadsetVolumeHandler.HeadsetReceiver.markHeadsetReady(headsetMonitor.receiver);
                headsetMonitor.headsetConnected = true;
            }
            if (headsetMonitor.isBluetoothHeadsetConnected()) {
                HeadsetVolumeHandler.HeadsetReceiver.markHeadsetReady(headsetMonitor.receiver);
                headsetMonitor.bluetoothConnected = true;
            }
            boolean headsetConnected = headsetMonitor.headsetConnected || headsetMonitor.bluetoothConnected;
            if (!headsetConnected) {
                headsetMonitor.receiver.stopTrackingAndLimitVolume();
            }
            headsetMonitor.restoreVolumeIfNeeded(1, headsetConnected);
            // Headset plug and Bluetooth ACL connect and disconnect broadcasts keep the connection
            // state current while resumed.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            headsetMonitor.context.registerReceiver(headsetMonitor.receiver, filter);
        }

        // After a pause, the switch and texture flags are cleared and the zone tracker is reset,
        // so the next zone hit in onNewFrame arms playback again, as on first start.
        VrPlayer vrPlayer = player;
        if (vrPlayer != null && vrPlayer.session != null && vrPlayer.paused) {
            VrPlayer.VrListener vrListener = vrPlayer.vrListener;
            vrPlayer.switchingTrack = false;
            vrListener.textureReady = false;
            ShaderProgram zoneTracker = vrPlayer.zoneTracker;
            zoneTracker.reset();
            // An endFrame of 1 puts the tracker on the single-zone rule in onNewFrame, yaw within
            // 60 degrees; any other value starts with an empty range list.
            if (zoneTracker.config.endFrame == 1) {
                zoneTracker.noBoundaries = true;
            } else {
                zoneTracker.ranges = new ArrayList<>();
            }
            zoneTracker.zoneEntered = false;
            vrPlayer.paused = false;
        }
        GvrView gvrRenderer = this.gvrView;
        if (gvrRenderer != null) {
            gvrRenderer.onResume();
        }

        ViewerParamsChecker cardboardUtil = vrBoxHelper;
        if (cardboardUtil != null) {
            int hmdChoice = cardboardUtil.lastMode;
            // HMD choice 0 applies the VR box viewer. Choice 1 applies it only when the current
            // viewer is Cardboard V2 or the default viewer; otherwise, as for any other value, the
            // default Cardboard viewer replaces the current one only when that one has Cardboard
            // V2's field of view, and the current viewer stays otherwise.
            if (hmdChoice != getResources().getInteger(R.integer.HMD_OPT0)) {
                if (hmdChoice != getResources().getInteger(R.integer.HMD_OPT1)) {
                    cardboardUtil.applyDefaultCardboardIfNeeded();
                } else {
                    // Cardboard V2 is recognised by matching the vendor, the model, and the left
                    // and right angles of the left eye's maximum field of view against
                    // cardboardV2ViewerParams.
                    GvrViewerParams gvrViewerParams = cardboardUtil.gvrView.getGvrViewerParams();
                    boolean isCardboardV2;
                    if (gvrViewerParams != null) {
                        GvrViewerParams params = GvrViewerParams.cardboardV2ViewerParams();
                        isCardboardV2 = gvrViewerParams.getVendor().equals(params.getVendor())
                                && gvrViewerParams.getModel().equals(params.getModel())
                                && gvrViewerParams.getLeftEyeMaxFov().getLeft() == params.getLeftEyeMaxFov().getLeft()
                                && gvrViewerParams.getLeftEyeMaxFov().getRight() == params.getLeftEyeMaxFov().getRight();
                    } else {
                        isCardboardV2 = false;
                    }
                    if (!isCardboardV2) {
                        boolean isDefaultViewer = false;
                        if (gvrViewerParams != null) {
                            // A new GvrViewerParams supplies the default viewer values for the
                            // same four-field comparison.
                            GvrViewerParams params = new GvrViewerParams();
                            if (gvrViewerParams.getVendor().equals(params.getVendor())
                                    && gvrViewerParams.getModel().equals(params.getModel())
                                    && gvrViewerParams.getLeftEyeMaxFov().getLeft() == params.getLeftEyeMaxFov().getLeft()
                                    && gvrViewerParams.getLeftEyeMaxFov().getRight() == params.getLeftEyeMaxFov().getRight()) {
                                isDefaultViewer = true;
                            }
                        }
                        // With neither match, the default fallback is applied and the return skips
                        // the VR box URI.
                        if (!isDefaultViewer) {
                            cardboardUtil.applyDefaultCardboardIfNeeded();
                            return;
                        }
                    }
                    cardboardUtil.applyViewerParamsFromUri(cardboardUtil.context.getResources().getString(R.string.VRBOX2P0_URI));
                }
            } else {
                cardboardUtil.applyViewerParamsFromUri(cardboardUtil.context.getResources().getString(R.string.VRBOX2P0_URI));
            }
        }
    }

    /**
     * Creates the headset volume handler linked to the player; its receiver is only created and
     * registered in onResume.
     */
    public final void initHeadsetReceiver(Handler handler, VrPlayer player) {
        HeadsetVolumeHandler volumeHandler = new HeadsetVolumeHandler(this, handler);
        volumeHandler.playerController = player;
        headsetReceiver = volumeHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * GvrView stereo renderer callbacks, run on the render thread: onNewFrame once per frame, then
     * onDrawEye once per eye.
     */
    public class VrRenderer implements GvrView.StereoRenderer {

        @Override
        public void onDrawEye(Eye eye) {
            // Each eye clears the color buffer, checks for a GL error and enables blending before
            // anything is drawn.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            AccDecryptor.checkGlError();
            // Standard alpha blending for the overlay quads.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glEnable(GLES20.GL_BLEND);

            VrPlayer vrPlayer = player;
            if (vrPlayer != null) {
                // Sampled once for this eye, so both draw calls below see the same value.
                boolean frameReady = AcVrPlayerActivity.this.frameReady.get();
                boolean zonesUpdated;
                // An exception from calculateRanges deactivates the player and finishes with
                // IMPROPER_QR_PARM, and nothing of the player is drawn for this eye; the overlays
                // below still draw.
                try {
                    ShaderProgram zoneTracker = vrPlayer.zoneTracker;
                    if (zoneTracker != null) {
                        zoneTracker.calculateRanges(eye);
                    }
                    zonesUpdated = true;
                } catch (Exception e) {
                    vrPlayer.vrActive = false;
                    vrPlayer.finisher.finishWithResult(vrPlayer.context.getResources().getInteger(R.integer.IMPROPER_QR_PARM));
                    zonesUpdated = false;
                }
                if (zonesUpdated && (vrPlayer.vrActive || vrPlayer.session != null)) {
                    VideoSession session = vrPlayer.session;
                    TextureRenderer imageTexture = session.imageRenderer;
                    // frameCount counts image frames not yet latched, and each eye call latches at
                    // most one with updateTexImage. With a count of 2, two successive eye calls
                    // latch one each and leave it at 0.
                    if (imageTexture != null && imageTexture.frameCount != 0) {
                        imageTexture.surfaceTexture.updateTexImage();
                        imageTexture.frameCount--;
                    }
                    VideoRenderer videoRenderer = session.videoRenderer;
                    if (videoRenderer != null) {
                        videoRenderer.updateFrame();
                    }
                    TextureRenderer imageRenderer = session.imageRenderer;
                    if (imageRenderer != null) {
                        // The image is drawn before the zoom step and the video draw.
                        imageRenderer.draw(eye, frameReady);
                    }
                    // Zoom runs as a state machine. State 0 collects both eyes' FOVs; after the
                    // right eye is seen it moves to state 1, zooming in to scale 0.65. When that
                    // is done and tracking has stopped, it moves to state 2, zooming back to 1.0. When that is
                    // done, the FOVs are cleared and the state becomes -1 (idle).
                    if (session.prepared.get() && session.videoRenderer != null) {
                        // Zoom runs only when the session is prepared and playbackOptions reports
                        // zoom active, while the video draw below needs only the prepared session
                        // and its renderer.
                        if (session.playbackOptions.isZoomActive()) {
                            PlaybackOptions zoom = session.playbackOptions;
                            // Monocular eyes skip the zoom step, but the video is still drawn.
                            if (AcUtil.isMonocularEye(eye)) {
                                Log.e("AcZoom", "Jamie, zooming in monoscope is not supporting");
                            } else {
                                // In states 1 and 2, updatePerspective keeps running until zoom
                                // equals that state's target and the last update was for the right
                                // eye, and isRightEyeAtTarget decides when the state ends.
                                int zoomState = zoom.zoomState;
                                if (zoomState != 0) {
                                    if (zoomState != 1) {
                                        if (zoomState == 2) {
                                            if (zoom.zoom != 1.0F || !zoom.lastWasRight) {
                                                zoom.updatePerspective(eye);
                                            }
                                            if (zoom.isRightEyeAtTarget(eye)) {
                                                zoom.zoomState = 0;
                                                zoom.fovAngles = zoom.perspectiveMatrices = null;
                                                zoom.zoomState = -1;
                                            }
                                        }
                                    } else {
                                        if (zoom.zoom != 0.65F || !zoom.lastWasRight) {
                                            zoom.updatePerspective(eye);
                                        }
                                        if (!zoom.tracking && zoom.isRightEyeAtTarget(eye)) {
                                            zoom.zoomState = 2;
                                            zoom.zoom = 0.65F;
                                            zoom.lastWasRight = false;
                                        }
                                    }
                                } else {
                                    // The per-eye arrays are created once, and each eye's FOV is
                                    // stored at its eye index as left, right, bottom and top;
                                    // state 1 begins on a right-eye call once both are stored.
                                    if (zoom.perspectiveMatrices == null) {
                                        zoom.perspectiveMatrices = new float[2][];
                                        zoom.fovAngles = new float[2][];
                                    }
                                    boolean fovsReady;
                                    if (zoom.hasBothFovs()) {
                                        fovsReady = true;
                                    } else {
                                        FieldOfView fov = eye.getFov();
                                        zoom.fovAngles[zoom.getEyeIndex(eye)] = new float[]{fov.getLeft(), fov.getRight(),
                                                fov.getBottom(), fov.getTop()};
                                        fovsReady = zoom.hasBothFovs();
                                    }
                                    if (fovsReady && AcUtil.isRightEye(eye)) {
                                        zoom.zoomState = 1;
                                        zoom.zoom = 1.0F;
                                        zoom.lastWasRight = false;
                                    }
                                }
                            }
                        }
                        session.videoRenderer.draw(eye, frameReady);
                    }
                }
            }

            // The overlays are drawn for every eye after the content, even when no player exists.
            BaseControlView controlView = AcVrPlayerActivity.this.controlView;
            if (controlView != null) {
                controlView.drawEye(eye);
            }

            BaseControlView msgView = infoMessageView;
            if (msgView != null) {
                msgView.drawEye(eye);
            }
        }

        /**
         * The head's forward vector becomes yaw and pitch in degrees, which drive the gaze
         * scheduler first, then yaw-zone track switching, and finally the poses of both overlays.
         */
        @Override
        public void onNewFrame(HeadTransform headTransform) {
            float[] forward = AcUtil.getForward(headTransform);
            int trackId = 0;
            float[] m_Orientation;
            if (forward == null) {
                m_Orientation = null;
            } else {
                // Yaw is atan2(-x, -z), so looking along -z gives 0 degrees and a forward of (-1,
                // 0, 0) gives atan2(1, 0) = 90. Pitch is the angle above the horizontal, 0 for any
                // level gaze.
                float headYaw = (float) Math.toDegrees(Math.atan2(-forward[0], -forward[2]));
                float headPitch = (float) Math.toDegrees(Math.atan2(forward[1], AccDecryptor.magnitude(new float[] { forward[0], forward[2] })));
                m_Orientation = new float[] { headYaw, headPitch };
            }

            VoiceCommandController voiceDir = uiManager;
            long timestamp = -1L;
            if (voiceDir != null) {
                float pitch = m_Orientation[1];
                // The gaze index is the first region in rangeList whose range holds the current
                // pitch, or -1 if there is none; indexOf returns that same position because it is
                // the first match.
                Iterator iterator = voiceDir.rangeList.iterator();
                int gazeIndex;
                while (true) {
                    if (!iterator.hasNext()) {
                        gazeIndex = -1;
                        break;
                    }
                    float[] region = (float[]) iterator.next();
                    if (region != null && voiceDir.inRange(region, pitch)) {
                        gazeIndex = voiceDir.rangeList.indexOf(region);
                        break;
                    }
                }
                voiceDir.activeIndex = gazeIndex;
                // With nothing selected, the rule below may select region 0. With a selection and
                // cancelPending returning false, region 0 is deselected and its group disabled
                // once the gaze leaves it while its leave flags have the 2 bit.
                if (voiceDir.enabled) {
                    if (voiceDir.selectedIndex == -1) {
                        // Selection only happens when the gaze is on region 0 and the anchor hold
                        // has already set listening; the first clause also requires enter flag bit
                        // 2 for that region.
                        if ((gazeIndex == -1 || (2 & voiceDir.enterFlags[gazeIndex]) != 0) && (gazeIndex == 0 && voiceDir.listening)) {
                            voiceDir.selectIndex(gazeIndex);
                        }
                    } else if (!voiceDir.cancelPending()) {
                        int selection = voiceDir.selectedIndex;
                        if ((selection == -1 || (2 & voiceDir.leaveFlags[selection]) != 0) && (selection == 0 && gazeIndex != selection)) {
                            voiceDir.setGroupEnabled(selection, false);
                            voiceDir.selectedIndex = -1;
                        }
                    }
                }
                // Holding the gaze on the anchor runs the pending action after 1 s; after 5 s it stops checking.
                boolean onAnchor = voiceDir.inRange(voiceDir.pitchRanges[1], pitch);
                // Once busy is set it is never cleared here, so the anchor hold can fire at
                // most once per controller.
                if (!voiceDir.busy) {
                    if (onAnchor) {
                        // lastChangeTime is -1 while no hold is being timed. The first frame on
                        // the anchor records the time; a frame 1200 ms later runs the pending
                        // action once, clears it and sets listening; past 5000 ms busy is set.
                        // Looking away resets the timer.
                        if (voiceDir.lastChangeTime == -1L) {
                            voiceDir.lastChangeTime = AcUtil.getTimeMs();
                        } else {
                            long elapsed = AcUtil.getTimeMs() - voiceDir.lastChangeTime;
                            if (elapsed > 5000L) {
                                voiceDir.busy = true;
                            } else if (elapsed > 1000L) {
                                Runnable pendingAction = voiceDir.pendingAction;
                                if (pendingAction != null) {
                                    pendingAction.run();
                                    voiceDir.pendingAction = null;
                                    voiceDir.listening = true;
                                }
                            }
                        }
                    } else {
                        voiceDir.lastChangeTime = -1L;
                    }
                }
            }

            VrPlayer vrPlayer = player;
            if (vrPlayer != null) {
                // trackId ends as -1 whenever the head is outside every zone, so a real track can
                // be requested only from inside a zone, and only after the first entry.
                ShaderProgram zoneTracker = vrPlayer.zoneTracker;
                if (zoneTracker != null) {
                    zoneCheck: {
                        int zoneTrack;
                        zoneFound: {
                            // Without boundaries, any yaw under 60 degrees in magnitude is track
                            // 0, so yaw 30 gives 0 and yaw -75 gives -1. With boundaries, pitch
                            // must be under 60 degrees in magnitude and the range list non-empty;
                            // the first range holding the yaw in its normal or wrapped range gives
                            // the track, otherwise -1.
                            if (zoneTracker.noBoundaries) {
                                if (Math.abs(m_Orientation[0]) >= 60.0F) {
                                    trackId = -1;
                                    break zoneCheck;
                                }
                                zoneTrack = 0;
                            } else {
                                if (zoneTracker.ranges.size() == 0 || Math.abs(m_Orientation[1]) >= 60.0F) {
                                    trackId = -1;
                                    break zoneCheck;
                                }
                                float yaw = m_Orientation[0];
                                ArrayList<BoundaryRange> zones = zoneTracker.ranges;
                                if (zones != null && zones.size() != 0) {
                                    for (BoundaryRange selectionZone : zoneTracker.ranges) {
                                        if (selectionZone.isInEitherRange(yaw, selectionZone.range, selectionZone.wrapRange)) {
                                            zoneTrack = selectionZone.index;
                                            break zoneFound;
                                        }
                                    }
                                }
                                zoneTrack = -1;
                            }
                        }
                        // The first zone hit only arms playback (zoneEntered, textureReady, track 0
                        // if unset) and does not switch tracks. trackId stays -1 on that frame, so
                        // switching starts on later frames.
                        if (zoneTrack != -1 && !zoneTracker.zoneEntered) {
                            zoneTracker.zoneEntered = true;
                            PlayerCallback zoneListener = zoneTracker.listener;
                            if (zoneListener != null) {
                                VrPlayer.VrListener vrListener = (VrPlayer.VrListener) zoneListener;
                                vrListener.textureReady = true;
                                if (vrPlayer.currentId == -1) {
                                    vrPlayer.currentId = 0;
                                }
                                if (vrListener.isReadyToStart()) {
                                    vrListener.startPlayback();
                                }
                            }
                        } else {
                            trackId = zoneTrack;
                        }
                    }
                    // A switch is requested only for a valid track that differs from the current
                    // one, while no switch is in progress and the player is active; switchingTrack
                    // then blocks further requests until it is cleared, as onResume does.
                    if (trackId != -1 && vrPlayer.currentId != trackId && !vrPlayer.switchingTrack && vrPlayer.vrActive) {
                        VideoSession session = vrPlayer.session;
                        if (session != null) {
                            vrPlayer.switchingTrack = true;
                            SetIdRunnable switchTask = new SetIdRunnable(vrPlayer, trackId);
                            VideoRenderer videoRenderer = session.videoRenderer;
                            if (videoRenderer != null) {
                                // The SetIdRunnable is left on the video renderer as its pending
                                // task rather than run here.
                                videoRenderer.pendingTask = switchTask;
                            }
                            VoiceCommandController scheduler = vrPlayer.scheduler;
                            if (scheduler != null) {
                                VoiceCommand commander = scheduler.speechController;
                                // In the voice mode with region 0 selected, reaching the
                                // scheduler's voiceTrackId starts recognition, posted to the main
                                // thread when this runs off it, and any other track shuts
                                // recognition down.
                                if (commander != null && scheduler.selectedIndex == 0) {
                                    if (scheduler.voiceTrackId == trackId) {
                                        Log.w("AcVoiceCommand", "Jamie, voice command wakeup");
                                        if (AcUtil.isInMainThread()) {
                                            commander.startRecognizer();
                                        } else {
                                            commander.handler.post(new StartRecognitionTask(commander));
                                        }
                                    } else {
                                        Log.w("AcVoiceCommand", "Jamie, voice command hold");
                                        commander.shutdown();
                                    }
                                }
                            }
                            VideoRenderer currentRenderer = vrPlayer.session.videoRenderer;
                            if (currentRenderer != null) {
                                ControllerHolder playerHolder = currentRenderer.player;
                                if (playerHolder != null) {
                                    // The current video timestamp is read under the renderer's
                                    // lock, and only while playing; otherwise -1 goes to
                                    // switchTrack with the new track id.
                                    if (playerHolder.isPlaying()) {
                                        synchronized (currentRenderer) {
                                            SurfaceTexture surfaceTexture = currentRenderer.surfaceTexture;
                                            if (surfaceTexture != null) {
                                                timestamp = surfaceTexture.getTimestamp();
                                            }
                                        }
                                    }
                                    VideoPlayer controller = playerHolder.controller;
                                    if (controller != null) {
                                        controller.switchTrack(trackId, timestamp);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Both overlays get the raw forward vector and the yaw and pitch pair every frame.
            BaseControlView optionsView = controlView;
            if (optionsView != null) {
                optionsView.setPose(forward, m_Orientation);
            }

            BaseControlView messageView = infoMessageView;
            if (messageView != null) {
                messageView.setPose(forward, m_Orientation);
            }
        }

        /**
         * Frees GL objects on the render thread as it shuts down: both renderers' textures, the
         * session's shader program and the overlays' GL resources. A program id of 0 means none,
         * and resetting it to 0 keeps a later call from deleting it again.
         */
        @Override
        public void onRendererShutdown() {
            Log.d("AcVrPlayerActivity", "Jamie, renderer shutdown");
            VrPlayer vrPlayer = player;
            if (vrPlayer != null) {
                VideoSession session = vrPlayer.session;
                if (session != null) {
                    PanoramaRenderer imageRenderer = session.imageRenderer;
                    if (imageRenderer != null) {
                        imageRenderer.releaseTexture();
                    }
                    VideoRenderer videoRenderer = session.videoRenderer;
                    if (videoRenderer != null) {
                        videoRenderer.releaseTexture();
                    }
                    RenderTarget program = session.renderTarget;
                    if (program != null) {
                        int programId = program.program;
                        if (programId != 0) {
                            GLES20.glDeleteProgram(programId);
                            program.program = 0;
                        }
                    }
                }
            }
            BaseControlView baseControlView = controlView;
            if (baseControlView != null) {
                baseControlView.deleteGlResources();
            }

            BaseControlView msgView = infoMessageView;
            if (msgView != null) {
                msgView.deleteGlResources();
            }
        }

        /**
         * Sets back-face culling with counter-clockwise front faces, checks the render thread,
         * prepares the session renderers and initialises the overlays' GL state.
         */
        @Override
        public void onSurfaceCreated(EGLConfig config) {
            GLES20.glCullFace(GLES20.GL_BACK);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glFrontFace(GLES20.GL_CCW);

            VrPlayer vrPlayer = player;
            if (vrPlayer != null) {
                // renderThreadName is taken from the current thread unless the main thread already
                // carries the stored name. The next check then requires the current thread to
                // match, and a mismatch or an exception from prepareRenderers deactivates the
                // player and finishes with MEDIA_ERROR.
                if (Looper.getMainLooper().getThread().getName().equals(vrPlayer.renderThreadName)) {
                    Log.e("AcVrPlayer", "Jamie, render thread can't be UI thread");
                } else {
                    vrPlayer.renderThreadName = Thread.currentThread().getName();
                }
                try {
                    String renderThreadName = vrPlayer.renderThreadName;
                    if (renderThreadName == null || !renderThreadName.equals(Thread.currentThread().getName())) {
                        throw new Exception("not in render thread");
                    }
                    VideoSession session = vrPlayer.session;
                    if (session != null) {
                        session.prepareRenderers();
                    }
                } catch (Exception e) {
                    Log.e("AcVrPlayer", "Jamie, vr player init surface fails, " + e);
                    vrPlayer.vrActive = false;
                    vrPlayer.finisher.finishWithResult(vrPlayer.context.getResources().getInteger(R.integer.MEDIA_ERROR));
                }
            }

            BaseControlView controlView = AcVrPlayerActivity.this.controlView;
            if (controlView != null)
                controlView.initGl();

            BaseControlView msgView = infoMessageView;
            if (msgView != null) {
                msgView.initGl();
            }
            GLES20.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
            // Of the two clear colors set here, only the last, opaque red, is used by the glClear
            // in onDrawEye.
            GLES20.glClearColor(1.0F, 0.0F, 0.0F, 1.0F);
            AccDecryptor.checkGlError();
        }

        @Override
        public void onFinishFrame(Viewport viewport) {
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
        }

    }
}
