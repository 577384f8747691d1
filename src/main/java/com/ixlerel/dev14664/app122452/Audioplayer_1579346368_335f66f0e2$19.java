package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class Audioplayer_1579346368_335f66f0e2$19 implements Runnable
{

    Audioplayer_1579346368_335f66f0e2$19(Audioplayer_1579343669_d876474f97 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1579343669_d876474f97 player;
}
