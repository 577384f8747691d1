/*
 * One constant, STREAM, which PodcastPreferences also returns when no player type is stored.
 */
package com.ixlerel.dev14664.app122452;

/**
 * How the audio screens play their tracks.
 */
public enum PlayerType {
    STREAM
}
