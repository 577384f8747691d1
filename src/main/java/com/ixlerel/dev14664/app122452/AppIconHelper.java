/*
 * Reads the icon resource id and the label from the app's own ApplicationInfo.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;

/**
 * The app's icon and name, as the manifest gives them.
 */
public final class AppIconHelper {

    private AppIconHelper() { }

    public static int getAppIconRes(Context context) {
        // 0 when the manifest sets no icon.
        return context.getApplicationInfo().icon;
    }

    /** The label of the app whose icon is iconRes: this app, the only one the screens show. */
    public static String getAppName(Context context, int iconRes) {
        // The label is loaded through the package manager, so a label given as a string resource
        // is resolved for the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
