/*
 * An IntentService that loads, expands and saves playlists on its background worker thread and
 * reports each outcome as a local broadcast. Each stage's status is kept in a volatile field and
 * also written to private SharedPreferences, so the static helpers can read it from any context.
 * The static currentPlaylist is what EXPAND and SAVE act on, and broadcastLoaded and
 * broadcastExpanded replace it with each new result. A CANCEL request is handled in onStartCommand
 * on the main thread by flagging the live loader and builder; the worker checks those flags after
 * its step returns. Expansion builds tracks from four string-array resources, hands the result to
 * AudioService and can save it straight away.
 */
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
 * onHandleIntent runs one queued intent at a time on a single worker thread, while onStartCommand
 * and onDestroy run on the main thread, so fields touched by both sides are volatile.
 */
public class Audioplayer_1579345841_390d54f32d_PlaylistManager extends IntentService {

    /**
     * Request actions, broadcast actions and extras are all built from these prefixes; the extra
     * prefix has no class segment, so it differs from the action prefix.
     */
    private static final String ACTION_PREFIX          = "com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d.PlaylistManager.";
    private static final String BROADCAST_ACTION_PREFIX= ACTION_PREFIX + "broadcast.";
    private static final String EXTRA_PREFIX           = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.";

    private static final String ACTION_LOAD            = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE            = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND          = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL          = ACTION_PREFIX + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them,
     * and each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED
                                                    = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED
                                                    = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED
                                                    = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
                                                    = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR
                                                    = BROADCAST_ACTION_PREFIX + "ERROR";

    private static final String EXTRA_FILENAME         = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID     = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID    = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
                                                       = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
                                                       = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
                                                       = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS
                                                       = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID      = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS           = EXTRA_PREFIX + "STATUS";

    /**
     * Any max age of zero or less turns the age check off, because loadPlaylist tests maxAge >
     * MAX_AGE_DISABLED; one hour is 3,600,000 ms and one day is 86,400,000 ms.
     */
    private static final long    MAX_AGE_DISABLED               = 0;
    private static final long    MAX_AGE_ONE_HOUR               = 1 * 60 * 60 * 1000;
    private static final long    MAX_AGE_ONE_DAY                = 24 * MAX_AGE_ONE_HOUR;
    private static final long    MAX_AGE_DEFAULT                = MAX_AGE_ONE_DAY;

    /**
     * This preferences file holds only the last status, under PREF_STATUS, so getStatus works even
     * when no service instance is alive.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev14664.app122452.Audioplayer_1579345841_390d54f32d.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance; read by EXPAND and SAVE, written by
     * setCurrentPlaylist and the loaded and expanded broadcasts.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read in onDestroy on the main thread; its name is also sent
     * in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so it stays true for the rest of
     * this instance, which stopSelf then ends.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Held in fields so CANCEL and onDestroy can reach the running file operation or expansion
     * from the main thread; each new load or save replaces loader.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder builder;

    /**
     * The name passed to the superclass names the worker thread.
     */
    public Audioplayer_1579345841_390d54f32d_PlaylistManager() {
        super("Audioplayer_1579345841_390d54f32d_PlaylistManager");
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Each broadcast method depends on this having run before onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // Cancelling is done by setting the loader's state, which load and save are expected
            // to observe.
            if (null != loader && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status, including while saving.
        if (null != builder && (builder.isStarted() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here because onHandleIntent would only see it after queued work
        // ended; the intent still goes to super and is queued, where onHandleIntent ignores it.
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
                }
                if (null != builder) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is absent. createLoadIntent always passes
                // MAX_AGE_DISABLED.
                final long maxAge     = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT);
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // A cancel wins even over a playlist that did load; a builder left from an earlier
                // cancelled expansion in this instance also counts.
                if (cancelled || (null != loader && loader.isCancelled()) || (null != builder && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // On null, loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING (a null
                // loader sets nothing), and that status name travels in the not-loaded broadcast.
                if (null != playlist) {
                    broadcastLoaded(playlist, filename);
                } else {
                    broadcastNotLoaded(filename);
                }
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied once so the rest of this branch works on one playlist even if setCurrentPlaylist
                // runs meanwhile.
                final Playlist playlist = currentPlaylist;
                // Without a current playlist there is nothing to expand, so this reports
                // ERROR_EXPANDING with no filename or id.
                if (null == playlist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Missing extras give id 0, so callers need to supply all four array resource ids.
                final int    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                final boolean saveAfterExpanding;
                // An empty filename turns saving off; a null filename leaves the flag as sent, and
                // savePlaylist then rejects it with ERROR_SAVING.
                if ("".equals(filename)) {
                    saveAfterExpanding = false;
                } else {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                Playlist expandedPlaylist = null;
                // A cancelled expansion is reported once and builds no playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (null != playlist) {
                    Resources r = getResources();
                    if (null != r) {
                        // The builder is stored in the field before use so a CANCEL can reach it,
                        // and it starts from the source playlist's id and folder.
                        builder = new Playlist.PlaylistBuilder(playlist.id, playlist.folder);
                        if (null != builder) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] trackTypes = r.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder playlistBuilder = builder;
                            // Icon, cover, sort order and shuffle are carried over so the expanded
                            // playlist keeps the source's settings.
                            playlistBuilder.iconUrl = playlist.iconUrl;
                            playlistBuilder.coverUrl = playlist.coverUrl;
                            playlistBuilder.sortOrder = playlist.sortOrder;
                            playlistBuilder.shuffle = playlist.shuffle;
                            expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after build returns, so a cancel during addTracks or build discards any
                // result.
                if (null != builder && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Order matters: status first, then AudioService, then the broadcast that makes
                // the expanded playlist current, then the optional save of that same object.
                if (null != expandedPlaylist) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastExpanded(expandedPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current at this moment; savePlaylist sets SAVING again once
                // its checks pass.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                return;
            }
        }
    }


    /**
     * Returns null on cancel, failure, stale age, missing file or I/O error. Every path except
     * cancel sets a status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // A fresh loader replaces any earlier one, so cancel and onDestroy always reach the latest
        // file operation.
        loader = new Playlist.PlaylistFile();
        if (null == loader) {
            return null;
        }
        try {
            // Time is taken before loading. Example: with a one-day max age, a playlist modified
            // 90,000,000 ms before this moment exceeds 86,400,000 and is STALE.
            final long currentTime = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // A positive max age rejects playlists that are too old or dated in the future
            final long loaderAge = currentTime - loader.lastModified;
            if (maxAge > MAX_AGE_DISABLED && (loaderAge < 0 || loaderAge > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // FRESH is set only after getPlaylist returns; an IOException from it still lands in
            // the catch blocks below.
            final Playlist playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException e) {
            // Other I/O errors fall through to ERROR_LOADING after the catch blocks.
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        return null;
    }


    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast.
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The saving loader replaces the field, so onDestroy sees isSaving and, outside SAVING
        // status, marks it cancelled.
        loader = new Playlist.PlaylistFile(playlist);
        if (null == loader) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED and the saved broadcast follow only when save returns without throwing.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Every status change is written to the field and then persisted, so the static helpers see
     * the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }


    private void saveStatus(String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null == settings) {
            return;
        }
        final SharedPreferences.Editor editor = settings.edit();
        if (null == editor) {
            return;
        }
        // The enum name is stored so getStatus can rebuild it with valueOf; commit writes
        // synchronously on this thread.
        editor.putString(key, status.name());
        editor.commit();
    }


    /**
     * Returns UNKNOWN when no status was ever stored; a stored string that is not a constant name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null == settings) {
            return status;
        }
        if (settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * True for either of the two busy states, read from preferences rather than from a service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }


    /**
     * Same check as above but with SAVING in place of LOADING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }


    /**
     * The caller still has to start the service with this intent; the age check is turned off, so
     * any existing file can load.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579345841_390d54f32d_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DISABLED);
        return loadIntent;
    }


    /**
     * Receivers get both the requested filename and the loaded playlist's id.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if (null != playlist) {
            Intent loadIntent = new Intent();
            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Current is set before sending, so receivers calling getCurrentPlaylist see this playlist.
            setCurrentPlaylist(playlist);
            loadIntent.putExtra(EXTRA_FILENAME, filename);
            loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadIntent);
        }
    }


    /**
     * Only the id is sent; receivers fetch the playlist itself through getCurrentPlaylist, which
     * has just been set.
     */
    private void broadcastExpanded(final Playlist playlist) {
        if (null != playlist) {
            Intent expandIntent = new Intent();
            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(expandIntent);
        }
    }


    /**
     * Carries the status set during loading, which tells STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void broadcastNotLoaded(final String filename) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
    }


    private void broadcastSaved(final String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }


    /**
     * Filename and playlist id are added only when non-null, so receivers should check for their
     * presence.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }


    /**
     * Broadcast actions also start with this prefix, followed by "broadcast.".
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
