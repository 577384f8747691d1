package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class Audioplayer_1579345841_390d54f32d$19 implements Runnable {

	final com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97 owner;

	Audioplayer_1579345841_390d54f32d$19(com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed and a toast with duration 1, Toast.LENGTH_LONG, is shown; no other
		// dialog is opened.
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}

}
