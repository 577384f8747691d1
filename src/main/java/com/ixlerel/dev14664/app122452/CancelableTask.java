/*
 * Cancellation contract: cancel asks a task to stop, and isCancelled reports whether that was
 * asked.
 */
package com.ixlerel.dev14664.app122452;

/**
 * A long task, such as loading or saving a cache map, that another thread can cancel.
 */
public interface CancelableTask {

    void cancel();

    boolean isCancelled();
}
