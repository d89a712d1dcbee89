/*
 * Holds one on/off flag; the constructor keeps only its third argument.
 */
package app.vr.core;

public class ToggleState {
    public boolean enabled = false;

    public ToggleState(float default1, float[] default2, boolean set_) {
        this.enabled = set_;
    }
}
