package com.nordalio.vrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void settingPersistsInPrefFile() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, GlobalApplication.getInstance());

        GlobalApplication.setOpt_wifi(false);

        assertFalse(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("opt.wifi", true));
    }
}
