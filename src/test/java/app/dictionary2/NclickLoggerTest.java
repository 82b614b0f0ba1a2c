/*
 * Drives click logging end to end against the test server's click API. The first click gets a
 * cookie from the server, which the logger stores in its SharedPreferences and sends with later
 * clicks. Clicks logged with no active network gather in NclickLogger.buffer until they spill to a
 * file, and go out once connectivity returns. Each test opens MainActivity first, because its
 * connectivity receiver does the resend. The received helper pairs the server's request and cookie
 * lists by index.
 */
package app.dictionary2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ClickApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NclickLoggerTest {
    /**
     * The click API of the server started before each test; its requests and cookies lists run in
     * parallel, one entry per request, so index i of one matches index i of the other.
     */
    private ClickApi server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start().clicks;
        // Each test starts online; the offline parts clear the active network themselves.
        TestServer.wifi();
    }

    /** The cookies that the requests for this click sent, one a request received. */
    private List<String> received(String click) {
        List<String> cookies = new ArrayList<>();
        // The server's lock is held so both lists are read together, index for index.
        synchronized (server) {
            for (int i = 0; i < server.requests.size(); i++) {
                // The trailing & keeps a click such as sch.offline1 from also matching
                // sch.offline10 or sch.offline11.
                if (server.requests.get(i).startsWith("/cc?a=" + click + "&")) cookies.add(server.cookies.get(i));
            }
        }
        return cookies;
    }

    @Test
    public void clicksKeepTheServersCookieAndOfflineClicksAreSentWhenOnlineAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(NclickLogger.class.getSimpleName(), Context.MODE_PRIVATE);
        Robolectric.buildActivity(MainActivity.class).setup();

        NclickLogger.logCcClick("sch.first");
        // The second click has to wait until the NNB cookie has reached the preferences, so that
        // it has a cookie to carry.
        TestServer.waitFor("the click cookie", () -> prefs.getString("Cookie", "").startsWith("NNB="));
        NclickLogger.logCcClick("sch.second");
        TestServer.waitFor("the second click", () -> received("sch.second").size() == 1);
        // The cookie sent with the second click must equal the stored one, proving the logger
        // replays what it kept.
        assertEquals(prefs.getString("Cookie", ""), received("sch.second").get(0));

        // Offline, clicks collect in memory until past 2 KB they go to today's file.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info is what makes the logger treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> offline = new ArrayList<>();
        // Logs numbered clicks until the buffer is empty again, which happens when it is written
        // out. The first click always makes the buffer non-empty, so the loop logs at least two.
        do {
            offline.add("sch.offline" + offline.size());
            NclickLogger.logCcClick(offline.get(offline.size() - 1));
        } while (NclickLogger.buffer.length() > 0);
        // Checking the first offline click is enough, since none of them can have been sent while
        // offline.
        assertEquals(0, received(offline.get(0)).size());

        // Online again, the main screen's connectivity receiver sends them.
        TestServer.wifi();
        // The broadcast reaches the receiver that MainActivity registered, and that receiver sends
        // the stored clicks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each offline click must arrive exactly once, so both a lost click and a duplicate fail
        // the test.
        TestServer.waitFor("the offline clicks", () -> offline.stream().allMatch(click -> received(click).size() == 1));
    }

    @Test
    public void cachedClicksFlushedWhileStillOfflineAreKeptForLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> offline = new ArrayList<>();
        do {
            offline.add("sch.cached" + offline.size());
            NclickLogger.logCcClick(offline.get(offline.size() - 1));
        } while (NclickLogger.buffer.length() > 0);

        // Still offline, the flush puts them back; online again, they are sent.
        NclickLogger.flushCachedClicks();
        TestServer.wifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.waitFor("the cached clicks", () -> offline.stream().allMatch(click -> received(click).size() == 1));
    }
}
