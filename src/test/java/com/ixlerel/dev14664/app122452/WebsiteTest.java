/*
 * Tests the website screen's WebView handling by calling its WebViewClient, WebChromeClient and
 * download listener directly through ShadowWebView. start builds the screen with an optional
 * navigation-page extra and keeps the screen and its WebView in fields for later calls, so each
 * test calls it first. The tests cover the start page and its fallback, refresh and Back, and
 * links handed to other apps or answered with toasts. They also cover the retry dialog for a
 * failed page, downloads and geolocation.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    /**
     * Base of the bundled pages; a valid navigation page is appended to it.
     */
    private static final String PAGES = "file:///android_asset/Website_1579347096_563946c1fb";
    private final Application app = RuntimeEnvironment.getApplication();
    private Website_1579347096_563946c1fb screen;
    private WebView web;

    private ShadowWebView start(String navigationPage) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Website_1579347096_563946c1fb.class)
                .putExtra("com.ixlerel.dev14664.app122452.NAVIGATION_PAGE", navigationPage);
        // setup() runs the screen through create, start and resume, so the first page has been
        // loaded when it returns.
        screen = Robolectric.buildActivity(Website_1579347096_563946c1fb.class, intent).setup().get();
        web = screen.findViewById(R.id.webView1);
        return shadowOf(web);
    }

    private String content() {
        // The page the screen loads when no valid navigation page is given.
        return app.getString(R.string.Website_1579347096_563946c1fb_webview_content);
    }

    @Test
    public void opensContentRefreshesAndGoesBack() {
        ShadowWebView shadow = start(null);
        assertEquals(content(), shadow.getLastLoadedUrl());
        assertEquals(app.getString(R.string.Website_1579347096_563946c1fb_activity_title), screen.getSupportActionBar().getTitle());

        // a link between the site's pages stays in the WebView
        String page2 = PAGES + "/page2.html";
        WebViewClient client = shadow.getWebViewClient();
        // false leaves the load to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, page2));
        // Two history entries give the WebView a page to go back to.
        shadow.pushEntryToHistory(content());
        shadow.pushEntryToHistory(page2);
        // Reporting page2 as started makes it the current page, which refresh then reloads instead
        // of the start page.
        client.onPageStarted(web, page2, null);

        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals(page2, shadow.getLastLoadedUrl());

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back was taken by the screen and turned into exactly one goBack.
        assertEquals(1, shadow.getGoBackInvocations());

        // a rotation keeps the state of the screen's views along with the page
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        assertTrue(state.containsKey("android:viewHierarchyState"));

        // once the renderer is gone, Back is the system's again
        assertTrue(client.onRenderProcessGone(web, null));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Still true, but the goBack count stays at 1: Back no longer steps through the page
        // history.
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void navigationPageMustStayInTheAssetFolder() {
        assertEquals(PAGES + "/page2.html", start("/page2.html").getLastLoadedUrl());
        // Both a parent reference and one written with backslashes fall back to the start page
        // instead of leaving the folder.
        assertEquals(content(), start("/../secret.html").getLastLoadedUrl());
        assertEquals(content(), start("/x\\..\\..\\secret.html").getLastLoadedUrl());
    }

    @Test
    public void linksStartTheMatchingApps() {
        WebViewClient client = start(null).getWebViewClient();
        String[][] links = {
                {"tel://555-1234", Intent.ACTION_DIAL, "tel:555-1234"},
                {"sms:555", Intent.ACTION_SENDTO, "sms:555"},
                {"mailto:a@example.com", Intent.ACTION_VIEW, "mailto:a@example.com"},
                {"geo:1,2", Intent.ACTION_VIEW, "geo:1,2"},
                {"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
                {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
                {"http://localhost/page", Intent.ACTION_VIEW, "http://localhost/page"}};
        for (String[] link : links) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(web, link[0]));
            // Taking the next started activity consumes it, so each round sees only its own
            // intent.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(link[2], started.getDataString());
        }
    }

    @Test
    public void linksWithNoAppShowTheirToasts() {
        WebViewClient client = start(null).getWebViewClient();
        // With this on, an intent that no activity resolves fails to start, which is what brings
        // up the toasts.
        shadowOf(app).checkActivities(true);
        Object[][] links = {
                {"tel:555", R.string.dialer_not_available},
                {"sms:555", R.string.no_app_found_to_open_url},
                {"mailto:a@example.com", R.string.no_email_clients_configured},
                {"geo:1,2", R.string.no_app_found_to_open_map_location},
                {"market://details?id=x", R.string.no_app_found_to_open_market_link},
                {"vnd.youtube:abc", R.string.no_app_found_to_open_url}};
        for (Object[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(web, (String) link[0]));
            assertEquals(app.getString((Integer) link[1]), ShadowToast.getTextOfLatestToast());
        }
        client.shouldOverrideUrlLoading(web, "https://localhost/a%20b");
        // The %20 is decoded before the URL is put into the message.
        assertEquals(app.getString(R.string.failed_to_open_url, "https://localhost/a b"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedMainPageOffersRetry() {
        ShadowWebView shadow = start(null);
        WebViewClient client = shadow.getWebViewClient();
        String url = "http://localhost:47123/missing.html";
        client.onPageStarted(web, url, null);
        // an error on a part of the page is ignored
        client.onReceivedError(web, -2, "failed", "http://localhost:47123/image.png");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        client.onReceivedError(web, -2, "failed", url);
        // An error on the started page itself swaps in a blank page and shows the retry dialog.
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that work queued on the main looper by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadow.getLastLoadedUrl());
    }

    @Test
    public void downloadIsHandedToAnotherApp() {
        start(null).getDownloadListener().onDownloadStart("http://localhost:47123/a.mp3", "agent",
                "attachment", "audio/mpeg", 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost:47123/a.mp3", started.getDataString());
        // The download's MIME type is kept on the intent along with its URL.
        assertEquals("audio/mpeg", started.getType());
    }

    @Test
    public void geolocationIsDeniedAsShipped() {
        WebChromeClient chrome = start(null).getWebChromeClient();
        final List<Boolean> answers = new ArrayList<>();
        // as shipped, geolocation is off: every page is denied, even with the permissions held
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("http://localhost", (origin, allow, retain) -> answers.add(allow));
        // Exactly one answer was given, and it denies.
        assertEquals(List.of(false), answers);
    }
}
