/*
 * Mutable record for one cached audio entry; all its fields are public, so any holder can change
 * them directly.
 */
package com.ixlerel.dev14664.app122452;

/**
 * One entry of an AudioCacheMap: the name of its file in the cache directory, whether that file is
 * kept (pinned), its download or playback status and its playback progress.
 */
public class CacheItem {

    /**
     * Download and playback states of a cached item.
     */
    public enum Status {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    /** True while the downloaded file is kept in the cache. */
    public boolean pinned;

    /** Name of the file in the cache directory, "" when there is none. */
    public String fileName = "";

    /**
     * Starts as NONE, while progress starts at 0 and pinned at false.
     */
    public Status state = Status.NONE;

    public int progress;

    /**
     * An item with no file and no status.
     */
    public static CacheItem empty() {
        // Returns a new instance on each call, so changing one never affects another.
        return new CacheItem();
    }
}
