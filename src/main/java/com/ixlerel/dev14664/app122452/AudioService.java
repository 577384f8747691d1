/*
 * Drives one MediaPlayer at a time through Preparing, Playing, Paused and Stopped, mirroring each
 * state into the held Playlist and broadcasting it locally. onStartCommand turns the five actions
 * into calls to play, startTrack, advance and stop. A PLAY for a playlist not yet held fires the
 * request's load PendingIntent and waits until onPlaylistLoaded or onPlaylistExpanded posts that
 * playlist back on the main thread. startTrack picks an asset file, a cached file or the streamed
 * URL and prepares asynchronously; onPrepared starts the track only if no pause came in between.
 * Entering Preparing puts the service in the foreground, and stopping takes it out and stops the
 * service.
 */
package com.ixlerel.dev14664.app122452;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of the Playlist it is given with MediaPlayer. The audio screens bind it to read
 * its state and start it with the actions below; it answers with local broadcasts. From the start
 * of a track until it is stopped it runs in the foreground, with a notification that opens the
 * screen the playlist belongs to (a playlist's id is its screen's class name).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing covers a fresh track and also a paused one that play resumes before it has been
     * prepared.
     */
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    private static final String ACTION_PLAY = "com.ixlerel.dev14664.app122452.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev14664.app122452.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev14664.app122452.audio.action.STOP";
    private static final String ACTION_PREV = "com.ixlerel.dev14664.app122452.audio.action.PREV";
    private static final String ACTION_NEXT = "com.ixlerel.dev14664.app122452.audio.action.NEXT";
    private static final String EXTRA = "com.ixlerel.dev14664.app122452.extra.";
    private static final String BROADCAST = "com.ixlerel.dev14664.app122452.broadcast.";
    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The running service, read by the playlist managers' callbacks on the main thread.
     */
    private static AudioService instance;

    /**
     * The index auto-play starts from, and PLAY without a track when the playlist has no current
     * one.
     */
    public int startIndex;

    /**
     * Returned from onBind to every client that binds.
     */
    private final ServiceBinder<AudioService> binder = new ServiceBinder<>(this);
    private MediaPlayer player;
    /**
     * True only between onPrepared and releasePlayer; the player calls that need a prepared player
     * are made only while it holds.
     */
    private boolean prepared;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Set only for remote tracks, which is why isStreaming also checks the current item's source.
     */
    private boolean streaming;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Kept across PLAY requests that carry no PLAYER_TYPE, and sent with every STATE_CHANGED.
     */
    private int playerType;
    /**
     * A PLAY request for a playlist the service does not hold waits here until onPlaylistLoaded
     * hands that playlist over.
     */
    private String waitingPlaylistId;
    /**
     * The index the waiting PLAY asked for; -1 means the current or start track.
     */
    private int waitingIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist from Android 8 on, and the foreground notification there
        // needs one; low importance posts it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            // A new PLAY drops any earlier waiting request, so only the latest playlist asked for
            // is played when it arrives.
            waitingPlaylistId = null;
            // Example: with playlist A held, PLAY for A plays at once and PLAY for B waits; a PLAY
            // without an id uses whatever playlist is held.
            if (playlistId == null || (playlist != null && playlistId.equals(playlist.id))) {
                play(index);
            } else {
                // The screen's playlist manager loads the playlist and calls onPlaylistLoaded.
                waitingPlaylistId = playlistId;
                waitingIndex = index;
                try {
                    ((PendingIntent)intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT")).send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent means no playlist will come, so the wait is
                    // dropped.
                    waitingPlaylistId = null;
                }
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // Ignored when stopped or already paused.
            if (isPlaying()) {
                // A track paused while preparing stays paused once it is prepared.
                if (prepared) {
                    player.pause();
                }
                setPlaybackState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREV.equals(action)) {
            if (playlist != null) {
                // Even from Paused, PREV starts the new current track with a fresh player.
                playlist.previous();
                startTrack(playlist.getCurrentItem());
            }
        } else if (ACTION_NEXT.equals(action)) {
            advance(Playlist.AdvanceReason.MANUAL);
        }
        // Not sticky: a service killed by the system is not restarted until a new start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing instance makes a playlist callback posted after this find no service and do
        // nothing.
        releasePlayer();
        instance = null;
        super.onDestroy();
    }

    /**
     * Called by the playlist managers on their worker thread once a saved playlist is loaded. A
     * PLAY request waiting for a playlist with that id takes it and plays its track.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // Posted to the main looper so the fields are touched only on the main thread, where the
        // service's other callbacks run; the instance check covers a service destroyed before the
        // post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && instance.isWaitingFor(loaded)) {
                    instance.waitingPlaylistId = null;
                    instance.playlist = loaded;
                    instance.play(instance.waitingIndex);
                }
            }
        });
    }

    /**
     * Called by the playlist managers on their worker thread with the playlist they expanded. A
     * PLAY request waiting for a playlist with that id takes it, as it takes a loaded one.
     */
    public static void onPlaylistExpanded(final Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    private boolean isWaitingFor(Playlist playlist) {
        return waitingPlaylistId != null && playlist != null && waitingPlaylistId.equals(playlist.id);
    }

    /**
     * -1 plays the playlist's current track, or startIndex when it has none. The paused track
     * resumes instead of starting again.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            // Example: index -1 with current index 3 plays 3; with no current index (-1) and
            // startIndex 0 it plays 0.
            index = playlist.currentIndex() != -1 ? playlist.currentIndex() : startIndex;
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // Set before starting, so the playlist's current item is this track when later advances
        // read it.
        playlist.setCurrentIndex(index);
        if (playbackState == PlaybackState.Paused && item.isSameTrack(currentItem)) {
            // The same track resumes on the existing player without reloading; an unprepared one
            // goes back to Preparing so onPrepared starts it.
            if (prepared) {
                player.start();
                setPlaybackState(PlaybackState.Playing);
            } else {
                setPlaybackState(PlaybackState.Preparing);
            }
        } else {
            startTrack(item);
        }
    }

    private void startTrack(AudioItem item) {
        if (item == null) {
            return;
        }
        // Only one player exists at a time: the old one is released before its replacement, which
        // also resets prepared.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        send(broadcast("TRACK_CHANGED"));
        send(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getCurrentTitle()));
        // Must be set before prepareAsync so onPrepared finds Preparing and starts the track; it
        // also moves the service to the foreground.
        setPlaybackState(PlaybackState.Preparing);
        try {
            if (item.isAsset()) {
                // Asset paths are relative to the playlist's folder: folder "music" and uri
                // "a.mp3" open "music/a.mp3", and an empty folder opens "a.mp3" as is.
                AssetFileDescriptor fd = getAssets().openFd(TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer does not need the caller's descriptor open once setDataSource
                // returns.
                fd.close();
            } else {
                // A track the offline cache holds plays from its file.
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                // Plays from the file only when the map is held, marks the URL cached and the file
                // still exists; a cached record whose file was deleted falls back to the URL.
                streaming = cache == null || !cache.isCached(item.uri) || !new File(cache.getPath(item.uri)).exists();
                player.setDataSource(streaming ? item.uri : cache.getPath(item.uri));
            }
            player.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened stops playback and reports ERROR.
            fail();
        }
    }

    /**
     * The next track by the playlist's repeat and shuffle modes; stops when there is none.
     */
    private void advance(Playlist.AdvanceReason reason) {
        if (playlist != null && playlist.advance(reason)) {
            startTrack(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    private void stop() {
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        // stopSelf ends the service only once no client is bound; bound screens keep it alive.
        stopSelf();
    }

    /**
     * Stopped goes out before ERROR, so the screens' Stopped handling does not blank the message.
     */
    private void fail() {
        String message = "Cannot play " + getCurrentTitle();
        stop();
        send(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even with no player, so prepared never outlives the player it describes.
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause during preparation leaves the player prepared but silent; play later resumes it
        // with start.
        if (playbackState == PlaybackState.Preparing) {
            mp.start();
            setPlaybackState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion advances with COMPLETED, as opposed to MANUAL from NEXT.
        advance(Playlist.AdvanceReason.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and advance.
        return true;
    }

    /**
     * The playlist shares the state, so the screens' rows follow it.
     */
    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.playbackState = state;
        }
        if (state == PlaybackState.Stopped) {
            // Stopped removes the notification along with the foreground state; Playing and Paused
            // leave the foreground as it is.
            stopForeground(true);
        } else if (state == PlaybackState.Preparing) {
            // Each Preparing reposts the notification, so it shows the new title.
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        send(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
    }

    private Notification buildNotification() {
        // The playlist id is used as the class name of the activity to open.
        Intent intent = new Intent().setClassName(this, playlist.id).putExtra("fromNotification", true);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getCurrentTitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    private Intent broadcast(String name) {
        // The default category means a receiver's filter must list CATEGORY_DEFAULT to match.
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public String getPlayAction() {
        // The action strings are private; screens get them here to build their start intents.
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public void setPlaylist(Playlist playlist) {
        // Replaces the playlist without touching the player; the new playlist's playbackState is
        // updated only on the next state change.
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * With auto-play, the playlist just handed over starts at startIndex unless a track is playing
     * or paused.
     */
    public void setAutoPlay(boolean autoPlay) {
        // Ignored while a track is preparing, playing or paused.
        if (autoPlay && isStopped()) {
            play(startIndex);
        }
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            // Ignored without a playlist, and the getters below then report OFF and SEQUENTIAL.
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public boolean hasCurrentTrack() {
        // True for Preparing, Playing and Paused.
        return playbackState != PlaybackState.Stopped;
    }

    /**
     * Free to start a requested track: none is playing, preparing or paused.
     */
    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /**
     * A track that is still preparing counts as playing, as the screens show pause for it.
     */
    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
    }

    public boolean isStreaming() {
        // currentItem is set whenever the state is Playing or Preparing, since both are reached
        // only after startTrack has set it.
        return isPlaying() && currentItem.isRemote() && streaming;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getCurrentTitle() {
        return currentItem != null ? currentItem.title : "";
    }

    public void seekTo(int position) {
        // Ignored until the player is prepared, and POSITION_CHANGED goes out only for a seek that
        // was made.
        if (prepared) {
            player.seekTo(position);
            send(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
        }
    }

    public int getPosition() {
        // -1 while preparing or stopped.
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        // MediaPlayer may also return -1 itself when no duration is known, as for a live stream.
        return prepared ? player.getDuration() : -1;
    }
}
