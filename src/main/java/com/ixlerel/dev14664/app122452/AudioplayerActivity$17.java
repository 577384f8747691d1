package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity$17
    implements TrackInfoCallback
{

    AudioplayerActivity$17(Audioplayer_1579343669_d876474f97 this$0, AudioItem audioitem)
    {
        owner = this$0;
        item = audioitem;
    }

    /**
     * Fills dialog 2 from the lookup result after dialog 3 is removed. A null result sets artist,
     * album and year to empty strings, so the title and description still show.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1579343669_d876474f97.access$4500(owner);
        owner.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1579343669_d876474f97.access$4300(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1579343669_d876474f97.access$4300(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
