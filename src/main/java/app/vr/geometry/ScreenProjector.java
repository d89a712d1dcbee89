/*
 * Models a flat rectangular screen in 3D and tests whether a point projected from an origin lands
 * inside it. setup builds the four corners, tilts them and the edge normals about the X axis and
 * pushes them out to the distance. setYaw turns those tilted copies about the Y axis into corners
 * and normals, which hitPlane and intersect read. Call setYaw after setup, because setup resets
 * corners and normals to the tilted forms with no yaw applied.
 */
package app.vr.geometry;

import android.widget.ImageButton;

import vr.gl.AccDecryptor;

public class ScreenProjector {
    public float distance;
    public float width;

    public float[][] corners;
    public float[][] normals;

    public float tiltAngle;
    public float[][] tiltedCorners;
    public float[][] baseNormals;
    public float[][] baseCorners;

    // unit normals used for the edge tests in hitPlane
    public float[][] faceNormals = {
            { 1f, 0f, 0f },
            { 0f, -1f, 0f },
            { -1f, 0f, 0f },
            { 0f, 1f, 0f }
    };

    /**
     * eulerAngles[1] is the tilt in degrees and eulerAngles[2] is the distance; eulerAngles[0] is
     * not read. Corners are kept in the order top-left, top-right, bottom-left, bottom-right, and
     * the edge tests in hitPlane rely on that order.
     */
    public final void setup(float[] leftTopPoint, float width, float height, float[] eulerAngles) {
        this.width = width;
        this.tiltAngle = eulerAngles[1];
        this.distance = eulerAngles[2];

        float[][] allCorners = new float[][] {
                java.util.Arrays.copyOf(leftTopPoint, leftTopPoint.length),
                new float[]{ leftTopPoint[0] + width, leftTopPoint[1], leftTopPoint[2] },
                new float[]{ leftTopPoint[0], leftTopPoint[1] - height, leftTopPoint[2] },
                new float[]{ leftTopPoint[0] + width, leftTopPoint[1] - height, leftTopPoint[2] }
        };

        baseCorners = allCorners;
        tiltedCorners = rotateX(tiltAngle, baseCorners);

        // Shifts the tilted screen up by the tilt's rise over the distance and along z by the
        // distance itself; for distance -2 and a 45 degree tilt, yAdjust is 2 and zAdjust is -2.
        // Changing tiltedCorners in place leaves baseCorners untouched because rotateX returns new
        // arrays.
        float yAdjust = Math.abs(distance) * (float) Math.tan(Math.toRadians(tiltAngle));
        float zAdjust = distance;
        for (float[] tc : tiltedCorners) {
            tc[1] += yAdjust;
            tc[2] += zAdjust;
        }

        baseNormals = rotateX(tiltAngle, faceNormals);

        this.corners = tiltedCorners;
        this.normals = baseNormals;
    }

    // uv[0] gets the position along the top edge, relative to the screen width
    public boolean intersect(float[] origin, float[] viewVector, float[] uv) {
        float[] intersect = hitPlane(origin, viewVector);

        if (intersect != null && uv != null) {
            // The width axis is the top edge (top-right minus top-left), normalised before the dot
            // product.
            float[] wDir = AccDecryptor.subtract(corners[1], corners[0]);
            float wLen = AccDecryptor.magnitude(wDir);

            float[] wFactor = new float[wDir.length];
            int wStep = 0;
            for (float coord : wDir) {
                wFactor[wStep++] = coord / wLen;
            }

            // The offset from the top-left corner is projected on the unit top edge and divided by
            // width, giving 0 at the left edge and 1 at the right; an offset of 0.5 along a screen
            // 2 wide gives 0.25.
            uv[0] = AccDecryptor.dot(intersect, wFactor) / width;
        }
        return intersect != null;
    }

    // returns null when the projected point lies outside one of the screen edges
    public final float[] hitPlane(float[] origin, float[] viewVector) {
        // vq is the origin's depth along the yawed view direction, and scaling the origin by
        // distance / vq places it at the screen's depth. A zero vq yields infinite or NaN
        // coordinates instead of an exception.
        float vq = (float) (origin[0] * Math.sin(Math.toRadians(yaw)) + origin[2] * Math.cos(Math.toRadians(yaw)));
        float[] p = new float[] {
                origin[0] * distance / vq,
                origin[1] * distance / vq,
                origin[2] * distance / vq
        };

        // The third and fourth edge tests both use the offset from the top-left corner.
        float[] u = AccDecryptor.subtract(p, corners[0]);
        float[][] dirs = {
                AccDecryptor.subtract(p, corners[1]),
                AccDecryptor.subtract(p, corners[2]),
                u,
                u
        };

        // Each test needs a strictly negative dot product, so a point exactly on an edge is
        // rejected. In the unrotated frame, a point right of the right edge, below the bottom,
        // left of the left edge or above the top fails one of the four tests.
        for (int i = 0; i < normals.length; i++) {
            boolean valid = AccDecryptor.dot(normals[i], dirs[i]) < 0f;
            if (!valid) {
                return null;
            }
        }

        return u;
    }

    /**
     * Index 0 gives the normal image, 1 the focus image, 2 the hit image; any other index, or no
     * images, gives -1.
     */
    public int getImageRes(int i) {
        if (images == null) {
            return -1;
        } else if (i == 0) {
            return images.normalImage;
        } else if (i == 1) {
            return images.focusImage;
        } else if (i == 2) {
            return images.hitImage;
        } else {
            return -1;
        }
    }

    public ViewPort images;
    public ImageButton button;
    public int viewId = -1;

    public ScreenProjector(int buttonIndex, int viewId, float[] leftTopPoint, float width, float height,
                           float[] eulerAngles, ViewPort images, ImageButton button) {
        this.viewId = viewId;
        this.images = images;
        this.button = button;
        setup(leftTopPoint, width, height, eulerAngles);
    }

    public float yaw = 0f;

    /**
     * Always rotates from tiltedCorners and baseNormals, so each call replaces the yaw rather than
     * adding to it.
     */
    public void setYaw(float yaw) {
        this.yaw = yaw;
        normals = rotateY(yaw, baseNormals);
        corners = rotateY(yaw, tiltedCorners);
    }

    /**
     * Rotates each vector about the X axis by angle degrees into a new array, keeping x; every
     * vector needs at least three components.
     */
    public final float[][] rotateX(float angle, float[][] vectors) {
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));

        float[][] rotated = new float[vectors.length][];
        int vi = 0;
        for (float[] vec : vectors) {
            float[] rVec = new float[vec.length];
            rVec[0] = vec[0]; // x
            rVec[1] = cos * vec[1] - sin * vec[2]; // y
            rVec[2] = sin * vec[1] + cos * vec[2]; // z
            rotated[vi++] = rVec;
        }
        return rotated;
    }

    /**
     * Works like rotateX but turns about the Y axis and keeps y.
     */
    public final float[][] rotateY(float angle, float[][] vectors) {
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));

        float[][] rotated = new float[vectors.length][];
        int vi = 0;
        for (float[] vec : vectors) {
            float[] rVec = new float[vec.length];
            rVec[0] = cos * vec[0] + sin * vec[2]; // x
            rVec[1] = vec[1]; // y
            rVec[2] = -sin * vec[0] + cos * vec[2]; // z
            rotated[vi++] = rVec;
        }
        return rotated;
    }
}
