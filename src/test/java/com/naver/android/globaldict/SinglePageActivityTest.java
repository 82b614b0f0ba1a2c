/*
 * Checks SinglePageActivity as an entry page opens it with openSingleViewWithUrl: the request code
 * it is started with, the URL it loads, how back presses go to the page before it closes, and what
 * the entry page does with its result. setUp reuses SettingActivityTest.startMain and navigates to
 * an entry before taking its page. openSingle sends the call and returns the start that main
 * recorded; that intent later carries the result back through receiveResult.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.hybrid.HybridWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.dictionary2.AppUtils;

import static com.naver.android.globaldict.SettingActivityTest.exec;
import static com.naver.android.globaldict.SettingActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single page that a main screen page opens, its back rules and the URL it hands back. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageActivityTest {
    private MainActivity main;
    private HybridWebView entryPage;

    @Before
    public void setUp() throws Exception {
        main = SettingActivityTest.startMain();
        // The entry for "a" is shown first, so a later load of q=b is visible as a change.
        main.navigateTo("/dict.html#/enid/entry?q=a", "entry", "a", false);
        entryPage = main.createHybridWebView();
    }

    private ShadowActivity.IntentForResult openSingle(String args) {
        exec(entryPage, "CommonUtilPlugin", "openSingleViewWithUrl", args);
        // The single page is started for a result, which the tests deliver back to main
        // themselves.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void pageOpensASinglePageThatReturnsItsUrl() {
        ShadowActivity.IntentForResult started = openSingle("[\"/dict.html#/enid/write\",false,false]");
        // With both flags false the request code is 17.
        assertEquals(17, started.requestCode);
        SinglePageActivity single = Robolectric.buildActivity(SinglePageActivity.class, started.intent).setup().get();
        assertEquals(AppUtils.getWebResUrl() + "html/dict.html#/enid/write", url(single.getWebView()));

        exec(single.getWebView(), "CommonUtilPlugin", "closeSingleView", "[\"/dict.html#/enid/entry?q=b\"]");
        assertTrue(single.isFinishing());
        // closeSingleView finishes with RESULT_OK, and the given suffix reaches the entry page as
        // a full web-resource URL.
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());

        shadowOf(main).receiveResult(started.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals(AppUtils.getWebResUrl() + "html/dict.html#/enid/entry?q=b", url(entryPage));
    }

    @Test
    public void backGoesToThePageSixTimesThenClosesThePopup() throws Exception {
        ShadowActivity.IntentForResult started = openSingle("[\"/dict.html#/enid/write\"]");
        // With only the URL given, the request code is 272 instead of 17.
        assertEquals(272, started.requestCode);
        SinglePageActivity single = Robolectric.buildActivity(SinglePageActivity.class, started.intent).setup().get();

        // Each of the first BACK_SPEED presses runs the page's delete-button script and leaves the
        // activity open.
        for (int i = 0; i < SinglePageActivity.BACK_SPEED; i++) {
            single.onBackPressed();
            assertEquals("javascript:NaverDict.idenUserWriteTrans.deleteBtn4appBackBtnClick();", url(single.getWebView()));
            assertFalse(single.isFinishing());
        }
        // Only the press after those finishes the activity.
        single.onBackPressed();
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());

        // a popup closed without a URL reloads the page that opened it
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(single).getResultIntent());
        // main.createHybridWebView() is asked again here and must report exactly one reload.
        assertEquals(1, shadowOf(main.createHybridWebView()).getReloadInvocations());
    }
}
