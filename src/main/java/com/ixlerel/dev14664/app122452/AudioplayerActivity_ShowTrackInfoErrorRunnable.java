/*
 * Runnable for a failed track-info lookup: it removes the owner's PROGRESS_TRACK_INFO_DIALOG and
 * shows R.string.unable_to_get_track_info, leaving showingTrackInfo and the trackInfo fields
 * untouched.
 */
package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class AudioplayerActivity_ShowTrackInfoErrorRunnable
    implements Runnable
{

    AudioplayerActivity_ShowTrackInfoErrorRunnable(Audioplayer_1579343669_d876474f97 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Closes the progress dialog and shows a long toast.
        owner.removeDialog(Audioplayer_1579343669_d876474f97.PROGRESS_TRACK_INFO_DIALOG);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Serves as the toast's Context as well as the dialog host.
     */
    final Audioplayer_1579343669_d876474f97 owner;
}
