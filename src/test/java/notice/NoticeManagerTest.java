/*
 * Runs MainActivity under Robolectric against the test server and checks three notice paths. The
 * first is the latest version kept in preferences and answered over the page's JS bridge. The
 * second is the unified notice request that starts NoticeNotificationActivity with its popups and
 * banner page. The third is NotificationCheckThread, which polls while the app is in front.
 * Requests that reach the server are read from NoticeApi.requests by index, so a test notes the
 * list's size before acting and looks only at later entries. tearDown stops the static polling
 * thread and drains the AsyncTask serial executor, so no work from one test leaks into the next.
 */
package notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.notice.poll.NotificationCheckThread;
import app.notice3.UnifiedNotices;
import app.pelnerix.EventPageView;
import jp.quatenex.common.android.notice.model.NoticeResponse;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import server.NoticeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices MainActivity asks for: the latest app version, the notice popups, and the polling. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    /**
     * Path prefix of the unified notice request as logged in NoticeApi.requests; tests append the
     * exact query they expect.
     */
    static final String UNIFIED = "/v1/globaldictenth/android?";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
        // a new process: no notice screen is up
        app.notice.poll.NoticeManager.setEnabled(false);
    }

    /**
     * The process ends, and its polling thread with it; the requests under way finish first, and their answers and
     * the thread's last poll are dropped with this test's main looper.
     */
    @After
    public void tearDown() throws Exception {
        // The thread is held in a static field, so it outlives the test's activities unless it is
        // stopped here.
        NotificationCheckThread old = NotificationCheckThread.instance;
        if (old != null) {
            NotificationCheckThread.getRunning().set(false);
            old.wake();
            // join blocks until the thread has ended, so no polling thread from this test is alive
            // when the next one starts.
            old.join();
        }
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so when this task counts down,
        // every task queued before it has finished; the 30-second bound turns a hang into a failed
        // assertion.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** The version the package manager reports for the app, as an installed older version would. */
    static void installed(String version) {
        Context context = RuntimeEnvironment.getApplication();
        // Changing the versionName of Robolectric's mutable PackageInfo makes the app see, for
        // example, "1.5.0" as its installed version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
    }

    static List<String> requestsSince(int from) {
        // The copy is taken under the list's own lock and is a snapshot that later requests do not
        // change; from is an earlier size(), so a size of 4 yields the entries from index 4 on.
        synchronized (NoticeApi.requests) {
            return new ArrayList<>(NoticeApi.requests.subList(from, NoticeApi.requests.size()));
        }
    }

    static Intent startedNoticeScreen() throws Exception {
        // A one-element array, because the lambda may capture only effectively final locals but
        // has to hand back the intent it found.
        Intent[] found = new Intent[1];
        TestServer.waitFor("the notice screen", () -> {
            Intent next;
            // Pops started intents in order until the notice screen turns up; the other intents it
            // passes over are consumed and are gone for later checks. waitFor repeats this until
            // it succeeds.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(NoticeNotificationActivity.class.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void mainScreenKeepsTheLatestVersionThatThePageAsksFor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks that fall due within the next 2 seconds, so delayed start-up
        // work gets done.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestServer.waitFor("the latest version", () -> "1.7.0".equals(GlobalDictApplication.getInstance().getPreferences().getString("LATEST_VERSION", null)));

        // Calls the bridge as the page would, with callback id cb1 and no arguments; the answer
        // comes back as a script URL loaded into the web view.
        main.mainWebView.jsBridge.exec("CommonUtilPlugin", "getAppLatestVersion", "cb1", "[]");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(main.mainWebView).getLastLoadedUrl().contains("\"cb1\",true,1,[\"1.7.0\"]"));
    }

    @Test
    public void noticesForThisVersionShowOneByOneAndStayClosed() throws Exception {
        // An older installed version, for which the test expects the "Version 1.6 is out" popup.
        installed("1.5.0");
        int from = NoticeApi.requests.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent screen = startedNoticeScreen();
        // The first request asks from revision 0, since nothing has been stored yet.
        assertTrue(requestsSince(from).contains(UNIFIED + "isNewly=true&notificationLocalRv=0&noticeNewTerm=3"));

        NoticeNotificationActivity notices = Robolectric.buildActivity(NoticeNotificationActivity.class, screen).setup().get();
        // getLatestDialog returns the most recently shown dialog, which is the first notice popup.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.6 is out", shadowOf(popup).getTitle());
        Button later = popup.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Later", later.getText());
        assertEquals("Do not show again", popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Later closes only this popup; idling the looper lets the next notice, the banner page,
        // show.
        later.performClick();
        ShadowLooper.idleMainLooper();

        // The screen's noticeView must be an EventPageView for this cast to succeed.
        EventPageView page = (EventPageView) notices.noticeView;
        assertEquals(TestServer.start().getUrl() + "/globaldictenth/android/document/notice?documentId=3", shadowOf(page.webView).getLastLoadedUrl());
        page.closeButton.performClick();
        // the banner goes to the app's listener, and the screen closes
        assertTrue(notices.isFinishing());

        // the next request (the app back in front) asks from the last revision; nothing shows again
        UnifiedNotices[] result = new UnifiedNotices[1];
        from = NoticeApi.requests.size();
        NoticeManager.requestNotices(true, new NoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(boolean success, NoticeResponse<UnifiedNotices> response) {
                // Keeps the result for waitFor, which polls until it is non-null.
                result[0] = response.getResult();
            }
        });
        TestServer.waitFor("the notices", () -> result[0] != null);
        assertTrue(requestsSince(from).get(0).contains("notificationLocalRv=13422"));
        assertEquals(0, result[0].notifications.getNotifications().size());
        // null means that no further activity was started, so no notice screen came back.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A wake before the thread waits would be lost. */
    static boolean pollingThreadWaits() {
        // Checking both states covers an untimed wait and a timed one; before MainActivity has
        // started a thread, instance is null and this returns false.
        NotificationCheckThread thread = NotificationCheckThread.instance;
        return thread != null && (thread.getState() == Thread.State.WAITING || thread.getState() == Thread.State.TIMED_WAITING);
    }

    @Test
    public void pollingAsksWhileTheAppIsInFront() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits before waking, since a wake sent before the wait would be lost and the
        // expected poll would never come.
        TestServer.waitFor("the polling thread to wait", NoticeManagerTest::pollingThreadWaits);
        int from = NoticeApi.requests.size();
        // The wake makes the waiting thread ask for notices now, starting from the stored
        // revision.
        NotificationCheckThread.instance.wake();
        TestServer.waitFor("a poll", () -> requestsSince(from).contains(UNIFIED + "isNewly=true&notificationLocalRv=13422&noticeNewTerm=3"));

        // Pausing takes the app out of the front, so the next wake ends polling instead of asking.
        main.pause();
        TestServer.waitFor("the polling thread to wait again", NoticeManagerTest::pollingThreadWaits);
        NotificationCheckThread.instance.wake();
        TestServer.waitFor("polling to stop", () -> !NotificationCheckThread.getRunning().get());
        assertFalse(app.notice.poll.NoticeConfig.isActivityVisible());
    }

    @Test
    public void pollingGoesOnWhenTheAppComesBackDuringAWait() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor("the polling thread to wait", NoticeManagerTest::pollingThreadWaits);
        main.pause();
        NotificationCheckThread.instance.wake();
        TestServer.waitFor("polling to stop", () -> !NotificationCheckThread.getRunning().get());
        TestServer.waitFor("the polling thread to wait again", NoticeManagerTest::pollingThreadWaits);
        // Kept so that the end of the test can check that this same thread went on polling.
        NotificationCheckThread thread = NotificationCheckThread.instance;

        // back on the home page from another app while the thread still waits: the notices are asked for again
        main.stop();
        // Recreates a return from another app on the home page: the header shows home,
        // inBackground is set, then the activity starts and resumes.
        main.get().showHeader("home");
        main.get().inBackground = true;
        main.start().resume();
        // The running flag goes back to true while the thread is still waiting and before it has
        // been woken.
        TestServer.waitFor("polling to go on", () -> NotificationCheckThread.getRunning().get());
        int from = NoticeApi.requests.size();
        thread.wake();
        TestServer.waitFor("a poll", () -> requestsSince(from).contains(UNIFIED + "isNewly=true&notificationLocalRv=13422&noticeNewTerm=3"));
        TestServer.waitFor("the polling thread to wait again", NoticeManagerTest::pollingThreadWaits);
        // The same instance shows that no new thread was started and that the waiting one resumed
        // polling.
        assertSame(thread, NotificationCheckThread.instance);
    }
}
