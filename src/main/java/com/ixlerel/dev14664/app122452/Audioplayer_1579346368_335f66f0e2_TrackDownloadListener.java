/*
 * Adapter from TrackInfoLoader.AudioDownloadListener to the player: a completed download goes to
 * showTrackInfo with the item captured at construction, whatever item is current later.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Bound to one player and item. Track info is passed to showTrackInfo.
 */
final class Audioplayer_1579346368_335f66f0e2_TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener {

    Audioplayer_1579346368_335f66f0e2_TrackDownloadListener(Audioplayer_1579343669_d876474f97 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onComplete(TrackInfo trackInfo) {
        player.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 store the url on the player. Other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            // Replaces any earlier value, so player.lastBadHtml holds only the latest url that
            // came with one of these two codes.
            player.lastBadHtml = url;
        }
    }

    final Audioplayer_1579343669_d876474f97 player;
    final AudioItem item;
}
