/*
 * Receives transfer callbacks from the player's data sources and, for each chunk of bytes read,
 * updates the owning player's network speed monitor; the other three callbacks do nothing. When
 * bytes arrive after a load error has set the monitor's exitReason to 3, it switches that to 4,
 * shows a reconnected message on the UI thread and restarts the monitor.
 */
package app.taldato.message;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import kr.co.nordalio.taldato.R;

public class BandwidthListener implements TransferListener {
    public final VideoPlayer owner;

    public BandwidthListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec spec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec spec, boolean isNetwork) {
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec spec, boolean isNetwork, int bytes) {
        if (this.owner.slowNetworkMonitor != null) {
            // Only the value 3, set by PlayerListener.onLoadError, leads here. Moving to 4 at once
            // means later chunks skip this block, so the message and the restart happen once per
            // recovery.
            if (this.owner.slowNetworkMonitor.exitReason != 4 && this.owner.slowNetworkMonitor.exitReason == 3) {
                this.owner.slowNetworkMonitor.exitReason = 4;
                MessageViewHolder holder = this.owner.slowNetworkMonitor.messageController;
                holder.runOnUiThread(new WarningDisplayTask(holder, holder.context.getResources().getString(R.string.SERVER_RECONNECTED_KOR) + "\n" + holder.context.getResources().getString(R.string.SERVER_RECONNECTED_ENG)));
                this.owner.slowNetworkMonitor.start();
            }

            NetworkSpeedMonitor monitor = this.owner.slowNetworkMonitor;
            // Bytes are counted only while a slow network is detected.
            synchronized (monitor.lock) {
                if (monitor.slowNetworkDetected) {
                    monitor.bytesSinceLastCheck += bytes;
                }
            }
        }

    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec spec, boolean isNetwork) {
    }
}
