/*
 * Holds both kinds of result in one type: the stream counters and songTitle, or the four tag
 * strings.
 */
package com.ixlerel.dev14664.app122452;

/**
 * What a track-info lookup finds: the status block of a live stream's server (read from its
 * status page by TrackInfoLoader), or the tags of a file (read by the tag tasks).
 */
public class TrackInfo {

    /**
     * Every field keeps its default, with songTitle as "" and the tags null.
     */
    private static final TrackInfo EMPTY = new TrackInfo();

    /** Non-zero while the server's source is connected. */
    public int streamStatus;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    /**
     * Package-private, so only code in this package, such as TrackInfoLoader.parse, sets it; it is
     * "" rather than null until then.
     */
    String songTitle = "";

    public String title;
    public String artist;
    public String album;
    public String year;

    /**
     * The one empty result; the screens compare it by reference.
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
