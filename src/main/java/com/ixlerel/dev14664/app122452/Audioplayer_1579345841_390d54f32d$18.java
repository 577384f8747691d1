package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345841_390d54f32d$18 implements Runnable {

	final com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97 owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d$18(com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fallback with no track info: dialog 2 opens with only the item's title and description set.
		// Unlike the callback path, the scroll reset runs before the fields are filled.
		this.owner.removeDialog(3);
		Audioplayer_1579343669_d876474f97.access$4500(this.owner);
		Audioplayer_1579343669_d876474f97.access$4300(this.owner);
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		Audioplayer_1579343669_d876474f97.access$4300(this.owner);
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}

}
