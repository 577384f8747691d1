/*
 * Runnable that shows TRACK_INFO_DIALOG for one captured AudioItem without tag data. It closes the
 * progress dialog, stops the loading animation, fills the player's trackInfo fields from the item
 * and then opens the dialog.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Same display steps as the metadata callback, but album, artist, year and shoutcast text are always
 * left empty.
 */
final class Audioplayer_1579346368_335f66f0e2_ShowTrackInfoRunnable implements Runnable
{

    Audioplayer_1579346368_335f66f0e2_ShowTrackInfoRunnable(Audioplayer_1579343669_d876474f97 player, AudioItem audioItem)
    {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        this.player.stopLoadingAnimation();
        // Here the view is prepared before the fields are filled.
        this.player.updateScrolling();
        this.player.trackInfoTitle = item.title;
        // These are empty strings, never null, for the four fields this path has no data for.
        this.player.trackInfoAlbum = "";
        this.player.trackInfoArtist = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = item.description;
        this.player.updateScrolling();
        // Set just before showDialog, after every field is assigned.
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }

    final Audioplayer_1579343669_d876474f97 player;
    final AudioItem item;
}
