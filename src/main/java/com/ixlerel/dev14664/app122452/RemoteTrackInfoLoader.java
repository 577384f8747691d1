/*
 * Adds nothing to TrackInfoReceiver; the constructor only passes the callback to it.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Reads the tags of a track at a URL, the way TrackInfoReceiver reads an asset's.
 */
public class RemoteTrackInfoLoader extends TrackInfoReceiver {

    public RemoteTrackInfoLoader(Callback callback) {
        super(callback);
    }
}
