package com.ixlerel.dev14664.app122452;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part around the app for the tests and the start command, as Android would:
 * starts a screen from its launcher intent, lets bindService reach the app's bound services, and
 * hands every intent the app starts to its one service instance.
 */
final class AppHost {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application owner;
    private static int startId;

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the way the launcher does, with AudioService and AudioCacheService bindable. */
    static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        newApp();
        for (Class<? extends Service> cls : new Class[] {AudioService.class, AudioCacheService.class}) {
            Service service = service(cls);
            for (String action : new String[] {null, "com.ixlerel.dev14664.app122452.audio.action.START",
                    "com.ixlerel.dev14664.app122452.audio.action.PLAY", "com.ixlerel.dev14664.app122452.AudioCache.action.START"}) {
                Intent intent = new Intent(action, null, app(), cls);
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app(), cls), service.onBind(intent));
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), screen.getName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, launcher).setup();
        runServices();
        return controller;
    }

    /** The running instance of a service class, created the first time it is needed. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> cls) {
        if (owner != app()) {
            newApp();
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** A new app process: no service runs yet, and Android points java.io.tmpdir at the app's cache folder. */
    private static void newApp() {
        owner = app();
        services.clear();
        System.setProperty("java.io.tmpdir", app().getCacheDir().getPath());
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers every started intent (PendingIntents sent included) until none is left. */
    static void runServices() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Robolectric lists bindService intents with the started ones; a bind is no start.
            if (intent.getAction() != null && intent.getAction().endsWith(".action.START")) {
                continue;
            }
            deliver(intent);
            finish(intent);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Hands one intent to its service's onStartCommand, as the main thread does. */
    static Service deliver(Intent intent) {
        try {
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            service.onStartCommand(intent, 0, ++startId);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until an IntentService's worker has handled what it was given, then stops it if it stopped itself. */
    static void finish(Intent intent) {
        Class<?> cls = classOf(intent);
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null || !(controller.get() instanceof IntentService)) {
            return;
        }
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            shadowOf((Looper) field.get(controller.get())).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (shadowOf(controller.get()).isStoppedBySelf()) {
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
}
