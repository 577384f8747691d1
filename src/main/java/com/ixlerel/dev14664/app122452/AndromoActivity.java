/*
 * Gives the app's screens a shared lifecycle. onCreate lets the subclass set its layout, installs
 * the toolbar when it is enabled, and queues onDelayedAdLoad on the main thread. onPostCreate then
 * hands the toolbar colours to onToolbarSwatchReady. Up navigation rests on getParentClassName,
 * which walks the subclass's parent list for the first other screen the package can resolve.
 * isParentReachable decides both whether the up arrow shows and whether the home item navigates.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's layout, installs its toolbar with an up arrow
 * when a parent screen is reachable, and tells the screen when its toolbar colours and its
 * delayed ad load are due.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    /** Class names of the screens that may be this screen's parent, first match wins. */
    public abstract String[] getParentClassNamesArray();

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored rather than the activity, so the static field does not
        // keep this screen alive.
        ConnectionState.context = getApplicationContext();
        // Must come before the toolbar lookup, which searches this layout; when the toolbar is
        // enabled the layout must contain R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // The same isParentReachable check guards the home item in onOptionsItemSelected, so
            // the arrow and its action agree.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Posted rather than called, so it runs after the current message, once the subclass's own
        // onCreate has finished.
        new Handler(getMainLooper()).post(this::onDelayedAdLoad);
    }

    /**
     * Runs after the screen's own onCreate, so its views exist: the toolbar background is the
     * theme's colorPrimary, and -1 leaves the text colour to the toolbar theme.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isToolbarEnabled()) {
            onToolbarSwatchReady(DisplayUtils.getThemeColor(this, R.attr.colorPrimary), -1);
        }
    }

    /** Called once the toolbar colours are known; -1 means no colour for that part. */
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
    }

    /** Called once, after the screen has been created; the screens load their ads here. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Ends the screens' menu creation after they have inflated their items; hideMenu true keeps
     * the menu from being shown.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean hideMenu) {
        // Short-circuits, so super is not asked at all when the menu is hidden.
        return !hideMenu && super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent up = new Intent().setClassName(this, getParentClassName());
            // CLEAR_TOP brings a parent already on the back stack forward and closes the screens
            // above it; finish also ends this screen when the parent is started fresh.
            startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first parent class name that is another screen of this app, or null. */
    String getParentClassName() {
        for (String name : getParentClassNamesArray()) {
            Intent intent = new Intent().setClassName(this, name);
            // Skips this screen's own class, then takes the first name the package manager
            // resolves; a list of this class followed by another declared screen returns the other
            // one.
            if (!name.equals(getClass().getName()) && intent.resolveActivity(getPackageManager()) != null) {
                return name;
            }
        }
        return null;
    }

    /** Tells whether a screen can go up to a parent screen. */
    public static class ParentChecker {

        /** The navigation style is the same for every screen, so only the parent list counts. */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            // Reachable exactly when getParentClassName finds a resolvable parent other than the
            // screen itself.
            return activity.getParentClassName() != null;
        }
    }
}
