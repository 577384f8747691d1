/*
 * Adapter from TrackInfoLoader.AudioDownloadListener to the owner: a completed download is handed
 * to showTrackInfo together with the captured item, and a failure with code -3 or -1 leaves its
 * url in owner.lastBadHtml.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Listener tied to the item that was current when it was created, not to whatever item is current
 * when the callback fires.
 */
final class Audioplayer_1579345689_64d77fcc01_TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener {
    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;

    Audioplayer_1579345689_64d77fcc01_TrackDownloadListener(Audioplayer_1579343669_d876474f97 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onComplete(TrackInfo info) {
        this.owner.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Only error codes -3 and -1 record the url. All other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            // Overwrites any earlier value, so the owner keeps only the latest such url.
            this.owner.lastBadHtml = url;
        }
    }
}
