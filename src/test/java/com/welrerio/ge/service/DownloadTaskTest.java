/*
 * Tests the app downloader by typing into MainActivity's fields and tapping its buttons, with
 * DownService bound through Robolectric and fetching from the StubServer. setUp creates the
 * service, registers its binder for bindService, builds the activity and waits until the pool has
 * finished a task. Tests follow progress through the on-screen log, the service's down log, its
 * queue and counters, and files under Constants.FILE_DOWNLOAD_PATH, compared by MD5 with the
 * served file. HeldServer keeps connections open with no answer, so downloads stay running until
 * released, and waitFor polls the main looper until a deadline.
 */
package com.welrerio.ge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsator.Lori.R;
import com.welrerio.ge.down.MainActivity;
import com.welrerio.ge.util.Constants;
import com.welrerio.ge.util.FileDownloadThread;
import com.welrerio.ge.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** The app downloader, driven through MainActivity's views and the bound DownService, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private File served;
    private ServiceController<DownService> controller;
    private DownService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        served = new File(StubServer.shared(), "files/313750.apk");
        controller = Robolectric.buildService(DownService.class).create();
        service = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // bindService from the activity receives this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the binding arrives on the main looper, the database opens on the pool
        waitFor(() -> service.threadPoolExecutor.getCompletedTaskCount() > 0, 5000);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void downloadSavesTheServedFileInRanges() throws Exception {
        // The log names the item by title plus id, "游戏1", and the saved file is named
        // id_titleid.apk.
        download("游戏", "1");
        assertTrue(waitFor(() -> screenLog().contains("下载完成"), 8000));

        String log = screenLog();
        assertTrue(log, log.contains("游戏1 成功加入下载队列"));
        assertTrue(log, log.contains("游戏1 被分配到到 0 下载空间"));
        assertTrue(log, log.contains("0 号下载空间，下载元素 : 游戏1 开始！"));
        assertTrue(log, log.contains("游戏1 下载完成"));
        ProgressBar bar = activity.findViewById(R.dimen.payeco_larger_textsize);
        // Both the progress bar's maximum and its final progress equal the served file's length.
        assertEquals(served.length(), bar.getMax());
        assertEquals(served.length(), bar.getProgress());
        assertTrue(speedText().contains("KB/S"));

        File saved = new File(Constants.FILE_DOWNLOAD_PATH, "1_游戏1.apk");
        assertEquals(MD5Util.GetFileMD5(served.getPath()), MD5Util.GetFileMD5(saved.getPath()));
        // the file came in three Range parts
        String downLog = service.getDownLog().toString();
        // With a length of 3000 bytes, block is 1000: part 2 starts at 2000 and part 1 asks for
        // "bytes 1000-2000/3000".
        long block = served.length() / 3;
        assertTrue(downLog.contains("2 startPosition " + 2 * block));
        assertTrue(downLog.contains("Content_Range bytes " + block + "-" + 2 * block + "/" + served.length()));

        // the same file answered chunked, with no length
        File root = StubServer.shared();
        // Repeats the served layout under chunked/, with a redirect file naming the apk path and
        // an empty .chunked file beside the apk.
        new File(root, "chunked/mpk").mkdirs();
        new File(root, "chunked/files").mkdirs();
        Files.write(new File(root, "chunked/mpk/313750.redirect").toPath(), "/chunked/files/313750.apk".getBytes("UTF-8"));
        Files.copy(served.toPath(), new File(root, "chunked/files/313750.apk").toPath());
        new File(root, "chunked/files/313750.apk.chunked").createNewFile();
        // The base URL for this one tap is the stub server plus "/chunked".
        download("块", "2", System.getProperty(StubServer.PROPERTY) + "/chunked");
        assertTrue(waitFor(() -> screenLog().contains("块2 下载完成"), 8000));
        saved = new File(Constants.FILE_DOWNLOAD_PATH, "2_块2.apk");
        assertEquals(MD5Util.GetFileMD5(served.getPath()), MD5Util.GetFileMD5(saved.getPath()));
    }

    @Test
    public void beansBeyondThreeSlotsWaitInTheQueueAndStartAsSlotsFree() throws Exception {
        try (HeldServer held = new HeldServer()) {
            // Three downloads against the held server fill all three slots, so the fourth waits in
            // the queue with no slot.
            for (int i = 1; i <= 3; i++) {
                download("q", "1" + i, held.url());
            }
            download("q", "14");
            assertTrue(waitFor(() -> service.getDowningNumber() == 3, 4000));
            assertEquals(1, service.downTaskQueue.size());
            assertFalse(screenLog().contains("q14 被分配"));

            // Answering the held requests with 404 fails each of the three with error 1, and q14
            // then takes a freed slot.
            held.release();
            assertTrue(waitFor(() -> screenLog().contains("q14 下载完成"), 8000));
            String log = screenLog();
            // Each failure is logged before q14 is assigned, so q14 waited for a free slot.
            assertTrue(log, log.indexOf("下失败，错误类型为: 1") < log.indexOf("q14 被分配"));
            assertEquals(3, count(log, "下失败，错误类型为: 1"));
            assertTrue(service.isEmpty());
        }
    }

    @Test
    public void sameBeanIsRefusedWhileItDownloads() throws Exception {
        download("同", "21");
        // The second tap with the same id is refused and only noted in the down log.
        download("同", "21");
        idle();
        assertTrue(service.getDownLog().toString().contains("21  同21因为相同的元素"));
        assertTrue(waitFor(() -> screenLog().contains("下载完成"), 8000));
        // Exactly one enqueue and one completion for the repeated id.
        assertEquals(1, count(screenLog(), "同21 成功加入下载队列"));
        assertEquals(1, count(service.getDownLog().toString(), "同21 下载完成"));
    }

    @Test
    public void cancelEmptiesTheQueueAndStopsRunningDownloads() throws Exception {
        try (HeldServer held = new HeldServer()) {
            for (int i = 1; i <= 4; i++) {
                download("c", "4" + i, held.url());
            }
            assertTrue(waitFor(() -> service.getDowningNumber() == 3, 4000));
            // The cancel button drops the queued fourth item at once, logging it with slot -1.
            activity.findViewById(R.dimen.payeco_large_textsize).performClick();
            idle();
            assertTrue(screenLog().contains("-1 号下载空间，暂停下载元素：c44"));
            assertTrue(service.downTaskQueue.isEmpty());

            // the running ones stop once their request is answered, with no error
            held.release();
            // After release all four pauses are logged and none is a failure.
            assertTrue(waitFor(() -> count(screenLog(), "暂停下载元素") == 4, 4000));
            String log = screenLog();
            for (int i = 1; i <= 3; i++) {
                assertTrue(log, log.contains("号下载空间，暂停下载元素：c4" + i));
            }
            assertFalse(log, log.contains("下失败"));
            assertTrue(service.isEmpty());
        }
        // a tap once the service has disconnected does nothing
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            c.onServiceDisconnected(null);
        }
        activity.findViewById(R.dimen.payeco_large_textsize).performClick();
    }

    @Test
    public void resumesFromTheSavedPositions() throws Exception {
        // Thread 0 is recorded as having stopped a sixth of the way in.
        long saved = served.length() / 6;
        stopPartWay("31", "续31", Files.readAllBytes(served.toPath()), saved);
        // the database closed and opened again still holds the positions
        service.downPositonDB.close();
        service.downPositonDB.open();
        // The position is read for id 31, key "2", index 0, which is thread 0.
        assertEquals(saved, service.downPositonDB.getDownloadPositionById("31", "2")[0]);
        download("续", "31");
        assertTrue(waitFor(() -> screenLog().contains("下载完成"), 8000));

        String downLog = service.getDownLog().toString();
        // Thread 0 resumes at the saved position rather than at 0, and the finished file still
        // matches by MD5.
        assertTrue(downLog.contains("0 startPosition " + saved));
        assertFalse(downLog.contains("0 startPosition 0"));
        File file = new File(Constants.FILE_DOWNLOAD_PATH, "31_续31.apk");
        assertEquals(MD5Util.GetFileMD5(served.getPath()), MD5Util.GetFileMD5(file.getPath()));
    }

    @Test
    public void corruptSavedPartFailsMd5AndResetsThePositions() throws Exception {
        long saved = served.length() / 6;
        // The part before the saved position holds zeros instead of the served bytes, so the
        // finished file cannot match.
        stopPartWay("32", "坏32", new byte[(int) served.length()], saved);
        download("坏", "32");
        // An MD5 mismatch is error 2, and it resets thread 0's saved position to 0.
        assertTrue(waitFor(() -> screenLog().contains("坏32 下失败，错误类型为: 2"), 8000));
        assertEquals(0, service.downPositonDB.getDownloadPositionById("32", "2")[0]);
        assertTrue(service.isEmpty());
    }

    @Test
    public void linkAnswered404IsError1AndANonApkAddressError4() throws Exception {
        String stub = System.getProperty(StubServer.PROPERTY);
        // A base URL that answers 404 gives error 1; one that serves a short file that is not an
        // apk gives error 4.
        download("无", "51", stub + "/missing");
        assertTrue(waitFor(() -> screenLog().contains("无51 下失败，错误类型为: 1"), 5000));

        File plain = new File(StubServer.shared(), "plain/mpk/313750");
        plain.getParentFile().mkdirs();
        Files.write(plain.toPath(), new byte[] { 1, 2, 3 });
        download("文", "52", stub + "/plain");
        assertTrue(waitFor(() -> screenLog().contains("文52 下失败，错误类型为: 4"), 5000));
        assertTrue(service.isEmpty());
    }

    @Test
    public void unansweringServerIsRetriedThenError5() throws Exception {
        long timeOut = DownloadTask.requestTimeOut;
        // The static timeout is cut to 200 ms so the retries finish quickly; finally restores it,
        // because later tests share the value.
        DownloadTask.requestTimeOut = 200;
        try (HeldServer held = new HeldServer()) {
            download("慢", "61", held.url());
            assertTrue(waitFor(() -> screenLog().contains("慢61 下失败，错误类型为: 5"), 5000));
            // the first request and maxRequestNum retries, each reaching the server
            String downLog = service.getDownLog().toString();
            assertTrue(downLog.contains("0 号下载空间，第 4 次请求下载地址"));
            assertFalse(downLog.contains("第 5 次请求"));
            // More than one accepted connection shows that the retries reached the server.
            assertTrue(held.requests.get() > 1);
            assertTrue(service.isEmpty());

            // the second downloader mode retries the same way
            service.downloaderMode = 2;
            download("慢", "62", held.url());
            assertTrue(waitFor(() -> screenLog().contains("慢62 下失败，错误类型为: 5"), 5000));
            assertTrue(service.isEmpty());
        } finally {
            DownloadTask.requestTimeOut = timeOut;
        }
    }

    /** A server on 127.0.0.1 that takes requests and answers none until release(), then 404 to each. */
    private static class HeldServer implements AutoCloseable {
        /**
         * Listens on loopback with an ephemeral port and a backlog of 50.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final List<Socket> held = new ArrayList<Socket>();
        final AtomicInteger requests = new AtomicInteger();

        HeldServer() throws IOException {
            // accept throws once the socket is closed, which ends this thread.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket s = socket.accept();
                        synchronized (held) {
                            held.add(s);
                        }
                        requests.incrementAndGet();
                    }
                } catch (IOException e) {
                    // closed
                }
            }).start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }

        void release() throws IOException {
            synchronized (held) {
                for (Socket s : held) {
                    // Each held client gets a 404 with an empty body, and then the socket closes.
                    s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                    s.close();
                }
                held.clear();
            }
        }

        @Override
        public void close() throws IOException {
            // The listening socket is closed first so no new client is held, then the held ones
            // are answered so no download is left waiting.
            socket.close();
            release();
        }
    }

    /** A download stopped part-way: thread 0 saved at {@code position}, the file holding {@code content} up to it. */
    private void stopPartWay(String id, String title, byte[] content, long position) throws Exception {
        File dir = new File(Constants.FILE_DOWNLOAD_PATH);
        dir.mkdirs();
        RandomAccessFile file = new RandomAccessFile(new File(dir, id + "_" + title + ".apk"), "rw");
        // The file is sized to the full content length, but only its first position bytes are
        // written.
        file.setLength(content.length);
        file.write(content, 0, (int) position);
        file.close();
        service.downPositonDB.getDownloadPositionById(id, "2");
        // A thread with index 0 is built only so resetThreadData can record the position for it;
        // the assert needs that call to succeed.
        FileDownloadThread thread = new FileDownloadThread(service, null, true, 0, null, null, 0, 0, 0);
        assertTrue(service.downPositonDB.resetThreadData(position, id, "2", 0, thread));
    }

    /** Types title and id and taps download, the setting pointing at {@code server} meanwhile. */
    private void download(String title, String id, String server) {
        String stub = System.getProperty(StubServer.PROPERTY);
        // Restored in finally, so one redirected tap cannot leak its base URL into later taps.
        System.setProperty(StubServer.PROPERTY, server);
        try {
            download(title, id);
        } finally {
            System.setProperty(StubServer.PROPERTY, stub);
        }
    }

    private void download(String title, String id) {
        ((EditText) activity.findViewById(R.dimen.payeco_small_textsize)).setText(title);
        ((EditText) activity.findViewById(R.dimen.payeco_normal_textsize)).setText(id);
        // Tapping download enqueues the title and id typed above.
        activity.findViewById(R.dimen.payeco_middle_textsize).performClick();
    }

    private String screenLog() {
        return ((TextView) activity.findViewById(R.dimen.payeco_pw_textsize)).getText().toString();
    }

    private String speedText() {
        return ((TextView) activity.findViewById(R.dimen.payeco_button_textsize)).getText().toString();
    }

    private static int count(String text, String part) {
        int n = 0;
        // Searching from i + 1 counts overlapping occurrences as well.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round idles the main looper first, so posted log updates land before the
            // condition is checked; after the deadline it returns false instead of throwing.
            idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
