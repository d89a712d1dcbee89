// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    public final boolean prioritizeTimeOverSizeThresholds;
    public final int minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;

    DefaultLoadControl(Builder builder) {
        prioritizeTimeOverSizeThresholds = builder.prioritizeTimeOverSizeThresholds;
        minBufferMs = builder.minBufferMs;
        maxBufferMs = builder.maxBufferMs;
        bufferForPlaybackMs = builder.bufferForPlaybackMs;
        bufferForPlaybackAfterRebufferMs = builder.bufferForPlaybackAfterRebufferMs;
    }

    public static final class Builder {
        boolean prioritizeTimeOverSizeThresholds;
        /**
         * Unlike the library's builder, which starts from nonzero buffer durations and whose load
         * control asserts their order, these fields start at zero and false and nothing is
         * checked.
         */
        int minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritize) {
            prioritizeTimeOverSizeThresholds = prioritize;
            return this;
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(this);
        }
    }
}
