/*
 * Writes a registered cache map to its file on the IntentService worker thread while holding a
 * foreground notification. A map AudioCacheService does not hold and a write failure both answer
 * ERROR. onDestroy cancels an unfinished save through the shared task and removes the
 * notification.
 */
package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache map that AudioCacheService registered under the FILENAME extra to that file,
 * in the foreground, and answers with SAVED, CANCELLED or ERROR carrying the request's extras.
 */
public class AudioCacheSaver extends IntentService {

    private static final String BROADCAST_SAVED = "com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.SAVED";
    private static final String BROADCAST_CANCELLED = "com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.ERROR";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile CancelableTask currentTask;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Started with startForegroundService, so it goes foreground before the request is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After startForegroundService, Android expects startForeground soon, so it runs before
        // super queues the request; every request posts the same notification id, so queued saves
        // share one notification.
        startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel();
        }
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        // Starts as ERROR, which stands when the map is missing or save throws.
        String result = BROADCAST_ERROR;
        if (cacheMap != null) {
            currentTask = new CacheProgress();
            try {
                cacheMap.save(this, filename, currentTask);
                result = currentTask.isCancelled() ? BROADCAST_CANCELLED : BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
