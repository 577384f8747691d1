package com.ixlerel.dev14664.app122452;

/**
 * Replaces the displayed info with the item's title and path plus the metadata fields. When
 * metadata is null those fields become empty strings.
 */
final class Audioplayer_1579346368_335f66f0e2$17 implements MetadataCallback
{

    Audioplayer_1579346368_335f66f0e2$17(Audioplayer_1579346368_335f66f0e2 player, AudioItem audioItem)
    {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this.player.removeDialog(3);
        Audioplayer_1579346368_335f66f0e2.clearDisplayedInfo(this.player);
        this.player.trackTitle = item.title;
        if(trackMetadata != null)
        {
            this.player.trackAlbum = trackMetadata.album;
            this.player.trackArtist = trackMetadata.artist;
            this.player.trackGenre = trackMetadata.genre;
        } else
        {
            this.player.trackAlbum = "";
            this.player.trackArtist = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = item.path;
        Audioplayer_1579346368_335f66f0e2.updateTrackState(this.player);
        // Set only after every field is filled and the track state is updated, just before the
        // view is prepared and the dialog shown.
        this.player.infoReady = true;
        Audioplayer_1579346368_335f66f0e2.prepareInfoView(this.player);
        this.player.showDialog(2);
    }

    final Audioplayer_1579346368_335f66f0e2 player;
    final AudioItem item;
}
