/*
 * Error handler for a track-info lookup: it removes the player's PROGRESS_TRACK_INFO_DIALOG and
 * shows R.string.unable_to_get_track_info as a long toast, using player as the Context.
 */
package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class Audioplayer_1579346368_335f66f0e2_ShowTrackInfoErrorRunnable implements Runnable
{

    Audioplayer_1579346368_335f66f0e2_ShowTrackInfoErrorRunnable(Audioplayer_1579343669_d876474f97 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1579343669_d876474f97 player;
}
