/*
 * Drives the page's login and logout through the LoginUtilPlugin bridge and the sign-in activities
 * it starts. Login opens a token-login activity, which starts an in-app browser for a result. The
 * test reads the token from the sign-in form HTML carried in the browser's intent, then plays the
 * form's submission by handing the callback URL to the browser's WebViewClient. The browser's
 * result is fed back to the token-login activity, after which the session cookie and the page's
 * callback show the user logged in, and logout reverses both. A second test shows that a link no
 * app handles keeps the sign-in page open.
 */
package com.naver.android.globaldict.jsplugin;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.TestServer;
import com.naver.android.hybrid.HybridWebView;
import com.nhn.android.neoid.ui.NeoIdInAppBrowserActivity;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dictionary2.AppConfig;
import lib.neoid.sdk.core.data.NeoIdSdkConfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilPluginTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
    }

    @Test
    public void thePageLogsInThroughTheSignInPageAndOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HybridWebView page = main.menuWebView;

        // The third argument is the callback id, which the page's answer echoes, so login1 is
        // looked for in the loaded URL below.
        page.jsBridge.exec("LoginUtilPlugin", "login", "login1", "[]");
        NeoIdTokenLoginActivity tokenLogin = Robolectric.buildActivity(NeoIdTokenLoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(tokenLogin).getNextStartedActivityForResult();
        NeoIdInAppBrowserActivity browser = Robolectric.buildActivity(NeoIdInAppBrowserActivity.class, signIn.intent).setup().get();
        // The user sends the sign-in form: its GET goes to the callback URL with the form's token.
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"")
                .matcher(signIn.intent.getStringExtra(NeoIdInAppBrowserActivity.IntentKeys.CONTENT));
        // The form must carry a token; its value is the session expected later in the cookie.
        assertTrue(token.find());
        WebView form = browser.webView;
        // Handling the callback URL must finish the browser, and id=reader becomes the userId in
        // the page's answer.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, NeoIdSdkConfigure.CALLBACK_URL + "?token=" + token.group(1) + "&id=reader");
        assertTrue(browser.isFinishing());
        // The token-login activity learns the outcome only through its result, so the browser's
        // result code and intent are fed back; idling the main looper then runs the posted work.
        shadowOf(tokenLogin).receiveResult(signIn.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        ShadowLooper.idleMainLooper();

        String server = AppConfig.getInstance().getBaseUrl();
        // The session cookie is set for the app's base URL and holds exactly the form's token.
        assertEquals("DICT_SES=" + token.group(1), CookieManager.getInstance().getCookie(server));
        String answer = shadowOf(page).getLastLoadedUrl();
        // The answer must carry both the callback id and the logged-in state with the user id.
        assertTrue(answer, answer.contains("\"login1\"") && answer.contains("{\"isLogin\":true,\"userId\":\"reader\"}"));

        page.jsBridge.exec("LoginUtilPlugin", "logout", "logout1", "[]");
        ShadowLooper.idleMainLooper();
        // The deleting cookie's epoch expiry is not a date format Robolectric reads: it leaves DICT_SES empty.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(server)).contains(token.group(1)));
        answer = shadowOf(page).getLastLoadedUrl();
        // After logout, the same callback shape reports not logged in with an empty user id.
        assertTrue(answer, answer.contains("\"logout1\"") && answer.contains("{\"isLogin\":false,\"userId\":\"\"}"));
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheSignInPageOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.menuWebView.jsBridge.exec("LoginUtilPlugin", "login", "login1", "[]");
        NeoIdTokenLoginActivity tokenLogin = Robolectric.buildActivity(NeoIdTokenLoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        NeoIdInAppBrowserActivity browser = Robolectric.buildActivity(NeoIdInAppBrowserActivity.class,
                shadowOf(tokenLogin).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: no app, no start
        WebView form = browser.webView;
        // The client handles the link itself by returning true; with activity checks on, no app
        // starts, so the browser must stay open.
        assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "nosuchapp://open"));
        assertFalse(browser.isFinishing());
    }
}
