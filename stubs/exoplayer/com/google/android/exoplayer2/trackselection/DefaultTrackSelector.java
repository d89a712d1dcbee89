// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.trackselection;

/**
 * Empty here; the real selector chooses tracks.
 */
public class DefaultTrackSelector {
}
