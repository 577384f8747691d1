/*
 * Runs each request on the IntentService worker thread, one at a time.
 */
package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound: copies it (an asset
 * from its playlist folder, or the remote file) into the shared Ringtones, Notifications or Alarms
 * folder, registers the copy with the MediaStore and makes it the default of that type. Answers
 * with the local broadcast RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev14664.app122452.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // All extras are keyed under PREFIX; a missing type defaults to a ringtone.
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String action = "RINGTONE_SET";
        try {
            // Notification and alarm pick their folders; every other type value lands in
            // Ringtones.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            // The folder is prepended only for a non-empty value: folder "tones" and uri
            // "bell.mp3" give "tones/bell.mp3".
            String path = folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri;
            // Only assets use the folder path; a remote track is opened from its own uri.
            InputStream in = item.isAsset() ? getAssets().open(path) : new URL(item.uri).openStream();
            // The stored file takes the last segment of the uri, e.g. "bell.mp3".
            String name = new File(item.uri).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // Exactly one of the three IS_ flags is true for a TYPE_ constant; IS_MUSIC false
            // keeps the copy out of music listings.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // the MediaStore places the file in the shared folder itself
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                // Before Android Q, the shared folder is created here and the full target path is
                // given in the DATA column.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
            }
            // The row is inserted first; its content Uri is both where the bytes are written and
            // what becomes the default.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the source.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // Set only after the copy has been written and closed, so the default never points at
            // a half-written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            // Any failure, from opening the source to setting the default, turns the answer into
            // ERROR.
            action = "ERROR";
        }
        // The broadcast goes out in both cases, so a listener always hears one answer per request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + action).addCategory(Intent.CATEGORY_DEFAULT));
    }
}
