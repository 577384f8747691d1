/*
 * Has a single method, so a lambda can serve as the callback.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Gets the tags found for a track, or null when none were found.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
