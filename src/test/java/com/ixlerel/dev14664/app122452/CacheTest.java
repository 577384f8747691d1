/*
 * Tests the download cache end to end against a real HTTP server on the loopback address, port
 * 47123, which serves a seeded 40000-byte random body at REMOTE. Most tests open screen B through
 * AppHost, pick entries of the Remote Track row menu and deliver the intents this starts. They
 * then check the cache file, the item's status and pin, the status and error broadcasts, and the
 * download notification. The holding flag and the hold latch let a test stall the server halfway
 * through the body, so it can cancel or queue downloads while a transfer is under way. The last
 * two tests call AudioCacheMap and Downloader directly.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * The port must match the one the server binds in setUp.
     */
    private static final String REMOTE = "http://localhost:47123/audio/remote.mp3";
    private static final String REMOTE_ROW = "Remote Track";
    /**
     * Prefix of the downloader's broadcast actions; PROGRESS and ERROR are appended to it.
     */
    private static final String FD = "com.ixlerel.dev14664.app122452.FileDownloader.broadcast.";
    private final Application app = AppHost.app();
    /**
     * Filled from Random(7) in setUp, so every run gets the same bytes and whole files can be
     * compared.
     */
    private final byte[] body = new byte[40000];
    private HttpServer server;
    /**
     * Read on the server's handler thread, hence volatile; a test may change it before opening the
     * screen.
     */
    private volatile String contentType = "audio/mpeg";
    private volatile String acceptHeader;
    /** While set, the server sends half of the body and waits for it before the rest. */
    private final CountDownLatch hold = new CountDownLatch(1);
    private volatile boolean holding;
    /**
     * Screen B, opened by open(); its list has the Remote Track row.
     */
    private ActivityController<Audioplayer_1579346618_4b19c1eef6> controller;

    @Before
    public void setUp() throws Exception {
        // Android points java.io.tmpdir at the app's cache directory; a new process holds no cache
        // maps and no receivers of an earlier test's services.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getAbsolutePath());
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        new Random(7).nextBytes(body);
        // Lets the media player shadow accept REMOTE as a 60 s source that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 47123), 0);
        server.createContext("/audio/remote.mp3", exchange -> {
            acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The declared length of 40000 gives the client its total size.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // The first 20000 bytes are flushed before any hold, so a held download has already
            // written part of its file.
            out.write(body, 0, body.length / 2);
            out.flush();
            try {
                if (holding) {
                    // Waits at most 20 s; tearDown counts the latch down, so a held handler does
                    // not outlive the test.
                    hold.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases a handler that is still waiting in the hold.
        hold.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    private void open() {
        controller = AppHost.launch(Audioplayer_1579346618_4b19c1eef6.class);
    }

    private Notification downloadNotification() {
        // Looks the notification up by the id R.id.audio_download_notification; null means none is
        // shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.audio_download_notification);
    }

    private AudioCacheService cache() {
        // Goes through AppHost, so the test sees the same instance that the screen bound and that
        // the intents reach.
        return AppHost.service(AudioCacheService.class);
    }

    @Test
    public void downloadIsRecordedSavedAndLoadedOnTheNextStart() throws Exception {
        open();
        // the notification's progress as each PROGRESS broadcast arrives
        final List<Integer> progress = new ArrayList<>();
        IntentFilter filter = new IntentFilter(FD + "PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the notification at the moment each PROGRESS broadcast arrives, so the
                // list records what the user saw then.
                progress.add(downloadNotification().extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }, filter);
        List<Intent> statuses = AppHost.listen(AudioCacheService.BROADCAST_STATUS_CHANGE);

        // The menu choice only queues the download; runServices then delivers the downloader's
        // intent, and finish runs it to the end.
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        AppHost.runServices();

        File file = new File(cache().getItemPath(REMOTE));
        assertEquals(new File(app.getCacheDir(), "audio_cache"), file.getParentFile());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("audio/*", acceptHeader);
        // Exactly one PROGRESS broadcast arrived, and at that moment the notification showed
        // 40000, the whole body.
        assertEquals(Collections.singletonList(body.length), progress);
        assertNull(downloadNotification());
        assertTrue(cache().getCacheItem(REMOTE).pinned);
        List<String> seen = new ArrayList<>();
        for (Intent status : statuses) {
            seen.add(status.getStringExtra(AudioCacheService.EXTRA_FILE) + " " + status.getStringExtra("com.ixlerel.dev14664.app122452.extra.STATUS"));
        }
        // One status broadcast for each step, in this order.
        assertEquals(Arrays.asList(REMOTE + " QUEUED", REMOTE + " DOWNLOADING", REMOTE + " DOWNLOADED"), seen);
        assertTrue(app.getFileStreamPath("audio_cache.dat").exists());

        // the next start, in a new process that holds no cache map: the screen binds a new cache
        // service, which loads the saved map
        controller.pause().stop().destroy();
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
        open();
        assertTrue(cache().getCacheItem(REMOTE).pinned);
        assertEquals(CacheItem.Status.DOWNLOADED, cache().getCacheItem(REMOTE).state);
        // The reloaded item keeps the same file path.
        assertEquals(file.getPath(), cache().getItemPath(REMOTE));
    }

    @Test
    public void deleteThenDownloadAndPlayThenPauseRestartStop() throws Exception {
        open();
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        AppHost.runServices();
        final File file = new File(cache().getItemPath(REMOTE));
        assertTrue(file.exists());

        // downloading a cached track fetches nothing and leaves no download notification
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        // No service was started, so no second fetch takes place.
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(downloadNotification());

        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_delete_cached);
        // await keeps the main looper running while the deletion completes.
        AppHost.await(() -> !cache().getCacheItem(REMOTE).pinned);
        assertFalse(file.exists());

        // the device decodes the downloaded file; only it is known, so the track plays from the cache
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download_and_play);
        // Downloads the file, and the play request then reaches AudioService through runServices.
        AppHost.runServices();
        assertTrue(file.exists());
        AudioService player = AppHost.service(AudioService.class);
        assertEquals(REMOTE, player.getCurrentItem().uri);
        assertEquals(AudioService.PlaybackState.Playing, player.getPlaybackState());
        // isStreaming is false, which shows playback comes from the local file.
        assertFalse(player.isStreaming());

        // Two seconds of playback, so the paused position is above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_pause);
        AppHost.runServices();
        assertEquals(AudioService.PlaybackState.Paused, player.getPlaybackState());
        assertTrue(player.getPosition() > 0);

        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_restart);
        ShadowLooper.idleMainLooper();
        assertEquals(0, player.getPosition());

        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_stop);
        AppHost.runServices();
        assertEquals(AudioService.PlaybackState.Stopped, player.getPlaybackState());
    }

    @Test
    public void cancelStopsASlowDownloadAndRemovesThePart() throws Exception {
        // Makes the server stop after 20000 bytes until the latch is released.
        holding = true;
        open();
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        // Delivered without finish, so the download keeps going while the test goes on.
        Service downloader = AppHost.deliver(shadowOf(app).getNextStartedService());
        // The downloader writes to the target path plus ".part" until it is done.
        final File part = new File(cache().getItemPath(REMOTE) + ".part");
        // Waits until the first half has reached the part file and the item shows DOWNLOADING.
        AppHost.await(() -> part.length() > 0 && cache().getCacheItem(REMOTE).state == CacheItem.Status.DOWNLOADING);

        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_cancel_download);
        // Delivers the cancel intent that the menu started.
        AppHost.deliver(shadowOf(app).getNextStartedService());
        // Android destroys the downloader once it has stopped itself
        assertTrue(shadowOf(downloader).isStoppedBySelf());
        // AppHost.finish is not used here, so onDestroy is called by hand.
        downloader.onDestroy();
        // Lets the server send the rest of the body, so the downloader's connection ends.
        hold.countDown();

        // Cancelling deletes the part file and leaves the item CANCELLED, with no finished file
        // either.
        AppHost.await(() -> !part.exists() && cache().getCacheItem(REMOTE).state == CacheItem.Status.CANCELLED);
        assertFalse(new File(cache().getItemPath(REMOTE)).exists());
    }

    @Test
    public void aCancelOfAQueuedDownloadIsNoDownloadRequest() throws Exception {
        holding = true;
        open();
        List<Intent> errors = AppHost.listen(FD + "ERROR");
        // another download keeps the downloader busy
        AppHost.deliver(new Intent(app, FileDownloader.class)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, REMOTE + "?other")
                .putExtra("com.ixlerel.dev14664.app122452.extra.TO_PATH", new File(app.getCacheDir(), "other.mp3").getPath()));
        // The first delivery, of REMOTE with "?other", still matches the server's context, so it
        // is held and keeps the downloader busy; this row's download queues behind it.
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        AppHost.deliver(shadowOf(app).getNextStartedService());
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_cancel_download);
        Intent cancel = shadowOf(app).getNextStartedService();
        AppHost.deliver(cancel);
        // Releases the first download, so the queued work can go on.
        hold.countDown();
        // Runs all the work queued on the downloader, the cancelled request included, before the
        // checks.
        AppHost.finish(cancel);
        ShadowLooper.idleMainLooper();

        // Neither an ERROR broadcast nor an ERROR status may come from the cancelled request.
        assertEquals(0, errors.size());
        assertNotEquals(CacheItem.Status.ERROR, cache().getCacheItem(REMOTE).state);
    }

    @Test
    public void aDownloadIntoAFolderIsNamedAfterItsUrl() throws Exception {
        File folder = new File(app.getCacheDir(), "downloads");
        assertTrue(folder.mkdirs());
        Intent intent = new Intent(app, FileDownloader.class)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, REMOTE)
                .putExtra("com.ixlerel.dev14664.app122452.extra.TO_PATH", folder.getPath());
        // Delivering and finishing by hand bypasses the screen and the cache service.
        AppHost.deliver(intent);
        AppHost.finish(intent);
        // The file takes the last segment of the URL path, remote.mp3, and is placed inside the
        // folder.
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "remote.mp3").toPath()));
    }

    @Test
    public void theFirstCacheNameKeepsTheItemsNotedBeforeIt() throws Exception {
        AudioCacheService service = AppHost.service(AudioCacheService.class);
        // The status is set while no cache name is current yet.
        service.setItemState(REMOTE, CacheItem.Status.QUEUED);
        // Naming the first cache must keep QUEUED, not replace the item.
        service.setCurrentCache("audio_cache.dat");
        AppHost.runServices();
        assertEquals(CacheItem.Status.QUEUED, service.getCacheItem(REMOTE).state);
    }

    @Test
    public void anHtmlAnswerIsRefusedWithAnError() throws Exception {
        // The HTML type carries a charset parameter, and the answer is still refused.
        contentType = "text/html; charset=utf-8";
        open();
        List<Intent> errors = AppHost.listen(AudioCacheService.BROADCAST_ERROR);
        AppHost.rowMenu(controller.get(), REMOTE_ROW, R.string.audio_context_menu_download);
        AppHost.runServices();

        String path = cache().getItemPath(REMOTE);
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
        assertEquals(CacheItem.Status.ERROR, cache().getCacheItem(REMOTE).state);
        // Exactly one error broadcast for the one refused download.
        assertEquals(1, errors.size());
        assertNull(downloadNotification());
    }

    @Test
    public void mapSavesLoadsMergesAndDropsTheOldest() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        // a gets a path from createPath and is then cached and DOWNLOADED with progress 7; b holds
        // only a status.
        map.setPath("a", map.createPath("a"));
        map.setCached("a", true);
        map.setProgressAndStatus("a", 7, CacheItem.Status.DOWNLOADED);
        map.setStatus("b", CacheItem.Status.QUEUED);
        // A fresh CacheProgress is not cancelled, so the save runs to the end.
        map.save(app, "m.dat", new CacheProgress());

        AudioCacheMap loaded = new AudioCacheMap();
        loaded.load(app, "m.dat", new CacheProgress());
        assertTrue(loaded.isCached("a"));
        assertEquals(7, loaded.getItem("a").progress);
        assertEquals(map.getPath("a"), loaded.getPath("a"));
        assertEquals(CacheItem.Status.DOWNLOADED, loaded.getStatus("a"));
        assertEquals(CacheItem.Status.QUEUED, loaded.getStatus("b"));

        // a cancelled save leaves the saved file as it was
        CacheProgress cancelled = new CacheProgress();
        cancelled.cancel();
        map.setStatus("c", CacheItem.Status.ERROR);
        // The cancelled progress stops this save, so m.dat still holds only a and b.
        map.save(app, "m.dat", cancelled);
        AudioCacheMap again = new AudioCacheMap();
        again.load(app, "m.dat", new CacheProgress());
        assertFalse(again.contains("c"));
        try {
            // Loading a name with no saved file must throw FileNotFoundException.
            again.load(app, "absent.dat", new CacheProgress());
            fail();
        } catch (FileNotFoundException expected) {
            // no saved file
        }

        // the merged map's items replace those of the same key
        AudioCacheMap other = new AudioCacheMap();
        other.setStatus("b", CacheItem.Status.DOWNLOADING);
        other.setStatus("d", CacheItem.Status.READY);
        // b takes other's DOWNLOADING, d is added, and a, which other lacks, stays cached.
        loaded.merge(other);
        assertEquals(CacheItem.Status.DOWNLOADING, loaded.getStatus("b"));
        assertTrue(loaded.contains("d"));
        assertTrue(loaded.isCached("a"));

        // beyond its capacity the map drops the oldest item and deletes its file
        final List<String> deleted = new ArrayList<>();
        // Capacity 1; the listener records each key with the ok flag it is given.
        AudioCacheMap small = new AudioCacheMap(1, (key, path, ok) -> deleted.add(key + " " + ok));
        File file = new File(small.createPath("x"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        small.setPath("x", file.getPath());
        small.setCached("x", true);
        // Adding y makes two items, one more than the capacity, so x, the older, is evicted and
        // its file deleted.
        small.setStatus("y", CacheItem.Status.QUEUED);
        assertFalse(small.contains("x"));
        assertFalse(file.exists());
        assertEquals(Collections.singletonList("x true"), deleted);
    }

    @Test
    public void downloaderReportsChunksAndStopsWhenCancelled() throws Exception {
        File to = new File(app.getCacheDir(), "remote.mp3");
        final List<Long> reports = new ArrayList<>();
        Downloader.download(REMOTE, to, "audio/*", Collections.singleton("text/html"), new Downloader.ProgressListener() {
            @Override
            public int getChunkSize() {
                return 10000;
            }

            @Override
            public void setTotalBytes(long totalBytes) {
                assertEquals(body.length, totalBytes);
            }

            @Override
            public boolean onProgress(long progressBytes) {
                reports.add(progressBytes);
                // Returns true at the second report, which stops the download.
                return reports.size() == 2;
            }
        });
        assertEquals(2, reports.size());
        // Each report comes at least one 10000-byte chunk after the one before, and the second
        // arrives before the end of the 40000 bytes.
        assertTrue(reports.get(0) >= 10000 && reports.get(1) - reports.get(0) >= 10000);
        assertTrue(reports.get(1) < body.length);
        // A stopped download leaves neither the target nor its part file.
        assertFalse(to.exists());
        assertFalse(new File(to.getPath() + ".part").exists());
    }
}
