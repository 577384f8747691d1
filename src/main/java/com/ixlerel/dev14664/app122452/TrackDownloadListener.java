package com.ixlerel.dev14664.app122452;

/**
 * A listener to notify when a media item has finished downloading.
 *
 * The download result is handed to the player together with the item; html that comes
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
    public final void onComplete(TrackInfo cacheResult) {
        // The owner processes the item and result; this listener only keeps the pair together.
        owner.showTrackInfo(item, cacheResult);
    }

    @Override
    public final void onError(String htmlData, int resultCode) {
        // Other result codes leave lastBadHtml as it was.
        if (resultCode == -3 || resultCode == -1) {
            owner.lastBadHtml = htmlData;
        }
    }

}
