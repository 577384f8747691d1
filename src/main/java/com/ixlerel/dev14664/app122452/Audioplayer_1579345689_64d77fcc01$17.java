package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345689_64d77fcc01$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1579343669_d876474f97 this$0;
    final /* synthetic */ AudioItem val$currentItem;

    Audioplayer_1579345689_64d77fcc01$17(Audioplayer_1579343669_d876474f97 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$currentItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is opened with the new fields.
        this.this$0.removeDialog(3);
        Audioplayer_1579343669_d876474f97.access$4500(this.this$0);
        // Title and description always come from the item, never from trackInfo.
        this.this$0.trackInfoTitle = this.val$currentItem.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$currentItem.description;
        Audioplayer_1579343669_d876474f97.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Here access$4300 runs after the views are updated, whereas the Runnable variant
        // runs it before the fields are set.
        Audioplayer_1579343669_d876474f97.access$4300(this.this$0);
        this.this$0.showDialog(2);
    }
}
