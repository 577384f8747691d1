/*
 * Callback that receives a TrackInfo lookup result for one captured AudioItem and publishes it on
 * the owner. It closes the progress dialog, stops the loading animation, copies title and
 * description from the item and artist, album and year from the result, then opens
 * TRACK_INFO_DIALOG.
 */
package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity_TrackInfoResultCallback
    implements TrackInfoCallback
{

    AudioplayerActivity_TrackInfoResultCallback(Audioplayer_1579343669_d876474f97 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    /**
     * Fills dialog 2 from the lookup result after dialog 3 is removed. A null result sets artist,
     * album and year to empty strings, so the title and description still show.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        owner.stopLoadingAnimation();
        owner.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            // The result's values are copied as they are, so a null artist, album or year inside a
            // non-null result stays null.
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
        owner.updateScrolling();
        owner.showingTrackInfo = true;
        owner.updateScrolling();
        owner.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
