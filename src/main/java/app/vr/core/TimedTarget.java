/*
 * Records a start time in nanoseconds and checks whether a set number of seconds has passed since
 * it.
 */
package app.vr.core;

// provides timed delay
public class TimedTarget {
    public long lastTimeNs = 0L;
    public float intervalSeconds = 0F;

    public boolean hasIntervalElapsed(long currentTimeNs) {
        // Elapsed time must be strictly greater than the interval, so with exactly 0.5 s elapsed
        // and a 0.5 s interval the result is false.
        return ((currentTimeNs - lastTimeNs) * 1e-9f > intervalSeconds);
    }
}
