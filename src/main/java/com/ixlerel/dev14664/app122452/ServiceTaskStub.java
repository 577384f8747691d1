/*
 * Leaves doInBackground to subclasses such as TrackInfoLoader and adds a shared static helper,
 * readTags, that a background task can call to read a file's tags. readTags opens a
 * MediaMetadataRetriever on either an asset descriptor or a URL string, copies four tags into a
 * new TrackInfo, and always releases the retriever before returning.
 */
package com.ixlerel.dev14664.app122452;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * The cancellable background task that a screen keeps while a track-info lookup runs. Its result
 * reaches the listener on the main thread; a cancelled task reports nothing.
 */
public abstract class ServiceTaskStub<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Reads the title, artist, album and year tags of an asset (an AssetFileDescriptor) or of a
     * URL. Null when the source cannot be read.
     */
    static TrackInfo readTags(Object source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The asset case passes offset and length, because an asset descriptor can point into
            // the middle of the packaged file.
            if (source instanceof AssetFileDescriptor) {
                AssetFileDescriptor afd = (AssetFileDescriptor) source;
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                // Anything that is not an AssetFileDescriptor is cast to String, so passing
                // another type fails with ClassCastException, which the RuntimeException catch
                // turns into null.
                retriever.setDataSource((String) source, new HashMap<String, String>());
            }
            TrackInfo info = new TrackInfo();
            // extractMetadata returns null for a tag the file lacks, so any of these four fields
            // can be null in a non-null result.
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs after either return, so the retriever is freed on success and failure
                // alike.
                retriever.release();
            } catch (IOException ignored) {
                // nothing is left to free
            }
        }
    }
}
