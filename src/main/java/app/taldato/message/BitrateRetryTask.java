/*
 * Ends a slow-network session. It stops the monitor, which halts its polling, then reports an
 * error to the monitor's playback callback with the current time and the configured delay.
 */
package app.taldato.message;

import android.util.Log;

import kr.co.nordalio.taldato.utils.AcUtil;

public class BitrateRetryTask implements Runnable {
    public final NetworkSpeedMonitor monitor;
    public final int delayMs;

    @Override
    public void run() {
        Log.w("AcBitrateMonitor", "Jorin, stop monitoring network due to bad network");
        this.monitor.stop();
        this.monitor.bitrateCallback.onError(AcUtil.getTimeMs(), this.delayMs);
    }

    public BitrateRetryTask(NetworkSpeedMonitor monitor, int delayMs) {
        this.monitor = monitor;
        this.delayMs = delayMs;
    }
}
