/*
 * Cancellation flag that several threads share.
 */
package com.ixlerel.dev14664.app122452;

/**
 * The CancelableTask of one cache load or save.
 */
public class CacheProgress implements CancelableTask {

    /**
     * volatile, so a cancel made on one thread is seen by the thread polling isCancelled.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
