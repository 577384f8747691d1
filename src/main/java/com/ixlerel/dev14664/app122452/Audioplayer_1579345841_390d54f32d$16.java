package com.ixlerel.dev14664.app122452;

/**
 * Download callback for one item; the download result and its item are handed back to the owner.
 */
final class Audioplayer_1579345841_390d54f32d$16 implements StreamInfoTask.AudioDownloadListener {

	final com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner;

	final AudioItem item;

	Audioplayer_1579345841_390d54f32d$16(com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onComplete(CacheResult cacheResult) {
		Audioplayer_1579345841_390d54f32d.access$2900(this.owner, this.item, cacheResult);
	}

	@Override
	public final void onError(String pathOrUrl, int errCode) {
		// Only codes -3 and -1 record the path in downloadError; other codes are ignored.
		if ((-3 == errCode) || (-1 == errCode)) {
			this.owner.downloadError = pathOrUrl;
		}
	}

}
