/*
 * Hands out increasing int codes from one shared atomic counter, so threads never get the same
 * code.
 */
package com.ixlerel.dev14664.app122452;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes that differ from each other, so PendingIntents made with them never match an
 * earlier one. The count starts from the time since boot, so a restarted process does not reuse
 * the codes of PendingIntents that the system still holds.
 */
public final class RequestIdGenerator {

    /**
     * The cast keeps the low 32 bits of the milliseconds since boot; incrementAndGet wraps from
     * Integer.MAX_VALUE to Integer.MIN_VALUE.
     */
    private static final AtomicInteger lastId = new AtomicInteger((int) SystemClock.elapsedRealtime());

    private RequestIdGenerator() { }

    public static int nextId() {
        return lastId.incrementAndGet();
    }
}
