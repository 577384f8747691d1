/*
 * Callback that publishes a TrackInfo result for one captured AudioItem on the owner. Title and
 * description come from the item, artist, album and year come from the result, and
 * TRACK_INFO_DIALOG is opened once everything is set.
 */
package com.ixlerel.dev14664.app122452;

final class Audioplayer_1579345841_390d54f32d_TrackInfoResultCallback implements TrackInfoCallback {

	final Audioplayer_1579343669_d876474f97 owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d_TrackInfoResultCallback(Audioplayer_1579343669_d876474f97 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the owner's fields are filled, and dialog 2 is shown only
		// after showingTrackInfo is true.
		this.owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
		this.owner.stopLoadingAnimation();
		// The title never comes from trackInfo.
		this.owner.trackInfoTitle = this.item.title;
		// A null result leaves artist, album and year empty. The shoutcast text is always cleared.
		if (trackInfo != null) {
			// A non-null result is copied as it is, so null values inside it are not replaced by
			// empty strings.
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.updateScrolling();
		this.owner.showingTrackInfo = true;
		// updateScrolling runs both before and after showingTrackInfo is set.
		this.owner.updateScrolling();
		this.owner.showDialog(Audioplayer_1579343669_d876474f97.TRACK_INFO_DIALOG);
	}

}
