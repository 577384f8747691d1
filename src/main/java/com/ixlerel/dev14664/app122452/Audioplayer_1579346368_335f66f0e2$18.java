package com.ixlerel.dev14664.app122452;

/**
 * Same display steps as the metadata callback, but album, artist, year and shoutcast text are always
 * left empty.
 */
final class Audioplayer_1579346368_335f66f0e2$18 implements Runnable
{

    Audioplayer_1579346368_335f66f0e2$18(Audioplayer_1579343669_d876474f97 player, AudioItem audioItem)
    {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog(3);
        Audioplayer_1579343669_d876474f97.access$4500(this.player);
        // Here the view is prepared before the fields are filled.
        Audioplayer_1579343669_d876474f97.access$4300(this.player);
        this.player.trackInfoTitle = item.title;
        this.player.trackInfoAlbum = "";
        this.player.trackInfoArtist = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = item.description;
        Audioplayer_1579343669_d876474f97.access$4300(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }

    final Audioplayer_1579343669_d876474f97 player;
    final AudioItem item;
}
