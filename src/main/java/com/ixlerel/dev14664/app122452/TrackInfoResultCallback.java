package com.ixlerel.dev14664.app122452;

final class TrackInfoResultCallback implements TrackInfoCallback {

    private final Audioplayer_1579346618_4b19c1eef6 owner;
    final AudioItem item;

    TrackInfoResultCallback(Audioplayer_1579346618_4b19c1eef6 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // closes the loading dialog (3) and shows the track info dialog (2);
        // when no info was found, its details are left empty
        // Every field is set before showDialog(2) so the dialog reads the new values. The description
        // always comes from the item, and the shoutcast text is always cleared, even when info is
        // non-null.
        owner.removeDialog(Audioplayer_1579346618_4b19c1eef6.TASK_GET_TRACK_INFO);
        owner.stopLoadingAnimation();
        owner.trackInfoTitle = item.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateScrolling();
        owner.showingTrackInfo = true;
        owner.updateScrolling();
        owner.showDialog(Audioplayer_1579346618_4b19c1eef6.DIALOG_TRACK_INFO);
    }

}
