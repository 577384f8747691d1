/*
 * Drives playback through the two player screens, launched by launchA and launchB, and checks
 * AudioService, the screens' views, broadcasts, preferences and share intents. registerMedia gives
 * the media player shadow fixed durations and a 50 ms prepare delay, so the main-looper time that
 * idle moves on decides positions, track ends and errors. The helpers click, menu and tapRow each
 * deliver what the screen started through AppHost.runServices and then move time on by 100 ms,
 * which the position checks allow for in their tolerance.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Prefix of the extras the service broadcasts and reads.
     */
    private static final String EXTRA = "com.ixlerel.dev14664.app122452.extra.";
    /**
     * The host and port on which the media info below is keyed; no server runs here, because the
     * shadow plays these URLs itself.
     */
    private static final String SERVER = "http://localhost:47123/";
    private static final String REMOTE = SERVER + "audio/remote.mp3";
    private static final String BROADCAST = "com.ixlerel.dev14664.app122452.broadcast.";
    /** What the service broadcasts. */
    private static final String[] BROADCASTS = {BROADCAST + "STATE_CHANGED", BROADCAST + "NOW_PLAYING_TEXT_CHANGED",
            BROADCAST + "POSITION_CHANGED", BROADCAST + "TRACK_CHANGED", BROADCAST + "ERROR"};

    /**
     * The device's decoder: A's asset track n lasts n * 10 s; B's tracks and stream last 40 s.
     * Each takes 50 ms to prepare.
     */
    @Before
    public void registerMedia() throws IOException {
        // a new process: the managers hold no playlist yet
        Audioplayer_1579346618_4b19c1eef6_PlaylistManager.setCurrentPlaylist(null);
        // Track n of A lasts n times 10000 ms: 10 s, 20 s and 30 s.
        for (int n = 1; n <= 3; n++) {
            ShadowMediaPlayer.addMediaInfo(assetSource(n), new ShadowMediaPlayer.MediaInfo(n * 10000, 50));
        }
        // Every URL that B plays gets 40 s and the same 50 ms prepare.
        for (String path : new String[] {"audio/one.mp3", "audio/two.mp3", "audio/remote.mp3", "live/stream"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER + path), new ShadowMediaPlayer.MediaInfo(40000, 50));
        }
    }

    private static DataSource assetSource(int n) throws IOException {
        // Keys the source by the asset's offset, matching what the app sets from its descriptor.
        return AppHost.assetSource("Audioplayer_1579343669_d876474f97/playlist_0/track_" + n + ".mp3");
    }

    private static Audioplayer_1579343669_d876474f97 launchA() {
        return AppHost.launch(Audioplayer_1579343669_d876474f97.class).get();
    }

    private static Audioplayer_1579346618_4b19c1eef6 launchB() {
        return AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class).get();
    }

    private static AudioService service() {
        return AppHost.service(AudioService.class);
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within millis and moves the shadow clock on by that much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** A tap on a control; the service gets what the screen started and 100 ms pass. */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.runServices();
        // The 100 ms covers the 50 ms prepare, so a started track is playing afterwards.
        idle(100);
    }

    private static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        AppHost.runServices();
        idle(100);
    }

    private static void tapRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.runServices();
        idle(100);
    }

    /** The text of the ACTION_SEND the screen started. */
    private static String shared(Activity screen) {
        // Takes the next started activity, so each call uses up one share.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The broadcasts as "NAME extra", in order. */
    private static List<String> events(List<Intent> broadcasts) {
        List<String> events = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // The part of the action after its last dot, for example STATE_CHANGED.
            String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            for (String key : new String[] {"STATE", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"}) {
                if (intent.hasExtra(EXTRA + key)) {
                    name += " " + intent.getStringExtra(EXTRA + key);
                }
            }
            // An int extra, so it is read apart from the string extras.
            if (intent.hasExtra(EXTRA + "SEEK_POSITION")) {
                name += " " + intent.getIntExtra(EXTRA + "SEEK_POSITION", 0);
            }
            events.add(name);
        }
        return events;
    }

    @Test
    public void tappedRowPlaysAndTheControlsDriveTheService() {
        Audioplayer_1579343669_d876474f97 a = launchA();
        AudioService service = service();
        assertEquals(a.getString(R.string.no_track), text(a, R.id.track_title));

        // Row 1 is A's track 2, which lasts 20 s, hence 0:20.
        tapRow(a, 1);
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Noon Tune", text(a, R.id.track_title));
        assertEquals(View.GONE, visibility(a, R.id.play));
        assertEquals(View.VISIBLE, visibility(a, R.id.pause));
        assertEquals("0:20", text(a, R.id.time_total));
        // the playback notification opens this screen
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Audioplayer_1579343669_d876474f97.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        idle(2000);
        SeekBar seekBar = a.findViewById(R.id.seekbar);
        // About 2050 ms: the 50 ms left after the prepare within tapRow's 100 ms, plus the 2000
        // ms; the delta of 100 allows for this.
        assertEquals(2000, seekBar.getProgress(), 100);
        assertEquals("0:02", text(a, R.id.time_current));

        click(a, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        click(a, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        // The pause holds about 2050 ms, and the 100 ms idled after play adds to it, giving 2150,
        // which is inside the 100 ms tolerance.
        assertEquals(2100, service.getPosition(), 100);

        click(a, R.id.next);
        assertEquals("Evening Tune", text(a, R.id.track_title));
        // Row 2 is track 3, so 30000 ms.
        assertEquals(30000, service.getDuration());
        click(a, R.id.prev);
        assertEquals("Noon Tune", text(a, R.id.track_title));
        // prev, pressed 100 ms into Evening Tune, moves back a row instead of rewinding the track.
        assertEquals(1, service.getPlaylist().currentIndex());

        // fromUser true is what a drag reports; the screen passes the 15000 ms on to the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 15000, true);
        // idle(0) runs what is due now without moving the clock, so the position stays exactly
        // 15000.
        idle(0);
        assertEquals(15000, service.getPosition());
        assertEquals("0:15", text(a, R.id.time_current));

        menu(a, R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        // Stopping also leaves the foreground state.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void tracksTheDeviceCannotPlayShowTheirErrorOnScreen() throws IOException {
        // Track 3, row 2, fails as soon as it is set as a source.
        ShadowMediaPlayer.addException(assetSource(3), new IOException("unsupported format"));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(20000, 50);
        // Track 2, row 1, prepares but reports an error 1000 ms into playback.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.addMediaInfo(assetSource(2), broken);
        Audioplayer_1579343669_d876474f97 a = launchA();
        // Listening starts after the launch, since launching clears the broadcast manager.
        List<Intent> broadcasts = AppHost.listen(BROADCASTS);

        tapRow(a, 2);
        assertEquals("Cannot play Evening Tune", text(a, R.id.track_title));
        assertEquals(AudioService.PlaybackState.Stopped, service().getPlaybackState());
        // Preparing comes before Stopped even though the source failed, and the error is broadcast
        // last.
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Evening Tune", "STATE_CHANGED Preparing",
                "STATE_CHANGED Stopped", "ERROR Cannot play Evening Tune"), events(broadcasts));

        tapRow(a, 1);
        // tapRow left about 50 ms played, so the extra 1000 ms passes the scheduled error at 1000
        // ms.
        idle(1000);
        assertEquals("Cannot play Noon Tune", text(a, R.id.track_title));
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        // An error leaves the foreground state, as stop does.
        assertTrue(shadowOf(service()).isForegroundStopped());
    }

    @Test
    public void modesChangeFromIndicatorsAndMenusAndTheServiceFollowsThem() {
        Audioplayer_1579343669_d876474f97 a = launchA();
        AudioService service = service();
        // The screen saves its modes in this preferences file under REPEAT_MODE and PLAYLIST_MODE.
        SharedPreferences prefs = a.getSharedPreferences("com.ixlerel.dev14664.app122452.AudioActivity", Context.MODE_PRIVATE);

        // Each tap on the repeat indicator moves the mode from OFF to ONE_TRACK, then to
        // ALL_TRACKS, then back to OFF.
        click(a, R.id.indicator_repeat);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertEquals(a.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        tapRow(a, 0);
        // Row 0 lasts 10 s and starts 50 ms in, so within 10000 ms it ends and begins again,
        // within 100 ms of 0.
        idle(10000);
        // the track ended and plays again
        assertEquals(0, service.getPlaylist().currentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        assertEquals(0, service.getPosition(), 100);

        click(a, R.id.indicator_repeat);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals(a.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        tapRow(a, 2);
        // Row 2 lasts 30 s, so it ends within the 30000 ms, and ALL_TRACKS wraps around to row 0.
        idle(30000);
        assertEquals("Morning Tune", text(a, R.id.track_title));

        click(a, R.id.indicator_repeat);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        assertEquals(a.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        // The menu sets the mode directly, outside the indicator's cycle.
        menu(a, R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());

        click(a, R.id.indicator_shuffle);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(a.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        menu(a, R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        // each SHUFFLE choice deals a new order; of the two orders of three tracks starting at
        // the first, the one that is not sequential turns up
        List<Integer> order;
        // Counts the rounds; the loop stops at the first order that is not sequential, or after 40
        // rounds.
        int deals = 0;
        do {
            menu(a, R.id.shuffle_mode_on);
            tapRow(a, 0);
            order = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                order.add(service.getPlaylist().currentIndex());
                click(a, R.id.next);
            }
        } while (order.equals(Arrays.asList(0, 1, 2)) && ++deals < 40);
        assertEquals(Arrays.asList(0, 2, 1), order);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
    }

    @Test
    public void shareSendsTheTrackTextOrTheAppName() {
        Audioplayer_1579343669_d876474f97 a = launchA();
        menu(a, R.id.share);
        // Before any track plays, the text names the app; the row menu below shares that row's
        // track, not the one playing.
        assertEquals("Listening to Audio Player", shared(a));
        tapRow(a, 1);
        menu(a, R.id.share);
        assertEquals("Listening to Noon Tune", shared(a));
        AppHost.rowMenu(a, "Evening Tune", R.string.audio_context_menu_share);
        assertEquals("Listening to Evening Tune", shared(a));
    }

    @Test
    public void screenBPlaysTheTappedRowThroughItsOwnControls() {
        Audioplayer_1579346618_4b19c1eef6 b = launchB();
        AudioService service = service();
        tapRow(b, 2);
        assertEquals("Remote Track", text(b, R.id.track_title));
        assertEquals(View.VISIBLE, visibility(b, R.id.pause));
        assertTrue(service.isStreaming());
        // 3000 ms after the 50 ms already played gives 3050 ms, shown as 0:03.
        idle(3000);
        assertEquals("0:03", text(b, R.id.time_current));
        click(b, R.id.pause);
        assertEquals(View.VISIBLE, visibility(b, R.id.play));
        click(b, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        // The pause holds near 3050 ms, plus 100 ms after play, about 3150, which is inside the
        // tolerance.
        assertEquals(3100, service.getPosition(), 100);
        click(b, R.id.next);
        assertEquals("Live Stream", text(b, R.id.track_title));
        click(b, R.id.prev);
        assertEquals("Remote Track", text(b, R.id.track_title));
        menu(b, R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(b, R.id.play));
    }

    @Test
    public void screenBModesReachTheService() {
        Audioplayer_1579346618_4b19c1eef6 b = launchB();
        click(b, R.id.indicator_repeat);
        assertEquals(b.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
        menu(b, R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());
        click(b, R.id.indicator_shuffle);
        assertEquals(b.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());
        menu(b, R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service().getShuffleMode());
    }

    @Test
    public void screenBSharesTheStreamUrl() {
        Audioplayer_1579346618_4b19c1eef6 b = launchB();
        menu(b, R.id.share);
        assertEquals("Listening to Audio Player", shared(b));
        tapRow(b, 2);
        menu(b, R.id.share);
        // B appends the track URL to the text, while A's text carries none.
        assertEquals("Listening to Remote Track " + REMOTE, shared(b));
        AppHost.rowMenu(b, "Track One", R.string.audio_context_menu_share);
        assertEquals("Listening to Track One " + SERVER + "audio/one.mp3", shared(b));
    }

    @Test
    public void stateChangesAreBroadcastAndUnknownTimesAreMinusOne() {
        Audioplayer_1579343669_d876474f97 a = launchA();
        AudioService service = service();
        List<Intent> broadcasts = AppHost.listen(BROADCASTS);
        // -1 marks a time the service does not know, here before any track.
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());

        RecyclerView list = a.findViewById(R.id.recycler);
        // Tapped without tapRow's idle, so the 50 ms prepare has not run yet.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.runServices();
        // still preparing: nothing is known yet, and a pause holds once it is prepared
        assertEquals(AudioService.PlaybackState.Preparing, service.getPlaybackState());
        assertEquals(AudioService.PlaybackState.Preparing, service.getPlaylist().playbackState);
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());
        assertEquals("0:00", text(a, R.id.time_current));
        // The pause arrives during the prepare; click's 100 ms completes the prepare, and playback
        // holds at 0.
        click(a, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getPlaybackState());
        assertEquals(0, service.getPosition());
        click(a, R.id.play);
        // Seeks directly on the service; idle(0) then delivers the resulting broadcast.
        service.seekTo(5000);
        idle(0);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Morning Tune", "STATE_CHANGED Preparing",
                "STATE_CHANGED Paused", "STATE_CHANGED Playing", "POSITION_CHANGED 5000"), events(broadcasts));
        // The playlist's own playbackState follows the service, as it did while preparing.
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaylist().playbackState);
    }

    @Test
    public void withRepeatOffAnEndedTrackGoesOnToTheNextAndTheLastOneStops() {
        Audioplayer_1579343669_d876474f97 a = launchA();
        AudioService service = service();
        tapRow(a, 1);
        // Row 1 lasts 20 s; after 20000 ms it has ended and row 2 is playing.
        idle(20000);
        assertEquals("Evening Tune", text(a, R.id.track_title));
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        // Row 2 lasts 30 s and ends within 30000 ms; it is the last row, so playback stops.
        idle(30000);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anAutoPlayTrackPlaysOnceAndARecreatedScreenLeavesItPlaying() {
        for (Class<? extends Activity> screen : Arrays.asList(Audioplayer_1579343669_d876474f97.class, Audioplayer_1579346618_4b19c1eef6.class)) {
            // AutoPlayTrack 1 asks the screen to play row 1 as it starts.
            ActivityController<? extends Activity> controller = AppHost.launch(screen, new Intent().putExtra("AutoPlayTrack", 1));
            AppHost.runServices();
            idle(3000);
            assertEquals(AudioService.PlaybackState.Playing, service().getPlaybackState());
            assertEquals(1, service().getPlaylist().currentIndex());
            // recreate rebuilds the screen with the same intent, extras included, and the track
            // must not start again.
            controller.recreate();
            AppHost.runServices();
            idle(100);
            // Still about 3000 ms, not back near 0; the failure message names the screen.
            assertEquals(screen.getSimpleName(), 3000, service().getPosition(), 200);
            // Each screen class gets a fresh launch, which also resets the services.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void thePausedTimeBlinksOnlyWhileTheScreenIsStarted() {
        for (Class<? extends Activity> screen : Arrays.asList(Audioplayer_1579343669_d876474f97.class, Audioplayer_1579346618_4b19c1eef6.class)) {
            ActivityController<? extends Activity> controller = AppHost.launch(screen);
            tapRow(controller.get(), 2);
            click(controller.get(), R.id.pause);
            View time = controller.get().findViewById(R.id.time_current);
            // Two visibility readings taken 500 ms apart must differ while the screen is paused
            // and started.
            idle(500);
            int shown = time.getVisibility();
            idle(500);
            assertTrue(time.getVisibility() != shown);

            // Once the screen is stopped, the view stays VISIBLE through 1000 ms.
            controller.pause().stop();
            for (int i = 0; i < 2; i++) {
                idle(500);
                assertEquals(screen.getSimpleName(), View.VISIBLE, time.getVisibility());
            }
            // After the restart the blinking resumes; runServices delivers whatever the restarted
            // screen started.
            controller.restart().resume();
            AppHost.runServices();
            idle(500);
            shown = time.getVisibility();
            idle(500);
            assertTrue(time.getVisibility() != shown);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void playForAPlaylistTheServiceLacksWaitsForItsManagerToLoadIt() {
        // B saves its expanded playlist; then A's list plays
        launchB();
        // launchA resets the services but keeps the app's files, so B's saved playlist remains.
        tapRow(launchA(), 0);
        AudioService service = service();
        // The load intent names B's saved playlist file.
        Intent load = Audioplayer_1579346618_4b19c1eef6_PlaylistManager.createLoadIntent(AppHost.app(), "Audioplayer_1579346618_4b19c1eef6_playlist.json");
        // The PendingIntent uses request code 7 and flags 0; when the service sends it,
        // runServices delivers the load.
        Intent play = new Intent(service.getPlayAction(), null, AppHost.app(), AudioService.class)
                .putExtra(EXTRA + "TRACK_INDEX", 2)
                .putExtra(EXTRA + "PLAYLIST_ID", Audioplayer_1579346618_4b19c1eef6.class.getName())
                .putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(AppHost.app(), 7, load, 0));
        // as the cache service sends it once the download is done
        AppHost.app().startService(play);
        AppHost.runServices();
        idle(100);
        // The service switched to B's playlist and played its index 2, Remote Track.
        assertEquals(Audioplayer_1579346618_4b19c1eef6.class.getName(), service.getPlaylist().id);
        assertEquals("Remote Track", service.getCurrentTitle());
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
    }
}
