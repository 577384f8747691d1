package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345841_390d54f32d$17 implements TrackInfoCallback {

	final com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d$17(com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the owner's fields are filled, and dialog 2 is shown only
		// after dialogReady is true.
		this.owner.removeDialog(3);
		Audioplayer_1579345841_390d54f32d.access$4500(this.owner);
		this.owner.itemTitle = this.item.title;
		// A null result leaves title, artist and album empty. The genre is always cleared.
		if (trackInfo != null) {
			this.owner.infoTitle = trackInfo.title;
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
		} else {
			this.owner.infoTitle = "";
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
		}
		this.owner.infoGenre = "";
		this.owner.itemPath = this.item.path;
		Audioplayer_1579345841_390d54f32d.access$4300(this.owner);
		this.owner.dialogReady = true;
		Audioplayer_1579345841_390d54f32d.access$4700(this.owner);
		this.owner.showDialog(2);
	}

}
