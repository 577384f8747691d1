package com.ixlerel.dev14664.app122452;

final class AudioplayerActivity$16 implements StreamInfoTask.AudioDownloadListener
{

    AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem audioitem)
    {
        owner = this$0;
        item = audioitem;
    }

    @Override
    public final void onResult(CacheResult cacheresult)
    {
        AudioplayerActivity.access$2900(owner, item, cacheresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only statuses -3 and -1 are kept, their text going to lastBadHtml; all other statuses
        // are dropped.
        while(i != -3 && i != -1) 
            return;
        owner.lastBadHtml = s;
    }

    final AudioplayerActivity owner;
    final AudioItem item;
}
