/*
 * Checks that the logger the application installs with its CrashHandler sends both an explicit log
 * and the dump of an uncaught exception to the test server's log collector. The collector starts
 * in a @BeforeClass method because the application's logger reads its address at start. The event
 * helper scans the collector's received JSON lines for one whose body contains the given text.
 */
package app.report;

import com.naver.android.globaldict.TestServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.LogCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NeloLoggerTest {
    private static LogCollector collector;

    /**
     * Before the application starts: the stand-in server and its collector, whose address the
     * application's logger takes at start, and no crash handler that an earlier test's application left.
     */
    @BeforeClass
    public static void startCollector() throws Exception {
        collector = TestServer.start().collector;
        // A CrashHandler left as the default handler by an earlier test's application is removed.
        // The assertion below then sees the handler installed by this test's application.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            ((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).logger.uninstallExceptionHandler();
        }
    }

    /** The event the collector received with this text in its body, or null. */
    private static JSONObject event(String body) {
        // Iterating a copy means events added during the loop do not disturb it.
        for (String line : new ArrayList<>(collector.events)) {
            try {
                JSONObject event = new JSONObject(line);
                if (event.optString("body").contains(body)) return event;
            } catch (JSONException e) {
                // A line that is not JSON fails the test at once rather than being skipped.
                throw new AssertionError(line, e);
            }
        }
        return null;
    }

    @Test
    public void theApplicationsLoggerSendsLogsAndCrashDumpsToTheCollector() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        NeloLogger logger = ((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).logger;

        logger.sendLog(logger.buildLog("dictionary opened", NeloLogger.LOG_LEVEL_INFO, null, null, System.currentTimeMillis(), null));
        // The exception is not caught on this thread, so it goes to the default handler, the
        // CrashHandler; join waits until that thread has ended.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("word list crash");
        });
        crashing.start();
        crashing.join();

        TestServer.waitFor("the log and the crash dump", () -> event("dictionary opened") != null && event("word list crash") != null);
        JSONObject log = event("dictionary opened");
        // logSource tells an explicit log apart from a crash dump, whose source is CrashDump.
        assertEquals("nelo2-android", log.getString("logSource"));
        assertEquals("INFO", log.getJSONObject("fields").getString("logLevel"));
        JSONObject crash = event("word list crash");
        assertEquals("CrashDump", crash.getString("logSource"));
        assertTrue(crash.getJSONObject("fields").getString("Exception").startsWith("java.lang.IllegalStateException: word list crash"));
    }
}
