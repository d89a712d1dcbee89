// Stand-in for the Google VR SDK (com.google.vr.sdk.base.GvrViewerParams).
package com.google.vr.sdk.base;

import android.net.Uri;

public class GvrViewerParams {
    private String vendor = "Google, Inc.";
    private String model = "Cardboard v1";
    private final FieldOfView leftEyeMaxFov = new FieldOfView(40f, 40f, 40f, 40f);

    public static GvrViewerParams cardboardV2ViewerParams() {
        GvrViewerParams params = new GvrViewerParams();
        params.model = "Cardboard I/O 2015";
        params.leftEyeMaxFov.setAngles(60f, 60f, 60f, 60f);
        return params;
    }

    // The stand-in reads ?vendor=..&model=..&fov=left,right,bottom,top; what is missing keeps the default.
    public static GvrViewerParams createFromUri(Uri uri) {
        GvrViewerParams params = new GvrViewerParams();
        String vendor = uri.getQueryParameter("vendor");
        String model = uri.getQueryParameter("model");
        String fov = uri.getQueryParameter("fov");
        if (vendor != null) params.vendor = vendor;
        if (model != null) params.model = model;
        if (fov != null) {
            String[] angles = fov.split(",");
            // A fov with fewer than four values or a non-number throws here, where the SDK returns
            // null for a URI it cannot parse.
            params.leftEyeMaxFov.setAngles(Float.parseFloat(angles[0]), Float.parseFloat(angles[1]),
                    Float.parseFloat(angles[2]), Float.parseFloat(angles[3]));
        }
        return params;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public FieldOfView getLeftEyeMaxFov() {
        return leftEyeMaxFov;
    }
}
