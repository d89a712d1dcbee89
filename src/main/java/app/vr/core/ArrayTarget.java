/*
 * Holds a float array and a ToggleState that starts out enabled.
 */
package app.vr.core;

public class ArrayTarget {
    public float[] values = null;
    public ToggleState config = new ToggleState(-1f, null, true);
}
