/*
 * Applies one audio-cache update per ACTION_SET_DOWNLOADED request on the IntentService worker
 * thread. It loads an AudioCacheMap from the named file, or starts with an empty map if the file
 * is missing, then marks the key as downloaded at the given path and saves the map back. The
 * outcome is sent as an in-app broadcast: SAVED, CANCELLED or ERROR. On Android O and later,
 * onStartCommand puts the service in the foreground before each request is queued, and
 * onHandleIntent leaves the foreground when it finishes. The volatile currentTask lets the main
 * thread cancel the running load or save, through ACTION_CANCEL or onDestroy.
 */
package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
  /**
   * ACTION_SET_DOWNLOADED is processed in onHandleIntent. ACTION_CANCEL takes effect in
   * onStartCommand, because the worker thread runs queued intents one at a time.
   */
  private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev14664.app122452.AudioCacheUpdater.action.SET_DOWNLOADED";
  private static final String ACTION_CANCEL = "com.ixlerel.dev14664.app122452.AudioCacheUpdater.action.CANCEL";

  /**
   * All three extras must be non-empty, or onHandleIntent broadcasts ERROR.
   */
  private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev14664.app122452.extra.AUDIO_CACHE_FILENAME";
  private static final String EXTRA_KEY = "com.ixlerel.dev14664.app122452.extra.KEY";
  private static final String EXTRA_PATH = "com.ixlerel.dev14664.app122452.extra.PATH";

  /**
   * Each broadcast carries a copy of the request's extras, so a receiver can tell which key the
   * result belongs to.
   */
  private static final String BROADCAST_SAVED = "com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.SAVED";
  private static final String BROADCAST_CANCELLED = "com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.CANCELLED";
  private static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.ERROR";

  private android.support.v4.content.LocalBroadcastManager broadcaster;

  private static String channelId = "audio_cache";
  private static int notificationId = R.id.audio_cache_save_notification;

  /**
   * Set only on O and later, in onStartCommand. It is cleared by whichever of cancel, the end of
   * onHandleIntent or onDestroy runs first.
   */
  private boolean inForeground;
  /**
   * Written by the worker thread and read and cancelled from the main thread, so it is volatile.
   */
  private volatile CancelableTask currentTask;

  public AudioCacheUpdater() {
    super("AudioCacheUpdater");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);

    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // On O and later a notification channel must exist before startForeground can use it. This one
    // is low importance and hidden on the lock screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
          channelId,
          getString(R.string.audio_manager_notification_channel),
          NotificationManager.IMPORTANCE_LOW);
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public void onDestroy() {
    if (currentTask != null) {
      currentTask.cancel();
      currentTask = null;
    }

    if (inForeground) {
      stopForeground(true);
      inForeground = false;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // Every start re-posts the same notificationId, so several queued requests share one
      // notification.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
            .setContentTitle(getString(R.string.audio_notification_saving))
            .setContentText("")
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setSmallIcon(R.drawable.ic_save_white_24dp)
            .setShowWhen(false)
            .build();
        inForeground = true;
        startForeground(notificationId, notification);
      }

      String action = intent.getAction();
      // Handled here on the main thread, because a queued cancel would only reach onHandleIntent
      // after the current load or save had already finished.
      if (action != null && action.equals(ACTION_CANCEL)) {
        if (currentTask != null) {
          currentTask.cancel();
        }
        stopForeground(true);
        inForeground = false;
        stopSelf();
      }
    }

    // The superclass still queues the intent. A cancel intent then reaches onHandleIntent's empty
    // branch.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // every exit of this block still leaves the foreground state below
    handle:
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_SET_DOWNLOADED.equals(action)) {
        final String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        // Each missing or empty extra in this chain ends in the ERROR broadcast of its matching
        // else.
        if (cacheFilename != null && cacheFilename.length() > 0) {
          final String key = intent.getStringExtra(EXTRA_KEY);
          if (key != null && key.length() > 0) {
            final String path = intent.getStringExtra(EXTRA_PATH);
            if (path != null && path.length() > 0) {
              // A fresh map is used for each request, and load fills it from the file.
              final AudioCacheMap cache = new AudioCacheMap();

              // currentTask is shared with onStartCommand and onDestroy so a cancel can interrupt
              // this load; this thread keeps its own reference, since onDestroy clears the field.
              final CancelableTask loadTask = new CacheProgress();
              currentTask = loadTask;
              try {
                cache.load(this, cacheFilename, loadTask);
                // A cancelled load broadcasts CANCELLED and skips the save, so a partly loaded map
                // is never written back.
                if (loadTask.isCancelled()) {
                  broadcastCancelled(intent);
                  currentTask = null;
                  break handle;
                } else {
                  currentTask = null;
                }
              } catch (FileNotFoundException e) {
                // just continue if the file isn't existing in cache
              } catch (IOException e) {
                e.printStackTrace();
                broadcastError(intent);
                currentTask = null;
                break handle;
              }

              // If the file was missing, the map holds only this key, so the save creates a file
              // with a single entry.
              cache.setPath(key, path);
              cache.setCached(key, true);
              cache.setStatus(key, CacheItem.Status.DOWNLOADED);

              if (cacheFilename != null && cacheFilename.length() > 0) {
                final CancelableTask saveTask = new CacheProgress();
                currentTask = saveTask;
                try {
                  cache.save(this, cacheFilename, saveTask);
                  // A cancelled save sends CANCELLED, and no SAVED broadcast is sent.
                  if (saveTask.isCancelled()) {
                    broadcastCancelled(intent);
                    break handle;
                  }

                  currentTask = null;

                  Intent intentBroadcast = new Intent();
                  intentBroadcast.setAction(BROADCAST_SAVED);
                  intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                  if (intent != null) {
                    intentBroadcast.putExtras(intent.getExtras());
                  }
                  broadcaster.sendBroadcast(intentBroadcast);
                  break handle;
                } catch (IOException e) {
                  // An IOException from save falls through to the ERROR broadcast below.
                  e.printStackTrace();
                }
              }

              broadcastError(intent);
            } else broadcastError(intent);
          } else broadcastError(intent);
        } else broadcastError(intent);
      } else if (ACTION_CANCEL.equals(action)) {

      }
    }

    // Every path, including each break of the handle block, reaches this point, so the
    // notification is removed once the request is done.
    if (inForeground) {
      stopForeground(true);
      inForeground = false;
    }
  }

  /**
   * Receivers tell this apart from SAVED and ERROR only by the action, since the extras are the
   * same.
   */
  private void broadcastCancelled(Intent intent) {
    Intent intentBroadcast = new Intent();
    intentBroadcast.setAction(BROADCAST_CANCELLED);
    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    if (intent != null) {
      intentBroadcast.putExtras(intent.getExtras());
    }
    broadcaster.sendBroadcast(intentBroadcast);
  }

  private void broadcastError(Intent intent) {
    Intent intentBroadcast = new Intent();
    intentBroadcast.setAction(BROADCAST_ERROR);
    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    if (intent != null) {
      intentBroadcast.putExtras(intent.getExtras());
    }
    broadcaster.sendBroadcast(intentBroadcast);
  }
}
