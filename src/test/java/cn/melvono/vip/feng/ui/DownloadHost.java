package cn.melvono.vip.feng.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.melvono.vip.feng.utils.AppRegistrationTask;

import com.welrerio.ge.service.DownService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The download service bound as the host binds it, and the wait for a download to end in the installer. */
public final class DownloadHost {
    private DownloadHost() {
    }

    /** The download binding is per process; each caller starts without one. */
    public static void reset() throws Exception {
        AppRegistrationTask.connection = null;
        DevInstance.downService = null;
        Field waiting = AppRegistrationTask.class.getDeclaredField("waiting");
        waiting.setAccessible(true);
        ((List<?>) waiting.get(null)).clear();
    }

    /** The next download binds this running DownService, as the host would hand it. */
    public static ServiceController<DownService> bind() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownService> down = Robolectric.buildService(DownService.class).create();
        ComponentName c = new ComponentName(app, DownService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(c, down.get().onBind(new Intent().setComponent(c)));
        return down;
    }

    /** The download of pkg opened the installer on a file equal to the served one, and its notification says so. */
    static void awaitDownloaded(String pkg, File served) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent installer = null;
        for (long end = System.currentTimeMillis() + 15000; installer == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getData() != null && "application/vnd.android.package-archive".equals(i.getType())
                        && i.getData().getPath().endsWith("/" + pkg + ".apk")) {
                    installer = i;
                }
            }
            Thread.sleep(25);
        }
        assertNotNull("installer opened for " + pkg, installer);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        boolean done = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            done |= n.contentIntent != null && installer.getData().equals(shadowOf(n.contentIntent).getSavedIntent().getData())
                    && "下载完成，点击安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue("notification 下载完成，点击安装", done);
    }
}
