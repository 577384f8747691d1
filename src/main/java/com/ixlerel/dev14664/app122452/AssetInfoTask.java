/*
 * Adapts TrackInfoReceiver's four-tag callback to an AudioStateChangeListener by joining the tags
 * that have text into one multi-line string.
 */
package com.ixlerel.dev14664.app122452;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tags of an asset track the way TrackInfoReceiver does, and hands the listener a text
 * of its title, artist, album and year, one a line.
 */
public class AssetInfoTask extends TrackInfoReceiver {

    public AssetInfoTask(final AudioStateChangeListener listener) {
        super(new Callback() {
            @Override
            public void onComplete(String title, String artist, String album, String year) {
                List<String> lines = new ArrayList<String>();
                for (String tag : new String[]{title, artist, album, year}) {
                    // Null and empty tags are skipped, so no blank lines appear: title "A", artist
                    // null, album "" and year "1999" give "A", a line break, then "1999".
                    if (tag != null && tag.length() > 0) {
                        lines.add(tag);
                    }
                }
                listener.onAudioStateChanged(TextUtils.join(System.getProperty("line.separator"), lines));
            }
        });
    }
}
