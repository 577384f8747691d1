/*
 * Keeps per-URL cache records in an access-ordered LinkedHashMap whose removeEldestEntry enforces
 * the capacity, deleting an evicted pinned item's file and reporting it through deleteCallback.
 * Reads go through getItem, whose get counts as a use and refreshes an entry's place. Setters go
 * through track, which adds missing keys. Every access to items holds the map's monitor, and
 * status changes notify statusListener after the lock is released. save and load stream a count
 * followed by one record per entry in iteration order, so a reload rebuilds the same
 * least-recent-first order.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: CacheItems keyed by the track's URL. It holds at most capacity items; the one
 * used least recently is dropped beyond that, and its file deleted. The files live in the cache
 * directory, the map itself is saved to and loaded from a file in the app's private files. Its
 * methods may be called from any thread.
 */
public class AudioCacheMap {

    /** Stands for "no map"; AudioCacheService replaces it with a map of its own. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Told when the file of a dropped item has been deleted, or could not be.
     */
    public interface FileDeleteCallback {
        void onFileDeleted(String key, String filePath, boolean ok);
    }

    /** Told of every status set. */
    public volatile CacheStatusListener.CacheStatusCallback statusListener;

    /**
     * Read at each eviction rather than captured, so a callback set after construction still takes
     * effect; volatile because evictions run on whichever thread adds.
     */
    public volatile FileDeleteCallback deleteCallback;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, FileDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // Example with capacity 2: put a, put b, get a, put c gives size 3; the eldest is now b
        // because a was used, so b is dropped and a and c remain.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                // Only a pinned item's file is deleted; an unpinned one leaves the map without any
                // file being touched or the callback being told.
                if (eldest.getValue().pinned) {
                    String path = new File(getCacheDirectory(), eldest.getValue().fileName).getPath();
                    boolean ok = new File(path).delete();
                    if (AudioCacheMap.this.deleteCallback != null) {
                        AudioCacheMap.this.deleteCallback.onFileDeleted(eldest.getKey(), path, ok);
                    }
                }
                // The eldest leaves whether pinned or not; each put adds at most one entry, so
                // dropping one keeps the size at capacity.
                return true;
            }
        };
    }

    /**
     * The folder of the cached files: "audio_cache" in the app's cache directory, which Android
     * gives every app as java.io.tmpdir.
     */
    public String getCacheDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
    }

    /**
     * A path in the cache directory for the file of key, the same for the same key.
     */
    public String createPath(String key) {
        // The hex of the key's hash separates URLs that end in the same file name: a key whose
        // hashCode is 255 and whose URL ends in song.mp3 gives ff_song.mp3, and a negative hash
        // gives eight hex digits.
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getCacheDirectory(), name).getPath();
    }

    public synchronized boolean contains(String key) {
        // containsKey is not a use in an access-ordered map, so this leaves the eviction order
        // alone.
        return items.containsKey(key);
    }

    /**
     * The item of key, or an empty item when the key is not tracked.
     */
    public synchronized CacheItem getItem(String key) {
        // The empty item returned for an unknown key is not added, so changing it does not affect
        // the map; setters use track instead.
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    /** The item of key, added when the key is not tracked yet. */
    private CacheItem track(String key) {
        // Callers already hold the monitor; adding a key here can evict the eldest entry.
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    public synchronized boolean isCached(String key) {
        return getItem(key).pinned;
    }

    public synchronized void setCached(String key, boolean cached) {
        track(key).pinned = cached;
    }

    /**
     * The path of the file of key in the cache directory, "" when it has none.
     */
    public synchronized String getPath(String key) {
        String fileName = getItem(key).fileName;
        // Only the bare file name is stored, so it is joined with the current cache directory on
        // each call.
        return fileName.length() > 0 ? new File(getCacheDirectory(), fileName).getPath() : "";
    }

    /**
     * Keeps the name of the file at path, a file in the cache directory, as the file of key.
     */
    public synchronized void setPath(String key, String path) {
        track(key).fileName = new File(path).getName();
    }

    public synchronized String getFileName(String key) {
        return getItem(key).fileName;
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).state;
    }

    /**
     * Sets the status of key and tells the status listener.
     */
    public void setStatus(String key, CacheItem.Status status) {
        // Only the assignment is locked; the listener, read once from the volatile field, runs
        // after the lock is released, so it never runs while the map is locked.
        synchronized (this) {
            track(key).state = status;
        }
        CacheStatusListener.CacheStatusCallback listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    public synchronized void setProgress(String key, int progress) {
        track(key).progress = progress;
    }

    public void setProgressAndStatus(String key, int progress, CacheItem.Status status) {
        // Two separately locked steps, so another thread may see the new progress with the old
        // status in between.
        setProgress(key, progress);
        setStatus(key, status);
    }

    /**
     * Adds every item of other to this map; they replace the items of the same keys.
     */
    public synchronized void merge(AudioCacheMap other) {
        // Locks this map, then other; putAll puts one entry at a time, so this map's capacity may
        // evict its own eldest items, pinned files included, as the merged ones arrive.
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    /**
     * Writes the items to filename in the app's private files, through a part file that replaces
     * it once complete. A cancelled task stops the writing and leaves the file as it was.
     */
    public void save(Context context, String filename, CancelableTask task) throws IOException {
        File file = context.getFileStreamPath(filename);
        // Writing to the part file leaves filename as it was until the final rename.
        File part = new File(file.getPath() + ".part");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(part)));
        try {
            // The lock spans the whole write, so no other thread can change the entries between
            // the count and the records that follow.
            synchronized (this) {
                out.writeInt(items.size());
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    if (task.isCancelled()) {
                        break;
                    }
                    CacheItem item = entry.getValue();
                    out.writeUTF(entry.getKey());
                    out.writeUTF(item.fileName);
                    out.writeBoolean(item.pinned);
                    out.writeUTF(item.state.name());
                    out.writeInt(item.progress);
                }
            }
        } finally {
            out.close();
        }
        // A false renameTo becomes an IOException, so AudioCacheSaver reports ERROR.
        if (task.isCancelled()) {
            part.delete();
        } else if (!part.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }

    /**
     * Adds the items saved in filename in the app's private files. Throws FileNotFoundException
     * when there is no such file. A cancelled task stops the reading.
     */
    public void load(Context context, String filename, CancelableTask task) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            // Fields are read in the order save writes them: key, file name, pinned, status name,
            // progress. A cancel stops between records and leaves those already read in the map.
            for (int count = in.readInt(); count > 0 && !task.isCancelled(); count--) {
                String key = in.readUTF();
                CacheItem item = CacheItem.empty();
                item.fileName = in.readUTF();
                item.pinned = in.readBoolean();
                item.state = CacheItem.Status.valueOf(in.readUTF());
                item.progress = in.readInt();
                // Each put is a use, so records land in saved order, eldest first. More records
                // than capacity evict the earliest ones as they arrive.
                synchronized (this) {
                    items.put(key, item);
                }
            }
        } finally {
            in.close();
        }
    }
}
