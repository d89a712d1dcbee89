/*
 * Callback interface whose three methods default to no-ops, so implementers override only the ones
 * they use.
 */
package app.sensor.tap;

public interface TapListener {
    default void onSample(float[] values, long timestamp) {}
    default void run() {}
    default void onHeldChanged(boolean held) {}
}
