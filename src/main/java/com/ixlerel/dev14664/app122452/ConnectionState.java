/*
 * Static helpers that ask the ConnectivityManager of a shared Context whether the active network
 * is connected and unmetered.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state. context is the application context, set by the first screen
 * created (AndromoActivity.onCreate).
 */
public final class ConnectionState {

    static Context context;

    private ConnectionState() { }

    public static boolean isConnected() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** Downloads for the cache are allowed on a connection that is not metered. */
    public static boolean isDownloadAllowed() {
        return isConnected() && !getConnectivityManager().isActiveNetworkMetered();
    }

    private static ConnectivityManager getConnectivityManager() {
        // context must be set before the first call; while it is null this throws
        // NullPointerException.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
