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
        final Audioplayer_1579346618_4b19c1eef6 a_owner = owner;
        // Every field is set before showDialog(2) so the dialog reads the new values. The description
        // always comes from the item, and the shoutcast text is always cleared, even when info is
        // non-null.
        a_owner.removeDialog(3);
        a_owner.stopLoadingAnimation();
        a_owner.trackInfoTitle = item.title;
        if (info != null) {
            a_owner.trackInfoArtist = info.artist;
            a_owner.trackInfoAlbum = info.album;
            a_owner.trackInfoYear = info.year;
        } else {
            a_owner.trackInfoArtist = "";
            a_owner.trackInfoAlbum = "";
            a_owner.trackInfoYear = "";
        }
        a_owner.trackInfoShoutcast = "";
        a_owner.trackInfoDescription = item.description;
        a_owner.updateScrolling();
        a_owner.showingTrackInfo = true;
        a_owner.updateScrolling();
        a_owner.showDialog(2);
    }

}
