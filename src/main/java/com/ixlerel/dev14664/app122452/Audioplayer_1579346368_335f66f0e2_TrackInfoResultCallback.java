/*
 * Callback that receives a TrackInfo lookup result for one captured AudioItem and shows it on the
 * player. The progress dialog is removed, the loading animation is stopped, the trackInfo fields
 * are filled, and TRACK_INFO_DIALOG is opened last.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Replaces the displayed info with the item's title and description plus the metadata fields. When
 * metadata is null those fields become empty strings.
 */
final class Audioplayer_1579346368_335f66f0e2_TrackInfoResultCallback implements TrackInfoCallback
{

    Audioplayer_1579346368_335f66f0e2_TrackInfoResultCallback(Audioplayer_1579343669_d876474f97 player, AudioItem audioItem)
    {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackMetadata)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this.player.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        this.player.stopLoadingAnimation();
        // The title always comes from the item, whether or not metadata arrived.
        this.player.trackInfoTitle = item.title;
        if(trackMetadata != null)
        {
            // A non-null result is copied field by field, so a null album, artist or year inside
            // it stays null.
            this.player.trackInfoAlbum = trackMetadata.album;
            this.player.trackInfoArtist = trackMetadata.artist;
            this.player.trackInfoYear = trackMetadata.year;
        } else
        {
            this.player.trackInfoAlbum = "";
            this.player.trackInfoArtist = "";
            this.player.trackInfoYear = "";
        }
        // The shoutcast text is cleared on both branches.
        this.player.trackInfoShoutcast = "";
        // The description also comes from the item, never from the metadata.
        this.player.trackInfoDescription = item.description;
        this.player.updateScrolling();
        // Set only after every field is filled and the track state is updated, just before the
        // view is prepared and the dialog shown.
        this.player.showingTrackInfo = true;
        this.player.updateScrolling();
        this.player.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }

    final Audioplayer_1579343669_d876474f97 player;
    final AudioItem item;
}
