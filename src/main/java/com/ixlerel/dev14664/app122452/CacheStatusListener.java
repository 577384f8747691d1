/*
 * Declares the callback through which a cache reports each item's key together with its new
 * CacheItem.Status.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Marks a holder of an audio cache whose item statuses are followed through CacheStatusCallback.
 */
public interface CacheStatusListener {

    /**
     * Told each time the status of a cached item is set.
     */
    interface CacheStatusCallback {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
