/*
 * Replaces the GvrView's viewer parameters with ones parsed from a URI string resource, but only
 * when the current viewer's field of view still matches the built-in Cardboard V2 profile.
 * applyDefaultCardboardIfNeeded compares the two profiles through extractFov. On a match it passes
 * the resource string to applyViewerParamsFromUri, which parses it and pushes the result into the
 * view.
 */
package app.belvetra;

import android.content.Context;
import android.net.Uri;

import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.GvrViewerParams;

import kr.co.nordalio.taldato.R;

public class ViewerParamsChecker {
    public Context context;
    public GvrView gvrView;
    public int lastMode;

    public ViewerParamsChecker(Context context, GvrView gvrView) {
        this.context = context;
        this.gvrView = gvrView;
    }

    /**
     * Returns a two-element array holding the left eye's maximum field-of-view left and right
     * angles. The comparison checks only these two values, so viewers that differ in other
     * parameters still count as matching.
     */
    public final float[] extractFov(GvrViewerParams params) {
        return new float[]{params.getLeftEyeMaxFov().getLeft(), params.getLeftEyeMaxFov().getRight()};
    }

    public final void applyDefaultCardboardIfNeeded() {
        float[] output = extractFov(this.gvrView.getGvrViewerParams());
        float[] input = extractFov(GvrViewerParams.cardboardV2ViewerParams());

        boolean different = false;

        for (int i = 0; i < input.length; ++i) {
            if (input[i] != output[i]) {
                different = true;
                break;
            }
        }

        // the current viewer still has the Cardboard V2 field of view
        if (!different) {
            applyViewerParamsFromUri(this.context.getResources().getString(R.string.DEFAULT_CARDBOARD));
        } else {
            this.gvrView.getGvrViewerParams();
        }
    }

    public final void applyViewerParamsFromUri(String targetViewer) {
        this.gvrView.updateGvrViewerParams(GvrViewerParams.createFromUri(Uri.parse(targetViewer)));
    }
}
