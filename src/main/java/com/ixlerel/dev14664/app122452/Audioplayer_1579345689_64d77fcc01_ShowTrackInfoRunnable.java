/*
 * Runnable that shows TRACK_INFO_DIALOG for one captured AudioItem without tag data. Title and
 * description come from the item, and artist, album, year and shoutcast are set to empty strings,
 * so values from an earlier track never remain.
 */
package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345689_64d77fcc01_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;

    Audioplayer_1579345689_64d77fcc01_ShowTrackInfoRunnable(Audioplayer_1579343669_d876474f97 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        this.owner.stopLoadingAnimation();
        this.owner.updateScrolling();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.updateScrolling();
        this.owner.showingTrackInfo = true;
        // Called last, after showingTrackInfo and every field are assigned.
        this.owner.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }
}
