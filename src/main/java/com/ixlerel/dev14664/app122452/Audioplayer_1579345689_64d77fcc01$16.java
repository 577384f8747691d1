package com.ixlerel.dev14664.app122452;

/**
 * Listener tied to the item that was current when it was created, not to whatever item is current
 * when the callback fires.
 */
final class Audioplayer_1579345689_64d77fcc01$16 implements TrackInfoLoader.AudioDownloadListener {
    final /* synthetic */ Audioplayer_1579343669_d876474f97 this$0;
    final /* synthetic */ AudioItem val$currentItem;

    Audioplayer_1579345689_64d77fcc01$16(Audioplayer_1579343669_d876474f97 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$currentItem = audioItem;
    }

    @Override
    public final void onComplete(TrackInfo cr) {
        this.this$0.showTrackInfo(this.val$currentItem, cr);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Only error codes -3 and -1 record the url. All other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = url;
        }
    }
}
