// Stand-in for the ad service: it shows no ad.
package com.ixlerel.dev14664.app122452;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() { }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdTypes.Placement placement) {
    }
}
