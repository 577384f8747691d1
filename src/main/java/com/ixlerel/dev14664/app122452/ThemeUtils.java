/*
 * A manifest lookup with a fallback, for code that needs a screen's theme resource id.
 */
package com.ixlerel.dev14664.app122452;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The theme that the manifest gives a screen.
 */
public final class ThemeUtils {

    private ThemeUtils() { }

    /** The screen's own theme, else the application's. */
    public static int getThemeId(Activity activity) {
        try {
            // getThemeResource already returns the application's theme when the activity declares
            // none.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager cannot find this activity's component.
            return activity.getApplicationInfo().theme;
        }
    }
}
