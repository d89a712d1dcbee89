// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public final Context context;
    public int maxBufferInVideoCodec = -1;
    public int videoGopSize;
    public long switchingFrameTimeUs = C.TIME_UNSET;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setMaxBufferInVideoCodec(int maxBuffer) {
        maxBufferInVideoCodec = maxBuffer;
        return this;
    }

    /** Without decoded frames every time is a presentation time. */
    public long findPresentationTimeUs(long timeUs) {
        return timeUs;
    }

    public void setVideoGopSize(int gopSize) {
        videoGopSize = gopSize;
    }

    public void setSwitchingFrameTimeUs(long timeUs) {
        switchingFrameTimeUs = timeUs;
    }

    public void cancelSwitching(int track) {
        switchingFrameTimeUs = C.TIME_UNSET;
    }
}
