/*
 * Drives the DTHellOL game activity under Robolectric and checks what it passes to the engine, the
 * offer walls, the payment and social services and the update dialogs. startGame first clears
 * static state that an earlier test's start may have left behind. It then starts an EngineLog,
 * which captures the engine's calls from System.err, and builds a fresh activity; stopGame
 * finishes the activity and restores System.err. Each test calls a static entry point such as
 * IAPPay or snapshotAndShare the way the engine would. It then calls settle, which drains the main
 * looper and the GL thread so the engine's answer is logged before the assertions read it with
 * calls or last.
 */
package com.melsator.Lori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.immob.sdk.AdUtility;
import cn.immob.sdk.ImmobView;
import cn.waps.AppConnect;

import com.tapjoy.TapjoyConnect;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMSocialService;
import com.wanpu.pay.PayConnect;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DTHellOLTest {
    /**
     * Ad unit id that the wall view must carry; wallPointsReachEngineOnceAndAreSpent also adds
     * score and reads the balance under this key.
     */
    private static final String LIMEI = "limei-stub-adunit-0001";

    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty capture
     * buffer.
     */
    private final EngineLog engine = new EngineLog();
    private ActivityController<DTHellOL> controller;
    private DTHellOL game;

    @Before
    public void startGame() throws Exception {
        SocializeConstants.APPKEY = ""; // what an earlier start set: each start must set it again
        // The launched flag and the singleton cleared below persist across tests, so without this
        // reset startSetsUpEngineWallsSnsAndLifecycle could pass on state that an earlier start
        // set.
        OffersManager.getInstance(null).launched = false;
        // The private static field is cleared by reflection, so the assertNotNull on
        // getTapjoyConnectInstance shows what this start did.
        Field tapjoy = TapjoyConnect.class.getDeclaredField("instance");
        tapjoy.setAccessible(true);
        tapjoy.set(null, null);
        // Capture must begin before setup, because calls made during create and resume, such as
        // nativeInitResourcesDirectory, are asserted later.
        engine.start();
        // setup runs the activity through create, start and resume, so the update receiver and the
        // wall sessions exist when the test body begins.
        controller = Robolectric.buildActivity(DTHellOL.class).setup();
        game = controller.get();
    }

    @After
    public void stopGame() {
        // The activity is finished before System.err is restored, so native calls made while it
        // stops still reach the buffer.
        controller.pause().stop().destroy();
        engine.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, then waits for every task the GL thread has been given so far. */
    private void settle() throws InterruptedException {
        // Idling first lets main-looper work queue its GL tasks before the latch task, which then
        // runs after them.
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down on the GL thread; the 5 second bound fails the test instead of
        // hanging it if that thread is stuck.
        game.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Scans the receivers registered on the application for one whose filter holds
     * VER_MSG_RES_FAL, taken here as the activity's update receiver.
     */
    private boolean receiverRegistered() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(DTVersionChkSvr.VER_MSG_RES_FAL)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startSetsUpEngineWallsSnsAndLifecycle() throws Exception {
        settle();
        // The resources directory is the external files dir plus "/res/", and it is passed exactly
        // once during start.
        assertEquals(Collections.singletonList(game.getExternalFilesDir(null) + "/res/"),
                engine.calls("nativeInitResourcesDirectory"));
        // Start alone already gives the engine a purchase answer of product 0, not paid.
        assertEquals("0, false", engine.last("nativeIAPPostResult"));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("umeng-stub-appkey", SocializeConstants.APPKEY);
        assertTrue(OffersManager.getInstance(game).launched);
        assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
        assertTrue(receiverRegistered());

        // Pausing must unregister the update receiver and resuming must register it again.
        controller.pause();
        assertFalse(receiverRegistered());
        controller.resume();
        assertTrue(receiverRegistered());
    }

    @Test
    public void unpaidPurchaseGivesNoProductAndShowsThePaymentMessage() throws Exception {
        // The event count is taken first, so the last assertion shows that an unpaid order logs no
        // analytics event.
        int events = MobclickAgent.getEvents().size();
        // Arguments are product, name, description and price; the payment object is not marked
        // paid, so the payment does not complete.
        DTHellOL.IAPPay(4, "金币", "一袋金币", 50f);
        settle();
        assertEquals("0, false", engine.last("nativeIAPPostResult"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(PayConnect.getInstance(game).confirmedOrders.isEmpty());
        assertEquals(0, PayConnect.getInstance(game).payViewsClosed);
        // No order is confirmed, no pay view is closed and no event is added.
        assertEquals(events, MobclickAgent.getEvents().size());
    }

    @Test
    public void paidPurchaseReachesEngineCountsClosesAndConfirms() throws Exception {
        PayConnect pay = PayConnect.getInstance(game);
        // Marking the payment paid makes the next IAPPay complete.
        pay.setPaid(true);
        DTHellOL.IAPPay(8, "钻石", "399元礼包", 399f);
        settle();
        assertEquals("8, true", engine.last("nativeIAPPostResult"));
        List<String> events = MobclickAgent.getEvents();
        // The event name is built from the price: 399 gives "DAS_IAP_399".
        assertEquals("DAS_IAP_399", events.get(events.size() - 1));
        assertEquals(1, pay.payViewsClosed);
        assertEquals(1, pay.confirmedOrders.size());
        // The confirmed order id begins with the product number followed by "-i-".
        assertTrue(pay.confirmedOrders.get(0).startsWith("8-i-"));
    }

    @Test
    public void paidAmountMapsToItsProduct() throws Exception {
        // The product the engine gets comes from the price. For row {3, 6, 0}, asking for product
        // 3 at price 6 gives "0, false" and no event. Price 9 appears twice, for products 1 and
        // 15, and in each case the product asked is the one granted.
        PayConnect.getInstance(game).setPaid(true);
        // {product asked, price, product the engine gets}
        int[][] table = { {1, 9, 1}, {15, 9, 15}, {2, 20, 2}, {3, 30, 3}, {4, 50, 4}, {5, 100, 5}, {6, 200, 6},
                {7, 300, 7}, {8, 399, 8}, {9, 499, 9}, {10, 599, 10}, {11, 699, 11}, {12, 799, 12}, {13, 899, 13},
                {14, 999, 14}, {3, 6, 0} };
        // Indexed by the product the engine gets: names[8] is "399" and names[15] is "HERO_B";
        // names[0] is never read, because product 0 adds no event.
        String[] names = {"", "010", "020", "030", "050", "100", "200", "300", "399", "499", "599", "699", "799",
                "899", "999", "HERO_B"};
        List<String> expectedEvents = new ArrayList<String>();
        int before = MobclickAgent.getEvents().size();
        for (int[] row : table) {
            DTHellOL.IAPPay(row[0], "p", "d", row[1]);
            settle();
            // Builds "8, true" for a granted product and "0, false" otherwise; the "price N"
            // message names the failing row.
            assertEquals("price " + row[1], row[2] + ", " + (row[2] != 0), engine.last("nativeIAPPostResult"));
            if (row[2] != 0) {
                expectedEvents.add("DAS_IAP_" + names[row[2]]);
            }
        }
        List<String> events = MobclickAgent.getEvents();
        // Only the events added since this test began are compared, in order.
        assertEquals(expectedEvents, events.subList(before, events.size()));
    }

    @Test
    public void shareSendsImageAndTextAndAnswersEngine() throws Exception {
        // A five-byte file in the cache dir serves as the snapshot; its bytes are checked to reach
        // the service unchanged.
        File image = new File(game.getCacheDir(), "snap.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(image.toPath(), bytes);
        UMSocialService sns = game.umSocialService;
        // With a success status set, a share that reaches the service reports true to the engine.
        sns.setStatus(UMSocialService.ST_CODE_SUCCESSED);

        DTHellOL.snapshotAndShare("我在玩Lori", image.getPath());
        settle();
        assertEquals("我在玩Lori", sns.sharedText);
        assertTrue(Arrays.equals(bytes, sns.sharedImage));
        assertEquals(Collections.singletonList("true"), engine.calls("nativeSNSPostResult"));

        // The status is still success, yet a path with no file gives the engine false as its
        // second answer.
        DTHellOL.snapshotAndShare("no image", new File(game.getCacheDir(), "missing.png").getPath());
        settle();
        assertEquals(Arrays.asList("true", "false"), engine.calls("nativeSNSPostResult"));
    }

    @Test
    public void followWeiboAuthorizesSkipsFriendsElseFollows() throws Exception {
        UMSocialService sns = game.umSocialService;
        DTHellOL.followSinaWeibo(); // not authorized: failed
        settle();
        assertTrue(sns.followed.isEmpty());
        assertEquals(Collections.singletonList("false"), engine.calls("nativeSNSPostResult"));

        // Setting an oauth uid and an empty friend list lets the follow go ahead.
        sns.setOauthUid("10001");
        sns.setFriends(new ArrayList<UMFriend>());
        sns.setStatus(UMSocialService.ST_CODE_SUCCESSED);
        DTHellOL.followSinaWeibo();
        settle();
        // The service records each follow as platform and account name.
        assertEquals(Collections.singletonList("SINA:melsator_sina"), sns.followed);
        assertEquals("true", engine.last("nativeSNSPostResult"));

        // With an account of that name already among the friends, no follow is made (followed
        // keeps one entry) and the engine gets false.
        UMFriend friend = new UMFriend();
        friend.setName("MELSATOR_TENCENT");
        sns.setFriends(Collections.singletonList(friend));
        DTHellOL.followTencentWeibo();
        settle();
        assertEquals(1, sns.followed.size());
        assertEquals(Arrays.asList("false", "true", "false"), engine.calls("nativeSNSPostResult"));
    }

    @Test
    public void followAndRateOpenTheKeychainUris() throws Exception {
        // Each call starts a view activity on the captured Uri and answers the engine true.
        DTHellOL.followTwitterWeibo();
        assertEquals(Uri.parse("http://127.0.0.1/twitter/melsator"), shadowOf(game).getNextStartedActivity().getData());
        DTHellOL.followFacebookWeibo();
        assertEquals(Uri.parse("http://127.0.0.1/facebook/melsator"), shadowOf(game).getNextStartedActivity().getData());
        DTHellOL.rateMeWithFiveStar();
        assertEquals(Uri.parse("market://details?id=com.melsator.Lori"), shadowOf(game).getNextStartedActivity().getData());
        settle();
        assertEquals(Arrays.asList("true", "true", "true"), engine.calls("nativeSNSPostResult"));

        // no app can open the market link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DTHellOL.rateMeWithFiveStar();
        settle();
        assertEquals("false", engine.last("nativeSNSPostResult"));
    }

    @Test
    public void offerWallsOpen() throws Exception {
        // The LiMei wall opens its own activity; the test builds that activity from the captured
        // intent as Android would.
        DTHellOL.showAdWallLiMei();
        Intent wallIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(DTLiMeiAdWall.class.getName(), wallIntent.getComponent().getClassName());
        DTLiMeiAdWall wall = Robolectric.buildActivity(DTLiMeiAdWall.class, wallIntent).setup().get();
        idle();
        // The ad view is the first child of the content view, and closing it finishes the wall
        // activity.
        ImmobView view = (ImmobView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LIMEI, view.getAdUnitId());
        assertTrue(view.isDisplayed());
        view.close();
        assertTrue(wall.isFinishing());

        OffersManager youmi = OffersManager.getInstance(game);
        AppConnect waps = AppConnect.getInstance(game);
        TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
        // The other walls' counts are compared as differences from values read here, because their
        // instances may carry counts from earlier use; the waps counts are asserted as exact
        // values.
        int youmiShown = youmi.offersWallShown, tapjoyShown = tapjoy.offersShown;
        DTHellOL.showAdWallYouMi();
        DTHellOL.showAdWallWaps();
        // The GT variant shows the waps tuan offers rather than the plain ones, as the two
        // separate counts show.
        DTHellOL.showAdWallWapsGT();
        DTHellOL.showAdWallTapJoy();
        assertEquals(youmiShown + 1, youmi.offersWallShown);
        assertEquals(1, waps.offersShown);
        assertEquals(1, waps.tuanOffersShown);
        assertEquals(tapjoyShown + 1, tapjoy.offersShown);
    }

    @Test
    public void wallPointsReachEngineOnceAndAreSpent() throws Exception {
        // Points are awarded while paused; resuming must pass each wall's points to the engine, in
        // the order LiMei 30, YouMi 5, Waps 11, Tapjoy 13.
        controller.pause();
        AdUtility.addScore(LIMEI, 30);
        PointsManager.getInstance(game).awardPoints(5);
        AppConnect.awardPoints(11);
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(13);
        controller.resume();
        settle();
        assertEquals(Arrays.asList("30", "5", "11", "13"), engine.calls("nativeADSSaveReward"));
        // Balances are spent down to 0 after being reported, so a later resume cannot report them
        // again.
        assertEquals(0, AdUtility.balance(LIMEI));
        assertEquals(0, PointsManager.getInstance(game).queryPoints());

        PointsManager.getInstance(game).awardPoints(7); // while playing
        settle();
        controller.pause().resume(); // nothing left anywhere: nothing more
        settle();
        // Only the 7 awarded while playing is added, once.
        assertEquals(Arrays.asList("30", "5", "11", "13", "7"), engine.calls("nativeADSSaveReward"));
    }

    @Test
    public void updateBroadcastsReachEngineAndDialogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The INF message extra reaches the engine unchanged; STT, UPP and OKK each map to a
        // string resource, in the order sent.
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_INF).putExtra("msg", "1分\n50.00% 2.00KB/S"));
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_STT));
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_UPP));
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_OKK));
        settle();
        assertEquals(Arrays.asList("1分\n50.00% 2.00KB/S", game.getString(R.string.res_update_msg_updating_keep_net),
                game.getString(R.string.res_update_msg_ok), game.getString(R.string.res_update_msg_all_ok)),
                engine.calls("nativeUpdateResourcesInformation"));

        // A failure shows a dialog instead of an engine call; its neutral button starts
        // DTVersionChkSvr again.
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_FAL));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.res_update_msg_fail), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(DTVersionChkSvr.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_RES_FAL));
        idle();
        // The positive button of a second failure dialog opens a view intent on the studio's site.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent visit = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("www.gamestudio.example", visit.getData().getHost());

        // A new app broadcast carries the apk path, and the dialog's negative button starts an
        // install intent with the apk MIME type on that path.
        game.sendBroadcast(new Intent(DTVersionChkSvr.VER_MSG_NEW_APP).putExtra("path", "/sdcard/download/SpriteCountry2.0.apk"));
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.new_app_install_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/sdcard/download/SpriteCountry2.0.apk", install.getData().getPath());
    }
}
