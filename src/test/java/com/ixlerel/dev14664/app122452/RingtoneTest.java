/*
 * Drives the set-as-ringtone flow of the audio screens under Robolectric and checks the outcome
 * through RingtoneManager defaults, MediaStore rows and the answers SetRingtoneService broadcasts.
 * Each test starts a screen with launch and picks a row's context-menu entry through AppHost. It
 * then runs the queued services, so the copy and the default exist before any assertion. Storage
 * is mounted before each test, and a test that needs a remote track starts its own HttpServer,
 * which tearDown stops.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * Ends with a dot, so SERVICE plus a bare name such as "RINGTONE_SET" forms a full action, and
     * answers can strip it back off by length.
     */
    private static final String SERVICE = "com.ixlerel.dev14664.app122452.SetRingtoneService.";
    private static final String ASSET_ROW = "Morning Tune";
    /**
     * Replaced on every launch, so it holds only the answers heard since the most recent screen
     * started.
     */
    private List<Intent> heard;
    private HttpServer server;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Only the remote-track test creates a server; a delay of 0 stops it at once so a later
        // test can bind the same port.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts a screen and listens for SetRingtoneService's answers. */
    private <T extends Activity> T launch(Class<T> screen) {
        T activity = AppHost.launch(screen).get();
        // The listener is set up after the screen starts, so answers tied to an earlier screen in
        // the same test are not counted.
        heard = AppHost.listen(SERVICE + "RINGTONE_SET", SERVICE + "ERROR");
        return activity;
    }

    /** The answers heard since the last screen started, by name. */
    private List<String> answers() {
        List<String> names = new ArrayList<>();
        for (Intent answer : heard) {
            // Cuts the shared prefix off each action, so "…SetRingtoneService.ERROR" becomes
            // "ERROR"; the list keeps the order in which the answers were heard.
            names.add(answer.getAction().substring(SERVICE.length()));
        }
        return names;
    }

    @Test
    public void assetRowBecomesEachDefaultSound() throws Exception {
        // The permission is granted up front, so the menu entries go straight to the service
        // instead of asking for it.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audioplayer_1579343669_d876474f97 screen = launch(Audioplayer_1579343669_d876474f97.class);
        // The four arrays are parallel: index i pairs a menu entry with its RingtoneManager type,
        // shared folder and MediaStore flag, so they must stay in the same order.
        int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        long size;
        // The asset's length is the reference for a complete copy; each copy below must match it
        // in size.
        try (AssetFileDescriptor afd = screen.getAssets().openFd("Audioplayer_1579343669_d876474f97/playlist_0/track_1.mp3")) {
            size = afd.getLength();
        }
        // For example, i = 1 picks the notification entry, so the notification default must point
        // at a row with IS_NOTIFICATION = 1 whose file lies in the Notifications folder.
        for (int i = 0; i < 3; i++) {
            AppHost.rowMenu(screen, ASSET_ROW, entries[i]);
            AppHost.runServices();
            // the default of the type is the MediaStore's entry for the copy in the shared folder
            try (Cursor entry = screen.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]), null, null, null, null)) {
                assertTrue(entry.moveToFirst());
                assertEquals(1, entry.getInt(entry.getColumnIndexOrThrow(flags[i])));
                File copy = new File(entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                assertEquals(folders[i], copy.getParentFile().getName());
                assertEquals(size, copy.length());
            }
        }
        // Three successes and no ERROR: each entry produced exactly one answer.
        assertEquals(Arrays.asList("RINGTONE_SET", "RINGTONE_SET", "RINGTONE_SET"), answers());
    }

    @Test
    public void withoutStoragePermissionTheRequestAsksForIt() {
        Audioplayer_1579343669_d876474f97 screen = launch(Audioplayer_1579343669_d876474f97.class);
        AppHost.rowMenu(screen, ASSET_ROW, R.string.audio_context_menu_notification_sound);
        // The request is captured here so the same code and permissions can be fed back to the
        // screen after the grant.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Running services before the grant must leave the default unset, showing that nothing was
        // queued while the permission was missing.
        AppHost.runServices();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeding the captured request back with a granted result lets the screen carry out the
        // notification request it held.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.runServices();
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null);
        // A single answer shows the refused attempt sent nothing and the granted one sent one
        // success.
        assertEquals(Arrays.asList("RINGTONE_SET"), answers());
    }

    @Test
    public void liveStreamAndMissingStorageGiveTheirToasts() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audioplayer_1579346618_4b19c1eef6 streams = launch(Audioplayer_1579346618_4b19c1eef6.class);
        AppHost.rowMenu(streams, "Live Stream", R.string.audio_context_menu_alarm_sound);
        assertEquals("A live stream cannot be set as alarm sound", ShadowToast.getTextOfLatestToast());

        // Switched after the stream check; launching a new screen also resets heard, so the
        // emptiness check covers only the unmounted attempt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Audioplayer_1579343669_d876474f97 assets = launch(Audioplayer_1579343669_d876474f97.class);
        AppHost.rowMenu(assets, ASSET_ROW, R.string.audio_context_menu_ringtone);
        assertEquals("No external storage to save the ringtone", ShadowToast.getTextOfLatestToast());
        AppHost.runServices();
        // With no storage the request ends at the toast: the service sends neither a success nor
        // an error.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void remoteTrackIsFetchedAndAFailedCopyAnswersError() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The remote row is expected to point at this loopback port and path; the handler answers
        // with a 3-byte body.
        server = HttpServer.create(new InetSocketAddress("localhost", 47123), 0);
        server.createContext("/audio/remote.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        Audioplayer_1579346618_4b19c1eef6 screen = launch(Audioplayer_1579346618_4b19c1eef6.class);
        AppHost.rowMenu(screen, "Remote Track", R.string.audio_context_menu_notification_sound);
        AppHost.runServices();
        try (Cursor entry = screen.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION), null, null, null, null)) {
            assertTrue(entry.moveToFirst());
            // A length of 3 shows that the fetched bytes, not the asset, were written to the copy.
            assertEquals(3, new File(entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).length());
        }

        // With the handler gone the server answers the same path with 404, so the second fetch
        // fails.
        server.removeContext("/audio/remote.mp3");
        AppHost.rowMenu(screen, "Remote Track", R.string.audio_context_menu_alarm_sound);
        AppHost.runServices();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        // The failed copy leaves the alarm default unset and adds an ERROR after the earlier
        // success.
        assertEquals(Arrays.asList("RINGTONE_SET", "ERROR"), answers());
    }
}
