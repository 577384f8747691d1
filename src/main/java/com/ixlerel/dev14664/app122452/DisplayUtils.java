/*
 * Static helpers that read colours and theme resources from a Context's theme, and compare the
 * screen's current width with its smallest width for the grid layout.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme colours and screen widths for the screens and the grid.
 */
public final class DisplayUtils {

    private DisplayUtils() { }

    /** The theme resource that the theme attribute attr points at, or 0 when it is not set. */
    public static int resolveToolbarTheme(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at another attribute is followed to the
        // final resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static Context getThemedContext(Context context, int themeId) {
        return new ContextThemeWrapper(context, themeId);
    }

    /** The primary text colour of the (toolbar) theme of the context. */
    public static int getToolbarColor(Context themedContext) {
        return getThemeColor(themedContext, android.R.attr.textColorPrimary);
    }

    /** textColor with the transparency of the theme's secondary text colour. */
    public static int getSecondaryColor(Context themedContext, int textColor) {
        int secondary = getThemeColor(themedContext, android.R.attr.textColorSecondary);
        // Alpha comes from the theme colour and RGB from textColor: a secondary colour of
        // 0x8A000000 with a textColor of 0xFFFFFFFF gives 0x8AFFFFFF.
        return (secondary & 0xFF000000) | (textColor & 0x00FFFFFF);
    }

    /** The colour of the theme attribute attr (the default colour of a colour list), 0 when unset. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] { attr });
        int color = values.getColor(0, 0);
        // The TypedArray is recycled after reading, as the framework requires.
        values.recycle();
        return color;
    }

    /** Columns adapt while the screen is wider than its narrowest side, e.g. in landscape. */
    public static boolean shouldAdaptColumns(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // With smallestScreenWidthDp at 360, a screen 640 dp wide gives true, while one 360 dp
        // wide gives false.
        return config.screenWidthDp > config.smallestScreenWidthDp;
    }

    /** The width, in pixels, that a grid's default column count is meant for: the narrowest side. */
    public static int getReferenceWidth(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Converts dp to pixels: a smallestScreenWidthDp of 360 at density 3.0 gives 1080 pixels,
        // rounded to the nearest integer.
        return Math.round(config.smallestScreenWidthDp * context.getResources().getDisplayMetrics().density);
    }
}
