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
        // Unlike TrackInfoResultCallback, updateScrolling runs here before showingTrackInfo is set
        // to true. Every field is set before showDialog(2).
        owner.removeDialog(Audioplayer_1579346618_4b19c1eef6.TASK_GET_TRACK_INFO);
        owner.stopLoadingAnimation();
        owner.updateScrolling();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateScrolling();
        owner.showingTrackInfo = true;
        owner.showDialog(Audioplayer_1579346618_4b19c1eef6.DIALOG_TRACK_INFO);
    }

}
