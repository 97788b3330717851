/*
 * Launches the manifest activity named by the "activity" system property under Robolectric with
 * native graphics, doing the host's part around it. It resolves the name against the manifest's
 * activities, makes that activity the running task, creates each manifest service once and
 * registers it for bindService, then builds the activity. Fifty rounds follow; each one delivers
 * newly started services to startCommand, then lets the main looper and real time each advance 100
 * ms. Last, it prints the visible texts of the window and of any showing dialog and renders the
 * window to target/<name>.png.
 */
package com.melsator.Lori;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=AppLauncher -Dactivity=DTHellOL` (or DevInstance, or MainActivity).
 * It does the host's part: runs the stub server (which sets the "stub.server" setting), launches the
 * activity of the manifest with that name as the running task, runs the services it starts or binds as Android would, lets
 * the main looper and background work settle, prints the texts on screen and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Controllers by class name, so a service registered for binding and the same service started
     * later are one instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        StubServer.shared();
        String name = System.getProperty("activity", "DTHellOL");
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String activityClass = null;
        // Matches the simple name against the end of each manifest class name; if several match,
        // the last one is used.
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + name)) {
                activityClass = info.name;
            }
        }
        if (activityClass == null) {
            throw new IllegalArgumentException("no activity " + name + " in the manifest");
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activityClass);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = startService(info.name).get();
            ComponentName component = new ComponentName(app, info.name);
            Intent bind = new Intent().setComponent(component);
            // Registered per intent, so a bindService call for that component gets this service's
            // binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activityClass);
        // setup runs the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // 50 rounds give about 5 s of looper time and 5 s of real time for background work.
        for (int i = 0; i < 50; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Started intents without a component are skipped; the others reach startCommand
                // with flags 0 and the round number as start id.
                if (started.getComponent() != null) {
                    startService(started.getComponent().getClassName()).startCommand(0, i);
                }
            }
            // idleFor advances the looper clock as well as running the due tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + name + " ==");
        printTexts(activity.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a window that was never measured
        // still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getPath());
    }

    /**
     * Creates and caches the controller on first use; it never calls startCommand itself.
     */
    private ServiceController<? extends Service> startService(String className) throws ClassNotFoundException {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
            controller = Robolectric.buildService(type).create();
            services.put(className, controller);
        }
        return controller;
    }

    /**
     * A hidden view hides its whole subtree; an empty text view prints its hint instead.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
