package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    private final Audioplayer_1579346618_4b19c1eef6 owner;

    ShowTrackInfoErrorRunnable(Audioplayer_1579346618_4b19c1eef6 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // closes the loading dialog (3) and reports the failure
        // Only dialog 3 is removed; the track info fields and showingTrackInfo are left as they
        // were.
        owner.removeDialog(Audioplayer_1579346618_4b19c1eef6.TASK_GET_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
