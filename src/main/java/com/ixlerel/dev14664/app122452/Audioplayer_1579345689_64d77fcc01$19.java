package com.ixlerel.dev14664.app122452;

import android.widget.Toast;

final class Audioplayer_1579345689_64d77fcc01$19 implements Runnable {
    final /* synthetic */ Audioplayer_1579343669_d876474f97 this$0;

    Audioplayer_1579345689_64d77fcc01$19(Audioplayer_1579343669_d876474f97 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
