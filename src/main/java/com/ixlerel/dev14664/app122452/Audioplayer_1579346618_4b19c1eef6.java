/*
 * Shows one playlist of audio tracks in a list with transport, shuffle and repeat controls, and
 * lets each track be played, downloaded, shared, inspected or set as a ringtone, notification or
 * alarm sound. Playback runs in AudioService and downloads in AudioCacheService; onStart binds
 * both and registers three local broadcast receivers, and onStop releases all of them, while the
 * fields playlist, audioService and cacheService tie the many callbacks together. The playlist is
 * either built at once from resource arrays or, when those arrays hold tracks that need the
 * playlist manager service, requested from that service with LOAD or EXPAND intents whose results
 * come back as broadcasts that replace the playlist and hand it to the player. User actions become
 * intents started on AudioService, and its state broadcasts drive the seek bar, times, title and
 * play/pause buttons. Track details are fetched by background tasks behind a progress dialog and
 * then appear in a second managed dialog.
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
import android.graphics.drawable.Drawable;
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
import android.support.v4.content.ContextCompat;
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
 * The activity itself listens for clicks on the control buttons and receives row clicks and
 * context-menu requests from PlaylistAdapter, so each of those paths ends in one of its methods
 * and shares its fields.
 */
public class Audioplayer_1579346618_4b19c1eef6 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener {

    /**
     * Ids for the legacy managed-dialog API: showDialog, onCreateDialog and onPrepareDialog all
     * switch on them. DIALOG_TRACK_INFO shows the gathered details and TASK_GET_TRACK_INFO is the
     * progress dialog shown while a lookup runs.
     */
    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Besides naming the progress dialog, preparing this dialog is what starts the lookup (see
     * onPrepareDialog), so showDialog(TASK_GET_TRACK_INFO) needs pendingItem set beforehand.
     */
    final static int TASK_GET_TRACK_INFO = 3;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86400000), passed as the max-age extra of a
     * LOAD request; onCreate passes 0 instead when track info was pending or showing at
     * recreation.
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
    private static boolean initialFlag = true;

    /**
     * One checker is shared by every instance of this screen because the field is static.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1579346618_4b19c1eef6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Overridden with an empty body, so the superclass version of this callback is not run for
     * this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * -1 means not resolved yet; onCreate resolves it once through AppIconHelper, and the share
     * actions use it to put the app name into the fallback text.
     */
    int appIconId = -1;
    /**
     * Ringtone type (1 ringtone, 2 notification, 3 alarm) of a permission flow in progress, also
     * used as the request code; -1 when no flow is pending. Every cancel and result path sets it
     * back to -1.
     */
    private int permissionRequestCode = -1;
    /**
     * Playlist position that the pending permission flow will apply once permission arrives; -1
     * when nothing is pending. It is kept in a field because the grant comes back later in
     * onRequestPermissionsResult or onActivityResult.
     */
    private int permissionPendingValue = -1;

    /**
     * Re-read from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * same Toast instead of creating another one.
     */
    private Toast toast = null;

    /**
     * Root of the track-info dialog layout, inflated in onCreateDialog; onPrepareDialog fills its
     * views and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Tint for play, pause, previous, next, the title and both times, and the on state of shuffle
     * and repeat; it keeps this starting value when neither a text colour nor a toolbar theme
     * supplies one.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the off state of shuffle and repeat; applyToolbarColors sets it equal to
     * primaryColor unless a toolbar theme gives a secondary colour.
     */
    private int accentColor = -536870913;
    /**
     * Background of the music controls bar, taken from the swatch passed to onToolbarSwatchReady.
     */
    private int swatchColor;

    /**
     * serviceBound becomes true in onServiceConnected; serviceBinding is set when bindService is
     * requested and stays set until onStop, so onStart does not issue a second bind while the
     * first is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches, all enabled here: the first four decide which context-menu entries exist
     * and whether their handlers act, and shareActionEnabled keeps or removes the toolbar share
     * item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Flipped by every run of blinker; the value chosen on one run is the visibility applied on
     * the next.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the no-argument constructor during construction, so it posts to the main
     * thread; the track-info callbacks use it to touch dialogs and fields from there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index requested by the launching intent, or -1 for none. It is consumed by whichever
     * of onServiceConnected or refreshPlaylistView first sees both a playlist and the service, and
     * reset to -1 there.
     */
    private int autoPlayTrack = -1;
    /**
     * Asks for track 0 to play once playlist and service are both present; onCreate clears it and
     * the two consumers clear it after use.
     */
    private boolean autoPlayPending = false;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Holds the result of bindService from onStart, so it is already true before the connection
     * arrives and onStop unbinds even a bind that has not connected yet.
     */
    private boolean cacheServiceBound;

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheStatusListener serviceTask;

    /**
     * The most recent cache reconciliation task; started when the cache service connects and on
     * every refreshPlaylistView, and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The controls are looked up lazily and kept; onStop drops seekBar and titleView so that
     * updatePlaybackUi and setTrackTitle look them up again on the next start.
     */
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * Each receiver is non-null exactly while it is registered with localBroadcastManager: onStart
     * creates and registers it, onStop unregisters it and sets it to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Text shown in the track-info dialog. It is filled by showTrackInfo or the lookup listeners
     * and saved and restored with the instance state, so the dialog can be rebuilt after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched, or null. It is restored in onCreate, where a non-null
     * value also makes the playlist load with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, kept so that cancelling the progress dialog or destroying the
     * screen can cancel it.
     */
    ServiceTaskStub pendingTask;
    /**
     * Uri of the last live-stream lookup that returned no info; isNewMetadata compares against it
     * so that uri is not fetched again. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Vertical scroll of the track-info dialog; it is saved while the dialog shows and reset to 0
     * whenever fresh info arrives.
     */
    int trackInfoScrollY;

    /**
     * The list shown on screen. It is replaced by the playlist manager broadcasts or by the
     * service's own instance in onServiceConnected, and is read by almost every action.
     */
    private Playlist playlist;
    /**
     * True when the track resources need the playlist manager service; it enables loading and
     * expanding through that service, saving on stop, the refresh action and the ad refresh on
     * restart.
     */
    private boolean playlistExpandable;
    /**
     * Records that refresh progress was requested before the options menu existed;
     * onCreateOptionsMenu expands the refresh item when it finds this set.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be visible; both of its dismiss paths clear it,
     * and onCreate uses a restored true to load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Null until the menu is created, and also when the refresh item was removed; showRefreshItem
     * and hideRefreshItem test it before touching the action view.
     */
    private MenuItem refreshItem;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists, so it can be saved
     * and compared against the no-track placeholder.
     */
    private String statusText;

    /**
     * Connection to AudioService. On connect it refreshes the controls, settles which playlist
     * instance the screen and the service share, and then starts any auto-play that was waiting
     * for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the ServiceBinder returned from onBind() and get the service
            // from it
            ServiceBinder binder = (ServiceBinder) service;
            // The later steps test audioService for null before using it.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // The controls are redrawn first, so the seek bar and times show the service's state
            // before the playlists are reconciled.
            updatePlaybackUi();
            // onStop stops the blinking time, so a paused service playing this playlist starts it
            // again here.
            if (audioService != null && isPlayingThisPlaylist()) {
                boolean isPaused = audioService.getPlaybackState() == AudioService.PlaybackState.Paused;
                if (isPaused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // Both a playlist and the service are needed; without a playlist the reconciliation
            // waits for refreshPlaylistView or the manager broadcasts.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean same = playlist.isSameAs(servicePlaylist);
                    // The same playlist in the service (per isSameAs) replaces ours, so screen and
                    // service share one object with the service's current index and state, and the
                    // adapter is pointed at it. A different non-empty playlist in the service is
                    // left playing untouched.
                    if (same) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            PlaylistAdapter listAdapter = (PlaylistAdapter) adapter;
                            listAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so it takes ours.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // check if we need to start the player playing
                if (autoPlayTrack >= 0) {
                    // A track requested by the intent wins over autoPlayPending. Both are cleared
                    // afterwards, so a later reconnect does not start the track again; for example
                    // AutoPlayTrack 3 plays playTrackAt(3) once.
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // The indicators follow the stored modes, which is why they are set after the service
            // is known.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService: it selects the shared cache file, merges this screen's own
     * cache file into it, and then starts a reconciliation now that cacheService is set, since
     * CacheSyncTask does no work without it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the ServiceBinder returned from onBind() and get the service
            // from it
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            cacheService.setCurrentCache("audio_cache.dat");
            cacheService.mergeCacheFile("Audioplayer_1579346618_4b19c1eef6_cache.dat");
            // The task reads its fields from the activity it is given, so activity must be
            // assigned before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1579346618_4b19c1eef6.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // serviceTask is cleared together with the flag.
            serviceTask = null;
        }
    };

    /**
     * Blinks the current time while playback is paused by toggling its visibility on each run; the
     * period belongs to PeriodicRunner. stopBlinking stops it and leaves the time visible.
     */
    private PeriodicRunner blinker = new PeriodicRunner(new Runnable() {
        @Override
        public void run() {

            // currentTimeView exists only after setCurrentTime has looked it up once; until then
            // each run does nothing.
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and current time from the service, and reposts itself one second later
     * while the service is playing. It stops once playback stops or onStop clears seekBar, and
     * updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            int currentPosition;

            if (audioService != null) {

                if (seekBar != null) {

                    // get the position in milliseconds
                    currentPosition = audioService.getPosition();

                    // A position of -1 shows as 0 and "0:00"; otherwise the value in milliseconds
                    // becomes the progress and TimeFormat renders minutes:seconds.
                    if (currentPosition != -1) {
                        // set the progress message
                        seekBar.setProgress(currentPosition);

                        // display the time in minutes:seconds
                        setCurrentTime(TimeFormat.formatTime(currentPosition));
                    } else {
                        // set the progress message
                        seekBar.setProgress(0);

                        // display the default time in minutes:seconds
                        setCurrentTime("0:00");
                    }

                    // The loop continues only while the service is playing, so pausing ends it
                    // without any explicit cancel.
                    if (audioService.isPlaying()) {

                        // re-schedule the task to update every second
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * The order matters: the controls stub is inflated before the buttons are looked up, saved
     * state is restored before the playlist is chosen, and the playlist request happens before the
     * colours are applied.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every broadcast this screen exchanges goes through this app-local manager, which onStart
        // and onStop use to register and unregister.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1579346618_4b19c1eef6_activity_title);

        // The play, pause, previous, next, shuffle and repeat buttons exist only after this stub
        // is inflated, so the lookups below must come after it; without the stub, they find
        // whatever the layout already holds.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            // onToolbarSwatchReady finds it as R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null)
                stub.setVisibility(View.GONE);
        }
            // apply to play/pause buttons separately
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);
            // Each button is optional in the layout; when present, onClick handles it by its id.
            if (playButton != null)
                playButton.setOnClickListener(this);
            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null)
                pauseButton.setOnClickListener(this);
            
            ImageButton prev = (ImageButton) findViewById(R.id.prev);
            if (prev != null)
                prev.setOnClickListener(this);
            
            ImageButton next = (ImageButton) findViewById(R.id.next);
            if (next != null)
                next.setOnClickListener(this);

            ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
            if (shuffle != null)
                shuffle.setOnClickListener(this);

            ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
            if (repeat != null)
                repeat.setOnClickListener(this);

        // No null check: the layout must contain R.id.recycler. Fixed size tells RecyclerView that
        // changes in adapter content do not change the view's own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance; -1 marks it as not yet done.
        if (appIconId == -1)
            appIconId = AppIconHelper.getAppIconRes(this);

        // A lookup that was running when the screen was recreated (pendingItem restored) selects a
        // max age of 0 for the playlist load below.
        boolean forceExpand = false;
        // These keys must match the ones written in onSaveInstanceState; a missing key reads as
        // null, false or the given default.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                forceExpand = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast= savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status is put back in the title at once, before any service state is known.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // A recreated screen keeps its intent, whose auto-play track was played already.
        if (intent != null && savedInstanceState == null) {
            // -1 means no track was requested.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // A recreated screen does not inherit a pending auto-play of track 0.
        autoPlayPending = false;

        // When the manager is idle, a manager-backed playlist is requested now (its answer arrives
        // later as a broadcast) and any other playlist is built here from the resource arrays.
        // When the manager is busy, for example across a rotation, no second request is made and
        // the screen waits for its broadcast.
        if (!Audioplayer_1579346618_4b19c1eef6_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasResourceTracks(this, R.array.Audioplayer_1579346618_4b19c1eef6_track_types, R.array.Audioplayer_1579346618_4b19c1eef6_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start loads with the one-day max age (86400000); a recreation with
                // pendingItem set or the info dialog showing loads with 0.
                loadPlaylist(forceExpand || showingTrackInfo ? 0L : PLAYLIST_MAX_AGE_MILLISECS);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // The folder is the asset prefix used for track-info lookups and is passed to
                // SetRingtoneService.
                playlistBuilder.folder = "Audioplayer_1579346618_4b19c1eef6/playlist_4";
                Playlist.PlaylistBuilder sourceBuilder = playlistBuilder.fromResources(
                        this, R.array.Audioplayer_1579346618_4b19c1eef6_track_files, R.array.Audioplayer_1579346618_4b19c1eef6_track_titles,
                        R.array.Audioplayer_1579346618_4b19c1eef6_track_descriptions, R.array.Audioplayer_1579346618_4b19c1eef6_track_types);
                sourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                sourceBuilder.shuffleMode = getShuffleMode();
                sourceBuilder.repeatMode = getRepeatMode();
                // The class name is the id, the same one expandPlaylist sets, so playlists built
                // either way carry the same identity.
                sourceBuilder.playlistId = getClass().getName();
                playlist = sourceBuilder.build();
                // The playlist here is complete, so the list is shown and the auto-play checks run
                // straight away.
                refreshPlaylistView();
            }
        } else {
            // Recreated screens keep their restored flags; only a fresh start with the manager
            // busy computes them again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasResourceTracks(this, R.array.Audioplayer_1579346618_4b19c1eef6_track_types, R.array.Audioplayer_1579346618_4b19c1eef6_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A rotation during expansion restores the refresh progress, which will be applied
            // once the menu exists.
            if (Audioplayer_1579346618_4b19c1eef6_PlaylistManager.isExpanding(this))
                showRefreshItem();
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // -1 asks applyToolbarColors for the toolbar theme's text colour; onToolbarSwatchReady
        // calls it again later with the colour it receives.
        applyToolbarColors(-1);
    }

    /**
     * textColor == -1 takes the primary text colour of the toolbar theme; any other value is used as
     * given. accentColor falls back to primaryColor when no toolbar theme resolves. Transport
     * controls and times use primary. Shuffle and repeat use accent, which updateShuffleIndicator
     * and updateRepeatIndicator treat as the off state.
     */
    private void applyToolbarColors(int textColor) {
        if (textColor == -1) {
            int themeId = DisplayUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
            if (themeId != 0)
                primaryColor = DisplayUtils.getToolbarColor(DisplayUtils.getThemedContext(this, themeId));
        } else
            primaryColor = textColor;
        // Accent starts equal to primary, so with no toolbar theme (themeId 0) shuffle and repeat
        // look the same in their on and off states.
        accentColor = primaryColor;
        int themeId = DisplayUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
        if (themeId != 0)
            accentColor = DisplayUtils.getSecondaryColor(DisplayUtils.getThemedContext(this, themeId), primaryColor);

        // refresh
        final ImageView playIndicator =  (ImageView) findViewById(R.id.play);
        if (playIndicator != null)
            playIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseIndicator =  (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null)
            pauseIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);

        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(primaryColor);

        final ImageView prevButton =  (ImageView) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        final ImageView nextButton =  (ImageView) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        // SRC_IN keeps each icon's shape and replaces its colour with the tint; shuffle and repeat
        // start in accent, which the indicator methods treat as off.
        final ImageView shuffleImage =  (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
            shuffleImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final ImageView repeatImage =  (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
            repeatImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int textColor) {
        // -1 means no swatch was found: the bar keeps its background, but the text colour is still
        // applied below.
        if (swatchRgb != -1) {
            swatchColor = swatchRgb;
            // Found by this id because the stub was inflated with View.NO_ID.
            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null)
                musicControlsLayout.setBackgroundColor(swatchColor);
        }
        applyToolbarColors(textColor);
    }

    /**
     * Forms "audio_event" by lower-casing the activity type.
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {

        super.onStart();

        // Read at every start, so a change made elsewhere is picked up when the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only once: serviceBound covers a live connection and serviceBinding a request
        // still waiting for onServiceConnected.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.ixlerel.dev14664.app122452.audio.action.START", null, this, AudioService.class);
                // The bind intent carries player type 0; the same value goes with the play intents
                // sent from this screen.
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // A failed bindService leaves the flag false, so the next onStart tries again.
        if (!cacheServiceBound) {
            // Started as well as bound, so that a download outlives the screen.
            Intent cacheIntent = new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class);
            startService(cacheIntent);
            cacheServiceBound = bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Registration happens once per start; because onStop unregisters the receivers and sets
        // them to null, each start registers new ones.
        if (audioServiceReceiver == null) {
            // Service events handled: state changes, now-playing text, seek position, track change
            // and errors, all of which AudioServiceReceiver sorts by action.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app122452.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the broadcast receiver
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the broadcast receiver
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the broadcast receiver
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // On a first start audioService is still null here, so the controls show the no-track
        // state until the connection arrives.
        updatePlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only manager-backed playlists are refreshed after a restart: an expanded playlist is
        // expanded again, a saved one is loaded again with the one-day max age, and any other
        // status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // The list position and playback info are written each time the screen pauses, so they
        // survive the process being killed later.
        saveListState();

        retainingInstance = false;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {

        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding it, so no second
        // request is started while one is in progress.
        if (playlistExpandable && !Audioplayer_1579346618_4b19c1eef6_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled before the unbinding, so the task stops touching the cache service and the
        // adapter once the screen is no longer visible.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind still waiting for onServiceConnected, or one whose service went away, is
        // released as well.
        if (serviceBound || serviceBinding) {
            // Unbinding also ends a bind that is still waiting to connect; both flags are reset so
            // the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // This can run before the connection callback, because the flag was set from bindService's
        // return value.
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // No service or playlist broadcasts reach this screen while it is stopped; onStart
        // registers the receivers again.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes progressUpdater stop at its next run (it needs seekBar) and
        // makes the next start look them up again.
        titleView = null;
        seekBar = null;

        // Refresh progress is collapsed; a manager operation still running shows it again through
        // onCreate or the menu.
        hideRefreshItem();
        // The paused time blinks only while the screen shows; onServiceConnected starts it again.
        stopBlinking();
    }

    @Override
    public void onDestroy() {

        // A running lookup is cancelled with interruption, and the item it was fetching is
        // forgotten.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        // Only the reference is dropped here; the binding itself was released in onStop.
        audioService = null;

        super.onDestroy();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Set before the superclass returns its instance, marking a configuration change in
        // progress; onPause clears it.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {

        super.onSaveInstanceState(savedState);

        // Stored only when a lookup is pending; onCreate reads a missing key as null.
        if (pendingItem != null)
            savedState.putParcelable("GettingTrackInfo", pendingItem);
        savedState.putString("LastBad7Html", lastBadHtml);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the dialog shows; otherwise nothing is
        // written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The info texts are saved even when no dialog shows, so a dialog restored later has its
        // content.
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        // Menu and playlist flags travel with the state so a recreated screen skips recomputing
        // them while the manager is busy.
        savedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);

    }

    /**
     * Nothing beyond the superclass; the saved values are read back in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {

        super.onRestoreInstanceState(savedState);

    }

    /**
     * Asks the playlist manager to expand the resource tracks into a full playlist and save it.
     * The manager receives a seed playlist through the static setCurrentPlaylist, the request
     * arrives by intent, and the result comes back as PLAYLIST_EXPANDED, which reads
     * getCurrentPlaylist.
     */
    private void expandPlaylist() {

        final Intent intent = new Intent(
                "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class);
        // The seed carries the same folder, modes and id as the playlist built in onCreate, so the
        // expanded result matches it by identity.
        final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.folder = "Audioplayer_1579346618_4b19c1eef6/playlist_4";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.playlistId = getClass().getName();
        // The seed must be stored before startService, since the manager reads it when handling
        // the intent.
        Audioplayer_1579346618_4b19c1eef6_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        // The manager is given resource ids rather than arrays, and the file name it saves to, the
        // same one used by LOAD and SAVE.
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_files);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_titles);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_descriptions);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_types);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579346618_4b19c1eef6_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
        showRefreshItem();

    }

    /**
     * Puts the current playlist into the list, starts a cache reconciliation, restores the scroll
     * position and runs any auto-play that was waiting for a playlist.
     */
    private void refreshPlaylistView() {

        // onCreate calls this before the content could be missing only if the layout lacks the
        // list; then nothing is shown.
        if (recyclerView == null)
            return;

        // The adapter is created once and later only given the new playlist, which keeps the
        // list's views in place.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1579346618_4b19c1eef6));
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                PlaylistAdapter listAdapter = (PlaylistAdapter)adapter;
                listAdapter.setPlaylist(playlist);
            }
        }
        // Cache states are reconciled for every playlist shown, because a new playlist may contain
        // tracks whose files changed.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();

        // The scroll position comes from onPause's saved value, so it is restored after the
        // adapter has its data.
        restoreListIndex();

        // Auto-play needs both playlist and service; without the service, onServiceConnected
        // handles it later.
        if (playlist != null && audioService != null) {

            // check if we need to start the player playing
            if (autoPlayTrack >= 0) {
                // && binds tighter than ||, so a track plays when the service is stopped, or when
                // it is paused on another playlist. For example, a service paused on this same
                // playlist keeps its paused track, and the request is dropped.
                final boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean isStopped = audioService.isStopped();
                if (isStopped || audioService.isPaused() && !isServicePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                // The requested track is cleared whether or not it played, so it cannot fire again
                // later.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                final boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean isStopped = audioService.isStopped();
                if (isStopped || audioService.isPaused() && !isServicePlaylist) {
                    playTrackAt(0);
                }
            } else {
                // Nothing was requested, so the pending flag is left as it is.
                return;
            }

            autoPlayPending = false;
        }

    }

    @Override
    public final void onItemClick(int position) {

        // RecyclerView.NO_POSITION (-1) and any other negative position are ignored.
        if (position < 0)
            return;

        // The rest of this method and its siblings pass through playTrackAt, the single path that
        // hands the playlist to the service.
        playTrackAt(position);
        eventName();
        getActivityTitleForAnalytics();

    }

    /**
     * Makes index the current track, hands the whole playlist to the service and sends it a play
     * intent for that index. Before the service has connected, only the current index moves and
     * nothing plays.
     */
    private void playTrackAt(int index) {

        if (playlist != null)
            playlist.setCurrentIndex(index);

        // The item is taken from the adapter, so without an adapter nothing is sent.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) ((PlaylistAdapter)adapter).getItem(index) : null;

        if (item != null) {
            // Construct an Intent tying it to the ForegroundService
            if (audioService != null) {
                // The service receives our playlist before the play intent, so the index refers to
                // this list.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", index);
                startService(intent);

                // The title view is looked up again at the next setTrackTitle.
                titleView = null;

                // If the connection was lost, the play intent itself is used to bind again;
                // otherwise the controls are redrawn at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }

    }

    /**
     * A named preferences file holding the shuffle and repeat modes; unlike getPreferences, used
     * for the list position, its name does not depend on this activity's class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev14664.app122452.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the playlist, the indicator and the stored preference,
     * in that order, and shows message when it is non-empty.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {

        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name and read back with valueOf, so renaming a RepeatMode
                // constant makes stored values unreadable. commit writes synchronously.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);

    }

    /**
     * Applies a shuffle mode to our playlist and to the service's playlist, updates the indicator
     * and stores the mode, then shows message when it is non-empty.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {

        // Switching to SHUFFLE reorders our playlist at once; switching to SEQUENTIAL only changes
        // the mode field.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled on its own only when we have no playlist or
                // hasSameTracks reports it differs from ours; otherwise only our copy was shuffled
                // above.
                if (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name under "PLAYLIST_MODE"; loadShuffleMode reads it back with
                // valueOf.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);

    }

    /**
     * Returns the stored repeat mode, which loadRepeatMode defaults to OFF. The playlist, service
     * and OFF fallbacks apply only when no preferences are available, so whenever they are, the
     * stored value wins.
     */
    private Playlist.RepeatMode getRepeatMode() {

        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;

    }

    /**
     * Same rule as getRepeatMode: the stored mode, defaulting to SEQUENTIAL, wins whenever
     * preferences are available.
     */
    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;

    }

    private Playlist.RepeatMode loadRepeatMode() {

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return null;

    }

    private Playlist.ShuffleMode loadShuffleMode() {

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return null;

    }

    /**
     * Scrolls the list to the row saved by saveListState; with nothing saved it uses 0, the top.
     */
    private void restoreListIndex() {

        // getPreferences is keyed by this activity's class, so each screen keeps its own list
        // position.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }

    }

    private void saveListState() {

        if (layoutManager != null) {
            // The first fully visible row is saved; -1, meaning no row is fully visible (for
            // instance an empty list), is stored as 0.
            int firstVisibleElement = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleElement == -1)
                firstVisibleElement = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleElement);
                    if (playlist != null) {
                        // The playlist's playback state and current index are stored with the
                        // position.
                        editor.putString("playerState", playlist.playbackState.name());
                        final int currentTrack = playlist.currentIndex();
                        editor.putInt("currentTrack", currentTrack);
                    }
                    editor.commit();
                }
            }
        }

    }

    /**
     * Builds the options menu: share is forced onto the toolbar when enabled and removed
     * otherwise, and refresh is kept only when the playlist needs the manager.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);

        // refreshItem is captured here so showRefreshItem can expand it; a request made before the
        // menu existed is applied now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshItem();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the superclass's three-argument variant, passing the inflater along.
        return super.onCreateOptionsMenu(inflater, menu, false);

    }

    /**
     * Runs each time the menu opens, so the checked shuffle and repeat items always match the
     * current stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // shuffle modes
        MenuItem item;
        SubMenu subMenu;
        MenuItem subMenuItem;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                // SEQUENTIAL checks the off item; any other mode checks the on item.
                subMenuItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null)
                    subMenuItem.setChecked(true);
            }
        }

        // repeat modes
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                // The switch covers the three RepeatMode constants; any other value keeps the
                // default, the off item.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: menuItemId = R.id.repeat_mode_off; break;
                    case ONE_TRACK: menuItemId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: menuItemId = R.id.repeat_mode_all; break;
                }
                subMenuItem = subMenu.findItem(menuItemId);
                if (subMenuItem != null)
                    subMenuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cases that leave this false also pass the item to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            // Shows a message only and does not scroll.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // handled stays false, so the superclass also sees the shuffle items after the mode is
            // applied.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // The repeat choices are applied only when a playlist exists; otherwise the item goes
            // on to the superclass.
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
            // The scroll position is saved before expansion, so refreshPlaylistView can restore it
            // when the new list arrives.
            case R.id.refresh:
                // make sure the list is up to date
                saveListState();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The stop request is sent only when the service is known, yet the item counts as
            // handled either way.
            case R.id.stop:
                // tell the service to stop the player
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // Builds the share text from the service's current track if there is one, else from
            // the playlist's current item, else from the app name, and sends it as plain text.
            case R.id.share: {
                String listeningTo = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    final String name = audioService.getCurrentTitle();
                    // The no-track placeholder is not shared as a title.
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
                        listeningTo = getString(R.string.listening_to, name);
                    // A playable item adds its uri after the title: title "Song" gives the
                    // listening_to text for "Song", a space, and then the uri.
                    final AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isPlayable()) {
                        if (listeningTo.length() > 0) listeningTo += " ";
                        listeningTo += audioItem.uri;
                    }
                } else if (playlist != null) {
                    // -1 means the playlist has no current track, which leads to the app-name
                    // fallback below.
                    if (playlist.currentIndex() != -1)
                        listeningTo = buildListeningToText(playlist.getCurrentItem());
                }
                // Also reached when the service has a track but no usable title and no playable
                // item.
                if (listeningTo.length() == 0)
                    listeningTo = getString(R.string.listening_to, AppIconHelper.getAppName(this, appIconId));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                handled = true;
                break;
            }
        }

        // Items this method does not handle go to the superclass.
        return handled || super.onOptionsItemSelected(item);

    }

    /**
     * True only when both the service and the playlist exist and the service plays this same
     * playlist per isSameAs. It gates the broadcast receiver, previous/next routing, seeking and
     * the pause button.
     */
    private boolean isPlayingThisPlaylist() {

        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());

    }

    /**
     * The group id selects the action and the item id carries the position. The numbers must match
     * the cases in onContextItemSelected: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track
     * info, 11 to 19 the cache and playback actions.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {

        // Without a playlist no menu entries are added.
        if (playlist == null)
            return;

        // An invalid position gives an empty menu.
        final boolean validPosition = playlist.hasIndex(position);
        if (validPosition) {
            AudioItem item = playlist.getItem(position);
            // The track-info entry needs an item to look up; without one the header falls back to
            // a fixed title.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone needs both the switch and telephony support.
            if (ringtoneEnabled  && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            // The download and playback entries are always added for a valid position; their
            // handlers check whether they apply to the item.
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            menu.add(14, position, 0, R.string.audio_context_menu_play);
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            menu.add(18, position, 0, R.string.audio_context_menu_restart);
            menu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
        }

    }

    /**
     * The item id carries the track position and the group id the action, as set in
     * onCreateContextMenu. RecyclerView.NO_POSITION (-1) is passed on to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the position, so it must equal the position passed to menu.add.
        int position = item.getItemId();
        final boolean validPosition = position != RecyclerView.NO_POSITION;
        if (!validPosition)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                // When the app may write system settings, the flow goes straight to the storage
                // permission; otherwise the user is first sent to the settings screen, and
                // onActivityResult continues the flow. true is returned even when the switch is
                // off, so the superclass never sees the item.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestWritePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                return true;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestWritePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                return true;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestWritePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                return true;
            // Shares the selected track rather than the current one, with the app name as fallback
            // when the text is empty.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String listeningTo = buildListeningToText(audioItem);
                            if (listeningTo.length() == 0)
                                listeningTo = getString(R.string.listening_to, AppIconHelper.getAppName(this, appIconId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                return true;
            // pendingItem must be set before showDialog, because preparing the progress dialog
            // reads it to start the lookup.
            case 6:
                // metadata
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(TASK_GET_TRACK_INFO);
                    }
                }
                return true;
            // Download and then play: only a remote, non-live item qualifies. The play request is
            // wrapped in a PendingIntent so the download finishes and starts playback without this
            // screen being present.
            case 11: {
                // download
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                        final PendingIntent autoPlayIntent;
                        // Each PendingIntent gets a fresh request code, so it stays distinct from
                        // those made for earlier taps.
                        int requestCode = RequestIdGenerator.nextId();
                        final Playlist currentPlaylist = playlist;
                        final String trackTitle = audioItem.title;
                        // The play intent names the track index, playlist id and manager action
                        // prefix so the service can find this playlist again.
                        Intent intent = new Intent("com.ixlerel.dev14664.app122452.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_ID", currentPlaylist.id);
                        intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1579346618_4b19c1eef6_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty())
                            intent.putExtra("com.ixlerel.dev14664.app122452.extra.TITLE", trackTitle);
                        // pending intent to load the playlist before playing
                        Intent loadIntent = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1579346618_4b19c1eef6_playlist.json");
                        // Attached so the service can have the manager load the saved playlist
                        // file before it plays.
                        intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestIdGenerator.nextId(), loadIntent, 0));
                        autoPlayIntent = PendingIntent.getService(this,
                                requestCode,
                                intent,
                                0);
                        if (autoPlayIntent != null) {
                            // With the cache service bound the download is queued directly;
                            // otherwise AudioCacheService is started with a DOWNLOAD intent
                            // carrying the same uri and play request.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            }
            // Queues a download without playback, for remote non-live items only, directly or
            // through a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                // add to download queue
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                        if (cacheService != null) {
                            cacheService.requestDownload(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev14664.app122452.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                return true;
            // Cancelling works only while the cache service is bound; there is no intent fallback.
            case 13:
                // remove item from download queue
                if (playlist != null && cacheService != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.uri);
                }
                return true;
            // Both entries play the chosen position through playTrackAt.
            case 14:
                playTrackAt(position);
                eventName();
                getActivityTitleForAnalytics();
                return true;
            case 15:
                playTrackAt(position);
                eventName();
                getActivityTitleForAnalytics();
                return true;
            // Pauses only when the service plays this playlist and the chosen position is the one
            // playing; for any other row nothing happens.
            case 16:
                // pause track
                if (audioService != null && playlist != null) {
                    final boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isIndexPlaying(position);
                    if (isCurrent) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            // Stops under the same rule as pause: this playlist must be in the service and the
            // position must be playing.
            case 17:
                // stop audio service
                if (audioService != null && playlist != null) {
                    final boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isIndexPlaying(position);
                    if (isCurrent) {
                        // tell the service to stop the player
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            // Restarts a track: the playing one seeks to 0 and has its stored progress cleared;
            // another track has only its stored progress cleared, which needs the cache service.
            // The list is redrawn when anything changed.
            case 18:
                // reset playback position
                if (audioService != null && playlist != null) {
                    final boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isIndexPlaying(position);
                    boolean refresh = false;
                    if (isCurrent) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setItemProgress(playlist.getUrl(position), 0);
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUrl(position), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;
            // Deletes the cached file directly or through a DELETE intent to AudioCacheService
            // when not bound.
            case 19:
                // delete cache file
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            final Intent intent = new Intent("com.ixlerel.dev14664.app122452.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                return true;
        }

        // Groups not listed above go to the superclass.
        return super.onContextItemSelected(item);

    }

    /**
     * Applies a ringtone-type choice once the storage permission is granted. The type and position
     * are stored first because a request answers later in onRequestPermissionsResult, and the type
     * doubles as the request code so that method's switch maps it back.
     */
    private void requestWritePermission(int ringtoneType, int position) {
        permissionRequestCode = ringtoneType;
        permissionPendingValue = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // A rationale dialog comes first when the system advises one: OK requests the
            // permission, and Cancel or dismissal clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation in a dialog that explains why we need to write files
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Cancel arrives as BUTTON_NEGATIVE and therefore falls to the
                                // default branch, clearing the pending state.
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1579346618_4b19c1eef6.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                default:
                                    permissionRequestCode = -1;
                                    permissionPendingValue = -1;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            permissionPendingValue = -1;
                        }
                    }
                );
            } else {
                // No explanation needed, we can request the permission directly
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // permission has already been granted
            switch (ringtoneType) {
                // 1, 2 and 3 map to the ringtone, notification and alarm types; the pending state
                // is cleared straight after, since no answer is awaited.
                case 1: { setAsRingtone(position, RingtoneManager.TYPE_RINGTONE); break; }
                case 2: { setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION); break; }
                case 3: { setAsRingtone(position, RingtoneManager.TYPE_ALARM); break; }
            }
            permissionRequestCode = -1;
            permissionPendingValue = -1;
        }
    }

    /**
     * One listener serves both buttons, so it tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener dialogListener, DialogInterface.OnCancelListener cancelListener) {
        final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            dialogBuilder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, dialogListener)
                    .setNegativeButton(android.R.string.cancel, dialogListener)
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show()
            ;
    }

    /**
     * Finishes the storage permission flow: a grant for code 1, 2 or 3 applies the stored position
     * with the matching type. Pending state is cleared after every result, including codes passed
     * to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as when the request is interrupted, applies nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(permissionPendingValue, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(permissionPendingValue, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(permissionPendingValue, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        permissionRequestCode = -1;
        permissionPendingValue = -1;
    }

    /**
     * Sends the user to the system page where this app may be allowed to modify system settings,
     * storing the type and position first. The page answers with request code 50 in
     * onActivityResult, which resumes the flow.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex) {
        permissionRequestCode = ringtoneType;
        permissionPendingValue = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package uri opens the page for this app rather than the general
                            // list.
                            intent.setData(Uri.parse("package:com.ixlerel.dev14664.app122452"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                        default:
                            permissionRequestCode = -1;
                            permissionPendingValue = -1;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    permissionPendingValue = -1;
                }
            }
        );
    }

    private boolean canWriteSettings() {
        // Below API 23 the permission is granted at install, so the check passes.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Shows the result of a live-stream lookup. The loader may call this off the main thread, so
     * the dialog work is posted to handler; the pending fields are cleared first because the
     * lookup has ended.
     */
    void showTrackInfo(final AudioItem item, final TrackInfo info) {

        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next lookup
                    // builds a fresh one.
                    removeDialog(TASK_GET_TRACK_INFO);
                    // Null or empty info shows only the item title, with no stream block.
                    if (info == null || info == TrackInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        final StringBuilder descBuf = new StringBuilder();
                        // A streamStatus other than 0 shows as online. With item title "Station"
                        // and song "Song", the title becomes "Station", two line separators, then
                        // "Song".
                        descBuf.append(getString(info.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline));
                        // The stream block lists status, listeners (current and unique), peak and
                        // maximum listeners and the bitrate, one per line.
                        final String lineSep = System.getProperty("line.separator");
                        String songTitle = info.getSongTitle();
                        if (songTitle.length() > 0)
                            trackInfoTitle = item.title + lineSep + lineSep + songTitle;
                        else
                            trackInfoTitle = item.title;
                        descBuf.append(lineSep);
                        descBuf.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                        descBuf.append(lineSep);
                        descBuf.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        descBuf.append(lineSep);
                        descBuf.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        descBuf.append(lineSep);
                        descBuf.append(getString(R.string.metadata_bitrate, info.bitrate));
                        trackInfoShoutcast = descBuf.toString();
                    }
                    // Fields the stream info does not supply are blanked, so onPrepareDialog hides
                    // their rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog runs onPrepareDialog, which copies these fields into the views.
                    showDialog(DIALOG_TRACK_INFO);
                    // A failed lookup (no info) is remembered, so the next request skips it.
                    if (info == null && isNewMetadata(item.uri))
                        lastBadHtml = item.uri;
                }
            });
        }

    }

    /**
     * Returns false for a null uri or the uri of the last failed lookup; onPrepareDialog then
     * shows empty info without fetching again.
     */
    private boolean isNewMetadata(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    // the track info helpers' hooks: the lookup has ended; the info dialog opens scrolled to the top
    void stopLoadingAnimation() {
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * The info dialog will open scrolled to the top.
     */
    void updateScrolling() {
        trackInfoScrollY = 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The managed-dialog API calls this once per id and reuses the dialog, so content that
        // changes is filled in onPrepareDialog instead.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both ways of closing the dialog clear the flag, so a recreated
                                // screen does not reopen it.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create()
                ;
                break;
            case TASK_GET_TRACK_INFO: {
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup and removes the
                // dialog; with no task running, the cancel only hides the dialog.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(TASK_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            // Other ids go to the superclass.
            default: dialog = super.onCreateDialog(id); break;
        }

        return dialog;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Runs on every showDialog: for the info dialog it refreshes the views, and for the
        // progress dialog it starts the lookup.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section (artist, album, year, stream, description) is shown only when its
                // text is non-empty; its heading, separator line and text switch together.
                if (showingTrackInfo && trackInfoView != null) {
                    // An empty or missing title shows the no-title text instead.
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading= trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine= trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View albumHeading= trackInfoView.findViewById(R.id.album_heading);
                    View albumLine= trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View yearHeading= trackInfoView.findViewById(R.id.year_heading);
                    View yearLine= trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View shoutcastHeading= trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine= trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View descriptionHeading= trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine= trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text has been laid
                            // out; it is restored only when there is a description.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;

            // Starts the lookup for pendingItem, which was set before showDialog or restored in
            // onCreate.
            case TASK_GET_TRACK_INFO: {
                if (pendingItem != null) {
                    final AudioItem audioItem = pendingItem;
                    // Live streams go through TrackInfoLoader unless the uri already failed, in
                    // which case empty info is shown at once. Other items read their own metadata
                    // from the asset or the file.
                    if (audioItem.source.isLive()) {
                        if (isNewMetadata(audioItem.uri)) {
                            pendingItem = audioItem;
                            TrackInfoLoader loader = new TrackInfoLoader(
                                    new TrackInfoLoader.AudioDownloadListener() {
                                        @Override
                                        public void onComplete(final TrackInfo info) {
                                            Audioplayer_1579346618_4b19c1eef6.this.showTrackInfo(audioItem, info);
                                        }
                                    }
                            );
                            // Stored so that cancelling the dialog or destroying the screen can
                            // cancel the loader.
                            pendingTask = loader;
                            loader.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, TrackInfo.empty());
                        }
                    } else {
                        pendingItem = audioItem;
                        // Receives the metadata text of an asset or file. Each callback clears the
                        // pending fields and then posts the dialog swap to the main thread; the
                        // buffering and video-size callbacks do nothing here.
                        AudioStateChangeListener listener = new AudioStateChangeListener() {
                            @Override
                            public void onAudioStateChanged(final CharSequence text) {
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audioplayer_1579346618_4b19c1eef6.this.removeDialog(TASK_GET_TRACK_INFO);
                                            trackInfoTitle = audioItem.title;
                                            trackInfoShoutcast = text != null ? text.toString() : "";
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }

                            // Same result as the one-argument form: the text becomes the stream
                            // line of the dialog.
                            @Override
                            public void onAudioStateChanged(CharSequence text, final int totalSecs) {
                                pendingTask = null;
                                pendingItem = null;
                                final String audioName = text != null ? text.toString() : "";
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(TASK_GET_TRACK_INFO);
                                            trackInfoTitle = audioItem.title;
                                            trackInfoShoutcast = audioName;
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onBufferingStateChanged(int percent) {
                            }

                            @Override
                            public void onVideoSizeChanged(int width, int height) {
                            }
                        };
                        // Assets open through the asset manager; anything else is passed to
                        // FileInfoTask as a path or uri string.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            pendingTask = assetTask;
                            try {
                                AssetFileDescriptor assetFile;
                                String assetPath = audioItem.uri;
                                // Asset paths are relative to playlist.folder when it is set. For
                                // example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
                                // After a recreation the playlist may still be loading.
                                if (playlist != null && playlist.folder != null && !"".equals(playlist.folder))
                                    assetPath = playlist.folder + "/" + assetPath;
                                // Throws IOException when no asset exists at that path.
                                assetFile = getAssets().openFd(assetPath);
                                assetTask.execute(assetFile);
                            } catch (IOException e) {
                                // On failure the dialog still opens, with the title and
                                // description only.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(TASK_GET_TRACK_INFO);
                                            trackInfoTitle = audioItem.title;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileInfoTask fileTask = new FileInfoTask(listener);
                            pendingTask = fileTask;
                            fileTask.execute(audioItem.uri);
                        }
                    }
                } else {
                    // With nothing to fetch the progress dialog is removed, posted so it runs
                    // after the current showDialog call has finished.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(TASK_GET_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }

    }

    /**
     * Request code 50 returns from the write-settings page. The result code is not used: the
     * permission is checked again, and if it was granted the stored choice continues to the
     * storage permission, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    // Both values must still be pending; a cancel path may already have cleared
                    // them.
                    if (permissionRequestCode != -1 && permissionPendingValue != -1) {
                        requestWritePermission(permissionRequestCode, permissionPendingValue);
                    }
                } else {
                    permissionRequestCode = -1;
                    permissionPendingValue = -1;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {

        // Without a TelephonyManager telephony is assumed; PHONE_TYPE_NONE reports a device
        // without a phone radio.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean supported = true;
        if (tm != null) {
            supported = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return supported;

    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and, for the ringtone type, that the device has telephony. It
     * then hands item, folder and type to SetRingtoneService, each failure ending in its own
     * toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.hasIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    if (item.source.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The folder is passed so the service can find asset tracks stored under
                        // it.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the display name of one of the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneName;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount does not.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Builds the listening_to text from a title plus optional artist, album and year, followed by
     * the uri when playable. For example, title "Song" with artist "A" and album "B" gives "Song
     * (A, B)"; with only album "B", "Song (B)".
     */
    private String buildListeningToText(AudioItem item) {

        String name = "";
        if (item != null) {
            final String trackTitle = item.title;
            // Without a title the uri alone is used, and with neither the name stays empty.
            if (trackTitle != null && trackTitle.length() > 0) {
                name = trackTitle;
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtistInfo = artist != null && artist.length() > 0;
                final boolean hasAlbumInfo = album != null && album.length() > 0;
                final boolean hasYearInfo = year != null && year.length() > 0;
                // The bracket is added only when at least one detail exists, and its parts are
                // joined with ", ".
                if (hasArtistInfo || hasAlbumInfo || hasYearInfo) {
                    name += " (";
                    if (hasArtistInfo) {
                        name += artist;
                        if (hasAlbumInfo)
                            name += ", " + album;
                        if (hasYearInfo)
                            name += ", " + year;
                    } else if (hasAlbumInfo) {
                        name += album;
                        if (hasYearInfo)
                            name += ", " + year;
                    } else if (hasYearInfo) {
                        name += year;
                    }
                    name += ")";
                }
                // The uri follows the title after a space only for playable items.
                if (item.isPlayable()) {
                    if (name.length() > 0)
                        name += " ";
                    name += item.uri;
                }
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    name = item.uri;
                }
            }
        }

        // A null item still produces the listening_to text, with an empty name.
        return getString(R.string.listening_to, name);

    }

    @Override
    public void onClick(View view) {

        // Each control is recognised by its view id.
        if (view != null) {
            int id = view.getId();
            if (id ==  R.id.play) {
                if (audioService != null) {
                    // Play hands our playlist to the service and plays the playlist's current
                    // index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX",
                            playlist != null ? playlist.currentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id ==  R.id.pause) {
                // tell the service to pause the player
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id ==  R.id.stop) {
                // tell the service to stop the player
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id ==  R.id.prev) {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the playlist's current index moves and the list redraws, and
                // nothing plays.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id ==  R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id ==  R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                final Playlist.ShuffleMode oldMode = getShuffleMode();
                if (oldMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id ==  R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to OFF, showing a message
                // for each.
                final Playlist.RepeatMode oldMode = getRepeatMode();

                switch (oldMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }

    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request and onCreateOptionsMenu applies it.
     */
    private void showRefreshItem() {

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }

    }

    /**
     * Collapses the action view if present and cancels any request still waiting for the menu.
     */
    private void hideRefreshItem() {

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;

    }

    /**
     * Redraws the seek bar, times, title and play/pause buttons from the service. The seek bar is
     * looked up on every call because onStop clears it, and without one in the layout nothing is
     * updated.
     */
    private void updatePlaybackUi() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are live only while the service plays this playlist; otherwise they
            // show the empty state.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // With no track loaded the bar stays enabled but sits at 0.
                boolean isLoaded = audioService.hasCurrentTrack();
                if (isLoaded) {
                    // set seekBar values
                    seekBar.setMax(audioService.getDuration());
                    // The service title replaces the text only when no title view is cached yet,
                    // no text is set, or the placeholder shows, so a status or error text set
                    // earlier survives.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getCurrentTitle());
                    // A position of -1 shows as 0 and "0:00"; the same rule holds for the duration
                    // below.
                    int progress = audioService.getPosition();
                    // -1 from the service shows as 0:00. TimeFormat.formatTime renders
                    // minutes:seconds.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        // display the time in minutes:seconds
                        setCurrentTime(TimeFormat.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        // display the time in minutes:seconds
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        // display the time in minutes:seconds
                        setTotalTime(TimeFormat.formatTime(duration));
                    else
                        // display the time in minutes:seconds
                        setTotalTime("0:00");
                    // The once-per-second update loop runs only while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // set the listener
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // A new listener is set on every redraw. User drags seek the service only
                    // while it plays this playlist, but the time label follows the drag either
                    // way.
                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

                        if (fromUser && audioService != null) {

                            if (isPlayingThisPlaylist()) {
                                // seek to the new position
                                audioService.seekTo(progress);
                            }

                            // display the time in minutes:seconds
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
                // The pause button shows only while the service is playing this playlist.
                setPlayPauseVisible(audioService.isPlaying());
            } else {
                if (seekBar != null) {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    setPlayPauseVisible(false);
                    setCurrentTime("0:00");
                    setTotalTime("0:00");
                    setTrackTitle(getString(R.string.no_track));
                    stopBlinking();
                }
                // The list is redrawn so row markers for the playing track go away.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age. The
     * answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent intent = new Intent(
                "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.action.LOAD", null, this, Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579346618_4b19c1eef6_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);

    }

    /**
     * Hands the current playlist to the manager through the static setCurrentPlaylist and then
     * asks it to save it to the shared file. The playlist must be set before startService, since
     * the manager reads it while handling the intent.
     */
    private void savePlaylist() {

        Intent intent = new Intent(
                "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.action.SAVE", null, this, Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.FILENAME", "Audioplayer_1579346618_4b19c1eef6_playlist.json");
        Audioplayer_1579346618_4b19c1eef6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);

    }

    /**
     * Exactly one of the two buttons is visible: pause only when showPause is true and the service
     * plays this playlist, play otherwise.
     */
    private void setPlayPauseVisible(boolean showPause) {

        if (showPause && isPlayingThisPlaylist()) {
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * SHUFFLE tints the current icon with primaryColor and keeps its drawable; SEQUENTIAL and any
     * other mode reset the icon and tint it with accentColor, the off colour.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {

        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            Drawable d;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    d = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    imageButton.setImageDrawable(d);
                    imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    d = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    imageButton.setImageDrawable(d);
                    imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }

    }

    /**
     * Chooses the repeat-one icon for ONE_TRACK and the plain repeat icon otherwise; ONE_TRACK and
     * ALL_TRACKS get primaryColor, while OFF and anything else get accentColor.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {

        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            Drawable d;
            switch (repeatMode) {
                case OFF:
                    d = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatImage.setImageDrawable(d);
                    repeatImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    d = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeatImage.setImageDrawable(d);
                    repeatImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    d = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatImage.setImageDrawable(d);
                    int colorPrimary = DisplayUtils.getThemeColor(this, R.attr.colorPrimary);
                    repeatImage.setColorFilter(colorPrimary);
                    repeatImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    d = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatImage.setImageDrawable(d);
                    repeatImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {

        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }

    }

    /**
     * Each text setter looks its view up once and keeps it; a layout without the view makes the
     * call do nothing.
     */
    private void setTotalTime(String text) {

        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);

    }

    private void setCurrentTime(String text) {

        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);

    }

    private void setTrackTitle(String text) {

        // Stored before the view check, so the saved state and the placeholder comparisons see the
        // text even when no title view exists.
        statusText = text;

        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);

    }

    private void stopBlinking() {

        // Stops only once the time view is known, and then forces it visible, so blinking never
        // leaves the time hidden.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    // hands the loaded playlist to the audio service, keeping its current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {

        // Without the service or a new playlist nothing happens; a service with no playlist simply
        // takes the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareSync();
                // A service playing a playlist that neither matches ours nor shares the new one's
                // identity is left alone, so playback of another list continues.
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist))
                        return;
                    // The service's current track is kept: its old index is used when that index
                    // still points at the current item; otherwise the current item is searched in
                    // the new playlist, first as an item and then by uri. For example, if the old
                    // index is -1 and the item is found at 3, the new playlist starts at 3.
                    int index = oldPlaylist.currentIndex();
                    if (index == -1 || !AudioItem.sameTrack(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            index = newPlaylist.indexOf(trackItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUrl(trackItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index.
                    if (newPlaylist.hasIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes over the service's playback state, and it is installed
                // even when its index was not changed.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }

    }

    /*
       audio service broadcast receiver
    */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles AudioService broadcasts, ignoring every one while the service plays a different
         * playlist, so another screen's playback never changes these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // no action for this receiver if not this playlist
            if (!isPlayingThisPlaylist())
                return;

            // we've received a broadcast
            if ("com.ixlerel.dev14664.app122452.broadcast.STATE_CHANGED".equals(action)) {

                // valueOf throws if the extra is missing or names no PlaybackState.
                String stateName = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app122452.extra.PLAYER_TYPE", 0);
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    // Preparing shows the new title, switches to the pause button and resets
                    // progress; Stopped resets progress, shows play and clears the title unless it
                    // is the placeholder; Playing redraws everything, which restarts the progress
                    // loop; Paused shows play and starts blinking.
                    case Preparing:
                        // let user know we are preparing
                        // for audio playback
                        if (audioService != null)
                            setTrackTitle(audioService.getCurrentTitle());
                        setPlayPauseVisible(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinker != null)
                            blinker.start();
                        break;
                }
                // Rows are redrawn after any state change so per-track markers follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev14664.app122452.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // display the time in minutes:seconds
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev14664.app122452.extra.SEEK_POSITION", 0);
                    // The position is in milliseconds, like the seek bar's maximum.
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.formatTime(seekPosition));
                }
            } else if ("com.ixlerel.dev14664.app122452.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // capture now playing text
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder; while the service is stopped and a real title
                // shows, the title is cleared instead of changed.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getPlaybackState();
                    if (state == AudioService.PlaybackState.Stopped && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev14664.app122452.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev14664.app122452.broadcast.ERROR".equals(action)) {
                // Error text replaces the title line.
                String error = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.ERROR_MESSAGE");
                if (error != null)
                    setTrackTitle(error);
            }
        }
    }

    /*
           cache broadcast receiver
    */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /*
        audio set ringtone broadcast receiver
    */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Both ringtone results are accepted without any change on screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app122452.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev14664.app122452.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /*
        playlist manager broadcast receiver
    */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles playlist manager results: a loaded or expanded playlist replaces ours and is
         * handed to the service, a failed load starts an expansion, and an expansion error hides
         * the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before our playlist is replaced: the service follows the new playlist
                // only if it has none or is playing our old one.
                boolean needsSync = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before the swap, so the loaded playlist takes the current
                // stored modes rather than those it was loaded with.
                Playlist.RepeatMode oldRepeat = getRepeatMode();
                Playlist.ShuffleMode oldShuffle = getShuffleMode();
                Playlist managerPlaylist = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = oldRepeat;
                    playlist.shuffleMode = oldShuffle;
                    // The service sync comes before the list refresh, so auto-play checks in
                    // refreshPlaylistView see the service with the new playlist.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is saved again now that it carries the current modes.
                    savePlaylist();
                    if (needsSync) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    // A paused service playing the new playlist starts the time blinking again.
                    boolean isPaused = audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused;
                    if (isPaused) {
                        if (blinker != null)
                            blinker.start();
                    }
                }
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist came back, so the resource tracks are expanded instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same as loading, except that nothing is saved here, because the expand request
                // already asked the manager to save after expanding.
                boolean needsSync = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist managerPlaylist = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (needsSync) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Progress is hidden whether or not a playlist came back.
                hideRefreshItem();
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev14664.app122452.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status name with no PlaylistStatus constant; only an
                    // expansion error changes anything on screen.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles the cache service's record for every track of the playlist with the files on disk
     * and with the player's state, off the main thread, and redraws the list when any record
     * changed.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute; doInBackground reads the playlist and both services
         * through it.
         */
        Audioplayer_1579346618_4b19c1eef6 activity;
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final Object doInBackground(Object[] params) {
            // The playlist is read once at the start, so a playlist swapped while the task runs is
            // not reconciled by this run.
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null) {
                // Both connection checks are taken once for the whole pass.
                final boolean canPrecache = ConnectionState.isConnected();
                final boolean mayAutoDownload = ConnectionState.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean inUse = playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the playlist is not in use the active item is irrelevant, because every
                    // check that uses it also requires inUse.
                    AudioItem activeItem = inUse ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // The loop ends early once the task is cancelled.
                    for (int i = 0, len = playlist.size(); i < len && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            boolean isActiveItem = item.isSameTrack(activeItem);
                            // Only tracks the cache service already tracks are checked; others are
                            // left untouched.
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cItem = activity.cacheService.getCacheItem(uri);
                                // A pinned item stays pinned only if hasFile holds, which requires
                                // canPrecache, a stored file name and that file existing on disk;
                                // otherwise it is unpinned.
                                if (cItem.pinned) {
                                    // marked as downloaded; clear the flag if the file is gone
                                    boolean hasFile = canPrecache && activity.cacheService != null
                                            && cItem.fileName != null && cItem.fileName.length() > 0
                                            && new File(activity.cacheService.getItemPath(uri)).exists();
                                    if (!hasFile) {
                                        activity.cacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cItem.state == CacheItem.Status.DOWNLOADED) {
                                    // state says downloaded but the flag is not set
                                    boolean hasFile = canPrecache && activity.cacheService != null
                                            && cItem.fileName != null && cItem.fileName.length() > 0
                                            && new File(activity.cacheService.getItemPath(uri)).exists();
                                    // A DOWNLOADED item is pinned when its file exists, and reset
                                    // to NONE otherwise; either way it counts as a change.
                                    if (hasFile) {
                                        activity.cacheService.setCached(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.Status.NONE);
                                    }
                                    changed = true;
                                }
                                // cState is read from cItem after the updates above, so it
                                // reflects the value cItem held when fetched.
                                CacheItem.Status cState = cItem.state;
                                // Queued items are handed to the service for download only when
                                // downloading is allowed and the item is remote and not live.
                                if (mayAutoDownload && cState == CacheItem.Status.QUEUED) {
                                    // marked as queued
                                    // request download in the service, if possible
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.cacheService.requestDownload(item.uri);
                                    }
                                } else if (cState == CacheItem.Status.PLAYING
                                        || cState == CacheItem.Status.STREAMING) {
                                    // A PLAYING or STREAMING marker on an item the player is not
                                    // on is reset to STOPPED.
                                    if (!inUse || !isActiveItem) {
                                        // not in use or not active
                                        activity.cacheService.setItemState(uri, CacheItem.Status.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // reflect the player state on the active item
                            if (inUse && isActiveItem) {
                                // The active item is marked STREAMING or PLAYING while the player
                                // runs, and PAUSED while it is paused; in any other state it is
                                // left alone.
                                if (activity.audioService.isPlaying()) {
                                    CacheItem.Status cState;
                                    if (activity.audioService.isStreaming())
                                        cState = CacheItem.Status.STREAMING;
                                    else
                                        cState = CacheItem.Status.PLAYING;
                                    activity.cacheService.setItemState(uri, cState);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemState(uri, CacheItem.Status.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run, and no player states are
                    // changed.
                    for (int i = 0, len = playlist.size(); i < len && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cItem = activity.cacheService.getCacheItem(uri);
                                if (cItem.pinned) {
                                    // marked as downloaded; clear the flag if the file is gone
                                    boolean hasFile = canPrecache && activity.cacheService != null
                                            && cItem.fileName != null && cItem.fileName.length() > 0
                                            && new File(activity.cacheService.getItemPath(uri)).exists();
                                    if (!hasFile) {
                                        activity.cacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cItem.state == CacheItem.Status.DOWNLOADED) {
                                    // state says downloaded but the flag is not set
                                    boolean hasFile = canPrecache && activity.cacheService != null
                                            && cItem.fileName != null && cItem.fileName.length() > 0
                                            && new File(activity.cacheService.getItemPath(uri)).exists();
                                    if (hasFile) {
                                        activity.cacheService.setCached(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.Status.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            // Auto-boxed to Boolean, which onPostExecute unboxes.
            return changed;
        }
        @Override
        protected final void onPostExecute(Object value) {
            Boolean changed = (Boolean)value;
            // The list is redrawn only when a record changed and the task was not cancelled.
            if (!isCancelled() && changed) {
                // the cache changed
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
