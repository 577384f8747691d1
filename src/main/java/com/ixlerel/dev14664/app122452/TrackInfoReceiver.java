/*
 * Reads the tags of the first source handed to the task through readTags and passes them to a
 * Callback fixed at construction. doInBackground produces a TrackInfo, and onPostExecute unpacks
 * its four fields into one onComplete call.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Reads the tags of an asset track, given as an AssetFileDescriptor. The callback gets the title,
 * artist, album and year; all null when the track cannot be read.
 */
public class TrackInfoReceiver extends ServiceTaskStub<Object, TrackInfo> {

    public interface Callback {
        void onComplete(String title, String artist, String album, String year);
    }

    private final Callback callback;

    public TrackInfoReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(Object... sources) {
        // Only the first source is read, and the rest are ignored; a call with no sources fails
        // here.
        return readTags(sources[0]);
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // A null result is replaced by a fresh TrackInfo, so the callback always runs and never
        // reads fields from a null object.
        if (info == null) {
            info = new TrackInfo();
        }
        callback.onComplete(info.title, info.artist, info.album, info.year);
    }
}
