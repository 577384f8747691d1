package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity$18
    implements Runnable
{

    AudioplayerActivity$18(Audioplayer_1579343669_d876474f97 this$0, AudioItem audioitem)
    {
        owner = this$0;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast
     * are cleared so values from an earlier item never appear.
     */
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1579343669_d876474f97.access$4500(owner);
        Audioplayer_1579343669_d876474f97.access$4300(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1579343669_d876474f97.access$4300(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
