package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread.
 * Cancel is handled on the main thread in onStartCommand, so it can take effect while other work
 * runs. Results go out as local broadcasts, and status is also persisted so other components can
 * query it statically.
 */
public class Audioplayer_1579345689_64d77fcc01_PlaylistManager extends IntentService {

	// playlist currently being worked on
	private static Playlist currentPlaylist = null;

	// the broadcast manager
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	// the status of the current or most recent playlist work
	private volatile PlaylistStatus status;

	// whether the current work (loading or expanding) has been cancelled
	private volatile boolean cancelled;

	// the playlist loader (handles loading and saving files)
	private volatile Playlist.PlaylistFile loader;

	// the playlist expander (takes a placeholder and populates)
	private volatile Playlist.PlaylistBuilder expander;

	public Audioplayer_1579345689_64d77fcc01_PlaylistManager() {
		super("Audioplayer_1579345689_64d77fcc01_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Sets the current playlist.
	 *
	 * @param playlist the playlist to set
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so it is shared by every instance and caller. onHandleIntent replaces it after a
		// successful load or expand.
		currentPlaylist = playlist;
	}

	/**
	 * Gets the current playlist, or null if none exists.
	 *
	 * @return the current playlist, or null if none
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override public void onCreate() {
		super.onCreate();

		// Every broadcast goes through this, so sending requires onCreate to have run.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override public void onDestroy() {
		// stop any unfinished loading or expanding work when destroyed
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					// set to cancelled
					loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isStarted() || expander.isRunning()) {
				// set to cancelled
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches the loader and
		// expander while the worker is still busy. The cancel intent is still passed on and later
		// hits the empty branch in onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (Audioplayer_1579345689_64d77fcc01_PlaylistManager.ACTION_CANCEL.equals(action)) {
				handleActionCancel();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if ((filename != null) && !"".equals(filename)) {
					// Without the extra, the limit is 86400000 ms, which is 24 hours.
					// createLoadIntent always sends 0, which turns the check off.
					long maxStaleMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
					Playlist newPlaylist = loadPlaylist(filename, maxStaleMillisecs);
					// Cancellation can come from the flag, the loader or the expander, so all
					// three are checked after the load returns.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (newPlaylist != null) {
							// broadcast playlist loaded message
							if (newPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Audioplayer_1579345689_64d77fcc01_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static is set before the broadcast, so receivers calling
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// couldn't load playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason left by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(Audioplayer_1579345689_64d77fcc01_PlaylistManager.EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// the work was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// This local shadows the static field, so the assignment further down must qualify
				// the class name to replace the shared playlist.
				Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// All four resource-id extras are expected; a missing one reads as 0, which is
					// not a valid resource id for getStringArray.
					int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String savedFileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test. savePlaylist then rejects it
					// and broadcasts ERROR_SAVING.
					boolean shouldSaveAfterExpanding = (!"".equals(savedFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						// don't even start - fail fast
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expanded playlist keeps the placeholder's id and folder, and
								// the next lines copy its folder, type, extra and flag.
								expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.folder);
								if (expander != null) {
									String[] fileNames = resources.getStringArray(fileNamesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypeResId);
									expander.folder = currentPlaylist.folder;
									expander.type = currentPlaylist.type;
									expander.extra = currentPlaylist.extra;
									expander.flag = currentPlaylist.flag;
									newPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// If cancel arrived during addTracks, the work is reported as cancelled even
					// if build returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						// done
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is handed the expanded playlist before the static is replaced
						// by it.
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null) {
							// broadcast playlist expanded message
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audioplayer_1579345689_64d77fcc01_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1579345689_64d77fcc01_PlaylistManager.currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (shouldSaveAfterExpanding) {
							// Saving happens in the same worker pass after the EXPANDED broadcast,
							// so the status moves on to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, savedFileName);
						}
					} else {
						// error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// non-existent current playlist (problem)
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled on main thread
			}
		}
	}

	/**
	 * Loads the given playlist from storage. If the saved playlist is older than
	 * the specified number of milliseconds, the status will be STALE. Note that setting
	 * maxStaleInMilliseconds to 0 or less means keep any age.
	 *
	 * @param filename               the filename to load
	 * @param maxStaleInMilliseconds the maximum age of the saved playlist
	 */
	private Playlist loadPlaylist(String filename, long maxStaleInMilliseconds) {
		Playlist loadedPlaylist = null;
		// Kept in a field so handleActionCancel and onDestroy can flag it while load blocks.
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// Taken before loading, so the time spent reading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or failure, null is returned; a failure is ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageInMilliseconds = now - loader.lastModified;
					// Only applies when a positive limit is given. A saved time in the future
					// counts as stale too. Example: with a limit of 86400000 and a save 90000000
					// ms ago, the age exceeds the limit, the status is STALE and null is returned.
					if ((maxStaleInMilliseconds > 0) && ((ageInMilliseconds < 0) || (ageInMilliseconds > maxStaleInMilliseconds))) {
						// the playlist is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist =loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the caller stores the playlist as current.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// expected exception for non-existent file
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Saves the given playlist to the given filename.
	 *
	 * @param playlist the playlist to save
	 * @param filename the filename to use
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Null or empty arguments and IO errors all end in ERROR_SAVING plus an error broadcast
		// carrying the filename.
		boolean saved = false;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load loader, so onDestroy sees this one; it is not cancelled while the
			// status is SAVING.
			loader = new Playlist.PlaylistFile(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Handles the cancel action.
	 */
	private void handleActionCancel() {
		// Written on the main thread and read by the worker, which is why these fields are
		// volatile.
		cancelled = true;
		if (loader != null) {
			loader.state = Playlist.PlaylistFile.StorageState.CANCELLED;
		}
		if (expander != null) {
			expander.cancel();
		}

		// we're cancelling everything, so stop normally
		stopSelf();
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Persisted as well as kept in the field, so the static getStatus can read it from any
		// context.
		putStatus("STATUS", newStatus);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			// Save state to SharedPreferences
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit edits
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS")) {
			// The stored text must be a PlaylistStatus constant name; renaming a constant makes
			// valueOf throw on an older stored value.
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Gets whether the playlist manager is expanding a playlist currently.
	 *
	 * @return true if it is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets whether the playlist manager is loading or expanding a playlist currently.
	 *
	 * @return true if it is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currStatus = getStatus(context);
		return ((currStatus == PlaylistStatus.LOADING) || (currStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Gets whether the playlist manager is saving or expanding a playlist currently.
	 *
	 * @return true if it is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currStatus = getStatus(context);
		return ((currStatus == PlaylistStatus.SAVING) || (currStatus == PlaylistStatus.EXPANDING));
	}

	// action to load a playlist
	private static final String ACTION_LOAD = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.action.LOAD";

	// action to expand a playlist
	private static final String ACTION_EXPAND = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.action.EXPAND";

	// action to save a playlist
	private static final String ACTION_SAVE = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.action.SAVE";

	// action to cancel playlist work
	private static final String ACTION_CANCEL = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.action.CANCEL";

	// custom action prefix
	private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.";

	// extra for status
	public static final String EXTRA_STATUS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS";

	// extra for filename
	public static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME";

	// extra for files res id
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID";

	// extra for titles res id
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID";

	// extra for descriptions res id
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    // extra for track types res id
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// extra for maximum age of valid playlist in milliseconds
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// extra for saving
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// extra for playlist id
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.PLAYLIST_ID";

	// broadcast for load success
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.broadcast.PLAYLIST_LOADED";

	// broadcast for not loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// broadcast for expand success
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// broadcast for save success
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// broadcast for any error
	public static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager.broadcast.ERROR";

	// shared preferences id for this class
	public static final String SHARED_PREFS = "com.ixlerel.dev14664.app122452.Audioplayer_1579345689_64d77fcc01.PlaylistManager";

	/**
	 * Creates an intent to load a playlist in a service.
	 *
	 * @param context  a context
	 * @param filename the filename to load
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit component, so only this service receives the load.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579345689_64d77fcc01_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// this disables stale playlist detection by default
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Broadcasts a message that the playlist was saved.
	 */
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579345689_64d77fcc01_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcasts a generic error message.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579345689_64d77fcc01_PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling, since receivers read the reason from this extra.
		broadcastIntent.putExtra(Audioplayer_1579345689_64d77fcc01_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gets the action prefix.
	 *
	 * @return the action prefix
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
