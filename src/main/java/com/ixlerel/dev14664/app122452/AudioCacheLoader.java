/*
 * Runs cache-map loads one request at a time on the IntentService worker thread. Each request gets
 * a fresh map and a fresh CacheProgress, and the map is filled from the named file. Only a load
 * that finished without being cancelled is handed to AudioCacheService. onDestroy cancels the
 * running load through the shared task.
 */
package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache map saved in the file named by the FILENAME extra, registers it with
 * AudioCacheService under that name and answers with LOADED, FILE_NOT_FOUND, CANCELLED or ERROR
 * carrying the request's extras (FILENAME and MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private static final String BROADCAST_LOADED = "com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.LOADED";
    private static final String BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String BROADCAST_CANCELLED = "com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.ERROR";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile CancelableTask currentTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cacheMap = new AudioCacheMap();
        currentTask = new CacheProgress();
        String result;
        try {
            cacheMap.load(this, filename, currentTask);
            // A cancelled load may hold only some of the records, so it is never registered.
            if (currentTask.isCancelled()) {
                result = BROADCAST_CANCELLED;
            } else {
                AudioCacheService.registerCacheMap(filename, cacheMap);
                result = BROADCAST_LOADED;
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException, its superclass, to tell a missing file apart from a read
            // failure such as a file cut short, which ends in EOFException.
            result = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            result = BROADCAST_ERROR;
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras lets receivers match the reply to its filename; the default
        // category means a receiver's filter must list CATEGORY_DEFAULT to match.
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
