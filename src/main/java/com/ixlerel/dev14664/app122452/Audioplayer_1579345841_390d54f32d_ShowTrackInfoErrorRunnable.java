/*
 * Error path of the track-info lookup, which reports the failure to the user on the owner; owner
 * is both the dialog host and the Context for the toast.
 */
package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class Audioplayer_1579345841_390d54f32d_ShowTrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1579343669_d876474f97 owner;

	Audioplayer_1579345841_390d54f32d_ShowTrackInfoErrorRunnable(Audioplayer_1579343669_d876474f97 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The progress dialog is removed and a long toast is shown; no other
		// dialog is opened.
		this.owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
		// Nothing else on the owner changes, so showingTrackInfo keeps its earlier value.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
