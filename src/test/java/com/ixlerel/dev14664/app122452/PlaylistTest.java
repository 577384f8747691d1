/*
 * Drives the app's playlist managers, the playlist model and its saved JSON file under
 * Robolectric, checking the broadcasts and stored statuses each step leaves behind. Tests launch
 * screens through AppHost, start manager services with intents from managerIntent, and let
 * AppHost.runServices run the queued work. Statuses are read by reflection through each manager's
 * static getStatus. Broadcasts are captured by AppHost.listen on the action names from broadcasts,
 * then flattened by names into "ACTION STATUS" strings. Saved files live in the app's private file
 * storage, and setLastModified ages them by rewriting the timestamp text inside.
 */
package com.ixlerel.dev14664.app122452;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Extra-key prefix used with every manager's intents and broadcasts alike, unlike the action
     * prefix, which differs per manager and comes from getActionPrefix.
     */
    private static final String EXTRA = "com.ixlerel.dev14664.app122452.PlaylistManager.extra.";
    /**
     * Action prefix of the Audioplayer_1579346618_4b19c1eef6 manager; the refresh test hears that
     * manager's broadcasts only if this matches the prefix it broadcasts with.
     */
    private static final String B_PREFIX = "com.ixlerel.dev14664.app122452.Audioplayer_1579346618_4b19c1eef6.PlaylistManager.";
    /**
     * Rows the Audioplayer_1579346618_4b19c1eef6 track resources expand to; the manager test below
     * also expects "Track One" first and four items from the same arrays.
     */
    private static final List<String> B_ROWS = asList("Track One", "Track Two", "Remote Track", "Live Stream");

    /** Each screen lists one row per track and its indicators show the stored modes. */
    @Test
    public void screensListTheirTracksWithStoredModes() {
        // commit() writes synchronously, so both modes are stored before the screen is created and
        // reads them.
        AppHost.app().getSharedPreferences("com.ixlerel.dev14664.app122452.AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", "ONE_TRACK").putString("PLAYLIST_MODE", "SHUFFLE").commit();
        ActivityController<?> a = AppHost.launch(Audioplayer_1579343669_d876474f97.class);
        assertEquals(asList("Morning Tune", "Noon Tune", "Evening Tune"), rows(a.get()));
        assertShowsRepeatOneAndShuffle(a.get());
        // Long-clicking the second laid-out row must be handled and must open a dialog titled with
        // that row's track.
        assertTrue(((RecyclerView) a.get().findViewById(R.id.recycler)).getChildAt(1).performLongClick());
        assertEquals("Noon Tune", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        a.pause().stop().destroy();
        ActivityController<?> b = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class);
        assertEquals(B_ROWS, rows(b.get()));
        assertShowsRepeatOneAndShuffle(b.get());
        // With no track chosen yet, the title view shows the no_track string rather than a track
        // title.
        assertEquals(b.get().getString(R.string.no_track), ((TextView) b.get().findViewById(R.id.track_title)).getText().toString());
        b.pause().stop().destroy();
    }

    /** B expands and saves its playlist, loads it on a second start, and refresh expands again. */
    @Test
    public void expandablePlaylistIsExpandedSavedLoadedAndRefreshed() throws Exception {
        ActivityController<?> first = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class);
        assertEquals(B_ROWS, rows(first.get()));
        // The status is already SAVED right after the first launch, so expanding and saving are
        // done by the time launch returns.
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1579346618_4b19c1eef6_PlaylistManager.getStatus(AppHost.app()));
        first.pause().stop().destroy();
        // Lets any queued service work finish before the saved file is read and edited.
        AppHost.runServices();
        // The second start shows what the saved file holds.
        File saved = AppHost.app().getFileStreamPath("Audioplayer_1579346618_4b19c1eef6_playlist.json");
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // Renaming the first title in the file means a "Saved One" row can only come from loading
        // the file, not from expanding the resources again.
        Files.write(saved.toPath(), text.replace("Track One", "Saved One").getBytes("UTF-8"));

        ActivityController<?> second = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class);
        assertEquals(asList("Saved One", "Track Two", "Remote Track", "Live Stream"), rows(second.get()));

        // Listening starts before the click so both refresh broadcasts are captured.
        List<Intent> heard = AppHost.listen(broadcasts(B_PREFIX));
        shadowOf(second.get()).clickMenuItem(R.id.refresh);
        MenuItem refresh = ((Toolbar) second.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // The refresh item's action view stays expanded while the refresh is queued and collapses
        // only once runServices has finished it.
        assertTrue(refresh.isActionViewExpanded());
        AppHost.runServices();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), names(heard));
        // Refresh expands from the resources again, so "Saved One" reverts to "Track One".
        assertEquals(B_ROWS, rows(second.get()));
        second.pause().stop().destroy();
    }

    /** Every playlist manager answers LOAD, EXPAND, SAVE and CANCEL and stores its status. */
    @Test
    public void everyManagerAnswersItsIntents() throws Exception {
        // Robolectric's media player must have media info for a data source before it can be
        // prepared; this entry gives the URL a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:47123/audio/two.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The same scenario runs for every manager by reflection, relying on each having static
        // getActionPrefix, setCurrentPlaylist, getStatus and getCurrentPlaylist methods.
        for (Class<?> manager : asList(Audioplayer_1579343669_d876474f97_PlaylistManager.class,
                Audioplayer_1579345689_64d77fcc01_PlaylistManager.class, Audioplayer_1579345841_390d54f32d_PlaylistManager.class,
                Audioplayer_1579346368_335f66f0e2_PlaylistManager.class, Audioplayer_1579346618_4b19c1eef6_PlaylistManager.class)) {
            String prefix = (String) manager.getMethod("getActionPrefix").invoke(null);
            AppHost.service(manager.asSubclass(Service.class));
            List<Intent> heard = AppHost.listen(broadcasts(prefix));
            List<Object> statuses = new ArrayList<Object>();
            // The placeholder a screen hands over before EXPAND.
            Playlist.PlaylistBuilder placeholder = new Playlist.PlaylistBuilder(AppHost.app());
            // Every manager gets the same folder and the same resource arrays below, so the loaded
            // results are alike for all of them.
            placeholder.folder = "Audioplayer_1579346618_4b19c1eef6/playlist_4";
            // The playlist id is the manager's class name; the later assertion on loaded.id shows
            // it survives expand, save and load.
            placeholder.playlistId = manager.getName();
            manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, placeholder.build());

            // A PLAY for this playlist, which the player does not hold, has the manager load it
            // first; it is not saved yet, so the PLAY waits for the expanded one.
            Intent load = managerIntent(manager, prefix, "LOAD", "list.json");
            // The PLAY targets AudioService, so null is passed and no manager status is recorded
            // for it; the PendingIntent carries the LOAD that the first step expects to end in
            // NOT_FOUND, since list.json does not exist yet.
            start(new Intent("com.ixlerel.dev14664.app122452.audio.action.PLAY", null, AppHost.app(), AudioService.class)
                    .putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_ID", manager.getName())
                    .putExtra("com.ixlerel.dev14664.app122452.extra.TRACK_INDEX", 1)
                    .putExtra("com.ixlerel.dev14664.app122452.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(AppHost.app(), 0, load, 0)), null);
            // Recorded by hand because start only records statuses for the component it started.
            statuses.add(manager.getDeclaredMethod("getStatus", ContextWrapper.class).invoke(null, AppHost.app()));
            // One EXPAND with SAVE_AFTER_EXPANDING yields two broadcasts, PLAYLIST_EXPANDED then
            // PLAYLIST_SAVED, but only the final status, SAVED, is recorded.
            start(managerIntent(manager, prefix, "EXPAND", "list.json")
                    .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_files)
                    .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_titles)
                    .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_descriptions)
                    .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1579346618_4b19c1eef6_track_types)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true), statuses);
            // Once the playlist is saved, the waiting PLAY goes on at track index 1, which is
            // "Track Two".
            assertEquals("Track Two", AppHost.service(AudioService.class).getCurrentItem().title);
            start(managerIntent(manager, prefix, "LOAD", "list.json"), statuses);
            Playlist loaded = (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
            assertEquals(manager.getSimpleName(), manager.getName(), loaded.id);
            assertEquals("Track One", loaded.getItem(0).title);
            assertEquals(4, loaded.size());
            // The file's stamp is set 60000 ms in the past, so a max age of 1 ms makes the next
            // LOAD report STALE.
            setLastModified("list.json", System.currentTimeMillis() - 60000);
            start(managerIntent(manager, prefix, "LOAD", "list.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L), statuses);
            // Truncated JSON in the saved file makes the next LOAD end in ERROR_LOADING.
            OutputStream out = AppHost.app().openFileOutput("list.json", Context.MODE_PRIVATE);
            out.write("{\"items\":".getBytes("UTF-8"));
            out.close();
            start(managerIntent(manager, prefix, "LOAD", "list.json"), statuses);
            // This SAVE is expected to end in ERROR_SAVING, which arrives as an ERROR broadcast.
            start(managerIntent(manager, prefix, "SAVE", ""), statuses);
            // A CANCEL that arrives while a LOAD is still queued.
            load = managerIntent(manager, prefix, "LOAD", "list.json");
            // Both intents are delivered before any work runs, so the CANCEL is queued ahead of
            // the LOAD; the expected outcome is CANCELLED_LOADING.
            AppHost.deliver(managerIntent(manager, prefix, "CANCEL", null));
            AppHost.deliver(load);
            AppHost.finish(load);
            AppHost.runServices();
            statuses.add(manager.getDeclaredMethod("getStatus", ContextWrapper.class).invoke(null, AppHost.app()));

            // Eight broadcasts against seven statuses, because the EXPAND step broadcasts twice
            // but records one status.
            assertEquals(manager.getSimpleName(), asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED",
                    "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED STALE", "PLAYLIST_NOT_LOADED ERROR_LOADING", "ERROR ERROR_SAVING",
                    "ERROR CANCELLED_LOADING"), names(heard));
            assertEquals(manager.getSimpleName(), asList(PlaylistStatus.NOT_FOUND, PlaylistStatus.SAVED, PlaylistStatus.FRESH,
                    PlaylistStatus.STALE, PlaylistStatus.ERROR_LOADING, PlaylistStatus.ERROR_SAVING, PlaylistStatus.CANCELLED_LOADING), statuses);
            // Deleting the file lets the next manager's first LOAD find nothing again and report
            // NOT_FOUND.
            AppHost.app().deleteFile("list.json");
        }
    }

    /** A saved playlist loads only while it is younger than the max age; a max age of 0 loads any age. */
    @Test
    public void savedPlaylistAgeDecidesStaleOrFresh() throws Exception {
        // Saves an empty playlist, then dates it 60000 ms in the future.
        new Playlist.PlaylistFile(new Playlist.PlaylistBuilder(AppHost.app()).build()).save(AppHost.app(), "aged.json");
        setLastModified("aged.json", System.currentTimeMillis() + 60000);
        String prefix = Audioplayer_1579343669_d876474f97_PlaylistManager.getActionPrefix();
        AppHost.service(Audioplayer_1579343669_d876474f97_PlaylistManager.class);
        List<Intent> heard = AppHost.listen(broadcasts(prefix));
        // A plain LOAD intent with no MAX_AGE_MILLISECS extra reports this future-dated file as
        // STALE, while the intent from createLoadIntent loads it.
        start(managerIntent(Audioplayer_1579343669_d876474f97_PlaylistManager.class, prefix, "LOAD", "aged.json"), null);
        start(Audioplayer_1579343669_d876474f97_PlaylistManager.createLoadIntent(AppHost.app(), "aged.json"), null);
        assertEquals(asList("PLAYLIST_NOT_LOADED STALE", "PLAYLIST_LOADED"), names(heard));
    }

    /** Repeat one replays only a completed track, repeat all wraps, off stops; shuffle keeps the rows. */
    @Test
    public void advancingFollowsRepeatAndShuffleModes() {
        // Built from the Audioplayer_1579343669_d876474f97 arrays: three tracks, "Morning Tune" at
        // index 0.
        Playlist p = new Playlist.PlaylistBuilder(AppHost.app()).fromResources(AppHost.app(),
                R.array.Audioplayer_1579343669_d876474f97_track_files, R.array.Audioplayer_1579343669_d876474f97_track_titles,
                R.array.Audioplayer_1579343669_d876474f97_track_descriptions, R.array.Audioplayer_1579343669_d876474f97_track_types).build();
        p.setCurrentIndex(2);
        // With repeat off at the last index (2), a completed track does not advance, and the index
        // stays at 2.
        assertFalse(p.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, p.currentIndex());
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps from 2 to 0, and previous() from 0 wraps back to 2.
        assertTrue(p.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, p.currentIndex());
        p.previous();
        assertEquals(2, p.currentIndex());
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        p.setCurrentIndex(0);
        // ONE_TRACK repeats index 0 only when the track completed; a MANUAL advance still moves on
        // to 1.
        assertTrue(p.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, p.currentIndex());
        assertTrue(p.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(1, p.currentIndex());

        p.repeatMode = Playlist.RepeatMode.OFF;
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffling leaves the stored rows in place, so item 0 is still "Morning Tune".
        p.shuffle();
        assertEquals("Morning Tune", p.getItem(0).title);
        // Starting at -1 makes the first advance land on a track; with repeat off the loop ends
        // when advance returns false, by which point all three indices must have been visited.
        p.setCurrentIndex(-1);
        HashSet<Integer> played = new HashSet<Integer>();
        while (p.advance(Playlist.AdvanceReason.COMPLETED)) {
            played.add(p.currentIndex());
        }
        assertEquals(new HashSet<Integer>(asList(0, 1, 2)), played);
    }

    /** A saved playlist loads back whole; a missing file is FileNotFoundException, a broken one a failure. */
    @Test
    public void playlistFileSavesAndLoadsBack() throws Exception {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("saved", "music");
        builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Playlist p = builder.addTracks(new String[] {"a.mp3", "http://localhost/live"}, new String[] {"A", "Live"},
                new String[] {"first", "second"}, new String[] {"asset", "live"}).build();
        // Set after build, yet expected back after loading, so the saved file holds item fields
        // set on the built playlist.
        p.getItem(0).artist = "Someone";
        p.setCurrentIndex(1);
        // Lower bound for the lastModified the file records while saving.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistFile(p).save(AppHost.app(), "saved.json");

        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        file.load(AppHost.app(), "saved.json");
        Playlist q = file.getPlaylist(AppHost.app());
        assertTrue(file.lastModified >= before && file.lastModified <= System.currentTimeMillis());
        assertEquals(asList("saved", "music", Playlist.RepeatMode.ALL_TRACKS, 1),
                asList(q.id, q.folder, q.repeatMode, q.currentIndex()));
        assertEquals(asList("a.mp3", "A", "first", "Someone", AudioItem.Source.ASSET),
                asList(q.getItem(0).uri, q.getItem(0).title, q.getItem(0).description, q.getItem(0).artist, q.getItem(0).source));
        assertTrue(q.getItem(1).source.isLive());

        // A missing file throws FileNotFoundException rather than marking the file as failed.
        try {
            new Playlist.PlaylistFile().load(AppHost.app(), "absent.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        OutputStream out = AppHost.app().openFileOutput("broken.json", Context.MODE_PRIVATE);
        out.write("{\"items\":".getBytes("UTF-8"));
        out.close();
        // A broken file does not throw; the same PlaylistFile object is reused and reports the
        // failure through hasFailed.
        file.load(AppHost.app(), "broken.json");
        assertTrue(file.hasFailed());
    }

    /** A "playlist" entry at an http URL expands into its M3U tracks; an unreachable one fails the build. */
    @Test
    public void m3uFromHttpIsExpanded() throws Exception {
        // Port 0 takes any free port; base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Three entries: "Song" with 120 s, "Radio" with -1, and a bare "local.mp3" with no EXTINF
        // line; they are expected as REMOTE, LIVE and ASSET, titled by EXTINF or by the bare name.
        final byte[] m3u = ("#EXTM3U\n#EXTINF:120,Song\n" + base + "/song.mp3\n#EXTINF:-1,Radio\n" + base + "/radio\nlocal.mp3\n")
                .getBytes("UTF-8");
        server.createContext("/list.m3u", exchange -> {
            // The body length is sent up front, so the response is written as one fixed-length
            // body.
            exchange.sendResponseHeaders(200, m3u.length);
            exchange.getResponseBody().write(m3u);
            exchange.close();
        });
        server.start();
        try {
            // The "playlist" entry's tracks take its place in order, ahead of the "remote" entry
            // "One".
            Playlist p = new Playlist.PlaylistBuilder("web", "music").addTracks(new String[] {base + "/list.m3u", base + "/one.mp3"},
                    new String[] {"List", "One"}, new String[] {"listed", "single"}, new String[] {"playlist", "remote"}).build();
            List<Object> tracks = new ArrayList<Object>();
            for (int i = 0; i < p.size(); i++) {
                tracks.add(p.getItem(i).title + " " + p.getItem(i).source);
            }
            assertEquals(asList("Song REMOTE", "Radio LIVE", "local.mp3 ASSET", "One REMOTE"), tracks);
            // The live entry keeps its URL as listed, base + "/radio", at index 1.
            assertEquals(base + "/radio", p.getUrl(1));
            // No context serves /missing.m3u, so the server answers 404, and build is expected to
            // return null instead of a playlist.
            assertNull(new Playlist.PlaylistBuilder("web", "music").addTracks(new String[] {base + "/missing.m3u"},
                    new String[] {"Missing"}, new String[] {""}, new String[] {"playlist"}).build());
        } finally {
            // Stops with no delay, in finally so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    private static Intent managerIntent(Class<?> manager, String prefix, String action, String filename) {
        // The FILENAME extra is always set, even to null, as the CANCEL above passes.
        return new Intent(prefix + "action." + action, null, AppHost.app(), manager).putExtra(EXTRA + "FILENAME", filename);
    }

    /** Starts the intent as the app does, lets the host run it, and records the stored status. */
    private static void start(Intent intent, List<Object> statuses) throws Exception {
        // runServices runs the started work before the status is read, so each recorded status is
        // the outcome of this one intent.
        AppHost.app().startService(intent);
        AppHost.runServices();
        if (statuses != null) {
            // The status comes from the class the intent names, so the same helper serves every
            // manager.
            statuses.add(Class.forName(intent.getComponent().getClassName())
                    .getDeclaredMethod("getStatus", ContextWrapper.class).invoke(null, AppHost.app()));
        }
    }

    /** A manager's broadcast actions. */
    private static String[] broadcasts(String prefix) {
        // Full action names are prefix + "broadcast." + name, e.g. a prefix ending in "." gives
        // "...broadcast.ERROR".
        String[] names = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"};
        for (int i = 0; i < names.length; i++) {
            names[i] = prefix + "broadcast." + names[i];
        }
        return names;
    }

    /** A manager's broadcasts as "ACTION STATUS", in order. */
    private static List<String> names(List<Intent> heard) {
        List<String> names = new ArrayList<String>();
        for (Intent intent : heard) {
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // Keeps the text after the last dot, so "...broadcast.ERROR" with status ERROR_SAVING
            // becomes "ERROR ERROR_SAVING".
            String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            names.add(status == null ? name : name + " " + status);
        }
        return names;
    }

    /** Rewrites the time a saved playlist file says it was saved at. */
    private static void setLastModified(String filename, long time) throws Exception {
        File file = AppHost.app().getFileStreamPath(filename);
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the first "lastModified" number is replaced; a file without one is written back
        // unchanged.
        Files.write(file.toPath(), text.replaceFirst("\"lastModified\":\\d+", "\"lastModified\":" + time).getBytes("UTF-8"));
    }

    /** The titles of the rows the screen's list lays out. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Robolectric does not lay the list out on its own, and only rows laid out within
        // 1080x1920 become children; each row is expected to be a TextView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static void assertShowsRepeatOneAndShuffle(Activity activity) {
        ImageView repeat = (ImageView) activity.findViewById(R.id.indicator_repeat);
        ImageView shuffle = (ImageView) activity.findViewById(R.id.indicator_shuffle);
        // The repeat indicator must have been created from the repeat-one drawable.
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        // Shuffle is checked through its color filter, which must match the repeat indicator's.
        assertEquals(repeat.getColorFilter(), shuffle.getColorFilter());
    }
}
