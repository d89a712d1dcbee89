/*
 * Builds one BoundaryRange per hedron from the eye's field of view and the config, then tells the
 * player listener it is ready. The constructor decides whether boundaries exist at all: an
 * endFrame of 1 means none, and readiness is signalled at once. Otherwise calculateRanges fills
 * the list once, and reset empties it so the next call recomputes. Each range is a yaw window
 * around one equal slice of 360 degrees, widened by a margin, kept inside a [-180, 180] window
 * shifted by the eye's yaw, and split where it crosses that window's edge.
 */
package vr.boundary;

import app.vr.player.acc.AccState;
import vr.gl.AccDecryptor;
import app.taldato.player.PlayerCallback;
import app.taldato.player.VrPlayer.VrListener;

import android.util.Log;
import android.util.Pair;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.FieldOfView;

import java.util.ArrayList;

public class ShaderProgram {
    public boolean zoneEntered = false;
    /**
     * Set only in the constructor; when true, ranges stays null and both calculateRanges and reset
     * return before touching it.
     */
    public boolean noBoundaries = false;
    public AccState config;

    public ArrayList<BoundaryRange> ranges;

    public PlayerCallback listener;


    /**
     * Constructor with required parameters.
     */
    public ShaderProgram (AccState cfg, PlayerCallback lst) {
        config = cfg;
        listener = lst;

        // A single hedron needs no boundaries, so readiness is reported immediately and ranges is
        // never allocated; the listener must be a VrListener or the cast throws
        // ClassCastException.
        if (config.endFrame == 1) {
            noBoundaries = true;
            if (lst != null)
                ((VrListener) lst).onReady();
            return;
        }

        // allocate ranges
        ranges = new ArrayList<>();
    }

    /**
     * Computes the yaw ranges of all hedrons for the given eye
     * @param eye eye whose field of view bounds the ranges
     */
    public void calculateRanges (Eye eye) throws Exception {
        if (noBoundaries)
            return;

        // if ranges are set for all hedrons doesn't do anything
        if (ranges.size () != 0)
            return;

        int eyeType = eye.getType();

        FieldOfView fov = eye.getFov();
        // The left eye uses its left field-of-view angle and any other eye type its right one;
        // this angle is the origin every range is measured from.
        float yaw = eyeType == Eye.Type.LEFT ? fov.getLeft() : fov.getRight();

        for (int i = 0; i < config.endFrame; i++) {
            BoundaryRange br = new BoundaryRange(config);
            // calculate relative hedron angles

            BoundaryRange.yawOffset = yaw;

            // vst is half the amount by which vertexY[1] exceeds one hedron's share of 360
            // degrees; endFrame 4 and vertexY[1] 100 give (100 - 90) / 2 = 5.
            float vst = (config.vertexY[1] - (360.f / config.endFrame)) / 2;

            float highyf = 2.f * yaw - vst;

            // marginAngle is the extra width on each side of a slice; with vst 5 and yaw 2 it is
            // 3, and highyf is 2*2 - 5 = -1.
            float marginAngle = vst - yaw;
            BoundaryRange.rangeMargin = marginAngle;

            boolean success = true;
            float low = 0, high = 0;
            Pair<Float, Float> angles = null;

            // highyf > yaw holds exactly when yaw > vst, so this rejects any yaw not below vst;
            // the test ignores i, so either every hedron succeeds or the first fails before
            // anything is added.
            if (highyf > yaw || yaw >= vst) {
                success = false;
                Log.e("AcBoundary", "Dorin, wrong bound: " + yaw + ", delta: " + highyf + ", guard: " + vst);
            } else {
                // With step = 360/endFrame, slice i spans highyf - step*(i+0.5) to vst +
                // step*(0.5-i), a width of step + 2*marginAngle; for the example and i = 0 that is
                // -46 to 50.
                angles = Pair.create(highyf - ((360.f / config.endFrame) * (i + 0.5f)), vst + ((360.f / config.endFrame) * (0.5f - i)));
            }

            if (angles == null) {
                success = false;
            }

            if (success) {
                low = angles.first;
                high = angles.second;
                float[] range = {low, high};
                br.range = range;
                // min and max bound a window centred on yaw, matching the shift isInEitherRange
                // applies to the yaw it tests.
                float min = -180 + yaw;
                float max = 180 + yaw;
                if (high < min) {
                    br.range = AccDecryptor.addScalar(360, range);
                } else if (low <= min && high > min) {
                    range[0] = min;
                    br.wrapRange = new float[]{360 + low, max};
                    br.crossesLow = true;
                } else if (low <= max && high > max)  {
                    range[1] = max;
                    br.wrapRange = new float[] {min, high - 360};
                    br.crossesHigh = true;
                } else if (low > max) {
                    br.range = AccDecryptor.addScalar(-360, range);
                }
            }

            if (success) {
                float[] primaryRange = br.range;
                float[] wrapRange = br.wrapRange;

                // Padding narrows by rangeMargin only on real slice edges, leaving sides clipped
                // at min or max in place; for i = 0, {-46, 50} becomes {-43, 47}, exactly one
                // 90-degree slice.
                if (br.paddedRange == null) {
                    if (wrapRange == null) {
                        br.paddedRange = new float[]{
                                primaryRange[0] + BoundaryRange.rangeMargin,
                                primaryRange[1] - BoundaryRange.rangeMargin
                        };
                    } else {
                        float lr0 = primaryRange[0] + (br.crossesHigh ? BoundaryRange.rangeMargin : 0f);
                        float lr1 = primaryRange[1] + (br.crossesLow ? -BoundaryRange.rangeMargin : 0f);
                        float wr0 = wrapRange[0] + (br.crossesLow ? BoundaryRange.rangeMargin : 0f);
                        float wr1 = wrapRange[1] + (br.crossesHigh ? -BoundaryRange.rangeMargin : 0f);

                        // If one padded part collapses to zero width only the other is kept;
                        // otherwise the wrapped part becomes splitRange, giving {-178, -133} and
                        // {137, 182} for i = 2.
                        if (lr0 == lr1) {
                            br.paddedRange = new float[] {wr0, wr1};
                        } else if (wr0 == wr1) {
                            br.paddedRange = new float[] {lr0, lr1};
                        } else {
                            br.paddedRange = new float[] {lr0, lr1};
                            br.splitRange =  new float[] {wr0, wr1};
                        }
                    }
                }

                // A second pass narrows the padded result by the margin again, turning {-43, 47}
                // into {-40, 44}.
                primaryRange = br.paddedRange;
                wrapRange = br.splitRange;

                if (br.paddedSplitRange == null) {
                    if (wrapRange == null) {
                        br.paddedSplitRange = new float[] {
                                primaryRange[0] + BoundaryRange.rangeMargin,
                                primaryRange[1] - BoundaryRange.rangeMargin
                        };
                    } else {
                        float lr0 = primaryRange[0] + (br.crossesHigh ? BoundaryRange.rangeMargin : 0f);
                        float lr1 = primaryRange[1] + (br.crossesLow ? -BoundaryRange.rangeMargin : 0f);
                        float wr0 = wrapRange[0] + (br.crossesLow ? BoundaryRange.rangeMargin : 0f);
                        float wr1 = wrapRange[1] + (br.crossesHigh ? -BoundaryRange.rangeMargin : 0f);

                        if (lr0 == lr1) {
                            br.paddedSplitRange = new float[] {wr0, wr1};
                        } else if (wr0 == wr1) {
                            br.paddedSplitRange = new float[] {lr0, lr1};
                        } else {
                            // In this case paddedSplitRange keeps only the primary part, {-178,
                            // -136} for i = 2.
                            br.paddedSplitRange = new float[] {lr0, lr1};
                        }
                    }
                }
            } else {

                // something is wrong, can't construct condition
                br = null;
            }

            if (br != null)
                br.index = i;

            // add range if its valid
            if (br == null) {
                // Since failure can only happen at i = 0, ranges is still empty here and a later
                // call recomputes from scratch.
                throw new Exception ("invalid boundary condition");
            } else {
                ranges.add (br);
            }
        }

        if (listener != null) {
            VrListener lst = (VrListener) listener;
            lst.ready = true;

            // Playback starts only if isReadyToStart agrees, so whatever other conditions it
            // checks still gate the start.
            if (lst.isReadyToStart ()) {
                lst.startPlayback ();
            }
        }
    }


    /**
     * Resets the computed ranges
     */
    public void reset () {
        if (noBoundaries)
            return;

        // ranges are created on demand, and need to be recreated
        if (ranges.size () != 0) {
            for (BoundaryRange br : ranges) {
                // The offset is static, so each pass writes the same -1; clearing the list makes
                // the next calculateRanges rebuild every range.
                BoundaryRange.yawOffset = -1;
            }

            ranges.clear ();
        }
    }
}
