/*
 * A self-reposting Runnable wraps the task; start and stop add it to and remove it from a Handler
 * bound to the main Looper, whichever thread calls them.
 */
package com.ixlerel.dev14664.app122452;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every 500 ms while started.
 */
public class PeriodicRunner {

    private static final long PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public PeriodicRunner(final Runnable task) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Reposts only after the task returns, so each 500 ms gap is counted from the end
                // of one run.
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        };
    }

    /** Starting again while started keeps one schedule. */
    public void start() {
        handler.removeCallbacks(tick);
        // The first run comes 500 ms after start, not at once.
        handler.postDelayed(tick, PERIOD_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
