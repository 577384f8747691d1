package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345689_64d77fcc01$18 implements Runnable {
    final /* synthetic */ Audioplayer_1579345689_64d77fcc01 this$0;
    final /* synthetic */ AudioItem val$currentItem;

    Audioplayer_1579345689_64d77fcc01$18(Audioplayer_1579345689_64d77fcc01 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$currentItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1579345689_64d77fcc01.resetDialogState(this.this$0);
        Audioplayer_1579345689_64d77fcc01.prepareTrackInfo(this.this$0);
        this.this$0.trackTitle = this.val$currentItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$currentItem.description;
        Audioplayer_1579345689_64d77fcc01.updateTrackInfoViews(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
