// Stand-in for the ad service: it shows no ad.
package com.ixlerel.dev14664.app122452;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {

    private AdManager() { }

    public static void showAd(Activity activity, LinearLayout adLayout) {
    }

    public static void refresh() {
    }
}
