/*
 * Builds a zoomed perspective matrix for each eye. updatePerspective steps the shared zoom on
 * left-eye calls and scales that eye's stored field-of-view angles by the zoom. It then applies
 * the scaled angles to the Eye and stores the matrix, built with the cached mesh size as clip
 * distances, at the eye's index.
 */
package app.vr.render2;

import app.taldato.mesh.BaseMesh;
import app.taldato.player.PlayerCallback;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.FieldOfView;

import kr.co.nordalio.taldato.utils.AcUtil;

public class PlaybackOptions {
    /**
     * -1 means no zoom, and isZoomActive reports false for it; 1 steps the zoom down toward 0.65,
     * and any other value steps it up toward 1.0.
     */
    public int zoomState = -1;
    public float zoom = -1.0f;
    public float[][] perspectiveMatrices;
    public float[][] fovAngles = null;
    public boolean lastWasRight = false;

    public boolean tracking = false;

    public PlaybackOptions(PlayerCallback playbackCallback) {
    }

    public final void updatePerspective(Eye eye) {
        boolean isLeftEye = AcUtil.isLeftEye(eye);
        // the zoom is stepped once per frame, on the left eye
        if (isLeftEye) {
            // The steps are clamped so the limits are reached exactly, e.g. 0.655 becomes
            // max(0.645, 0.65) = 0.65, which lets the equality test in isRightEyeAtTarget match.
            this.zoom = this.zoomState == 1 ?
                    Math.max(this.zoom - 0.01f, 0.65f) :
                    Math.min(this.zoom + 0.01f, 1.0f);
        }
        this.lastWasRight = !isLeftEye;
        int eyeIndex = getEyeIndex(eye);
        // Scales the stored base angles rather than the previous result, so the zoom does not
        // compound across frames. fovAngles and perspectiveMatrices each need two entries, and
        // each eye needs four angles.
        float[] fovAngles = this.fovAngles[eyeIndex];
        float[] newFieldOfViewAngles = new float[fovAngles.length];
        for (int i = 0; i < newFieldOfViewAngles.length; i++) {
            newFieldOfViewAngles[i] = fovAngles[i] * this.zoom;
        }
        FieldOfView fieldOfView = eye.getFov();
        fieldOfView.setAngles(newFieldOfViewAngles[0],
                newFieldOfViewAngles[1],
                newFieldOfViewAngles[2],
                newFieldOfViewAngles[3]);
        float[] cachedMeshSize = BaseMesh.cachedSize;
        float[] perspectiveMatrix = new float[16];
        fieldOfView.toPerspectiveMatrix(
                cachedMeshSize[0],
                cachedMeshSize[1],
                perspectiveMatrix, 0);
        this.perspectiveMatrices[eyeIndex] = perspectiveMatrix;
    }

    public final int getEyeIndex(Eye eye) {
        return AcUtil.isLeftEye(eye) ? 0 : 1;
    }

    public final boolean hasBothFovs() {
        return this.fovAngles[0] != null && this.fovAngles[1] != null;
    }

    public boolean isZoomActive() {
        return this.zoomState != -1;
    }

    public final boolean isRightEyeAtTarget(Eye eye) {
        if (AcUtil.isRightEye(eye)) {
            int zoomingOut = 1;
            if (this.zoomState == 1) {
                zoomingOut = 0;
            }
            // True only for the right eye, once the zoom sits at the limit that the current
            // zoomState heads toward.
            if (this.zoom == (zoomingOut != 0 ? 1.0f : 0.65f)) {
                return true;
            }
        }
        return false;
    }
}
