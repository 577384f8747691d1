/*
 * Passes a TrackInfoLoader download outcome back to the owner for the AudioItem captured at
 * construction: a result goes to showTrackInfo, and some failures record their url in
 * owner.lastBadHtml.
 */
package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity_TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener
{

    AudioplayerActivity_TrackDownloadListener(Audioplayer_1579343669_d876474f97 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    @Override
    public final void onComplete(TrackInfo info)
    {
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only statuses -3 and -1 are kept, their text going to lastBadHtml; all other statuses
        // are dropped.
        if(errorCode != -3 && errorCode != -1)
            return;
        // Each matching error overwrites the previous value, so only the latest url is kept.
        owner.lastBadHtml = url;
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
