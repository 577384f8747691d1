/*
 * Contract for reporting track state: a text to show, optionally with total seconds, a buffering
 * percent, and the video's width and height.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Hears what a track's tag task finds: a text to show, optionally with the track's total seconds.
 */
public interface AudioStateChangeListener {
    void onAudioStateChanged(CharSequence text);

    void onAudioStateChanged(CharSequence text, int totalSecs);

    void onBufferingStateChanged(int percent);

    void onVideoSizeChanged(int width, int height);
}
