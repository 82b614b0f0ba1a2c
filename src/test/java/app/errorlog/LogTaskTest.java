/*
 * Posts an error log through LogTask and reads it back from the notice API's collected logs,
 * checking that the JSON body carries the message along with the app id, version, market and
 * language.
 */
package app.errorlog;

import com.naver.android.globaldict.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NoticeApi;

import static org.junit.Assert.assertEquals;

/** An error log of the notice SDK, posted to the notice server's log API. */
@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {

    @Test
    public void errorLogIsPostedWithTheAppsDetails() throws Exception {
        TestServer.start();
        // Counting the logs first lets the test find its own entry at that index even when earlier
        // logs are present.
        int logs = NoticeApi.errorLogs.size();
        new LogTask("invalid userAgent : LAN/1.0.0").execute();
        TestServer.waitFor("the error log", () -> NoticeApi.errorLogs.size() > logs);

        JSONObject log = new JSONObject(NoticeApi.errorLogs.get(logs));
        assertEquals("invalid userAgent : LAN/1.0.0", log.getString("log"));
        assertEquals("globaldictenth", log.getString("appId"));
        assertEquals("1.6.0", log.getString("appVersion"));
        assertEquals("googleplay", log.getString("market"));
        assertEquals("en", log.getString("language"));
    }
}
