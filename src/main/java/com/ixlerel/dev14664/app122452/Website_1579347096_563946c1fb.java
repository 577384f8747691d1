/*
 * Hosts one web page in a WebView inside a toolbar activity. The page is either a bundled asset
 * page named by an intent extra or the start URL from a string resource. WebViewClientImpl tracks
 * the current page in lastUrl and pageLoading, which the refresh item and its spinner read. It
 * sends links with special schemes to other apps through intents and loads ordinary links in
 * place. WebChromeClientImpl holds a pending location callback in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers it. Lifecycle callbacks pause and resume the WebView and
 * cookie syncing, relying on the WebView and cookie sync manager that onCreate sets up.
 */
package com.ixlerel.dev14664.app122452;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1579347096_563946c1fb extends AndromoActivity {

    // Activity theme ID
    int themeId = -1;
    WebView webView;
    /**
     * URL of the last main page that started loading, never about:blank; handleLoadError compares
     * failures against it, and both refresh and Retry reload it.
     */
    private String lastUrl;
    private int pendingCode = -1;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean isResumed;
    /**
     * When true, links that are not WebView pages go to other apps, and sms links skip their own
     * branch in handleUrlScheme.
     */
    private boolean useExternalHandler = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu built during a load can
     * restart the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and whether location prompts can ever be granted.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Pending WebView location callback and its origin, held while the runtime permission request
     * is open; onRequestPermissionsResult answers and clears them.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both permissions are requested together with request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    private static AndromoActivity.ParentChecker sharedHelper = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1579347096_563946c1fb_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected boolean isParentReachable() {
        return sharedHelper.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Refresh action found in onCreateOptionsMenu; it is null until the menu is built, so each use
     * checks for null.
     */
    MenuItem refreshItem;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (themeId == -1) themeId = ThemeUtils.getThemeId(this);
        
        setToolbarTitle(R.string.Website_1579347096_563946c1fb_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClientImpl());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new WebViewClientImpl());
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Compatibility mode lets an https page load some http content, and third-party
			// cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// With built-in zoom on but on-screen controls hidden, zooming is by pinch only; the same
		// flag turns on the wide viewport and overview mode, so pages open zoomed out to fit.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener() {
			   // Downloads are handed to an app that can view the URL with the reported MIME type
			   // instead of being saved by the WebView.
			   public void onDownloadStart(String url, String userAgent,
				                               String contentDisposition, String mimetype,
				                               long contentLength) {
				    Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setDataAndType(Uri.parse(url), mimetype);
				    try
				    {
				        startActivity(i);
				    } catch (ActivityNotFoundException e)
				    {   
						// No app handles the download, fall back to opening the URL
						IntentUtils.openUrl(webView.getContext(), url);
				    }			    
				}
			});

		String customNavigationPage = "";
		final Intent intent = getIntent();

		if (intent != null) {
			// An explicit page from the intent wins over saved state, so restoreState runs only
			// when no page was passed.
			customNavigationPage = intent.getStringExtra("com.ixlerel.dev14664.app122452.NAVIGATION_PAGE");
		}
			
		if (customNavigationPage != null && !customNavigationPage.equals(""))
		{
			String pathToPage = "file:///android_asset/Website_1579347096_563946c1fb";
			// No separator is added, so a value such as /help.html gives a path inside this
			// activity's asset folder; a path that steps out with .. falls back to the start URL.
			String pageUrl = pathToPage + customNavigationPage;
			if (staysInsideAssetFolder(Uri.parse(pageUrl)))
				webView.loadUrl(pageUrl);
			else
				webView.loadUrl(getString(R.string.Website_1579347096_563946c1fb_webview_content));
		}
		else 
		{
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Website_1579347096_563946c1fb_webview_content));		
		}

	    final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdTypes.Placement.CONTENT);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's back stack so onCreate can restore it on recreation; skipped once
		// the renderer crash handler has set webView to null.
		if (webView != null) webView.saveState(outState);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 1 with a pending callback is handled here; any other result goes to the base
        // class.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean allow = false;
            // An empty result, as when the request is interrupted, denies; otherwise every
            // permission must be granted, so [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                allow = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            // The final false means the answer is not retained, so the page will be asked about
            // again next time.
            geoCallback.invoke(geoOrigin, allow, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	    
    /**
     * Expands the refresh item's action view, used as the loading indicator while a page loads;
     * onPageFinished collapses it.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }
	
	final class WebViewClientImpl extends WebViewClient {

		/**
		 * Last URL routed by handleUrlScheme, kept apart from lastUrl so that an about:blank
		 * navigation can replay it.
		 */
		String lastLoadedUrl = "";

        @Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroying and clearing the WebView and returning true keeps the process alive after
			// the renderer dies; the lifecycle, menu and key handlers check webView for null
			// afterwards.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		private void handleLoadError(final WebView view, final String failingUrl)
        {
            // Only a failure of the main page counts; failed images or scripts have other URLs and
            // are ignored.
            if (lastUrl != null && lastUrl.equals(failingUrl)) {
                // Show offline message when the current page failed to load
                view.loadUrl("about:blank");
                if (!isResumed || isFinishing()) {
                    // Don't attempt to show an alert dialog
                    // while paused or when the activity is finishing.
                    return;
                }
                // Retry reloads lastUrl, which onPageStarted left unchanged when about:blank
                // loaded.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1579347096_563946c1fb.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lastUrl != null) {
                            view.loadUrl(lastUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap fav)
		{
            // about:blank is the placeholder loaded after an error, so it is kept out of lastUrl
            // and reloads return to the real page.
            if (!url.equals("about:blank"))
				lastUrl = url;
            pageLoading = true;
            startRefreshAnimation();
		}

        @Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
            pageLoading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			// Flushes cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync(); 
			// Clearing history once the blank error page shows means Back cannot return to it or
			// to any page before it.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, rerr.getErrorCode(), null, req.getUrl().toString());
        }

        @Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Null or empty URLs are consumed so the WebView does not try to load them.
			if (url == null || url.equals(""))
			{
				lastLoadedUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlScheme(view, uri);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer WebView versions call this overload; both overloads end in handleUrlScheme.
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Returns true only when an activity started; on failure it shows fallbackMessage unless
         * that is 0, and it records the URI in lastLoadedUrl either way.
         */
        private boolean launchIntentWithFallback(final String action, final Uri uri, final int fallbackMessage)
		{
			lastLoadedUrl = uri.toString();
			try
			{
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			}
			catch (Exception ex)
			{
				if (fallbackMessage != 0)
					Toast.makeText(getApplicationContext(), fallbackMessage, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		/**
		 * Works like launchIntentWithFallback, but the intent comes from IntentUtils.createIntent
		 * for the scheme, and the no-app message always shows on failure.
		 */
		private boolean launchIntentForUri(final Uri srcUri, final String scheme)
		{
			lastLoadedUrl = srcUri.toString();
			try
			{
				Intent i = IntentUtils.createIntent(srcUri, scheme);
				startActivity(i);
				return true;
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		/**
		 * Returns true when the link was dealt with outside the WebView and false to let the
		 * WebView load it. The checks run in order: browser URIs, fixed schemes, external-handler
		 * mode, the asset page, about:blank, then the default in-place load.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri)
		{
			boolean isHandled = false;

			String scheme = uri.getScheme();
			String url = uri.toString();

			// True is returned even when opening fails, so the WebView never loads these URIs
			// itself.
			if (UriUtils.isBrowserUri(uri)) {

				// Open in system's default (non-app) web browser
				if (!IntentUtils.openInBrowser(Website_1579347096_563946c1fb.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.getDisplayText(uri)), Toast.LENGTH_SHORT).show();
				}

				lastLoadedUrl = uri.toString();

				return true;
			}

			// Intentional scheme handling actions
			if ("tel".equals(scheme))
			{
				// tel links are normalized and rewritten before dialing; this and each following
				// scheme branch return true whether or not an app was found.
				uri = UriRewriter.rewrite(UriUtils.normalizeTelUri(uri), 5432);
				launchIntentWithFallback(
						Intent.ACTION_DIAL, uri,
						R.string.dialer_not_available);
				return true;
			}
			if (!useExternalHandler && 
					("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				uri = UriRewriter.rewrite(uri, 5432);
				launchIntentForUri(uri, scheme);
				return true;
			}
			if ("mailto".equals(scheme))
			{
				uri = UriRewriter.rewrite(uri, 5418);
				launchIntentWithFallback(
						Intent.ACTION_VIEW, uri,
						R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme))
			{
				uri = UriRewriter.rewrite(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, uri,
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme))
			{
				uri = UriRewriter.rewrite(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, uri,
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme))
			{
				uri = UriRewriter.rewrite(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, uri,
						R.string.no_app_found_to_open_url);
				return true;
			}
			
			// WebView pages return false before any external attempt, and an exception from
			// rewriting or opening skips to the toast chain below.
			if (useExternalHandler)
			{
				// Hand the link to an external app unless it should stay in the WebView
				String externalUrl = null;
				Uri externalUri = null;
				try
				{
					if (UriUtils.isWebViewUri(uri))
					{
						lastLoadedUrl = url;
						return false;
					}
					externalUri = UriRewriter.rewriteForExternal(uri);
					externalUrl = externalUri.toString();
					try {
						IntentUtils.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastLoadedUrl = externalUrl;
					return true;
				}
				catch (Exception ex)
				{
					// Ignore
				}
				// The toast names the URI the attempt reached: the original when it is a WebView
				// page, the rewritten one when rewriting succeeded, otherwise the original.
				if (UriUtils.isWebViewUri(uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.shortenDisplayText(UriUtils.getDisplayText(uri))), Toast.LENGTH_SHORT)
							.show();
					lastLoadedUrl = url;
				}
				else if (externalUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.getDisplayText(externalUri)), Toast.LENGTH_SHORT).show();
					lastLoadedUrl = externalUrl;
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.getDisplayText(uri)), Toast.LENGTH_SHORT).show();
					lastLoadedUrl = url;
				}
				return true;
			}

			// Let the WebView load its internal asset page
			if ("file:///android_asset/webkit/".equals(url))
			{
				return false;
			}

			// Exact links we are interested in
			if (url.equalsIgnoreCase("about:blank"))
			{
				// A jump to about:blank replays the last routed URL: schemes from the list go back
				// through handleUrlScheme, and anything else reloads in the WebView.
				uri = Uri.parse(lastLoadedUrl);
				if (uri != null)
				{
					String lastScheme = uri.getScheme();
					isHandled = "andromo".equals(lastScheme) || "tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (isHandled)
				{
					handleUrlScheme(view, uri);
				}
				else
				{
					view.loadUrl(lastLoadedUrl);
				}
				return true;
			}
			// Any other URL loads in the WebView and becomes the URL that a later about:blank jump
			// replays.
			lastLoadedUrl = url;
			return false;
		}
    }

	final class WebChromeClientImpl extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
		                                    long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		    // Grants twice the size the page asked for, so a 5 MB estimate yields a 10 MB quota.
		    quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled)
            {
                // If both permissions are already granted the page is answered at once; otherwise
                // the callback is held until the permission flow ends.
                if (ContextCompat.checkSelfPermission(Website_1579347096_563946c1fb.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Website_1579347096_563946c1fb.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When the system asks for a rationale, a dialog comes first; OK starts the
                    // request, while Cancel or dismissing the dialog denies.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1579347096_563946c1fb.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Website_1579347096_563946c1fb.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: // OK button
                                        ActivityCompat.requestPermissions(
                                                Website_1579347096_563946c1fb.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: // Reject button
                                        geoCallback.invoke(geoOrigin, false, false);
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website_1579347096_563946c1fb.this);
                        dialog.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website_1579347096_563946c1fb.this, locationPermissions, 1);
                    }
                }
            }
            else
            {
                // With geolocation disabled, every page is refused without a prompt.
                callback.invoke(origin, false, false);
            }
        }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, optionsMenu);
        refreshItem = optionsMenu.findItem(R.id.refresh);
        // The menu can be built after onPageStarted has run, so the spinner is restarted here for
        // a load already in progress.
        if (pageLoading) startRefreshAnimation();
        return super.onCreateOptionsMenu(optionsMenu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Loading lastUrl matters after an error, when the WebView shows about:blank and
                // reload would only repeat the blank page.
                if (webView != null) {
                    // Reload with lastUrl when it is known
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Check if the key event was the Back button and if there's history
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    // If it wasn't the Back key or there's no web page history, bubble up to the default
	    // system behavior (probably exit the activity)
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses WebView work and cookie syncing while hidden and clears isResumed, so
		// handleLoadError skips its dialog.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
        isResumed = false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause: resumes the WebView and cookie syncing and allows error dialogs again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
        isResumed = true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Same content ad load as at the end of onCreate, run here when the base class calls for
        // it later.
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdTypes.Placement.CONTENT);
    }

    /**
     * Rejects a URI if any decoded path segment equals .. after it is split on slash or backslash
     * and stripped of tabs, newlines and outer spaces. For example /a/%2E%2E/b decodes to a
     * segment .. and is refused, while /docs/page.html passes.
     */
    private static boolean staysInsideAssetFolder(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[\\\\/]")) {
                if ("..".equals(part.replaceAll("[\\t\\n\\r]", "").trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or an
     * exception it throws is ignored, and nothing happens once webView is null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignore. We are trying to call a method
                // possibly defined (or not) by current system.
            } catch (IllegalAccessException e) {
                // Ignore. We are trying to call a method
                // possibly defined (or not) by current system.
            } catch (InvocationTargetException e) {
                // Ignore.
            }
        }
    }
}
