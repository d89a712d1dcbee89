// Stand-in for the Google VR SDK (com.google.vr.sdk.base.GvrActivity).
package com.google.vr.sdk.base;

import android.app.Activity;

/**
 * Empty here; the real activity drives its GvrView's lifecycle.
 */
public class GvrActivity extends Activity {
}
