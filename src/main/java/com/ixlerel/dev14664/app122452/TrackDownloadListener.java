package com.ixlerel.dev14664.app122452;

/**
 * A listener to notify when a media item has finished downloading.
 *
 * The download result is handed to the player together with the item; the stream URL that comes
 * back with result codes -3 or -1 is kept by the player.
 */

final class TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener {

    private final Audioplayer_1579346618_4b19c1eef6 owner;
    final AudioItem item;

    TrackDownloadListener(Audioplayer_1579346618_4b19c1eef6 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onComplete(TrackInfo info) {
        // The owner processes the item and result; this listener only keeps the pair together.
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int resultCode) {
        // Other result codes leave lastBadHtml as it was.
        if (resultCode == -3 || resultCode == -1) {
            owner.lastBadHtml = url;
        }
    }

}
