/*
 * Holds an audio screen's tracks as rows, plus a parallel play-order list, a current row index,
 * and the repeat and shuffle modes that advance() and previous() consult through indexAt and
 * positionOf. PlaylistBuilder assembles a Playlist from resource string arrays, expanding M3U
 * entries over HTTP or from assets; another thread can cancel it and poll its progress.
 * PlaylistFile writes a Playlist's settings and rows to a private JSON file and rebuilds one from
 * it. Both build() and getPlaylist() fill the new playlist under the Playlist.class lock that
 * prepareSync() takes. PlaylistBuilder(Context) must run once before any builder expands an asset
 * playlist, since appContext supplies the assets.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracks of an audio screen in resource order, with the current track and the repeat and
 * shuffle modes. Shuffling changes only the play order that advance() and previous() follow; the
 * rows keep their order and indexes.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /**
     * COMPLETED means the track ended by itself; only then does ONE_TRACK replay it.
     */
    public enum AdvanceReason { MANUAL, COMPLETED }

    public enum PlaylistSource { AUTOMATIC }

    /**
     * The application context a screen's PlaylistBuilder(Context) saw. The managers' builders have
     * no context and read the asset playlists they expand through it.
     */
    static Context appContext;

    /**
     * Identity for isSameAs; a null id never matches, not even the same playlist.
     */
    public String id;
    /** Asset folder: an asset track's path is folder + "/" + uri. */
    public String folder;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    public PlaylistSource source = PlaylistSource.AUTOMATIC;
    public String title, description, author, tag, type, extra, flag, iconUrl, coverUrl, sortOrder,
            shuffle, link, image, subtitle, artwork, duration;

    /**
     * Rows in the order they were added; currentIndex, getItem and the adapter positions all use
     * indexes into this list.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Row indexes in shuffled play order. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means no current track; hasIndex rejects it, so getCurrentItem returns null and move()
     * starts from an end.
     */
    private int currentIndex = -1;

    /**
     * Playlists are built on a manager's worker thread and handed to the screen through a static
     * field. Building ends under this lock, so taking it here makes that work visible to the
     * thread that syncs the screen with the service.
     */
    static void prepareSync() {
        synchronized (Playlist.class) {
        }
    }

    /**
     * True when the types array names a track that must be expanded (type "playlist").
     */
    static boolean hasResourceTracks(Context context, int typesResId, int filesResId) {
        // Pairs types with files by index and stops at the shorter array, so a "playlist" type
        // with no file entry is not counted.
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            // Type names are compared case-insensitively, which agrees with the upper-casing
            // addTracks does before valueOf.
            if (AudioItem.Source.PLAYLIST.name().equalsIgnoreCase(types[i])) {
                return true;
            }
        }
        return false;
    }

    private void add(AudioItem item) {
        // The new row's index is the current size, so order stays a permutation of 0..size-1 in
        // add order until shuffle() reorders it.
        order.add(items.size());
        items.add(item);
    }

    public void shuffle() {
        // Shuffles the order list whatever the mode; indexAt and positionOf read it only under
        // SHUFFLE, so in SEQUENTIAL the shuffled order goes unused until the mode changes.
        Collections.shuffle(order);
    }

    public int size() {
        return items.size();
    }

    public boolean hasIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return hasIndex(index) ? items.get(index) : null;
    }

    public String getUrl(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        // Matches by equals and returns -1 when the item is absent.
        return items.indexOf(item);
    }

    public int indexOfUrl(String url) {
        // A null url matches nothing and gives -1; when uris repeat, the first matching row wins.
        for (int i = 0; i < items.size(); i++) {
            if (url != null && url.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    public int currentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check: any value is stored, and an out-of-range one behaves like -1 for
        // getCurrentItem, isIndexPlaying and move().
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isIndexPlaying(int index) {
        return hasIndex(index) && index == currentIndex;
    }

    public boolean isSameAs(Playlist other) {
        // Compares only ids; tracks and modes are not looked at.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Same tracks in the same play order.
     */
    public boolean hasSameTracks(Playlist other) {
        // Sizes must match first, so indexAt is never asked for a position the other list lacks.
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int position = 0; position < size(); position++) {
            // Compares by play position, so the same rows in two different shuffle orders count as
            // different tracks.
            if (!AudioItem.sameTrack(getItem(indexAt(position)), other.getItem(other.indexAt(position)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same playlist with the same tracks, play order and current track: nothing to sync but
     * the playback state.
     */
    public boolean matches(Playlist other) {
        return isSameAs(other) && hasSameTracks(other) && currentIndex == other.currentIndex;
    }

    /**
     * Moves to the next track in play order and returns false when there is none. A COMPLETED
     * track is replayed under ONE_TRACK; past the end, ALL_TRACKS wraps to the start.
     */
    public boolean advance(AdvanceReason reason) {
        // The current index stays as it is, and true tells the caller to play it again. A MANUAL
        // skip moves on even under ONE_TRACK, and with no current track ONE_TRACK falls through to
        // move().
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && hasIndex(currentIndex)) {
            return true;
        }
        return move(1);
    }

    public void previous() {
        // The result is dropped, so at the first track without ALL_TRACKS nothing changes and the
        // caller is not told.
        move(-1);
    }

    private boolean move(int step) {
        int size = items.size();
        // An empty playlist never moves, even under ALL_TRACKS, which also keeps the modulo below
        // from dividing by zero.
        if (size == 0) {
            return false;
        }
        // Works in play positions, not rows: with no current track, a forward step starts at
        // position 0 and a backward one at the last position.
        int position = hasIndex(currentIndex) ? positionOf(currentIndex) + step : (step > 0 ? 0 : size - 1);
        if (position < 0 || position >= size) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // Wraps either way: with size 4, position 4 becomes (4+4)%4 = 0 and position -1
            // becomes (-1+4)%4 = 3. Only a single step is taken, so adding size once is enough.
            position = (position + size) % size;
        }
        // Converts the position back to a row index, which is what currentIndex holds.
        currentIndex = indexAt(position);
        return true;
    }

    private int indexAt(int position) {
        // Example: with order [2, 0, 1] under SHUFFLE, position 0 plays row 2; under SEQUENTIAL,
        // position and row are the same.
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }

    private int positionOf(int index) {
        // Linear search of the inverse map; with order [2, 0, 1], row 1 is at position 2.
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(index) : index;
    }

    /**
     * Builds a playlist from the track arrays. A "playlist" entry is expanded into the tracks of
     * its M3U file, read from its http(s) URL or from the assets under the folder.
     */
    public static class PlaylistBuilder {

        public String folder;
        public String playlistId;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String title, description, author, tag, type, extra, flag, iconUrl, coverUrl, sortOrder,
                shuffle, link, image, subtitle, artwork, duration;

        /**
         * Collects tracks across every addTracks call and is never cleared, so build() sees all of
         * them.
         */
        private final List<AudioItem> items = new ArrayList<AudioItem>();
        /**
         * Volatile so a cancel() from another thread is seen by the loops in addTracks and expand,
         * which check it between entries and between lines.
         */
        private volatile boolean cancelled;
        /**
         * started becomes true on the first addTracks and is never cleared; running is true only
         * while an addTracks call is inside its loop.
         */
        private volatile boolean started;
        private volatile boolean running;
        /**
         * Set when an expansion throws IOException; build() then returns null.
         */
        private boolean failed;

        public PlaylistBuilder(Context context) {
            // Stores the application context, not the screen, in the shared static. This
            // constructor sets no id or folder.
            appContext = context.getApplicationContext();
        }

        public PlaylistBuilder(String id, String folder) {
            this.playlistId = id;
            this.folder = folder;
        }

        public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
            // All four arrays come from the same resources and are read together by index in
            // addTracks.
            return addTracks(context.getResources().getStringArray(filesResId),
                    context.getResources().getStringArray(titlesResId),
                    context.getResources().getStringArray(descriptionsResId),
                    context.getResources().getStringArray(typesResId));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            started = true;
            running = true;
            try {
                // Stops at files.length and reads titles, descriptions and types at the same
                // index, so those arrays must be at least as long. A cancel leaves the remaining
                // entries unread.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    // The type must name an AudioItem.Source constant in any case, e.g. "asset"
                    // becomes ASSET; any other text makes valueOf throw IllegalArgumentException,
                    // which this method does not catch.
                    AudioItem.Source source = AudioItem.Source.valueOf(types[i].toUpperCase(Locale.US));
                    if (source == AudioItem.Source.PLAYLIST) {
                        // The entry's title is not used for an expanded playlist; its description
                        // is given to every track it expands into.
                        expand(files[i], descriptions[i]);
                    } else {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], source));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException ends the whole loop, so entries after a failed expansion are
                // skipped; failed makes build() return null.
                failed = true;
            } finally {
                // Cleared in finally, so isRunning() turns false even when an unchecked exception
                // leaves the loop.
                running = false;
            }
            return this;
        }

        /**
         * Each "#EXTINF:<secs>,<title>" line names the URL line after it; secs -1 is a live
         * stream. A URL line without one takes the URL as its title.
         */
        private void expand(String file, String description) throws IOException {
            // http and https URLs are fetched over the network; anything else is an asset under
            // folder, read through appContext, which a PlaylistBuilder(Context) must have set.
            InputStream in = isHttp(file) ? ((HttpURLConnection) new URL(file).openConnection()).getInputStream()
                    : appContext.getAssets().open(folder + "/" + file);
            // Decodes as UTF-8; closing the reader in finally also closes this stream.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String trackTitle = null;
                boolean live = false;
                String line;
                // Cancellation is checked before each line, so a cancel stops a long file partway
                // and the tracks read so far stay in items.
                while (!cancelled && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        // The duration runs from after the 8-character tag to the first comma, so
                        // "#EXTINF:-1,Radio One" gives live = true and title "Radio One".
                        // "#EXTINF:215,Song, Live" gives title "Song, Live", because only the
                        // first comma splits.
                        live = line.substring(8, comma).trim().equals("-1");
                        trackTitle = line.substring(comma + 1).trim();
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A non-blank line not starting with "#" is a track URL. A pending #EXTINF
                        // with -1 makes it LIVE; otherwise an http(s) line is REMOTE and anything
                        // else an ASSET relative to the folder.
                        AudioItem.Source source = live ? AudioItem.Source.LIVE
                                : isHttp(line) ? AudioItem.Source.REMOTE : AudioItem.Source.ASSET;
                        items.add(new AudioItem(line, trackTitle != null ? trackTitle : line, description, source));
                        // Reset so an #EXTINF never carries over to a second URL line.
                        trackTitle = null;
                        live = false;
                    }
                }
            } finally {
                reader.close();
            }
        }

        private static boolean isHttp(String uri) {
            // Case-sensitive, so only lower-case scheme prefixes count as remote.
            return uri.startsWith("http://") || uri.startsWith("https://");
        }

        public void cancel() {
            // Only sets the flag; the running loop notices it at its next check, and build()
            // afterwards returns null.
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Null when an expansion failed or was cancelled.
         */
        public Playlist build() {
            if (failed || cancelled) {
                return null;
            }
            Playlist p = new Playlist();
            p.id = playlistId;
            p.folder = folder;
            p.source = source;
            p.shuffleMode = shuffleMode;
            p.repeatMode = repeatMode;
            p.title = title;
            p.description = description;
            p.author = author;
            p.tag = tag;
            p.type = type;
            p.extra = extra;
            p.flag = flag;
            p.iconUrl = iconUrl;
            p.coverUrl = coverUrl;
            p.sortOrder = sortOrder;
            p.shuffle = shuffle;
            p.link = link;
            p.image = image;
            p.subtitle = subtitle;
            p.artwork = artwork;
            p.duration = duration;
            // The lock pairs with prepareSync(); the metadata fields above are written before it,
            // so they are published along with the rows.
            synchronized (Playlist.class) {
                for (AudioItem item : items) {
                    p.add(item);
                }
                // The order is shuffled once here; with SEQUENTIAL it stays in row order.
                if (shuffleMode == ShuffleMode.SHUFFLE) {
                    p.shuffle();
                }
            }
            return p;
        }
    }

    /**
     * Saves a playlist as JSON in the app's private files, with the time of saving, and loads it
     * back. A cancel sets state to CANCELLED, which stops a load between lines.
     */
    public static class PlaylistFile {

        public enum StorageState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        /**
         * Volatile so a CANCELLED written by another thread is seen by load's read loop, which
         * checks it on every line.
         */
        public volatile StorageState state = StorageState.IDLE;
        /** Time of saving, in milliseconds since the epoch. */
        public long lastModified;

        /**
         * Set only by the saving constructor; save() needs it, while load() and getPlaylist() do
         * not.
         */
        private Playlist playlist;
        /**
         * Filled by a load() that reached LOADED; getPlaylist() reads from it and so needs such a
         * load first.
         */
        private JSONObject json;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return state == StorageState.LOADING;
        }

        public boolean isSaving() {
            return state == StorageState.SAVING;
        }

        public boolean isCancelled() {
            return state == StorageState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == StorageState.FAILED;
        }

        /**
         * Throws FileNotFoundException when there is no such file. Unreadable contents leave the
         * state FAILED.
         */
        public void load(Context context, String filename) throws IOException {
            // The file is opened before the state changes, so a missing file throws with the state
            // unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
            state = StorageState.LOADING;
            try {
                StringBuilder text = new StringBuilder();
                String line;
                // The whole file is gathered into one string, each line followed by a newline,
                // before parsing.
                while (state != StorageState.CANCELLED && (line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
                // After a cancel, the earlier json and lastModified are kept and the state stays
                // CANCELLED.
                if (state != StorageState.CANCELLED) {
                    json = new JSONObject(text.toString());
                    // A file without lastModified throws JSONException here and ends FAILED, like
                    // unparsable text.
                    lastModified = json.getLong("lastModified");
                    state = StorageState.LOADED;
                }
            } catch (JSONException e) {
                state = StorageState.FAILED;
            } finally {
                reader.close();
            }
        }

        public Playlist getPlaylist(Context context) {
            Playlist p = new Playlist();
            // The lock pairs with prepareSync(), as in PlaylistBuilder.build().
            synchronized (Playlist.class) {
                // Missing keys give null here. This matches save(), where putting a null value
                // leaves the key out of the object.
                p.id = json.optString("id", null);
                p.folder = json.optString("folder", null);
                // optString gives "" for a missing key, and valueOf("") throws; files written by
                // save() always hold these keys.
                p.source = PlaylistSource.valueOf(json.optString("source"));
                p.repeatMode = RepeatMode.valueOf(json.optString("repeatMode"));
                p.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode"));
                JSONArray tracks = json.optJSONArray("items");
                // The items array must be present, since optJSONArray returns null for a missing
                // key.
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.optJSONObject(i);
                    AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                            track.optString("description", null), AudioItem.Source.valueOf(track.optString("source")));
                    item.album = track.optString("album", null);
                    item.artist = track.optString("artist", null);
                    item.year = track.optString("year", null);
                    p.add(item);
                }
                // A missing currentIndex falls back to -1, meaning no current track.
                p.currentIndex = json.optInt("currentIndex", -1);
                // The play order is not stored, so a shuffled playlist comes back with a new
                // random order while currentIndex keeps its row.
                if (p.shuffleMode == ShuffleMode.SHUFFLE) {
                    p.shuffle();
                }
            }
            return p;
        }

        public void save(Context context, String filename) throws IOException {
            state = StorageState.SAVING;
            // Taken once, so the value written to the file and the field set at the end are the
            // same.
            long now = System.currentTimeMillis();
            try {
                JSONObject out = new JSONObject();
                out.put("lastModified", now);
                out.put("id", playlist.id);
                out.put("folder", playlist.folder);
                out.put("source", playlist.source.name());
                out.put("repeatMode", playlist.repeatMode.name());
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("currentIndex", playlist.currentIndex);
                JSONArray tracks = new JSONArray();
                // Rows are saved in row order, not play order.
                for (AudioItem item : playlist.items) {
                    JSONObject track = new JSONObject();
                    track.put("uri", item.uri);
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("album", item.album);
                    track.put("artist", item.artist);
                    track.put("year", item.year);
                    track.put("source", item.source.name());
                    tracks.put(track);
                }
                out.put("items", tracks);
                // MODE_PRIVATE replaces any earlier file of that name in the app's files
                // directory.
                OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    stream.write(out.toString().getBytes("UTF-8"));
                } finally {
                    stream.close();
                }
            } catch (JSONException e) {
                // JSON errors reach the caller as IOException, the one exception this method
                // declares.
                throw new IOException(e);
            }
            // Reached only after the bytes are written and the stream closed.
            lastModified = now;
            state = StorageState.SAVED;
        }
    }
}
