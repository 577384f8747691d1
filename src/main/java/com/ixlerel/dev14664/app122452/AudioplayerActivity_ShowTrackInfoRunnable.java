/*
 * Runnable that opens TRACK_INFO_DIALOG for a captured AudioItem without tag data: it closes the
 * progress dialog, stops the loading animation, sets the owner's trackInfo fields from the item
 * and then shows the dialog.
 */
package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity_ShowTrackInfoRunnable
    implements Runnable
{

    AudioplayerActivity_ShowTrackInfoRunnable(Audioplayer_1579343669_d876474f97 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast
     * are cleared so values from an earlier item never appear.
     */
    @Override
    public final void run()
    {
        owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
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
        // Keep showDialog last, so every trackInfo field and showingTrackInfo are assigned before
        // the dialog is requested.
        owner.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
