/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent sends each action to loadPlaylist,
 * to a resource-driven PlaylistBuilder pass, or to savePlaylist. Every step records its
 * PlaylistStatus both in a field and in SharedPreferences, so the static query helpers can read
 * the latest state from any ContextWrapper. The static currentPlaylist holds the last playlist
 * that was loaded or expanded; expand and save both read it. Cancel requests are caught in
 * onStartCommand on the main thread, so they can reach work already running on the worker thread.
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

public class Audioplayer_1579343669_d876474f97_PlaylistManager extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.";

    private static final String SHARED_PREF_NAME = PREFIX + "PlaylistManager";

    private static final String SHARED_PREF_KEY_STATUS = "STATUS";

    /**
     * Every action and broadcast name below is built from this prefix.
     */
    public static String getActionPrefix() {
        return PREFIX + "PlaylistManager.";
    }

    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Static, so it outlives each service instance and is shared with the rest of the process;
     * EXPAND and SAVE read it, while LOAD and EXPAND replace it on success.
     */
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set in onCreate; every broadcast helper needs it.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * The volatile fields are written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread. This one holds whichever PlaylistFile is loading or saving.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared by this class, so later requests on the same
     * instance see it too.
     */
    private volatile boolean cancelled;

    public Audioplayer_1579343669_d876474f97_PlaylistManager() {
        super("Audioplayer_1579343669_d876474f97_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs when the service stops, either by the cancel path's stopSelf or because the request
     * queue is empty. A save in progress is deliberately left alone so the file is not marked
     * cancelled mid-write.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isLoading()
                    || playlistLoader.isSaving()) {
                    playlistLoader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
                }
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isStarted()
                || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while another
     * request is still inside onHandleIntent; the intent is still passed to super and queued
     * afterwards.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any builder that is still
                // running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit defaults to one day: 1000 * 60 * 60 * 24 = 86,400,000
                // ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24L);
                // A null or empty filename skips loading and reports ERROR_LOADING instead.
                if (filename != null
                    && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result. A cancel that arrives during
                    // load() yields CANCELLED_LOADING and an error broadcast even if p was
                    // returned.
                    if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcast);
                    } else if (p != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status stays FRESH, set inside loadPlaylist.
                        currentPlaylist = p;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole expansion works on one playlist even if the
                // static field is replaced meanwhile.
                final Playlist current = currentPlaylist;
                if (current != null) {
                    final String id = current.id;
                    // Each array must come from resources; a missing extra gives id 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag needs both a filename that is not empty and the extra set;
                    // savePlaylist checks the filename again.
                    final boolean save = !"".equals(filename)
                                         && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist p = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field so onStartCommand or onDestroy can cancel it
                            // while addTracks runs.
                            playlistBuilder = new Playlist.PlaylistBuilder(current.id, current.folder);
                            if (playlistBuilder != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the id, folder and descriptive
                                // fields of the current one and gets the tracks from the four
                                // resource arrays.
                                playlistBuilder.title = current.title;
                                playlistBuilder.description = current.description;
                                playlistBuilder.author = current.author;
                                playlistBuilder.tag = current.tag;
                                p = playlistBuilder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // A builder cancelled mid-build counts as CANCELLED_EXPANDING even if build()
                    // returned a playlist.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (p == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    } else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist before it replaces
                        // currentPlaylist below.
                        AudioService.onPlaylistExpanded(p);
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        localBroadcastManager.sendBroadcast(broadcast);

                        // Saving happens only after the EXPANDED broadcast, so receivers get the
                        // new playlist even if the save then fails with ERROR_SAVING.
                        if (save) {
                            savePlaylist(p, filename);
                        }
                    }
                } else {
                    // Nothing has been loaded or expanded yet, so there is nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Just starting the IntentService with this action and the 'cancelled' flag
                // being set to 'true' by onStartCommand() should suffice
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded and is fresh enough; every other outcome
     * returns null and leaves its reason in status. A maxAgeInMillis of 0 or below turns the age
     * check off.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist p = null;
        // Stored in the field so a CANCEL can mark it cancelled while load() runs.
        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            try {
                // The time is taken before opening the file, so time spent in load() does not add
                // to the age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // If load() was cancelled or failed, p stays null; a failure is ERROR_LOADING.
                if (!playlistLoader.isCancelled()
                    && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.lastModified;
                    // A negative age means the stored timestamp lies in the future
                    if (maxAgeInMillis > 0
                        && (age < 0 || age > maxAgeInMillis)) {
                        // Example: with the one-day default and a file last modified two days ago,
                        // age is 172,800,000 > 86,400,000, so the status is STALE and no playlist
                        // is returned.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before the LOAD branch stores it in
                        // currentPlaylist.
                        AudioService.onPlaylistLoaded(p);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Every path that does not reach the early return after a successful save ends in ERROR_SAVING
     * and an error broadcast: a null playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null
            && filename != null
            && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A new PlaylistFile wrapping p replaces any loader, so a later CANCEL or onDestroy
            // acts on this save.
            playlistLoader = new Playlist.PlaylistFile(p);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Both copies are updated together: the field feeds the broadcasts and the stored value feeds
     * getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        );
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        // commit() writes synchronously, so a getStatus call made after setStatus returns sees the
        // new value.
        editor.commit();
    }

    /**
     * Reads the status last stored by any instance of the service, whether or not it is running
     * now; UNKNOWN if nothing was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        );
        if (prefs != null && prefs.contains(SHARED_PREF_KEY_STATUS)) {
            // The stored string must be a PlaylistStatus name; valueOf throws for any other value.
            status = PlaylistStatus.valueOf(
                prefs.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both status helpers below read SharedPreferences once, so the two comparisons test the same
     * value.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING
               || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING
               || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The explicit component sends the intent to this service and nowhere else.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579343669_d876474f97_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns the age check off, so a load started through this helper never reports STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for every failure and cancellation. The status extra names the cause, and the filename
     * and id extras are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field just set by setStatus, so the caller must set the status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

}
