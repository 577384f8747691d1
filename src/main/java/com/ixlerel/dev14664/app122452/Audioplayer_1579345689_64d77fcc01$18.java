package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345689_64d77fcc01$18 implements Runnable {
    final /* synthetic */ Audioplayer_1579343669_d876474f97 this$0;
    final /* synthetic */ AudioItem val$currentItem;

    Audioplayer_1579345689_64d77fcc01$18(Audioplayer_1579343669_d876474f97 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$currentItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1579343669_d876474f97.access$4500(this.this$0);
        Audioplayer_1579343669_d876474f97.access$4300(this.this$0);
        this.this$0.trackInfoTitle = this.val$currentItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$currentItem.description;
        Audioplayer_1579343669_d876474f97.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
