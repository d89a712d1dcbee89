package vr.boundary;

import app.vr.player.acc.AccState;

// Yaw range covered by one hedron, split in two where it crosses the -180/180 wrap.
public class BoundaryRange {
    // overall yaw angle that is used to compare with a center hedron yaw origin
    public static float yawOffset = -1;
    // margin by which the padded ranges are narrowed compared to the primary ones
    public static float rangeMargin = -1;


    public float[] range = null;
    public float[] wrapRange = null;

    public float[] paddedRange = null;

    public float[] splitRange = null;
    public float[] paddedSplitRange = null;

    public boolean crossesLow = false;
    public boolean crossesHigh = false;

    public int index = -1;
    public AccState config;


    public BoundaryRange(AccState cfg) {
        config = cfg;
    }

    /**
     * Both ends are inclusive, and hedron[0] must be the lower bound.
     */
    public final boolean isInRange(float yaw, float[] hedron) {
        return yaw >= hedron[0] && yaw <= hedron[1];
    }

    /**
     * The yaw is shifted by the shared static yawOffset before testing, so the stored ranges are
     * relative to it. A null wrapRange means the hedron does not cross the wrap.
     */
    public final boolean isInEitherRange(float yaw, float[] range, float[] wrapRange) {
        float shiftedYaw = yaw + yawOffset;
        if (wrapRange != null) {
            boolean isInRange = isInRange(shiftedYaw, range);
            boolean isInWrapRange = isInRange(shiftedYaw, wrapRange);
            return isInRange || isInWrapRange;
        } else {
            return isInRange(shiftedYaw, range);
        }
    }
}
