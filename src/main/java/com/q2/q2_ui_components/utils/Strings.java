/*
 * Re-applies the default locale to an activity's resources, so string lookups after the call use
 * that language.
 */
package com.q2.q2_ui_components.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Text helpers for screens. */
public class Strings {

    /** Applies the device's current language to the activity's resources, so its texts follow it. */
    public static void getLanguageAndApply(Activity activity) {
        Locale locale = Locale.getDefault();
        Resources resources = activity.getResources();
        // A copy is edited, so the resources see the change only through updateConfiguration
        // below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
