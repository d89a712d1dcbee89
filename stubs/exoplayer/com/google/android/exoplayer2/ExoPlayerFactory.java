// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl, Object drmSessionManager, Looper looper) {
        // drmSessionManager is ignored here, unlike in ExoPlayer.
        return new SimpleExoPlayer(renderersFactory, trackSelector, loadControl, looper);
    }
}
