/*
 * Drives DevInstance's core jobs under Robolectric against the stub ad server: device registration
 * and the start-up score, point keeping, the single and list recommendations, the points popup
 * queue, and bad server answers. Tests change the server's answers by rewriting files under its
 * api directory through serve, and restore copies from saved after each test. Background loads are
 * awaited by polling with the main looper idled. Some waits read private fields by reflection to
 * see when loads and popup queues are done. Listener reports are caught by Rec, and downloads are
 * checked through DownloadHost once an app is registered as installing.
 */
package cn.melvono.vip.feng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.popup.PopupLoader;
import cn.melvono.vip.feng.ui.popup.PopupManager;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.utils.DevInstallGetter;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.ScoreConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The ad SDK's core jobs, through DevInstance started as an activity against the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class DevInstanceCoreTest {

    /**
     * The stub server's api directory; each served page is a file here.
     */
    private File api;
    /**
     * Original bytes of each file that serve changed, taken before the first change so restore
     * writes back what the test began with.
     */
    private final Map<File, byte[]> saved = new HashMap<>();

    /** Records what the SDK reports to a listener. */
    static class Rec implements DevListener {
        /**
         * Each callback appends, so the number of reports can be asserted; single keeps only the
         * last single info, and null means none has arrived.
         */
        final List<String> failed = new ArrayList<>();
        final List<Integer> scores = new ArrayList<>();
        final List<List> lists = new ArrayList<>();
        DevOnlyInfo single;
        public void onDevFailed(String s) { failed.add(s); }
        public void onDevSucceed(int s) { scores.add(s); }
        public void onDumutipleInfo(List l) { lists.add(l); }
        public void onSingleInfo(DevOnlyInfo s) { single = s; }
    }

    @Before
    public void setUp() throws Exception {
        api = new File(StubServer.shared(), "api");
        Field popup = PopupManager.class.getDeclaredField("instance"); // one per process; each test starts afresh
        popup.setAccessible(true);
        popup.set(null, null);
        // installingApps is static, and clearing it stops an earlier test's registered package
        // from satisfying awaitRegistered; it may still be null, so that case is skipped.
        if (GlobalConfig.installingApps != null) {
            GlobalConfig.installingApps.clear();
        }
    }

    @After
    public void restore() throws Exception {
        // Runs even when a test fails, so later tests see the original answers.
        for (Map.Entry<File, byte[]> e : saved.entrySet()) {
            Files.write(e.getKey().toPath(), e.getValue());
        }
    }

    /** The ad server answers `body` at api/name (null: no such page). */
    private void serve(String name, String body) throws Exception {
        File f = new File(api, name);
        // The file is saved only the first time, so a second serve of the same page still restores
        // the original rather than the first replacement.
        if (!saved.containsKey(f)) {
            saved.put(f, Files.readAllBytes(f.toPath()));
        }
        if (body == null) {
            f.delete();
        } else {
            Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every call builds a new DevInstance, so registration and the start-up loads run again; tests
     * use this to check what survives across starts.
     */
    private static DevInstance start() {
        return Robolectric.buildActivity(DevInstance.class).setup().get();
    }

    /** The recommendation loads DevInstance runs (its own or the last asked for) have finished. */
    private static void awaitLoads(DevInstance a) throws Exception {
        // devSinInfo and devDumInfo hold the AsyncTasks of the single and list loads; they are
        // read once here, so a load begun after this call is not waited for.
        Field one = DevInstance.class.getDeclaredField("devSinInfo");
        Field many = DevInstance.class.getDeclaredField("devDumInfo");
        one.setAccessible(true);
        many.setAccessible(true);
        AsyncTask<?, ?, ?> t1 = (AsyncTask<?, ?, ?>) one.get(a);
        AsyncTask<?, ?, ?> t2 = (AsyncTask<?, ?, ?>) many.get(a);
        // AsyncTask marks itself FINISHED only after delivering its result on the main thread, so
        // reports made there are out once this holds.
        await("loads finished", () -> t1.getStatus() == AsyncTask.Status.FINISHED
                && t2.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Wall-clock limit of 15 s; the main looper is idled before each check so results posted
        // by background threads get applied.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Adds matching views in depth-first preorder, parents before children; tests rely on this
     * order when they take the first and second ImageView.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** A dialog of owner's (not of an earlier test's start, whose load may end late) showing text. */
    private static Dialog shownDialogWith(DevInstance owner, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Dialogs wrap their context, so the chain of base contexts is followed until it
            // reaches owner or ends at a context that is not a wrapper.
            while (c != owner && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // A dialog from another activity ends the walk on a different context and fails c ==
            // owner.
            if (d.isShowing() && c == owner && find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Returns the list from a showing dialog whose adapter holds exactly count rows, so list
     * dialogs of another size are skipped.
     */
    private static ListView shownList(int count) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (ListView l : all(d.getWindow().getDecorView(), ListView.class, new ArrayList<>())) {
                if (d.isShowing() && l.getAdapter().getCount() == count) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The app was handed to AppRegisterTask: it is now waiting as installing. */
    private static void awaitRegistered(String pkg) throws InterruptedException {
        // installingApps may not exist yet, so null counts as not registered.
        await(pkg + " handed to AppRegisterTask", () -> GlobalConfig.installingApps != null
                && GlobalConfig.installingApps.containsKey(pkg));
    }

    @Test
    public void startRegistersDeviceAndSetsDefaultScoreOnlyFirstTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevInstance a = start();
        // The ids come from the stub server's default register.php answer, which the last part of
        // this test replaces.
        assertEquals("10086", DevInstance.DEVUID);
        assertEquals("2001", DevInstance.DEVPID);
        assertTrue(GlobalConfig.queryParams,
                GlobalConfig.queryParams.startsWith("uid=10086&pid=2001&key=YOUR_APP_KEY&appcode=YOUR_APP_CODE"));
        // The start launches DevJiFenService; getNextStartedService returns the earliest service
        // start not yet read.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DevJiFenService.class.getName(), service.getComponent().getClassName());
        boolean receiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The |= keeps any true already found, so one DevInstallGetter listening for package
            // installs among the receivers is enough.
            receiver |= w.broadcastReceiver instanceof DevInstallGetter
                    && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue("install receiver registered", receiver);
        // 300 is the default score granted on a first start.
        assertEquals(300, a.getScore());

        a.setScore(50);
        assertEquals(50, start().getScore()); // the default score is for the first start only

        // Serving new ids makes the next start behave as a test device: its score is 0 and testID
        // is saved in the spname preferences.
        serve("register.php", "{\"status\":1,\"uid\":\"10000\",\"pid\":\"2002\"}");
        assertEquals(0, start().getScore()); // the test device starts from 0 each time
        assertTrue(app.getSharedPreferences("spname", 0).getBoolean("testID", false));

        serve("register.php", null); // no answer: the ids of the last registration stay
        start();
        assertEquals("10000", DevInstance.DEVUID);
        assertEquals("2002", DevInstance.DEVPID);
    }

    @Test
    public void pointsAreAddedTakenOffAndKeptAcrossStarts() throws Exception {
        DevInstance a = start();
        // The default 300 plus 20 gives 320.
        assertTrue(a.addScore(20));
        assertEquals(320, a.getScore());
        assertFalse(a.minusScore(321)); // too few: refused, nothing taken
        assertEquals(320, a.getScore());
        // Taking off exactly the whole balance is allowed and leaves 0.
        assertTrue(a.minusScore(320));
        assertEquals(0, a.getScore());
        // The 7 written here is what the next start must read back, so the score has to be stored,
        // not just held by this instance.
        a.setScore(7);
        assertEquals(300, a.getDefalutScore());
        assertEquals("金蛋", a.getScoreUnit());
        assertEquals(10f, a.getScoreParam(), 0f);
        // ScoreConfig must report the same unit and rate as DevInstance's own getters.
        ScoreConfig sc = ScoreConfig.getInstance(a); // what the install reward and the wall read
        assertEquals("金蛋", sc.getCurrencyName(a));
        assertEquals("金蛋", sc.getScoreName(a));
        assertEquals(10f, sc.getScoreRate(a), 0f);

        assertEquals(7, start().getScore());
    }

    @Test
    public void singleRecommendationIsReportedShownAndDownloaded() throws Exception {
        DevInstance a = start();
        // The single recommendation's dialog comes up by itself after the start, once its load
        // ends.
        await("single dialog", () -> shownDialogWith(a, "连连看 V2.1") != null);
        View screen = shownDialogWith(a, "连连看 V2.1").getWindow().getDecorView();
        assertNotNull(find(screen, "3.5M"));
        assertNotNull(find(screen, "最好玩的连连看"));
        assertNotNull(find(screen, "经典的连连看游戏，关卡丰富。"));
        int icons = 0;
        int shots = 0;
        // The icon is told apart by its 8-pixel-wide bitmap; screenshots are visible images set as
        // backgrounds, two in the stub answer.
        for (ImageView iv : all(screen, ImageView.class, new ArrayList<>())) {
            if (iv.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 8) {
                icons++;
            }
            if (iv.getVisibility() == View.VISIBLE && iv.getBackground() != null) {
                shots++;
            }
        }
        assertEquals(1, icons);
        assertEquals(2, shots);

        // Waiting for the start's own loads first keeps their reports out of rec.
        awaitLoads(a);
        Rec rec = new Rec();
        a.setOnDevListener(rec);
        a.loadOneInfo(false, false);
        await("single info reported", () -> rec.single != null);
        assertEquals("com.example.llk", rec.single.getSoftPackageName());
        assertEquals(201, rec.single.getSoftID());
        assertNotNull(rec.single.getSoftIcon());

        DownloadHost.bind();
        // Tapping the dialog's download button should hand the package to AppRegisterTask, after
        // which the downloaded file is awaited.
        find(screen, "免费下载").performClick();
        awaitRegistered("com.example.llk");
        DownloadHost.awaitDownloaded("com.example.llk", new File(api, "apk/llk.apk"));
    }

    @Test
    public void appListIsLimitedToModelReportedShownAndTapped() throws Exception {
        DevInstance a = start();
        awaitLoads(a); // the start's own reports are out
        Rec rec = new Rec();
        a.setOnDevListener(rec);
        // Asks for two apps; the reported list and the dialog shown must both hold two entries.
        a.loadManyInfo(2, true);
        await("list reported", () -> rec.lists.size() == 1);
        assertEquals(2, rec.lists.get(0).size());
        await("list dialog", () -> shownList(2) != null);
        ListView list = shownList(2);
        // getView with a null convertView builds the second row afresh; its first child takes the
        // tap that starts the download.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertNotNull(find(row, "记账本"));
        DownloadHost.bind();
        row.getChildAt(0).performClick();
        awaitRegistered("com.example.note");
        DownloadHost.awaitDownloaded("com.example.note", new File(api, "apk/note.apk"));
    }

    @Test
    public void pointsPopupShowsQueueConfirmRegistersCloseDrops() throws Exception {
        DevInstance a = start();
        // Both popups must be queued before showPopGe, or there is nothing to show.
        awaitPopups(a);
        a.showPopGe(a);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        List<ImageView> views = all(first.getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        // Image widths tell the two stub popups apart: 30 pixels for the first and 24 for the
        // second.
        assertEquals(30, ((BitmapDrawable) views.get(0).getDrawable()).getBitmap().getWidth());
        // Views are in depth-first order: index 0 is the popup image and index 1 its close button.
        views.get(1).performClick(); // close: dropped
        assertFalse(first.isShowing());

        // Closing dropped the first popup, so the queue now yields the second.
        a.showPopGe(a); // the next one
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        views = all(second.getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        assertEquals(24, ((BitmapDrawable) views.get(0).getDrawable()).getBitmap().getWidth());
        a.closePopGe();
        assertFalse(second.isShowing());
        a.showPopGe(a); // closePopGe hides it but keeps it queued
        Dialog third = ShadowDialog.getLatestDialog();
        views = all(third.getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        assertEquals(24, ((BitmapDrawable) views.get(0).getDrawable()).getBitmap().getWidth());
        DownloadHost.bind();
        // Tapping the image confirms: the dialog hides and the app is registered for download.
        views.get(0).performClick(); // confirm
        assertFalse(third.isShowing());
        awaitRegistered("com.example.run");
        DownloadHost.awaitDownloaded("com.example.run", new File(api, "apk/run.apk"));
    }

    @Test
    public void popupWithoutItsImageIsDroppedAndTheNextShows() throws Exception {
        // Points the first popup's image at a file the server lacks and leaves the second popup
        // intact.
        serve("popup.php", new String(Files.readAllBytes(new File(api, "popup.php").toPath()), StandardCharsets.UTF_8)
                .replace("api/img/pop1.png", "api/img/none.png"));
        DevInstance a = start();
        awaitPopups(a);
        // Dialog count taken before the call, to show that the dropped popup opens no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.showPopGe(a); // the first has no image: dropped, nothing shown
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        a.showPopGe(a);
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        List<ImageView> views = all(next.getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        assertEquals(24, ((BitmapDrawable) views.get(0).getDrawable()).getBitmap().getWidth());
    }

    /** The start's popup answer (two popups) is loaded and queued. */
    private static void awaitPopups(DevInstance a) throws Exception {
        // PopupManager's loader is private; its queue size is read through reflection on each
        // poll.
        Field loaderField = PopupManager.class.getDeclaredField("loader");
        loaderField.setAccessible(true);
        PopupManager manager = PopupManager.getInstance(a);
        await("popups queued", () -> {
            try {
                // Two is the number of popups in the stub popup.php answer.
                return ((PopupLoader) loaderField.get(manager)).getQueueSize() == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void emptyFailedOrBadAnswersShowAndReportNothing() throws Exception {
        DevInstance a = start();
        awaitLoads(a); // the start's own reports are out
        Rec rec = new Rec();
        a.setOnDevListener(rec);
        // Four bad answers: status 0 with empty data, an empty body, no page, and malformed JSON.
        for (String answer : new String[] {"{\"status\":0,\"data\":{}}", "", null, "{bad json"}) {
            // Both pages get the same answer, so the single and list loads meet each case
            // together.
            serve("single.php", answer);
            serve("more.php", answer);
            int dialogs = ShadowDialog.getShownDialogs().size();
            a.loadOneInfo(true, true);
            a.loadManyInfo(5, true);
            // Waits for these two loads; the answer then serves as the assertion message, naming
            // the case that failed.
            awaitLoads(a);
            assertNull(answer, rec.single);
            assertTrue(answer, rec.lists.isEmpty());
            // No new dialog may appear for any bad answer.
            assertEquals(answer, dialogs, ShadowDialog.getShownDialogs().size());
        }
    }
}
