/*
 * Samples a byte counter once a second while a video plays, and warns and then exits when
 * throughput stays under 10 Mbps. The monitor task runs on monitorHandler, takes and zeroes
 * bytesSinceLastCheck under lock, and judges only within a window of the time source's position.
 * Five slow samples in a row show a text message; the sixth shows a warning image and schedules
 * BitrateRetryTask on mainHandler. start, stop and reset move monitorState between 0 (ready), 1
 * (running) and 2 (stopped), and the task reposts itself until stop sets stopped.
 */
package app.taldato.message;

import app.taldato.player.PlaybackListener;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import kr.co.nordalio.taldato.R;

public class NetworkSpeedMonitor {
    public PlaybackListener bitrateCallback;

    public Handler mainHandler;

    public Handler monitorHandler;
    public Runnable monitorTask;

    public VideoPlayer timeSource;

    public MessageViewHolder messageController;

    public boolean stopped;

    public int bytesSinceLastCheck;
    public final Object lock = new Object();

    public boolean slowNetworkDetected = false;
    public Context context;
    public int slowCount = 0;
    public int startDelayMs = 15000;
    public int stopMarginMs = 4000;
    /**
     * -1 only until the constructor calls reset.
     */
    public int monitorState = -1;

    /**
     * Set to 5 when a slow network forces the exit.
     */
    public int exitReason = -1;

    public NetworkSpeedMonitor(Context context, PlaybackListener callback, VideoPlayer timeSource) {
        this.monitorHandler = null;
        this.stopped = false;
        this.bytesSinceLastCheck = 0;
        this.monitorTask = null;
        this.bitrateCallback = callback;
        this.context = context;
        this.timeSource = timeSource;
        this.mainHandler = new Handler();
        this.monitorHandler = new Handler();

        this.monitorTask = new Runnable() {
            @Override
            public void run() {
                int bytes;

                // The counter is read and cleared in one locked step, so bytes added between the
                // read and the reset are not lost.
                synchronized (NetworkSpeedMonitor.this.lock) {
                    bytes = NetworkSpeedMonitor.this.bytesSinceLastCheck;
                    NetworkSpeedMonitor.this.bytesSinceLastCheck = 0;
                }

                long currentPosition = NetworkSpeedMonitor.this.timeSource.getPosition();

                long duration = NetworkSpeedMonitor.this.timeSource.getDuration();

                // Samples count only after startDelayMs and before the last stopMarginMs of the
                // video. Example: with the defaults and a 60000 ms duration, positions from 15001
                // to 55999 are judged.
                if (currentPosition > startDelayMs && currentPosition < duration - stopMarginMs) {

                    if (!slowNetworkDetected) {
                        slowNetworkDetected = true;
                    }

                    // Bytes from the one-second interval become megabits: 1,000,000 bytes gives
                    // 8.0, which is below 10 and counts as slow.
                    float mbps = (bytes * 8) / 1000000.0F;

                    if (mbps < 10.0F) {

                        slowCount += 1;

                        // The count only grows while samples stay slow. Sample five shows the
                        // text, sample six exits, and later slow samples do nothing more. A fast
                        // sample sets the count back to 0 and hides the message.
                        if (slowCount == 6) {
                            exitReason = 5;
                            Log.w("AcStreamingMessage", "Jorin, vr exit by slow network");
                            String exitMessage = messageController.context.getResources().getString(R.string.VR_SLOW_NETWORK_EXIT_KOR) + "\n"
                                    + messageController.context.getResources().getString(R.string.VR_SLOW_NETWORK_EXIT_ENG);
                            messageController.runOnUiThread(new WarningImageRunnable(messageController, exitMessage));

                            int delayMs = context.getResources().getInteger(R.integer.SLOW_NETWORK_ERROR);

                            // Clears anything already queued on mainHandler so that only this exit
                            // task remains.
                            mainHandler.removeCallbacksAndMessages(null);
                            mainHandler.postDelayed(new BitrateRetryTask(NetworkSpeedMonitor.this, delayMs), 2000L);
                        } else if (slowCount > 4 && slowCount < 6) {
                            Log.w("AcStreamingMessage", "Jorin, vr network slow");
                            String slowMessage = messageController.context.getResources().getString(R.string.VR_SLOW_NETWORK_KOR) + "\n"
                                    + messageController.context.getResources().getString(R.string.VR_SLOW_NETWORK_ENG);
                            messageController.runOnUiThread(new MessageTextRunnable(messageController, slowMessage));
                        }
                    } else {
                        slowCount = 0;
                        if (messageController.view.isEnabled()) {
                            Log.d("AcStreamingMessage", "Jorin, cancel display slow network");
                            messageController.view.setEnabled(false);
                        }
                    }
                } else if (slowNetworkDetected) {
                    slowNetworkDetected = false;
                }

                if (!NetworkSpeedMonitor.this.stopped) {
                    NetworkSpeedMonitor.this.monitorHandler.postDelayed(this, 1000L);
                    return;
                }
            }
        };

        this.reset();
    }

    /**
     * Passing -1 for either argument keeps the current value; the method returns this so calls can
     * be chained.
     */
    public NetworkSpeedMonitor setThresholds(int startDelay, int stopMargin) {
        if (startDelay != -1) {
            this.startDelayMs = startDelay;
        }

        if (stopMargin != -1) {
            this.stopMarginMs = stopMargin;
        }

        return this;
    }

    /**
     * A running monitor ignores the call. A stopped one is reset first, so the counter and the
     * stopped flag start fresh, and slowCount restarts at 0.
     */
    public void start() {
        if (this.monitorState == 1) {
            return;
        }

        if (this.monitorState != 0) {
            this.reset();
        }

        this.monitorState = 1;
        this.slowCount = 0;
        this.monitorHandler.post(this.monitorTask);
    }

    /**
     * Removing all monitorHandler callbacks drops the next queued sample, and the stopped flag
     * keeps a sample that is already running from reposting itself.
     */
    public void stop() {
        if (this.monitorState == 2) {
            return;
        }

        this.monitorState = 2;

        synchronized (this.lock) {
            this.stopped = true;
        }

        this.monitorHandler.removeCallbacksAndMessages(null);
        this.slowNetworkDetected = false;
    }

    public final void reset() {
        this.monitorState = 0;
        this.stopped = false;

        synchronized (this.lock) {
            this.bytesSinceLastCheck = 0;
        }
    }
}
