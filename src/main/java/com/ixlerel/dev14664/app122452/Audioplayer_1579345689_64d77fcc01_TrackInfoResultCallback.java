/*
 * Callback that turns a TrackInfo result for one captured AudioItem into the owner's track-info
 * display. It closes the progress dialog, stops the loading animation, fills the trackInfo fields,
 * marks showingTrackInfo and opens TRACK_INFO_DIALOG last.
 */
package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345689_64d77fcc01_TrackInfoResultCallback implements TrackInfoCallback {
    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;

    Audioplayer_1579345689_64d77fcc01_TrackInfoResultCallback(Audioplayer_1579343669_d876474f97 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is opened with the new fields.
        this.owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        this.owner.stopLoadingAnimation();
        // Title and description always come from the item, never from trackInfo.
        this.owner.trackInfoTitle = this.item.title;
        // A null result sets artist, album and year to empty strings rather than null. A non-null
        // result is copied field by field, so any null values inside it pass through unchanged.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // The shoutcast text is cleared on both branches.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.updateScrolling();
        this.owner.showingTrackInfo = true;
        // Here updateScrolling runs after the views are updated, whereas the Runnable variant
        // runs it before the fields are set.
        this.owner.updateScrolling();
        this.owner.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }
}
