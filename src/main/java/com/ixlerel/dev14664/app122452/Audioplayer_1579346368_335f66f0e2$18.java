package com.ixlerel.dev14664.app122452;

/**
 * Same display steps as the metadata callback, but album, artist, genre and comment are always
 * left empty.
 */
final class Audioplayer_1579346368_335f66f0e2$18 implements Runnable
{

    Audioplayer_1579346368_335f66f0e2$18(Audioplayer_1579346368_335f66f0e2 player, AudioItem audioItem)
    {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog(3);
        Audioplayer_1579346368_335f66f0e2.clearDisplayedInfo(this.player);
        // Here the view is prepared before the fields are filled.
        Audioplayer_1579346368_335f66f0e2.prepareInfoView(this.player);
        this.player.trackTitle = item.title;
        this.player.trackAlbum = "";
        this.player.trackArtist = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = item.path;
        Audioplayer_1579346368_335f66f0e2.updateTrackState(this.player);
        this.player.infoReady = true;
        this.player.showDialog(2);
    }

    final Audioplayer_1579346368_335f66f0e2 player;
    final AudioItem item;
}
