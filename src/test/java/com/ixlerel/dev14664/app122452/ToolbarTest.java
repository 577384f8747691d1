/*
 * Checks the toolbar of the two audio screens and the Up behaviour of the website screen.
 * checkScreen starts a screen and compares the toolbar title with the given string. It also checks
 * that play, next and the total time are drawn in white over the music controls' background
 * colour. The second test shows that the top-level audio screen has no Up arrow, while the website
 * screen has one that restarts the audio screen with FLAG_ACTIVITY_CLEAR_TOP and finishes itself.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Test
    public void audioScreensShowTitleAndToolbarColours() {
        checkScreen(Audioplayer_1579343669_d876474f97.class, R.string.Audioplayer_1579343669_d876474f97_activity_title);
        checkScreen(Audioplayer_1579346618_4b19c1eef6.class, R.string.Audioplayer_1579346618_4b19c1eef6_activity_title);
    }

    private void checkScreen(Class<? extends AndromoActivity> screen, int titleId) {
        AndromoActivity activity = AppHost.launch(screen).get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(titleId), toolbar.getTitle());
        // ThemeOverlay.AppCompat.Dark.ActionBar: white text on the theme's colorPrimary
        PorterDuffColorFilter white = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        assertEquals(white, ((ImageView) activity.findViewById(R.id.play)).getColorFilter());
        assertEquals(white, ((ImageView) activity.findViewById(R.id.next)).getColorFilter());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.time_total)).getCurrentTextColor());
        // The background must be a plain ColorDrawable, or the cast fails before the colour is
        // compared.
        assertEquals(0xFF3F51B5, ((ColorDrawable) activity.findViewById(R.id.music_controls).getBackground()).getColor());
    }

    @Test
    public void upLeadsToTheParentScreenOnlyWhenOneIsReachable() {
        // A is the only class of the parent list, so it is a top-level screen
        AndromoActivity top = AppHost.launch(Audioplayer_1579343669_d876474f97.class).get();
        // Masking the display options leaves 0 only when the Up arrow is off.
        assertEquals(0, top.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        AndromoActivity website = AppHost.launch(Website_1579347096_563946c1fb.class).get();
        assertTrue((website.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // true means the screen handled the home item; the intent it started is read next.
        assertTrue(shadowOf(website).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(website).getNextStartedActivity();
        assertEquals(Audioplayer_1579343669_d876474f97.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(website.isFinishing());
        // The parent screen from the first launch stays open; only the website screen closes.
        assertFalse(top.isFinishing());
    }
}
