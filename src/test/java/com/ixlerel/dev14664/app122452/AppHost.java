/*
 * Stands in for the Android host in Robolectric tests. launch resets the per-app state, builds
 * each bindable service once and registers its binder for the bind intents, starts the screen, and
 * then drains started intents through runServices. Services live in a static map keyed by class
 * and tied to the current Application, so service, deliver and finish all reach the same instance
 * until it stops itself or a new app appears. Callers must use listen only after launch, because
 * launching clears the broadcast manager singleton.
 */
package com.ixlerel.dev14664.app122452;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part around the app for the tests and the start command, as Android would:
 * starts a screen from its launcher intent, lets bindService reach the app's bound services, and
 * hands every intent the app starts to its one service instance.
 */
final class AppHost {

    /**
     * One controller per service class; newApp drops every entry, and finish drops an entry whose
     * service stopped itself.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The Application the map belongs to; a different one means a new test and so a fresh process.
     */
    private static Application owner;
    /**
     * Grows with every delivery and is never reset, so the first start id is 1 and ids stay
     * distinct from one test to the next.
     */
    private static int startId;

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the way the launcher does, with AudioService and AudioCacheService bindable. */
    static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    /** Starts the screen as launch does, with the extras of extras, as another app's start carries them. */
    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent extras) {
        // The reset comes first, so services and receivers from an earlier launch are not reused.
        newApp();
        for (Class<? extends Service> cls : new Class[] {AudioService.class, AudioCacheService.class}) {
            // Creating the service here makes onBind return the binder of the same instance that
            // later deliveries reach.
            Service service = service(cls);
            // The null action covers bind intents that carry no action; each listed action gets
            // its own registration.
            for (String action : new String[] {null, "com.ixlerel.dev14664.app122452.audio.action.START",
                    "com.ixlerel.dev14664.app122452.audio.action.PLAY", "com.ixlerel.dev14664.app122452.AudioCache.action.START"}) {
                Intent intent = new Intent(action, null, app(), cls);
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app(), cls), service.onBind(intent));
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), screen.getName()).putExtras(extras);
        // setup takes the screen through create, start and resume, so its bind calls and any
        // service starts happen here.
        ActivityController<T> controller = Robolectric.buildActivity(screen, launcher).setup();
        // Delivers what the screen started while it was coming up.
        runServices();
        return controller;
    }

    /** The running instance of a service class, created the first time it is needed. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> cls) {
        // Robolectric gives each test a new Application; comparing by identity notices this and
        // drops the controllers of the old one.
        if (owner != app()) {
            newApp();
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            // create runs only onCreate; starts arrive later through deliver.
            controller = Robolectric.buildService(cls).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** A new app process: no service runs yet, and Android points java.io.tmpdir at the app's cache folder. */
    private static void newApp() {
        owner = app();
        services.clear();
        // Code that reads java.io.tmpdir then sees the current app's cache folder.
        System.setProperty("java.io.tmpdir", app().getCacheDir().getPath());
        try {
            // Clearing the cached LocalBroadcastManager makes the next getInstance build one for
            // the current app, so receivers registered earlier are no longer reached.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes an unchecked failure instead of being ignored.
            throw new IllegalStateException(e);
        }
    }

    /** Delivers every started intent (PendingIntents sent included) until none is left. */
    static void runServices() {
        // Runs posted main-thread work first, so any starts it queues are already in the list.
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Robolectric lists bindService intents with the started ones; a bind is no start.
            if (intent.getAction() != null && intent.getAction().endsWith(".action.START")) {
                continue;
            }
            deliver(intent);
            // finish runs an IntentService's queued work before the next intent, so any starts it
            // makes join this loop.
            finish(intent);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Hands one intent to its service's onStartCommand, as the main thread does. */
    static Service deliver(Intent intent) {
        try {
            // The target comes from the explicit component, so the intent must name one.
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            // Flags 0 marks a first delivery, not a redelivery or a retry.
            service.onStartCommand(intent, 0, ++startId);
            // Returned so the caller keeps the instance even after finish drops it from the map.
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until an IntentService's worker has handled what it was given, then stops it if it stopped itself. */
    static void finish(Intent intent) {
        Class<?> cls = classOf(intent);
        ServiceController<? extends Service> controller = services.get(cls);
        // Only an IntentService keeps a worker looper to drain; every other service returns here
        // untouched.
        if (controller == null || !(controller.get() instanceof IntentService)) {
            return;
        }
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            // Idling the worker looper makes its queued onHandleIntent calls run before this
            // returns.
            shadowOf((Looper) field.get(controller.get())).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            // destroy runs onDestroy, and removing the entry makes the next service call build a
            // new instance, as Android does after stopSelf.
            controller.destroy();
            services.remove(cls);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Long-presses the row showing rowTitle in the screen's list and picks the entry titled entryStringId of the menu it opens. */
    static void rowMenu(Activity screen, String rowTitle, int entryStringId) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        PlaylistAdapter adapter = (PlaylistAdapter) list.getAdapter();
        int row = 0;
        // The search starts at row 0 and has no end check of its own, so the title must be
        // present.
        while (!rowTitle.equals(((AudioItem) adapter.getItem(row)).title)) {
            row++;
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row must be laid out, since findViewHolderForAdapterPosition gives null for rows
        // that are not bound.
        list.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Entries are matched by their shown text, the string behind entryStringId.
            if (item.getTitle().toString().equals(screen.getString(entryStringId))) {
                screen.onContextItemSelected(item);
                // Runs the work the selection posted to the main thread before the caller checks
                // anything.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no entry carries that text.
        fail("no row menu entry " + screen.getString(entryStringId));
    }

    /** Records the app's local broadcasts of these actions (register once the app's process runs). */
    static List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Without this category, broadcasts that carry CATEGORY_DEFAULT would not match the
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver goes to the current app's manager; a later launch clears that manager, and
        // the list stops growing.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // The list fills as broadcasts are delivered on the main looper, so it should be read
        // after idling.
        return received;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, after which the assertion below fails if the
        // condition is still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The source under which the device knows an asset the app opens: its offset in the app's package. */
    static DataSource assetSource(String assetPath) throws IOException {
        // Names every file-descriptor data source by its offset, so the key built here matches the
        // source the app sets from an AssetFileDescriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app().getAssets().openFd(assetPath)) {
            // The start offset places the asset within the app's package file, the same number the
            // app's own descriptor carries.
            return DataSource.toDataSource("asset@" + afd.getStartOffset());
        }
    }
}
