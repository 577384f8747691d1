package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345841_390d54f32d$18 implements Runnable {

	final com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d$18(com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fallback with no track info: dialog 2 opens with only the item's title and path set.
		// Unlike the callback path, access$4700 runs before the fields are filled.
		this.owner.removeDialog(3);
		Audioplayer_1579345841_390d54f32d.access$4500(this.owner);
		Audioplayer_1579345841_390d54f32d.access$4700(this.owner);
		this.owner.itemTitle = this.item.title;
		this.owner.infoTitle = "";
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.itemPath = this.item.path;
		Audioplayer_1579345841_390d54f32d.access$4300(this.owner);
		this.owner.dialogReady = true;
		this.owner.showDialog(2);
	}

}
