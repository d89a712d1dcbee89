/*
 * Runs one detection step over the latest samples stored in a TapDetector and updates its fields
 * in place. It first runs a tilt-hold machine on phase. Then, once the detector is armed, it runs
 * a machine on state that gates a double-tap machine on gestureState. Nothing happens until
 * sampleA, sampleB, sampleC and timestamp are all set. A repeated timestamp is ignored, so
 * rerunning the task without a new sample has no effect.
 */
package app.sensor.tap;

import app.vr.core.TimedTarget;

public class TapUpdateTask implements Runnable {
    public final TapDetector detector;

    public TapUpdateTask(TapDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        float[] sampleA = this.detector.sampleA;
        if (sampleA == null) {
            return;
        }
        float[] sampleB = this.detector.sampleB;
        if (sampleB == null) {
            return;
        }
        float[] sampleC = this.detector.sampleC;
        if (sampleC == null) {
            return;
        }
        long timestamp = this.detector.timestamp;
        // -1 means no sample has arrived yet; an equal timestamp means this sample was already
        // processed.
        if (timestamp == -1 || timestamp == this.detector.lastTimestamp) {
            return;
        }
        this.detector.lastTimestamp = timestamp;
        // The absolute value of sampleB[1] is used, so tilt in either direction counts against the
        // 60 degree threshold.
        float pitch = Math.abs(sampleB[1]);
        switch (this.detector.phase) {
            case 0:
                // Phase 0 waits for the tilt to reach the threshold, then starts the hold timer
                // with a 0.5 second interval.
                if (!(pitch < TapDetector.tiltThreshold)) {
                    TimedTarget timedTarget = this.detector.holdTimer;
                    timedTarget.lastTimeNs = timestamp;
                    timedTarget.intervalSeconds = 0.5F;
                    this.detector.phase = 1;
                }
                break;
            case 1:
                // Dropping below the threshold always clears held and reports false to
                // holdListener, even if the 0.5 s hold never completed.
                if (pitch < TapDetector.tiltThreshold) {
                    this.detector.held = false;
                    TimedTarget timedTarget = this.detector.holdTimer;
                    timedTarget.lastTimeNs = 0L;
                    timedTarget.intervalSeconds = 0.0F;
                    if (this.detector.holdListener != null) {
                        this.detector.holdListener.onHeldChanged(false);
                    }
                    this.detector.phase = 0;
                } else if (this.detector.holdTimer.hasIntervalElapsed(timestamp) && !this.detector.held) {
                    this.detector.held = true;
                    if (this.detector.holdListener != null) {
                        this.detector.holdListener.onHeldChanged(true);
                    }
                    this.detector.reset();
                }
                break;
        }
        // Defaults to 1. When armed, state -1 moves to 1 after setup, and states 0 and 1 become 0
        // whenever sampleC intersects vectorTarget and 1 otherwise. While unarmed, the state is
        // kept.
        int state = 1;
        if (!this.detector.armed) {
            state = this.detector.state;
        } else {
            switch (this.detector.state) {
                case -1:
                    this.detector.vectorTarget.bounds = this.detector.targetVector;
                    this.detector.arrayTarget.values = this.detector.restTarget;
                    this.detector.reset();
                    break;
                case 0:
                    if (!this.detector.vectorTarget.intersects(sampleC)) {
                        this.detector.reset();
                        this.detector.vectorTarget.bounds = this.detector.targetVector;
                    } else {
                        state = 0;
                    }
                    break;
                case 1:
                    if (this.detector.vectorTarget.intersects(sampleC)) {
                        state = 0;
                    } else {
                        // The double-tap machine runs only while state is 1. gestureState -1 waits
                        // for a first spike. gestureState 0 waits out a 0.05 s debounce, or, once
                        // there are two taps, waits for the rest match. gestureState 1 gives one
                        // second for the second spike. Example: a spike at 0 s, the debounce
                        // passing at 0.06 s and a second spike at 0.4 s make tapCount 2; the
                        // double tap then fires when sampleA matches arrayTarget.values.
                        switch (this.detector.gestureState) {
                            case -1:
                                // A sample that fails matchesTarget against firstTapTarget counts
                                // as the first tap.
                                if (!this.detector.matchesTarget(TapDetector.firstTapTarget, sampleA)) {
                                    this.detector.tapCount = 1;
                                    TimedTarget timedTarget = this.detector.timedValue;
                                    timedTarget.lastTimeNs = timestamp;
                                    timedTarget.intervalSeconds = 0.05F;
                                    this.detector.gestureState = 0;
                                }
                                break;
                            case 0:
                                if (this.detector.tapCount == 2) {
                                    // With two taps, the detector stays here until sampleA matches
                                    // the rest values, then resets before notifying.
                                    if (this.detector.matchesTarget(this.detector.arrayTarget.values, sampleA)) {
                                        this.detector.reset();
                                        if (this.detector.doubleTapListener != null) {
                                            this.detector.doubleTapListener.run();
                                        }
                                    }
                                } else if (this.detector.timedValue.hasIntervalElapsed(timestamp)) {
                                    TimedTarget timedTarget = this.detector.timedValue;
                                    timedTarget.lastTimeNs = timestamp;
                                    timedTarget.intervalSeconds = 1.0F;
                                    this.detector.gestureState = 1;
                                }
                                break;
                            case 1:
                                // If no second spike arrives within the 1.0 s window, the machine
                                // drops back to gestureState -1 with no taps.
                                if (this.detector.timedValue.hasIntervalElapsed(timestamp)) {
                                    this.detector.reset();
                                } else if (!this.detector.matchesTarget(TapDetector.secondTapTarget, sampleA)) {
                                    this.detector.tapCount++;
                                    this.detector.gestureState = 0;
                                }
                                break;
                        }
                    }
                    break;
                default:
                    state = this.detector.state;
                    break;
            }
        }
        this.detector.state = state;
    }
}
