/*
 * A static helper with no state.
 */
package com.ixlerel.dev14664.app122452;

import java.util.Locale;

/**
 * Playback times as minutes:seconds.
 */
public final class TimeFormat {

    private TimeFormat() { }

    /** For example 65000 ms gives "1:05". */
    public static String formatTime(int ms) {
        // Integer division drops the milliseconds and minutes never roll into hours: 59999 gives
        // "0:59" and 3725000 gives "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
