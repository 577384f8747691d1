/*
 * Runs on an AsyncTask: doInBackground fetches the status page and parse() turns it into a
 * TrackInfo, recording an error code on failure. onPostExecute then reports on the main thread,
 * calling onError first when a code was set and onComplete in every case.
 */
package com.ixlerel.dev14664.app122452;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the status block of a live stream's server from its status page "7.html", which sits
 * beside the stream URL. The page's body is one line of comma-separated values: current
 * listeners, stream status, peak listeners, maximum listeners, unique listeners, bitrate and the
 * song title (which may itself hold commas).
 */
public class TrackInfoLoader extends ServiceTaskStub<String, TrackInfo> {

    /**
     * Gets the result, or null when the lookup failed. A failure is first reported to onError
     * with the stream URL and -1 (server unreachable or read error) or -3 (bad HTML).
     */
    public interface AudioDownloadListener {
        void onComplete(TrackInfo info);

        default void onError(String url, int code) {
        }
    }

    /**
     * The match is reluctant and DOTALL, so it takes the first body across line breaks; tag case
     * does not matter.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final AudioDownloadListener listener;
    /**
     * Kept from the background call so onPostExecute can pass it to onError.
     */
    private String streamUrl;
    /**
     * 0 means success; it is set only on the failure paths below.
     */
    private int errorCode;

    public TrackInfoLoader(AudioDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        // Only the first URL is used.
        streamUrl = urls[0];
        String page;
        try {
            // servers of this kind send the status page, not the stream, only to a browser
            URLConnection connection = new URL(new URL(streamUrl), "7.html").openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole response is buffered as bytes and decoded as UTF-8 in one go.
            page = out.toString("UTF-8");
        } catch (IOException e) {
            errorCode = -1;
            return null;
        }
        TrackInfo info = parse(page);
        if (info == null) {
            errorCode = -3;
        }
        return info;
    }

    /**
     * The status block of a status page, or null when the page does not hold one.
     */
    static TrackInfo parse(String page) {
        Matcher body = BODY.matcher(page);
        if (!body.find()) {
            return null;
        }
        // Limit 7 keeps every comma after the sixth inside the title: "3,1,10,100,5,128,Artist -
        // Song, Live" gives values[6] = "Artist - Song, Live".
        String[] values = body.group(1).trim().split(",", 7);
        // Six or fewer fields mean there is no title slot, and the page is rejected.
        if (values.length < 7) {
            return null;
        }
        TrackInfo info = new TrackInfo();
        try {
            // Any non-numeric counter rejects the whole page rather than filling in part of it.
            info.currentListeners = Integer.parseInt(values[0].trim());
            info.streamStatus = Integer.parseInt(values[1].trim());
            info.peakListeners = Integer.parseInt(values[2].trim());
            info.maxListeners = Integer.parseInt(values[3].trim());
            info.uniqueListeners = Integer.parseInt(values[4].trim());
            info.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        info.songTitle = values[6].trim();
        return info;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // onError comes before onComplete, which still receives null for a failed lookup.
        if (errorCode != 0) {
            listener.onError(streamUrl, errorCode);
        }
        listener.onComplete(info);
    }
}
