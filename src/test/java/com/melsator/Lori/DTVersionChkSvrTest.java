/*
 * Runs DTVersionChkSvr against files served over HTTP and checks both the broadcasts it sends and
 * what it leaves in the app's external files dir. setUp registers a receiver for all six actions,
 * which fills heard. runUpdate starts the service and polls until the worker has stopped on a
 * final action. The server's copy sits in gamedata under StubServer.shared(), whose version file
 * is read with DTVersionStore. Tests point the service elsewhere by setting the
 * StubServer.PROPERTY system property, and runUpdate and restoreServer put the saved value back.
 */
package com.melsator.Lori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DTVersionChkSvrTest {
    private static final String[] ACTIONS = {DTVersionChkSvr.VER_MSG_RES_OKK, DTVersionChkSvr.VER_MSG_RES_UPP,
            DTVersionChkSvr.VER_MSG_RES_STT, DTVersionChkSvr.VER_MSG_RES_FAL, DTVersionChkSvr.VER_MSG_NEW_APP,
            DTVersionChkSvr.VER_MSG_RES_INF};

    /**
     * Filled only when the main looper is idled, since the receiver runs there.
     */
    private final List<Intent> heard = new ArrayList<Intent>();
    private Application app;
    private File server;
    private File appDir;
    private String stubServer;

    @Before
    public void setUp() throws Exception {
        server = new File(StubServer.shared(), "gamedata");
        // Saved so each run can put the base URL back after a test points it elsewhere.
        stubServer = System.getProperty(StubServer.PROPERTY);
        app = RuntimeEnvironment.getApplication();
        // Holds VER_LOCAL, VER_WANTT and the res tree that the service keeps.
        appDir = app.getExternalFilesDir(null);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    @After
    public void restoreServer() {
        System.setProperty(StubServer.PROPERTY, stubServer);
    }

    /** Starts the service as Android would, then waits for its worker's last word. */
    private List<String> runUpdate() throws Exception {
        heard.clear();
        // The service is created and started with flags 0 and start id 1, as Android would.
        Robolectric.buildService(DTVersionChkSvr.class).create().startCommand(0, 1);
        // The base URL is put back right after the start, so a test's override covers this one run
        // only.
        System.setProperty(StubServer.PROPERTY, stubServer);
        List<String> actions = new ArrayList<String>();
        // Polls for at most 15 seconds, sleeping 20 ms between rounds.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling delivers queued broadcasts to the receiver before heard is read.
            shadowOf(Looper.getMainLooper()).idle();
            actions.clear();
            for (Intent i : heard) {
                // Drops the first getSimpleName().length() + 1 characters of the action, leaving
                // short names such as ALL_OKK; the list stays index for index with heard.
                actions.add(i.getAction().substring(DTVersionChkSvr.class.getSimpleName().length() + 1));
            }
            String last = actions.isEmpty() ? "" : actions.get(actions.size() - 1);
            // Requiring started to be false keeps a final action sent while the worker is still
            // running from ending the wait too early.
            if (!DTVersionChkSvr.started && Arrays.asList("ALL_OKK", "ALL_UPP", "RES_FAL", "NEW_APP").contains(last)) {
                return actions;
            }
        }
        // On timeout the message lists the actions heard so far.
        throw new AssertionError("no answer from the update service: " + actions);
    }

    private void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> sorted(List<DTVersionInfo> vers) {
        return vers.stream().map(Object::toString).sorted().collect(Collectors.toList());
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Local state matching the server's list, every file present. */
    private void installServerVersion() throws Exception {
        // The same list is written as both the local and the wanted version, and every listed file
        // is copied, so local state matches the server exactly.
        Files.copy(new File(server, "version").toPath(), new File(appDir, "VER_LOCAL").toPath());
        Files.copy(new File(server, "version").toPath(), new File(appDir, "VER_WANTT").toPath());
        for (DTVersionInfo v : new DTVersionStore(new File(server, "version").getPath()).resVers) {
            File local = new File(appDir, "res/" + v.file);
            local.getParentFile().mkdirs();
            Files.copy(new File(server, "res/" + v.file).toPath(), local.toPath());
        }
    }

    @Test
    public void updateDownloadsChangedRemovesUnlistedAndReportsProgress() throws Exception {
        File res = new File(appDir, "res");
        write(new File(appDir, "VER_LOCAL"), "start\n1.0\n0\n"
                + "1=monster_red_boar.pvr.ccz_cxx=41\n"     // older version: downloaded again
                + "1=monster_bee_queen.pvr.ccz_cxx=42\n"    // same version, wrong size: downloaded again
                + "1=monster_ant_queen.pvr.ccz_cxx=42\n"    // same version and size: kept
                + "1=gone.pvr.ccz_cxx=3\nend");              // no longer listed: removed; ui/logo.png is new
        write(new File(res, "monster_red_boar.pvr.ccz_cxx"), "OLD");
        write(new File(res, "monster_bee_queen.pvr.ccz_cxx"), "short");
        // Pads "local copy" with leading spaces to 42 characters, matching the size recorded for
        // it, so only its content differs from the server's.
        String kept = String.format("%42s", "local copy");
        write(new File(res, "monster_ant_queen.pvr.ccz_cxx"), kept);
        write(new File(res, "gone.pvr.ccz_cxx"), "old");

        // the mirror sends logo.png slowly, so the service reports its progress
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // Request paths are resolved against the parent of the gamedata dir, the same layout
            // the stub server serves.
            byte[] body = Files.readAllBytes(new File(server.getParentFile(), ex.getRequestURI().getPath()).toPath());
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, body.length / 2);
            out.flush();
            try {
                Thread.sleep(ex.getRequestURI().getPath().endsWith(".png") ? 400 : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
            out.close();
        });
        slow.start();
        List<String> actions;
        try {
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort());
            actions = runUpdate();
        } finally {
            // Stopped in finally, so the port is freed even when runUpdate throws.
            slow.stop(0);
        }
        assertEquals("ALL_STT", actions.get(0));
        assertEquals("ALL_UPP", actions.get(actions.size() - 1));
        assertTrue(actions.contains("RES_INF"));
        // The index found in actions is valid in heard, because runUpdate builds actions one for
        // one from heard.
        assertTrue(heard.get(actions.indexOf("RES_INF")).getStringExtra("msg").contains("%"));
        for (String f : new String[] {"monster_red_boar.pvr.ccz_cxx", "monster_bee_queen.pvr.ccz_cxx", "ui/logo.png"}) {
            assertTrue(f, Arrays.equals(Files.readAllBytes(new File(server, "res/" + f).toPath()),
                    Files.readAllBytes(new File(res, f).toPath())));
        }
        assertEquals(kept, read(new File(res, "monster_ant_queen.pvr.ccz_cxx")));
        assertFalse(new File(res, "gone.pvr.ccz_cxx").exists());
        DTVersionStore local = new DTVersionStore(new File(appDir, "VER_LOCAL").getPath());
        DTVersionStore listed = new DTVersionStore(new File(server, "version").getPath());
        // Entries are compared sorted, because the two stores may list them in different orders.
        assertEquals(listed.appVer + listed.resSize + sorted(listed.resVers), local.appVer + local.resSize + sorted(local.resVers));

        // straight from the stub server, nothing has changed now
        assertEquals(Collections.singletonList("ALL_OKK"), runUpdate());
    }

    @Test
    public void unreachableListChecksLocalFiles() throws Exception {
        // Takes a free port and closes it, so nothing is listening there and the list request
        // fails to connect.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + port);
        // With no local files, an unreachable list ends in RES_FAL.
        assertEquals(Collections.singletonList("RES_FAL"), runUpdate());

        // With a complete local copy, an unreachable list is enough for ALL_OKK.
        installServerVersion();
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + port);
        assertEquals(Collections.singletonList("ALL_OKK"), runUpdate());

        // Losing a single listed file makes the local check fail again.
        new File(appDir, "res/ui/logo.png").delete();
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + port);
        assertEquals(Collections.singletonList("RES_FAL"), runUpdate());
    }

    @Test
    public void otherAppVersionDownloadsTheNewApk() throws Exception {
        // resources recorded for an older app than this one: checked against the list, no older apk
        write(new File(appDir, "VER_LOCAL"), "start\n0.9\n0\nend");
        // With no files recorded for app 0.9, the service fetches the list and finishes with
        // ALL_UPP rather than NEW_APP.
        List<String> actions = runUpdate();
        assertEquals("ALL_UPP", actions.get(actions.size() - 1));

        File version = new File(server, "version");
        String list = read(version);
        try {
            // Changing the first "\n1.0\n" to "\n2.0\n" raises the listed app version, which makes
            // the service send only NEW_APP; finally puts the list back for later tests.
            write(version, list.replaceFirst("\n1.0\n", "\n2.0\n"));
            assertEquals(Collections.singletonList("NEW_APP"), runUpdate());
        } finally {
            write(version, list);
        }
        // The path extra of that single broadcast names the downloaded apk, whose content must
        // equal the served copy.
        File apk = new File(heard.get(0).getStringExtra("path"));
        assertEquals("SpriteCountry2.0.apk", apk.getName());
        assertEquals(read(new File(server, "SpriteCountry2.0.apk")), read(apk));
    }

    @Test
    public void resourcesUpdatedWhenLevelCoreFileIsComplete() throws Exception {
        // With no local files, level 1 still counts as updated and starts no service.
        assertTrue(DTVersionChkSvr.isResourcesUpdated(app, 1));
        assertNull(shadowOf(app).getNextStartedService());

        installServerVersion();
        // A wrong-sized monster_ant_queen leaves levels 2 and 3 updated, so only a level whose
        // check covers that file is affected.
        write(new File(appDir, "res/monster_ant_queen.pvr.ccz_cxx"), "wrong size");
        assertTrue(DTVersionChkSvr.isResourcesUpdated(app, 2));
        assertTrue(DTVersionChkSvr.isResourcesUpdated(app, 3));
        assertNull(shadowOf(app).getNextStartedService());

        // Level 4 reports false and starts the update service in the same call.
        assertFalse(DTVersionChkSvr.isResourcesUpdated(app, 4));
        assertEquals(DTVersionChkSvr.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Deleting monster_bee_queen turns level 3 false and starts the service again.
        new File(appDir, "res/monster_bee_queen.pvr.ccz_cxx").delete();
        assertFalse(DTVersionChkSvr.isResourcesUpdated(app, 3));
        assertEquals(DTVersionChkSvr.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
