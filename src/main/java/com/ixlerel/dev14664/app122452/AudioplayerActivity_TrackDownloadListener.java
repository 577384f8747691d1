package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity_TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener
{

    AudioplayerActivity_TrackDownloadListener(Audioplayer_1579343669_d876474f97 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    @Override
    public final void onComplete(TrackInfo cacheresult)
    {
        owner.showTrackInfo(item, cacheresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only statuses -3 and -1 are kept, their text going to lastBadHtml; all other statuses
        // are dropped.
        if(i != -3 && i != -1)
            return;
        owner.lastBadHtml = s;
    }

    final Audioplayer_1579343669_d876474f97 owner;
    final AudioItem item;
}
