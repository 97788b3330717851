package cn.melvono.vip.feng.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The ad server request every parser rests on: the body, or "Null" when there is none. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void answersBodyOrNull() throws Exception {
        File root = StubServer.shared();
        Context c = RuntimeEnvironment.getApplication();
        ApiRequest api = new ApiRequest();
        String base = api.getBaseUrl("");
        assertEquals(System.getProperty("stub.server") + "/api/", base);

        assertEquals("{\"status\":1,\"uid\":\"10086\",\"pid\":\"2001\"}",
                api.request(c, base + "register.php?a=1", null, null).trim());
        assertEquals("Null", api.request(c, base + "nothing.php?", null, null)); // 404
        File empty = new File(root, "api/empty-answer.php");
        Files.write(empty.toPath(), new byte[0]);
        assertEquals("Null", api.sendRequest(c, base + "empty-answer.php?", null, null));
        assertEquals("Null", api.request(c, "http://127.0.0.1:1/api/single.php?", null, null)); // no server
        // a form is POSTed: the md5 service answers for the file the form names
        assertEquals(32, api.request(c, System.getProperty("stub.server") + "/md5.php",
                new String[] {"file"}, new String[] {"/api/register.php"}).length());

        int style = ApiRequest.getResourceId(c, "style", "dialogstyle"); // PopupLoader's dialog style
        assertEquals("dialogstyle", c.getResources().getResourceEntryName(style));
    }
}
