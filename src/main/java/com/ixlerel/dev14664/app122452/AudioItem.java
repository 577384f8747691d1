/*
 * Carries one playlist entry between components as a Parcelable and answers the type questions the
 * player asks. isAsset selects the asset-file path, and isRemote covers both REMOTE and LIVE URLs,
 * while PLAYLIST is neither. Track identity rests only on uri, so two items with different titles
 * or tags can still be the same track.
 */
package com.ixlerel.dev14664.app122452;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Asset tracks hold a path relative to the playlist's folder, remote and
 * live tracks an http URL. Two items are the same track when their uris are equal.
 */
public class AudioItem implements Parcelable {

    /**
     * The track type; the resource arrays name it in lower case. PLAYLIST is an M3U file that the
     * playlist builder expands into its tracks.
     */
    public enum Source {
        ASSET, REMOTE, LIVE, PLAYLIST;

        public boolean isLive() {
            return this == LIVE;
        }
    }

    public String uri;
    public String title;
    public String description;
    /**
     * album, artist and year are left null by the constructor.
     */
    public String album;
    public String artist;
    public String year;
    public Source source;

    public AudioItem(String uri, String title, String description, Source source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    /**
     * An item that is the same track as no other: its uri is null.
     */
    public static AudioItem empty() {
        // With a null uri, isSameTrack is false against every item, itself included.
        return new AudioItem(null, "", "", Source.ASSET);
    }

    public static boolean sameTrack(AudioItem a, AudioItem b) {
        // False when a is null, so callers need no null check on either side.
        return a != null && a.isSameTrack(b);
    }

    public boolean isSameTrack(AudioItem other) {
        // A null uri matches nothing, not even another null uri.
        return other != null && uri != null && uri.equals(other.uri);
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    public boolean isRemote() {
        return source == Source.REMOTE || source == Source.LIVE;
    }

    /**
     * True when another app can play the uri, i.e. it is a URL and not an asset path.
     */
    public boolean isPlayable() {
        // REMOTE and LIVE count as playable; ASSET and PLAYLIST do not.
        return isRemote();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields go out in a fixed order that createFromParcel reads back; source travels as its
        // constant name.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so uri, title and description
            // are read in the order they were written.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            // valueOf turns the written name back into the constant.
            item.source = Source.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
