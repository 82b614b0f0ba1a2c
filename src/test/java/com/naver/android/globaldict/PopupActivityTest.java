/*
 * Robolectric tests that drive MainActivity into opening its two popups and check how each popup
 * answers. A web popup is built from the intent MainActivity starts, and its WebViewClient is
 * asked directly which followed links it takes over. A load error in the main web view opens the
 * error popup for a result, and that result is fed back into MainActivity. The check is that the
 * stored web-resource version is then reset.
 */
package com.naver.android.globaldict;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldictenth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.dictionary2.AppUtils;
import app.dictionary2.WebResourceChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web popup that MainActivity opens, and the error popup that a failed page opens. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    /**
     * Rebuilt before every test, so each test starts from a fresh MainActivity and an empty queue
     * of started intents.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = SettingActivityTest.startMain();
    }

    private PopupActivity openPopup() {
        main.openPopupPage("https://help.example/faq");
        // Takes the started intent off MainActivity's queue and builds the popup from it. Each
        // call consumes one started intent, so repeated calls within a test each get the newest
        // popup.
        return Robolectric.buildActivity(PopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** What the popup's web view does with a link the page follows. */
    private static boolean follow(PopupActivity popup, String link) {
        WebView w = popup.findViewById(R.id.popup_webview_wv);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // True means the popup's client handled the link itself. False means the web view goes on
        // to load it.
        return client.shouldOverrideUrlLoading(w, link);
    }

    @Test
    public void popupShowsItsPageAndClosesOnItsButton() {
        PopupActivity popup = openPopup();
        assertEquals("https://help.example/faq", shadowOf((WebView) popup.findViewById(R.id.popup_webview_wv)).getLastLoadedUrl());
        // A link on the same https host stays inside the popup and does not finish it.
        assertFalse(follow(popup, "https://help.example/contact"));
        assertFalse(popup.isFinishing());

        ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The click above targets the first child of the layout's root view, and that click
        // finishes the popup.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void linksForOtherAppsLeaveThePopup() throws Exception {
        // The package= part is what the store fallback reads when no installed app handles the
        // link.
        String intentLink = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // nothing installed handles it: the store page of its package opens
        PopupActivity popup = openPopup();
        assertTrue(follow(popup, intentLink));
        assertEquals("market://details?id=com.example.scanner", shadowOf(popup).getNextStartedActivity().getDataString());
        assertTrue(popup.isFinishing());

        // an installed app handles it: the intent goes to it, as a browsable link
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        // Registering an activity with a VIEW, DEFAULT and BROWSABLE filter for the zxing scheme
        // makes the link resolvable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        popup = openPopup();
        assertTrue(follow(popup, intentLink));
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(popup.isFinishing());

        // Other app schemes and the old market web host are handed on with their URL unchanged.
        for (String link : new String[]{"line://msg/text/hi", "http://market.android.com/details?id=com.example.App"}) {
            popup = openPopup();
            assertTrue(follow(popup, link));
            assertEquals(link, shadowOf(popup).getNextStartedActivity().getDataString());
            assertTrue(popup.isFinishing());
        }

        // an intent link without a package is left to the web view
        popup = openPopup();
        // With no package= part, nothing is started and the web view keeps the link.
        assertFalse(follow(popup, "intent://scan/#Intent;scheme=zxing;end"));
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void failedLocalPageOpensTheErrorPopupWhoseAnswerRefetchesTheWebResources() {
        // The versions live in a preferences file named after WebResourceChecker's simple class
        // name.
        SharedPreferences versions = RuntimeEnvironment.getApplication().getSharedPreferences(WebResourceChecker.class.getSimpleName(), 0);
        // A nonzero version is stored so that a reset to 0 can be observed.
        versions.edit().putInt("_webRes_jsHtmlRes", 150).commit();
        WebView page = main.mainWebView;
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://help.example/faq");
        // A failed remote page opens nothing. Peeking leaves the queue untouched for the next
        // check.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // Only a page under the local web-resource URL triggers the error popup.
        client.onReceivedError(page, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", AppUtils.getWebResUrl() + "html/dict.html");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PageErrorPopupActivity.RESULT_ERROR, started.requestCode);

        PageErrorPopupActivity popup = Robolectric.buildActivity(PageErrorPopupActivity.class, started.intent).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the layout's root is the answer that returns RESULT_HOME.
        buttons.getChildAt(1).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(PageErrorPopupActivity.RESULT_HOME, shadowOf(popup).getResultCode());

        shadowOf(main).receiveResult(started.intent, shadowOf(popup).getResultCode(), null);
        // The -1 default tells a reset to 0 apart from a removed key.
        assertEquals(0, versions.getInt("_webRes_jsHtmlRes", -1));

        // the back button and the back key answer RESULT_BACK
        popup = Robolectric.buildActivity(PageErrorPopupActivity.class, started.intent).setup().get();
        ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(PageErrorPopupActivity.RESULT_BACK, shadowOf(popup).getResultCode());
        popup = Robolectric.buildActivity(PageErrorPopupActivity.class, started.intent).setup().get();
        // The back key is consumed, which makes onKeyDown return true, and it finishes the popup
        // just as the back button does.
        assertTrue(popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(popup.isFinishing());
        assertEquals(PageErrorPopupActivity.RESULT_BACK, shadowOf(popup).getResultCode());
    }
}
