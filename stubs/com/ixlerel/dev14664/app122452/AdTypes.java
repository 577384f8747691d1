// Stand-in for the ad service: it shows no ad.
package com.ixlerel.dev14664.app122452;

public final class AdTypes {

    private AdTypes() { }

    public enum Placement {
        CONTENT
    }
}
