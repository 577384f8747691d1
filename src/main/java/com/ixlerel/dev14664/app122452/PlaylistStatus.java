/*
 * Per operation, an in-progress value with its cancelled and error counterparts, plus outcome
 * values such as EXPANDED, STALE, FRESH and NOT_FOUND.
 */
package com.ixlerel.dev14664.app122452;

/**
 * The work status a playlist manager stores in its preferences and sends with its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    SAVING,
    EXPANDING,
    CANCELLED_LOADING,
    ERROR_LOADING,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    EXPANDED,
    STALE,
    FRESH,
    NOT_FOUND,
    SAVED,
    ERROR_SAVING
}
