/*
 * Exercises the track-info lookup behind the audio rows' context menu, from the progress dialog to
 * the filled info dialog. Asset and remote tracks get their tags from
 * ShadowMediaMetadataRetriever. The live stream's status page comes from an HttpServer on the
 * loopback address, whose handler a latch can hold back. The last two tests call TrackInfoLoader
 * directly: parse on raw pages, and a full lookup against a port where nothing listens.
 * awaitInfoDialog and section read the dialog the same way in every test.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the live stream's status page from the loopback address, as the stream's server would. */
    private void serveStatusPage(int port, String page, CountDownLatch release) throws IOException {
        // Stored in the field so tearDown stops it even when an assertion fails.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/live/7.html", exchange -> {
            try {
                // A latch of 0 answers at once; a latch of 1 holds the response back until the
                // test counts down, leaving the lookup pending.
                release.await();
            } catch (InterruptedException ignored) {
                // answer at once
            }
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static Dialog awaitInfoDialog() throws InterruptedException {
        // Waiting for title_text tells the info dialog apart from the progress dialog, which is
        // shown first and has no such view.
        AppHost.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a shown section of the info dialog, or null when the section is hidden. */
    static String section(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Both GONE and INVISIBLE count as hidden and give null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void assetRowShowsItsTags() throws Exception {
        Audioplayer_1579343669_d876474f97 screen = AppHost.launch(Audioplayer_1579343669_d876474f97.class).get();
        DataSource source = AppHost.assetSource("Audioplayer_1579343669_d876474f97/playlist_0/track_1.mp3");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Sunrise");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

        AppHost.rowMenu(screen, "Morning Tune", R.string.audio_context_menu_track_info);
        // The progress dialog is the first dialog of the run, shown before the metadata has been
        // read.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Dialog info = awaitInfoDialog();
        assertEquals("Sunrise", section(info, R.id.title_text));
        assertEquals("The Band", section(info, R.id.artist_text));
        assertEquals("1999", section(info, R.id.year_text));
        assertEquals("The first bundled track.", section(info, R.id.description_text));
        // No album tag was added, so both the album text and its heading are hidden.
        assertNull(section(info, R.id.album_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        // No server-status text appears for this asset row, so the section is hidden.
        assertNull(section(info, R.id.shoutcast_text));
    }

    @Test
    public void streamRowShowsServerStatusAndRemoteRowItsTags() throws Exception {
        // The body reads as 12 listeners, status 1, peak 40, maximum 100, 9 unique, 128 kbps and
        // the title "Band, The - Song", whose comma must survive the split.
        serveStatusPage(47123, "<html><body>12,1,40,100,9,128,Band, The - Song</body></html>", new CountDownLatch(0));
        Audioplayer_1579346618_4b19c1eef6 screen = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class).get();
        // Taken from the JVM so the expected text matches the separator the dialog builds on any
        // platform.
        String n = System.getProperty("line.separator");

        AppHost.rowMenu(screen, "Live Stream", R.string.audio_context_menu_track_info);
        Dialog info = awaitInfoDialog();
        // The stream row puts its own name first, then a blank line, then the title from the
        // status page.
        assertEquals("Live Stream" + n + n + "Band, The - Song", section(info, R.id.title_text));
        assertEquals("Stream is online" + n + "Listeners: 12 (9 unique)" + n + "Peak listeners: 40" + n
                + "Max listeners: 100" + n + "Bitrate: 128 kbps", section(info, R.id.shoutcast_text));

        // the host shows a managed dialog again without preparing it, so the next lookup runs on a new screen
        screen = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class).get();
        String remote = "http://localhost:47123/audio/remote.mp3";
        // Tags are keyed by the URL string, so they apply only to the remote row's data source.
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Far Band");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Far Away");
        AppHost.rowMenu(screen, "Remote Track", R.string.audio_context_menu_track_info);
        info = awaitInfoDialog();
        assertEquals("Remote Track", section(info, R.id.title_text));
        // For the remote track, the section holds the artist and album, one per line, in place of
        // server status.
        assertEquals("Far Band" + n + "Far Away", section(info, R.id.shoutcast_text));
    }

    @Test
    public void failedLookupShowsTheTrackAndCancelStopsIt() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        serveStatusPage(47123, "<html><body>Server busy</body></html>", release);
        Audioplayer_1579346618_4b19c1eef6 screen = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class).get();

        AppHost.rowMenu(screen, "Live Stream", R.string.audio_context_menu_track_info);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Taken before the cancel so the test can wait on this exact task afterwards.
        AsyncTask<?, ?, ?> task = screen.pendingTask;
        progress.cancel();
        // Released only after the cancel, so the response arrives while the lookup is already
        // cancelled.
        release.countDown();
        AppHost.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(progress.isShowing());
        // The latest dialog is still the progress one: the cancelled lookup never opened an info
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == progress);

        // The latch is already open, so this lookup gets the "Server busy" page at once; it does
        // not parse, and the dialog falls back to the row's name and description.
        AppHost.rowMenu(screen, "Live Stream", R.string.audio_context_menu_track_info);
        Dialog info = awaitInfoDialog();
        assertEquals("Live Stream", section(info, R.id.title_text));
        assertEquals("A live stream from the local server.", section(info, R.id.description_text));
        assertNull(section(info, R.id.shoutcast_text));
    }

    /** The page's body holds listeners, status, peak, maximum, unique, bitrate and a title that may hold commas. */
    @Test
    public void parsesStatusPage() {
        // Tags match whatever their case, and everything before the body is ignored. The fields
        // come as listeners, status, peak, maximum, unique, bitrate, then title, so
        // "12,0,40,100,9,64,A, B" gives status 0 and the title "A, B".
        TrackInfo info = TrackInfoLoader.parse("<HTML><meta http-equiv=\"Pragma\"></head><BODY>12,0,40,100,9,64,A, B</body></html>");
        assertEquals("12 0 40 100 9 64 A, B", info.currentListeners + " " + info.streamStatus + " " + info.peakListeners + " "
                + info.maxListeners + " " + info.uniqueListeners + " " + info.bitrate + " " + info.getSongTitle());
        assertNull(TrackInfoLoader.parse("<html>no body</html>"));
        // Three fields are too few and "on" is not a number, so both pages give null, like a page
        // with no body.
        assertNull(TrackInfoLoader.parse("<body>12,1,40</body>"));
        assertNull(TrackInfoLoader.parse("<body>12,on,40,100,9,64,Song</body>"));
    }

    /** A failed lookup reports the stream URL with -1 when the server is unreachable, then no result. */
    @Test
    public void failedLookupsReportTheirCode() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            // The socket closes on leaving the block, so nothing listens on the port and the
            // connection is refused.
            port = free.getLocalPort();
        }
        String stream = "http://localhost:" + port + "/live/stream";
        // onError writes the URL and -1, then onComplete appends the null result as "null".
        assertEquals(stream + " -1 null", lookup(stream));
    }

    private static String lookup(String stream) throws InterruptedException {
        StringBuilder log = new StringBuilder();
        // A one-element array lets the anonymous listener set a flag that the await condition can
        // read.
        boolean[] done = {false};
        new TrackInfoLoader(new TrackInfoLoader.AudioDownloadListener() {
            @Override
            public void onComplete(TrackInfo info) {
                log.append(info);
                // Only onComplete sets the flag, so the wait ends with the result, and any error
                // is already in the log.
                done[0] = true;
            }

            @Override
            public void onError(String url, int code) {
                log.append(url).append(' ').append(code).append(' ');
            }
        }).execute(stream);
        AppHost.await(() -> done[0]);
        return log.toString();
    }
}
