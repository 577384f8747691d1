/*
 * Static helpers that build or start ACTION_VIEW and ACTION_SENDTO intents for links.
 */
package com.ixlerel.dev14664.app122452;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links to other apps.
 */
public final class IntentUtils {

    private IntentUtils() { }

    /** Opens url in the app that views it; throws ActivityNotFoundException when none does. */
    public static void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a Context that is not an
        // Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens uri in a browser; false when no browser takes it. */
    public static boolean openInBrowser(Context context, Uri uri) {
        try {
            // CATEGORY_BROWSABLE limits the match to activities that declare the browsable
            // category.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** A message link (sms, smsto) is sent to; any other link is viewed. */
    public static Intent createIntent(Uri uri, String scheme) {
        // scheme is used as given, not read from uri, and compared case-sensitively, so "SMS" gets
        // ACTION_VIEW.
        boolean message = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}
