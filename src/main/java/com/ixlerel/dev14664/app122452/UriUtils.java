/*
 * Static helpers for Uri values: scheme tests decide where a link opens, and the text helpers turn
 * a link into readable message text of bounded length.
 */
package com.ixlerel.dev14664.app122452;

import android.net.Uri;

/**
 * Kinds of links and their text for messages.
 */
public final class UriUtils {

    private static final int MAX_DISPLAY_LENGTH = 50;

    private UriUtils() { }

    /** Web pages (http, https) open in the browser. */
    public static boolean isBrowserUri(Uri uri) {
        // Scheme matching is case-sensitive, and a relative Uri with no scheme gives false.
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** Pages that the WebView shows itself: the app's files, blank and inline pages, scripts. */
    public static boolean isWebViewUri(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme)
                || "javascript".equals(scheme);
    }

    /** tel://123 and tel:123 both give tel:123. */
    public static Uri normalizeTelUri(Uri uri) {
        // Only one leading "//" is dropped, and any fragment of the input is not carried over
        // because the fragment passed is null.
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceFirst("^//", ""), null);
    }

    public static String getDisplayText(Uri uri) {
        // Percent escapes are decoded, so %20 shows as a space.
        return Uri.decode(uri.toString());
    }

    /** Text longer than 50 characters is cut to 49 and an ellipsis. */
    public static String shortenDisplayText(String text) {
        // A 60-character text becomes its first 49 characters plus the ellipsis, 50 in all; a text
        // of exactly 50 characters is returned unchanged.
        return text.length() <= MAX_DISPLAY_LENGTH ? text : text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
