package com.nordalio.vrowser;

import android.os.Bundle;

import com.nordalio.vrowser.Utils.CustomAppCompatActivity;

/**
 * Shown by ActivityIntro when the storage permission is denied: a message that the app cannot
 * work without it.
 */
public class ActivityEmpty extends CustomAppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout and adds no behaviour of its own.
        setContentView(R.layout.activity_empty);
    }
}
