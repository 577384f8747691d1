package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity$17
    implements TrackInfoCallback
{

    AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem audioitem)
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
        AudioplayerActivity.access$4500(owner);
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
        AudioplayerActivity.access$4300(owner);
        owner.showingTrackInfo = true;
        AudioplayerActivity.access$4700(owner);
        owner.showDialog(2);
    }

    final AudioplayerActivity owner;
    final AudioItem item;
}
