/*
 * Shows an audio playlist in a RecyclerView and controls its playback through a bound
 * AudioService, while a bound AudioCacheService tracks downloaded copies of the tracks. The
 * playlist comes from one of two places. It is built directly from resource arrays, or, when those
 * arrays hold tracks that need expanding, the playlist manager service loads a saved JSON file or
 * expands the arrays and reports back through local broadcasts. onStart binds both services and
 * registers three broadcast receivers, and onStop unbinds and unregisters them. Repeat and shuffle
 * modes live in shared preferences and are copied into the local playlist and the service's
 * playlist whenever they change. Per-track context menu actions cover track info lookups, sharing,
 * cache downloads, playback control and setting a track as a ringtone, notification or alarm
 * sound; that last path goes through a permission flow that parks the request in two pending
 * fields.
 */
package com.ixlerel.dev14664.app122452;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The adapter reports row taps to onItemClick and builds row context menus through
 * onCreateContextMenu, both with the row's track index; clicks on the music control buttons and
 * mode indicators arrive in onClick.
 */
public class Audioplayer_1579343669_d876474f97 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener {

    private static boolean firstLaunch = true;
    private int toolbarSwatchColor;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
     * passing this activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    /**
     * -1 until onCreate resolves the app icon resource; the id then supplies the app name for the
     * share text fallbacks.
     */
    int appIconResId = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * the instance state and compared with the no_track string to decide whether a title may be
     * replaced or blanked.
     */
    private String statusText;

    /**
     * A ringtone request parked while permission dialogs or the write-settings screen are open.
     * The type is 1 (ringtone), 2 (notification) or 3 (alarm) and doubles as the permission
     * request code; -1 in either field means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * toast on screen instead of queuing another one.
     */
    private Toast toast = null;
    /**
     * Both start with the same default and are replaced by applyToolbarColors; textColor tints the
     * main controls and active mode indicators, dimTextColor the inactive ones.
     */
    private int textColor = 0xDFFFFFFF;
    private int dimTextColor = 0xDFFFFFFF;

    // the service
    private AudioService audioService;
    // service binding
    private boolean serviceBound = false;
    /**
     * Set when onStart or playTrack calls bindService and cleared only in onStop; it keeps onStart
     * from binding a second time while onServiceConnected is still pending.
     */
    private boolean serviceBinding = false;

    // cache binding
    private AudioCacheService audioCacheService;
    /**
     * Set from the return value of bindService in onStart and again in onServiceConnected; onStop
     * unbinds only when it is true.
     */
    private boolean cacheBound = false;

    /**
     * Applies the mode to the service and the local playlist, repaints the indicator and stores
     * the constant's name under REPEAT_MODE, where getRepeatMode reads it back. The options menu
     * passes a null message and stays silent; the repeat indicator button passes text that is
     * shown as a toast. commit writes synchronously, so the stored value is in place before this
     * returns.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Only SHUFFLE reorders anything: the local playlist is shuffled, and so is the service's
     * playlist unless it already holds the same tracks as the local one. Switching to SEQUENTIAL
     * only sets the mode field on both lists. The mode is then shown on the indicator and stored
     * under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // With no local playlist the service's list is shuffled on its own; with one,
            // hasSameTracks decides whether the service's list needs its own shuffle.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameTracks(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The stored preference wins. loadRepeatMode returns null only when no preferences object is
     * available and otherwise yields the stored name or OFF. For example, with nothing stored yet
     * the result is OFF even if the playlist carries ALL_TRACKS; the playlist and the service are
     * asked only in the null case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored value, or SEQUENTIAL when nothing is stored; the
     * playlist and service fallbacks apply only when no preferences object is available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a constant name;
     * setRepeatMode writes name(), so its own values read back unchanged.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences sharedPreferences = getPrefs();
        return sharedPreferences != null ? Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences sharedPreferences = getPrefs();
        return sharedPreferences != null ? Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * A fixed, app-private preferences file used for the two mode settings; the list position uses
     * the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev14664.app122452.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Scrolls to the first fully visible row saved by saveListPosition, or to the top when nothing
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Runs from onPause and before a refresh. It records the first fully visible row and, when a
     * playlist exists, its playback state name and current index. Nothing is written while the
     * layout manager is missing.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION means no row is fully visible, as with an empty list; it is stored as 0.
            int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstItemPosition == RecyclerView.NO_POSITION) {
                firstItemPosition = 0;
            }
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstItemPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.currentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    ///////////////////// *** Option Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the share item as a toolbar icon when showShareMenu is set and removes it
        // otherwise. The refresh item stays only when needRefreshAction is set. Its reference is
        // stored so that showRefreshAction and hideRefreshAction can reach it, and a progress
        // request that arrived before the menu existed is honoured here.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // showRefreshAction sets startProgressWhenReady when it ran while there was no refresh
            // item.
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Runs before each display of the menu, so the checked sub-items follow the stored modes even
     * after they were changed with the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                MenuItem subitem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                // Any mode other than ONE_TRACK or ALL_TRACKS checks the off entry; a stored
                // ONE_TRACK, for example, checks repeat_mode_single.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int subitemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        subitemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        subitemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem subitem = submenu.findItem(subitemId);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for the items it consumes. All other items go on to the base class, and so do
     * the two shuffle items after their mode has been applied.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The repeat entries act only once a playlist exists; before that they go to the base
            // class unchanged.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll position first, then asks the playlist manager to rebuild the
            // playlist from the resource arrays; the list reloads when PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The stop request goes to the service as a started-service intent built from the
            // action string the service supplies, not as a direct method call.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // The share text comes from the service's current track when it has one: its title,
            // unless that is the no_track placeholder, then the URI of a playable item after a
            // space. Without a service track, buildTrackText formats the local playlist's selected
            // item. If both give nothing, the app name fills the listening_to text.
            case R.id.share: {
                String actionText = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        actionText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isPlayable()) {
                        if (actionText.length() > 0) {
                            actionText += " ";
                        }
                        actionText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.currentIndex() != -1) {
                    actionText = buildTrackText(playlist.getCurrentItem());
                }
                if (actionText.length() == 0) {
                    actionText = getString(R.string.listening_to, AppIconHelper.getAppName(this, appIconResId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, actionText);
                startActivity(intent);
                handled = true;
                break;
            }
        }
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return Audioplayer_1579343669_d876474f97.parentReachability.isReachable(this, "material");
    }

    // keeps the track the service is playing selected in a freshly loaded playlist
    void syncPlaylistState(Playlist playlist) {
        // Only runs with both a bound service and a playlist; without the service the new list is
        // not handed over at all.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareSync();
                // Nothing is reselected when the service's list matches the current field.
                // Otherwise, if the service's list is not the same playlist as the new one, the
                // method returns and the service keeps its own queue.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service's current index counts only if the item there is the track the
                    // service is playing. Otherwise the playing item is looked up in the new list,
                    // first as an item and then by URL, and the result is -1 when the service has
                    // no current item.
                    int index = servicePlaylist.currentIndex();
                    if (index == -1 || !AudioItem.sameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUrl(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that fails hasIndex leaves the new list's selection as it was
                    // loaded.
                    if (playlist.hasIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list.
                playlist.playbackState = audioService.getPlaybackState();
            }
            // Reached whenever the service is bound and the method did not return early, including
            // when the service had no playlist; the service then holds the new list with
            // startIndex reset to 0.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }

    /**
     * The playlist reaches the manager through its static setCurrentPlaylist slot, not as an
     * intent extra; the SAVE intent only names the JSON file to write. PlaylistManagerReceiver
     * handles the PLAYLIST_SAVED and ERROR broadcasts.
     */
    private void savePlaylistToService() {
        Intent intent = new Intent("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1579343669_d876474f97_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579343669_d876474f97_playlist.json");
        Audioplayer_1579343669_d876474f97_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the saved JSON file, passing the largest accepted age in
     * milliseconds. onCreate and onRestart pass 24 * 60 * 60 * 1000 = 86,400,000 (one day), and
     * onCreate passes 0 while restoring a track info lookup or dialog. The result arrives as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long expirationThreshold) {
        Intent intent = new Intent("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1579343669_d876474f97_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579343669_d876474f97_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationThreshold);
        startService(intent);
    }

    /**
     * Contents and scroll offset of the track info dialog. onSaveInstanceState and onCreate carry
     * them across recreation so that onPrepareDialog can refill the dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info lookup is running. It is saved in the instance state, and when it is
     * present onCreate treats the start as a restore.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup task; it is cancelled in onDestroy and when the progress dialog is
     * cancelled.
     */
    ServiceTaskStub activeTask;
    /**
     * URL of the last live stream whose lookup returned no info; isNewBadHtml compares against it
     * so that stream is not queried again.
     */
    volatile String lastBadHtml;

    /**
     * True when the track resource arrays hold tracks that the playlist manager must expand. It
     * switches the screen to loading, saving and refreshing through the manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first track is played once both the playlist and the service are present;
     * onCreate sets it to false.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, or null before the menu is created or after needRefreshAction removed
     * it.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a refresh progress request made while refreshItem was null.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
     * and restored from the instance state.
     */
    private boolean needRefreshAction;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1579343669_d876474f97_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * True while the track info dialog is open; OK and cancel clear it, and onCreate passes a max
     * age of 0 to loadPlaylist when it was open.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen shows. It may be replaced by a loaded or expanded list and, in
     * onServiceConnected, by the service's own instance when both are the same playlist.
     */
    private Playlist playlist;

    // Controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private CacheStatusListener cacheTask;

    /**
     * Builds an empty playlist shell that carries the folder, source, stored modes and this class
     * name as id, and parks it in the manager's static slot. The EXPAND intent then passes the ids
     * of the four resource arrays: files, titles, descriptions and types. SAVE_AFTER_EXPANDING
     * asks the manager to write the JSON file as well, and the PLAYLIST_EXPANDED handler does not
     * call savePlaylistToService itself. The refresh progress shows until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1579343669_d876474f97_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1579343669_d876474f97/playlist_0";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        // The id is the class name, the same as for lists built directly from resources in
        // onCreate.
        builder.playlistId = getClass().getName();
        Audioplayer_1579343669_d876474f97_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1579343669_d876474f97_track_files);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1579343669_d876474f97_track_titles);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1579343669_d876474f97_track_descriptions);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1579343669_d876474f97_track_types);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579343669_d876474f97_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Shows the current playlist. The first call creates the adapter, with this activity as its
     * click and context-menu listener; later calls swap the playlist into it. It then resyncs
     * cache states, restores the saved scroll position and, when the service is already bound,
     * serves a pending auto-play request.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1579343669_d876474f97));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // A fresh sync pass runs against the list now shown, so rows pick up cache and playback
        // states; it refreshes the adapter only if a state changed.
        syncTask = new CacheStateSyncTask();
        syncTask.activity = this;
        syncTask.execute();
        // Restored after the adapter is set, so the position refers to rows of the current list.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // A track given by the launching intent takes priority over autoPlayPending. It starts
            // only while the service is stopped, or is paused on another playlist, so a track that
            // is already playing is not interrupted. The request is cleared either way, so it
            // fires at most once.
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing to auto-play: return before autoPlayPending is cleared.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Sets up the controls and list, restores saved state and picks where the playlist comes from.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because onStart registers all three receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // inject toolbar
        setToolbarTitle(R.string.Audioplayer_1579343669_d876474f97_activity_title);
        // inject music controls
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID leaves the inflated layout with its own id. onToolbarSwatchReady later
            // looks up R.id.music_controls and casts it to a LinearLayout.
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            // A stub that inflated nothing is hidden so it takes no space.
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Kept in fields so that updatePlayButtons can toggle their visibility without another
        // lookup.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }


        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The list uses a linear layout; setHasFixedSize tells the RecyclerView that adapter
        // changes do not alter its own size.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when a track info lookup was in progress in the saved state. Together with
        // showingTrackInfo it selects a max age of 0 for loadPlaylist.
        boolean restoring = false;

        // Resolved once per instance; -1 marks it as not yet looked up.
        if (appIconResId == -1) {
            appIconResId = AppIconHelper.getAppIconRes(this);
        }

        // Restores the track info dialog state, the title text and the refresh and expandability
        // flags written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoring = pendingTrackItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown at once, before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // A recreated screen keeps its intent, whose auto-play track was played already.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Picks the playlist source. When the manager is idle, an expandable playlist is loaded
        // from the saved file, and any other playlist is built from the resource arrays here and
        // shown at once. When the manager is still loading or expanding for an earlier instance,
        // nothing new is started and its broadcast delivers the list.
        autoPlayPending = false;
        if (!Audioplayer_1579343669_d876474f97_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasResourceTracks(this, R.array.Audioplayer_1579343669_d876474f97_track_types, R.array.Audioplayer_1579343669_d876474f97_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(restoring || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = "Audioplayer_1579343669_d876474f97/playlist_0";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1579343669_d876474f97_track_files, R.array.Audioplayer_1579343669_d876474f97_track_titles, R.array.Audioplayer_1579343669_d876474f97_track_descriptions, R.array.Audioplayer_1579343669_d876474f97_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.playlistId = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // On a fresh start the flags are computed here; a recreated screen already restored
            // them from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasResourceTracks(this, R.array.Audioplayer_1579343669_d876474f97_track_types, R.array.Audioplayer_1579343669_d876474f97_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion that is already running shows its refresh progress on this instance
            // too.
            if (Audioplayer_1579343669_d876474f97_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // Stored in displayRotation, which stays -1 if no display is returned.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 means no swatch yet, so the controls start in the toolbar theme's colors;
        // onToolbarSwatchReady repaints them later.
        applyToolbarColors(-1);
    }

    // display rotation at creation time
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none.
     * refreshPlaylistAdapter or onServiceConnected consumes it, whichever one finds both the
     * playlist and the service, and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * A background of -1 leaves the music controls' background as it is; any other value is stored
     * and painted behind them. Text colors are reapplied in both cases.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchBgColor, int swatchTextColor) {
        if (swatchBgColor != -1) {
            this.toolbarSwatchColor = swatchBgColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(swatchTextColor);
    }

    /**
     * With -1 the text color comes from the toolbar theme, or stays at its previous value when no
     * theme resolves; otherwise the swatch's text color is used. dimTextColor is derived from it
     * through the theme's secondary color and falls back to the same color. Buttons, times and
     * title take textColor, the shuffle and repeat indicators start dim, and the indicator
     * updaters retint them by mode.
     */
    private void applyToolbarColors(int swatchTextColor) {
        if (swatchTextColor == -1) {
            int activeTheme = DisplayUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
            if (activeTheme != 0) {
                Context themedContext = DisplayUtils.getThemedContext(this, activeTheme);
                textColor = DisplayUtils.getToolbarColor(themedContext);
            }
        } else {
            textColor = swatchTextColor;
        }
        this.dimTextColor = this.textColor;
        // Resolved again here because the first lookup runs only in the -1 branch.
        int activeTheme = DisplayUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
        if (activeTheme != 0) {
            Context themedContext = DisplayUtils.getThemedContext(this, activeTheme);
            this.dimTextColor = DisplayUtils.getSecondaryColor(themedContext, this.textColor);
        }
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(textColor);
        }
        TextView currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(textColor);
        }
        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(textColor);
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Created and registered in onStart, unregistered and set to null in onStop; a null field
     * means the receiver is not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * "Audio".toLowerCase() + "_event" gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the audio service, starts and binds the cache service, registers the three receivers
     * and redraws the controls. onStop reverses these steps, and the flag and null checks keep a
     * repeated onStart from binding or registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding blocks a second bind while the first connection is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev14664.app122452.audio.action.START", null,
                    this, AudioService.class);
            // PLAYER_TYPE is 0 here, as in the play intents built by onClick and the
            // download-and-play action.
            intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Started as well as bound, so that a download outlives the screen.
            Intent cacheIntent = new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class);
            startService(cacheIntent);
            cacheBound = bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // These are local broadcasts, so they reach the receivers only when sent within this
        // process through LocalBroadcastManager.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app122452.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app122452.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app122452.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app122452.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev14664.app122452.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Draws the controls now; if no service has connected yet, this shows the stopped,
        // no-track state.
        updatePlaybackUi();
    }


    /**
     * Only expandable playlists are refreshed on return. An EXPANDED status runs the expansion
     * again and SAVED reloads the file with a one-day max age; any other status leaves the list as
     * it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1579343669_d876474f97_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the scroll position and playback selection at every pause and clears
     * retainingInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * The body is empty and the base implementation is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * After the base handling, the ad is shown in the same contentAdLayout that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync pass, unbinds both services, unregisters the receivers and drops cached views.
     * audioService itself stays set until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1579343669_d876474f97_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToService();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // A bind still waiting for onServiceConnected, or one whose service went away, is
        // released as well.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // With trackTitleView dropped, the next updatePlaybackUi takes the title from the service
        // again and looks up the seek bar anew; seekUpdater stops rescheduling while seekBar is
        // null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
        // The paused time blinks only while the screen shows; onServiceConnected starts it again.
        hideLoadingIndicator();
    }

    /**
     * Cancels a running track info lookup and forgets its item and the service before the base
     * class tears the screen down.
     */
    @Override
    public void onDestroy() {
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * GettingTrackInfo is written only while a lookup is pending, so onCreate's restoring flag is
     * true only then. The dialog's scroll offset is captured only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects the index in the local playlist first. Then, if the adapter has an item there and a
     * service is known, it hands the playlist to the service with auto-play off and sends a PLAY
     * intent carrying the index. Without a bound connection the same intent is also used to bind;
     * otherwise the controls are redrawn at once. Without an adapter item or a service, only the
     * local selection changes.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so that updatePlaybackUi replaces the title with the new track's.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Reconciles the cache service's per-URL states with the files on disk and with what the
     * service is playing, off the main thread, and refreshes the list only when a state changed.
     * The activity field must be set before execute, and the loops stop early once the task is
     * cancelled, as onStop does.
     */
    final class CacheStateSyncTask extends AsyncTask {

        Audioplayer_1579343669_d876474f97 activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean needRefresh = false;
            // Nothing is checked until both the playlist and the cache service are present, and
            // the result is then false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean hasConnection = ConnectionState.isConnected();
                boolean allowCache = ConnectionState.isDownloadAllowed();
                if (activity.audioService != null) {
                    // the service is bound: compare with its playback queue
                    boolean queued = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service queues another playlist, an empty placeholder item stands
                    // in for its current track.
                    AudioItem current = queued ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemUrl = item.uri;
                            boolean isCurrent = item.isSameTrack(current);
                            if (activity.audioCacheService.isTracked(itemUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);
                                // A pinned item keeps its cached mark only while a connection
                                // exists and its file is in the cache directory.
                                if (cacheItem.pinned) {
                                    if (!(hasConnection && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        // a pinned file has disappeared: remove cached state:
                                        activity.audioCacheService.setCached(itemUrl, false);
                                        needRefresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.Status.DOWNLOADED) {
                                    if (hasConnection && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        // file(s) are still in cache:
                                        activity.audioCacheService.setCached(itemUrl, true);
                                    } else {
                                        // file(s) have disappeared: reset the state:
                                        activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.NONE);
                                    }
                                    needRefresh = true;
                                }
                                // Queued downloads are requested only while downloads are allowed,
                                // and only for remote tracks that are not live streams.
                                CacheItem.Status cacheState = cacheItem.state;
                                if (allowCache && cacheState == CacheItem.Status.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.audioCacheService.requestDownload(item.uri);
                                    }
                                } else if (cacheState == CacheItem.Status.PLAYING || cacheState == CacheItem.Status.STREAMING) {
                                    if (!(queued && isCurrent)) {
                                        // not the current track of the service queue:
                                        activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.STOPPED);
                                        needRefresh = true;
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while it plays
                            // and PAUSED while it is paused; in any other state it is left as it
                            // is.
                            if (queued && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.PLAYING);
                                    }
                                    needRefresh = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.PAUSED);
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                } else {
                    // no service bound: only check the cached files
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
                        // Without the service only file presence is reconciled; playing and queued
                        // states are not touched.
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemUrl = item.uri;
                            if (activity.audioCacheService.isTracked(itemUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);
                                if (cacheItem.pinned) {
                                    if (!(hasConnection && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        // a pinned file has disappeared: remove cached state:
                                        activity.audioCacheService.setCached(itemUrl, false);
                                        needRefresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.Status.DOWNLOADED) {
                                    if (hasConnection && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        // file(s) are still in cache:
                                        activity.audioCacheService.setCached(itemUrl, true);
                                    } else {
                                        // file(s) have disappeared: reset the state:
                                        activity.audioCacheService.setItemState(itemUrl, CacheItem.Status.NONE);
                                    }
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(needRefresh);
        }

        /**
         * A cancelled task or a pass that changed nothing leaves the adapter alone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean needRefresh = (Boolean)result;
            if (!isCancelled() && needRefresh && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    private CacheStateSyncTask syncTask;

    /**
     * Returns false for a null or empty name and while the cache service is unbound. Otherwise the
     * file of that name is looked up in the cache service's cache directory.
     */
    boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Follows the audio service's broadcasts and updates the controls. Broadcasts are dropped
     * while no service is bound or while the service holds a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            // The STATE extra must name a PlaybackState constant; valueOf throws for a null or
            // unknown name.
            if ("com.ixlerel.dev14664.app122452.broadcast.STATE_CHANGED".equals(action)) {
                // state changed
                String stateString = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Preparing shows the new title and the pause button and puts the position
                    // back to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }
                        updatePlayButtons(true);
                        hideLoadingIndicator();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // The title is blanked unless it already shows the no_track text.
                    case Stopped:
                        resetPosition();
                        updatePlayButtons(false);
                        hideLoadingIndicator();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        hideLoadingIndicator();
                        break;
                    // Paused keeps the position and makes the current time blink.
                    case Paused:
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so they reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev14664.app122452.broadcast.POSITION_CHANGED".equals(action)) {
                // position changed
                if (Audioplayer_1579343669_d876474f97.this.seekBar != null) {
                    // SEEK_POSITION is in the same units as the seek bar's max, which
                    // updatePlaybackUi sets from getDuration.
                    int position = intent.getIntExtra("com.ixlerel.dev14664.app122452.extra.SEEK_POSITION", 0);
                    Audioplayer_1579343669_d876474f97.this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.formatTime(position));
                }
            } else if ("com.ixlerel.dev14664.app122452.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. While the service is stopped, non-empty text blanks
                // a title that shows anything but no_track. For example, a stopped service that
                // announces "Song A" while the title reads "Song A" leaves the title empty.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev14664.app122452.broadcast.TRACK_CHANGED".equals(action)) {
                // track changed
            } else if ("com.ixlerel.dev14664.app122452.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title; a missing message changes nothing.
                final String message = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev14664.app122452.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED replace the local playlist with
     * the manager's static current playlist, apply the stored modes and sync the selection with
     * the service; NOT_LOADED falls back to expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, because afterwards isSameAs would compare
                // against the new list. The service is resynced only if it had no playlist or held
                // the previous local one.
                boolean syncService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager's static slot holds the playlist it just produced; null leaves
                // everything as it was.
                Playlist source = Audioplayer_1579343669_d876474f97_PlaylistManager.getCurrentPlaylist();
                if (source != null) {
                    Audioplayer_1579343669_d876474f97.this.playlist = source;
                    // The stored modes override any modes that came with the loaded file.
                    Audioplayer_1579343669_d876474f97.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1579343669_d876474f97.this.playlist.shuffleMode = shuffleMode;
                    syncPlaylistState(Audioplayer_1579343669_d876474f97.this.playlist);
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    // The loaded list is written back to the file after each load.
                    savePlaylistToService();
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    // A service paused on this playlist makes the current time blink again.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // no saved playlist could be loaded: expand it
                expandPlaylist();
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // with sync to audioService:
                boolean syncService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist source = Audioplayer_1579343669_d876474f97_PlaylistManager.getCurrentPlaylist();
                if (source != null) {
                    Audioplayer_1579343669_d876474f97.this.playlist = source;
                    Audioplayer_1579343669_d876474f97.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1579343669_d876474f97.this.playlist.shuffleMode = shuffleMode;
                    syncPlaylistState(Audioplayer_1579343669_d876474f97.this.playlist);
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Hidden even when the manager delivered no playlist.
                hideRefreshAction();
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579343669_d876474f97.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING has an effect
                // here, hiding the refresh progress.
                String statusName = intent.getStringExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Expands the refresh item's action view. Before the menu exists, it sets
     * startProgressWhenReady instead, so that onCreateOptionsMenu does it later.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clearing the flag stops a later onCreateOptionsMenu from expanding the item again.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Connection for the audio service that onStart and playTrack bind.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // we've bound to AudioService and cast the IBinder and get AudioService instance
            ServiceBinder binder = (ServiceBinder)service;
            // The binder carries a reference to the service. audioService stays null if that
            // reference is already cleared, and the checks below then skip the playlist hand-over.
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
            }

            // Playlist hand-over: an empty service gets this playlist. A service holding the same
            // playlist lends its instance, so both sides share one object and the adapter shows
            // it. A service on another playlist is left alone.
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSameAs(servicePlaylist)){
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // Here an auto-play request plays at once and is cleared;
                    // refreshPlaylistAdapter serves it instead when the playlist arrives after the
                    // connection.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service that onStart starts and binds.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // we've bound to AudioCacheService and cast the IBinder and get AudioCacheService instance
            ServiceBinder binder = (ServiceBinder)iBinder;
            audioCacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;

            // The shared cache file is selected first and this screen's own cache file is merged
            // next; the sync pass then reconciles states for the current playlist.
            audioCacheService.setCurrentCache("audio_cache.dat");
            audioCacheService.mergeCacheFile("Audioplayer_1579343669_d876474f97_cache.dat");
            syncTask = new CacheStateSyncTask();
            syncTask.activity = Audioplayer_1579343669_d876474f97.this;
            syncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            cacheTask = null;
        }
    };

    /**
     * Request codes 1, 2 and 3 are the ringtone types that handleRingtoneRequest passes to
     * requestPermissions; on a grant the parked track is set as ringtone, notification or alarm
     * sound. Every result, granted or not, clears the parked request, and other codes also reach
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * From API 23 on, changing system sound settings needs the user's grant on the system's
     * write-settings screen. The dialog's OK opens that screen for this package, and
     * onActivityResult continues with REQUEST_CODE_MANAGE_WRITE_SETTINGS. Cancel, dismissal or any
     * other button clears the parked request.
     */
    private void requestWriteSettings(final int type, final int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        String requestText = getString(R.string.write_settings_permission_request);
        showPermissionRationale(requestText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev14664.app122452"));
                        startActivityForResult(intent, REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Before API 23 there is no write-settings grant to check, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Second step of the ringtone flow, after the write-settings check. With storage permission
     * already granted, the track is set right away. Otherwise the permission is requested with the
     * type as request code, behind a rationale dialog when the system asks for one, and the parked
     * request lets onRequestPermissionsResult finish the job.
     */
    private void handleRingtoneRequest(final int type, final int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Audioplayer_1579343669_d876474f97.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String requestText = getString(R.string.file_save_permission_request);
                showPermissionRationale(requestText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1579343669_d876474f97.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType /*request code*/);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1579343669_d876474f97.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type /*request code*/);
            }
        } else {
            // Types other than 1, 2 and 3 set nothing; the parked request is cleared either way.
            switch (type) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument; the
     * cancel listener covers the back key and taps outside the dialog.
     */
    private void showPermissionRationale(String requestText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(requestText)
                .setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Switches for the context menu entries and their handlers; showShareMenu controls the toolbar
     * share item.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;

    /**
     * The visibility the blinker applies on its next run; it flips after each run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that constructed the
     * activity.
     */
    private final Handler handler = new Handler();

    /**
     * Kept apart from the permission request codes 1 to 3 that onRequestPermissionsResult handles.
     */
    private static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 50;

    /**
     * On return from the write-settings screen, a granted write permission sends the parked
     * request on to the storage permission step; without the grant the request is dropped. The
     * base class sees every result afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    handleRingtoneRequest(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Item ids carry the track index and group ids carry the action: 6 track info, 1 ringtone, 2
     * notification sound, 3 alarm sound, 4 share, 11 to 19 the cache and playback actions.
     * onContextItemSelected dispatches on the same group ids.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        // Only a valid track index gets a menu. The track info entry needs the item itself, and
        // the ringtone entry also needs a phone-capable device according to canSetRingtone.
        if (this.playlist != null && this.playlist.hasIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && canSetRingtone()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
            // The cache and playback entries are added for every valid track; their handlers check
            // whether they apply.
            menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
            menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
            menu.add(14, trackIndex, 0, R.string.audio_context_menu_play);
            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
            menu.add(18, trackIndex, 0, R.string.audio_context_menu_restart);
            menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete_cached);
        }
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED, meaning mounted with read and
     * write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats a track for sharing: the title, then album, artist and year in parentheses joined by
     * commas, each part only if non-empty, then the URI of a playable item after a space. For
     * example, title Song, album LP and year 1999 with no artist give "Song (LP, 1999)". Without a
     * title only the URI is used, and a null item yields an empty string; the result fills the
     * listening_to format.
     */
    private String buildTrackText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                trackText = title;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            trackText += artist;
                            if (hasYear) {
                                trackText += ", " + year;
                            }
                        } else if (hasYear) {
                            trackText += year;
                        }
                    }
                    trackText += ")";
                }
                if (item.isPlayable()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    trackText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * The item id is the track index and the group id is the action, as set up in
     * onCreateContextMenu. An id of -1 and unknown groups go to the base class; every handled
     * group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = item.getItemId();
        if (index != -1) {
            int group = item.getGroupId();
            switch (group) {
                // The ringtone groups first need the write-settings grant, and
                // handleRingtoneRequest then checks storage permission.
                case 1:
                    if (showRingtoneOption) {
                        if (canWriteSettings()) {
                            handleRingtoneRequest(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            handleRingtoneRequest(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            handleRingtoneRequest(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;
                case 4:
                    if (showShareOption) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                String title = buildTrackText(shareItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, AppIconHelper.getAppName(this, appIconResId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Parks the item and shows the progress dialog; onPrepareDialog starts the actual
                // lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;
                            showDialog(PROGRESS_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Download and play, for remote tracks that are not live streams. A PLAY intent
                // for this track is wrapped in a PendingIntent and handed to the cache service
                // with the download, together with a PendingIntent for the manager's
                // createLoadIntent. Each PendingIntent gets a fresh request id from
                // RequestIdGenerator, so intents that differ only in their extras stay separate.
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (trackItem.isRemote() && !trackItem.source.isLive()) {
                                int playRequestId = RequestIdGenerator.nextId();
                                Playlist currentPlaylist = playlist;
                                String title = trackItem.title;
                                Intent playIntent = new Intent("com.ixlerel.dev14664.app122452.audio.action.PLAY", null,
                                        this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1579343669_d876474f97_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1579343669_d876474f97_PlaylistManager.createLoadIntent(this, "Audioplayer_1579343669_d876474f97_playlist.json");
                                int loadRequestId = RequestIdGenerator.nextId();
                                playIntent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                        loadRequestId, loadIntent, 0));

                                PendingIntent pendingIntent = PendingIntent.getService(this, playRequestId, playIntent, 0);
                                if (pendingIntent != null) {
                                    // Without a bound cache service, the same request goes out as
                                    // a DOWNLOAD intent with AUTOPLAY set and the PendingIntent
                                    // attached.
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(trackItem.uri, false, true, pendingIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DOWNLOAD", null,
                                                this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", trackItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                // Download only, under the same remote and not-live condition as
                // download-and-play, with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (trackItem.isRemote() && !trackItem.source.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(trackItem.uri);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", trackItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is the one playing.
                case 16:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isIndexPlaying(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isIndexPlaying(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Restart seeks the playing row to 0 and resets its stored progress. Any other row
                // only gets its stored progress reset, which needs the cache service. The list
                // redraws when either happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean acted = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isIndexPlaying(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUrl(index), 0);
                            }
                            acted = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUrl(index), 0);
                            acted = true;
                        }
                        if (acted) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound service, or with a DELETE intent when
                // the service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", trackItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflated by onCreateDialog for TRACK_INFO_DIALOG; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Ids for the activity's managed dialogs, shown with showDialog and discarded with
     * removeDialog.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int PROGRESS_TRACK_INFO_DIALOG = 3;

    /**
     * The info dialog clears showingTrackInfo on OK or cancel. The progress dialog's cancel stops
     * a running lookup and removes the dialog, so the next showDialog builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        android.support.v7.app.AlertDialog.Builder builder;
        switch (id) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                builder = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            case PROGRESS_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no lookup running, cancelling only dismisses the dialog.
                        if (activeTask != null) {
                            activeTask.cancel(true);
                            activeTask = null;
                            pendingTrackItem = null;
                            removeDialog(PROGRESS_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /*
     * This method is called whenever the dialog is reused, so this is where you need to
     * set the things that are variable.
     */
    @Override
    protected void onPrepareDialog(int dialogType, final Dialog dialog) {
        super.onPrepareDialog(dialogType, dialog);
        // The info dialog is filled from the trackInfo fields. Artist, album, year, stream data
        // and description are each hidden together with their heading and line when empty.
        if (dialogType == TRACK_INFO_DIALOG) {
            if (this.showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // artist
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // album
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                // year
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                // shoutcast
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                // description
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, so it runs
                        // after the dialog's views are laid out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (dialogType == PROGRESS_TRACK_INFO_DIALOG) {
            // Showing the progress dialog starts the lookup for pendingTrackItem by kind: live
            // streams query the stream server unless the URL failed last time, assets are read
            // from the app's assets, and other tracks are read remotely.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.source.isLive()) {
                    String url = item.uri;
                    // A stream whose previous lookup gave no info is not queried again; the dialog
                    // then shows the item's own fields via TrackInfo.empty().
                    if (isNewBadHtml(url)) {
                        pendingTrackItem = item;
                        TrackInfoLoader task = new TrackInfoLoader(new TrackInfoLoader.AudioDownloadListener() {
                            @Override
                            public void onComplete(TrackInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        activeTask = task;
                        task.execute(url);
                        return;
                    }
                    showTrackInfo(item, TrackInfo.empty());
                    return;
                }
                pendingTrackItem = item;
                // Shared by the asset and remote readers: an empty tag title falls back to the
                // item title, the stream data field is cleared and the description comes from the
                // item. The dialog switch is posted to the handler.
                TrackInfoReceiver.Callback tagCallback = new TrackInfoReceiver.Callback() {
                    @Override
                    public void onComplete(final String title, final String artist, final String album, final String year) {
                        activeTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(PROGRESS_TRACK_INFO_DIALOG);
                                    if (title != null && title.length() > 0) {
                                        trackInfoTitle = title;
                                    } else {
                                        trackInfoTitle = item.title;
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    TrackInfoReceiver trackInfoTask = new TrackInfoReceiver(tagCallback);
                    activeTask = trackInfoTask;
                    try {
                        String trackUrl = item.uri;
                        // Assets sit under the playlist folder; folder
                        // "Audioplayer_1579343669_d876474f97/playlist_0" and uri "track.mp3" give
                        // "Audioplayer_1579343669_d876474f97/playlist_0/track.mp3".
                        String audioFolder = playlist.folder;
                        if (audioFolder != null && !"".equals(audioFolder)) {
                            trackUrl = audioFolder + "/" + trackUrl;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(trackUrl);
                        trackInfoTask.execute(afd);
                        return;
                    } catch (IOException e) {
                        // An unreadable asset still opens the info dialog, showing only the item's
                        // own title and description.
                        e.printStackTrace();
                        activeTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(PROGRESS_TRACK_INFO_DIALOG);
                                    applyStreamInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteTrackInfoLoader remoteTask = new RemoteTrackInfoLoader(tagCallback);
                activeTask = remoteTask;
                remoteTask.execute(item.uri);
                return;
            }
            // Without a pending item the progress dialog is removed in a posted runnable, after
            // the current show has finished.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(PROGRESS_TRACK_INFO_DIALOG);
                    }
                });
            }
        }
    }

    /**
     * Completion of a live-stream lookup: clears the lookup state and, on the handler, replaces
     * the progress dialog with the info dialog filled by applyStreamInfo.
     */
    void showTrackInfo(final AudioItem item, final TrackInfo info) {
        activeTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_TRACK_INFO_DIALOG);
                    applyStreamInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    // A failed lookup (no info) is remembered, so the next request skips it.
                    if (info == null && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    // fills the track info fields from the item and, if present, the stream server's metadata
    private void applyStreamInfo(AudioItem item, TrackInfo info) {
        // TrackInfo.empty() is compared by reference and treated like null.
        if (info != null && info != TrackInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title follows after a blank line: item title Radio and song Tune give
            // Radio, two line separators, then Tune.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // Stream data has five lines: online or offline (a non-zero streamStatus counts as
            // online), current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                    getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every stream result.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False for null; otherwise true unless the URL equals lastBadHtml. In a fresh instance
     * lastBadHtml starts null, so the first URL counts as new.
     */
    private boolean isNewBadHtml(String htmlUrl) {
        return htmlUrl != null && !htmlUrl.equals(lastBadHtml);
    }

    // the track info helpers' hooks: the lookup has ended; the info dialog opens scrolled to the top
    void stopLoadingAnimation() {
        activeTask = null;
        pendingTrackItem = null;
    }

    void updateScrolling() {
        trackInfoScrollY = 0;
    }

    /**
     * A missing TelephonyManager counts as capable. PHONE_TYPE_NONE means the device has no phone
     * radio, and the ringtone entry is then hidden and refused.
     */
    private boolean canSetRingtone() {
        TelephonyManager tm= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, a track that is
     * not a live stream and, for the ringtone type only, a phone-capable device; each failure
     * shows its own toast. On success SetRingtoneService receives the item, the playlist folder
     * and the type.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.hasIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (!item.source.isLive()) {
                        if (canSetRingtone() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            serviceIntent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have names, and any other value throws; the callers in
     * this class pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Handles the music control buttons and the two mode indicators, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            // Play hands the local playlist to the service and asks for its selected index, or for
            // 0 when there is no playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                int currentIndex;
                if (playlist != null) {
                    currentIndex = playlist.currentIndex();
                } else {
                    currentIndex = 0;
                }
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Prev and next go to the service while it holds this playlist. Otherwise only the
            // local selection moves and the list redraws, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between its two modes and announces the new one.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
            // each step.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Redraws the seek bar, times, title and play/pause from the service when it holds this
     * playlist, and resets them to the stopped, no-track state otherwise. The seek bar is looked
     * up on each call because onStop drops it.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    // The bar's max is the duration, so positions from the service and from
                    // POSITION_CHANGED map onto it directly.
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no title view is cached yet or the current
                    // text is missing or no_track, so a title set by NOW_PLAYING_TEXT_CHANGED or
                    // an error survives redraws.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getCurrentTitle());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 shows as 0 on the bar and as 0:00; a duration of -1
                    // likewise shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.formatTime(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // While playing, seekUpdater starts its one-second refresh loop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A user drag seeks the service only while it holds this playlist; the time label
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // seek when user drags seek bar
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.formatTime(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);

                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                hideLoadingIndicator();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True when the service holds the same playlist as this screen, whether it is playing, paused
     * or stopped; most playback updates depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Play and pause are shown in turn, one at a time; playing counts only while the service holds
     * this playlist.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads both modes from preferences and repaints the two indicators.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * SHUFFLE brightens the icon to textColor and keeps its drawable; SEQUENTIAL and any other
     * mode restore the shuffle icon in the dim color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon dimmed. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both ending in textColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(DisplayUtils.getThemeColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimTextColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Refreshes position and time every 1000 ms while the service plays, rescheduling itself on
     * the seek bar. The loop ends once playback stops or onStop drops seekBar.
     */
    private Runnable seekUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }

    };

    /**
     * Puts the bar and the time label back to zero, looking the bar up again if onStop dropped it.
     */
    private void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state and later comparisons
     * see the latest text.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Stops the blinking and leaves the time visible; both steps need currentTimeView to have been
     * looked up already.
     */
    private void hideLoadingIndicator() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    // blinks the current time while playback is paused
    private PeriodicRunner blinker = new PeriodicRunner(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Looked up by updatePlaybackUi and resetPosition, and cleared in onStop.
     */
    private SeekBar seekBar;

    /**
     * Looked up on first use by the setters that write them.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

}
