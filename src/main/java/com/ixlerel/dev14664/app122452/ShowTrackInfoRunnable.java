package com.ixlerel.dev14664.app122452;

final class ShowTrackInfoRunnable implements Runnable {

    private final Audioplayer_1579346618_4b19c1eef6 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1579346618_4b19c1eef6 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // closes the loading dialog (3) and shows the track info dialog (2) without details
        final Audioplayer_1579346618_4b19c1eef6 a_owner = owner;
        // Unlike TrackInfoResultCallback, updateScrolling runs here before showingTrackInfo is set
        // to true. Every field is set before showDialog(2).
        a_owner.removeDialog(3);
        a_owner.stopLoadingAnimation();
        a_owner.updateScrolling();
        a_owner.trackInfoTitle = item.title;
        a_owner.trackInfoArtist = "";
        a_owner.trackInfoAlbum = "";
        a_owner.trackInfoYear = "";
        a_owner.trackInfoShoutcast = "";
        a_owner.trackInfoDescription = item.description;
        a_owner.updateScrolling();
        a_owner.showingTrackInfo = true;
        a_owner.showDialog(2);
    }

}
