package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    AudioplayerActivity$19(Audioplayer_1579343669_d876474f97 this$0)
    {
        owner = this$0;
    }

    @Override
    public final void run()
    {
        // Closes dialog 3 and shows a long toast, since duration 1 is Toast.LENGTH_LONG.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1579343669_d876474f97 owner;
}
