package com.ixlerel.dev14664.app122452;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tags of an asset track, given as an AssetFileDescriptor, and hands the listener a
 * text of its title, artist, album and year, one a line (null when the track cannot be read).
 */
public class AssetInfoTask extends ServiceTaskStub<Object, TrackInfo> {

    private final AudioStateChangeListener listener;

    public AssetInfoTask(AudioStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(Object... sources) {
        return readTags(sources[0]);
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        List<String> lines = new ArrayList<String>();
        if (info != null) {
            for (String tag : new String[]{info.title, info.artist, info.album, info.year}) {
                if (tag != null && tag.length() > 0) {
                    lines.add(tag);
                }
            }
        }
        listener.onAudioStateChanged(info == null ? null : TextUtils.join(System.getProperty("line.separator"), lines));
    }
}
