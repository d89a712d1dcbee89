package com.nordalio.vrowser.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a base context so that its resources use the given locale.
 */
public class LocaleWrapper {

    public static Context forceLocale(Context base, Locale locale) {
        // This also changes the JVM-wide default locale, which affects formatting everywhere, not
        // just this context.
        Locale.setDefault(locale);
        // A copy, so the base context's configuration stays as it was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
