package com.ixlerel.dev14664.app122452;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service that owns the current AudioCacheMap and keeps it in step with the helper services it
 * starts: AudioCacheSaver, AudioCacheLoader, FileDownloader and AudioCacheUpdater. Their results
 * come back as local broadcasts to the receivers registered in onCreate. This service relays them
 * to its own listeners as BROADCAST_* intents.
 */
public class AudioCacheService extends Service implements CacheStatusListener {

    /** Used to keep track of registered cache maps. */
    private static Map<String, AudioCacheMap> cacheMaps;

    /** The name of the file to/from which current cache is saved/loaded. */
    private String currentCacheName = "";

    private NotificationManager notificationManager;

    /** Number of currently outstanding requests for downloading audio files. */
    private int activeDownloads;

    /** When did the current cache change last time. */
    private long lastChangeTime;

    /** When did the current cache get saved the last time. */
    private long lastSavedTime;

    /** When the save in flight was started. */
    private long savingStartTime;

    /** URIs to be downloaded are collected here. */
    private Set<String> pendingUrls;

    /** Name of the file where current cache will be loaded from. */
    private String pendingLoadName = "";

    /** Is there currently a saving task running or not and if yes, for which file. */
    private String savingFilename;

    /**
     * Name of the file whose load is in flight, or "" when none. loadCache compares against it to
     * drop a repeated request. Loader results for any other name are ignored.
     */
    private String loadingFilename;

    /**
     * Optional listener outside this service. It is called after the local STATUS_CHANGE broadcast
     * has been sent.
     */
    private CacheStatusListener.CacheStatusCallback statusListener;

    private CacheStatusListener.CacheStatusCallback cacheStatusListener = new CacheStatusListener.CacheStatusCallback() {
        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {
            // This timestamp is what hasUnsavedChanges compares against lastSavedTime. Without it,
            // flushCurrentCache would never save a changed map.
            lastChangeTime = System.currentTimeMillis();

            // Notify all broadcast listeners.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_STATUS_CHANGE);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILE, key);
            broadcastManager.sendBroadcast(broadcast);

            // Notify external listener.
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    };

    private AudioCacheMap.FileDeleteCallback deleteCallback = new AudioCacheMap.FileDeleteCallback() {
        @Override
        public void onFileDeleted(String key, String filePath, boolean ok) {
            if (ok) {
                sendDeletedBroadcast(key, filePath);
            } else {
                sendErrorWithMessage(key, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };

    /**
     * Built when the instance is constructed, before onCreate runs. getDefaultCacheSize is static,
     * so no Context is needed here. onCreate replaces the map if it is null or EMPTY.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);

    private AudioCacheSaverReceiver saverReceiver;

    private AudioCacheLoaderReceiver loaderReceiver;

    private AudioCacheUpdaterReceiver updaterReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Assigned in onCreate. Every broadcast helper and receiver registration depends on it, so
     * nothing that sends a broadcast may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on Android O and later. The id "audio_cache" must match
        // the one given to NotificationCompat.Builder in getNotificationBuilder, or the download
        // notification has no channel on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "audio_cache";
            final String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
        }
        // The status listener is attached only here or in switchCache. A map that has no listener
        // changes silently and never marks the cache as unsaved.
        cacheMap.statusListener = cacheStatusListener;

        // Create/register receivers for saving, loading and file downloading, if necessary.
        if (downloaderReceiver == null) {
            // Each receiver is registered at most once per instance. The null checks skip
            // registration if a receiver already exists, and onDestroy resets every field to null
            // after unregistering.
            IntentFilter downloadfilter = new IntentFilter("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADED");
            downloadfilter.addAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADING");
            downloadfilter.addAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.PROGRESS");
            downloadfilter.addAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.CANCELLED");
            downloadfilter.addAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.ERROR");
            downloadfilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloadfilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // "" means no save is in flight. startSaving compares a new file name against this
                // value to skip duplicate saves.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is dereferenced without a null check. With START_NOT_STICKY the system does
        // not restart the service with a null intent after killing it.
        final String action = intent.getAction();
        final boolean start = action.equals(ACTION_START);
        if (!start) {
            if (action.equals(ACTION_SAVE_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty or missing file name falls back to the current cache name. If both are
                // empty, saveCache/loadCache return without doing anything.
                if ((filename == null || filename.length() == 0)
                        && currentCacheName != null && currentCacheName.length() > 0) {
                    filename = currentCacheName;
                }
                final boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
                // With ONLY_IF_CHANGED, a save is skipped unless a status change is newer than the
                // last confirmed save.
                if (!onlyIfChanged || hasUnsavedChanges()) {
                    saveCache(filename);
                }
            } else if (action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename == null || filename.length() == 0)
                        && currentCacheName != null && currentCacheName.length() > 0) {
                    filename = currentCacheName;
                }
                loadCache(filename);
            } else if (action.equals(ACTION_SET_ITEM)) {
                // Not handled here.
            } else if (action.equals(ACTION_DOWNLOAD)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
                final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                enqueueDownload(uri, overwrite, autoplay, pendingIntent);
            } else if (action.equals(ACTION_DELETE)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                deleteCachedFile(uri);
            }
        }

        // The service is not recreated after the process is killed. Any queued requests and
        // in-memory counters are lost.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a fresh binder that wraps this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered before the final flush. The SAVED/ERROR result of that flush is
     * therefore not observed by this instance.
     */
    @Override
    public void onDestroy() {
        // Unregister all broadcast receivers.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFilename before flushCurrentCache below stops startSaving's duplicate
            // check from skipping the final save of the current file.
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        flushCurrentCache();
        // The map can outlive the service in the static cacheMaps registry. Detaching the
        // callbacks keeps it from calling back into this destroyed instance.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Display a persistent notification while downloading audio files.
     */
    private void showForegroundNotification(@NonNull Notification notification) {
        // Every call increments activeDownloads. The receivers (or enqueueDownload, when nothing
        // was queued) decrement it and leave the foreground state only when it drops to zero.
        activeDownloads++;
        // The same notification id is used for progress updates in FileDownloaderReceiver, so
        // those updates replace this foreground notification.
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Save the current cache to disk, if necessary.
     */
    private void flushCurrentCache() {
        // Saves under currentCacheName. If no current cache name is set, startSaving returns and
        // nothing is written.
        if (hasUnsavedChanges()) {
            startSaving(currentCacheName, cacheMap);
        }
    }

    private void saveCache(@Nullable String filename) {
        startSaving(filename, cacheMap);
    }

    /**
     * Save the specified cache map to filename on disk.
     *
     * @param filename Name of the file.
     * @param cacheMap Items to save.
     */
    private void startSaving(@Nullable String filename, @Nullable AudioCacheMap cacheMap) {
        // A save needs both a non-empty name and a map. Otherwise the call has no effect.
        if (filename == null || filename.length() <= 0 || cacheMap == null) {
            return;
        }
        // A save of the same file that is already in flight is not started twice. Starting a
        // different file overwrites savingFilename, and then only the newest save's result is
        // acted on.
        if (!filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The map goes into the static registry under the file name. Only the name travels in
            // the intent.
            registerCacheMap(filename, cacheMap);
            intent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;
            savingStartTime = System.currentTimeMillis();
            // On Android O and later, a service started this way must call startForeground shortly
            // after it starts.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Load items cached to filename from disk into current cache map.
     *
     * @param filename Name of the file from which to load.
     */
    final void loadCache(@Nullable String filename) {
        // An empty or null name is ignored.
        if (filename == null || filename.length() <= 0) {
            return;
        }
        // A repeated request for the file already being loaded is dropped. The outcome arrives in
        // AudioCacheLoaderReceiver.
        if (!filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            loadingFilename = filename;
            startService(intent);

            // If filename is the current pending file to load, we can remove the pending status now.
            if (filename.equals(pendingLoadName)) {
                pendingLoadName = "";
            }
        }
    }

    /**
     * Register cacheMap under filename. A null cacheMap removes the registration.
     *
     * @param filename Name of the file.
     * @param cacheMap The cache map.
     */
    public static void registerCacheMap(@Nullable String filename, @Nullable AudioCacheMap cacheMap) {
        // Static, so it works without a service instance. Registrations persist for the life of
        // the process until removed with a null map.
        if (filename == null || filename.length() <= 0) {
            return;
        }
        // The registry is created lazily. After that, ConcurrentHashMap makes individual
        // put/get/remove calls safe across threads.
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (cacheMap != null) {
            cacheMaps.put(filename, cacheMap);
        } else {
            cacheMaps.remove(filename);
        }
    }

    /**
     * Get cache map for the given file.
     *
     * @param filename Name of the file.
     * @return Cache map.
     */
    @Nullable
    public static AudioCacheMap getCacheMap(@Nullable String filename) {
        // Returns null for a null/empty name, when nothing has been registered yet, or when the
        // name is unknown.
        AudioCacheMap cacheMap = null;
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            cacheMap = cacheMaps.get(filename);
        }
        return cacheMap;
    }

    /**
     * Merge cache file with the given filename into the current cache map.
     *
     * @param filename Name of the file to be merged into the current cache map.
     */
    public final void mergeCacheFile(@NonNull String filename) {
        if (filename.length() <= 0) {
            return;
        }

        // If the file is known to be not found, then it should not be loaded again.
        boolean isFileNotFound = false;
        if (filename.length() > 0) {
            // The "notfound_" + filename flag is written by markFileNotFound. Both places must use
            // the same preferences name and key prefix.
            SharedPreferences sp = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                isFileNotFound = sp.getBoolean("notfound_" + filename, false);
            }
        }

        if (isFileNotFound) {
            return;
        }

        // The current cache is never merged into itself. The loader's LOADED broadcast with
        // MERGE_AND_DELETE completes the merge in AudioCacheLoaderReceiver.
        if (!filename.equals(currentCacheName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
            startService(intent);
        }
    }

    /**
     * Marks a file as not worth merging. The flag is stored in SharedPreferences, so it survives
     * restarts. apply() writes asynchronously. A null or empty name is ignored.
     */
    private static void markFileNotFound(@NonNull Context context, @Nullable String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            editor.putBoolean("notfound_" + filename, true);
            editor.apply();
        }
    }

    /**
     * Make the specified filename the current cache file. This may load the cached
     * items from filename.
     *
     * @param filename Cache file name.
     */
    public final void setCurrentCache(@NonNull String filename) {
        // An empty name is ignored. Re-selecting the current cache is a no-op.
        if (filename.length() <= 0) {
            return;
        }

        if (cacheMap != null) {
            if (filename.equals(currentCacheName)) {
                return;
            }
            // The first cache name ever set: items collected before any name was set are merged
            // into the target cache instead of being dropped.
            if (currentCacheName == null || currentCacheName.length() <= 0) {
                switchCache(filename, true);
                return;
            }
            // The outgoing map stays registered under its name, so switching back later finds it
            // in memory through getCacheMap instead of reloading it. It is also saved to disk.
            registerCacheMap(currentCacheName, cacheMap);
            saveCache(currentCacheName);
        }

        // When no map exists, or after the old cache was saved, the target map replaces the
        // current one without merging.
        switchCache(filename, false);
    }

    /**
     * Makes filename the current cache. If no map is registered for it, a new empty map is
     * registered and a load is started. Otherwise the registered map is reused and gets this
     * service's callbacks.
     */
    private void switchCache(String filename, boolean merge) {
        AudioCacheMap theMap = getCacheMap(filename);

        if (theMap == null) {
            AudioCacheMap oldMap = cacheMap;
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
            // With merge, the items of the current map move into the new one, and the loaded
            // file's map takes them in when it arrives.
            if (merge && oldMap != null) {
                cacheMap.merge(oldMap);
            }
            cacheMap.statusListener = cacheStatusListener;
            registerCacheMap(filename, cacheMap);
            loadCache(filename);
        } else {
            // Attach this service's callbacks.
            theMap.deleteCallback = deleteCallback;
            theMap.statusListener = cacheStatusListener;
            // Merge the current map into the map being switched to.
            if (merge && cacheMap != null && theMap != cacheMap) {
                // With merge, items from the current map are merged into the target map. The guard
                // stops a map from merging into itself.
                theMap.merge(cacheMap);
            }
            cacheMap = theMap;
        }
        // Set last, so code reached from here still sees the previous cache name.
        currentCacheName = filename;
    }

    /**
     * Check if the cache has unsaved changes.
     */
    private boolean hasUnsavedChanges() {
        // Times are in milliseconds. Example: change at 1000 and save reported at 1500 gives
        // false; a further change at 1600 gives true. Both fields start at 0, so a fresh instance
        // reports no changes.
        return lastChangeTime > lastSavedTime;
    }

    /**
     * Add a download request for uri into the pending downloads queue.
     */
    private void trackPendingDownload(String uri) {
        // The set is created on demand. The receivers set it back to null once it empties, which
        // is why every reader checks for null.
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(uri);
    }

    /**
     * False for a null uri or when nothing is pending.
     */
    final boolean isDownloadPending(@Nullable String uri) {
        return pendingUrls != null && uri != null && pendingUrls.contains(uri);
    }

    /**
     * Request downloading uri into the current cache.
     *
     * @return True if the item is already cached or its download was requested, false otherwise.
     */
    public final boolean requestDownload(@NonNull String uri) {
        // Plain request: no overwrite, no autoplay.
        return enqueueDownload(uri, false, false, null);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // Built once and reused, so progress updates only change the text and progress bar of
            // the same notification.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                                                        .setContentTitle(getString(R.string.status_downloading))
                                                        .setCategory(Notification.CATEGORY_SERVICE)
                                                        .setSmallIcon(android.R.drawable.stat_sys_download)
                                                        .setTicker("")
                                                        .setOnlyAlertOnce(true)
                                                        .setOngoing(true)
                                                        .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Download uri into the current cache, unless it is cached already and overwrite is false.
     *
     * @return True if the item is already cached or its download was requested, false otherwise.
     */
    public final boolean enqueueDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayPendingIntent) {
        // Ends up true when the file is already cached on disk or a download request was sent. It
        // stays false for an empty uri, a missing map, or no connection.
        boolean done = false;

        // A URI that is already pending reports true without showing a notification again or
        // bumping activeDownloads.
        if (isDownloadPending(uri)) {
            return true;
        }

        // Show a Notification, while we're downloading ...
        Notification notification = getNotificationBuilder().setContentText("").build();
        // The notification and counter increment happen before any of the checks below, including
        // the already-cached and offline cases.
        showForegroundNotification(notification);

        if (cacheMap != null && uri != null && uri.length() > 0) {
            String filepath = "";

            // Check if a file for uri exists in the cache.
            if (!overwrite && cacheMap.isCached(uri)) {
                filepath = cacheMap.getPath(uri);
                // The map can say "cached" while the file is gone. Only an existing file
                // short-circuits the download.
                if (new File(filepath).exists()) {
                    done = true; // We'll report back to the caller that we have completed
                    // updating the item's state. No need to enqueue a new request.
                    cacheMap.setStatus(uri, CacheItem.Status.READY);
                    sendAlreadyInCacheBroadcast(uri, filepath);
                }
            }

            // Submit a request for downloading the file, if no file was found in the cache,
            // or if overwrite is set to true.
            if (!done && ConnectionState.isConnected()) {
                // Status QUEUED is set before the service starts. FileDownloaderReceiver later
                // moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                cacheMap.setStatus(uri, CacheItem.Status.QUEUED);
                // Make sure cache directory exists.
                new File(cacheMap.getCacheDirectory()).mkdirs();

                // Create a path for the file and store it in the cache.
                final String _filepath = cacheMap.createPath(uri);
                // A fresh path is created and stored even when an older path existed, which is the
                // overwrite case.
                cacheMap.setPath(uri, _filepath);

                // And download it ...
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TO_PATH, cacheMap.getPath(uri));
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // The originating cache name travels with the request. If the current cache has
                // changed by the time the result arrives, the receiver can hand it to
                // AudioCacheUpdater.
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                // Time at which the request was made.
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if (autoplayPendingIntent != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayPendingIntent);
                }
                intent.putExtra(EXTRA_OVERWRITE, false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev14664.app122452.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                // The URI is tracked as pending after startService. The result broadcast arrives
                // on the main thread later, so the receiver always sees the tracked entry.
                done = true;

                // Track this request until it completes.
                trackPendingDownload(uri);
            }
        }

        // When nothing was queued (already cached, offline or no uri), the count and the
        // notification taken above are given back.
        if (!isDownloadPending(uri) && --activeDownloads <= 0) {
            activeDownloads = 0;
            stopForeground(true);
        }

        return done;
    }

    /**
     * Cancel downloading of an audio file.
     *
     * @param uri Audio file URI.
     */
    public final void cancelDownload(@Nullable String uri) {
        // Only items in QUEUED or DOWNLOADING state get a cancel request. For any other state, or
        // an unknown uri, nothing happens. The outcome arrives as a CANCELLED broadcast.
        if (cacheMap != null && uri != null && uri.length() > 0) {
            CacheItem.Status status = cacheMap.getStatus(uri);
            if (status == CacheItem.Status.QUEUED
                    || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev14664.app122452.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                startService(intent);
            }
        }
    }

    /**
     * Delete an audio file.
     */
    public final boolean deleteCachedFile(@Nullable final String uri) {
        // True when the item was marked cached and a connection exists, even if no delete task is
        // started. The actual deletion runs asynchronously.
        boolean requestDeleteAvailable = false;

        if (cacheMap != null && uri != null && uri.length() > 0) {
            if (ConnectionState.isConnected()) {
                if (cacheMap.isCached(uri)) {
                    requestDeleteAvailable = true;
                    final String path = cacheMap.getPath(uri);
                    if (path != null && path.length() > 0) {
                        if (new File(path).exists()) {
                            // The map is updated and DELETED is broadcast only after the task
                            // reports success. A failure only broadcasts an error.
                            final FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                @Override
                                public void onDeleteResult(boolean ok) {
                                    if (ok) {
                                        cacheMap.setCached(uri, false);
                                        cacheMap.setStatus(uri, CacheItem.Status.READY);
                                        sendDeletedBroadcast(uri, path);
                                    } else {
                                        sendErrorWithMessage(uri, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            });
                            fileDeleteTask.execute(path);
                        } else {
                            // The file is already gone, so the item is only unmarked and no
                            // broadcast is sent.
                            cacheMap.setCached(uri, false);
                            cacheMap.setStatus(uri, CacheItem.Status.READY);
                        }
                    }
                }
            }
        }

        return requestDeleteAvailable;
    }

    /**
     * These accessors return neutral defaults ("" / false / CacheItem.empty()) when the map is
     * gone after onDestroy.
     */
    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirectory();
        }
        return "";
    }

    public final CacheItem getCacheItem(String uri) {
        if (cacheMap != null) {
            return cacheMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    public final boolean isTracked(String uri) {
        if (cacheMap != null) {
            return cacheMap.contains(uri);
        }
        return false;
    }

    public final boolean hasCachedFile(String uri) {
        if (cacheMap != null) {
            return cacheMap.isCached(uri);
        }
        return false;
    }

    public final void setCached(String uri, boolean cached) {
        if (cacheMap != null) {
            cacheMap.setCached(uri, cached);
        }
    }

    public final void setItemProgress(String uri, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(uri, progress);
        }
    }

    public final void setItemState(String uri, CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setStatus(uri, status);
        }
    }

    public final void setItemStateWithProgress(String uri, int progress, CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setProgressAndStatus(uri, progress, status);
        }
    }

    /**
     * Returns "" rather than null when there is no map.
     */
    @Nullable
    public final String getItemPath(String uri) {
        if (cacheMap != null) {
            return cacheMap.getPath(uri);
        }
        return "";
    }

    public final String getItemFileName(String uri) {
        if (cacheMap != null) {
            return cacheMap.getFileName(uri);
        }
        return "";
    }

    /**
     * Capacity passed to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * File download requests will result in broadcasts. We have to track this broadcasts in order to ...
     *
     * 1) Update the cache.
     * 2) Notify others, that an audio file was downloaded (ready for playing now).
     * 3) Execute task associated with AUTOPLAY, when the file becomes available.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Handles FileDownloader results. It updates the current map, fires the autoplay intent,
         * balances activeDownloads, and forwards downloads for other cache files to
         * AudioCacheUpdater.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Name of the cache that requested the download, as set by enqueueDownload.
            final String cacheFilename = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.AUDIO_CACHE_FILENAME");
            // A result is handled when it belongs to the current cache file or its URI is known to
            // the current map. cacheMap is dereferenced without a null check, which relies on
            // onDestroy unregistering this receiver before cacheMap is set to null.
            final boolean isCacheFileCurrent = (cacheFilename != null && cacheFilename.equals(currentCacheName));

            // Another file is being downloaded.
            if ("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    // Only handle items of the current cache file or known to the current cache.
                    if (isCacheFileCurrent || cacheMap.contains(uri)) {

                        final String localPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // Re-tracking is harmless because pendingUrls is a set. It also covers
                        // downloads started through a different path than enqueueDownload.
                        cacheMap.setStatus(uri, CacheItem.Status.DOWNLOADING);

                        // Track the pending request.
                        trackPendingDownload(uri);

                        // Notify others that a file is being downloaded.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_DOWNLOADING);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_FROM_URI, uri);
                        broadcast.putExtra(EXTRA_TO_PATH, localPath);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }

            // Another file was downloaded successfully.
            if ("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    // Add the item to the current cache.
                    if (isCacheFileCurrent || cacheMap.contains(uri)) {
                        // The item is marked cached before the DOWNLOADED status is set, so status
                        // listeners already see it as cached.
                        final String localPath = intent.getStringExtra(EXTRA_TO_PATH);
                        cacheMap.setCached(uri, true);
                        cacheMap.setStatus(uri, CacheItem.Status.DOWNLOADED);

                        // Check if we need to peform an AUTOPLAY task.
                        final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if (autoplay) {
                            final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException cex) {
                                    // Ignore.
                                }
                            }
                        }

                        // Remember whether this download was tracked as pending.
                        boolean thisMustStopNotification = (!isCacheFileCurrent && uri != null && isDownloadPending(uri));

                        // Remove the request from the pending ones.
                        if (pendingUrls != null) {
                            // Removal must come after thisMustStopNotification is computed,
                            // because removing the entry makes isDownloadPending return false.
                            pendingUrls.remove(uri);

                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }

                        // Notify external listeners.
                        sendDownloadedBroadcast(uri, localPath);

                        // Decrement the number of active downloads and stop the foreground state, if
                        // there are none left.
                        if (isCacheFileCurrent || thisMustStopNotification) {
                            // Only downloads this instance counted are decremented: current-cache
                            // downloads or tracked URIs.
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                // Clamped so that extra decrements cannot leave the count
                                // negative.
                                activeDownloads = 0;
                                // Save the current cache, if it has changed.
                                flushCurrentCache();
                                // The cache is flushed before leaving the foreground state.
                                stopForeground(true);
                            }
                        }
                    }

                    // If the cache file this download is related to is not the current one,
                    // let AudioCacheUpdater record the download in that cache file.
                    if (!isCacheFileCurrent) {
                        // A result for another cache file is written into that file by
                        // AudioCacheUpdater. Its SAVED/CANCELLED/ERROR reply does the pending and
                        // counter bookkeeping in AudioCacheUpdaterReceiver.
                        final String localPath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (cacheFilename != null && !cacheFilename.isEmpty()
                                && uri != null && !uri.isEmpty()
                                && localPath != null && !localPath.isEmpty()) {
                            // All original extras are copied, including AUTOPLAY and
                            // AUTOPLAY_INTENT, so the updater's reply can still trigger playback.
                            Intent serviceIntent = new Intent("com.ixlerel.dev14664.app122452.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                serviceIntent.putExtras(intent.getExtras());
                            }
                            serviceIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                            serviceIntent.putExtra(EXTRA_KEY, uri);
                            serviceIntent.putExtra(EXTRA_PATH, localPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
                        }
                    }
                }
            }

            // Download progress of a file.
            if ("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (isCacheFileCurrent || cacheMap.contains(uri)) {
                        // Byte counts default to 0 when missing.
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev14664.app122452.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev14664.app122452.extra.TOTAL_BYTES", 0);

                        // Get file name without path from local path.
                        String localPath = intent.getStringExtra(EXTRA_TO_PATH);
                        String fileName = "";
                        if (localPath != null) {
                            // Keeps the part after the last '/' or, failing that, the last '\'.
                            // Example: "/data/cache/a.mp3" gives "a.mp3". A path with no separator
                            // is used as it is.
                            int pos = localPath.lastIndexOf('/');
                            if (pos < 0) {
                                pos = localPath.lastIndexOf('\\');
                            }
                            fileName = pos >= 0 ? localPath.substring(pos + 1) : localPath;
                        }

                        // Counts are cast to int, so values above Integer.MAX_VALUE wrap. With
                        // totalBytes 0, setProgress(0, 0, false) shows no progress bar.
                        Notification notification = getNotificationBuilder().setContentText(fileName)
                                                                            .setProgress((int)totalBytes, (int)progressBytes, false)
                                                                            .build();
                        // Same id as startForeground, so this replaces the foreground notification
                        // rather than adding a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (isCacheFileCurrent || cacheMap.contains(uri)) {
                        // The status is updated for every relevant item. The pending set and
                        // counter are adjusted only for downloads this instance tracked or
                        // counted.
                        cacheMap.setStatus(uri, CacheItem.Status.CANCELLED);

                        if (isCacheFileCurrent || isDownloadPending(uri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(uri);

                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads--; // Actually, this one did not really finish, has
                            // been cancelled and the file not saved.
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save the current cache, if it has changed.
                                flushCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if ("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (isCacheFileCurrent || cacheMap.contains(uri)) {
                        cacheMap.setStatus(uri, CacheItem.Status.ERROR);

                        // Forward error message to UI.
                        final String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ERROR);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the error text goes in EXTRA_FILE and no item key is sent.
                            // sendErrorWithMessage instead uses EXTRA_ERROR_MESSAGE plus the key.
                            broadcast.putExtra(EXTRA_FILE, errorMessage);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            sendErrorBroadcast();
                        }

                        // Same bookkeeping as CANCELLED: only tracked downloads, or those of the
                        // current cache, release the counter.
                        if (isCacheFileCurrent || isDownloadPending(uri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(uri);

                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save the current cache, if it has changed.
                                flushCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The receiver which gets messages about loading a cache.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    final boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        boolean ok = false;

                        // A merge only proceeds for a different file that has a map registered
                        // under its name. Otherwise ok stays false and nothing is broadcast.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentCacheName)) {
                            AudioCacheMap oldMap = getCacheMap(filename);
                            // If a map is registered for filename, switch to it.
                            if (oldMap != null) {
                                ok = true;
                                if (oldMap != null) {
                                    // Attach this service's callbacks.
                                    oldMap.deleteCallback = deleteCallback;
                                    oldMap.statusListener = cacheStatusListener;
                                    // Merge the current map into oldMap.
                                    if (oldMap != cacheMap && cacheMap != null) {
                                        oldMap.merge(cacheMap);
                                    }
                                    cacheMap = oldMap;
                                    // The merged map is registered under the current cache name,
                                    // not under the merged file's name, so the merged items are
                                    // saved as part of the current cache.
                                    registerCacheMap(currentCacheName, cacheMap);
                                }

                                // Delete the cache file, since we merged it.
                                File file = getFileStreamPath(filename);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                        @Override
                                        public void onDeleteResult(boolean ok) {}
                                    });
                                    fileDeleteTask.execute(path);
                                }

                                // After the merge, the file is flagged so that mergeCacheFile
                                // never asks for it again.
                                markFileNotFound(AudioCacheService.this, filename);

                                // Remove oldMap from map of maps.
                                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }

                            }
                        }

                        // Notify external listeners, that cache processing is complete.
                        if (ok) {
                            // Marking the cache as changed makes the next flush write the merged
                            // content.
                            lastChangeTime = System.currentTimeMillis();
                            sendLoadedBroadcast(filename);
                        }
                    } else {
                        // A load result for a cache that is no longer current is ignored.
                        if (filename.equals(currentCacheName)) {
                            // Switch to the loaded cache, merging the current map into it.
                            switchCache(filename, true);

                            if (filename.equals(pendingLoadName)) {
                                pendingLoadName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();
                            sendLoadedBroadcast(filename);

                            // Cleared only after switching, so loadCache cannot restart the same
                            // load in between.
                            loadingFilename = "";
                        }
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only the load that is in flight reports a cancellation.
                if (filename != null && filename.equals(loadingFilename)) {
                    sendCancelledBroadcast(filename);
                    loadingFilename = "";
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // A missing merge source is only flagged and stays silent. A missing file for a
                // plain load is reported as an error.
                if (mergeAndDelete) {
                    markFileNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        sendErrorBroadcast();
                        loadingFilename = "";
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors during a merge load are not reported.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        sendErrorBroadcast();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * The receiver which gets messages about saving a cache.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * Handles AudioCacheSaver results. Only the save named in savingFilename counts. All three
         * outcomes clear it and then run any deferred load.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Only a confirmed save advances lastSavedTime, to the time it started, so
                    // changes made while it ran still count as unsaved. Cancelled or failed saves
                    // leave the cache counted as unsaved.
                    lastSavedTime = savingStartTime;

                    // Notify external listeners, that saving is complete.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);

                    savingFilename = "";

                    // If a pending load was scheduled, process this request now.
                    if (pendingLoadName != null && pendingLoadName.length() > 0) {
                        loadCache(pendingLoadName);
                        // loadCache clears pendingLoadName itself when it starts the load. This
                        // line also clears it when loadCache skipped the load because that file
                        // was already loading.
                        pendingLoadName = "";
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    sendCancelledBroadcast(filename);
                    savingFilename = "";

                    // If a pending load was scheduled, process this request now.
                    if (pendingLoadName != null && pendingLoadName.length() > 0) {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    sendErrorBroadcast();
                    savingFilename = "";

                    // If a pending load was scheduled, process this request now.
                    if (pendingLoadName != null && pendingLoadName.length() > 0) {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * The receiver which gets messages about setting an item in another cache file.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    final String path = intent.getStringExtra(EXTRA_PATH);

                    // Check if a request was made to also fire the AUTOPLAY intent.
                    final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    // The autoplay intent copied from the download result fires once the updater
                    // has recorded the item. A cancelled PendingIntent is ignored.
                    if (autoplay) {
                        final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException cex) {
                                // Ignore.
                            }
                        }
                    }

                    // The counter is decremented only for URIs this instance tracked. DOWNLOADED
                    // is broadcast in both branches.
                    if (isDownloadPending(key)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(key);

                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }

                        // Notify external listeners that the item was downloaded.
                        sendDownloadedBroadcast(key, path);

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // Save the current cache, if it has changed.
                            flushCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        // Notify external listeners that the item was downloaded.
                        sendDownloadedBroadcast(key, path);
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String key = intent.getStringExtra(EXTRA_KEY);
                // Cancelled or failed updates matter only for tracked URIs. For untracked ones no
                // error is broadcast.
                if (key != null && key.length() > 0 && isDownloadPending(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);

                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--; // Actually, this one did not really finish, has
                    // been cancelled and was not saved.
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        // Save the current cache, if it has changed.
                        flushCurrentCache();
                        stopForeground(true);
                    }
                }
            }
            if ("com.ixlerel.dev14664.app122452.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0 && isDownloadPending(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);

                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--; // Actually, this one did not really finish, because of an error.
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        // Save the current cache, if it has changed.
                        flushCurrentCache();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // Broadcasts.

    final void sendDownloadedBroadcast(String key, String path) {
        // All BROADCAST_* intents go through LocalBroadcastManager, so only receivers in this
        // process get them. Listeners must include CATEGORY_DEFAULT in their filters.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, key);
        broadcast.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendAlreadyInCacheBroadcast(String key, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ALREADY_IN_CACHE);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, key);
        broadcast.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void sendLoadedBroadcast(String filename) {
        // Notify external listeners, that loading is complete.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void sendCancelledBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void sendDeletedBroadcast(String key, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DELETED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, key);
        broadcast.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void sendErrorBroadcast() {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Generic error: EXTRA_FILE is empty and no item or message is attached.
        broadcast.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(broadcast);
    }

    final void sendErrorWithMessage(String key, String errorMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcast.putExtra(EXTRA_FILE, key);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Intent action for starting the service.
     */
    public static final String ACTION_START = "com.ixlerel.dev14664.app122452.AudioCache.action.START";
    /**
     * Intent action for loading a cache file.
     */
    public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev14664.app122452.AudioCache.action.LOAD_CACHE";
    /**
     * Intent action for saving a cache file.
     */
    public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev14664.app122452.AudioCache.action.SAVE_CACHE";
    /**
     * Intent action for setting an item to the cache map.
     */
    public static final String ACTION_SET_ITEM = "com.ixlerel.dev14664.app122452.AudioCache.action.SET_ITEM";
    /**
     * Intent action for downloading a file.
     */
    public static final String ACTION_DOWNLOAD = "com.ixlerel.dev14664.app122452.AudioCache.action.DOWNLOAD";
    /**
     * Intent action for deleting a file from cache.
     */
    public static final String ACTION_DELETE = "com.ixlerel.dev14664.app122452.AudioCache.action.DELETE";

    ////////////////////////////////////// Requests     /////////////////////////////////////////////

    /**
     * URI of the item to download or delete.
     */
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev14664.app122452.extra.FROM_URI";

    /**
     * Local path of the file an item was downloaded to.
     */
    private static final String EXTRA_TO_PATH = "com.ixlerel.dev14664.app122452.extra.TO_PATH";

    /**
     * The name of the file to load or save.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app122452.extra.FILENAME";

    /**
     * Path of the file assigned to a key.
     */
    public static final String EXTRA_PATH = "com.ixlerel.dev14664.app122452.extra.PATH";

    /**
     * Save the cache only if it has unsaved changes.
     */
    public static final String EXTRA_ONLY_IF_CHANGED = "com.ixlerel.dev14664.app122452.extra.ONLY_IF_CHANGED";

    /**
     * Key/URI of the item to update.
     */
    private static final String EXTRA_KEY = "com.ixlerel.dev14664.app122452.extra.KEY";
    /**
     * Time at which a request was made.
     */
    private static final String EXTRA_TIMESTAMP = "com.ixlerel.dev14664.app122452.extra.TIMESTAMP";

    /**
     * The new status of an item in the cache.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app122452.extra.STATUS";

    /**
     * Should an item get overwritten if it is already in cache?
     */
    private static final String EXTRA_OVERWRITE = "com.ixlerel.dev14664.app122452.extra.OVERWRITE";

    /**
     * Should an autoplay intent be fired, if the requested item becomes available.
     */
    private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev14664.app122452.extra.AUTOPLAY";

    /**
     * The intent to fire, if the requested item becomes available.
     */
    private static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev14664.app122452.extra.AUTOPLAY_INTENT";

    /**
     * The error message.
     */
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev14664.app122452.extra.ERROR_MESSAGE";

    /**
     * The item a broadcast refers to.
     */
    public static final String EXTRA_FILE = "com.ixlerel.dev14664.app122452.extra.FILE";

    /**
     * Merge a cache file into current cache, then delete it.
     */
    private static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev14664.app122452.extra.MERGE_AND_DELETE";


    ////////////////////////////////////// Broadcasts   /////////////////////////////////////////////

    /**
     * The broadcast indicating the status of an item in the cache has changed.
     */
    public static final String BROADCAST_STATUS_CHANGE = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * The broadcast indicating that an error occurred.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.ERROR";

    /**
     * The broadcast indicating that a cache was loaded successfully.
     */
    public static final String BROADCAST_LOADED = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.LOADED";

    /**
     * The broadcast indicating that saving a cache was successful.
     */
    public static final String BROADCAST_SAVED = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.SAVED";

    /**
     * The broadcast indicating that saving/loading was cancelled.
     */
    private static final String BROADCAST_CANCELLED = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.CANCELLED";

    /**
     * The broadcast indicating that a file to download was found in the cache already.
     */
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * The broadcast indicating that a file is being downloaded.
     */
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.DOWNLOADING";

    /**
     * The broadcast indicating that a file was downloaded successfully.
     */
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.DOWNLOADED";

    /**
     * The broadcast indicating that a file was deleted successfully.
     */
    public static final String BROADCAST_DELETED = "com.ixlerel.dev14664.app122452.AudioCache.broadcast.DELETED";

}
