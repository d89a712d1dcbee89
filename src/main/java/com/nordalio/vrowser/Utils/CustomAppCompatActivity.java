package com.nordalio.vrowser.Utils;

import android.graphics.Point;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.MvConfig;

/**
 * Base of the app's screens: it stores the screen size the layouts are sized from, and asks for
 * the storage permissions.
 */
public class CustomAppCompatActivity extends AppCompatActivity implements MvConfig {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Overwritten on every onCreate, so after a rotation the global size is the new one.
        GlobalApplication.setPoint(point);
    }

    /**
     * The answer comes to onRequestPermissionsResult with request code MY_PERMISSION_REQUEST.
     */
    public void requestPermissions() {
        // PERMISSIONS and MY_PERMISSION_REQUEST come from MvConfig. A subclass handles the answer
        // by overriding onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSION_REQUEST);
    }
}
