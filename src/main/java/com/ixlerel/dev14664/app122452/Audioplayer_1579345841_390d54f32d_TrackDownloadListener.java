/*
 * Forwards a finished TrackInfoLoader download to owner.showTrackInfo with the AudioItem captured
 * at construction, so a late callback still refers to its own item.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Download callback for one item; the download result and its item are handed back to the owner.
 */
final class Audioplayer_1579345841_390d54f32d_TrackDownloadListener implements TrackInfoLoader.AudioDownloadListener {

	final Audioplayer_1579343669_d876474f97 owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d_TrackDownloadListener(Audioplayer_1579343669_d876474f97 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onComplete(TrackInfo info) {
		this.owner.showTrackInfo(this.item, info);
	}

	@Override
	public final void onError(String pathOrUrl, int errCode) {
		// Only codes -3 and -1 record the path in lastBadHtml; other codes are ignored.
		if ((-3 == errCode) || (-1 == errCode)) {
			// Each matching error replaces the previous value, so only the most recent path is
			// kept.
			this.owner.lastBadHtml = pathOrUrl;
		}
	}

}
