/*
 * Holds a bounds array and a ToggleState that starts out enabled. intersects returns true if any
 * flag in the element-wise comparison result is true.
 */
package app.vr.core;

import java.util.Arrays;

import vr.gl.AccDecryptor;

// Checks whether either of the first two components exceeds its bound
public class VectorTarget {
    public float[] bounds = null;
    public ToggleState config = new ToggleState(-1f, null, true);

    /**
     * Arrays.copyOf keeps only the first two components; a one-element vector is padded with 0.
     */
    public boolean intersects(float[] vector) {
        boolean[] exceeded = AccDecryptor.greaterThan(
                AccDecryptor.absoluteValues(
                        Arrays.copyOf(vector, 2)
                ),
                bounds);
        for (boolean hit : exceeded) {
            if (hit) {
                return true;
            }
        }
        // Also reached when the comparison result has no elements.
        return false;
    }
}
