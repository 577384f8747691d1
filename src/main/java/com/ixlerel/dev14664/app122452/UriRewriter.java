/*
 * Holds static rewriting steps for links that leave the app; the class has no state and cannot be
 * instantiated.
 */
package com.ixlerel.dev14664.app122452;

import android.net.Uri;

/**
 * Rewrites links before they are handed to other apps.
 */
public final class UriRewriter {

    private UriRewriter() { }

    /** No rule is given for any code, so the link goes out as it is. */
    public static Uri rewrite(Uri uri, int code) {
        // The code argument is not read, so every code gives back the same Uri instance.
        return uri;
    }

    /** Other apps match schemes in lower case only, so the scheme is lowered. */
    public static Uri rewriteForExternal(Uri uri) {
        return uri.normalizeScheme();
    }
}
