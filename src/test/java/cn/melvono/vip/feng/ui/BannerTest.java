/*
 * Tests, under Robolectric, the two ad areas that DevInstance fills from the stub server: the mini
 * text ad and the interstitial with its icon. setUp starts a fresh activity for each test and
 * waits until both areas hold their first ad. Ad turns are driven by running main-looper tasks one
 * at a time. Taps that go through background work are awaited by draining the AsyncTask serial
 * queue or by polling. Started activities are read from the activity's shadow queue, which each
 * read consumes, and server answers are changed by rewriting the stub server's files and then put
 * back.
 */
package cn.melvono.vip.feng.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.utils.GlobalConfig;

import com.melsator.Lori.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The mini ad and the interstitial that DevInstance loads into layout_launcher, and their taps. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Directory the stub server serves from; tests rewrite files under it to change its answers.
     */
    private File root;
    private DevInstance activity;
    private LinearLayout mini;
    private LinearLayout inter;

    @Before
    public void setUp() throws Exception {
        root = StubServer.shared();
        // setup() takes the activity through its lifecycle to a resumed, visible state before the
        // ad containers are looked up.
        activity = Robolectric.buildActivity(DevInstance.class).setup().get();
        mini = activity.findViewById(R.array.payeco_month);
        inter = activity.findViewById(R.array.beijin_province_item);
        // The ads arrive after background loading, so setUp polls until the mini area's last child
        // is a TextView and the interstitial's text includes its first ad's title; every test
        // starts from that state.
        waitFor(() -> miniAd() != null && texts(inter).contains("天天跑酷"));
    }

    @Test
    public void miniAdIsShownWithItsColoursAndTurnsToTheNextAd() {
        TextView ad = miniAd();
        assertEquals("捕鱼达人", ad.getText().toString());
        // Expected colours are full ARGB ints, opaque red behind and opaque green text, because
        // getColor and getCurrentTextColor return alpha as well.
        assertEquals(0xffff0000, ((ColorDrawable) ad.getBackground()).getColor());
        assertEquals(0xff00ff00, ad.getCurrentTextColor());
        assertEquals(View.VISIBLE, ad.getVisibility());

        // turnUntil stops as soon as the text differs, so the second ad is caught just after the
        // switch, while its fade animation is still attached.
        turnUntil(() -> !"捕鱼达人".equals(ad.getText().toString()));
        assertEquals("今日新闻", ad.getText().toString());
        assertTrue(ad.getAnimation() instanceof AlphaAnimation); // DEVMINIFADE, still running
    }

    @Test
    public void interstitialIsShownWithItsIconAndTurnsToTheNextAd() {
        assertTrue(texts(inter).contains("最火的跑酷游戏"));
        ImageView icon = find(inter, ImageView.class);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

        // Runs looper tasks until the first interstitial's title is gone; its replacement should
        // then be on screen with its scale animation still attached.
        turnUntil(() -> !texts(inter).contains("天天跑酷"));
        assertTrue(texts(inter).contains("积分墙"));
        assertTrue(inter.getChildAt(inter.getChildCount() - 1).getAnimation() instanceof ScaleAnimation); // DEVINTERSPACEZ
    }

    @Test
    public void setMiniVisibleAndSetInterVisibleHideAndShowTheAds() {
        // The interstitial's last child is its ad view; it is taken before hiding so the same view
        // can be checked after both calls.
        View interAd = inter.getChildAt(inter.getChildCount() - 1);
        activity.setMiniVisible(View.GONE);
        activity.setInterVisible(View.GONE);
        // Idling runs whatever the two calls queued on the main thread before the visibilities are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, miniAd().getVisibility());
        assertEquals(View.GONE, interAd.getVisibility());

        activity.setMiniVisible(View.VISIBLE);
        activity.setInterVisible(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, miniAd().getVisibility());
        assertEquals(View.VISIBLE, interAd.getVisibility());
    }

    @Test
    public void tapOnAnAppAdAsksItsDownloadIdAndStartsTheDownload() throws Exception {
        // installingApps is static and outlives a test, so an entry left by an earlier tap would
        // satisfy the wait below at once.
        GlobalConfig.installingApps.remove("com.example.fish");
        DownloadHost.bind();
        miniAd().performClick(); // the first mini ad: url type 1
        // The download id is fetched off the main thread, so the test polls until the package is
        // registered as installing.
        waitFor(() -> GlobalConfig.installingApps.containsKey("com.example.fish"));
        assertEquals("7001", GlobalConfig.installingApps.get("com.example.fish").getAppId()); // appinfo.php's did
        DownloadHost.awaitDownloaded("com.example.fish", new File(root, "banners/fish.apk"));
    }

    @Test
    public void aFailedOrNullDownloadIdStartsNoDownload() throws Exception {
        File appInfo = new File(root, "api/appinfo.php");
        // The stub answer is kept in memory so the finally block can restore it for later tests,
        // even when an assertion fails.
        byte[] answer = Files.readAllBytes(appInfo.toPath());
        GlobalConfig.installingApps.remove("com.example.fish");
        try {
            // First case: an answer with status 0, which must not start a download.
            Files.write(appInfo.toPath(), "{\"status\":0}".getBytes(UTF_8));
            miniAd().performClick();
            // Waits for the click's background task and its main-thread result before the next
            // case begins.
            drainAsyncTasks();
            appInfo.delete(); // 404: "Null"
            miniAd().performClick();
            drainAsyncTasks();
            Thread.sleep(300); // a download would be registered by AppRegistrationTask's own thread
            assertFalse(GlobalConfig.installingApps.containsKey("com.example.fish"));
        } finally {
            Files.write(appInfo.toPath(), answer);
        }
    }

    @Test
    public void tapOnAWebPageAdOpensItsUrl() throws Exception {
        // The first interstitial has a web-page target, so tapping it should start an ACTION_VIEW
        // intent for its URL.
        inter.getChildAt(inter.getChildCount() - 1).performClick();
        // The activity may start other intents as well, so only the first ACTION_VIEW is taken.
        Intent view = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://www.melvono.example/game.html", view.getDataString());
    }

    @Test
    public void tapOnAScoreWallAdStartsDevFuns() throws Exception {
        // Two turns are needed: first to the second mini ad, then to the third.
        turnUntil(() -> "今日新闻".equals(miniAd().getText().toString()));
        turnUntil(() -> "免费赚金蛋".equals(miniAd().getText().toString())); // the third mini ad: url type 3
        miniAd().performClick();
        Intent wall = nextStarted(i -> i.getComponent() != null);
        assertEquals(DevFuns.class.getName(), wall.getComponent().getClassName());
    }

    @Test
    public void aSecondTapWhileTheFirstRunsDoesNothing() throws Exception {
        View ad = inter.getChildAt(inter.getChildCount() - 1);
        // Two taps back to back: the second arrives while the first's task is still queued and
        // must be ignored.
        ad.performClick();
        ad.performClick();
        drainAsyncTasks();
        // One ACTION_VIEW for two taps; countStarted also empties the started-activity queue.
        assertEquals(1, countStarted(Intent.ACTION_VIEW));

        ad.performClick(); // the first has finished: taps work again
        drainAsyncTasks();
        // The queue was emptied above, so this 1 is the third tap's own start, which shows taps
        // work again once the first has finished.
        assertEquals(1, countStarted(Intent.ACTION_VIEW));
    }

    /**
     * Returns the mini area's last child when it is a TextView, and null otherwise, including
     * while the area is still empty; setUp's wait relies on that null.
     */
    private TextView miniAd() {
        View last = mini.getChildCount() == 0 ? null : mini.getChildAt(mini.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    /** Runs the main looper's tasks one at a time (the clock following them) until the ad has turned, within 6 s. */
    private static void turnUntil(BooleanSupplier turned) {
        // Either bound ends the loop if the ad never turns: 6000 ms on the main looper's clock,
        // which runOneTask moves to each delayed task, or 100000 tasks if tasks keep coming
        // without moving the clock.
        long end = SystemClock.uptimeMillis() + 6000;
        for (int i = 0; i < 100000 && !turned.getAsBoolean() && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Fails the test if neither bound was enough for the ad to turn.
        assertTrue(turned.getAsBoolean());
    }

    /**
     * getNextStartedActivity removes what it returns, so each poll adds the drained intents to
     * seen; the first match is returned and the rest are dropped.
     */
    private Intent nextStarted(Predicate<Intent> wanted) throws InterruptedException {
        List<Intent> seen = new ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                seen.add(i);
            }
            return seen.stream().anyMatch(wanted);
        });
        // get() cannot fail here, because waitFor has already asserted that a match exists.
        return seen.stream().filter(wanted).findFirst().get();
    }

    /**
     * Counts the started intents with the given action and consumes every started intent, so the
     * others are lost too.
     */
    private int countStarted(String action) {
        int count = 0;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            count += action.equals(i.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Waits for the AsyncTasks queued so far (AdClickTask among them) and their results on the main thread. */
    private static void drainAsyncTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in order, so this latch opens only after every
        // task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Finished tasks post their results to the main looper, and these run only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of idling and a 50 ms sleep, about 5 s in all, giving background
        // threads time to progress between rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String texts(View v) {
        // Each TextView's text is followed by "|", depth first, so a group holding TextViews "a"
        // and "b" yields "a|b|" and a contains check covers the whole ad.
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Depth-first search for the first view of the given type, the root included; returns null if
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
