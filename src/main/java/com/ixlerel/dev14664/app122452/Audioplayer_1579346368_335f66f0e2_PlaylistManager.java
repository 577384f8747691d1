package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, while
 * onStartCommand runs on the main thread; the volatile fields carry state between the two.
 */
public class Audioplayer_1579346368_335f66f0e2_PlaylistManager extends IntentService {

    // static prefix to use when describing intent actions this service handles
    public static String getActionPrefix() {
        // The action and broadcast strings below spell out this prefix in full, but the extra keys
        // use a different, shorter prefix ending in "PlaylistManager.extra.".
        return "com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.";
    }

    // volatile markers for structures involved in parsing and building playlists
    // if null, the corresponding structure is not in play
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Once set by CANCEL it stays set for the life of this service instance; nothing in this class
     * clears it.
     */
    private volatile boolean cancelled;

    // volatile marker for tracking what this thread is doing
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // local broadcast manager
    private LocalBroadcastManager broadcastManager;

    // cached copy of the current playlist
    private static Playlist currentPlaylist;
    /**
     * Static so the playlist outlives each service instance; the worker thread replaces it after a
     * successful load or expand.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1579346368_335f66f0e2_PlaylistManager() {
        super("Audioplayer_1579346368_335f66f0e2_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing while status is SAVING is left alone, so a save is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
        }
        if (builder != null && (builder.isStarted() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is applied here on the main thread because onHandleIntent would reach it only
            // after the job in progress had finished.
            if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping leads to onDestroy, which cancels any loader or builder still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();

        if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.LOAD".equals(action)) {
            /*
             * load playlist
             */

            // set status
            setStatus(PlaylistStatus.LOADING);

            // get passed extras (the maximum age defaults to one day)
            final String filename = intent.getStringExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME");
            // 86400000 = 24 h × 60 min × 60 s × 1000 ms. A value of 0 or less turns off the age
            // check in loadPlaylist.
            final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // if no filename, signal error
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                // filename may be null here, and broadcastError then leaves out the FILENAME
                // extra.
                broadcastError(filename, null);
                return;
            }

            // load the playlist file
            final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

            // check for cancellation
            if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // if the playlist was loaded, broadcast loaded message
            // if there has been a manager error at this point, playlist will be null
            if (playlist == null) {
                // The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                final Intent broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcast);
                return;
            }

            if (playlist != null) {

                // broadcast the playlist loaded signal
                final Intent broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before the broadcast is sent, so receivers calling getCurrentPlaylist see
                // the new playlist.
                currentPlaylist = playlist;
                broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", filename);
                broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.EXPAND".equals(action)) {
            /*
             * expand playlist
             */

            // set status
            setStatus(PlaylistStatus.EXPANDING);

            // try to get the current playlist
            Playlist newPlaylist = null;
            // Read once into a local so that a concurrent setCurrentPlaylist cannot change the
            // source midway through the expand.
            final Playlist origPlaylist = currentPlaylist;
            final String playlistId = origPlaylist != null ? origPlaylist.id : null;

            // if we have no current playlist, error
            if (origPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // get the passed extras
            int filesResId = intent.getIntExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME");
            // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
            final boolean savePlaylistAfterExpand = !"".equals(filename) &&
                    intent.getBooleanExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            // check for cancellation; no playlist gets built then
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, origPlaylist.id);
                return;
            } else if (origPlaylist != null) {
                // check for condition of not having a playlist to expand
                final Resources resources = getResources();

                if (resources != null) {
                    // create the builder
                    builder = new Playlist.PlaylistBuilder(origPlaylist.id, origPlaylist.folder);

                    if (builder != null) {
                        // get the resource string arrays
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // initialize playlist expansion
                        builder.author = origPlaylist.author;
                        builder.description = origPlaylist.description;
                        builder.link = origPlaylist.link;
                        builder.image = origPlaylist.image;

                        // build the playlist
                        newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // if the expanding was cancelled, signal error and return
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // if the playlist was built, broadcast loaded message
            // if there has been a manager error at this point, playlist will be null
            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(newPlaylist);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (newPlaylist != null) {
                final Intent broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced before the broadcast, as in the load path.
                currentPlaylist = newPlaylist;
                broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                broadcastManager.sendBroadcast(broadcast);
            }

            // save the expanded playlist
            if (savePlaylistAfterExpand) {
                // Runs after the EXPANDED broadcast, so status moves from EXPANDED to SAVING and
                // then to SAVED or ERROR_SAVING.
                savePlaylist(newPlaylist, filename);
            }
        } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.SAVE".equals(action)) {
            /*
             * save playlist
             */

            // set status
            setStatus(PlaylistStatus.SAVING);

            // get passed extras
            String filename = intent.getStringExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME");

            // Saves whatever playlist is current at this point; if there is none, the result is
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.CANCEL".equals(action)) {
            /*
             * cancelling is handled in onStartCommand
             */

        }
    }

    /*
     * private method to load a playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // load the playlist file
        Playlist playlist = null;
        // Assigned to the field before loading so a cancel can mark it CANCELLED mid-load.
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // get the current time to compare modified time
                final long now = System.currentTimeMillis();

                // load the file
                loader.load(this, filename);

                // check for error
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // check if playlist is stale
                final long playlistAge = now - loader.lastModified;
                if (maxAgeMillis > 0L && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
                    // playlist is stale, signal stale
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = loader.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /*
     * private method to save a playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || "".equals(filename) || filename == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Kept in the field so CANCEL can reach it; onDestroy skips it because status is SAVING.
        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /*
     * private method to set and persist the status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persisted on every change so that getStatus sees it from outside this service.
        // setStatus is called only on the worker thread, which keeps commit()'s blocking write off
        // the main thread.
        persistStatus("STATUS", status);
    }

    /*
     * private method to persist/commit the playlist manager state
     */
    private void persistStatus(String key, PlaylistStatus val) {
        // use the manager name as shared preferences id
        SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager", MODE_PRIVATE);
        if (prefs == null) return;

        // gain access to editor
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor == null) return;

        // set the value
        prefsEditor.putString(key, val.name());

        // commit
        prefsEditor.commit();
    }

    /*
     * static utility method to read current playlist manager status
     */
    static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preferences name and MODE_PRIVATE must match persistStatus.
        SharedPreferences prefs = ctxWrapper.getSharedPreferences("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // Only names written by persistStatus are expected; any other string makes valueOf
            // throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /*
     * static utility method to check if the playlist manager is in expanding state
     */
    static boolean isExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus status = getStatus(ctxWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /*
     * static utility method to check if the playlist manager is in loading or expanding state
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
        // The stored status is not reset when the service ends, so a job cut off by process death
        // still reads as LOADING or EXPANDING.
        PlaylistStatus status = getStatus(ctxWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /*
     * static utility method to check if the playlist manager is in saving or expanding state
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus status = getStatus(ctxWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /*
     * static utility method to create the load intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.action.LOAD",
                                    null,
                                    context,
                                    Audioplayer_1579346368_335f66f0e2_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check, so the file loads whatever its age.
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /*
     * private method to broadcast the PLAYLIST_SAVED action
     */
    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    /*
     * private method to broadcast the ERROR action
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346368_335f66f0e2.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status current at send time. FILENAME and PLAYLIST_ID are added only when
        // non-null, so receivers must cope with their absence.
        broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }
}
