/*
 * Drives Settings under Robolectric to open the notice or help board, then builds the board
 * activity from the intent Settings started. Each test checks the board's header, the URL loaded
 * into its web view, and the HTML the test server returns for that URL. The helpers share this
 * path: open yields the board, url reads the last URL its web view was given, and page fetches
 * that URL over HTTP. setUp must run first, so that server holds the base URL that every expected
 * URL starts with.
 */
package com.naver.android.globaldict.noticeboard;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.naver.android.globaldict.SettingActivity;
import com.naver.android.globaldict.TestServer;
import com.naver.android.globaldictenth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.notice.NoticeWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice and help boards that Settings opens, on the pages of the stand-in notice server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {
    /**
     * Base URL of the test server, set again before each test; every asserted board URL is built
     * on it.
     */
    String server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start().getUrl();
        TestServer.wifi();
    }

    /** Settings' board entry, then the board as Android starts it from the SDK's intent. */
    static NoticeWebActivity open(boolean help) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        if (help) {
            settings.openHelpBoard();
        } else {
            settings.openNoticeBoard();
        }
        // Robolectric records a started activity instead of launching it, so the board is taken
        // from the application's queue of started intents and built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> board = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the board through create, start and resume; the cast requires the board
        // to extend NoticeWebActivity.
        return (NoticeWebActivity) Robolectric.buildActivity(board, intent).setup().get();
    }

    /**
     * Fetches a board URL over a real HTTP connection; the whole body is decoded as UTF-8, and
     * try-with-resources closes the stream even when the read fails.
     */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String url(NoticeWebActivity board) {
        // Robolectric's shadow records the last URL passed to loadUrl on the board's web view; it
        // is null if nothing was loaded.
        return shadowOf(board.webView).getLastLoadedUrl();
    }

    @Test
    public void noticeBoardMarksWhatIsNewSinceTheLastVisit() throws Exception {
        CustomNoticeBoardActivity board = (CustomNoticeBoardActivity) open(false);
        assertEquals("Notice", ((TextView) board.findViewById(R.id.custom_header_title)).getText().toString());
        String url = url(board);
        // A first visit carries no timestamp parameter, and the query ends at newTerm.
        assertEquals(server + "/globaldictenth/android/document/notice?lang=en&country=us&platformVer=15&appVer=1.6.0"
                + "&device=robolectric&userHash=unknown&isNewly=true&size=20&newTerm=3", url);
        // documents of the last three days are new
        assertEquals(2, page(url).split("class=\"new\"").length - 1);

        // the loading overlay covers the board while the page loads
        WebViewClient client = shadowOf(board.webView).getWebViewClient();
        // Robolectric's WebView loads no pages, so the test calls the client's callbacks itself to
        // check the overlay.
        client.onPageStarted(board.webView, url, null);
        assertSame(board.contentView, board.progressView.getParent());
        client.onPageFinished(board.webView, url);
        assertNull(board.progressView.getParent());

        // A second Settings screen and board: the URL now ends with a timestamp, and the server
        // then marks no document as new.
        String again = url(open(false));
        // The URL is passed as the assertion message, so a failure shows the actual URL.
        assertTrue(again, again.matches(".*&size=20&newTerm=3&timestamp=\\d+"));
        assertFalse(page(again).contains("class=\"new\""));
    }

    @Test
    public void aPageThatRedirectsWhileLoadingKeepsTheBoardsOpen() throws Exception {
        CustomNoticeBoardActivity notice = (CustomNoticeBoardActivity) open(false);
        CustomHelpBoardActivity help = (CustomHelpBoardActivity) open(true);
        // Both boards are open at the same time, and each gets the same start, start, finish
        // sequence.
        for (NoticeWebActivity board : new NoticeWebActivity[]{notice, help}) {
            WebViewClient client = shadowOf(board.webView).getWebViewClient();
            // the redirect starts the page again before it finishes
            client.onPageStarted(board.webView, url(board), null);
            client.onPageStarted(board.webView, url(board), null);
            client.onPageFinished(board.webView, url(board));
        }
        // A single finish after two starts must still detach the overlay of each board.
        assertNull(notice.progressView.getParent());
        assertNull(help.progressView.getParent());
    }

    @Test
    public void helpBoardShowsTheHelpPage() throws Exception {
        CustomHelpBoardActivity board = (CustomHelpBoardActivity) open(true);
        assertEquals("Help", ((TextView) board.findViewById(R.id.custom_header_title)).getText().toString());
        // Only the path and the first query parameter are fixed here; the rest of the query is not
        // checked.
        assertTrue(url(board).startsWith(server + "/globaldictenth/android/sp?lang=en&"));
        assertTrue(page(url(board)).contains("<h2>How to search</h2>"));
    }
}
