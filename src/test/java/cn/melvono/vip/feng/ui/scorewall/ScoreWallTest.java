package cn.melvono.vip.feng.ui.scorewall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.ad.AppInfo;
import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.dao.AppScoreDao;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.DownloadHost;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.utils.AppRegistrationTask;
import cn.melvono.vip.feng.utils.DevInstallGetter;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.GlobalConfig;

import com.melsator.Lori.R;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.service.DownService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The score wall, app downloads and install rewards, from DevInstance against the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class ScoreWallTest {
    /**
     * Packages the stub wall lists: SNAKE is the first row of group 0, MEMO the row at child 2,
     * and RUN the only row of group 1, as the row and button indexes in the tests show.
     */
    static final String SNAKE = "com.demo.snake", MEMO = "com.demo.memo", RUN = "com.demo.run";
    /**
     * Reminder toast shown after an install is detected or an app is launched from the wall;
     * remindWallSwitch... checks it is absent once setScoreRemind(false) is applied.
     */
    static final String RUN_TIP = "运行程序10秒之后可以获取金蛋哦。";

    private Application app;
    private File api;
    /**
     * First bytes of each stub file that serve overwrote, restored in tearDown; putIfAbsent keeps
     * the earliest copy when a test serves the same file twice.
     */
    private final Map<File, byte[]> saved = new HashMap<>();
    private ActivityController<DevInstance> dev;
    private ActivityController<DevFuns> wall;
    private ServiceController<DevJiFenService> jifen;
    private ServiceController<DownService> down;
    /**
     * Set once closingCleansUp has destroyed dev itself, so tearDown does not destroy it a second
     * time.
     */
    private boolean devClosed;
    private final Rec rec = new Rec();
    /**
     * Synchronized because percentages may be reported from download threads while the test thread
     * reads the list.
     */
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());

    /**
     * Keeps the failure messages and granted scores the SDK reports; the list callbacks are
     * ignored.
     */
    static class Rec implements DevListener {
        final List<String> failed = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> scores = Collections.synchronizedList(new ArrayList<>());
        public void onDevFailed(String s) { failed.add(s); }
        public void onDevSucceed(int s) { scores.add(s); }
        public void onDumutipleInfo(List l) { }
        public void onSingleInfo(DevOnlyInfo s) { }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new File(StubServer.shared(), "api");
        String host = System.getProperty("stub.server");
        // The rewrite is in place, so a file already rewritten has no STUB_SERVER left and a
        // second pass changes nothing; saved copies taken later by serve therefore hold the
        // rewritten text.
        for (File f : api.listFiles((dir, name) -> name.endsWith(".php"))) {
            String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(f.toPath(), s.replace("STUB_SERVER", host).getBytes(StandardCharsets.UTF_8));
        }
        // Clears any download binding or waiting list left in static state by an earlier test.
        DownloadHost.reset();
        // With the SDK's own package on top, no wall app counts as running until a test calls top
        // for it.
        top(app.getPackageName()); // the SDK's own screen is on top
    }

    @After
    public void tearDown() throws Exception {
        // The wall goes first, then DevInstance, then the score service, then the download service
        // that both of them use.
        if (wall != null) {
            wall.destroy();
        }
        if (dev != null && !devClosed) {
            dev.destroy();
        }
        if (jifen != null) {
            jifen.destroy();
        }
        if (down != null) {
            // a download the close cancelled reports it within a refresh (0.5 s): let that land here, not in the next test
            for (int i = 0; i < 100 && java.util.Arrays.stream(down.get().getDownloaderArray()).anyMatch(DownLoaderBean::isRunning); i++) {
                Thread.sleep(20);
            }
            down.destroy();
        }
        // The binding fields are static, so they are cleared again here as well as in setUp.
        DownloadHost.reset();
        for (Map.Entry<File, byte[]> e : saved.entrySet()) {
            Files.write(e.getKey().toPath(), e.getValue());
        }
    }

    /**
     * Replaces the answer the stub server gives for api/name; the original is kept in saved so
     * tearDown can restore it.
     */
    private void serve(String name, String body) throws Exception {
        File f = new File(api, name);
        saved.putIfAbsent(f, Files.readAllBytes(f.toPath()));
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The activity manager's top app. */
    private static void top(String pkg) {
        // Replaces the whole task list with one task whose top activity is pkg + ".Main";
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService("activity"))
                .setTasks(Collections.singletonList(task));
    }

    /** The package manager knows pkg, with a launcher activity. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent lets installed call this for a package already added without
        // duplicating the activity; the launcher filter is what lets the wall resolve a launch
        // intent to pkg.Main, which installedSignApp... asserts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Android's word that pkg was installed. */
    private void installed(String pkg) {
        install(pkg);
        // ACTION_PACKAGE_ADDED carries the package as a "package:" URI; idling delivers it to the
        // registered receivers before the caller checks the result.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DevInstance startSdk() throws Exception {
        return startSdk(d -> { });
    }

    /** DevInstance started as the host would, given the app's settings, with the score service it starts running. */
    private DevInstance startSdk(Consumer<DevInstance> settings) throws Exception {
        // Bound before DevInstance is built, so the binding DevInstance asks for during setup
        // finds this DownService.
        down = DownloadHost.bind();
        dev = Robolectric.buildActivity(DevInstance.class).setup();
        // Settings are applied after setup but before the score service is created, so that
        // service starts with them in effect.
        settings.accept(dev.get());
        // DevInstance's setup must have started the score service; building it with that intent
        // passes on whatever DevInstance put in it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DevJiFenService.class.getName(), service.getComponent().getClassName());
        jifen = Robolectric.buildService(DevJiFenService.class, service).create();
        dev.get().setOnDevListener(rec);
        // The dispatcher is static on DevFuns; each collected percentage goes to this test's
        // progress list.
        DevFuns.progressDispatcher.addListener((pkg, percent) -> progress.add(percent));
        return dev.get();
    }

    /** The host's button opens the wall, which loads its groups, apps and icons. */
    private DevFuns openWall() throws InterruptedException {
        // Title of the wall screen; wallShows... finds this text on it.
        dev.get().setListName("赚金蛋");
        // The host's button carries an id from R.array, which is used here as a view id.
        dev.get().findViewById(R.array.province_item).performClick();
        Intent intent;
        // Other activities started before the wall are skipped until the DevFuns intent comes up.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!DevFuns.class.getName().equals(intent.getComponent().getClassName()));
        wall = Robolectric.buildActivity(DevFuns.class, intent).setup();
        DevFuns f = wall.get();
        // Two groups with 3 and 1 children; child 1 of group 0 is the separator row, so only the
        // three app rows are checked for a loaded icon.
        await("wall loaded", 8000, () -> f.childLists.size() == 2 && f.childLists.get(0).size() == 3
                && f.childLists.get(1).size() == 1 && f.childLists.get(0).get(0).getIcon() != null
                && f.childLists.get(0).get(2).getIcon() != null && f.childLists.get(1).get(0).getIcon() != null);
        return f;
    }

    /**
     * The looper is idled before every check, so work that background threads posted to the main
     * thread runs first. Checks come every 20 ms until the deadline, then an AssertionError names
     * what never happened; 6000 ms allows about 300 checks.
     */
    private static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Depth-first, in child order; a Button is a TextView, so button labels are collected too, and
     * hidden text views are skipped.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Asks the adapter for a new child view with no view to recycle, so the result reflects the
     * current data even for rows the list has not laid out.
     */
    private static View row(DevFuns f, int group, int child) {
        return f.adapter.getChildView(group, child, false, null, f.listView);
    }

    /**
     * First Button in depth-first order; throws IndexOutOfBoundsException when the row has none.
     */
    private static Button button(DevFuns f, int group, int child) {
        View v = row(f, group, child);
        List<Button> found = new ArrayList<>();
        collect(v, found);
        return found.get(0);
    }

    private static void collect(View v, List<Button> out) {
        // A Button's children are not searched.
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Null once the notification is cancelled; closingCleansUp relies on that.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /**
     * With every slot marked running, a new download stays in GlobalConfig.pendingList until the
     * slots are freed.
     */
    private static void slotsBusy(DownService service, boolean busy) {
        for (DownLoaderBean slot : service.getDownloaderArray()) {
            slot.setRunning(busy);
        }
    }

    /** Tap the snake (not installed: handed to the downloader), then Android installs it. */
    private void tapAndInstallSnake(DevFuns f) throws InterruptedException {
        button(f, 0, 0).performClick();
        // The tap hands snake to the downloader, which records it in installingApps; the install
        // is reported only after that.
        await("snake installing", 6000, () -> GlobalConfig.installingApps.containsKey(SNAKE));
        installed(SNAKE);
    }

    @Test
    public void wallShowsGroupsAppsSeparatorIconsScoreAndSkin() throws Exception {
        startSdk();
        install(MEMO);
        DevFuns f = openWall();
        View screen = f.getWindow().getDecorView();
        // The first child of the content view is the screen's root; its first child is the title
        // bar, whose skin colour is checked.
        ViewGroup bar = (ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) bar.getChildAt(0);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        List<String> shown = texts(screen, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("赚金蛋"));
        // 300 is the starting score the stub server gives; later tests add rewards to it.
        assertEquals("300", f.scoreView.getText().toString());
        assertEquals(View.GONE, f.loadingView.getVisibility());
        assertEquals(f.adapter, f.listView.getExpandableListAdapter());
        assertTrue(f.listView.isGroupExpanded(0) && f.listView.isGroupExpanded(1));
        assertEquals("安装即送", f.adapter.getGroup(0));
        assertEquals("每日签到", f.adapter.getGroup(1));
        // The stub icon is 4 pixels wide, so the bitmap comes from the server.
        assertEquals(4, f.childLists.get(0).get(0).getIcon().getWidth());

        assertTrue(texts(row(f, 0, 0), new ArrayList<>()).containsAll(java.util.Arrays.asList("贪吃蛇", "下载送50金蛋", "经典贪吃蛇")));
        assertEquals(Collections.singletonList("以下应用重新运行可得金蛋"), texts(row(f, 0, 1), new ArrayList<>()));
        assertTrue(texts(row(f, 0, 2), new ArrayList<>()).containsAll(java.util.Arrays.asList("已安装", "重新运行可赠送30个金蛋")));
        assertTrue(texts(row(f, 1, 0), new ArrayList<>()).containsAll(java.util.Arrays.asList("重新下载", "每日签到送20个金蛋")));

        serve("wall.php", "{\"status\":0}"); // a refused answer: nothing listed, loading ends
        wall.destroy();
        wall = null;
        // The second wall is opened directly rather than through the host's button.
        DevFuns again = openWallRaw();
        await("second load finished", 6000, () -> again.loadingView.getVisibility() == View.GONE && again.adapter.getGroupCount() == 0
                && "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts DevFuns without the intent the host's button would pass.
     */
    private DevFuns openWallRaw() {
        wall = Robolectric.buildActivity(DevFuns.class).setup();
        return wall.get();
    }

    @Test
    public void appNotInstalledIsDownloadedWithProgressAndInstallerOpened() throws Exception {
        startSdk();
        DevFuns f = openWall();
        slotsBusy(down.get(), true); // keep it queued a moment
        button(f, 0, 0).performClick();
        await("download queued", 6000, () -> GlobalConfig.pendingList.size() == 1);
        // The queued download's notification id.
        int id = GlobalConfig.pendingList.get(0);
        Notification n = notification(id);
        assertEquals("贪吃蛇", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("等待下载", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The app id "101" comes from the stub wall answer.
        assertEquals("101", GlobalConfig.installingApps.get(SNAKE).getAppId());

        // Freeing the slots lets the queued download start.
        slotsBusy(down.get(), false);
        Intent[] installer = new Intent[1];
        // Only an ACTION_VIEW start counts as the installer; other started activities are dropped
        // while polling.
        await("installer opened", 10000, () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                installer[0] = i;
            }
            return installer[0] != null;
        });
        // Lets the notification update posted after the installer launch run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        // The saved APK must match the stub's apk/snake.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(api, "apk/snake.apk").toPath()), Files.readAllBytes(apk.toPath()));
        n = notification(id);
        assertEquals("下载完成，点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(installer[0].getData(), shadowOf(n.contentIntent).getSavedIntent().getData());
        assertFalse(GlobalConfig.pendingList.contains(id));
        // The last progress report is 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(texts(row(f, 0, 0), new ArrayList<>()).contains("安装送50金蛋"));
        // The app stays in installingApps until Android reports the install.
        assertTrue(GlobalConfig.installingApps.containsKey(SNAKE));
    }

    @Test
    public void installDetectedIsSavedListedAndUserTold() throws Exception {
        startSdk();
        tapAndInstallSnake(openWall());
        // After the broadcast, snake moves from installingApps to installedApps with install state
        // 1.
        assertFalse(GlobalConfig.installingApps.containsKey(SNAKE));
        AppInfo listed = GlobalConfig.installedApps.get(SNAKE);
        assertEquals("101", listed.getAppId());
        assertEquals(1, listed.getInstallState());
        Cursor c = new AppScoreDao(app).queryInstalled();
        assertTrue(c.moveToFirst());
        assertEquals(SNAKE, c.getString(c.getColumnIndex("packagename")));
        assertEquals("101", c.getString(c.getColumnIndex("appid")));
        // score_state 0: installed but not yet rewarded.
        assertEquals(0, c.getInt(c.getColumnIndex("score_state")));
        c.close();
        assertEquals(RUN_TIP, ShadowToast.getTextOfLatestToast());

        installed("com.other.app"); // not one of ours: nothing
        assertFalse(GlobalConfig.installedApps.containsKey("com.other.app"));
    }

    @Test
    public void sixSecondsOnTopGivesInstallRewardOnce() throws Exception {
        DevInstance a = startSdk();
        DevFuns f = openWall();
        tapAndInstallSnake(f);
        AppInfo snake = GlobalConfig.installedApps.get(SNAKE);
        shadowOf((ActivityManager) app.getSystemService("activity")).setTasks(Collections.emptyList()); // no task known: that pass fails
        // About one second with no task on top leaves the click count at 0.
        Thread.sleep(1100);
        assertEquals(0, snake.getClickCount()); // not on top: not counted
        top(SNAKE);
        // With snake on top, the count rises until the install reward is granted.
        await("install reward", 12000, () -> !rec.scores.isEmpty());
        assertEquals(Collections.singletonList(50), rec.scores); // egg 5 at rate 10
        // 300 at start plus the 50 reward.
        assertEquals(350, a.getScore());
        assertFalse(GlobalConfig.installedApps.containsKey(SNAKE)); // given once
        assertTrue(texts(row(f, 0, 0), new ArrayList<>()).contains("已安装"));
        assertEquals("350", f.scoreView.getText().toString());
        Cursor c = new AppScoreDao(app).queryUnscored();
        // No rows remain waiting for a reward.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void errorOrNoAnswerGivesNothing() throws Exception {
        DevInstance a = startSdk();
        DevFuns f = openWall();
        // The server refuses the reward and gives a message, which is reported to the listener and
        // shown as a toast.
        serve("install.php", "{\"status\":0,\"message\":\"积分已领完\"}");
        tapAndInstallSnake(f);
        // Five counts in advance mean only about a second more on top reaches the threshold inside
        // the 6 s wait.
        for (int i = 0; i < 5; i++) {
            GlobalConfig.installedApps.get(SNAKE).incrementClickCount(); // 5 s already on top
        }
        top(SNAKE);
        await("error reported, app dropped", 6000, () -> !rec.failed.isEmpty() && !GlobalConfig.installedApps.containsKey(SNAKE));
        assertEquals(Collections.singletonList("积分已领完"), rec.failed);
        assertEquals("积分已领完", ShadowToast.getTextOfLatestToast());

        serve("install.php", ""); // no answer: nothing given, nothing reported
        install(MEMO);
        button(f, 0, 2).performClick();
        await("memo counted", 6000, () -> GlobalConfig.installedApps.containsKey(MEMO));
        AppInfo memo = GlobalConfig.installedApps.get(MEMO);
        for (int i = 0; i < 5; i++) {
            memo.incrementClickCount();
        }
        top(MEMO);
        // A count of 7 means a check past six seconds has run with the empty answer.
        await("memo past 6 s", 6000, () -> memo.getClickCount() >= 7);
        // The score is unchanged and the only failure is still the one from snake.
        assertEquals(300, a.getScore());
        assertTrue(rec.scores.isEmpty());
        assertEquals(1, rec.failed.size());
    }

    @Test
    public void installedSignAppIsLaunchedAndSignRewardGivenOnce() throws Exception {
        DevInstance a = startSdk();
        install(RUN);
        DevFuns f = openWall();
        // RUN is already installed, so its row offers to open it rather than download it.
        assertTrue(texts(row(f, 1, 0), new ArrayList<>()).containsAll(java.util.Arrays.asList("打开", "每日签到送20个金蛋")));
        button(f, 1, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch resolves through the launcher filter install added.
        assertEquals(new ComponentName(RUN, RUN + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(RUN_TIP, ShadowToast.getTextOfLatestToast());
        await("run counted", 6000, () -> GlobalConfig.installedApps.containsKey(RUN));
        for (int i = 0; i < 5; i++) {
            GlobalConfig.installedApps.get(RUN).incrementClickCount();
        }
        top(RUN);
        await("sign reward", 6000, () -> !rec.scores.isEmpty());
        assertEquals(Collections.singletonList(20), rec.scores); // egg 2 at rate 10
        assertEquals(320, a.getScore());
        WallAppInfo run = f.childLists.get(1).get(0);
        assertEquals(0, run.getSignMark()); // signed for today

        // Toast count before the second tap; an equal count afterwards means no reminder was shown
        // again.
        int toasts = ShadowToast.shownToastCount();
        button(f, 1, 0).performClick(); // opened again: no second reward
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RUN, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // RUN is not counted again after the sign-in reward is given.
        assertFalse(GlobalConfig.installedApps.containsKey(RUN));
    }

    @Test
    public void remindWallSwitchAndAnyClickSettingsChangeWhatTheyName() throws Exception {
        // Reminders off, and any ad click opens the wall.
        DevInstance a = startSdk(d -> {
            d.setScoreRemind(false);
            d.openFunsByAnyClick(true);
        });
        a.setOpenIntegralWall(false); // while the score service already runs
        // Both ad containers are found by R.array ids used as view ids.
        LinearLayout mini = a.findViewById(R.array.payeco_month);
        LinearLayout inter = a.findViewById(R.array.beijin_province_item);
        // Waits until both containers hold ads from the stub server.
        await("ads", 6000, () -> mini.getChildCount() > 0 && inter.getChildCount() > 0);
        mini.getChildAt(0).performClick(); // an app ad: the wall opens instead of its download
        inter.getChildAt(inter.getChildCount() - 1).performClick(); // a web page ad: the wall instead of the page
        shadowOf(Looper.getMainLooper()).idle();
        // Both ad clicks started DevFuns, one per click.
        assertEquals(DevFuns.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DevFuns.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No download was queued for that package.
        assertFalse(GlobalConfig.installingApps.containsKey("com.example.fish"));

        tapAndInstallSnake(openWall());
        assertFalse(ShadowToast.showedToast(RUN_TIP)); // no reminder
        AppInfo snake = GlobalConfig.installedApps.get(SNAKE);
        for (int i = 0; i < 5; i++) {
            snake.incrementClickCount(); // 5 s already on top
        }
        top(SNAKE);
        // Two seconds on top while the wall switch is off.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, snake.getClickCount()); // not counted: no points
        assertTrue(rec.scores.isEmpty());
        assertEquals(300, a.getScore());
        // With the wall switch back on, the install reward is granted.
        a.setOpenIntegralWall(true); // open again: it earns
        await("install reward", 6000, () -> !rec.scores.isEmpty());
        assertEquals(350, a.getScore());
    }

    @Test
    public void closingCleansUp() throws Exception {
        startSdk();
        DevFuns f = openWall();
        slotsBusy(down.get(), true);
        button(f, 0, 0).performClick();
        await("download queued", 6000, () -> GlobalConfig.pendingList.size() == 1);
        int id = GlobalConfig.pendingList.get(0);
        assertNotNull(notification(id));
        // Kept before destroy, which clears the static field.
        ServiceConnection connection = AppRegistrationTask.connection;

        dev.destroy();
        devClosed = true;
        shadowOf(Looper.getMainLooper()).idle();
        // DevInstance unbound using the same connection it bound with.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        assertNull(AppRegistrationTask.connection);
        // No DevInstallGetter remains registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof DevInstallGetter);
        }
        // The score service was stopped.
        assertEquals(DevJiFenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The lists may be null or empty after the close.
        assertTrue(GlobalConfig.installingApps == null || GlobalConfig.installingApps.isEmpty());
        assertTrue(GlobalConfig.pendingList == null || GlobalConfig.pendingList.isEmpty());
        assertNull(notification(id)); // the unfinished download's notification is gone
    }
}
