/*
 * Finds a launcher activity of the app by the tail of its class name, starts it and lets it
 * settle. It then prints a text outline of what the screen shows and tries to render it to a PNG
 * under target. The search walks every launcher entry for the package and keeps the last one whose
 * name ends with the property value; no match ends the run with an exception. show walks the decor
 * view depth first, printing web views, non-empty text, seek bars and described images, and skips
 * hidden views along with all their children.
 */
package com.ixlerel.dev14664.app122452;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the screen named by -Dscreen through its launcher entry
 * and prints what it shows; writes a PNG of it where native graphics runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHost.app().getPackageName());
        String screen = null;
        for (ResolveInfo info : AppHost.app().getPackageManager().queryIntentActivities(main, 0)) {
            // The empty check is needed because every name ends with the empty string; without it
            // a missing property would pick the last entry.
            if (!name.isEmpty() && info.activityInfo.name.endsWith(name)) {
                screen = info.activityInfo.name;
            }
        }
        if (screen == null) {
            throw new IllegalArgumentException("No launcher entry named '" + name + "'");
        }
        Activity activity = AppHost.launch(Class.forName(screen).asSubclass(Activity.class)).get();
        // Advances the main looper by one second so that delayed posts from the screen's start run
        // before its state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.runServices();
        System.out.println("Screen: " + screen);
        System.out.println("Title: " + activity.getTitle());
        show(activity.getWindow().getDecorView(), "  ");
        View root = activity.getWindow().getDecorView();
        try {
            // Throws if layout left the decor with zero width or height, or if native graphics is
            // not available; both cases land in the catch, and only the PNG is skipped.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Named after the property value, so running again for the same screen overwrites the
            // file.
            File png = new File("target", name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No PNG: native graphics did not run here (" + e + ")");
        }
    }

    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here skips the children too, so nothing under a hidden container is
            // printed.
            return;
        }
        // Views without an id print an empty name; resource names are only looked up for positive
        // ids.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            System.out.println(indent + id + ": " + bar.getProgress() + "/" + bar.getMax() + (bar.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        }
        // A WebView is a ViewGroup, but its own children are not walked; its loaded URL stands for
        // it.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the outline is flat rather than nested.
                show(group.getChildAt(i), indent);
            }
        }
    }
}
