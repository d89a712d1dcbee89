package com.nordalio.vrowser;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {

    @Test public void introLoadsTheServersCategoriesThenShowsMain() {
        ActivityIntro intro = launch();
        ActivityMain main = next(intro);
        assertEquals("Nature", ((TextView) main.findViewById(R.id.textViewCategory)).getText().toString());
        assertEquals("Morning at the lake", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
    }
}
