/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a playlist file and checks its
 * age, EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE
 * writes the current playlist to a file. Results go out as local broadcasts carrying the filename,
 * the playlist id or the status name, and successful loads and expansions are also passed to
 * AudioService. Each step goes through setStatus, which keeps the status in memory and commits it
 * to private SharedPreferences so the static status checks can read it from any context. CANCEL is
 * handled on the main thread in onStartCommand, which flags whatever work is running.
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

public class Audioplayer_1579346618_4b19c1eef6_PlaylistManager extends IntentService {

  public static String getActionPrefix() {
    return "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.";
  }

  private static String getBroadcastPrefix() {
    return "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.";
  }

  private static String getCategoryString() {
    return Intent.CATEGORY_DEFAULT;
  }

  private static String getStatusPreferenceFileName() {
    return "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager";
  }

  private static String getStatusPreferenceKey() {
    return "STATUS";
  }

  private static final String INTENT_EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID";
  private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String INTENT_EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID";
  private static final String INTENT_EXTRA_FILENAME = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME";
  private static final String INTENT_EXTRA_STATUS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS";
  private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String INTENT_EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID";

  private static final long NO_MAX_AGE = 0L; // ignore file age
  /**
   * 3,600,000 ms × 24 = 86,400,000 ms; this applies only when a LOAD intent carries no max-age
   * extra, because createLoadIntent always sends NO_MAX_AGE.
   */
  private static final long DEFAULT_MAX_AGE = 3600000L * 24L; // a playlist is "stale" when its file is older than 24 hrs

  private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
  private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
  private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
  private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

  private static final String BROADCAST_ERROR = getBroadcastPrefix() + "ERROR";
  private static final String BROADCAST_PLAYLIST_EXPANDED = getBroadcastPrefix() + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_LOADED = getBroadcastPrefix() + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = getBroadcastPrefix() + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = getBroadcastPrefix() + "PLAYLIST_SAVED";

  /**
   * Static, so the playlist outlives this service instance and is shared with other classes
   * through the accessors below; a successful LOAD or EXPAND replaces it, and SAVE writes whatever
   * it holds.
   */
  private static Playlist currentPlaylist;

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  //
  // constructor
  //

  public Audioplayer_1579346618_4b19c1eef6_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super(Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class.getSimpleName());
  }

  //
  // object stuff
  //

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Written on the main thread by onStartCommand and read on the worker thread in onHandleIntent,
   * hence volatile.
   */
  private volatile boolean cancelled;

  private LocalBroadcastManager broadcastManager;

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // The file operation is marked cancelled unless the status is SAVING, so a save under way is
    // not flagged when the service is destroyed.
    if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
      playlistFile.state = Playlist.PlaylistFile.StorageState.CANCELLED;
    }
    if (expander != null && (expander.isStarted() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Intents are handled one at a time on the worker, so a queued CANCEL would only run after the
    // current job; checking it here on the main thread lets it flag the running file or builder at
    // once.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
      cancelled = true;
      if (playlistFile != null) {
        playlistFile.state = Playlist.PlaylistFile.StorageState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued; onHandleIntent does nothing for it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent inIntent) {
    if (inIntent == null) {
      return;
    }

    String action = inIntent.getAction();

    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);

      String filename = inIntent.getStringExtra(INTENT_EXTRA_FILENAME);
      long maxAgeMillis = inIntent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

      if ((filename == null) || ("".equals(filename))) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      Playlist playlist = loadPlaylist(filename, maxAgeMillis);

      // loadPlaylist returns null on cancel as well as on failure, so cancellation is checked here
      // to send CANCELLED_LOADING instead of a not-loaded broadcast.
      if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) { // cancelling on loading?
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }

      // The status extra tells receivers why, for example STALE, NOT_FOUND or ERROR_LOADING as set
      // inside loadPlaylist.
      if (playlist == null) { // got no playlist?
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(getCategoryString());
        intent.putExtra(INTENT_EXTRA_STATUS, status.name());
        intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
        return;
      }

      if (playlist != null) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(getCategoryString());

        currentPlaylist = playlist;

        intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
      }
    } else if (ACTION_EXPAND.equals(action)) {

      setStatus(PlaylistStatus.EXPANDING);

      // Read once into a local so the rest of this branch works on one playlist even if the static
      // field is replaced meanwhile.
      Playlist currentPlaylist = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.currentPlaylist;

      String playlistId = null;
      String filename = null;

      if (currentPlaylist != null) {
        playlistId = currentPlaylist.id;
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(filename, playlistId);
        return;
      }

      // get extra data from intent
      int filesResId = inIntent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
      int titlesResId = inIntent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = inIntent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = inIntent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
      filename = inIntent.getStringExtra(INTENT_EXTRA_FILENAME);
      // Only an empty filename disables the save here; a null filename still reaches savePlaylist,
      // which rejects it and broadcasts ERROR_SAVING.
      boolean saveAfterExpanding = ((!"".equals(filename)) && (inIntent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false)));

      Playlist playlist = null;

      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      } else if (currentPlaylist != null) { // got an original playlist?
        Resources res = getResources();
        if (res != null) {
          // Kept in a field so onStartCommand and onDestroy can cancel the build from the main
          // thread.
          expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.folder); // expanded Playlist will be based on loaded Playlist, since we already have some of its data (i.e. ID & folder)
          if (expander != null) {
            // Each of the four resource ids must name a string-array resource.
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] types = res.getStringArray(trackTypesResId);

            // copy remaining data
            expander.description = currentPlaylist.description;
            expander.subtitle = currentPlaylist.subtitle;
            expander.artwork = currentPlaylist.artwork;
            expander.duration = currentPlaylist.duration;

            playlist = expander.addTracks(files, titles, descriptions, types).build();
          }
        }

      }

      if (expander != null && expander.isCancelled()) { // cancelled?
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      } else if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);

        AudioService.onPlaylistExpanded(playlist);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(getCategoryString());

        Audioplayer_1579346618_4b19c1eef6_PlaylistManager.currentPlaylist = playlist;

        intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);

        broadcastError(null, playlistId);
        return;
      }

      // The save runs after the EXPANDED broadcast, so listeners see the expansion first and then
      // a saved or error broadcast.
      if (saveAfterExpanding) {
        savePlaylist(playlist, filename);
      }
    } else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);

      String filename = inIntent.getStringExtra(INTENT_EXTRA_FILENAME);
      // If no playlist has been loaded or expanded yet, savePlaylist receives null and reports
      // ERROR_SAVING.
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_CANCEL.equals(action)) {
      // cancelling is handled in onStartCommand
    }
  }

  private volatile Playlist.PlaylistBuilder expander;

  /**
   * Holds the current load or save so a cancel from the main thread can mark it; replaced by each
   * loadPlaylist or savePlaylist call.
   */
  private volatile Playlist.PlaylistFile playlistFile;

  /**
   * Returns null when the load is cancelled or fails, the file is stale, missing or unreadable;
   * only the status tells these apart, and a cancel leaves it at LOADING for the caller to
   * replace.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    playlistFile = new Playlist.PlaylistFile();

    Playlist playlist = null;

    if (playlistFile != null) {
      try {
        // Taken before the load so the age is measured from when loading started.
        long currentTime = System.currentTimeMillis();

        playlistFile.load(this, filename);

        if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
          if (playlistFile.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }

        long ageMillis = (currentTime - playlistFile.lastModified);

        // With maxAgeMillis 86,400,000 and a file modified 25 hours earlier, age is 90,000,000,
        // which exceeds the limit, so the status becomes STALE and the playlist stays null; a
        // maxAgeMillis of 0 skips the check entirely.
        if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) { // negative ages count as stale too
          setStatus(PlaylistStatus.STALE);
        } else {
          playlist = playlistFile.getPlaylist(this);

          setStatus(PlaylistStatus.FRESH);

          AudioService.onPlaylistLoaded(playlist);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Every path except a successful save falls through to ERROR_SAVING and an error broadcast: a
   * null playlist, a null or empty filename, or an IOException.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new Playlist.PlaylistFile(playlist);

      if (playlistFile != null) {
        try {
          playlistFile.save(this, filename);

          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The field serves this instance's broadcasts and onDestroy; the preference copy serves other
   * components via getStatus.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(getStatusPreferenceKey(), status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(getStatusPreferenceFileName(), MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so a getStatus call made right after sees the new value.
        editor.commit();
      }
    }
  }

  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences(getStatusPreferenceFileName(), MODE_PRIVATE);
    if (prefs != null && prefs.contains(getStatusPreferenceKey())) {
      // valueOf throws for a name outside PlaylistStatus; saveStatus only ever stores name()
      // values, and a missing key keeps UNKNOWN.
      status = PlaylistStatus.valueOf(prefs.getString(getStatusPreferenceKey(), PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static Intent createLoadIntent(Context context, String filename) {
    // An explicit component intent; NO_MAX_AGE makes the load accept the file whatever its age.
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class);
    intent.putExtra(INTENT_EXTRA_FILENAME, filename);
    intent.putExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, NO_MAX_AGE); // the file's age is ignored here

    return intent;
  }

  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(getCategoryString());
    intent.putExtra(INTENT_EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The status extra is always present; filename and playlist id are added only when non-null, so
   * receivers must allow either to be missing.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(getCategoryString());
    intent.putExtra(INTENT_EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(INTENT_EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
}
