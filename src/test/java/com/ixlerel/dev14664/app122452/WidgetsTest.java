/*
 * Robolectric tests cover four behaviours: the Glide module the manifest declares and the bitmap
 * format it pre-fills, the player screen's list releasing its adapter on destroy,
 * ColumnGridLayoutManager scaling its column count with the list width, and AudioIntentReceiver
 * being declared yet starting nothing. The tests share only the simulated application. Work posted
 * to the main looper runs only when a test idles it.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.prefill.PreFillType;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void glideTakesTheModuleFromTheManifestAndPrefersArgb8888() {
        assertTrue(new ManifestParser(app).parse().get(0) instanceof GlideConfiguration);
        // bitmaps of no stated config are made in the default decode format
        Glide glide = Glide.get(app);
        // A 64 px square with no config; the pre-fill is posted, so nothing enters the pool until
        // the looper is idled.
        glide.preFillBitmapPool(new PreFillType.Builder(64));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(glide.getBitmapPool().get(64, 64, Bitmap.Config.ARGB_8888));
        // The test expects no RGB_565 bitmap of that size, so the one pre-filled bitmap must be
        // ARGB_8888.
        assertNull(glide.getBitmapPool().get(64, 64, Bitmap.Config.RGB_565));
    }

    @Test
    public void listDropsItsAdapterWhenTheScreenIsDestroyed() {
        ActivityController<Audioplayer_1579343669_d876474f97> screen = AppHost.launch(Audioplayer_1579343669_d876474f97.class);
        RecyclerView list = screen.get().findViewById(R.id.recycler);
        assertTrue(list instanceof DetachingRecyclerView);
        assertNotNull(list.getAdapter());
        // The list is read before the lifecycle ends, so the check after destroy looks at the same
        // view object.
        screen.pause().stop().destroy();
        assertNull(list.getAdapter());
    }

    @Test
    @Config(qualifiers = "land")
    public void gridColumnsFollowTheWidth() {
        // landscape 470 x 320 dp at mdpi: the reference width is the narrow side, 320 px
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        // The count only changes once a layout pass gives the list a width.
        assertEquals(3, grid.getSpanCount()); // not laid out yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(470, list.getWidth());
        // Expected counts fit the width times 3 over 320, rounded down: 470 gives 4.4, so 4.
        assertEquals(4, grid.getSpanCount());
        // attached again, it counts from the given 3, not from the 4 it computed
        activity.setContentView(new View(activity));
        activity.setContentView(list);
        // Counting from the computed 4 would give 470 × 4 / 320 = 5.9, so 5.
        assertEquals(4, grid.getSpanCount());

        assertEquals(3, spanCountAt(activity, 320));
        // 900 × 3 / 320 = 8.4, so 8.
        assertEquals(8, spanCountAt(activity, 900));
    }

    private static int spanCountAt(Activity activity, int width) {
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        // The list is laid out before the manager is attached and the looper is not idled, so the
        // count must be ready as soon as setLayoutManager returns.
        list.layout(0, 0, width, 100);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        return grid.getSpanCount();
    }

    @Test
    public void audioIntentReceiverIsDeclaredAndIgnoresIntents() throws Exception {
        ComponentName receiver = new ComponentName(app, AudioIntentReceiver.class);
        // getReceiverInfo throws for a component the manifest does not declare, hence the throws
        // clause.
        assertNotNull(app.getPackageManager().getReceiverInfo(receiver, 0));
        new AudioIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
